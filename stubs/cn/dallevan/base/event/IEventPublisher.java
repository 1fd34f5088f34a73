// Stand-in for the core's event channel to the game.
package cn.dallevan.base.event;

import cn.dallevan.base.param.SDKParams;

public interface IEventPublisher {
	void publish(String event, SDKParams params);
}
