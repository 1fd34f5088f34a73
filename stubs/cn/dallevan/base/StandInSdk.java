// Stand-in for the game's SDK core and its login server: reads the login request's @Expose fields
// under their @SerializedName, refuses (null) one without sid or userId, and answers {"userId": ...} as "ex".
package cn.dallevan.base;

import android.text.TextUtils;

import cn.dallevan.base.gson.annotations.Expose;
import cn.dallevan.base.gson.annotations.SerializedName;
import cn.dallevan.base.param.SDKParams;

import java.lang.reflect.Field;

import org.json.JSONObject;

public class StandInSdk implements ISdk {
	@Override
	public SDKParams remoteLogin(Object loginEx) {
		try {
			JSONObject request = new JSONObject();
			for (Field field : loginEx.getClass().getFields()) {
				if (field.isAnnotationPresent(Expose.class) && field.isAnnotationPresent(SerializedName.class)) {
					request.put(field.getAnnotation(SerializedName.class).value(), field.get(loginEx));
				}
			}
			if (TextUtils.isEmpty(request.optString("sid")) || TextUtils.isEmpty(request.optString("userId"))) {
				return null;
			}
			SDKParams answer = new SDKParams();
			answer.put("ex", new JSONObject().put("userId", request.getString("userId")).toString());
			return answer;
		} catch (Exception e) {
			return null;
		}
	}
}
