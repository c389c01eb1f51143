/*
 * Makes one blocking HTTP request with HttpURLConnection. Parameters are encoded as UTF-8 form
 * text, added to the URL for any non-POST method and sent as the body for POST. The whole body of
 * a 200 response is then read and decoded as UTF-8. Any other status and any I/O failure become a
 * ZenException, and the connection is disconnected in every case.
 */
package com.lannoria.platform.net;

import com.lannoria.platform.exception.ZenException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class NetworkManager {
	/**
	 * Fifteen seconds, applied to connecting and to each blocking read on its own.
	 */
	private static final int TIMEOUT = 15000;

	/**
	 * GET带参数在query中, POST以表单提交; 返回响应内容, 连接失败或状态码不是200时抛出ZenException
	 */
	public static String openUrl(String url, String method, NetworkParameters params) throws ZenException {
		String query = encode(params);
		boolean isPost = "POST".equalsIgnoreCase(method);
		// A URL already holding "?a=1" with parameter b = "x y" becomes "...?a=1&b=x+y"; an empty
		// query leaves the URL as it is.
		if (!isPost && query.length() > 0) {
			url = url + (url.contains("?") ? "&" : "?") + query;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (isPost) {
				// Only POST sets a method, so any other method string is sent as
				// HttpURLConnection's default GET.
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream os = conn.getOutputStream();
				os.write(query.getBytes("UTF-8"));
				os.close();
			}
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				// The HTTP status becomes the error code, such as 404; ZenException is not an
				// IOException, so it passes the catch below unchanged.
				throw new ZenException(code, "服务器返回错误: " + code);
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buff = new byte[1024];
			int len;
			while ((len = is.read(buff)) != -1) {
				out.write(buff, 0, len);
			}
			is.close();
			// The bytes are gathered first and decoded once, so a multi-byte character split
			// across two 1024-byte reads stays whole.
			return out.toString("UTF-8");
		} catch (IOException e) {
			throw new ZenException("网络连接失败: " + e.getMessage());
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	private static String encode(NetworkParameters params) throws ZenException {
		StringBuilder sb = new StringBuilder();
		try {
			// Pairs follow the index order of params, and URLEncoder turns spaces into '+'; empty
			// params give "".
			for (int i = 0; i < params.size(); i++) {
				if (i > 0)
					sb.append('&');
				sb.append(URLEncoder.encode(params.getKey(i), "UTF-8")).append('=')
						.append(URLEncoder.encode(params.getValue(i), "UTF-8"));
			}
		} catch (IOException e) {
			throw new ZenException(e.getMessage());
		}
		return sb.toString();
	}
}
