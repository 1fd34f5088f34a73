// Stand-in for the Dingtuo channel SDK's callback.
package com.kj.usdk;

public interface USdkListener<T> {
	void callback(int code, T result);
}
