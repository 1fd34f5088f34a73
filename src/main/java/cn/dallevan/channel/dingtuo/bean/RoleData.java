/*
 * Reads one role report from the host's SDKParams into text fields once, in the constructor, for
 * the channel to read back through the getters.
 */
package cn.dallevan.channel.dingtuo.bean;

import cn.dallevan.base.param.SDKParams;

/**
 * The game's role; occasion is enterGame, createRole, updates or exitGame.
 */
public class RoleData {

	private String serverID;
	private String serverName;
	private String roleID;
	private String roleName;
	private String roleLevel;
	private String roleCreateTime;
	private String occasion;

	public RoleData(SDKParams params) {
		// Every value is kept as text: a level given as the number 7 becomes "7" through
		// String.valueOf, and a missing key gives the default passed here, the empty string.
		serverID = String.valueOf(params.get("serverID", ""));
		serverName = String.valueOf(params.get("serverName", ""));
		roleID = String.valueOf(params.get("roleID", ""));
		roleName = String.valueOf(params.get("roleName", ""));
		roleLevel = String.valueOf(params.get("roleLevel", ""));
		roleCreateTime = String.valueOf(params.get("roleCreateTime", ""));
		occasion = String.valueOf(params.get("occasion", ""));
	}

	public String getServerID() {
		return serverID;
	}

	public String getServerName() {
		return serverName;
	}

	public String getRoleID() {
		return roleID;
	}

	public String getRoleName() {
		return roleName;
	}

	public String getRoleLevel() {
		return roleLevel;
	}

	public String getRoleCreateTime() {
		return roleCreateTime;
	}

	public String getOccasion() {
		return occasion;
	}
}
