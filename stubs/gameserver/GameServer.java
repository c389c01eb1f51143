package gameserver;

import com.lannoria.platform.net.NetworkParameters;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the game's own web server (not in this repository), on the JDK's HTTP server, at
 * localhost. It answers the client's login auth and pay orders, the update check, and serves the
 * update packages from a folder. Start it with
 * java -cp target/classes gameserver.GameServer [port] [newestVer] [forced] [auto] [apkDir]
 */
public class GameServer {
	public static final String LOGIN_PATH = "/pay/mobile/qihu/login";
	public static final String PAY_ORDER_PATH = "/wap/paycom/getPayInfo";
	public static final String UPDATE_PATH = "/update/check";
	public static final String APK_PATH = "/update/apk/";

	private final HttpServer server;
	private final String base;
	private final String newestVer;
	private final boolean forced;
	private final int auto;
	private final File apkDir;
	private final AtomicLong orders = new AtomicLong(System.currentTimeMillis());

	public GameServer(int port, String newestVer, boolean forced, int auto, File apkDir) throws IOException {
		this.newestVer = newestVer;
		this.forced = forced;
		this.auto = auto;
		this.apkDir = apkDir;
		base = "http://localhost:" + port;
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext(LOGIN_PATH, this::login);
		server.createContext(PAY_ORDER_PATH, this::payOrder);
		server.createContext(UPDATE_PATH, this::update);
		server.createContext(APK_PATH, this::apk);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void login(HttpExchange ex) throws IOException {
		String code = param(query(ex), "auth_code");
		if (code == null || code.isEmpty()) {
			send(ex, json("ret", 0, "msg", "授权码为空, 请重新登录"));
			return;
		}
		String uid = String.valueOf(Long.parseLong(md5(code).substring(0, 8), 16));
		send(ex, json("ret", 1, "id", uid, "uin", uid, "userId", uid, "access_token", md5("token." + code),
				"accountName", "玩家" + uid, "username", "u" + uid, "mobile", "0", "upUserName", "0"));
	}

	private void payOrder(HttpExchange ex) throws IOException {
		List<String[]> params = query(ex);
		StringBuilder signed = new StringBuilder();
		for (String[] p : params) {
			if (p[0].equals("sign"))
				break;
			signed.append(p[1]).append('.');
		}
		signed.append(NetworkParameters.SIGN_KEY);
		String uid = param(params, "uid");
		if (uid == null || uid.isEmpty()) {
			send(ex, json("ret", 0, "data", "用户未登录"));
		} else if (!md5(signed.toString()).equals(param(params, "sign"))) {
			send(ex, json("ret", 0, "data", "签名错误"));
		} else {
			send(ex, json("ret", 1, "data", String.valueOf(orders.incrementAndGet()), "notifyUrl",
					base + "/wap/paycom/notify"));
		}
	}

	private void update(HttpExchange ex) throws IOException {
		if (newestVer.equals(param(query(ex), "nowVer"))) {
			send(ex, json("ret", 0));
		} else {
			send(ex, json("ret", forced ? 2 : 1, "newUrl", base + APK_PATH, "newestVer", newestVer, "announce",
					"新版本" + newestVer + "上线了", "auto", auto));
		}
	}

	/** The packages under newUrl; a name without .apk is redirected to the package of that name. */
	private void apk(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring(APK_PATH.length());
		if (!name.endsWith(".apk")) {
			ex.getResponseHeaders().set("Location", base + APK_PATH + name + ".apk");
			ex.sendResponseHeaders(302, -1);
			ex.close();
			return;
		}
		File file = new File(apkDir, name);
		if (!file.isFile()) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		long length = file.length();
		long start = 0;
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=")) {
			start = Long.parseLong(range.substring(6, range.indexOf('-')));
			if (start >= length && length > 0) {
				ex.sendResponseHeaders(416, -1);
				ex.close();
				return;
			}
			ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (length - 1) + "/" + length);
		}
		ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
		ex.sendResponseHeaders(range != null ? 206 : 200, length - start == 0 ? -1 : length - start);
		try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = ex.getResponseBody()) {
			in.seek(start);
			byte[] buff = new byte[8192];
			int len;
			while ((len = in.read(buff)) != -1) {
				out.write(buff, 0, len);
			}
		}
	}

	private static List<String[]> query(HttpExchange ex) {
		List<String[]> params = new ArrayList<String[]>();
		String q = ex.getRequestURI().getRawQuery();
		if (q == null)
			return params;
		for (String pair : q.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.add(new String[] { URLDecoder.decode(key, StandardCharsets.UTF_8),
					URLDecoder.decode(value, StandardCharsets.UTF_8) });
		}
		return params;
	}

	private static String param(List<String[]> params, String key) {
		for (String[] p : params) {
			if (p[0].equals(key))
				return p[1];
		}
		return null;
	}

	/** A JSON object of the given keys and values; numbers stay numbers, the rest are strings. */
	private static String json(Object... kv) {
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i < kv.length; i += 2) {
			if (i > 0)
				sb.append(',');
			sb.append('"').append(kv[i]).append("\":");
			if (kv[i + 1] instanceof Number) {
				sb.append(kv[i + 1]);
			} else {
				sb.append('"').append(kv[i + 1].toString().replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
			}
		}
		return sb.append('}').toString();
	}

	private static void send(HttpExchange ex, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String md5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18365;
		String newestVer = args.length > 1 ? args[1] : "101";
		boolean forced = args.length > 2 && Boolean.parseBoolean(args[2]);
		int auto = args.length > 3 ? Integer.parseInt(args[3]) : 0;
		File apkDir = new File(args.length > 4 ? args[4] : ".");
		new GameServer(port, newestVer, forced, auto, apkDir);
		System.out.println("game server stand-in on " + "http://localhost:" + port);
	}
}
