// Stand-in for the game's online scores server: a small HTTP and HTTPS server on loopback that keeps
// users and scores in memory. The app reaches it through the JVM's http.proxyHost/http.proxyPort and
// https.proxyHost/https.proxyPort, which start() points at it, so the addresses in the app stay as
// they are. HTTPS uses a key and certificate for the app's scores hosts that the JDK's keytool makes
// once, and start() has HttpsURLConnection trust that certificate.
package scoresserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class ScoresServer {
	static final String[] HOSTS = { "www.gamestudio.example", "www.highscores.example" };
	static SSLContext tls;

	final HttpServer server;
	final HttpsServer https;
	final ServerSocket tunnel;
	final Map<String, String> passwords = new HashMap<>();
	final Map<String, Integer> best = new HashMap<>();

	interface Answer {
		void write(Map<String, String> form, DataOutputStream out) throws IOException;
	}

	/** Starts a server on free loopback ports and points the JVM's HTTP and HTTPS proxies at it. */
	public static ScoresServer start() throws Exception {
		ScoresServer s = new ScoresServer();
		String loopback = InetAddress.getLoopbackAddress().getHostAddress();
		System.setProperty("http.proxyHost", loopback);
		System.setProperty("http.proxyPort", "" + s.server.getAddress().getPort());
		System.setProperty("https.proxyHost", loopback);
		System.setProperty("https.proxyPort", "" + s.tunnel.getLocalPort());
		HttpsURLConnection.setDefaultSSLSocketFactory(tls().getSocketFactory());
		return s;
	}

	/** A key and a certificate for HOSTS, made once; the same store serves as the trust store. */
	static synchronized SSLContext tls() throws Exception {
		if (tls == null) {
			File store = File.createTempFile("scores", ".p12");
			store.delete();
			store.deleteOnExit();
			char[] pass = "stand-in".toCharArray();
			Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
					"-keyalg", "EC", "-alias", "scores", "-dname", "CN=scores", "-ext", "SAN=dns:" + String.join(",dns:", HOSTS),
					"-validity", "2", "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", new String(pass))
					.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
			if (keytool.waitFor() != 0)
				throw new IOException("keytool failed");
			KeyStore keys = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(store)) {
				keys.load(in, pass);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys, pass);
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(keys);
			tls = SSLContext.getInstance("TLS");
			tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		}
		return tls;
	}

	ScoresServer() throws Exception {
		InetAddress loopback = InetAddress.getLoopbackAddress();
		server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
		https = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tls()));
		tunnel = new ServerSocket(0, 50, loopback);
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
		https.start();
		Thread t = new Thread(this::tunnel);
		t.setDaemon(true);
		t.start();
	}

	public void stop() {
		server.stop(0);
		https.stop(0);
		try {
			tunnel.close();
		} catch (IOException e) {
		}
	}

	/** The HTTPS proxy: answers each CONNECT and joins the connection to the HTTPS server. */
	void tunnel() {
		while (!tunnel.isClosed()) {
			try {
				Socket client = tunnel.accept(), target = new Socket(https.getAddress().getAddress(), https.getAddress().getPort());
				InputStream in = client.getInputStream();
				// The CONNECT line and its headers end with an empty line.
				for (int end = 0, c; end != 0x0D0A0D0A; end = end << 8 | c)
					if ((c = in.read()) < 0)
						throw new IOException("no CONNECT");
				client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				pipe(in, target.getOutputStream(), client, target);
				pipe(target.getInputStream(), client.getOutputStream(), client, target);
			} catch (IOException e) {
			}
		}
	}

	static void pipe(InputStream from, OutputStream to, Socket a, Socket b) {
		Thread t = new Thread(() -> {
			try {
				from.transferTo(to);
			} catch (IOException e) {
			}
			try {
				a.close();
				b.close();
			} catch (IOException e) {
			}
		});
		t.setDaemon(true);
		t.start();
	}

	void answer(String path, Answer answer) {
		for (HttpServer s : new HttpServer[] { server, https })
			s.createContext(path, exchange -> {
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
