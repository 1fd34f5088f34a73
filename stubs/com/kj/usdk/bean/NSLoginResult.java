// Stand-in for the Dingtuo channel SDK's login result.
package com.kj.usdk.bean;

public class NSLoginResult {
	public String uid;
	public String sid;
	public String msg;
}
