/*
 * Server address constants for the SDK's web endpoints.
 */
package com.lannoria.sdk;

public class NetworkConfig {
	public static final String DEFAULT_SERVER = "http://www.gameportal.example";
	/**
	 * These values are built once, when the class is first used; if Config.webServer is still null
	 * then, they begin with "null".
	 */
	public static final String MOBILE_AUTH_SERVER = Config.webServer + "/pay/mobile/qihu/login";
	public static final String PAY_CONFIG_SERVER = Config.webServer + "/wap/paycom/getPayConfig";
	public static final String PAY_ORDER_SERVER = Config.webServer + "/wap/paycom/getPayInfo";

}
