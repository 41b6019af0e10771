/*
 * Stand-in for the game platform's servers: the CDN settings file, the auth/member/billing APIs,
 * the logging bulk API and the sdkweb host (its JSON APIs and pages). A plain JDK HTTP server on
 * 127.0.0.1:80 (sdkweb) and HTTPS server on 127.0.0.1:443 (API and CDN) that answer from state
 * held in memory, with stubs/platform/sdkconfig.json as data. The JVM reaches it through
 * -Djdk.net.hosts.file=stubs/hosts and trusts its key (target/stove.jks) through
 * javax.net.ssl.trustStore. Tests may read and set the public static state below.
 */
package platform;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PlatformServer {

	/** Base of the page and image URLs this server hands out. */
	public static final String WEB = "http://sdkweb.platform.example";

	/** A member of the platform. */
	public static class Account {
		public long memberNo;
		public int type; // 0 guest, 1 e-mail, 2 Facebook, 9 Google
		public String memberId, password, nickname, statusMessage = "";
		public String refreshToken, gameAccessToken;
		public boolean dormant, banned;
		public String banReason = "Violation of the terms of service", banPeriod = "permanent";
		public String smsYn = "N", pushYn = "N", nightYn = "N";
		public boolean pushActive = true;
		public String email, phone, fbId;
		public boolean emailCertified;
		public long emailExpires;
		public int mainProfile = 1;
		/** The body of the last profile image upload (multipart), or null. */
		public String profileUpload;
		/** The install referrer its join sent, or null. */
		public String referrer;
		public final Map<Long, String> characters = new LinkedHashMap<Long, String>();
	}

	public static class Token {
		public final long memberNo;
		public long expiresAt;

		Token(long memberNo, long expiresAt) {
			this.memberNo = memberNo;
			this.expiresAt = expiresAt;
		}
	}

	// From the data file (reset() reloads it).
	public static String packageName, settingsVersion;
	public static JsonObject settings, company;
	public static JsonArray items, games;
	// Init answer and the rest of the state.
	public static String marketType, inAppBillingKey, smsAdPolicyYn, policyLiveYn;
	public static long tokenLifetimeMs;
	public static int tokenErrorCode;
	/** notice_info / update_info sent once with the next login-type or heartbeat answer. */
	public static JsonObject pendingNotice, pendingUpdate;
	public static final Map<Long, Account> accounts = new LinkedHashMap<Long, Account>();
	public static final Map<String, Token> tokens = new HashMap<String, Token>();
	public static final Map<String, JsonObject> orders = new LinkedHashMap<String, JsonObject>();
	public static final List<JsonObject> subscribeInfo = new ArrayList<JsonObject>();
	public static final List<JsonObject> logs = new ArrayList<JsonObject>();
	/** notice_seq, notice_seq_sub, notice_ord, notice_url and, for manual notices, ui_location. */
	public static final List<JsonObject> popupNotices = new ArrayList<JsonObject>();
	/** Phone number to the certification number last sent to it. */
	public static final Map<String, String> smsCodes = new HashMap<String, String>();

	private static long nextMemberNo, nextOrderNo;
	/** The body of the request being routed. */
	private static String requestBody;
	private static HttpServer http;
	private static HttpsServer https;
	private static ExecutorService pool;

	private static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAAC0lEQVR4nGNgAAIAAAUAAXpeqz8AAAAASUVORK5CYII=");

	static {
		reset();
	}

	/** Starts both listeners unless they already run. */
	public static synchronized void start() {
		if (http != null) {
			return;
		}
		try {
			pool = Executors.newCachedThreadPool(new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "PlatformServer");
					t.setDaemon(true);
					return t;
				}
			});
			HttpHandler handler = new HttpHandler() {
				@Override
				public void handle(HttpExchange ex) throws IOException {
					serve(ex);
				}
			};
			http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
			for (HttpServer s : new HttpServer[] {http, https}) {
				s.createContext("/", handler);
				s.setExecutor(pool);
				s.start();
			}
		} catch (Exception e) {
			stop();
			throw new IllegalStateException("platform server stand-in could not start", e);
		}
	}

	public static synchronized void stop() {
		if (http != null) {
			http.stop(0);
		}
		if (https != null) {
			https.stop(0);
		}
		if (pool != null) {
			pool.shutdownNow();
		}
		http = null;
		https = null;
		pool = null;
	}

	/** Reloads the data file (-Dplatform.data, default stubs/platform/sdkconfig.json) and clears all state. */
	public static synchronized void reset() {
		JsonObject d;
		try {
			String path = System.getProperty("platform.data", "stubs/platform/sdkconfig.json");
			d = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (IOException e) {
			throw new IllegalStateException("platform server data file not readable", e);
		}
		packageName = d.get("package_name").getAsString();
		settingsVersion = d.get("version").getAsString();
		settings = d.getAsJsonObject("sdkconfig");
		company = d.getAsJsonObject("company");
		items = d.getAsJsonArray("items");
		games = d.getAsJsonArray("games");
		marketType = "GOOGLE_PLAY";
		inAppBillingKey = null;
		smsAdPolicyYn = "N";
		policyLiveYn = "Y";
		tokenLifetimeMs = 3600000L;
		tokenErrorCode = 90001;
		pendingNotice = null;
		pendingUpdate = null;
		accounts.clear();
		tokens.clear();
		orders.clear();
		subscribeInfo.clear();
		logs.clear();
		popupNotices.clear();
		smsCodes.clear();
		nextMemberNo = 1000;
		nextOrderNo = 0;
	}

	/** Creates a member as a join would. memberId null makes a guest id. */
	public static synchronized Account addAccount(int type, String memberId, String password) {
		Account a = new Account();
		a.memberNo = ++nextMemberNo;
		a.type = type;
		a.memberId = memberId != null ? memberId : "guest" + a.memberNo;
		a.password = password;
		a.nickname = type == 0 ? "Guest" + a.memberNo : a.memberId.replaceAll("@.*", "");
		a.refreshToken = id();
		a.gameAccessToken = id();
		accounts.put(a.memberNo, a);
		return a;
	}

	/** Sets the pending notice (code 1 notice screen, other codes ban screen). */
	public static synchronized void setNotice(int code, String title, String message) {
		pendingNotice = new JsonObject();
		pendingNotice.addProperty("notice_code", code);
		pendingNotice.addProperty("notice_title", title);
		pendingNotice.addProperty("notice_message", message);
		pendingNotice.addProperty("notice_url", WEB + "/notice/game_id/" + gameId());
	}

	/** Sets the pending update (1 optional, 2 forced). */
	public static synchronized void setUpdate(int code, String version) {
		pendingUpdate = new JsonObject();
		pendingUpdate.addProperty("update_code", code);
		pendingUpdate.addProperty("package_name", packageName);
		pendingUpdate.addProperty("update_version", version);
		pendingUpdate.addProperty("update_url", "market://details?id=" + packageName);
		pendingUpdate.addProperty("notice_url", WEB + "/notice/game_id/" + gameId());
	}

	/** Adds a popup notice; uiLocation null = shown automatically, else for the manual call with that location. */
	public static synchronized void addPopupNotice(String seq, int ord, String uiLocation) {
		JsonObject n = new JsonObject();
		n.addProperty("notice_seq", seq);
		n.addProperty("notice_seq_sub", "0");
		n.addProperty("notice_ord", ord);
		n.addProperty("notice_url", WEB + "/notice/popup/" + seq);
		if (uiLocation != null) {
			n.addProperty("ui_location", uiLocation);
		}
		popupNotices.add(n);
	}

	// ---------------------------------------------------------------------------------------------

	private static void serve(HttpExchange ex) throws IOException {
		Object reply;
		try {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			JsonElement json = type != null && type.contains("json") && !body.trim().isEmpty() ? JsonParser.parseString(body) : null;
			synchronized (PlatformServer.class) {
				requestBody = body;
				reply = route(ex.getRequestMethod(), ex.getRequestURI().getPath(), json, ex.getRequestHeaders());
			}
		} catch (Exception e) {
			reply = err(10001, "Invalid request: " + e);
		}
		int status = 200;
		String type = "application/json; charset=utf-8";
		byte[] out;
		if (reply == null) {
			status = 404;
			out = err(404, "Not found.").toString().getBytes(StandardCharsets.UTF_8);
		} else if (reply instanceof byte[]) {
			type = "image/png";
			out = (byte[]) reply;
		} else if (reply instanceof String) {
			type = "text/html; charset=utf-8";
			out = ((String) reply).getBytes(StandardCharsets.UTF_8);
		} else {
			out = reply.toString().getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	private static Object route(String method, String path, JsonElement json, Headers h) {
		JsonObject r = json != null && json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
		String[] p = path.split("/");
		if (path.startsWith("/sdkconfig/")) {
			// /sdkconfig/{package}/{version}/sdkconfig.json
			boolean known = p.length == 5 && p[2].equals(packageName) && p[4].equals("sdkconfig.json")
					&& (p[3].equals(settingsVersion) || p[3].equals("0.0.0"));
			return known ? settings : null;
		} else if (path.startsWith("/auth/v2/")) {
			return auth(path.substring(9), p, r, h);
		} else if (path.startsWith("/member/v2/") || path.startsWith("/billing/v2/")) {
			Account a = auth(h);
			if (a == null) {
				return err(tokenErrorCode, "Access token is invalid or expired.");
			}
			return path.startsWith("/member/v2/") ? member(path.substring(11), p, r, a) : billing(method, path.substring(12), p, r, a);
		} else if (path.equals("/logging/sdk/bulk")) {
			for (JsonElement e : json.getAsJsonArray()) {
				logs.add(e.getAsJsonObject());
			}
			return ok();
		} else if (path.startsWith("/api/") || path.startsWith("/v2/")) {
			return web(path, p);
		} else if (path.endsWith(".png")) {
			return PNG;
		} else if (method.equals("GET") && path.length() > 1) {
			return page(path);
		}
		return null;
	}

	private static JsonObject auth(String sub, String[] p, JsonObject r, Headers h) {
		if (sub.equals("init")) {
			JsonObject o = ok();
			o.addProperty("market_type", marketType);
			o.addProperty("in_app_billing_key", inAppBillingKey != null ? inAppBillingKey
					: com.android.vending.billing.BillingServiceStandIn.publicKeyBase64());
			for (String k : company.keySet()) {
				o.add(k, company.get(k));
			}
			o.addProperty("sms_ad_policy_yn", smsAdPolicyYn);
			o.addProperty("server_timestamp", System.currentTimeMillis());
			return o;
		} else if (sub.equals("autologin")) {
			String rt = str(r, "refresh_token");
			if (rt == null) {
				return pending(ok());
			}
			Account a = byRefreshToken(rt);
			if (a == null) {
				return err(11235, "Refresh token is invalid.");
			}
			return login(a, r);
		} else if (sub.equals("login")) {
			int type = r.get("login_type").getAsInt();
			Account a = find(type, str(r, "member_id"));
			if (a == null) {
				return err(10102, "Member does not exist.");
			}
			if (type == 1 && !a.password.equals(str(r, "password"))) {
				return err(10101, "Wrong password.");
			}
			return login(a, r);
		} else if (sub.equals("member")) {
			int type = r.get("join_type").getAsInt();
			String id = type == 0 ? null : str(r, "member_id");
			if (type != 0 && (id == null || (type == 1 && str(r, "password") == null))) {
				return err(10001, "member_id and password are required.");
			}
			if (id != null && find(type, id) != null) {
				return err(10124, "ID already exists.");
			}
			Account a = addAccount(type, id, str(r, "password"));
			a.referrer = str(r, "referrer");
			return login(a, r);
		} else if (sub.equals("refresh_accesstoken")) {
			Account a = byRefreshToken(str(r, "refresh_token"));
			if (a == null) {
				return err(11235, "Refresh token is invalid.");
			}
			return a.banned ? banned(a) : session(a);
		} else if (sub.equals("wakeup")) {
			Account a = accounts.get(r.get("member_no").getAsLong());
			if (a == null) {
				return err(10102, "Member does not exist.");
			}
			a.dormant = false;
			return ok();
		} else if (sub.equals("member/password")) {
			Account a = find(1, str(r, "email"));
			return a != null ? ok() : err(10102, "Member does not exist.");
		}
		Account a = auth(h);
		if (a == null) {
			return err(tokenErrorCode, "Access token is invalid or expired.");
		}
		if (sub.equals("logout")) {
			tokens.remove(h.getFirst("Authorization"));
			return ok();
		} else if (sub.equals("heartbeat")) {
			if (a.banned) {
				return banned(a);
			}
			JsonObject o = ok();
			o.addProperty("access_token", newToken(a));
			o.addProperty("expires_in", tokenLifetimeMs);
			o.addProperty("server_timestamp", System.currentTimeMillis());
			return pending(o);
		} else if (sub.equals("valid_character")) {
			long no = r.get("character_no").getAsLong();
			if (no < 0) {
				return err(10001, "Invalid character_no.");
			}
			if (!a.characters.containsKey(no)) {
				a.characters.put(no, a.nickname + "_" + no);
			}
			JsonObject o = ok();
			o.addProperty("character_no", no);
			o.addProperty("character_name", a.characters.get(no));
			return o;
		} else if (sub.equals("game_access_token")) {
			a.gameAccessToken = id();
			JsonObject o = ok();
			o.addProperty("game_access_token", a.gameAccessToken);
			return o;
		} else if (sub.matches("member/\\d+/email")) {
			Account m = accounts.get(Long.parseLong(p[4]));
			String email = str(r, "email");
			if (m == null) {
				return err(10102, "Member does not exist.");
			}
			for (Account o : accounts.values()) {
				boolean same = email != null && (email.equalsIgnoreCase(o.email) && o.emailCertified || o.type == 1 && email.equalsIgnoreCase(o.memberId));
				if (same && (o != m || m.emailCertified)) {
					return err(10140, "E-mail already exists or is verified.");
				}
			}
			m.email = email;
			m.emailCertified = false;
			m.emailExpires = System.currentTimeMillis() + 24L * 3600000L;
			return ok();
		}
		return null;
	}

	private static JsonObject member(String sub, String[] p, JsonObject r, Account a) {
		String last = p[p.length - 1];
		if (sub.startsWith("user_detail/")) {
			Account m = accounts.get(Long.parseLong(last));
			if (m == null) {
				return err(10102, "Member does not exist.");
			}
			JsonObject d = profiles(m);
			d.addProperty("nickname", m.nickname);
			d.addProperty("status_message", m.statusMessage);
			JsonObject o = ok();
			o.add("user_detail", d);
			o.addProperty("certified_phone_number", m.phone);
			o.addProperty("is_certified_sms", m.phone != null);
			o.add("my_game_list", new JsonArray());
			return o;
		} else if (sub.equals("user_info")) {
			if (r.get("change_type").getAsInt() != 2) {
				return err(10001, "Unsupported change_type.");
			}
			a.password = str(r, "change_message");
			return ok();
		} else if (sub.equals("register")) {
			if (a.type != 0) {
				return err(10001, "Only a guest account can be registered.");
			}
			int type = r.get("join_type").getAsInt();
			if (str(r, "member_id") == null || str(r, "password") == null) {
				return err(10001, "member_id and password are required.");
			}
			if (find(type, str(r, "member_id")) != null) {
				return err(10124, "ID already exists.");
			}
			a.type = type;
			a.memberId = str(r, "member_id");
			a.password = str(r, "password");
			a.refreshToken = id();
			return pending(session(a));
		} else if (sub.equals("unregister")) {
			accounts.remove(a.memberNo);
			tokens.values().removeIf(t -> t.memberNo == a.memberNo);
			return ok();
		} else if (sub.startsWith("status/service/push/")) {
			JsonObject o = ok();
			o.addProperty("is_active", a.pushActive);
			return o;
		} else if (sub.startsWith("setting/service/push/")) {
			a.pushActive = Boolean.parseBoolean(last);
			return ok();
		} else if (sub.startsWith("setting/certified_email/")) {
			JsonObject o = ok();
			o.addProperty("certified_email", a.emailCertified);
			o.addProperty("expires_in", a.emailExpires);
			o.addProperty("valid_date", a.emailExpires > System.currentTimeMillis());
			return o;
		} else if (sub.startsWith("send_cert_msg/")) {
			smsCodes.put(p[7], String.format("%06d", (int) (Math.random() * 1000000)));
			return ok();
		} else if (sub.startsWith("check_cert_no/")) {
			if (!p[5].equals(smsCodes.get(p[7]))) {
				return err(10001, "Wrong certification number.");
			}
			a.phone = p[7];
			return ok();
		} else if (sub.startsWith("profile_image/upload/")) {
			a.profileUpload = requestBody;
			return ok();
		} else if (sub.equals("check_password")) {
			return str(r, "password") != null && str(r, "password").equals(a.password) ? ok() : err(10101, "Wrong password.");
		} else if (sub.equals("password")) {
			a.password = str(r, "password");
			return ok();
		} else if (sub.equals("profile_image/main")) {
			a.mainProfile = r.get("location_no").getAsInt();
			JsonObject o = profiles(a);
			for (Map.Entry<String, JsonElement> e : ok().entrySet()) {
				o.add(e.getKey(), e.getValue());
			}
			return o;
		} else if (sub.startsWith("fb_account_id/")) {
			a.fbId = last;
			return ok();
		} else if (sub.equals("get_member_agreement")) {
			JsonObject i = new JsonObject();
			i.addProperty("sms_yn", a.smsYn);
			i.addProperty("push_yn", a.pushYn);
			i.addProperty("night_yn", a.nightYn);
			JsonObject o = ok();
			o.add("member_agreement_info", i);
			return o;
		} else if (sub.equals("set_member_agreement")) {
			String yn = yn(r.get("agreement_yn"));
			int type = r.get("agreement_type").getAsInt();
			if (type == 0) {
				a.smsYn = yn;
			} else if (type == 1) {
				a.pushYn = yn;
			} else {
				a.nightYn = yn;
			}
			return ok();
		} else if (sub.startsWith("gamelist/")) {
			Account m = last.matches("\\d+") ? accounts.get(Long.parseLong(last)) : null;
			if (m == null) {
				return err(10102, "Member does not exist.");
			}
			JsonObject g = new JsonObject();
			g.addProperty("gameId", gameId());
			g.addProperty("nicknames", m.characters.isEmpty() ? m.nickname : String.join(",", m.characters.values()));
			JsonArray list = new JsonArray();
			list.add(g);
			JsonObject o = ok();
			o.add("user_game_list", list);
			return o;
		}
		return null;
	}

	private static JsonObject billing(String method, String sub, String[] p, JsonObject r, Account a) {
		if (sub.startsWith("item/item_id/")) {
			JsonObject item = item("item_id", p[5]);
			if (item == null) {
				return err(20001, "Item not found.");
			}
			JsonObject o = ok();
			o.add("context", item);
			return o;
		} else if (sub.startsWith("item/market_game_id/")) {
			JsonArray list = new JsonArray();
			for (JsonElement e : items) {
				if (p[5].equals(marketGameId()) && p[7].equals(str(e.getAsJsonObject(), "item_type"))) {
					list.add(item("item_id", str(e.getAsJsonObject(), "item_id")));
				}
			}
			JsonObject c = new JsonObject();
			c.add("item_info", list);
			JsonObject o = ok();
			o.add("context", c);
			return o;
		} else if (sub.equals("order")) {
			if (item("market_item_id", str(r, "market_item_id")) == null) {
				return err(20001, "Item not found.");
			}
			JsonObject order = r.deepCopy();
			String id = "ORD" + System.currentTimeMillis() + "_" + (++nextOrderNo);
			order.addProperty("order_id", id);
			order.addProperty("member_no", a.memberNo);
			order.addProperty("status", "ORDERED");
			orders.put(id, order);
			JsonObject c = new JsonObject();
			c.addProperty("order_id", id);
			JsonObject o = ok();
			o.add("context", c);
			return o;
		} else if (sub.equals("order/confirm/iap") || sub.equals("order/confirm/gift")) {
			JsonObject order = orders.get(str(r, "order_id"));
			if (order == null || order.get("member_no").getAsLong() != a.memberNo) {
				return err(20002, "Order not found.");
			}
			String marketOrderId = str(r, "market_order_id");
			for (JsonObject o : orders.values()) {
				if (o == order && "CONFIRMED".equals(str(o, "status"))
						|| marketOrderId != null && "CONFIRMED".equals(str(o, "status")) && marketOrderId.equals(str(o, "market_order_id"))) {
					return err(20025, "Order or store purchase already confirmed.");
				}
			}
			if (sub.endsWith("gift")) {
				long rMember = r.has("r_member_no") ? r.get("r_member_no").getAsLong() : -1;
				long rNickname = r.has("r_nickname_no") ? r.get("r_nickname_no").getAsLong() : -1;
				boolean found = rMember > 0 && accounts.containsKey(rMember);
				for (Account m : accounts.values()) {
					found |= rNickname >= 0 && m.characters.containsKey(rNickname);
				}
				if (!found) {
					return err(10102, "Gift receiver does not exist.");
				}
			}
			for (String k : r.keySet()) {
				if (!k.equals("member_no")) {
					order.add(k, r.get(k));
				}
			}
			order.addProperty("status", "CONFIRMED");
			order.addProperty("confirm", sub.substring(14));
			return ok();
		} else if (sub.equals("order/subscribe/info")) {
			if (method.equals("PUT") && !orders.containsKey(str(r, "order_id"))) {
				return err(20002, "Order not found.");
			}
			JsonObject s = r.deepCopy();
			s.addProperty("method", method);
			s.addProperty("member", a.memberNo);
			subscribeInfo.add(s);
			return ok();
		}
		return null;
	}

	private static JsonObject web(String path, String[] p) {
		if (path.startsWith("/api/notice/popup/list/")) {
			JsonArray list = new JsonArray();
			for (JsonObject n : popupNotices) {
				if (!n.has("ui_location")) {
					list.add(n);
				}
			}
			JsonObject o = list.size() > 0 ? ok() : err(-1, "No notice.");
			o.add("notice_list", list);
			return o;
		} else if (path.startsWith("/api/notice/popup/manual/")) {
			for (JsonObject n : popupNotices) {
				if (p[p.length - 1].equals(str(n, "ui_location"))) {
					JsonObject o = ok();
					o.addProperty("return_url", str(n, "notice_url"));
					return o;
				}
			}
			return err(-1, "No notice.");
		} else if (path.equals("/api/game/list/all_game_list")) {
			JsonObject o = ok();
			o.add("game_all_info_map_list", games);
			return o;
		} else if (path.startsWith("/v2/terms/policy_management_usable/")) {
			JsonObject u = new JsonObject();
			u.addProperty("live_yn", policyLiveYn);
			JsonObject o = ok();
			o.add("policy_management_usable", u);
			return o;
		}
		return null;
	}

	/** A small page for every sdkweb page URL; its link hands a key=value message to the game. */
	private static String page(String path) {
		String name = path.split("/")[1];
		return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + name + "</title></head>\n<body>\n"
				+ "<h1>" + name + "</h1>\n<p>" + path + "</p>\n"
				+ "<p><a id=\"game\" href=\"palmple://webgamenotice?page=" + name + "&game_id=" + gameId() + "\">Send to game</a></p>\n"
				+ "</body></html>\n";
	}

	// ---------------------------------------------------------------------------------------------

	/** Success answer for a login-type call, or the dormant / ban answer. */
	private static JsonObject login(Account a, JsonObject r) {
		if (a.banned) {
			return banned(a);
		}
		if (a.dormant) {
			JsonObject o = err(11239, "This account is dormant.");
			o.add("account_info", accountInfo(a));
			return o;
		}
		if (r.has("sms_yn")) {
			a.smsYn = yn(r.get("sms_yn"));
			a.pushYn = yn(r.get("push_yn"));
			a.nightYn = yn(r.get("night_yn"));
		}
		return pending(session(a));
	}

	private static JsonObject session(Account a) {
		JsonObject o = ok();
		o.addProperty("access_token", newToken(a));
		o.addProperty("expires_in", tokenLifetimeMs);
		o.addProperty("refresh_token", a.refreshToken);
		o.add("account_info", accountInfo(a));
		return o;
	}

	private static JsonObject pending(JsonObject o) {
		if (pendingNotice != null) {
			o.add("notice_info", pendingNotice);
			pendingNotice = null;
		}
		if (pendingUpdate != null) {
			o.add("update_info", pendingUpdate);
			pendingUpdate = null;
		}
		return o;
	}

	private static JsonObject banned(Account a) {
		JsonObject n = new JsonObject();
		n.addProperty("notice_code", 2);
		n.addProperty("notice_title", "Account restricted");
		n.addProperty("notice_message", a.memberNo + "|" + a.banReason + "|" + a.banPeriod);
		n.addProperty("notice_url", WEB + "/notice/game_id/" + gameId());
		JsonObject o = err(10122, "This account is restricted.");
		o.add("notice_info", n);
		return o;
	}

	private static JsonObject accountInfo(Account a) {
		JsonObject o = new JsonObject();
		o.addProperty("account_type", a.type);
		o.addProperty("member_no", a.memberNo);
		o.addProperty("account_nickname", a.nickname);
		o.addProperty("member_id", a.memberId);
		o.addProperty("profile_img_url", profiles(a).get("profile_img_url_first_s").getAsString());
		o.addProperty("refresh_token", a.refreshToken);
		o.addProperty("game_access_token", a.gameAccessToken);
		return o;
	}

	/** The four profile images, the main one first. */
	private static JsonObject profiles(Account a) {
		String[] order = {"first", "second", "third", "fourth"};
		JsonObject o = new JsonObject();
		int slot = 0;
		for (int i = 0; i < 5; i++) {
			int no = i == 0 ? a.mainProfile : i;
			if (i == 0 || no != a.mainProfile) {
				for (String size : new String[] {"b", "s"}) {
					o.addProperty("profile_img_url_" + order[slot] + "_" + size, WEB + "/img/profile_" + a.memberNo + "_" + no + size + ".png");
				}
				slot++;
			}
		}
		return o;
	}

	private static JsonObject item(String key, String value) {
		for (JsonElement e : items) {
			JsonObject i = e.getAsJsonObject();
			if (value != null && value.equals(str(i, key))) {
				i = i.deepCopy();
				i.addProperty("game_id", gameId());
				i.addProperty("market_id", marketType);
				return i;
			}
		}
		return null;
	}

	private static Account auth(Headers h) {
		Token t = tokens.get(h.getFirst("Authorization"));
		return t != null && t.expiresAt > System.currentTimeMillis() ? accounts.get(t.memberNo) : null;
	}

	private static String newToken(Account a) {
		String token = id();
		tokens.put(token, new Token(a.memberNo, System.currentTimeMillis() + tokenLifetimeMs));
		return token;
	}

	private static Account byRefreshToken(String refreshToken) {
		for (Account a : accounts.values()) {
			if (a.refreshToken.equals(refreshToken)) {
				return a;
			}
		}
		return null;
	}

	private static Account find(int type, String memberId) {
		for (Account a : accounts.values()) {
			if (a.type == type && a.memberId.equalsIgnoreCase(memberId)) {
				return a;
			}
		}
		return null;
	}

	private static String gameId() {
		return settings.getAsJsonObject("GAME_INFO").get("STOVE_GAME_ID").getAsString();
	}

	private static String marketGameId() {
		return settings.getAsJsonObject("GAME_INFO").get("STOVE_MARKET_GAME_ID").getAsString();
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() || e.getAsString().isEmpty() ? null : e.getAsString();
	}

	/** "Y"/"N" from Y/N, 1/0 or true/false. */
	private static String yn(JsonElement e) {
		String s = e == null || e.isJsonNull() ? "N" : e.getAsString();
		return s.equalsIgnoreCase("Y") || s.equals("1") || s.equalsIgnoreCase("true") ? "Y" : "N";
	}

	private static String id() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	private static JsonObject ok() {
		return err(0, "Success");
	}

	private static JsonObject err(int code, String message) {
		JsonObject o = new JsonObject();
		o.addProperty("return_code", code);
		o.addProperty("return_message", message);
		return o;
	}

	private static SSLContext sslContext() throws Exception {
		char[] password = "changeit".toCharArray();
		KeyStore ks = KeyStore.getInstance("JKS");
		InputStream in = new FileInputStream(System.getProperty("platform.keystore", "target/stove.jks"));
		try {
			ks.load(in, password);
		} finally {
			in.close();
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}
}
