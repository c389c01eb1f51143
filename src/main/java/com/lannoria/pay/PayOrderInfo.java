/*
 * Parses a JSON order string into public payment fields, using the key constants as the JSON
 * names. Each field is read with an opt method, so a missing key leaves a default value instead of
 * failing the parse.
 */
package com.lannoria.pay;

import org.json.JSONException;
import org.json.JSONObject;

public class PayOrderInfo {
	
	public static final String PRODUCT_ID = "goodsid";
	public static final String AMOUNT = "goodscount";
	public static final String SUBJECT = "goodsname";
	public static final String DESCRIPTION = "goodsdesc";
	public static final String RES_PATH = "goodsfile";
	public static final String TYPE = "goodtype";
	public static final String COIN = "coin";
	public static final String PRICE = "price";
	public static final String PRE_PRICE = "preprice";
	public static final String USER_ID = "userid";
	public static final String EXTRA = "note";
	public static final String FLAG = "flag";
	
	public int productId;
	public int amount;
	public int type;
	public int coin;
	public float price;
	public float prePrice;
	public String subject;
	public String description;
	public String res_path;
	public int userId;
	public String extra;
	/**
	 * Stays false when payInfo is not valid JSON; every field then keeps its Java default, and the
	 * strings stay null rather than empty.
	 */
	public boolean wellDefined = false;
	
	public PayOrderInfo(String payInfo){
		try {
			JSONObject json = new JSONObject(payInfo);
			this.productId = json.optInt(PRODUCT_ID);
			this.amount = json.optInt(AMOUNT);
			this.subject = json.optString(SUBJECT);
			this.description = json.optString(DESCRIPTION);
			this.res_path = json.optString(RES_PATH);
			this.type = json.optInt(TYPE);
			this.coin = json.optInt(COIN);
			// A missing or non-numeric price becomes NaN here, because optDouble falls back to
			// NaN, while the int fields fall back to 0 and the strings to an empty string.
			this.price = (float)json.optDouble(PRICE);
			this.prePrice = (float)json.optDouble(PRE_PRICE);
			this.userId = json.optInt(USER_ID);
			this.extra = json.optString(EXTRA);
			wellDefined = true;
		} catch (JSONException e) {e.printStackTrace();}
	}
}
