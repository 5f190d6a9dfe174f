/*
 * Stand-in for the servers the app calls: the daily quote, the news feed, the mailing lists, the
 * restaurant list with its pictures and ratings, and the survey. It listens on 127.0.0.1 port 80,
 * and stubs/hosts points the app's host names at it. It answers from the data files in
 * stubs/data and from what it has received since it started.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {

	private static final Path DATA = Paths.get("stubs", "data");
	private static final Pattern FILTER = Pattern.compile("country='([^']*)'");
	private static final int COUNTRY = 5, RATING = 20, RATING_COUNT = 21, COMMENTS = 22;

	private static HttpServer server;
	private static final Map<String, Set<String>> mailingLists = new ConcurrentHashMap<>();
	private static final Map<String, List<String>> receivedComments = new ConcurrentHashMap<>();
	private static final Map<String, Integer> surveyAnswers = new ConcurrentHashMap<>();

	private StubServer() {
	}

	/** Starts the server once per JVM; later calls find it running. */
	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 }), 80), 0);
		server.createContext("/dailyQuote.xml", text(q -> dailyQuote()));
		server.createContext("/getNews_object.php", text(q -> news()));
		server.createContext("/subscribeMailingList_object.php", text(StubServer::subscribe));
		server.createContext("/lists/gastronomy/get.php", text(StubServer::restaurants));
		server.createContext("/lists/gastronomy/rating_add.php", text(StubServer::addRating));
		server.createContext("/lists/gastronomy/show_picture.php", StubServer::picture);
		server.createContext("/saveAnswer_object.php", text(StubServer::saveAnswer));
		server.createContext("/getAnswers_object.php", text(q -> getAnswers()));
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		}));
		server.start();
	}

	/** The addresses recorded on a mailing list. */
	public static Set<String> subscribers(String list) {
		return mailingLists.getOrDefault(list, Set.of());
	}

	private interface Answer {
		String get(Map<String, String> query) throws IOException;
	}

	private static HttpHandler text(Answer answer) {
		return exchange -> {
			try {
				send(exchange, 200, answer.get(query(exchange)).getBytes(StandardCharsets.UTF_8));
			} catch (RuntimeException | IOException e) {
				send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			}
		};
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> result = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				String[] kv = pair.split("=", 2);
				result.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return result;
	}

	private static List<String[]> records(String file, int fields) throws IOException {
		List<String[]> result = new ArrayList<>();
		for (String line : Files.readAllLines(DATA.resolve(file), StandardCharsets.UTF_8)) {
			if (!line.isBlank() && !line.startsWith("#")) {
				result.add(line.split("\\|", fields));
			}
		}
		return result;
	}

	private static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** quotes.txt: text|source|authorName|authorForename|authorDetails; the id is the line's number. */
	private static String dailyQuote() throws IOException {
		List<String[]> quotes = records("quotes.txt", 5);
		int index = (int) (LocalDate.now().toEpochDay() % quotes.size());
		String[] q = quotes.get(index);
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<quotes><quote><quoteID>" + (index + 1) + "</quoteID>"
				+ "<quoteText>" + xml(q[0]) + "</quoteText><quoteSource>" + xml(q[1]) + "</quoteSource>"
				+ "<authorName>" + xml(q[2]) + "</authorName><authorForename>" + xml(q[3]) + "</authorForename>"
				+ "<authorDetails>" + xml(q[4]) + "</authorDetails></quote></quotes>\n";
	}

	/** news.txt: yyyy-MM-dd|title|link|description|original text; sent newest first, dates in epoch seconds. */
	private static String news() throws IOException {
		List<String[]> items = records("news.txt", 5);
		items.sort((a, b) -> b[0].compareTo(a[0]));
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<feeds>\n");
		for (String[] n : items) {
			long seconds = LocalDate.parse(n[0]).atStartOfDay().toEpochSecond(ZoneOffset.UTC);
			sb.append("<VEBUitem><VEBUtitle>").append(xml(n[1])).append("</VEBUtitle><VEBUlink>").append(xml(n[2]))
					.append("</VEBUlink><VEBUdesc>").append(xml(n[3])).append("</VEBUdesc><VEBUdate>").append(seconds)
					.append("</VEBUdate><VEBUorig>").append(xml(n[4])).append("</VEBUorig></VEBUitem>\n");
		}
		return sb.append("</feeds>\n").toString();
	}

	private static String subscribe(Map<String, String> q) {
		String list = q.get("list"), email = q.getOrDefault("email", "");
		if (!("newsletter".equals(list) || "veggieAbo".equals(list)) || !email.matches("[^@\\s]+@[^@\\s]+")) {
			return "false";
		}
		mailingLists.computeIfAbsent(list, k -> ConcurrentHashMap.newKeySet()).add(email);
		return "true";
	}

	/**
	 * restaurants.txt holds the 23 fields of each restaurant with its own comments; the rating, the
	 * rating count and the comments sent are computed from those and the ratings received. Each
	 * restaurant's fields end with '|', so the records join into one list however the lines are read.
	 */
	private static String restaurants(Map<String, String> q) throws IOException {
		Matcher country = FILTER.matcher(q.getOrDefault("filter", ""));
		String wanted = country.find() ? country.group(1) : null;
		StringBuilder sb = new StringBuilder();
		for (String[] r : records("restaurants.txt", 23)) {
			if (wanted != null && !wanted.equals(r[COUNTRY])) {
				continue;
			}
			List<String> comments = new ArrayList<>();
			if (!r[COMMENTS].isEmpty()) {
				comments.addAll(List.of(r[COMMENTS].split("\\^")));
			}
			comments.addAll(receivedComments.getOrDefault(r[0], List.of()));
			double sum = 0;
			for (String c : comments) {
				sum += Double.parseDouble(c.split("~")[2]);
			}
			r[RATING] = comments.isEmpty() ? "0" : String.valueOf(Math.round(sum / comments.size() * 10) / 10.0);
			r[RATING_COUNT] = String.valueOf(comments.size());
			r[COMMENTS] = String.join("^", comments);
			sb.append(String.join("|", r)).append("|\n");
		}
		return sb.toString();
	}

	/** The text fields lose the characters that separate fields and comments. */
	private static String addRating(Map<String, String> q) {
		int rating = Integer.parseInt(q.get("rating"));
		if (rating < 0 || rating > 10 || q.getOrDefault("addr_id", "").isEmpty()) {
			return "false";
		}
		String comment = clean(q.get("name")) + "~" + LocalDate.now() + "~" + rating + "~" + clean(q.get("ge"));
		receivedComments.computeIfAbsent(q.get("addr_id"), k -> new CopyOnWriteArrayList<>()).add(comment);
		return "true";
	}

	private static String clean(String s) {
		return s == null ? "" : s.replaceAll("[|^~\\r\\n]", " ").trim();
	}

	private static void picture(HttpExchange exchange) throws IOException {
		Path file = DATA.resolve("pictures").resolve(query(exchange).getOrDefault("id", "") + ".png");
		if (!Files.isRegularFile(file)) {
			send(exchange, 404, new byte[0]);
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", "image/png");
		send(exchange, 200, Files.readAllBytes(file));
	}

	/** One answer per user id: a later answer replaces the earlier one. */
	private static String saveAnswer(Map<String, String> q) {
		int answer = Integer.parseInt(q.get("answer"));
		if (answer < 0 || answer > 3 || q.getOrDefault("userid", "").isEmpty()) {
			return "false";
		}
		surveyAnswers.put(q.get("userid"), answer);
		return "true";
	}

	private static String getAnswers() {
		int[] counts = new int[4];
		for (int answer : surveyAnswers.values()) {
			counts[answer]++;
		}
		return counts[0] + "|" + counts[1] + "|" + counts[2] + "|" + counts[3];
	}
}
