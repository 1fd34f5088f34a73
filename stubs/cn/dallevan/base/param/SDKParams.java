// Stand-in for the core's named values.
package cn.dallevan.base.param;

import java.util.HashMap;

public class SDKParams extends HashMap<String, Object> {
	public Object get(String key, Object defaultValue) {
		return containsKey(key) ? get(key) : defaultValue;
	}
}
