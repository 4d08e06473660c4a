/*
 * Serializable record wrapping a Notice together with its stored id, creation time, content, read,
 * send and push states, retry count and a flag. getNotice copies the record id into the wrapped
 * Notice on every call. equals and hashCode define identity around the sender, so a hashed
 * collection keeps only one praise notice per sender and feed.
 */
package com.mirilia.provider;

import com.mirilia.model.contacts.Notice;
import com.mirilia.model.feed.Praise;
import com.mirilia.webservice.CommentWebService;

import java.io.Serializable;

public class DBNotice implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private long noticeId;
	private Notice notice;
	private long createTime;
	private int readState;
	private String content;
	private int sendState;
	private int pushState ;// 是否推送
	private int retryCount; // 重试次数 
	private int flag;

	public DBNotice(long noticeId, Notice notice, long createTime,
			String content, int readState, int sendState, int pushState,
			int retryCount, int flag) {
		super();
		this.noticeId = noticeId;
		this.notice = notice;
		this.createTime = createTime;
		this.readState = readState;
		this.content = content;
		this.sendState = sendState;
		this.pushState = pushState;
		this.retryCount = retryCount;
		this.flag = flag;
	}

	public long getNoticeId() {
		return noticeId;
	}

	public void setNoticeId(long noticeId) {
		this.noticeId = noticeId;
	}

	/**
	 * Each call overwrites the notice's id with this record's noticeId. Because equals and
	 * hashCode call this getter, they also write that id.
	 */
	public Notice getNotice() {
		if(this.notice != null)
        this.notice.setId(String.valueOf(noticeId));
		return notice;
	}

	public void setNotice(Notice notice) {
		this.notice = notice;
	}

	public int getReadState() {
		return readState;
	}

	public void setReadState(int readState) {
		this.readState = readState;
	}

	public int getSendState() {
		return sendState;
	}

	public void setSendState(int sendState) {
		this.sendState = sendState;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getPushState() {
		return pushState;
	}

	public void setPushState(int pushState) {
		this.pushState = pushState;
	}

	public int getRetryCount() {
		return retryCount;
	}

	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public static long version() {
		return 1l;
	}

    /**
     * True for the same object. Otherwise both notices must exist, share a non-null fromUid, both
     * have type "newpraise", and parse to praises with equal feed ids. Example: two newpraise
     * notices from uid 7 whose notes parse to feed 42 are equal. Any other type makes the result
     * false, even when the notices are otherwise identical.
     */
    @Override
    public boolean equals(Object obj) {
        if(this == obj){
            return true;
        }
        if(obj == null){
            return false;
        }
        if(!(obj instanceof DBNotice)){
            return false;
        }
        DBNotice tempNotice = (DBNotice)obj;
        Notice notice = tempNotice.getNotice();
        if (notice == null){
            return false;
        }
        if(this.getNotice() != null && notice.getFromUid() != null && notice.getFromUid().equals(this.getNotice().getFromUid())) {
            if(notice.getType() != null && notice.getType().equals("newpraise") && "newpraise".equals(this.getNotice().getType())){
                // Feed ids come from parsing each note; if either parse gives null, the notices
                // are unequal.
                Praise praise1 = CommentWebService.parseNewExpression(this.getNotice().getNote());
                Praise praise2 = CommentWebService.parseNewExpression(notice.getNote());
                if(praise2 != null && praise1 != null && praise1.getFeedId() == praise2.getFeedId()){
                    return true;
                }else{
                    return false;
                }
            }else{
                return false;
            }
        }else{
            return false;
        }
    }

    /**
     * Keyed on fromUid alone, which equals always requires to match, so equal records share a
     * hash.
     */
    @Override
    public int hashCode() {
        if(this.getNotice()!= null && this.getNotice().getFromUid()!= null){
            return this.getNotice().getFromUid().hashCode();
        }
        // Records without a notice or a sender all hash to 0.
        return 0;
    }
}
