// Stand-in for the game's online scores server: a small HTTP server on loopback that keeps users
// and scores in memory. The app reaches it through the JVM's http.proxyHost/http.proxyPort, which
// start() points at it, so the addresses in the app stay as they are.
package scoresserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoresServer {
	final HttpServer server;
	final Map<String, String> passwords = new HashMap<>();
	final Map<String, Integer> best = new HashMap<>();

	interface Answer {
		void write(Map<String, String> form, DataOutputStream out) throws IOException;
	}

	/** Starts a server on a free loopback port and points the JVM's HTTP proxy at it. */
	public static ScoresServer start() throws IOException {
		ScoresServer s = new ScoresServer();
		System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
		System.setProperty("http.proxyPort", "" + s.server.getAddress().getPort());
		return s;
	}

	ScoresServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		answer("/scores/login.php", (f, out) -> out.writeByte(login(f.get("user"), f.get("pass"))));
		answer("/scores/signup.php", (f, out) -> out.writeByte(signup(f.get("user"), f.get("pass")) ? 0 : 1));
		answer("/scores/getscores.php", (f, out) -> writeScores(Integer.parseInt(f.get("n")), out));
		answer("/scores/setscore.php", (f, out) -> {
			int place = setScore(f.get("user"), f.get("pass"), Integer.parseInt(f.get("score")));
			if (place == 0) {
				out.writeByte(1);
				return;
			}
			out.writeByte(0);
			out.writeInt(Integer.reverseBytes(place));
			writeScores(500, out);
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	void answer(String path, Answer answer) {
		server.createContext(path, exchange -> {
			Map<String, String> form = new HashMap<>();
			for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
				String[] kv = pair.split("=", 2);
				if (kv.length == 2)
					form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			synchronized (this) {
				answer.write(form, new DataOutputStream(body));
			}
			send(exchange, body.toByteArray());
		});
	}

	static void send(HttpExchange exchange, byte[] body) throws IOException {
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(body);
		}
	}

	/** 0 logged in, 1 no such user, 2 wrong password. */
	int login(String user, String pass) {
		String known = passwords.get(user);
		return known == null ? 1 : known.equals(pass) ? 0 : 2;
	}

	public synchronized boolean signup(String user, String pass) {
		return passwords.putIfAbsent(user, pass) == null;
	}

	/** Keeps the user's best score; returns the user's place, or 0 for a failed login. */
	public synchronized int setScore(String user, String pass, int score) {
		if (login(user, pass) != 0)
			return 0;
		best.merge(user, score, Math::max);
		return ranking().indexOf(user) + 1;
	}

	List<String> ranking() {
		List<String> users = new ArrayList<>(best.keySet());
		users.sort((a, b) -> best.get(b) - best.get(a));
		return users;
	}

	/** A short count, then for each entry, best first, the name in UTF-8 ended by 0 and the score as a short. */
	void writeScores(int n, DataOutputStream out) throws IOException {
		List<String> users = ranking();
		users = users.subList(0, Math.min(n, users.size()));
		out.writeShort(users.size());
		for (String user : users) {
			out.write(user.getBytes(StandardCharsets.UTF_8));
			out.writeByte(0);
			out.writeShort(best.get(user));
		}
	}
}
