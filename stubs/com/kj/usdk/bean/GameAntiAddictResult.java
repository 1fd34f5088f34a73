// Stand-in for the Dingtuo channel SDK's anti-addiction instruction.
package com.kj.usdk.bean;

public class GameAntiAddictResult {
	public int type;
	public int modal;
	public String title;
	public String content;
	public String url;
}
