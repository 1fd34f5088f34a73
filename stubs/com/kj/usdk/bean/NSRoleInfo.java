// Stand-in for the Dingtuo channel SDK's role report.
package com.kj.usdk.bean;

public class NSRoleInfo {
	public String roleId;
	public String uid;
	public String roleName;
	public String roleCtime;
	public String roleLevel;
	public String roleLevelMtime;
	public String zoneId;
	public String zoneName;
	public String dataType;
	public String ext;
}
