/*
 * Connects the host game SDK (BaseChannelImpl) to the USdk channel SDK. channelInit reads the app
 * id and key from manifest metadata and starts USdk. On init success it registers an
 * account-switch listener and, when supported, an anti-addiction listener that shows dialogs or a
 * web popup. channelLogin stores the channel uid and sid, which channelSetRoleData and channelPay
 * then depend on. channelSetRoleData keeps the current role, which channelPay needs. Each USdk
 * result arrives as a numeric code in a callback, which is translated into the base class's
 * success or failure notifications.
 */
package cn.dallevan.channel.dingtuo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.PopupWindow;

import cn.dallevan.base.ISdk;
import cn.dallevan.base.event.IEventPublisher;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.proguard.KeepMe;
import cn.dallevan.base.utils.RHelper;
import cn.dallevan.channel.dingtuo.bean.Product;
import cn.dallevan.channel.dingtuo.bean.RoleData;
import cn.dallevan.channel.dingtuo.impl.BaseChannelImpl;
import cn.dallevan.channel.dingtuo.login.CheckLoginEx;

import com.kj.usdk.FuncSupportType;
import com.kj.usdk.USdk;
import com.kj.usdk.USdkListener;
import com.kj.usdk.bean.GameAntiAddictResult;
import com.kj.usdk.bean.NSAppInfo;
import com.kj.usdk.bean.NSLoginResult;
import com.kj.usdk.bean.NSPayInfo;
import com.kj.usdk.bean.NSRoleInfo;
import com.kj.usdk.exception.USdkException;

import org.json.JSONObject;

@KeepMe
public class ChannelSdk extends BaseChannelImpl{
	
	protected static final String TAG  = "dingtuo";
	private static final String VERSION_NAME = "1.0.3";
	/**
	 * Manifest metadata key for the coin ratio used in channelPay; a value of zero or less makes
	 * every payment fail.
	 */
	private static final String META_KEY_RATIO = "PAY_RATIO";
	/**
	 * 支付间隔阈值
	 */
	private static final long PAY_INTERVAL_THRESHOLD = 500;

	private USdk usdk = null;
	/**
	 * Filled by the login callback or by the "ex" JSON in notifyChannelRemoteLoginSuccess. While
	 * it is empty, channelSetRoleData does nothing.
	 */
	private String mChannelUid = "";
	private String mChannelSid = "";
	/**
	 * Set by channelSetRoleData and cleared on "exitGame". channelPay refuses to run while it is
	 * null.
	 */
	private RoleData mRoleData;
	
	/**
	 * Shared across instances because it is static. It stops a second type 2 or type 3
	 * anti-addiction notice from opening while one is showing. It is reset on init, on login and
	 * when a notice is closed.
	 */
	public static boolean mAntiAddictExecuteState = false;
	
	
	public ChannelSdk(ISdk mahatma, IEventPublisher eventPublisher) {
		
		super(mahatma, eventPublisher);
		LogHelper.d("实例化：dingtuo");
		usdk = USdk.getInstance();
	}
	
	
	@Override
	protected void notifyChannelRemoteLoginSuccess(SDKParams sdkParams) {
		
		super.notifyChannelRemoteLoginSuccess(sdkParams);
		// An empty or missing "ex" leaves mChannelUid unchanged.
		if (sdkParams != null){
			String ex = (String) sdkParams.get("ex", "");
			if (!TextUtils.isEmpty(ex)) {
				try {
					// If ex is not JSON or has no userId, login is reported as failed and
					// mChannelUid keeps its earlier value.
					mChannelUid = new JSONObject(ex).getString("userId");
				} catch (Throwable e) {
					channelLoginFailed("-1", "登录失败 没有返回userId");
				}
			}
		}
	}


	@Override
	protected void channelInit(final Activity activity, SDKParams params, String initCallback) throws Exception {
		
		NSAppInfo appinfo = new NSAppInfo();
		appinfo.appId = getMetaValue(activity, "DINGTUO_APPID");
        appinfo.appKey = getMetaValue(activity, "DINGTUO_APPKEY");
        // Clears any notice flag left from an earlier session before the new listener is
        // registered.
        changeExecuteState(false);
		try {
			
			USdk.getInstance().init(activity, appinfo, new USdkListener<String>() {

				@Override
				public void callback(int code, String response) {

					LogHelper.i(TAG, "init callback code=" + code + " response=" + response);
					// Only code 10 counts as init success. Any other code is passed to
					// channelInitFailed as its decimal string, for example 11 becomes "11".
					if (code == 10) {
						channelInitSuccess();

						// The account-switch callback only logs and changes no state here.
						USdk.getInstance().setAccountSwitchListener(new USdkListener<String>() {
							@Override
							public void callback(int code, String response) {
								LogHelper.i(TAG, "setAccountSwitchListener callback code="+code + " response="+ response);
								
							}});
						// The anti-addiction listener is registered only when USdk reports
						// support, and only after init succeeds.
						if(USdk.getInstance().isFuncSupported(FuncSupportType.ANTIADDICT_SUPPORT)){
							USdk.getInstance().setAntiAddictListener(new USdkListener<GameAntiAddictResult>() {
								

								@Override
								public void callback(int code, GameAntiAddictResult ret) {
									LogHelper.i(TAG, "executeInstruction code="+code + " ret="+ ret.toString());
									// Only code 80 triggers an action. Exceptions from building
									// the UI are printed and not passed back into USdk.
									if (code == 80) {
										LogHelper.i(TAG, "防沉迷回调触发:>" + ret.toString());
										try {
											executeInstruction(ret);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}

								private void executeInstruction(final GameAntiAddictResult ret) throws Exception {
									
									// Copied into a final local so the click listeners can read
									// it; when it is 1, closing the notice also logs the player
									// out.
									final int modal = ret.modal;
									switch (ret.type) {
										// Type 1 shows a dialog the user can cancel. It ignores
										// the shared flag, so several can stack, and it is
										// reported as executed as soon as it is shown.
										case 1:{
											AlertDialog.Builder builder = new AlertDialog.Builder(activity);
											builder.setMessage(ret.content);
											builder.setTitle(ret.title);
											builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
												}
											});
											builder.create().show();
											
											ChannelSdk.this.usdk.reportAntiAddictExecute(ret);
										}
											break;
										case 2:{
											// Type 2 shows a dialog that cannot be cancelled. The
											// flag is cleared only in its button handler, so later
											// type 2 or 3 notices are dropped until the user
											// presses it.
											if (!mAntiAddictExecuteState) {
												mAntiAddictExecuteState = true;
												AlertDialog.Builder builder = new AlertDialog.Builder(activity);
												builder.setMessage(ret.content);
												builder.setTitle(ret.title);
												builder.setCancelable(false);
												builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														dialog.dismiss();
														if (modal == 1) {
															channelLogout(activity);
														}
														changeExecuteState(false);
													}
												});
												builder.create().show();
												ChannelSdk.this.usdk.reportAntiAddictExecute(ret);
											}
										}
											break;
										case 3: {
											if (!mAntiAddictExecuteState) {
												mAntiAddictExecuteState = true;
												// The layout and view ids are looked up by resource
												// name. The layout must contain both
												// pop_window_webview and pop_window_close.
												int popup_win_web_layout_id =  RHelper.getLayout("kjsdk_pop_window_web_layout");
												final int pop_window_webview_id = RHelper.getId("pop_window_webview");
												int pop_window_close_id = RHelper.getId("pop_window_close");
												View pop_webview_container = View.inflate(activity, popup_win_web_layout_id, null);
												WebView webView = pop_webview_container.findViewById(pop_window_webview_id);
												Button close_button = pop_webview_container.findViewById(pop_window_close_id);
												WebSettings settings = webView.getSettings();
												settings.setJavaScriptEnabled(true);
												webView.setWebViewClient(new WebViewClient());
												webView.loadUrl(ret.url);
												
												
												// Converts 350 dp to pixels for a square popup; for
												// example, at a display density of 2.0 the result is
												// 700 px on each side.
												float width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 350, activity.getResources().getDisplayMetrics());		
												LogHelper.d(TAG, "executeInstruction, width:"+width);
												final PopupWindow popupWindow = new PopupWindow(pop_webview_container,(int)width,(int)width);
												popupWindow.setTouchable(true);
												popupWindow.setOutsideTouchable(false);
												popupWindow.setBackgroundDrawable(new BitmapDrawable());
												// Closing the popup logs out first when modal is 1,
												// then dismisses it and clears the flag so the next
												// notice can open.
												close_button.setOnClickListener(new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														if (modal == 1) {
															channelLogout(activity);
														}
														popupWindow.dismiss();
														changeExecuteState(false);
													}
												});
												
												popupWindow.showAtLocation(pop_webview_container, Gravity.CENTER, 0, 0);
												ChannelSdk.this.usdk.reportAntiAddictExecute(ret);
											}
										}
										
											break;
										default:
											LogHelper.w(TAG, "Not handle");
											break;
									}
								}
							});  
						}
					} else{  
						channelInitFailed(""+code, response);
					}
				}
			});
			
        }catch (Throwable e) {
        	// Any Throwable thrown while starting init is reported as an init failure with code
        	// "-1".
        	channelInitFailed("-1", e.getMessage());
		}
	}
	
	private static void changeExecuteState(boolean state){
		mAntiAddictExecuteState = state;
	}

	@Override
	protected void channelLogin(final Activity activity) throws Exception {
		USdk.getInstance().onResume(activity);
		
		// Clears the notice flag so that a notice left open from an earlier session does not block
		// new ones after login.
		changeExecuteState(false);
		
		USdk.getInstance().login(activity, new USdkListener<NSLoginResult>() {

			@Override
			public void callback(int code, NSLoginResult result) {
				LogHelper.i(TAG, "login-callback code=" + code + ", result.msg="+result.msg);

				// Code 20 stores the sid and uid, shows the toolbar and reports success with
				// USdk's channel, version and ext. Codes 21 and 22 hide the toolbar and report
				// failure. Any other code produces no callback to the host.
				switch (code) {
				case 20: // 登录成功
					mChannelSid = result.sid;
					mChannelUid = result.uid;
					LogHelper.i(TAG, "LOGIN_SUCCESS uid="+ mChannelUid);
					
					USdk.getInstance().showToolBar(activity);
					
					notifyFTLoginSucc(activity, USdk.getInstance().getChannel(),
							mChannelUid, mChannelSid, USdk.getInstance()
									.getSdkVersion(), USdk.getInstance()
									.getExt(activity));
			
					break;
				case 21:
					USdk.getInstance().hideToolBar(activity);
					channelLoginFailed(""+code, result.msg);
					break;
				case 22:
					USdk.getInstance().hideToolBar(activity);
					channelLoginFailed(""+code, result.msg);
					break;
				default: 
					break;
				}
				
			}
		});
	}

	@Override
	protected void channelPay(final Activity activity, final Product product, final SDKParams params) throws Exception {
		
		// A role must have been set through channelSetRoleData first; otherwise the payment fails
		// at once with "-1".
		if (mRoleData == null){
			channelPayFailed(params, product.getOrderID(), "-1", "角色信息不能为空");
			return;
		}
		int ratio = getMetaInt(activity, META_KEY_RATIO);
		if (ratio <= 0){
			channelPayFailed(params, product.getOrderID(), "-1", "兑换比率小于等于0");
		} else {
			
			NSPayInfo info = new NSPayInfo();
			int labelRes = activity.getApplicationInfo().labelRes;
			// Uses the localized app label when a label resource exists, and the plain label
			// otherwise.
			info.gameName = labelRes != 0 ? activity.getString(labelRes) : activity.getApplicationInfo().nonLocalizedLabel.toString();
			info.productId = product.getProductID();
			info.productName = product.getProductName();
			info.productDesc = product.getProductDescribe();
			// The amount is truncated to int; for example, 600.9 becomes 600.
			info.price = (int)product.getAmount();// 支付价格，单位为分
			info.ratio = ratio;
			// Falls back to 1 when the "productCount" parameter is absent.
			info.buyNum = (Integer) params.get("productCount", 1);
			// Integer division runs before the ratio is applied: a price of 650 with ratio 10
			// gives 650/100 = 6, then 6*10 = 60 coins.
			info.coinNum = info.price / 100 * info.ratio;
			try {
				// If the server id is not numeric, the exception is printed and serverId keeps its
				// default; roleLevel below is handled the same way.
				info.serverId = Integer.parseInt(mRoleData.getServerID());// 区服id(int)
			}catch (NumberFormatException e){
				e.printStackTrace();
			}
			info.serverName = mRoleData.getServerName();// 区服名称
			info.uid = mChannelUid;// 用户id
			info.roleId = mRoleData.getRoleID();// 角色id
			info.roleName = mRoleData.getRoleName();// 角色名称
			try {
				info.roleLevel =  Integer.parseInt(mRoleData.getRoleLevel());// 角色等级（int）
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			// The host order id travels in privateField, so the payment can be matched to the host
			// order.
			info.privateField = product.getOrderID();// 此CP订单号
			
			USdk.getInstance().pay(activity, info, new USdkListener<String>() {
				@Override
				public void callback(int code, String response) {
					LogHelper.i(TAG, "pay-callback code=" + code + ", response="+ response);

					// Code 30 counts as success, and codes 31 and 32 are reported as failures with
					// the response text. Any other code leaves the host without a pay result.
					if (code == 30) { // 支付成功
						
						channelPaySuccess(params, product.getOrderID());
						
					} else if (code == 31) {// 支付失败
						channelPayFailed(params, product.getOrderID(), code+"", response);
					} else if (code == 32) {// 取消支付
						channelPayFailed(params, product.getOrderID(), code+"", response);
					}
				}
			});
		}

	}

	@Override
	protected void channelLogout(Activity activity) {
		USdk.getInstance().hideToolBar(activity);
		USdk.getInstance().accountSwitch(activity);
		channelLogoutSuccess(activity);
	}

	@Override
	protected void channelExtendCall(String api, Activity activity, SDKParams sdkParams) {
	}

	@Override
	protected void channelSetRoleData(Activity activity, RoleData roleData) {
		// Nothing is stored or submitted until a channel uid exists, so role data sent before
		// login is dropped.
		if (roleData == null || TextUtils.isEmpty(mChannelUid)) {return;}

		
		mRoleData = roleData;
		String occasion = mRoleData.getOccasion();
		NSRoleInfo roleinfo = new NSRoleInfo() ;// 游戏传过来的角色信息
    	roleinfo.roleId =  roleData.getRoleID();
		roleinfo.uid = mChannelUid;
		roleinfo.roleName = roleData.getRoleName();
		roleinfo.roleCtime = roleData.getRoleCreateTime();
		roleinfo.roleLevel = roleData.getRoleLevel();
		// Only the "updates" occasion gets a level-change time, in whole seconds; for example,
		// 1234567 ms becomes "1234".
		if ("updates".equals(occasion)) {
			roleinfo.roleLevelMtime = String.valueOf((System.currentTimeMillis()/1000));
		}else {
			roleinfo.roleLevelMtime = "";
		}
		
		roleinfo.zoneId = roleData.getServerID();
		roleinfo.zoneName = roleData.getServerName();
		
		// The occasion maps to dataType "1" to "4". For an unrecognised occasion dataType is never
		// set, and the info is still submitted. Entering and leaving the game also start and end
		// USdk's anti-addiction timing when USdk supports it.
		if ("enterGame".equals(occasion)) {
			roleinfo.dataType = "1";
			try {
				if(usdk.isFuncSupported(FuncSupportType.ANTIADDICT_SUPPORT)){
					usdk.setAntiAddictGameStart();
				}
			} catch (USdkException e) {
				LogHelper.ex(e);
			}
		}
		else if ("createRole".equals(occasion)) {
			roleinfo.dataType = "2";
		}
		else if ("updates".equals(occasion)) {
			roleinfo.dataType = "3";
		}
		else if ("exitGame".equals(occasion)) {
			roleinfo.dataType = "4";
			// Clearing the role makes any later channelPay fail until a new role is set.
			mRoleData = null;
			try {
				if(usdk.isFuncSupported(FuncSupportType.ANTIADDICT_SUPPORT)){
					usdk.setAntiAddictGameEnd();
				}
			} catch (USdkException e) {
				LogHelper.ex(e);
			}
		}
		roleinfo.ext = "";
		USdk.getInstance().submitGameInfo(activity, roleinfo);
	
	}

	@Override
	protected void mahatmaExitSuccess() {
	}


	@Override
	protected void channelExit(final Activity activity, SDKParams sdkParams) {

		try {
			USdk.getInstance().exit(activity, new USdkListener<Void>() {
				@Override
				public void callback(int code, Void result) {
					// Code 50 ends anti-addiction timing where supported and then reports exit
					// success; any other code reports exit failure.
					if (code == 50) { // 退出成功
						try {
							if(usdk.isFuncSupported(FuncSupportType.ANTIADDICT_SUPPORT)){
								usdk.setAntiAddictGameEnd();
							}
						} catch (USdkException e) {
							LogHelper.ex(e);
						}
						channelExitSuccess();
					} else {
						channelExitFailed();
					}
				}
			});
		} catch (USdkException e) {
			e.printStackTrace();
		}
	
	}
	
	
	
	/**
	 * Packs the channel login details into a CheckLoginEx and passes it to channelLoginSuccess.
	 */
	private void notifyFTLoginSucc(Activity activity, String channelInfo,
			String userId, String sid, String sdkVersion, String ext) {
		
		CheckLoginEx ex = new CheckLoginEx();
		ex.mChannelInfo = channelInfo;
		ex.mUserId = userId;
		ex.mSid = sid;
		ex.mVersion = sdkVersion;
		ex.mExt = ext;
		channelLoginSuccess(activity, ex);
	}

}
