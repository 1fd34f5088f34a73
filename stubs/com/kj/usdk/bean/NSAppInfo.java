// Stand-in for the Dingtuo channel SDK's app keys.
package com.kj.usdk.bean;

public class NSAppInfo {
	public String appId;
	public String appKey;
}
