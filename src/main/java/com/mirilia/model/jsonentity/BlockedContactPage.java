package com.mirilia.model.jsonentity;

import com.mirilia.provider.BlockContact;
import java.io.Serializable;
import java.util.List;

/**
 * A page of the blacklist (GETBLACKLIST): the blocked contacts; offset is 1 once the page parsed
 * and 0 after a failure; total holds the uid asked for.
 */
public class BlockedContactPage implements Serializable {
    private static final long serialVersionUID = 1L;

    private int total;
    private List<BlockContact> blocked;
    private int offset;

    public void setTotal(int total) {
        this.total = total;
    }

    public List<BlockContact> getBlocked() {
        return blocked;
    }

    public void setBlocked(List<BlockContact> blocked) {
        this.blocked = blocked;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
