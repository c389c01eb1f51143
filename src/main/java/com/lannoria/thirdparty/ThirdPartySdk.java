/*
 * Connects the platform's ThirdSdkAdapter contract to the Matrix container SDK. init checks the
 * network and starts Matrix; Matrix's start-up callback then reads build properties from assets
 * into Config and reports to the init listener. Login runs on a new thread. It opens a Matrix
 * login or switch-account screen, takes the authorization code from the result and exchanges it
 * with the auth server. On success it fills the id, token and name fields and starts an
 * anti-addiction query. Payment requests an order from the pay-order server, then builds a pay
 * intent from that order and the stored login fields, so login must succeed first.
 */
package com.lannoria.thirdparty;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.example.testsdk.R;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoopay.insdk.activity.ContainerActivity;
import com.qihoopay.insdk.matrix.Matrix;
import com.umeng.analytics.MobclickAgent;
import com.lannoria.external.QihooPayInfo;
import com.lannoria.pay.PayOrderInfo;
import com.lannoria.platform.LannoRiaPlatform;
import com.lannoria.platform.ZenHelper;
import com.lannoria.platform.common.BaseHelper;
import com.lannoria.platform.common.DialogHelper;
import com.lannoria.platform.common.RequestListener;
import com.lannoria.platform.common.ThirdSdkAdapter;
import com.lannoria.platform.exception.ZenException;
import com.lannoria.platform.net.AsyncZenRunner;
import com.lannoria.platform.net.NetworkParameters;
import com.lannoria.platform.update.UpdateHelper;
import com.lannoria.sdk.BuyDialog;
import com.lannoria.sdk.Config;
import com.lannoria.sdk.LoginUserInfo;
import com.lannoria.sdk.NetworkConfig;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPartySdk extends ThirdSdkAdapter{

	/**
	 * Tag for most Log calls here; the anti-addiction and self-check callbacks log under their own
	 * tag strings.
	 */
	private static final String TAG = "UCGame";

	/**
	 * 横竖屏
	 */
	private static final boolean ISLANDSCAPE = true;

	/**
	 * 背景是否透明
	 */
	@SuppressWarnings("unused")
	private static final boolean ISTRANSPARENCY = false;

	/**
	 * 来源
	 */
	public static String channel2nd;

	/**
	 * 应用内支付接口所需参数
	 */
	private String accessToken;

	/**
	 * 360账号
	 */
	private String qihooId;

	/**
	 * 360账号名称
	 */
	private String userName;

	/**
	 * Holds the build properties; readBuildFile replaces it with a new instance on each call.
	 */
	private Properties p;
	
	/**
	 * 平台固定ID
	 */
	public static final int APP_PLAT_TYPE = 1;

	/**
	 * Starts true and is cleared only by onStop, when the process scan reports the app is not in
	 * the foreground.
	 */
	private boolean isAppForeground=true;

	private boolean isGameInit = false;

	/**
	 * Set by init and used for every intent, toast, dialog and Matrix call, so init must run
	 * before any other method. init and the quit callback cast it to Activity, so it must be one.
	 */
	private Context mContext;

	/**
	 * Normalises the channel and records the device id. It starts Matrix only when the network is
	 * connected. The init listener hears back only from the Matrix start-up callback. When the
	 * network is down, isNetOk shows its dialog and the listener is never called.
	 */
	@Override
	public void init(Context context, RequestListener onInitListener) {
		super.init(context, onInitListener);
		this.mContext = context;
		// An empty channel falls back to a fixed default. A non-empty subChannel is then appended
		// after a dot, so channel "abc" with subChannel "7" becomes "abc.7".
		if (TextUtils.isEmpty(channel)) {
			channel = "365you";
		}
		if(!TextUtils.isEmpty(subChannel)){
			channel+="."+subChannel;
		}
		// Copies the combined channel into the static field, where code without an instance can
		// read it.
		channel2nd=channel;
		
		// A null or empty device id is stored as an empty string, so request parameters built
		// later never carry null for imei.
		String imei = BaseHelper.getDeviceId(mContext);
		if (!TextUtils.isEmpty(imei)){
			Config.imei = imei;
		}else{
			Config.imei = "";
		}
		if(isNetOk(context)){
			// The cast means init throws ClassCastException when given a non-Activity context.
			Matrix.init((Activity) mContext, false, new IDispatcherCallback() {
				@Override
				public void onFinished(String data) {
					Log.d(TAG, "matrix startup callback,result is " + data);
					// Must run before the check below, because it fills the Config.paySdkType and
					// Config.gameId values that the check reads.
					readBuildFile(onInitListener);
					if(Config.paySdkType!=null&&!Config.paySdkType.equals("")
				            &&Config.gameId!=null&&!Config.gameId.equals("")){
						// parseInt throws NumberFormatException when the pay type property is not
						// a decimal integer. Completion is reported only when both values are
						// non-empty.
						initThirdPartyInfo(Integer.parseInt(Config.paySdkType), onInitListener);
					}
				}
			});
		}
	}
	
	/**
	 * Loads the build file from assets. The game id has no default, so it stays null when absent.
	 * The web server and pay type fall back to fixed defaults when their keys are missing.
	 */
	private void readBuildFile(RequestListener onInitListener){
		p= new Properties();
		try {
			InputStream is = mContext.getAssets().open(Config.BUILD_FILE);	
			p.load(is);
			Config.gameId = p.getProperty(Config.GAME_ID);
			Config.webServer = p.getProperty(Config.WEB_SERVER, "http://www.game-portal.example");
			Config.paySdkType = p.getProperty(Config.PAY_TYPE_SDK, "23");
			is.close();
		} catch (IOException e) {
			// The onError report happens on a failed asset read.
			onInitListener.onError(new ZenException("读取Assets文件出错"));
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Reports successful initialisation by completing the listener with a null response.
	 */
	private void initThirdPartyInfo(int payType ,RequestListener authListener)
	{
		authListener.onComplete(null);
	}

	/**
	 * Does nothing when the network is down, apart from the dialog isNetOk shows. A null listener
	 * only logs an error. Otherwise the Matrix login flow starts on a fresh background thread.
	 */
	@Override
	public void login(final boolean isAutoLogin, final RequestListener onLoginListener) {
		if(isNetOk(mContext)){
			if(onLoginListener==null){
				Log.e(TAG,"登录没有设置回调");
			}else{
				new Thread(new Runnable() {
					@Override
					public void run() {
						thirdPartyLogin(isAutoLogin, onLoginListener);
					}
				}).start();
			}	
		}
		
	}
	/**
	 * Hold the arguments of the most recent thirdPartyLogin call.
	 */
	RequestListener	newOnLoginListener;
	boolean newIsAutoLogin;
	private void thirdPartyLogin(final boolean isAutoLogin, final RequestListener onLoginListener) {
		newIsAutoLogin = isAutoLogin;
		newOnLoginListener = onLoginListener;
		Intent intent;
		// Auto-login opens the plain login screen. Any other call, including the retry after a
		// rejected login, opens the switch-account screen instead.
		if(isAutoLogin){
			intent = getLoginIntent(ISLANDSCAPE,false);
		}else{
			intent = getSwitchAccountIntent(ISLANDSCAPE,false);
		}
		
		Matrix.invokeActivity(mContext, intent, new IDispatcherCallback() {
			@Override
			public void onFinished(String data) {
				System.out.println("data-->"+data);
				// An empty result counts as a cancel. On auto-login it opens the quit screen,
				// whose callback can finish the Activity. On a manual login nothing follows and
				// the listener is never called.
				if(TextUtils.isEmpty(data)){
					//登陆取消,自动登录时退出
					if(isAutoLogin){
						Intent intent = getQuitIntent(ISLANDSCAPE);
						Matrix.invokeActivity(mContext, intent, mQuitCallback);
					}
					return;
				}
				

				// Returns null when the result is malformed, and that null is passed on as the
				// auth_code parameter.
				String authorizationCode = parseAuthorizationCode(data);
				authLogin(isAutoLogin, onLoginListener, authorizationCode);
				
			}
		});	
	}
	
	/**
	 * Exchanges the authorization code for user details with a GET to the mobile auth server. A
	 * ret of 1 with id, access_token and accountName all present stores them in fields, completes
	 * the listener with the enriched user info and starts the anti-addiction query. A ret of 1
	 * with any of them empty reports an error. Any other ret shows the server message and reopens
	 * the switch-account login.
	 */
	private void authLogin(final boolean isAutoLogin, final RequestListener loginListener, String auth_code){
		final LannoRiaPlatform platform = LannoRiaPlatform.getInstance();
		
		NetworkParameters params=buildParameter(null, null, auth_code);

		 
		AsyncZenRunner.request(NetworkConfig.MOBILE_AUTH_SERVER, params, "GET",
				new RequestListener() {
					public void onError(ZenException e){
						loginListener.onError(e);
					}
					public void onComplete(String response){
						BaseHelper.log("auth", response);
						JSONObject json = BaseHelper.string2JSON(response);
						// A body that does not parse as JSON is reported twice, as a toast and as
						// onError.
						if(json==null){
							platform.showToast("登录服务器返回异常，请您稍后重试");
							loginListener.onError(new ZenException("登录服务器返回异常，请您稍后重试"));
						}else{
							int ret = json.optInt("ret");
							if(ret ==1){
								// The raw response is stored before the checks below, so
								// LoginUserInfo holds it even when validation then fails.
								LoginUserInfo.getInstance().setJsonUserInfo(json);
								qihooId = json.optString("id");
								accessToken = json.optString("access_token");
								userName = json.optString("accountName");
								if(TextUtils.isEmpty(qihooId)||TextUtils.isEmpty(accessToken)||TextUtils.isEmpty(userName)){
									platform.showToast("qihooId或者accessToken或用户名获取失败");
									loginListener.onError(new ZenException("qihooId或者accessToken或用户名获取失败"));
								}else{
									if (TextUtils.isEmpty(qihooId)||TextUtils.isEmpty(accessToken)) {
										Toast.makeText(mContext, "请先登录", Toast.LENGTH_SHORT).show();
										
									}else{
										// The listener receives the stored user info with imei and
										// channelid added, not the raw response.
										JSONObject jsonObject = onLoginFinish(json, isAutoLogin);
										loginListener.onComplete(jsonObject.toString());
										if(isAutoLogin){
	    									platform.showToast("欢迎您, " + json.optString("accountName"));
	    								}
										
										/**
										 * 进行应用内防沉迷查询
										 */
										doSdkAntiAddictionQuery(qihooId, accessToken);  
									}
								}
								
							} else if(ret != 1){
								String data = json.optString("msg");
								BaseHelper.log(TAG, new ZenException(ret, data).toString());
								// The retry is posted to the platform handler. login then starts
								// its own thread, so the dialog does not run on the network
								// callback's thread.
								platform.getHandler().post(new Runnable() {
									
									@Override
									public void run() {
										login(false, loginListener);//登录失败后，弹出登陆界面
									}
								});
								platform.showToast(data);
							}
						}
					}
			
		});
	}
	
	/**
	 * 验证登录请求
	 * 
	 * @param userId
	 * @param userName
	 * @param auth_code
	 */
	private NetworkParameters buildParameter(String userId, String userName, String auth_code) {
		// The request carries game id, channel, version, device, carrier and network details plus
		// the auth code; neither user argument is added.
		NetworkParameters params = new NetworkParameters();
		params.add("gameId", Config.gameId);
		params.add("channel", channel);
		params.add("version", versionName);
		params.add("imei", Config.imei);
		params.add("carrier", BaseHelper.getSimOperator(mContext));
		params.add("network", BaseHelper.getNetworkTypeName(mContext));
		params.add("auth_code", auth_code);
		return params;
	}
	
	/**
	 * 登录结束后的回调
	 * 
	 * @param json
	 * @param isGuest
	 */
	protected JSONObject onLoginFinish(JSONObject json, boolean isGuest) {
		// Reads the user info that authLogin stored, adds imei and channelid, stores it back and
		// returns the same object. A JSONException from put is only printed, and the object is
		// returned as far as it was filled.
		JSONObject userInfo = LoginUserInfo.getInstance().getJsonUserInfo();
		try {
			userInfo.put("imei", Config.imei);
			userInfo.put("channelid", channel);
			LoginUserInfo.getInstance().setJsonUserInfo(userInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return userInfo;
	}

	@Override
	public void logout(boolean cancelAutoLogin, RequestListener listener) {
	}

	/**
	 * Sends the order request with isFastBuy false. Outcomes surface as toasts and through
	 * mPayCallback. Config.paySdkType must already be set by init, or trim throws
	 * NullPointerException.
	 */
	@Override
	public void pay(String payInfoStr, RequestListener listener) {
		int payType = Integer.parseInt(Config.paySdkType.trim());
		getPayInfo(payInfoStr,payType,false);
	}
	
    /**
     * Checks the pay info, then requests an order with isFastBuy true. A successful order then
     * shows the buy dialog instead of paying. Confirming the dialog calls getPayInfo again with
     * isFastBuy false, so a second order is requested before the pay screen opens.
     */
    public void pay(final String payInfoStr,final RequestListener listener, String fastBuyInfo) {
    	PayOrderInfo payInfo = new PayOrderInfo(payInfoStr);
		if(!payInfo.wellDefined){
			BaseHelper.showToast("支付请求信息有误", mContext);
			return;
		}
		int payType = Integer.parseInt(Config.paySdkType.trim());
		getPayInfo(payInfoStr,payType,true);		
	}
	
	/**
	 * Sends a signed GET to the pay-order server. The response listener either shows the fast-buy
	 * dialog or hands the order id and notify URL to thirdPay. Invalid pay info stops here with a
	 * toast and sends no request.
	 */
	private void getPayInfo(final String payInfoStr, final int payType,Boolean isFastBuy){
		PayOrderInfo tempPayInfo = new PayOrderInfo(payInfoStr);
		if(!tempPayInfo.wellDefined){
			BaseHelper.showToast("支付请求信息有误", mContext);
			return;
		}
		RequestListener listener = new RequestListener() {
			@Override
			public void onError(ZenException e) {
				LannoRiaPlatform.getInstance().showToast("无法获取订单信息，请您检查网络后重试");
			}

			@Override
			public void onComplete(String response) {
				JSONObject jsonObject = BaseHelper.string2JSON(response);
				// An unparsable body goes to the same onError, so the user sees the network toast.
				if(jsonObject==null){
					onError(null);
				}else {
					int ret = jsonObject.optInt("ret");
					if(ret ==1){
						if(isFastBuy){
							PayOrderInfo payInfo = new PayOrderInfo(payInfoStr);
							showFastBuyDialog(payInfo, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									getPayInfo(payInfoStr,payType,false);
								}
							}, null);
						}else{
							// On success "data" carries the order id. On failure the same field
							// carries the error message that the else branch below shows.
							String orderId = jsonObject.optString("data");
							String notifyUrl = jsonObject.optString("notifyUrl");
							thirdPay(payInfoStr, orderId, notifyUrl);
						}
					
					} else {
						String errorMsg = jsonObject.optString("data");
						LannoRiaPlatform.getInstance().showToast(errorMsg);
					}
				}
			}
		};
		
		NetworkParameters params = new NetworkParameters();
		params.add("gameid", Config.gameId);
		params.add("payType", payType);
		params.add("uid", LoginUserInfo.getInstance().userId);
		params.add("pid", tempPayInfo.productId);
		params.add("pnum", tempPayInfo.amount);
		params.add("money", tempPayInfo.price+"");
		params.add("channel", channel);
		params.add("imei", Config.imei);
		// The sign is the MD5 of buildSign over the eight parameters added so far. carrier is
		// added after signing, so moving it above this line would change the signed string.
		params.add("sign", BaseHelper.md5(params.buildSign()));
		params.add("carrier", BaseHelper.getSimOperator(mContext));
		AsyncZenRunner.request(NetworkConfig.PAY_ORDER_SERVER, params, "GET", listener);
	}
	
	/**
	 * 快速购买
	 */
	private void showFastBuyDialog(final PayOrderInfo payInfo,
			final View.OnClickListener listener, final String tips) {
		// Hides any loading dialog, then posts the BuyDialog to the platform handler, so building
		// the dialog does not depend on the calling thread.
		DialogHelper.hideLoading();
		LannoRiaPlatform platform = LannoRiaPlatform.getInstance();
		platform.getHandler().post(new Runnable() {
			@Override
			public void run() {
				BuyDialog dialog = new BuyDialog(mContext, payInfo, tips, listener);
				dialog.show();
			}
		});
	}
	
	/**
	 * Combines the original pay string with the server's order id and notify URL and opens the
	 * Matrix pay screen. The outcome arrives in mPayCallback.
	 */
	private void thirdPay(String payInfo, String orderId, String notifyUrl){
		QihooPayInfo qihooPayInfo = getQihooPayInfo(payInfo, orderId, notifyUrl);
		Intent intent=getPayIntent(ISLANDSCAPE, qihooPayInfo);
		// getPayIntent sets no function code, so it is added here before the intent is launched.
		intent.putExtra("function_code", 2);//（选）设置sdk处理哪种事物
		intent.putExtra("login_bg_transparent",false);
		Matrix.invokeActivity(mContext,intent,mPayCallback);
	}

    @Override
    public boolean update() {
    	return false;
    }

    @Override
    public void exit() {
    	// Also reached from the network dialog's exit button. mQuitCallback decides whether the
    	// Activity finishes.
    	Intent intent = getQuitIntent(ISLANDSCAPE);
		Matrix.invokeActivity(mContext, intent, mQuitCallback);
    }

    public void onCreate() {
    }

    public void onStart() {

    }

    public void onStop() {
        // A stop while the app is still in the foreground leaves the flag unchanged.
        if (!isAppOnForeground()) {
        	isAppForeground=false;
        }
    }

    public void onPause() {
    	
    	// Forwards the pause to the analytics agent using the stored context, so init must have
    	// set mContext.
    	MobclickAgent.onPause(mContext);
    }

    public void onResume() {
    	MobclickAgent.onResume(mContext);
    }

	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

    /**
     * Unregisters the update receiver and posts the game-exit notice to the platform handler, then
     * destroys Matrix. The posted call runs later, after Matrix.destroy has returned.
     */
    public void onDestroy() {
    	UpdateHelper.getInstance().unRegisterReceiver();
    	LannoRiaPlatform platform = LannoRiaPlatform.getInstance();
		platform.getHandler().post(new Runnable() {

			@Override
			public void run() {
				new ZenHelper(mContext).onGameExit();
			}
		});

        Matrix.destroy(mContext);
    }

    /**
     * 判断程序是否在前台运行
     * 
     * @return boolean
     */
    public boolean isAppOnForeground() {
        // Scans running processes for one whose name equals the package name and whose importance
        // is foreground. A null process list counts as background. An app process running under a
        // different process name is not matched.
        boolean isForeground = false;
        // Returns a list of application processes that are running on the
        // device
        ActivityManager activityManager = (ActivityManager) mContext
                .getApplicationContext().getSystemService(
                        Context.ACTIVITY_SERVICE);
        String packageName = mContext.getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                isForeground = true;
                break;
            }
        }
        return isForeground;
    }


    /**
     * 判断是否连接网络
     * 
     * @return boolean
     */
    public boolean isNetOk(Context context){
    	// Returns false and shows a settings/exit dialog when there is no connection. The dialog
    	// and the settings launch use mContext, not the argument, so mContext must already be set;
    	// init assigns it before calling.
    	if (!BaseHelper.isConnected(context)) {
			DialogHelper.showDialog(mContext, "提示", "网络连接失败，请设置网络！",
					"设置", "退出", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
							mContext.startActivity(intent);
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							exit();
						}
					});
			return false;
		}
    	return true;
    }
	
	/**
	 * Callback
	 */
    protected IDispatcherCallback mPayCallback = new IDispatcherCallback() {

		// A success, failure or cancel code gets a fixed toast, and -2 gets a formatted toast with
		// the code and error_msg. Any other code, non-JSON data or a missing error_code leaves the
		// flag false and shows the data-format error instead.
		@Override
		public void onFinished(String data) {
			Log.d(TAG, "mPayCallback, data is " + data);

			boolean isCallbackParseOk = false;
			try {
				JSONObject jsonRes = new JSONObject(data);
				// error_code 状态码： 0 支付成功， -1 支付取消， 1 支付失败
				int errorCode = jsonRes.getInt("error_code");
				switch (errorCode) {
				case 0:
					String successMsg = "支付成功";
					Toast.makeText(mContext,successMsg, Toast.LENGTH_SHORT).show();
					isCallbackParseOk = true;
					break;
				case 1:
					String failureMsg = "支付失败";
					Toast.makeText(mContext, failureMsg,Toast.LENGTH_SHORT).show();
					isCallbackParseOk = true;
					break;
				case -1:
					String cancelMsg = "支付取消";
					Toast.makeText(mContext, cancelMsg,Toast.LENGTH_SHORT).show();
					isCallbackParseOk = true;
					break;
				case -2:
					String errorMsg = jsonRes.getString("error_msg");
					// The pay_callback_toast resource is a format string filled with the numeric
					// code and the SDK's message.
					String text = mContext.getString(R.string.pay_callback_toast,errorCode, errorMsg);
					Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
					isCallbackParseOk = true;
					break;
				default:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// 支付回调信息解析错误
			if (!isCallbackParseOk) {
				Toast.makeText(mContext, mContext.getString(R.string.data_format_error),Toast.LENGTH_LONG).show();
			}

		}
	};
	
	
	/**
	 * Sent as response_type by the login and switch-account intents. parseAuthorizationCode then
	 * reads the result from data.code.
	 */
	protected static final String RESPONSE_TYPE_CODE = "code";

	/**
	 * Callback
	 */
	private IDispatcherCallback mQuitCallback = new IDispatcherCallback() {

		@Override
		public void onFinished(String data) {
			Log.d(TAG, "mQuitCallback, data is " + data);
			// which，用户选择按钮序号, 0：继续游戏, 其他：退出游戏
			try {
				JSONObject json = new JSONObject(data);
				// A missing which defaults to -1 and so also finishes the Activity. Data that is
				// not JSON only prints the exception, and the Activity stays open.
				int which = json.optInt("which", -1);
				json.optString("label");
				
				switch (which) {
				case 0:
					break;
				default:
					((Activity)mContext).finish();
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	};
	
	private IDispatcherCallback mRealNameRegisterCallback = new IDispatcherCallback() {

		@Override
		public void onFinished(String data) {
			// Only logs the result; the login flow does not wait for registration to finish.
			Log.d(TAG, "mRealNameRegisterCallback, data is " + data);
		}
		
		
	};

	/**
	 * All intents built here target ContainerActivity and differ only in their bundle. This one
	 * differs from getSwitchAccountIntent only in its function_code value.
	 */
	private Intent getLoginIntent(boolean isLandScape,boolean isBgTransparent) {
		Bundle bundle = new Bundle();

		bundle.putBoolean("screen_orientation", isLandScape);
		bundle.putBoolean("login_bg_transparent", isBgTransparent);
		bundle.putString("response_type", RESPONSE_TYPE_CODE);
		bundle.putInt("function_code", 1);        //（选）设置sdk处理哪种事物

		Intent intent = new Intent(mContext, ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}

	private Intent getSwitchAccountIntent(boolean isLandScape,boolean isBgTransparent) {
		Bundle bundle = new Bundle();

		bundle.putBoolean("screen_orientation", isLandScape);
		bundle.putBoolean("login_bg_transparent", isBgTransparent);
		bundle.putString("response_type", RESPONSE_TYPE_CODE);
		bundle.putInt("function_code", 14);        //（选）设置sdk处理哪种事物

		Intent intent = new Intent(mContext, ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}
	
	/**
	 * Copies each QihooPayInfo field into the bundle, with amount in fen as a string. thirdPay
	 * adds the function code afterwards.
	 */
	protected Intent getPayIntent(boolean isLandScape, QihooPayInfo pay) {
		Bundle bundle = new Bundle();

		bundle.putBoolean("screen_orientation", isLandScape);
		bundle.putString("access_token", pay.getAccessToken());
		bundle.putString("qihoo_user_id", pay.getQihooUserId());
		bundle.putString("amount", pay.getMoneyAmount());
		bundle.putString("rate", pay.getExchangeRate());
		bundle.putString("product_name", pay.getProductName());
		bundle.putString("product_id", pay.getProductId());
		bundle.putString("notify_uri", pay.getNotifyUri());
		bundle.putString("app_name", pay.getAppName());
		bundle.putString("app_user_name", pay.getAppUserName());
		bundle.putString("app_user_id", pay.getAppUserId());
		bundle.putString("app_ext_1", pay.getAppExt1());   //扩展字段1
		bundle.putString("app_ext_2", pay.getAppExt2());   //扩展字段2
		bundle.putString("app_order_id", pay.getAppOrderId());  //游戏方自身业务逻辑所需参数

		Intent intent = new Intent(mContext, ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}
	
	/**
	 * Expects JSON with errno 0 and a data object holding code. Empty data returns null without a
	 * toast. A non-zero errno, missing keys or bad JSON also return null, but show a long error
	 * toast.
	 */
	private String parseAuthorizationCode(String data) {
		String authorizationCode = null;
		
		if(!TextUtils.isEmpty(data)){
			boolean isCallbackParseOk = false;
			try {
				JSONObject json = new JSONObject(data);
				int errCode = json.getInt("errno");
				if (errCode == 0) {
					// 解析Authorization Code
					JSONObject content = json.getJSONObject("data");
					if (content != null) {
						authorizationCode = content.getString("code");
						isCallbackParseOk = true;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
	
			// 授权回调信息解析错误
			if (!isCallbackParseOk) {
				Toast.makeText(mContext,
						"严重错误！！接口返回数据格式错误！！", Toast.LENGTH_LONG)
						.show();
			}
		}

		Log.d(TAG, "parseAuthorizationCode=" + authorizationCode);
		return authorizationCode;
	}
	
	/**
	 * Used by exit and by a cancelled auto-login. Only orientation and function code are set.
	 */
	private Intent getQuitIntent(boolean isLandScape) {
		Bundle bundle = new Bundle();

		bundle.putBoolean("screen_orientation", isLandScape);
		bundle.putInt("function_code", 9);        //（选）设置sdk处理哪种事物

		Intent intent = new Intent(mContext, ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}
	
	/**
	 * Runs the query without a screen. On error_code 0 it reads status from the first element of
	 * content.ret. Status 0 opens real-name registration, and 1 or 2 only print. Other error codes
	 * toast error_msg. Bad JSON or an empty ret array, where getJSONObject(0) throws
	 * JSONException, shows the query-exception toast. Empty data does nothing.
	 */
	protected void doSdkAntiAddictionQuery(final String qihooUserId, final String accessToken) {
		Intent intent = getAntiAddictionIntent(qihooUserId, accessToken);
		Matrix.execute(mContext, intent, new IDispatcherCallback() { // 不出界面调接口，所以用execute()
					@Override
					public void onFinished(String data) {
						Log.d("demo,anti-addiction query result = ", data);

						boolean empty = TextUtils.isEmpty(data);
						try {
							if (!empty) {
								JSONObject resultJson = new JSONObject(data);
								int errorCode = resultJson.getInt("error_code");
								if(errorCode == 0)
								{
									JSONObject contentJson = resultJson.getJSONObject("content");
									JSONArray retData = contentJson.getJSONArray("ret");
									Log.d(TAG,"ret data = " + retData);
									int status = retData.getJSONObject(0).getInt("status");
									Log.d(TAG,"status = " + status);
	
									if (status == 0) {
										// 未注册时进行实名注册
										doSdkRealNameRegister(true, false, qihooId);
										System.out.println("未注册");
										 
									} else if (status == 1) {
										System.out.println("未成年");
									} else if (status == 2) {
										System.out.println("已成年");
									}
								}else
								{
									Toast.makeText(mContext, resultJson.getString("error_msg"), Toast.LENGTH_SHORT).show();
								}
							}
						} catch (JSONException e) {
							Toast.makeText(mContext, mContext.getString(R.string.anti_addiction_query_exception), Toast.LENGTH_LONG).show();
							e.printStackTrace();
						}
					}
				});

	}
	
	
	 /**
	  * Carries only token, user id and function code, with no orientation flag.
	  */
	 private Intent getAntiAddictionIntent(String qihooUserId, String accessToken) {
		Bundle bundle = new Bundle();
		
		 bundle.putString("access_token", accessToken);
		 bundle.putString("qihoo_user_id", qihooUserId);
		 bundle.putInt("function_code", 11);		//应用内防沉迷查询

		
		Intent intent = new Intent(mContext, ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}
	 
	 /**
	  * The result only reaches mRealNameRegisterCallback, which logs it.
	  */
	 protected void doSdkRealNameRegister(boolean isLandScape, boolean isBgTransparent, String qihooUserId) {
			Intent intent = getRealNameRegisterIntent(isLandScape, isBgTransparent, qihooUserId);
			Matrix.invokeActivity(mContext, intent, mRealNameRegisterCallback);
		}
	 
	 private Intent getRealNameRegisterIntent(boolean isLandScape,
			boolean isBgTransparent, String qihooUserId) {
		 Bundle bundle = new Bundle();
			
		 bundle.putBoolean("screen_orientation", isLandScape);
		 bundle.putBoolean("login_bg_transparent", isBgTransparent);
		 bundle.putString("qihoo_user_id", qihooUserId);
		 bundle.putInt("function_code", 10);	//应用内实名注册

		 Intent intent = new Intent(mContext, ContainerActivity.class);
		 intent.putExtras(bundle);
		 return intent;
	}
	//----生成支付所需要的参数-----
	 private QihooPayInfo getQihooPayInfo(String payInfo,String orderId, String notifyUrl){		
			// Parses the raw pay string again for price, count, name and id; invalid JSON returns
			// null. Token, user id and user name come from the fields authLogin fills, so before a
			// successful login they are null.
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(payInfo);
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
			float price = (float) jsonObject.optDouble("price");
			// A missing goodscount gives 0, so the total amount becomes 0 as well.
			int count = jsonObject.optInt("goodscount");
			String goodName = jsonObject.optString("goodsname");
			String goodId = jsonObject.optString("goodsid");
			
			// Yuan-to-fen total, e.g. price 6.0 and goodscount 3 give 1800. The float result is
			// rounded to whole fen, so 0.53 gives 53, not 52. A missing price makes optDouble
			// return NaN, and that rounds to 0.
			float amount = count*price*100;//转换为分
			int intAmount = Math.round(amount);
	        QihooPayInfo info = new QihooPayInfo();
	        info.setAccessToken(accessToken);
	        info.setQihooUserId(qihooId);

			info.setMoneyAmount(String.valueOf(intAmount));  //设置支付总额，以分为单位
	        info.setExchangeRate("1"); //设置游戏币及人民币汇率
	        info.setProductName(goodName); //设置所购买商品的名称
	        info.setProductId(goodId);   //设置所购买商品的ID
	        info.setNotifyUri(notifyUrl); // 支付结果通知地址
	        info.setAppName(mContext.getString(R.string.app_name)); //游戏名称
	        info.setAppUserName(userName); //游戏方用户名
	        info.setAppUserId(qihooId);  //游戏方用户ID
	        // The order id issued by the pay-order server in getPayInfo.
	        info.setAppOrderId(orderId);  //游戏方自身业务逻辑所需参数
	    	return info;
		}
	
	 
	 /**
	  * Runs a screenless check and toasts the result's error_msg, which is empty when absent. Data
	  * that is not JSON is only printed.
	  */
	 protected void doSdkSelfCheck() {
			Intent intent = getSelfCheckIntent();
			Matrix.execute(mContext, intent, new IDispatcherCallback() {
				@Override
				public void onFinished(String data) {
					Log.d("demo, self check result = ", data);
					try {
						JSONObject result = new JSONObject(data);
						Toast.makeText(mContext, result.optString("error_msg"), Toast.LENGTH_LONG).show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	 
	 /**
	  * Only the function code is set; the self-check needs no user data or orientation.
	  */
	 private Intent getSelfCheckIntent() {
			Bundle bundle = new Bundle();
			 bundle.putInt("function_code", 12);

			Intent intent = new Intent(mContext, ContainerActivity.class);
			intent.putExtras(bundle);
			return intent;
		}
}
