/* Stand-in for the apps' servers (feeds, config, deals pipe, view counter, user registry and
 * files): an in-process HTTP server on 127.0.0.1 that routes on the request path alone. Point the
 * JVM at it with http.proxyHost=127.0.0.1 and http.proxyPort=port(). */
package feedserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

public class FeedServer {
	public static final String[] TAGS = {"SECOND_SPLASH", "SECOND_SPLASH_DELAY", "CACHE_TTL", "BANNER_URL",
			"BANNER_LINK_TO", "ADMOB_ENABLED", "ADMOB_ACCOUNT", "LATEST_FEED_ITEMS", "POPULAR_FEED_ITEMS",
			"INSTALL_POPUP", "WALL_POST_TITLE", "WALL_POST_DESC", "IMAGE_PROXY", "RATE_POPUP_ARTICLES"};

	public static class Post {
		public final int id;
		public String title;
		public final long date;
		public String link, credit = "Staff", description = "", content = "", thumb = "";
		public int flag;
		/** When each view that addview.php counted came. */
		public final List<Long> views = new CopyOnWriteArrayList<>();

		public Post(int id, String title, long date) {
			this.id = id;
			this.title = title;
			this.date = date;
			this.link = "http://source.example/story/" + id;
		}
	}

	/** The config's values by tag; config() makes the <SETTINGS> text of them. */
	public final Map<String, String> settings = new LinkedHashMap<>();
	/** Served instead of config() when set. */
	public String rawConfig;
	public final List<Post> posts = new CopyOnWriteArrayList<>();
	public final List<String[]> deals = new CopyOnWriteArrayList<>();
	public final List<Map<String, String>> users = new CopyOnWriteArrayList<>();
	public final Map<String, byte[]> files = new HashMap<>();
	private HttpServer server;

	public FeedServer() {
		for (String tag : TAGS)
			settings.put(tag, "");
		settings.put("CACHE_TTL", "60");
		settings.put("ADMOB_ENABLED", "0");
		settings.put("LATEST_FEED_ITEMS", "20");
		settings.put("POPULAR_FEED_ITEMS", "10");
		settings.put("INSTALL_POPUP", "Thanks for installing %fullname%!");
		settings.put("WALL_POST_TITLE", "I read %fullname% news");
		settings.put("WALL_POST_DESC", "All the %fullname% news in one app");
		settings.put("RATE_POPUP_ARTICLES", "3");
	}

	public Post addPost(int id, String title, long date) {
		Post post = new Post(id, title, date);
		posts.add(post);
		return post;
	}

	public String config() {
		StringBuilder sb = new StringBuilder("<SETTINGS>");
		for (Map.Entry<String, String> e : settings.entrySet())
			sb.append('<').append(e.getKey()).append('>').append(e.getValue()).append("</").append(e.getKey()).append('>');
		return sb.append("</SETTINGS>").toString();
	}

	public FeedServer start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
		return this;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> query = parse(ex.getRequestURI().getRawQuery());
		Map<String, String> form = parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
		byte[] body = null;
		String type = "text/xml; charset=utf-8";
		if (path.endsWith("/config.xml")) {
			body = text(rawConfig != null ? rawConfig : config());
		} else if (path.endsWith("/rss.xml")) {
			body = text(rss(query));
		} else if (path.equals("/pipes/pipe.run")) {
			StringBuilder sb = new StringBuilder("<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>Deals</title>");
			for (String[] d : deals)
				sb.append("<item><title>").append(esc(d[0])).append("</title><link>").append(esc(d[1]))
						.append("</link><description>").append(esc(d[2])).append("</description></item>");
			body = text(sb.append("</channel></rss>").toString());
		} else if (path.equals("/addview.php")) {
			for (Post p : posts)
				if (String.valueOf(p.id).equals(form.get("post")))
					p.views.add(System.currentTimeMillis());
			body = text("OK");
		} else if (path.equals("/add-user.php")) {
			users.add(form);
			body = text("OK");
		} else if (files.containsKey(path)) {
			body = files.get(path);
			type = "application/octet-stream";
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if (body != null)
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		ex.close();
	}

	private String rss(Map<String, String> query) {
		int count = Integer.parseInt(query.getOrDefault("posts", "20"));
		int page = Integer.parseInt(query.getOrDefault("paged", "1"));
		List<Post> list = new ArrayList<>(posts);
		list.sort(Comparator.comparingLong((Post p) -> p.date).reversed());
		if ("popular".equals(query.get("sortby"))) {
			String period = query.getOrDefault("period", "top");
			long since = period.equals("weekly") ? 7 : period.equals("monthly") ? 30 : 0;
			long from = since == 0 ? Long.MIN_VALUE : System.currentTimeMillis() - since * 24 * 3600 * 1000;
			Map<Post, Long> counts = new HashMap<>();
			for (Post p : list)
				counts.put(p, p.views.stream().filter(t -> t >= from).count());
			list.sort(Comparator.comparing((Post p) -> counts.get(p)).reversed());
		}
		SimpleDateFormat rfc = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
		rfc.setTimeZone(TimeZone.getTimeZone("UTC"));
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\" "
				+ "xmlns:content=\"http://purl.org/rss/1.0/modules/content/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><channel><title>Drips</title>\n");
		List<Post> shown = list.subList(Math.min(list.size(), (page - 1) * count), Math.min(list.size(), page * count));
		for (Post p : shown)
			sb.append("<item><title>").append(esc(p.title)).append("</title><link>").append(esc(p.link))
					.append("</link><guid>http://feeds.example/post/").append(p.id).append("</guid><post-id>").append(p.id)
					.append("</post-id><pubDate>").append(rfc.format(new Date(p.date))).append("</pubDate><dc:creator>")
					.append(esc(p.credit)).append("</dc:creator><description>").append(esc(p.description))
					.append("</description><content:encoded><![CDATA[").append(p.content).append("]]></content:encoded><enclosure url=\"")
					.append(esc(p.thumb)).append("\" type=\"image/jpeg\"/><flag>").append(p.flag).append("</flag></item>\n");
		return sb.append("</channel></rss>").toString();
	}

	private static Map<String, String> parse(String s) {
		Map<String, String> map = new LinkedHashMap<>();
		if (s == null || s.isEmpty())
			return map;
		for (String pair : s.split("&")) {
			String[] kv = pair.split("=", 2);
			map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		return map;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	private static byte[] text(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
