// Stand-in for the game's SDK core (cn.dallevan.base, the mahatma): only what the adapter calls.
package cn.dallevan.base;

import cn.dallevan.base.param.SDKParams;

public interface ISdk {
	SDKParams remoteLogin(Object loginEx);
}
