/*
 * Serializable message-notification setting: id, frequency, resource id and name, on/off flag,
 * attributes, content and message time. For a fixed set of ids, the content stored from the server
 * is a JSON object keyed by language code. getContent picks the text for the configured default
 * language, or falls back through a built-in language list. For any other id, or when no language
 * text is found, the raw content string is returned unchanged.
 */
package com.mirilia.provider;

import com.mirilia.constant.CSConstants;
import com.mirilia.utils.json.ProtocolParser;

import java.io.Serializable;

import org.json.JSONObject;

public class MessageConfig implements Serializable{
	private static final long serialVersionUID = 1l;
	private Long id;
	private int frequency;
	private int resource;
	private String resourceName;
	private int switchFLag;
	private String atts;
	private String content;
	private long msgDatetime;

    /**
     * Fallback order used only when no default language is configured: "cn" is tried first, then
     * "en".
     */
    private String[] languages = new String[]{"cn", "en"};


    /**
     * The no-argument constructor leaves id null, and getContent then fails on non-empty content.
     */
    public MessageConfig(){}

    public MessageConfig(Long id, int frequency, int resource, String resourceName, int switchFLag, String atts, String content, long msgDatetime){

        this.id = id;
        this.frequency = frequency;
        this.resource = resource;
        this.resourceName = resourceName;
        this.switchFLag = switchFLag;
        this.atts = atts;
        this.content = content;
        this.msgDatetime = msgDatetime;
    }


    public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public int getFrequency() {
		return frequency;
	}
	public void setFrequency(int frequency) {
		this.frequency = frequency;
	}
	public int getResource() {
		return resource;
	}
	public void setResource(int resource) {
		this.resource = resource;
	}
	public String getResourceName() {
		return resourceName;
	}
	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}
	public int getSwitchFLag() {
		return switchFLag;
	}
	public void setSwitchFLag(int switchFLag) {
		this.switchFLag = switchFLag;
	}

	public String getAtts() {
		return atts;
	}

	public void setAtts(String atts) {
		this.atts = atts;
	}

	/**
	 * Example with content {"cn":"A","en":"B"} and id 1. If the default language is "en", the
	 * result is "B". If it is empty, "cn" is tried first, so the result is "A". If the default is
	 * set but its key is absent, the list is not consulted and the raw JSON string is returned. A
	 * JSON parse error is printed, and the raw string is returned as well.
	 */
	public String getContent() {
        //服务端返回的字段中有多国语言, 现JSON化处理,根据语言配置来显示消息通知

        if(content != null && !"".equals(content)) {
            // Only ids 1 to 5, 7, 8 and 11 to 13 are treated as multilingual JSON. This line needs
            // a non-null id whenever content is non-empty.
            if(this.getId().intValue() == 1 || this.getId().intValue() == 2 ||
                    this.getId().intValue() == 3 || this.getId().intValue() == 4 ||
                    this.getId().intValue() == 5 || this.getId().intValue() == 7 ||
                    this.getId().intValue() == 8 || this.getId().intValue() == 11 ||
                    this.getId().intValue() == 12 || this.getId().intValue() == 13){
                try {
                    JSONObject jsonObject = new JSONObject(this.content);
                    if (CSConstants.defaultLanguage != null && !"".equals(CSConstants.defaultLanguage)) {
                        if (ProtocolParser.hasValue(jsonObject, CSConstants.defaultLanguage))
                            return jsonObject.getString(CSConstants.defaultLanguage);
                    } else {
                        for (int i = 0; i < languages.length; i++) {
                            if (ProtocolParser.hasValue(jsonObject, languages[i]))
                                return jsonObject.getString(languages[i]);
                        }
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        }

		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getMsgDatetime() {
		return msgDatetime;
	}

	public void setMsgDatetime(long msgDatetime) {
		this.msgDatetime = msgDatetime;
	}

    
}
