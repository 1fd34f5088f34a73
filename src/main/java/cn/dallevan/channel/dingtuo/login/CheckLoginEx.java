package cn.dallevan.channel.dingtuo.login;

import cn.dallevan.base.gson.annotations.Expose;
import cn.dallevan.base.gson.annotations.SerializedName;

/**
 * 钉托登录认证请求参数
 */
public class CheckLoginEx {

    /**
     * 渠道信息
     */
    @SerializedName("channel")
    @Expose
    public String mChannelInfo;

    /**
     * 扩展信息
     */
    @SerializedName("ext")
    @Expose
    public String mExt;

    /**
     * 版本号
     */
    @SerializedName("version")
    @Expose
    public String mVersion;

    /**
     * sid
     */
    @SerializedName("sid")
    @Expose
    public String mSid;

    /**
     * 钉托平台用户标识
     */
    @SerializedName("userId")
    @Expose
    public String mUserId;
}
