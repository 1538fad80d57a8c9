/* Stand-in for the app's back end: the stand-in server's HTTP frame (commands, uploads, images, the update file). */
package stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The back end the app talks to, on 127.0.0.1: POST /CommandDream.ashx?md5=.. (JSON commands),
 * POST /UpLoadImgDream.ashx?Action=N&UserId=.. (multipart image upload), and GET of images
 * (/img/.., /upload/..) and of the update file (/download/..).
 */
public final class StubServer {

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	private final HttpServer http;
	private final ExecutorService executor;
	private final Store store;
	private final Map<Integer, Command> commands = new HashMap<>();

	private StubServer(HttpServer http, Store store) {
		this.http = http;
		this.store = store;
		AccountCommands.register(commands, store);
		JobCommands.register(commands, store);
		TalentCommands.register(commands, store);
		WorkCommands.register(commands, store);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(executor);
		http.createContext("/", this::handle);
	}

	/** Starts a server with a fresh seed on the given port (0 = a free one) of 127.0.0.1. */
	public static StubServer start(int port) {
		try {
			HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			StubServer server = new StubServer(http, Store.load());
			server.store.baseUrl = server.baseUrl();
			http.start();
			return server;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + port();
	}

	public Store store() {
		return store;
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	public static void main(String[] args) {
		StubServer server = start(Integer.getInteger("stub.port", 8089));
		System.out.println("Back-end stand-in running at " + server.baseUrl());
	}

	/** As the app's UtilsTool.getDigest(c, salted): salt if asked, \/ to /, no spaces or newlines, MD5 hex. */
	public static String getDigest(String c, boolean salted) {
		String s = (salted ? c + "SALT_PLACEHOLDER" : c).replace("\\/", "/").replace(" ", "").replace("\n", "");
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> query = query(ex.getRequestURI().getRawQuery());
			byte[] body = ex.getRequestBody().readAllBytes();
			if ("POST".equals(ex.getRequestMethod()) && path.equals("/CommandDream.ashx")) {
				json(ex, command(new String(body, StandardCharsets.UTF_8), query.get("md5")));
			} else if ("POST".equals(ex.getRequestMethod()) && path.equals("/UpLoadImgDream.ashx")) {
				json(ex, upload(ex.getRequestHeaders().getFirst("Content-Type"), body, query));
			} else if ("GET".equals(ex.getRequestMethod())) {
				file(ex, path);
			} else {
				ex.sendResponseHeaders(404, -1);
			}
		} finally {
			ex.close();
		}
	}

	private Answer command(String body, String md5) {
		if (md5 == null || !md5.equals(getDigest(body, true))) {
			return Answer.fail(-100, "签名错误");
		}
		Req q;
		try {
			JsonElement parsed = JsonParser.parseString(body);
			q = new Req(parsed.getAsJsonObject());
		} catch (RuntimeException e) {
			return Answer.fail(-101, "参数错误");
		}
		Command c = commands.get(q.i("Command", -1));
		if (c == null) {
			return Answer.fail(-102, "未知命令：" + q.s("Command"));
		}
		synchronized (store) {
			try {
				return c.run(q);
			} catch (RuntimeException e) {
				e.printStackTrace();
				return Answer.fail(-500, "服务器错误：" + e);
			}
		}
	}

	/** Keeps the part named "file" of a multipart/form-data body; Action 1 makes it the company's logo. */
	private Answer upload(String contentType, byte[] body, Map<String, String> query) {
		byte[] file = null;
		String name = "image.jpg";
		int boundaryAt = contentType == null ? -1 : contentType.indexOf("boundary=");
		if (boundaryAt >= 0) {
			String boundary = contentType.substring(boundaryAt + 9).split(";")[0].trim().replace("\"", "");
			byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
			int at = indexOf(body, delimiter, 0);
			while (at >= 0 && file == null) {
				int headStart = at + delimiter.length + 2;
				int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
				int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headStart);
				if (headEnd < 0 || next < 0) {
					break;
				}
				String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
				if (head.contains("name=\"file\"")) {
					file = Arrays.copyOfRange(body, headEnd + 4, next);
					int fileNameAt = head.indexOf("filename=\"");
					if (fileNameAt >= 0) {
						name = head.substring(fileNameAt + 10, head.indexOf('"', fileNameAt + 10));
					}
				}
				at = next + 2;
			}
		}
		if (file == null) {
			return Answer.fail(-1, "没有上传文件");
		}
		synchronized (store) {
			String ext = name.contains(".") ? name.substring(name.lastIndexOf('.')) : ".jpg";
			String path = "/upload/" + store.nextId() + "_" + System.currentTimeMillis() + ext;
			store.uploads.put(path, file);
			if ("1".equals(query.get("Action"))) {
				Store.User user = store.user(parseInt(query.get("UserId")));
				if (user != null && user.company != null) {
					user.company.logoImgUrl = path;
				}
			}
			return Answer.ok().with("imgUrl", path);
		}
	}

	private void file(HttpExchange ex, String path) throws IOException {
		byte[] bytes = null;
		if (path.startsWith("/upload/")) {
			synchronized (store) {
				bytes = store.uploads.get(path);
			}
		} else if ((path.startsWith("/img/") || path.startsWith("/download/")) && !path.contains("..")) {
			try (InputStream in = StubServer.class.getResourceAsStream(path)) {
				if (in != null) {
					bytes = in.readAllBytes();
				}
			}
		}
		if (bytes == null) {
			ex.sendResponseHeaders(404, -1);
			return;
		}
		String type = path.endsWith(".png") ? "image/png"
				: path.endsWith(".jpg") || path.endsWith(".jpeg") ? "image/jpeg"
				: path.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static void json(HttpExchange ex, Answer answer) throws IOException {
		byte[] bytes = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> out = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					out.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return out;
	}

	private static int parseInt(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
