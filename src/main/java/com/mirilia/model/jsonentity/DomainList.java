package com.mirilia.model.jsonentity;

import com.mirilia.model.Domain;
import java.io.Serializable;
import java.util.List;

/**
 * The domain list (GETDOMAINLISTBETA): count is 1 when the list parsed and 0 on failure; domains
 * holds one Domain per category and language.
 */
public class DomainList implements Serializable {
    private static final long serialVersionUID = 1L;

    private int count;
    private List<Domain> domains;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<Domain> getDomains() {
        return domains;
    }

    public void setDomains(List<Domain> domains) {
        this.domains = domains;
    }
}
