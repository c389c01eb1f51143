/*
 * Holds constants shared across the platform layer: integer codes for commands and events, success
 * and failure results, and string keys for login, error, reporting and billing data. The codes
 * fall into separate numeric groups whose values can overlap.
 */
package com.lannoria.platform;

public final class ZenDefine {
	
	public static final String PRINT_LOG = "print_log";
	
	/**
	 * These values overlap the command codes below: 0 equals SHOW_TIMEOUT_DIALOG and 1 equals
	 * SET_CLIPBOARD, so a bare number only has meaning together with the group it belongs to.
	 */
	public static final int FAILED_CODE = 0;
	public static final int SUCCEED_CODE = 1;
	
	public final static int SET_CLIPBOARD = 1;
	public final static int SHOW_WEBVIEW = 2;
	public final static int VIBRATE = 3;
	public final static int SHOW_TOAST = 4;
	public final static int COMMUNITY = 5;
	public final static int EXIT_GAME = 6;
	public final static int GET_DATE = 7;
	public final static int GET_TIME = 8;
	public final static int GET_VERSIONNAME = 9;
	public final static int GET_IMEI = 10;
	public final static int GET_CHANNELID = 11;
	public final static int GOTO_BROWSERS = 12;
	public final static int CONNECTED_STATUS = 13;
	public final static int CHECK_UPDATE = 14;
	public final static int NOTIFY_PAY = 15;
	public final static int MORE_GAMES = 16;
	public final static int ABOUT_GAME = 17;
	public final static int MUSIC_ENABLED = 18;
	public final static int SHOW_BIND_MOBILE = 19;
	public final static int MOBILE_OS_VER = 20;
	public final static int MOBILE_RESOLUTION = 21;
	public final static int WIFI_STATUS = 22;
	/**
	 * Lies outside the 1 to 23 run around it and continues the 1100 to 1104 sequence of LOGIN,
	 * LOGOUT, PAY, INIT and UPDATE.
	 */
	public final static int BIND_MOBILE_SUCCESS = 1105;
	public final static int MOB_CLICK_AGENT = 23;
	
	public final static int SHOW_TIMEOUT_DIALOG = 0;
	
	/**
	 * Query codes start at 100, clear of the 1 to 23 command codes.
	 */
	public final static int QUERY_PHONE_TYPE = 100;
	public final static int QUERY_PLATFORM_LABEL = 101;
	
	public final static String PLAT_NAME = "platName";
	public final static String PLAT_TYPE = "platType";
	
	public final static String USER_NAME = "username";
	public final static String UID = "uin";
	public final static String IS_GUEST = "isGuest";
	public final static String CHANNEL = "channel";
	public final static String USER_ID = "userid";
	public final static String LOGIN_NOTE = "login_note";
	
	public final static int INIT = 1103;
	public final static int LOGIN = 1100;
	public final static int LOGOUT = 1101;
	public final static int PAY = 1102;
	public final static int UPDATE = 1104;
	
	/**
	 * Download codes use 1000 to 1002, below the 1100 lifecycle group.
	 */
	public static final int DOWNLOAD_PERCENTAGE = 1000;
	public static final int DOWNLOAD_COMPLETE = 1001;
	public static final int DOWNLOAD_FAILD = 1002;
	
	public static final String ERROR_CODE = "errorCode";
	public static final String ERROR_MSG = "errorMsg";
	
	//上报时的参数
	public static final String TYPE = "type";
	public static final String GAME_ID = "gameid";
	
	//计费时的参数
	public static final String PRODUCT_ID = "goodsid";
	public static final String AMOUNT = "goodscount";
	public static final String SUBJECT = "goodsname";
	public static final String PRICE = "price";
	public static final String PRE_PRICE = "preprice";
	public static final String EXTRA = "note";
	public static final String SUB_CHANNEL = "sub_channel";
}
