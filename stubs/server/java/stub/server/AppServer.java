// Stands in for the app's company HTTP server (<ibu.server>/client/...): wire format, signature, session, login,
// registration codes, uploads and file serving; the endpoints themselves are answered by Api from its store.
package stub.server;

import com.garratia.ibu.common.util.CryptoUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.stream.JsonReader;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AppServer {

	/** Paths answered without a logged-in session. */
	static final Set<String> OPEN = new HashSet<String>(Arrays.asList("head-Code-getAuthcode", "head-ClientLogin-getLogin",
			"head-Account-register", "head-Account-personRegister", "head-Account-checkVersion", "head-Account-download",
			"head-Account-downloadImage", "head-Account-forgetPassword", "head-Account-ibuPushService",
			"mmUser-MmUser-mmValidateAccount", "mmUser-MmUser-mmValidateCode", "mmUser-MmUser-registerValidateCode",
			"mmUser-MmUser-mmRegisterUser", "mmUser-MmUser-forgetPwdValidateCode", "linkman-Linkman-downloadImage",
			"productInfo-ProductInfo-downloadImage", "express", "activity-Comact-adt"));

	static class Session {
		String authcode;
		String account;
	}

	/** One parsed request. */
	static class Req {
		String path, sid, seed, base, raw;
		Map<String, String> params = new LinkedHashMap<String, String>();
		Map<String, String> lc = new HashMap<String, String>();
		JsonObject data = new JsonObject();
		List<Object[]> files = new ArrayList<Object[]>(); // {field, filename, bytes}
		String signed, sig;
		JsonObject user;
		Session session;

		String arg(String k) {
			for (Map.Entry<String, JsonElement> e : data.entrySet())
				if (e.getKey().trim().equalsIgnoreCase(k) && e.getValue().isJsonPrimitive())
					return e.getValue().getAsString();
			String v = lc.get(k.toLowerCase());
			return v == null ? "" : v;
		}

		JsonArray arr(String k) {
			JsonElement e = data.get(k);
			return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
		}

		String me() {
			return user == null ? arg("username") : Api.s(user, "account");
		}
	}

	final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
	final Map<String, Integer> failures = new ConcurrentHashMap<String, Integer>();
	final Map<String, String> smsCodes = new ConcurrentHashMap<String, String>();
	final File fileDir;
	final Api api;
	final Random rnd = new Random();
	HttpServer http;

	AppServer() throws Exception {
		fileDir = Files.createTempDirectory("ibu-server-files").toFile();
		api = new Api(this);
	}

	public static AppServer start(int port) throws Exception {
		AppServer s = new AppServer();
		s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.http.createContext("/", s::handle);
		s.http.setExecutor(Executors.newCachedThreadPool());
		s.http.start();
		for (JsonObject u : s.api.all("employee"))
			s.xmppRegister(Api.s(u, "account"), Api.s(u, "password"));
		return s;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws Exception {
		AppServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("http://127.0.0.1:" + s.port());
	}

	void handle(HttpExchange ex) {
		try {
			String uri = ex.getRequestURI().getPath();
			String host = ex.getRequestHeaders().getFirst("Host");
			String base = "http://" + (host == null ? "127.0.0.1:" + port() : host);
			if (uri.startsWith("/files/")) {
				File f = new File(fileDir, new File(uri.substring(7)).getName());
				if (f.isFile()) send(ex, 200, Files.readAllBytes(f.toPath()), "application/octet-stream");
				else send(ex, 404, new byte[0], "text/plain");
				return;
			}
			byte[] body = readAll(ex.getRequestBody());
			Req r = new Req();
			r.base = base;
			r.sid = ex.getRequestHeaders().getFirst("SessionId");
			r.seed = ex.getRequestHeaders().getFirst("SEED");
			String q = ex.getRequestURI().getRawQuery();
			if (q != null) form(r, q, true);
			parse(r, body, ex.getRequestHeaders().getFirst("Content-Type"));
			String out;
			if (uri.endsWith("/query.php")) out = api.shortUrl(r);
			else if (new String(body, StandardCharsets.ISO_8859_1).contains("##\r\n\r\n##")) out = ocr(r, body);
			else {
				String p = uri.substring(uri.lastIndexOf('/') + 1);
				r.path = p.endsWith(".do") ? p.substring(0, p.length() - 3) : p;
				JsonObject o = serve(r);
				if (o.has("#file")) {
					File f = new File(fileDir, o.get("#file").getAsString());
					if (f.isFile()) send(ex, 200, Files.readAllBytes(f.toPath()), "application/octet-stream");
					else send(ex, 404, new byte[0], "text/plain");
					return;
				}
				out = o.toString();
			}
			send(ex, 200, out.getBytes(StandardCharsets.UTF_8), "text/html;charset=UTF-8");
		} catch (Throwable t) {
			t.printStackTrace();
			try {
				send(ex, 500, new byte[0], "text/plain");
			} catch (Exception ignored) {
			}
		}
	}

	JsonObject serve(Req r) {
		if (r.sig != null && !r.sig.equals(sign(r))) return Api.err("101", "签名错误");
		r.session = r.sid == null ? null : sessions.get(r.sid);
		if (r.session != null && r.session.account != null) r.user = api.user(r.session.account);
		if (r.path.equals("head-Code-getAuthcode")) return authcode();
		if (r.path.equals("head-ClientLogin-getLogin")) return login(r);
		if (r.user == null && !OPEN.contains(r.path) && !r.path.startsWith("upload-Upload-")) return Api.err("202", "会话超时，请重新登录");
		if (r.user == null) r.user = api.user(r.arg("username"));
		return api.call(r);
	}

	String sign(Req r) {
		String key = CryptoUtil.getKey(r.seed == null ? "" : r.seed);
		if (r.signed != null) // SecondHttpPost appends flag after signing
			return CryptoUtil.SHA1(r.signed + "&key=" + key).equals(r.sig) || CryptoUtil.SHA1(r.signed.replaceFirst("&flag=[^&]*$", "") + "&key=" + key).equals(r.sig) ? r.sig : "";
		StringBuilder all = new StringBuilder();
		for (Map.Entry<String, String> e : r.params.entrySet())
			if (!e.getKey().equals("signiture")) all.append(all.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
		String ud = "username=" + nz(r.params.get("username")) + "&data=" + nz(r.params.get("data"));
		// a URL-encoded body is signed over its encoded text before &signiture= (and before a flag SecondHttpPost appends)
		String enc = r.raw == null || r.raw.lastIndexOf("&signiture=") < 0 ? "" : r.raw.substring(0, r.raw.lastIndexOf("&signiture="));
		for (String s : new String[] { all.toString(), ud, "data=" + nz(r.params.get("data")), enc, enc.replaceFirst("&flag=[^&]*$", "") })
			if (CryptoUtil.SHA1(s + "&key=" + key).equals(r.sig)) return r.sig;
		return "";
	}

	JsonObject authcode() {
		Session s = new Session();
		StringBuilder c = new StringBuilder();
		for (int i = 0; i < 4; i++) c.append("abcdefhjkmnpqrstuvwxyz23456789".charAt(rnd.nextInt(30)));
		s.authcode = c.toString();
		String id = newId();
		sessions.put(id, s);
		JsonObject o = Api.ok();
		o.addProperty("authcode", s.authcode);
		o.addProperty("sessionId", id);
		return o;
	}

	JsonObject login(Req r) {
		String key = CryptoUtil.getKey(r.seed == null ? "" : r.seed);
		String name = aesDecode(r.arg("username"), key), pwd = aesDecode(r.arg("password"), key), code = r.arg("authcode");
		if (name == null || name.isEmpty()) return Api.err("208", "请输入用户名");
		Session s = r.sid == null ? null : sessions.get(r.sid);
		if (!code.isEmpty() && (s == null || !code.equalsIgnoreCase(s.authcode))) return Api.err("301", "验证码已失效");
		JsonObject u = api.user(name);
		if (u == null) return Api.err("207", "账号不存在");
		int f = failures.containsKey(name) ? failures.get(name) : 0;
		if (f >= 5) return Api.err("505", "登录受限");
		if (!Api.s(u, "password").equals(pwd)) {
			failures.put(name, f + 1);
			return Api.err("206", "密码错误");
		}
		failures.remove(name);
		Session n = new Session();
		n.account = Api.s(u, "account");
		String id = newId();
		sessions.put(id, n);
		if (r.sid != null) sessions.remove(r.sid);
		JsonObject o = Api.ok();
		o.addProperty("siUsrFlag", Api.s(u, "siUsrFlag").isEmpty() ? "0" : Api.s(u, "siUsrFlag"));
		o.addProperty("sessionId", id);
		o.addProperty("rolenames", Api.s(u, "roles"));
		o.addProperty("employeeName", Api.s(u, "name"));
		JsonObject menus = api.seedObj("menus");
		JsonElement m = menus.get(Api.s(u, "menu"));
		o.add("parentmenuList", m == null ? new JsonArray() : m);
		return o;
	}

	static String aesDecode(String hex, String key) {
		try {
			byte[] b = new byte[hex.length() / 2];
			for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
			return new String(c.doFinal(b), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	String smsCode(String phone) {
		String c = String.valueOf(100000 + rnd.nextInt(900000));
		smsCodes.put(phone, c);
		phone("[SMS] to " + phone + ": 验证码 " + c);
		return c;
	}

	/** A message (SMS or push) reaching the user's phone. */
	static void phone(String line) {
		System.out.println(line);
		try { // the phone network: an outbox file the user's phone (a test) reads
			Files.write(new File(System.getProperty("java.io.tmpdir"), "ibu-sms-outbox.txt").toPath(), (line + "\n").getBytes(StandardCharsets.UTF_8),
					java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
		} catch (Exception ignored) {
		}
	}

	boolean smsOk(String phone, String code) {
		return !code.isEmpty() && code.equals(smsCodes.get(phone));
	}

	/** The user's chat account: in-band registration on the XMPP server, skipped when none answers. */
	void xmppRegister(final String name, final String pwd) {
		final String host = System.getProperty("ibu.xmpp.host");
		if (host == null || name.isEmpty()) return;
		Thread t = new Thread() {
			public void run() {
				try {
					org.jivesoftware.smack.XMPPConnection c = new org.jivesoftware.smack.XMPPConnection(
							new org.jivesoftware.smack.ConnectionConfiguration(host, Integer.getInteger("ibu.xmpp.port", 5222), "im-domain.example"));
					c.connect();
					try {
						new org.jivesoftware.smack.AccountManager(c).createAccount(name, pwd);
					} finally {
						c.disconnect();
					}
				} catch (Throwable ignored) {
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	/** Stores an uploaded file and gives its URL. */
	String store(Req r, Object[] f) {
		try {
			String n = (String) f[1];
			String ext = n != null && n.lastIndexOf('.') > 0 ? n.substring(n.lastIndexOf('.')) : "";
			String id = newId() + ext.replaceAll("[^.A-Za-z0-9]", "");
			Files.write(new File(fileDir, id).toPath(), (byte[]) f[2]);
			return r.base + "/files/" + id;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	String ocr(Req r, byte[] body) {
		String s = new String(body, StandardCharsets.ISO_8859_1);
		int i = s.indexOf("##\r\n\r\n##");
		byte[] img = Arrays.copyOfRange(body, i + 8, body.length);
		String url = store(r, new Object[] { "img", "card.jpg", img });
		JsonObject in = new JsonObject();
		in.addProperty("code", 0);
		in.addProperty("message", url);
		JsonObject o = new JsonObject();
		o.addProperty("result", in.toString());
		return o.toString();
	}

	String newId() {
		return Long.toHexString(System.nanoTime()) + Integer.toHexString(rnd.nextInt(0xfffff));
	}

	// ---- wire format ----

	void parse(Req r, byte[] body, String ctype) throws Exception {
		String ct = ctype == null ? "" : ctype.toLowerCase();
		if (ct.startsWith("multipart/")) {
			multipart(r, body, ctype.substring(ctype.toLowerCase().indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim());
		} else {
			String s = new String(body, StandardCharsets.UTF_8);
			r.raw = s;
			boolean encoded = ct.contains("charset") || (s.indexOf('{') < 0 && s.contains("%"));
			if (encoded) form(r, s, true);
			else raw(r, s);
		}
		String d = r.params.get("data");
		if (d != null && !d.trim().isEmpty()) {
			JsonElement e = json(d);
			if (e != null && e.isJsonObject()) r.data = e.getAsJsonObject();
			else if (e != null && e.isJsonPrimitive()) r.lc.put("q", e.getAsString());
			else if (e == null) r.lc.put("q", d);
		}
	}

	void form(Req r, String s, boolean decode) throws Exception {
		for (String kv : s.split("&")) {
			if (kv.isEmpty()) continue;
			int i = kv.indexOf('=');
			String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
			if (decode) {
				k = URLDecoder.decode(k, "UTF-8");
				v = URLDecoder.decode(v, "UTF-8");
			}
			if (k.equals("signiture")) r.sig = v;
			else put(r, k, v);
		}
	}

	static void put(Req r, String k, String v) {
		r.params.put(k, v);
		r.lc.put(k.trim().toLowerCase(), v);
	}

	/** Raw body: k=v&... not URL-encoded; data= may hold JSON with & and =; signiture is signed over what precedes it. */
	void raw(Req r, String s) {
		int si = s.lastIndexOf("&signiture=");
		if (si < 0 && s.startsWith("signiture=")) si = 0;
		String head = s, tail = "";
		if (si >= 0) {
			head = s.substring(0, si);
			String rest = s.substring(si + (si == 0 && s.startsWith("signiture=") ? 10 : 11));
			int amp = rest.indexOf('&');
			r.sig = amp < 0 ? rest : rest.substring(0, amp);
			tail = amp < 0 ? "" : rest.substring(amp + 1);
			r.signed = head;
		}
		int p = 0;
		while (p < head.length()) {
			int eq = head.indexOf('=', p);
			if (eq < 0) break;
			String k = head.substring(p, eq);
			int end;
			if (k.equals("data")) end = dataEnd(head, eq + 1);
			else {
				end = head.indexOf('&', eq + 1);
				if (end < 0) end = head.length();
			}
			put(r, k, head.substring(eq + 1, end));
			p = end + 1;
		}
		for (String kv : tail.split("&"))
			if (kv.contains("=")) put(r, kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
	}

	static int dataEnd(String s, int from) {
		if (from < s.length() && (s.charAt(from) == '{' || s.charAt(from) == '[')) {
			int depth = 0;
			boolean str = false;
			for (int i = from; i < s.length(); i++) {
				char c = s.charAt(i);
				if (str) {
					if (c == '\\') i++;
					else if (c == '"') str = false;
				} else if (c == '"') str = true;
				else if (c == '{' || c == '[') depth++;
				else if ((c == '}' || c == ']') && --depth == 0) {
					if (i + 1 == s.length() || s.charAt(i + 1) == '&') return i + 1;
					break;
				}
			}
		}
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("&[A-Za-z_]+ ?=").matcher(s);
		int last = s.length();
		boolean json = from < s.length() && (s.charAt(from) == '{' || s.charAt(from) == '[');
		int close = json ? Math.max(s.lastIndexOf('}'), s.lastIndexOf(']')) : from;
		while (m.find(from)) {
			if (m.start() > close) return m.start();
			from = m.start() + 1;
		}
		return last;
	}

	void multipart(Req r, byte[] body, String boundary) throws Exception {
		byte[] b = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, b, 0);
		while (pos >= 0) {
			int start = pos + b.length;
			if (start + 2 <= body.length && body[start] == '-' && body[start + 1] == '-') break;
			int next = indexOf(body, b, start);
			if (next < 0) break;
			int hEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			String headers = new String(body, start, hEnd - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, hEnd + 4, Math.max(hEnd + 4, next - 2));
			String name = attr(headers, "name"), fn = attr(headers, "filename");
			if (fn != null) r.files.add(new Object[] { name, fn, content });
			else if (name != null) {
				String v = new String(content, StandardCharsets.UTF_8);
				if (name.equals("signiture")) r.sig = v;
				else put(r, name, v);
			}
			pos = next;
		}
	}

	static String attr(String h, String a) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + a + "=\"([^\"]*)\"").matcher(h);
		return m.find() ? m.group(1) : null;
	}

	static int indexOf(byte[] h, byte[] n, int from) {
		outer: for (int i = Math.max(0, from); i <= h.length - n.length; i++) {
			for (int j = 0; j < n.length; j++)
				if (h[i + j] != n[j]) continue outer;
			return i;
		}
		return -1;
	}

	/** Lenient JSON: trailing commas dropped. */
	static JsonElement json(String s) {
		StringBuilder b = new StringBuilder();
		boolean str = false;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (str) {
				if (c == '\\' && i + 1 < s.length()) b.append(c).append(s.charAt(++i));
				else {
					if (c == '"') str = false;
					b.append(c);
				}
				continue;
			}
			if (c == '"') str = true;
			if (c == '}' || c == ']') {
				int j = b.length() - 1;
				while (j >= 0 && Character.isWhitespace(b.charAt(j))) j--;
				if (j >= 0 && b.charAt(j) == ',') b.deleteCharAt(j);
			}
			b.append(c);
		}
		try {
			JsonReader jr = new JsonReader(new StringReader(b.toString()));
			jr.setLenient(true);
			return JsonParser.parseReader(jr);
		} catch (Exception e) {
			return null;
		}
	}

	static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) o.write(buf, 0, n);
		return o.toByteArray();
	}

	static void send(HttpExchange ex, int code, byte[] b, String type) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		OutputStream o = ex.getResponseBody();
		o.write(b);
		o.close();
	}

	static String nz(String s) {
		return s == null ? "" : s;
	}

	static JsonPrimitive p(String s) {
		return new JsonPrimitive(s);
	}
}
