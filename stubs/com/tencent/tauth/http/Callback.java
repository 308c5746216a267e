/*
 * Stand-in for Tencent's QQ sign-in SDK (a sign-in service that no registry serves): the
 * callback that TencentOpenAPI answers on, from a worker thread.
 */
package com.tencent.tauth.http;

public interface Callback {
	void onSuccess(Object obj);

	void onFail(int ret, String msg);
}
