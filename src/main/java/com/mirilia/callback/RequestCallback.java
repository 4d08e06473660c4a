package com.mirilia.callback;

/**
 * CallbackDispatcher calls these on the main thread, passing its code argument as what.
 */
public interface RequestCallback {
	/**
	 * 请求开始
	 * 
	 * @param what
	 */
	public void onStart(int what);

	/**
	 * 请求成功
	 * 
	 * @param what
	 * @param responseData
	 */
	public void onSuccesful(int what, ResponseData<?> responseData);

	/**
	 * 网络错误
	 * 
	 * @param what
	 */
	public void onNetErro(int what);

	/**
	 * 数据解析错误
	 * 
	 * @param what
	 */
	public void onDataParseErro(int what);
}
