/*
 * Mutable holder for one request result: code, message, typed payload, a free-form tag and the
 * URL. CallbackDispatcher treats a null holder on success as a parse error.
 */
package com.mirilia.callback;

public class ResponseData<T> {
	// 请求反馈码
	private int code;
	// 反馈code的消息
	private String message;
	// 返回的数据
	private T data;
	// 自定义参数
	private Object tag;
	private String url;
	
	
	
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

}
