// Stand-in for the Dingtuo channel SDK's feature names.
package com.kj.usdk;

public enum FuncSupportType {
	ANTIADDICT_SUPPORT
}
