// Stand-in for the lender's server: a small in-memory HTTP server (JDK com.sun.net.httpserver) answering the app's endpoints.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Clock;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves every path under one root, whatever context path comes before it: a request is routed by
 * the ending of its path ("/x/app-web/device/register.json" reaches "device/register.json").
 * Answers are the app's envelope {ret, errMsg, errCode, tips, data}; the session is the JSESSIONID
 * cookie; a member request without a live login answers with the header "loginStatus: 0". SMS
 * and e-mail codes, and the small sums "sent" to bank cards, are printed on the console.
 */
public final class LenderServer {
	/** One endpoint: returns the data object of a successful answer, or a {@link Raw} body. */
	interface Handler {
		Object handle(Call c) throws Exception;
	}

	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final long CODE_LIFE = 5 * 60 * 1000L;
	private static final long KEY_LIFE = 5 * 60 * 1000L;
	private static final Pattern IMAGE = Pattern.compile(".*/img/([A-Za-z0-9_]+)\\.png");

	/** Time source of every date and deadline; a test may replace it. */
	public volatile Clock clock = Clock.systemDefaultZone();
	/** How long a submitted application stays under review (AP). */
	public volatile long reviewMillis = 2000;
	/** A session unused this long is forgotten. */
	public volatile long sessionTimeoutMillis = 30 * 60 * 1000L;
	/** A maintenance window ("yyyy-MM-dd HH:mm:ss"), or null. */
	public volatile String maintenanceStart;
	public volatile String maintenanceEnd;
	/** sysMaintenance.json's contractSwitch: 1 shows the first item of the more-settings screen (the menu passes it on as ContractHide), another value hides it. */
	public volatile int contractSwitch = 1;
	/** The release the update check offers (code, name, notes, package size), and the oldest one it still accepts (below it the update is forced). */
	public volatile int latestVersionCode = ShippedData.LATEST_VERSION_CODE;
	public volatile String latestVersionName = ShippedData.LATEST_VERSION_NAME;
	public volatile String latestUpdateLog = ShippedData.UPDATE_LOG;
	public volatile int latestPackageSize = ShippedData.PACKAGE_SIZE;
	public volatile int minVersionCode = ShippedData.MIN_VERSION_CODE;
	/** initImg.json: the skin switch ("0" off, "1" on) and the start image address (null: the shipped image). */
	public volatile String skinSwitch = "0";
	public volatile String startImageUrl;
	/** What the app's page and touch tracking posted to beacon-web/ping: the "data" array of each upload. */
	public final List<String> pings = new java.util.concurrent.CopyOnWriteArrayList<>();

	final Map<String, User> users = new LinkedHashMap<>();
	final Map<String, Session> sessions = new HashMap<>();
	private final Map<String, List<Code>> codes = new HashMap<>();
	private final Map<String, String> lastCodes = new HashMap<>();
	private final Map<String, Handler> endpoints = new HashMap<>();
	private final List<String> endpointNames = new ArrayList<>();
	final SecureRandom random = new SecureRandom();
	final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private long sequence = 10000000;

	final Accounts accounts = new Accounts(this);
	final Applications applications = new Applications(this);
	final Money money = new Money(this);
	final Repayments repayments = new Repayments(this);
	final Content content = new Content(this);

	private HttpServer http;
	private ExecutorService workers;

	private LenderServer() {
		accounts.register(endpoints);
		applications.register(endpoints);
		money.register(endpoints);
		repayments.register(endpoints);
		content.register(endpoints);
		endpointNames.addAll(endpoints.keySet());
		endpointNames.sort((a, b) -> b.length() - a.length());
	}

	/** Starts on 127.0.0.1 at the port given (0 = a free one). */
	public static LenderServer start(int port) {
		LenderServer server = new LenderServer();
		try {
			server.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		} catch (IOException e) {
			throw new IllegalStateException("cannot listen on 127.0.0.1:" + port, e);
		}
		server.workers = Executors.newFixedThreadPool(8, r -> {
			Thread t = new Thread(r, "lender-server");
			t.setDaemon(true);
			return t;
		});
		server.http.setExecutor(server.workers);
		server.http.createContext("/", server::serve);
		server.http.start();
		return server;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** "http://127.0.0.1:PORT/": the root for every base the app has (api, web, app, mobile). */
	public String baseUrl() {
		return "http://127.0.0.1:" + port() + "/";
	}

	public void stop() {
		http.stop(0);
		workers.shutdownNow();
	}

	/** Standalone: {@code java -cp <classes>:<gson.jar> stubserver.LenderServer PORT}; runs until killed. */
	public static void main(String[] args) throws InterruptedException {
		LenderServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println(server.baseUrl());
		new CountDownLatch(1).await();
	}

	/** The last code made for this mobile (or e-mail address), any scene; null if none. */
	public synchronized String lastSmsCode(String mobile) {
		return lastCodes.get(mobile);
	}

	/** The push device registered under this id (appRefId, channelId, thirdPlatform, userId, appType); null if none. */
	public synchronized Map<String, String> device(String deviceId) {
		return content.devices.get(deviceId);
	}

	/** What the server holds for the customer with this mobile; null if not registered. */
	public synchronized User user(String mobile) {
		User u = users.get(mobile);
		if (u != null) {
			applications.refresh(u);
		}
		return u;
	}

	// ---------------------------------------------------------------- requests

	private void serve(HttpExchange ex) {
		String method = ex.getRequestMethod();
		String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), StandardCharsets.UTF_8).replaceAll("/{2,}", "/");
		Object answer;
		String ret;
		Call c = new Call(ex, path);
		try {
			c.readParams();
			String name = route(path);
			Handler handler = name == null ? null : endpoints.get(name);
			synchronized (this) {
				c.session = session(c);
				try {
					if (handler == null) {
						Matcher m = IMAGE.matcher(path);
						handler = m.matches() ? x -> content.image(m.group(1)) : x -> new Raw(404, "text/plain", "not found");
					} else if ((name.startsWith("member/") || name.equals("gesturePassword.json")) && c.session.user == null) {
						c.loginExpired = true;
						throw new Refusal("登录已失效，请重新登录", "10001", null);
					}
					answer = handler.handle(c);
				} finally {
					keepNewSession(c);
				}
			}
			ret = "0";
		} catch (Refusal r) {
			answer = r;
			ret = "1";
		} catch (Exception e) {
			e.printStackTrace();
			answer = new Refusal("系统繁忙，请稍后再试", "500", null);
			ret = "1";
		}
		try {
			if (answer instanceof Raw) {
				Raw raw = (Raw) answer;
				System.out.println("[lender] " + method + " " + path + " -> " + raw.status);
				send(c, raw.status, raw.type, raw.body);
				return;
			}
			Map<String, Object> envelope = new LinkedHashMap<>();
			envelope.put("ret", ret);
			if (answer instanceof Refusal) {
				Refusal r = (Refusal) answer;
				envelope.put("errMsg", r.getMessage());
				envelope.put("errCode", r.code);
				envelope.put("tips", "");
				envelope.put("data", r.data == null ? map() : r.data);
				System.out.println("[lender] " + method + " " + path + " -> refused: " + r.getMessage());
			} else {
				envelope.put("errMsg", "");
				envelope.put("errCode", "");
				envelope.put("tips", "");
				envelope.put("data", answer == null ? map() : answer);
				System.out.println("[lender] " + method + " " + path + " -> 0");
			}
			send(c, 200, "application/json;charset=UTF-8", gson.toJson(envelope).getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			ex.close();
		}
	}

	/** The endpoint whose name the path ends with (longest name first), or null. */
	private String route(String path) {
		for (String name : endpointNames) {
			if (path.equals("/" + name) || path.endsWith("/" + name)) {
				return name;
			}
		}
		return null;
	}

	private void send(Call c, int status, String type, byte[] body) throws IOException {
		HttpExchange ex = c.exchange;
		ex.getResponseHeaders().set("Content-Type", type);
		if (c.newSessionId != null) {
			ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + c.newSessionId + "; Path=/; HttpOnly");
		}
		if (c.loginExpired) {
			// set/add write names as "Loginstatus"; the app matches the exact name "loginStatus".
			// putAll (JDK 17 and older) keeps names as given.
			ex.getResponseHeaders().putAll(Map.of("loginStatus", List.of("0")));
		}
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** The caller's session (a new one, not yet kept, when the cookie names none or an expired one). */
	private Session session(Call c) {
		long now = now();
		sessions.values().removeIf(s -> now - s.lastSeen > sessionTimeoutMillis);
		String id = null;
		List<String> cookies = c.exchange.getRequestHeaders().get("Cookie");
		if (cookies != null) {
			for (String line : cookies) {
				for (String part : line.split(";")) {
					String[] kv = part.trim().split("=", 2);
					if (kv.length == 2 && kv[0].equals("JSESSIONID")) {
						id = kv[1];
					}
				}
			}
		}
		Session s = id == null ? null : sessions.get(id);
		if (s == null) {
			s = new Session(randomText(32));
			c.freshSession = true;
		}
		s.lastSeen = now;
		return s;
	}

	/**
	 * A new session is kept, and its cookie sent, only once the request has stored something in it,
	 * as a servlet container makes one only when a request asks for it.
	 */
	private void keepNewSession(Call c) {
		Session s = c.session;
		if (c.freshSession && (s.user != null || !s.keys.isEmpty() || !s.marks.isEmpty() || s.forgotMobile != null
				|| s.pendingCard != null || s.pendingFor != null)) {
			sessions.put(s.id, s);
			c.newSessionId = s.id;
		}
	}

	/** One request: its parameters (query, form or multipart), files, session and answer flags. */
	static final class Call {
		final HttpExchange exchange;
		final String path;
		final Map<String, List<String>> params = new LinkedHashMap<>();
		final Map<String, byte[]> files = new LinkedHashMap<>();
		/** "http://HOST/" as the client addressed this server. */
		final String base;
		Session session;
		boolean freshSession;
		String newSessionId;
		boolean loginExpired;

		Call(HttpExchange exchange, String path) {
			this.exchange = exchange;
			this.path = path;
			String host = exchange.getRequestHeaders().getFirst("Host");
			this.base = "http://" + (host != null ? host : "127.0.0.1:" + exchange.getLocalAddress().getPort()) + "/";
		}

		/** First value of a parameter, "" when absent. */
		String p(String name) {
			List<String> v = params.get(name);
			return v == null || v.isEmpty() || v.get(0) == null ? "" : v.get(0);
		}

		/** First value, trimmed. */
		String t(String name) {
			return p(name).trim();
		}

		List<String> all(String name) {
			List<String> v = params.get(name);
			return v == null ? new ArrayList<>() : v;
		}

		User user() {
			return session.user;
		}

		void readParams() throws IOException {
			parseForm(exchange.getRequestURI().getRawQuery());
			byte[] body = exchange.getRequestBody().readAllBytes();
			if (body.length == 0) {
				return;
			}
			String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
			Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
			String boundary = m.find() ? m.group(1) : null;
			if (boundary == null && body.length > 2 && body[0] == '-' && body[1] == '-') {
				String first = new String(body, 0, Math.min(body.length, 200), StandardCharsets.ISO_8859_1);
				boundary = first.substring(2, first.indexOf('\r') > 0 ? first.indexOf('\r') : first.length());
			}
			if (boundary != null) {
				parseMultipart(body, boundary);
			} else {
				parseForm(new String(body, StandardCharsets.UTF_8));
			}
		}

		private void parseForm(String text) {
			if (text == null || text.isEmpty()) {
				return;
			}
			for (String pair : text.split("&")) {
				if (pair.isEmpty()) {
					continue;
				}
				String[] kv = pair.split("=", 2);
				String key = URLDecoder.decode(kv[0], StandardCharsets.UTF_8);
				String value = kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "";
				params.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
			}
		}

		private void parseMultipart(byte[] body, String boundary) {
			byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
			int at = indexOf(body, delimiter, 0);
			while (at >= 0) {
				int start = at + delimiter.length;
				if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
					break;
				}
				int next = indexOf(body, delimiter, start);
				if (next < 0) {
					break;
				}
				int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
				if (headEnd > 0 && headEnd < next) {
					String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
					int dataEnd = next - 2 >= headEnd + 4 ? next - 2 : headEnd + 4;
					byte[] data = Arrays.copyOfRange(body, headEnd + 4, dataEnd);
					Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
					if (name.find()) {
						if (head.contains("filename=")) {
							files.put(name.group(1), data);
						} else {
							params.computeIfAbsent(name.group(1), k -> new ArrayList<>())
									.add(new String(data, StandardCharsets.UTF_8));
						}
					}
				}
				at = next;
			}
		}

		private static int indexOf(byte[] data, byte[] part, int from) {
			outer:
			for (int i = from; i <= data.length - part.length; i++) {
				for (int j = 0; j < part.length; j++) {
					if (data[i + j] != part[j]) {
						continue outer;
					}
				}
				return i;
			}
			return -1;
		}
	}

	/** Server-side state of one JSESSIONID. */
	static final class Session {
		final String id;
		long lastSeen;
		User user;
		/** Keys from secure/radomNum.json not yet spent: {key, expiry ms}. */
		final List<Object[]> keys = new ArrayList<>();
		/** Steps passed in this session (e.g. an SMS check before a password change), with their time. */
		final Map<String, Long> marks = new HashMap<>();
		/** Mobile whose forgotten login password is being reset. */
		String forgotMobile;
		/** Card waiting for its SMS code, and what it is bound for ("apply" or "manage"). */
		User.Card pendingCard;
		String pendingFor;

		Session(String id) {
			this.id = id;
		}
	}

	/** A refused request: ret "1" with errMsg, errCode and optional data. */
	static final class Refusal extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final String code;
		final Object data;

		Refusal(String message, String code, Object data) {
			super(message);
			this.code = code;
			this.data = data;
		}
	}

	static Refusal refuse(String message) {
		return new Refusal(message, "1", null);
	}

	/** A body sent as it is (pages, images, files). */
	static final class Raw {
		final int status;
		final String type;
		final byte[] body;

		Raw(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		Raw(int status, String type, String body) {
			this(status, type, body.getBytes(StandardCharsets.UTF_8));
		}
	}

	private static final class Code {
		final String type;
		final String code;
		final long expires;
		boolean used;

		Code(String type, String code, long expires) {
			this.type = type;
			this.code = code;
			this.expires = expires;
		}
	}

	// ---------------------------------------------------------------- shared work

	long now() {
		return clock.millis();
	}

	LocalDate today() {
		return LocalDate.now(clock);
	}

	String newId(String prefix) {
		return prefix + (++sequence);
	}

	String randomText(int length) {
		String alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < length; i++) {
			b.append(alphabet.charAt(random.nextInt(alphabet.length())));
		}
		return b.toString();
	}

	/** Issues a one-time key for the session (secure/radomNum.json). */
	String issueKey(Session s) {
		String key = randomText(16);
		s.keys.add(new Object[] {key, now() + KEY_LIFE});
		while (s.keys.size() > 5) {
			s.keys.remove(0);
		}
		return key;
	}

	/**
	 * Decrypts the named parameters (each RSA of password + key), checks that they end with one
	 * unspent key of the session, spends it and returns the passwords without it.
	 */
	String[] passwords(Call c, String... names) {
		String[] plain = new String[names.length];
		for (int i = 0; i < names.length; i++) {
			String value = c.p(names[i]);
			if (value.isEmpty()) {
				throw refuse("请输入密码");
			}
			try {
				plain[i] = ServerKeys.decrypt(value);
			} catch (IllegalArgumentException e) {
				throw refuse("密码解密失败，请重试");
			}
		}
		long now = now();
		for (Iterator<Object[]> it = c.session.keys.iterator(); it.hasNext(); ) {
			Object[] k = it.next();
			String key = (String) k[0];
			if ((Long) k[1] < now) {
				it.remove();
				continue;
			}
			boolean all = true;
			for (String p : plain) {
				all &= p.endsWith(key);
			}
			if (all) {
				it.remove();
				for (int i = 0; i < plain.length; i++) {
					plain[i] = plain[i].substring(0, plain[i].length() - key.length());
				}
				return plain;
			}
		}
		throw refuse("加密因子已失效，请重试");
	}

	/** Makes a 6-digit code for this mobile (or e-mail) and scene and prints it (the SMS gateway). */
	void issueCode(String to, String type) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.computeIfAbsent(to, k -> new ArrayList<>()).add(new Code(type, code, now() + CODE_LIFE));
		lastCodes.put(to, code);
		System.out.println((to.contains("@") ? "[MAIL] to " : "[SMS] to ") + to + " (type " + type + "): " + code);
	}

	/** Spends a live code sent to this mobile in one of the scenes; refuses otherwise. */
	void useCode(String to, String code, String... types) {
		code = code.trim();
		if (code.isEmpty()) {
			throw refuse("请输入验证码");
		}
		List<Code> list = codes.get(to);
		if (list != null) {
			long now = now();
			for (Code k : list) {
				if (!k.used && k.expires >= now && k.code.equals(code) && Arrays.asList(types).contains(k.type)) {
					k.used = true;
					return;
				}
			}
		}
		throw refuse("验证码错误或已失效");
	}

	void mark(Call c, String step) {
		c.session.marks.put(step, now());
	}

	/** Refuses unless the step was passed in this session within ten minutes. */
	void requireMark(Call c, String step, String message) {
		Long at = c.session.marks.get(step);
		if (at == null || now() - at > 10 * 60 * 1000L) {
			throw refuse(message);
		}
	}

	boolean hasMark(Call c, String step) {
		Long at = c.session.marks.get(step);
		return at != null && now() - at <= 10 * 60 * 1000L;
	}

	static void requireMobile(String mobile, String message) {
		if (!mobile.matches("1[0-9]{10}")) {
			throw refuse(message);
		}
	}

	static void requireLoginPasswordRule(String password) {
		int classes = (password.matches(".*[0-9].*") ? 1 : 0) + (password.matches(".*[A-Za-z].*") ? 1 : 0)
				+ (password.matches(".*[^0-9A-Za-z].*") ? 1 : 0);
		if (password.length() < 6 || password.length() > 16 || classes < 2) {
			throw refuse("密码须为6-16位，且包含字母、数字、符号中的至少两种");
		}
	}

	static void requireTradePasswordRule(String password) {
		if (!password.matches("[0-9]{6}")) {
			throw refuse("交易密码须为6位数字");
		}
	}

	static boolean validEmail(String email) {
		return email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
	}

	/** 18-character resident ID with a valid check character. */
	static boolean validIdNo(String idNo) {
		if (!idNo.matches("[0-9]{17}[0-9Xx]")) {
			return false;
		}
		int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (idNo.charAt(i) - '0') * weights[i];
		}
		char check = "10X98765432".charAt(sum % 11);
		try {
			LocalDate.parse(idNo.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
		} catch (Exception e) {
			return false;
		}
		return Character.toUpperCase(idNo.charAt(17)) == check;
	}

	/** Age in whole years on the given day, from the birth date in the ID number. */
	static int age(String idNo, LocalDate on) {
		LocalDate birth = LocalDate.parse(idNo.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
		return java.time.Period.between(birth, on).getYears();
	}

	/**
	 * Checks name and ID number against the customer's identity; with bind, a customer who has
	 * none yet takes these as their identity.
	 */
	static void matchIdentity(User u, String name, String idNo, boolean bind) {
		name = name.trim();
		idNo = idNo.trim().toUpperCase();
		if (name.length() < 2) {
			throw refuse("请输入真实姓名");
		}
		if (!validIdNo(idNo)) {
			throw refuse("请输入正确的身份证号");
		}
		if (u.idNo.isEmpty()) {
			if (bind) {
				u.realName = name;
				u.idNo = idNo;
			}
			return;
		}
		if (!u.realName.equals(name) || !u.idNo.equalsIgnoreCase(idNo)) {
			throw refuse("姓名或身份证号与实名信息不一致");
		}
	}

	static String money(BigDecimal amount) {
		return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	static String maskMobile(String mobile) {
		return mobile.length() == 11 ? mobile.substring(0, 3) + "****" + mobile.substring(7) : mobile;
	}

	static String lastFour(String cardNo) {
		return cardNo.substring(cardNo.length() - 4);
	}

	/** Absolute URL of an image this server draws. */
	static String image(Call c, String name) {
		return c.base + "img/" + name + ".png";
	}

	static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
			m.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return m;
	}
}
