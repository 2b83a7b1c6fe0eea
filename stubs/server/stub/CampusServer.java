/*
 * Stand-in for the two servers the app talks to, which can't be reached here: the university's
 * electricity page (http://203.0.113.18/main.aspx, an ASP.NET form) and the BBS
 * (http://bbs.whnet.edu.cn/cgi-bin/..., with its pictures). One local HTTP server that the app
 * reaches through the JVM's proxy setting (http.proxyHost / http.proxyPort), so its URLs stay as
 * written. Every answer is computed from the data files beside this class, or from the files that
 * the system properties dian.data and bbs.data name.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.imageio.ImageIO;

public class CampusServer {
	static final String DIAN_HOST = "203.0.113.18";
	static final String BBS = "bbs.whnet.edu.cn";
	static final int PAGE = 20;

	/** area -> building -> room -> remaining power, in the data file's order. */
	final Map<String, Map<String, Map<String, String>>> areas = new LinkedHashMap<>();
	final Map<String, String> passwords = new HashMap<>();
	/** Each thread: author, title, then its posts. */
	final List<String[]> threads = new ArrayList<>();
	/** utmpkey -> "utmpnum;utmpuserid" of each session. */
	final Map<String, String> sessions = new HashMap<>();
	final Random random = new Random();
	/** The __VIEWSTATE and __EVENTVALIDATION pairs that the page has given out. */
	final Set<String> tokens = new HashSet<>();
	HttpServer http;
	/** How many requests the server has answered. */
	public volatile int requests;

	/** Starts the server on a free local port and points this JVM's HTTP proxy at it. */
	public static CampusServer startAsProxy() throws IOException {
		CampusServer server = new CampusServer();
		for (String[] f : read("dian.data", "dian.txt")) {
			server.areas.computeIfAbsent(f[0], k -> new LinkedHashMap<>())
					.computeIfAbsent(f[1], k -> new LinkedHashMap<>()).put(f[2], f[3]);
		}
		for (String[] f : read("bbs.data", "bbs.txt")) {
			if (f[0].equals("user")) {
				server.passwords.put(f[1], f[2]);
			} else {
				server.threads.add(java.util.Arrays.copyOfRange(f, 1, f.length));
			}
		}
		server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.http.createContext("/", server::handle);
		server.http.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.http.getAddress().getPort()));
		return server;
	}

	public void stop() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		http.stop(0);
	}

	/** Tab-separated lines of the data file, less blank lines and # comments. */
	static List<String[]> read(String property, String resource) throws IOException {
		String file = System.getProperty(property);
		String text;
		if (file != null) {
			text = Files.readString(Paths.get(file));
		} else {
			try (InputStream in = CampusServer.class.getResourceAsStream(resource)) {
				text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		}
		List<String[]> lines = new ArrayList<>();
		for (String line : text.split("\n")) {
			if (!line.isBlank() && !line.startsWith("#")) {
				lines.add(line.split("\t"));
			}
		}
		return lines;
	}

	synchronized void handle(HttpExchange ex) throws IOException {
		requests++;
		URI uri = ex.getRequestURI();
		String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
		Map<String, String> form = decode(uri.getRawQuery());
		form.putAll(decode(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		String path = uri.getPath();
		String session = session(ex.getRequestHeaders().getFirst("Cookie"));
		if (DIAN_HOST.equals(host) && path.equals("/main.aspx")) {
			dian(ex, form);
		} else if (BBS.equals(host) && path.equals("/cgi-bin/bbslogin")) {
			String pw = passwords.get(form.get("id"));
			String num = "", user = "", key = "", error = "";
			if (pw != null && pw.equals(form.get("pw"))) {
				num = String.valueOf(sessions.size() + 1);
				user = form.get("id");
				key = String.valueOf(10000000 + random.nextInt(90000000));
				sessions.put(key, num + ";" + user);
			} else {
				error = "<error>用户名或密码错误</error>";
			}
			send(ex, 200, "text/xml", "<bbslogin>" + error + "<utmpnum>" + num + "</utmpnum><utmpuserid>"
					+ user + "</utmpuserid><utmpkey>" + key + "</utmpkey></bbslogin>");
		} else if (BBS.equals(host) && path.equals("/cgi-bin/bbsnewtdoc")) {
			send(ex, 200, "text/html", session == null ? "<html><body>错误! 请先登录!</body></html>"
					: board(Integer.parseInt(form.getOrDefault("start", "1"))));
		} else if (BBS.equals(host) && path.equals("/cgi-bin/bbstcon") && thread(form.get("file")) != null) {
			StringBuilder page = new StringBuilder("<html><body>");
			String[] t = thread(form.get("file"));
			for (int i = 2; i < t.length; i++) {
				page.append("<textarea>").append(t[i]).append("\n--\n※ ").append(t[0]).append(" 来自 ")
						.append(BBS).append("</textarea>");
			}
			send(ex, 200, "text/html", page + "</body></html>");
		} else if (BBS.equals(host) && linked(path)) {
			if (session == null) {
				send(ex, 403, "text/plain", "请先登录");
				return;
			}
			int rgb = path.hashCode() | 0xFF000000;
			BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < 64; x++) {
				for (int y = 0; y < 48; y++) {
					image.setRGB(x, y, rgb);
				}
			}
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			send(ex, 200, "image/png", png.toByteArray());
		} else {
			send(ex, 404, "text/plain", "Not Found");
		}
	}

	/** The electricity form: every post must echo tokens of a page that the server gave. */
	void dian(HttpExchange ex, Map<String, String> form) throws IOException {
		String area = form.getOrDefault("programId", "");
		String building = form.getOrDefault("txtyq", "");
		Map<String, String> rooms = areas.getOrDefault(area, Map.of()).getOrDefault(building, Map.of());
		String power = "", alert = "";
		if (form.containsKey("__VIEWSTATE")) {
			if (!tokens.contains(form.get("__VIEWSTATE") + " " + form.get("__EVENTVALIDATION"))) {
				send(ex, 500, "text/html", "<html><body>Invalid postback or callback argument.</body></html>");
				return;
			}
			String room = form.getOrDefault("Txtroom", "");
			if (form.containsKey("ImageButton1.x")) {
				if (rooms.containsKey(room) && form.getOrDefault("txtld", "").equals(room.charAt(0) + "层")) {
					power = rooms.get(room);
				} else {
					alert = "<script>alert('不存在该仪表信息');</script>";
				}
			}
		} else {
			area = "";
		}
		String viewState = "/wE" + Long.toHexString(random.nextLong());
		String eventValidation = "/wE" + Long.toHexString(random.nextLong());
		tokens.add(viewState + " " + eventValidation);
		send(ex, 200, "text/html", "<html><body><form method=\"post\" action=\"main.aspx\" id=\"form1\">"
				+ "<input type=\"hidden\" name=\"__VIEWSTATE\" id=\"__VIEWSTATE\" value=\"" + viewState + "\" />"
				+ "<input type=\"hidden\" name=\"__EVENTVALIDATION\" id=\"__EVENTVALIDATION\" value=\""
				+ eventValidation + "\" />" + select("programId", areas.keySet())
				+ select("txtyq", areas.getOrDefault(area, Map.of()).keySet())
				+ "<input name=\"TextBox3\" id=\"TextBox3\" value=\"" + power + "\" />" + alert
				+ "</form></body></html>");
	}

	static String select(String id, Iterable<String> values) {
		StringBuilder s = new StringBuilder("<select name=\"" + id + "\" id=\"" + id + "\"><option value=\"-1\">请选择</option>");
		for (String v : values) {
			s.append("<option value=\"").append(v).append("\">").append(v).append("</option>");
		}
		return s + "</select>";
	}

	/** Threads from the start-th on, and a link to the next page while more remain. */
	String board(int start) {
		StringBuilder page = new StringBuilder("<html><body><table><tr><th>序号</th><th>作者</th><th>标题</th></tr>");
		for (int i = start; i < start + PAGE && i <= threads.size(); i++) {
			String[] t = threads.get(i - 1);
			page.append("<tr><td class=\"zdhh\">").append(i).append("</td><td><a href=\"bbsqry?userid=")
					.append(t[0]).append("\">").append(t[0]).append("</a></td><td><a href=\"bbstcon?board=PieFriends&file=M.")
					.append(i).append(".A\">").append(t[1]).append("</a></td></tr>");
		}
		page.append("</table>");
		if (start + PAGE <= threads.size()) {
			page.append("<a href=\"bbsnewtdoc?board=PieFriends&start=").append(start + PAGE).append("\">下一页</a>");
		}
		return page + "</body></html>";
	}

	String[] thread(String file) {
		if (file == null || !file.matches("M\\.\\d+\\.A")) {
			return null;
		}
		int i = Integer.parseInt(file.substring(2, file.length() - 2));
		return i >= 1 && i <= threads.size() ? threads.get(i - 1) : null;
	}

	/** Whether some post links to this picture, on the BBS or on its other name, byhh.net. */
	boolean linked(String path) {
		for (String[] t : threads) {
			for (int i = 2; i < t.length; i++) {
				if (t[i].contains("http://" + BBS + path) || t[i].contains("http://byhh.net" + path)) {
					return true;
				}
			}
		}
		return false;
	}

	/** The user of a cookie that names a session as the login gave it, else null. */
	String session(String cookie) {
		Map<String, String> c = new HashMap<>();
		for (String part : cookie == null ? new String[0] : cookie.split(";")) {
			String[] kv = part.trim().split("=", 2);
			c.put(kv[0], kv.length > 1 ? kv[1] : "");
		}
		String s = sessions.get(c.get("utmpkey"));
		return s != null && s.equals(c.get("utmpnum") + ";" + c.get("utmpuserid")) ? c.get("utmpuserid") : null;
	}

	static Map<String, String> decode(String query) {
		Map<String, String> map = new HashMap<>();
		for (String part : query == null || query.isEmpty() ? new String[0] : query.split("&")) {
			String[] kv = part.split("=", 2);
			map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
					kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		return map;
	}

	static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		send(ex, status, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
