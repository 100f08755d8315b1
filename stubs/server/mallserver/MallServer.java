/*
 * Stand-in for the mall's server (stubs/, see README). It answers the app's requests
 * from the data file beside it (users, carts, orders, home page, offered version) on port 80 and,
 * with a certificate made on this machine by the build, on port 443. Sign-in is kept per deviceId,
 * read from the Cookie header the app sends to every host name. The offered version can be set
 * with the system property mall.appVersion.
 */
package mallserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class MallServer {
	private static MallServer running;
	private static final Pattern DEVICE_ID = Pattern.compile("deviceId=([^;]*)");

	private final JSONObject data;
	private final Map<String, JSONObject> sessions = new HashMap<>();
	private final Map<String, String> codes = new HashMap<>();
	private final Set<String> checkedCodes = new HashSet<>();
	private final SecureRandom random = new SecureRandom();
	private final byte[] picture;
	private int downloads;
	/** Each request received, as "[https ]METHOD path params Cookie: ..." with its form or query parameters. */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	/** The server's log of the text messages it would send, as "phone code". */
	public final List<String> sms = Collections.synchronizedList(new ArrayList<String>());
	/** While set, every request is answered 503, as by a server that is down. */
	public volatile boolean down;

	/** Starts the server once for this process, and returns it. */
	public static synchronized MallServer start() throws Exception {
		if (running == null) {
			running = new MallServer(System.getProperty("mall.data", "stubs/server/mall-data.json"));
			running.listen(System.getProperty("mall.keystore", "target/stub-server.p12"));
		}
		return running;
	}

	MallServer(String dataFile) throws IOException, JSONException {
		data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
		BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 64; i++) {
			image.setRGB(i % 8, i / 8, 0x8BC34A);
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		picture = png.toByteArray();
	}

	private void listen(String keystore) throws Exception {
		InetAddress loopback = InetAddress.getLoopbackAddress();
		HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
		HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keystore)) {
			ks.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
		kmf.init(ks, "changeit".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
		ssl.init(kmf.getKeyManagers(), null, null);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		for (HttpServer server : new HttpServer[] {http, https}) {
			server.createContext("/", this::handle);
			server.start();
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> params = new HashMap<>();
			String query = exchange.getRequestURI().getRawQuery();
			String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
			parse(query, params);
			parse(body, params);
			requests.add((exchange instanceof HttpsExchange ? "https " : "") + exchange.getRequestMethod() + " " + path + " " + (query != null ? query : "") + body
					+ " Cookie: " + exchange.getRequestHeaders().getFirst("Cookie"));
			if (down) {
				reply(exchange, 503, "text/plain", "down".getBytes(StandardCharsets.UTF_8));
				return;
			}
			if (path.startsWith("/images/")) {
				reply(exchange, 200, "image/png", picture);
				return;
			}
			JSONObject answer;
			synchronized (this) {
				answer = answer(path.replaceFirst("^/mobile/", ""), params, deviceId(exchange));
			}
			if (answer == null) {
				reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			} else {
				reply(exchange, 200, "application/json;charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private JSONObject answer(String path, Map<String, String> p, String device) throws JSONException {
		JSONObject user = sessions.get(device);
		switch (path) {
			case "user/sec/login.do":
				JSONObject found = userBy("account", p.get("userAccount"));
				if (found == null) {
					found = userBy("phone", p.get("userAccount"));
				}
				if (found == null || !found.getString("password").equals(p.get("password"))) {
					return refuse(1, "用户名或密码错误");
				}
				sessions.put(device, found);
				return ok(null);
			case "user/sec/logout.do":
				sessions.remove(device);
				return ok(null);
			case "user/userinfo/queryUserInfo.do":
				return user == null ? refuse(-1, "请先登录") : ok(userInfo(user));
			case "shop/shoppingCart/getShopcartItemCount4App.do":
				if (user == null) {
					return refuse(-1, "请先登录");
				}
				int nums = 0;
				JSONArray cart = user.getJSONArray("cart");
				for (int i = 0; i < cart.length(); i++) {
					nums += cart.getJSONObject(i).getInt("nums");
				}
				return ok(new JSONObject().put("nums", nums));
			case "item/itemFilter/toHomePage.do":
				return ok(data.getJSONObject("home"));
			case "common/version/getAppVersion.do":
				if (!"B2B-Android".equals(p.get("appCode"))) {
					return refuse(2, "未知的应用");
				}
				JSONObject version = new JSONObject(data.getJSONObject("version").toString());
				version.put("appVersion", Integer.getInteger("mall.appVersion", version.getInt("appVersion")));
				return ok(version);
			case "common/version/b2b-android.do":
				return ok(new JSONObject().put("downloads", ++downloads));
			case "userCenter/pay/initPayParam.do":
			case "userCenter/pay/initSjzfParam.do":
				return payParams(user, path.endsWith("initPayParam.do"), p);
			case "user/sec/findByPhone":
				JSONObject owner = userBy("phone", p.get("phoneNum"));
				if (owner == null) {
					return refuse(3, "该手机号未注册").put("data", new JSONObject().put("flag", "-1"));
				}
				String code = String.format("%06d", random.nextInt(1000000));
				codes.put(owner.getString("userId"), code);
				System.out.println("[mall server] 短信验证码 " + code + " 发送至 " + p.get("phoneNum"));
				sms.add(p.get("phoneNum") + " " + code);
				return ok(new JSONObject().put("userId", owner.getString("userId")));
			case "user/sec/checkPhoneValidateCode":
				String userId = p.get("userId");
				if (codes.get(userId) != null && codes.get(userId).equals(p.get("phoneValidateCode"))) {
					codes.remove(userId);
					checkedCodes.add(userId);
					return ok(new JSONObject().put("flag", "0"));
				}
				return ok(new JSONObject().put("flag", "-2").put("errorMsg", "验证码错误"));
			case "user/sec/modifyPassword":
				JSONObject target = userBy("userId", p.get("userId"));
				if (target == null || !"5".equals(p.get("modifyType")) || !checkedCodes.remove(p.get("userId"))) {
					return refuse(4, "请先验证手机号");
				}
				target.put("password", p.get("newPassword"));
				return ok(null);
			default:
				return null;
		}
	}

	private JSONObject userInfo(JSONObject user) throws JSONException {
		int waitPay = 0, waitReceive = 0, unReceipt = 0;
		JSONArray orders = user.getJSONArray("orders");
		for (int i = 0; i < orders.length(); i++) {
			JSONObject order = orders.getJSONObject(i);
			if ("waitPay".equals(order.getString("status"))) {
				waitPay++;
			} else if ("waitReceive".equals(order.getString("status"))) {
				waitReceive++;
				unReceipt += order.getInt("items");
			}
		}
		JSONObject account = new JSONObject(user.getJSONObject("balances").toString());
		BigDecimal total = BigDecimal.ZERO;
		for (String key : new String[] {"baseBlance", "restoreBlance", "rewardBlance"}) {
			total = total.add(new BigDecimal(account.getString(key)));
		}
		account.put("acctBalance", total.toPlainString()).put("unReceiptItemCount", String.valueOf(unReceipt));
		return new JSONObject().put("dealerName", user.getString("dealerName"))
				.put("dealerLervel", user.getString("dealerLervel")).put("dealerPoint", user.getInt("dealerPoint"))
				.put("waitPayCount", waitPay).put("waitReceiveCount", waitReceive).put("account", account);
	}

	/** The pay parameters of the signed-in user's unpaid orders, when the amount is their sum. */
	private JSONObject payParams(JSONObject user, boolean alipay, Map<String, String> p) throws JSONException {
		if (user == null) {
			return refuse(-1, "请先登录");
		}
		String ids = p.get("strOrderIds");
		BigDecimal sum = BigDecimal.ZERO;
		for (String id : (ids == null ? "" : ids).split(",")) {
			JSONObject order = null;
			JSONArray orders = user.getJSONArray("orders");
			for (int i = 0; i < orders.length(); i++) {
				if (orders.getJSONObject(i).getString("orderId").equals(id)) {
					order = orders.getJSONObject(i);
				}
			}
			if (order == null || !"waitPay".equals(order.getString("status"))) {
				return refuse(5, "订单" + id + "不存在或已支付");
			}
			sum = sum.add(new BigDecimal(order.getString("amount")));
		}
		try {
			if (sum.compareTo(new BigDecimal(p.get("amount"))) != 0) {
				return refuse(6, "支付金额与订单金额不符");
			}
		} catch (RuntimeException e) {
			return refuse(6, "支付金额与订单金额不符");
		}
		JSONObject answer = ok(null);
		if (alipay) {
			answer.put("data", "partner=\"2088000000000001\"&out_trade_no=\"" + ids + "\"&subject=\"B2B订单\"&total_fee=\""
					+ sum.toPlainString() + "\"&payOrgId=\"" + p.get("payOrgId") + "\"");
		} else {
			answer.put("data", "SJZF" + Math.abs(ids.hashCode()));
		}
		return answer;
	}

	private JSONObject userBy(String key, String value) throws JSONException {
		JSONArray users = data.getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			if (users.getJSONObject(i).getString(key).equals(value)) {
				return users.getJSONObject(i);
			}
		}
		return null;
	}

	private static JSONObject ok(JSONObject body) throws JSONException {
		JSONObject answer = new JSONObject().put("isSuccess", true).put("errCode", 0).put("errMsg", "");
		return body == null ? answer : answer.put("data", body);
	}

	private static JSONObject refuse(int errCode, String errMsg) throws JSONException {
		return new JSONObject().put("isSuccess", false).put("errCode", errCode).put("errMsg", errMsg);
	}

	private static String deviceId(HttpExchange exchange) {
		List<String> cookies = exchange.getRequestHeaders().get("Cookie");
		if (cookies != null) {
			for (String cookie : cookies) {
				Matcher m = DEVICE_ID.matcher(cookie);
				if (m.find()) {
					return m.group(1);
				}
			}
		}
		return "";
	}

	private static void parse(String form, Map<String, String> params) throws IOException {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
