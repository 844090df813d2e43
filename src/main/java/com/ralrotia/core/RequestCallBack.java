/*
 * RequestManager calls exactly one of these two methods for each request.
 */
package com.ralrotia.core;

/**
 * 网络请求回调，在主线程执行
 */
public interface RequestCallBack {

	void onRequestSuccess(String json);

	void onRequestError(String errorMessage);
}
