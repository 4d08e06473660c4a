/*
 * Serializable chat message record holding sender details, content, timing, voice-file data, read
 * state and optional attached bodies for note and transfer messages. Two messages are equal when
 * their ids match, and hashCode uses the same id, so hash-based collections treat copies with the
 * same id as one entry. The transfer body has no setter: getMsgTransferItem decodes it from the
 * recent text with Gson the first time it is asked for on a type 13 message, then keeps the
 * result.
 */
package com.mirilia.model.message;

import android.text.SpannableString;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.mirilia.model.mall.IpointsNoteBean;
import com.mirilia.model.mall.NoteBean;
import com.mirilia.utils.log.LogHelper;

import java.io.Serializable;
import java.util.Timer;

/**
 * The Class Message. 消息体
 */
public class PsMessage implements Serializable {

	/**
	 * A fixed value keeps the same class version id across compatible field changes; changing it
	 * makes previously serialized objects unreadable by this class.
	 */
	private static final long serialVersionUID = -2283958341204452136L;

	/**
	 * The only basis of equals and hashCode; changing it while the message sits in a HashSet or
	 * HashMap leaves it under the wrong hash.
	 */
	private long id;
	/** 发送者的ID */
	private int uid;
	/**
	 * 来自PassFeed ID
	 */
	private String miriliaId;
	/** <p>type 0 离线消息 1 收到消息 2 发送消息 3 对方正在输入...
	       4 语音数据申请  5  发送语音内容 6 发送图片信息内容</p>*/
	private int type;

	/**
	 * 消息状态
	 * 
	 * 0未读 1已读
	 */
	private int status;

	/**
	 * 0 未播放，1 已播放
	 *目前只有语音消息用到
	 */
	private int isPlay;
	/**
	 * 语音名称，目前用到的有语音消息
	 */
	private String fileName;
	/**
	 * 语音长度，目前用到的有语音消息
	 */
	private long fileLen;

	
	/** 发送内容 */
	private String recent;

	/** 发送时间 */
	private long timesTamp;
	
	/**
	 * 消息时间戳
	 */
	private String formatDate;
	
	/**
	 * 用户昵称
	 */
	private String name;
	
	/**
	 * 用户头像
	 */
	private String headPic;
	
	/**
	 * 用户性别
	 */
	private int gener;
	
	
	/**
	 * 未读数量
	 */
	private int unRead = -1;
	/**
	 * 消息是否被读
	 * */
	private boolean isRead;
	
	/**
	 * 是否发给好友的
	 */
	private boolean isTo;
	
	/**
	 * This class only stores and returns the timer; it never starts or cancels it.
	 */
	private Timer timer;
	
	private String address;
	private String mDistance;
	public PsMessage() {
		super();
		
	}

	/**
     * emoji暂时使用
     */
	private SpannableString emojiRecent;

	/**
	 * 红包消息类型
	 */
	private int msgType = 0;//消息类型，是否为红包等消息,
	/**
	 * Kept apart from ipointsNoteBean; each body has its own getter and setter, and nothing here
	 * keeps either in step with msgType.
	 */
	private NoteBean noteBean ;//红包消息体

	public IpointsNoteBean getIpointsNoteBean() {
		return ipointsNoteBean;
	}

	public void setIpointsNoteBean(IpointsNoteBean ipointsNoteBean) {
		this.ipointsNoteBean = ipointsNoteBean;
	}

	private IpointsNoteBean ipointsNoteBean;//红包消息体

	/**
	 * 转账消息类型
	 */
	private MsgTransferItem msgTransferItem = null;//转账消息体


	public NoteBean getNoteBean() {
		return noteBean;
	}

	public void setNoteBean(NoteBean noteBean) {
		this.noteBean = noteBean;
	}

	@Override
	public boolean equals(Object o) {
		if(this == o){
			return true;
		}
		if(o == null){
			return false;
		}
		// Compares exact classes, so a subclass instance with the same id is not equal to a
		// PsMessage.
		if(this.getClass() != o.getClass()){
			return false;
		}
		return  ((PsMessage)o).getId() == this.getId();
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id into 32 bits the same way Long.hashCode does: id 5 gives 5, and id
		// 4294967296 (1 shifted left by 32) gives 1.
		return (int) (id ^ (id >>> 32));
	}

	public long getId() {
        return id;
    }

	public SpannableString getEmojiRecent() {
		return emojiRecent;
	}

	public void setEmojiRecent(SpannableString emojiRecent) {
		this.emojiRecent = emojiRecent;
	}

	public String getmDistance() {
		return mDistance;
	}

	public void setmDistance(String mDistance) {
		this.mDistance = mDistance;
	}


	public void setId(long id) {
        this.id = id;
    }

	public int getUid() {
		return uid;
	}
	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
	public void setUid(int uid) {
		this.uid = uid;
	}
	
	public String getMiriliaId() {
		return miriliaId;
	}

	public void setMiriliaId(String miriliaId) {
		this.miriliaId = miriliaId;
	}

	public boolean isRead() {
		return isRead;
	}

	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}
	
	public boolean isTo() {
		return isTo;
	}

	public void setTo(boolean isTo) {
		this.isTo = isTo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRecent() {
		return recent;
	}

	public void setRecent(String recent) {
		this.recent = recent;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
	
	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public long getFileLen() {
		return fileLen;
	}

	public void setFileLen(long fileLen) {
		this.fileLen = fileLen;
	}

	public long getTimesTamp() {
		return timesTamp;
	}

	public void setTimesTamp(long timesTamp) {
		this.timesTamp = timesTamp;
	}
	
	public String getFormatDate() {
		return formatDate;
	}

	public void setFormatDate(String formatDate) {
		this.formatDate = formatDate;
	}
	
	public Timer getTimer() {
		return timer;
	}

	public void setTimer(Timer timer) {
		this.timer = timer;
	}
	
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
	public String getHeadPic() {
		return headPic;
	}

	public void setHeadPic(String headPic) {
		this.headPic = headPic;
	}

	public int getGener() {
		return gener;
	}

	public void setGener(int gener) {
		this.gener = gener;
	}
	
	public int getUnRead() {
		return unRead;
	}

	public void setUnRead(int unRead) {
		this.unRead = unRead;
	}

	public int getIsPlay() {
		return isPlay;
	}

	public void setIsPlay(int isPlay) {
		this.isPlay = isPlay;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public MsgTransferItem getMsgTransferItem() {
		// type 13: transfer message, parsed lazily from the message content
		if(type == 13 && msgTransferItem == null) {
			try {
				Gson gson = new Gson();
				// Logs the whole recent text on each parse attempt.
				LogHelper.logInfo("MsgTransferItem","recent -> " + recent);
				// Gson returns null for null recent text, so the field stays null and parsing is
				// tried again on the next call; the same happens after a JsonSyntaxException.
				msgTransferItem = gson.fromJson(recent, MsgTransferItem.class);
				if (msgTransferItem != null) {
					LogHelper.logInfo("MsgTransferItem","" + msgTransferItem.getCurrency_symbols());
				}
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
		}
		// Returns the cached item once set, even if recent changes later; for any type other than
		// 13 it stays null, because nothing here assigns it otherwise.
		return msgTransferItem;
	}

}
