/*
 * Static entry points for native game code, plus the native callbacks that return login and pay
 * results. login, logout and pay only post messages to the shared LannoRiaPlatform handler, so
 * they return before the work is done. action either answers a query directly as a string or
 * forwards the code and text to that handler.
 */
package com.lannoria.platform;

import android.content.Context;
import android.os.Build;

import com.umeng.analytics.MobclickAgent;
import com.lannoria.platform.LannoRiaPlatform.ZenHandler;
import com.lannoria.platform.common.BaseHelper;
import com.lannoria.sdk.Config;
import com.lannoria.thirdparty.ThirdPartySdk;

import java.text.DateFormat;
import java.util.Date;

public class LannoRiaPlatformJNI {
	/**
	 * Implemented in native code; LannoRiaPlatform calls onLoginBack and onPayBack with ZenDefine
	 * result codes.
	 */
	public static native String onEvent(int event, String content);
	
	public static native void onLoginBack(int result, String accessToken);

	public static native void onPayBack(int result, String payResult);
	
	public static void login(boolean isRecover){
		LannoRiaPlatform.getInstance().sendMessage(ZenHandler.LOGIN, isRecover);
	}
	
	public static void logout(boolean isSwitchAccount){
		LannoRiaPlatform.getInstance().sendMessage(ZenHandler.LOGOUT, isSwitchAccount);
	}
	
	public static void pay(String payInfo){
		LannoRiaPlatform.getInstance().sendMessage(ZenHandler.ZENHANDLER_MAKE_ORDER, payInfo);
	}
	
	public static void update(String url, int gameId){
		LannoRiaPlatform.getInstance().sendCheckNewUpdate(url, gameId);
	}
    
    /**
     * Returns "" for commands with no answer and whenever no context is set yet; query codes fill
     * res, while command codes act or post a message.
     */
    public static String action(int what, String msg){
    	String res = "";
    	Context context = LannoRiaPlatform.getInstance().getContext();
    	if (context == null)
    		return res;
    	
    	ZenHelper helper = new ZenHelper(context);
    	switch (what) {
		// 震动
		case ZenDefine.VIBRATE:
		    helper.vibrate();
			break;
		case ZenHandler.SHOW_TOAST:
		case ZenHandler.EXIT:
		case ZenHandler.SET_CLIPBOARD:
		case ZenHandler.SHOW_WEB_VIEW:
		case ZenHandler.SHOW_DEFAULT_WEB_VIEW:
			// msg is posted as the message object, so these handler cases receive it as a String.
			LannoRiaPlatform.getInstance().sendMessage(what, msg);
		    break;
		    
		case ZenDefine.MUSIC_ENABLED:
			break;
		    
		case ZenDefine.SHOW_BIND_MOBILE:
			break;
			
		// 跳转到浏览器
		case ZenDefine.GOTO_BROWSERS:
			BaseHelper.gotoBrowsers(msg, context);
			break;
		// 游戏版本
		case ZenDefine.GET_VERSIONNAME:
			res = ThirdPartySdk.versionName;
			break;
		// 检查更新, msg：updateUrl
		case ZenDefine.CHECK_UPDATE:
			try {
				// Config.gameId must parse as an int; if it does not, the check is skipped and
				// only logged.
				int appId = Integer.parseInt(Config.gameId);
				LannoRiaPlatform.getInstance().sendCheckNewUpdate(msg, appId);
			} catch (Exception e) {
				BaseHelper.log("action", "解析应用Id出错");
			}
			break;
		// 网络是否连接
		case ZenDefine.CONNECTED_STATUS:
			// Yields "connected" when online and "" otherwise.
			if (BaseHelper.isConnected(context))
				res = "connected";
			break;

		// 时间戳
		case ZenDefine.GET_DATE:
    		// Milliseconds since the epoch, as decimal text.
    		res = String.valueOf(System.currentTimeMillis());
    		break;
    	// 当前时间
    	case ZenDefine.GET_TIME:
    		// Formatted in the default locale's time style, so the text varies with device
    		// settings.
    		DateFormat df = DateFormat.getTimeInstance();
    		res = df.format(new Date());
    		break;
    		
    	// 设备标识
    	case ZenDefine.GET_IMEI:
    		res = Config.imei;
    		break;    	
    	// 系统版本
    	case ZenDefine.MOBILE_OS_VER:
    		res = BaseHelper.getOSVer(context);
    		break;
    	// 屏幕分辨率
    	case ZenDefine.MOBILE_RESOLUTION:
    		res = BaseHelper.getScreenResolution(context);
    		break;
    	// 机型
    	case ZenDefine.QUERY_PHONE_TYPE:
    		res = Build.MODEL;
    		break;
    	// 渠道名
    	case ZenDefine.GET_CHANNELID:
    		res = ThirdPartySdk.channel;
    		break;
    		
    	// 是否wifi
    	case ZenDefine.WIFI_STATUS:
    		if (BaseHelper.isWifiConnect(context)) {
    			res = "1";
    		} else {
    			res = "0";
    		}
    		break;

    	/*************透传umeng数据统计**************/
    	case ZenDefine.MOB_CLICK_AGENT:
    		MobclickAgent.onEvent(context, msg);
			break;

		case ZenHandler.ZENHANDLER_MAKE_ORDER:
			// 支付
			LannoRiaPlatform.getInstance().sendMessage(what, msg);
			break;

		default:
			// Unlisted codes go to the handler with msg as a String object, which lets ZenHandler
			// case 24 receive its payInfo string from native code.
			LannoRiaPlatform.getInstance().sendMessage(what, msg);
			break;
		}
    	
    	return res;
    } 
}
