package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the servers the app calls, which can't be had here: the app's API
 * (api.service.example/service.php/api/...), Facebook's Graph (graph.facebook.com), the push
 * server (push-server.example/scripte_php/xmlPush/...) and the beacon API
 * (partner.example/.../beacon/get/minor). stubs/hosts points those names at this machine, where
 * this one server answers on port 80, and with TLS on 443, from its own data (stubs/data/server.json): QR codes, Facebook
 * accounts, registered users with their points, advanced pushes and beacons. Users, points and
 * device tokens change while it runs and are not saved. Access tokens are refused over plain HTTP.
 * The TLS key is target/stub-tls.p12, which build-android.sh makes.
 * Start: mvn -q compile exec:java -Dexec.mainClass=stubserver.StubServer
 */
public class StubServer {
	private static final String API = "/service.php/api/";
	private static final String PUSH = "/scripte_php/xmlPush/";
	private static final String BEACON = "/clients/bw-v2/web/api_dev.php/beacon/get/";
	private static final int SHARE_POINTS = 10;
	private static final char[] KEY_PASSWORD = "stubserver".toCharArray();
	private static StubServer sRunning;

	private final Path mDataDir;
	private final JsonObject mData;
	private final Map<String, JsonObject> mUsers = new HashMap<String, JsonObject>();
	private final Map<String, String> mDeviceTokens = new HashMap<String, String>();

	StubServer(Path dataDir) throws IOException {
		mDataDir = dataDir;
		try (Reader reader = Files.newBufferedReader(dataDir.resolve("server.json"), StandardCharsets.UTF_8)) {
			mData = new Gson().fromJson(reader, JsonObject.class);
		}
		for (JsonElement user : mData.getAsJsonArray("users"))
			mUsers.put(string(user.getAsJsonObject(), "fb_id"), user.getAsJsonObject().deepCopy());
	}

	public static void main(String[] args) throws IOException {
		start(80);
		System.out.println("Stand-in server on ports 80 and 443");
	}

	/**
	 * Starts the server once in this process, on the loopback address.
	 */
	public static synchronized void start(int port) throws IOException {
		if (sRunning != null)
			return;
		StubServer server = new StubServer(Paths.get("stubs", "data"));
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", server::handle);
		http.start();
		HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tlsContext(Paths.get("target", "stub-tls.p12"))));
		https.createContext("/", server::handle);
		https.start();
		sRunning = server;
	}

	private static SSLContext tlsContext(Path keyStoreFile) throws IOException {
		try (InputStream in = Files.newInputStream(keyStoreFile)) {
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			keyStore.load(in, KEY_PASSWORD);
			KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keys.init(keyStore, KEY_PASSWORD);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(keys.getKeyManagers(), null, null);
			return context;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	/** The device token that BWSetTokenDevice stored for that user, or null. */
	public static synchronized String deviceToken(String fbId) {
		return sRunning.mDeviceTokens.get(fbId);
	}

	/** Makes that widget the default one (for a test) and gives the one before. */
	public static synchronized String setDefaultWidget(String id) {
		String before = string(sRunning.mData, "default_widget");
		sRunning.mData.addProperty("default_widget", id);
		return before;
	}

	/** Whether BWSignin registered that user, or the data did. */
	public static synchronized boolean isRegistered(String fbId) {
		return sRunning.mUsers.containsKey(fbId);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String host = exchange.getRequestHeaders().getFirst("Host");
			String path = exchange.getRequestURI().getPath();
			Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
			try (InputStream body = exchange.getRequestBody()) {
				params.putAll(parse(new String(body.readAllBytes(), StandardCharsets.UTF_8)));
			}
			if (!(exchange instanceof HttpsExchange) && (params.containsKey("access_token") || params.containsKey("fb_token"))) {
				sendJson(exchange, 403, header("NOK", "access tokens only over https"));
			} else if (path.endsWith(".png") || path.endsWith("/picture")) {
				// Any path ending in .png or /picture gets the same local image with status 200
				// here, whereas Facebook's Graph answers a user's /picture by default with a
				// redirect to the image.
				send(exchange, 200, "image/png", Files.readAllBytes(mDataDir.resolve("picture.png")));
			} else if (host != null && host.startsWith("graph.facebook.com")) {
				graph(exchange, path.substring(1), params);
			} else if (path.startsWith(API)) {
				JsonObject answer;
				synchronized (StubServer.class) {
					answer = api(path.substring(API.length()), params);
				}
				sendJson(exchange, 200, answer);
			} else if (path.startsWith(PUSH) && mData.getAsJsonObject("pushes").has(path.substring(PUSH.length()))) {
				send(exchange, 200, "text/xml", pushXml(mData.getAsJsonObject("pushes")
						.getAsJsonObject(path.substring(PUSH.length()))).getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith(BEACON)) {
				JsonObject beacon = mData.getAsJsonObject("beacons").getAsJsonObject(path.substring(BEACON.length()));
				sendJson(exchange, 200, beacon == null ? header("NOK", "unknown beacon") : ok(beacon));
			} else {
				sendJson(exchange, 404, header("NOK", "not found"));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			sendJson(exchange, 500, header("NOK", String.valueOf(e)));
		}
	}

	private JsonObject api(String method, Map<String, String> params) {
		String fbId = params.get("fb_id");
		switch (method) {
		case "BWLogin":
			return mUsers.containsKey(fbId) ? header("OK", "registered") : header("NOK", "unknown user");
		case "BWSignin": {
			if (fbId == null || fbId.isEmpty() || mUsers.containsKey(fbId))
				return header("NOK", "cannot register this user");
			JsonObject user = new JsonObject();
			user.addProperty("fb_id", fbId);
			user.addProperty("first_name", params.get("fb_first_name"));
			user.addProperty("last_name", params.get("fb_last_name"));
			user.addProperty("fb_sexe", params.get("fb_sexe"));
			user.addProperty("email", params.get("fb_email_2"));
			user.addProperty("score", 0);
			user.add("shared", new JsonArray());
			mUsers.put(fbId, user);
			return header("OK", "registered");
		}
		case "BWSetTokenDevice":
			if (fbId == null || fbId.isEmpty() || params.get("token_device") == null)
				return header("NOK", "no user or token");
			mDeviceTokens.put(fbId, params.get("token_device"));
			return header("OK", "token saved");
		case "BWShare":
			return share(mUsers.get(fbId), params.get("id"));
		case "BWClassement":
			return ranking();
		case "getQRCode":
			return convert(params.get("url"));
		case "defaultQRCode":
			return widget(string(mData, "default_widget"));
		case "getQRCodeById":
			return widget(params.get("id"));
		default:
			return header("NOK", "unknown method " + method);
		}
	}

	/** Sharing a widget earns points once for each widget. */
	private JsonObject share(JsonObject user, String widgetId) {
		if (user == null)
			return header("NOK", "Sign up before sharing");
		if (findWidget(widgetId) == null)
			return header("NOK", "Unknown widget");
		JsonArray shared = user.getAsJsonArray("shared");
		for (JsonElement id : shared)
			if (id.getAsString().equals(widgetId))
				return header("OK", "Shared on Facebook. You already won points for this one.");
		shared.add(widgetId);
		user.addProperty("score", user.get("score").getAsInt() + SHARE_POINTS);
		return header("OK", "Shared on Facebook. You won " + SHARE_POINTS + " points!");
	}

	private JsonObject ranking() {
		List<JsonObject> users = new ArrayList<JsonObject>(mUsers.values());
		users.sort((a, b) -> b.get("score").getAsInt() - a.get("score").getAsInt());
		JsonArray ranks = new JsonArray();
		for (JsonObject user : users) {
			JsonObject rank = new JsonObject();
			for (String key : new String[] { "fb_id", "first_name", "last_name", "fb_sexe", "score" })
				rank.add(key, user.get(key));
			ranks.add(rank);
		}
		JsonObject response = new JsonObject();
		response.add("Classement", ranks);
		return ok(response);
	}

	/** A scanned content the server knows gives its widget; any other gives its text back. */
	private JsonObject convert(String content) {
		if (content == null || content.trim().isEmpty())
			return header("NOK", "nothing scanned");
		for (JsonElement code : mData.getAsJsonArray("qrcodes"))
			if (string(code.getAsJsonObject(), "content").equals(content))
				return ok(code.getAsJsonObject().getAsJsonObject("widget"));
		return header("UNKNOWN", content);
	}

	private JsonObject widget(String id) {
		JsonObject widget = findWidget(id);
		return widget == null ? header("NOK", "unknown widget") : ok(widget);
	}

	private JsonObject findWidget(String id) {
		for (JsonElement code : mData.getAsJsonArray("qrcodes")) {
			JsonObject widget = code.getAsJsonObject().getAsJsonObject("widget");
			if (widget.has("id") && widget.get("id").getAsString().equals(id))
				return widget;
		}
		return null;
	}

	private void graph(HttpExchange exchange, String path, Map<String, String> params) throws IOException {
		for (JsonElement element : mData.getAsJsonArray("facebook_accounts")) {
			JsonObject account = element.getAsJsonObject();
			if (path.equals("me") && string(account, "token").equals(params.get("access_token"))
					|| path.equals(string(account, "id"))) {
				JsonObject answer = new JsonObject();
				if ("cover".equals(params.get("fields"))) {
					JsonObject cover = new JsonObject();
					cover.addProperty("source", "http://graph.facebook.com/" + string(account, "id") + "/cover.png");
					answer.add("cover", cover);
				} else {
					// Only these stored fields come back, whatever fields the request names, apart
					// from cover; Facebook's Graph returns the fields that the request asks for.
					for (String key : new String[] { "id", "first_name", "last_name", "name", "email", "gender", "username" })
						if (account.has(key))
							answer.add(key, account.get(key));
				}
				sendJson(exchange, 200, answer);
				return;
			}
		}
		// The error object here holds only status and message, whereas Facebook's Graph error
		// object also carries fields such as type and code.
		JsonObject error = new JsonObject();
		error.add("error", header("NOK", "unknown account or token").get("header"));
		sendJson(exchange, 400, error);
	}

	private static String pushXml(JsonObject push) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<push>");
		for (Map.Entry<String, JsonElement> field : push.entrySet())
			xml.append('<').append(field.getKey()).append('>').append(field.getValue().getAsString()
					.replace("&", "&amp;").replace("<", "&lt;")).append("</").append(field.getKey()).append('>');
		return xml.append("</push>\n").toString();
	}

	private static JsonObject header(String status, String message) {
		JsonObject header = new JsonObject();
		header.addProperty("status", status);
		header.addProperty("message", message);
		JsonObject root = new JsonObject();
		root.add("header", header);
		// the app reads "response" before it looks at the status
		root.add("response", new JsonObject());
		return root;
	}

	private static JsonObject ok(JsonObject response) {
		JsonObject root = header("OK", "");
		root.add("response", response);
		return root;
	}

	private static String string(JsonObject object, String key) {
		return object.has(key) ? object.get(key).getAsString() : "";
	}

	private static Map<String, String> parse(String form) {
		Map<String, String> params = new HashMap<String, String>();
		if (form == null || form.isEmpty())
			return params;
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return params;
	}

	private static void sendJson(HttpExchange exchange, int status, JsonObject body) throws IOException {
		send(exchange, status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
