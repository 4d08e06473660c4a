package com.mirilia.model.jsonentity;

import com.mirilia.model.LocaleBean;
import com.mirilia.model.contacts.Contact;
import java.io.Serializable;
import java.util.List;

/**
 * A user's profile (GETUSERINFO_BETA with GETFOOTPRINT and GETUSERSINFO): the result code, the
 * server's ChangeTime (index), the contact and its footprints; the music, movie and book history
 * (detail, summary, status) come with a second request.
 */
public class PushFeedDetail implements Serializable {
    private static final long serialVersionUID = 1L;

    private int resultCode;
    private int index;
    private Contact contact;
    private List<LocaleBean> entries;
    private FeedGroup detail;
    private FeedSummary summary;
    private ImageBatch status;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public Contact getContact() {
        return contact;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    public void setEntries(List<LocaleBean> entries) {
        this.entries = entries;
    }

    public FeedGroup getDetail() {
        return detail;
    }

    public void setDetail(FeedGroup detail) {
        this.detail = detail;
    }

    public FeedSummary getSummary() {
        return summary;
    }

    public void setSummary(FeedSummary summary) {
        this.summary = summary;
    }

    public ImageBatch getStatus() {
        return status;
    }

    public void setStatus(ImageBatch status) {
        this.status = status;
    }
}
