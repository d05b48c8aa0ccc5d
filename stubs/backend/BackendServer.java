/*
 * Stand-in for the app's backend, which can't be had here. Own code, written from the app's
 * request classes and parsers: accounts with a login code and a profile, sessions, messages
 * queued for an account, the current version with a file to download, and records of the
 * position, SOS, activity and sensor reports it receives.
 *
 * Start: java -cp <classes and org.json> backend.BackendServer PORT DATA_FILE (see README).
 * Result codes: 0 done, 4 unknown session, 5 session replaced by a later login, 7 missing
 * fields, 100 wrong phone or login code.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BackendServer {
	private final HttpServer server;
	private final File folder;
	private final JSONObject version;
	/** Accounts by phone number. */
	private final Map<String, JSONObject> accounts = new HashMap<String, JSONObject>();
	/** Live session ids, each with its phone number. */
	private final Map<String, String> sessions = new HashMap<String, String>();
	/** Session ids that a later login on the same account replaced. */
	private final Map<String, String> replaced = new HashMap<String, String>();
	/** Each account's live session id. */
	private final Map<String, String> liveSession = new HashMap<String, String>();
	/** What was received, by path: position, sos, activities, sensor. */
	private final Map<String, List<JSONObject>> records = new HashMap<String, List<JSONObject>>();

	public BackendServer(int port, File dataFile) throws IOException, JSONException {
		JSONObject data = new JSONObject(Files.readString(dataFile.toPath()));
		folder = dataFile.getAbsoluteFile().getParentFile();
		version = data.getJSONObject("version");
		JSONArray list = data.getJSONArray("accounts");
		for (int i = 0; i < list.length(); i++) {
			JSONObject account = list.getJSONObject(i);
			accounts.put(account.getString("phone"), account);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/user/", this::answer);
		server.createContext("/download/", this::download);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The account's data as loaded, to be changed while the server runs (e.g. its update flag). */
	public synchronized JSONObject account(String phone) {
		return accounts.get(phone);
	}

	public synchronized List<JSONObject> records(String path) {
		List<JSONObject> list = records.get(path);
		return list == null ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(list);
	}

	private void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring("/user/".length());
		JSONObject reply;
		try {
			JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			synchronized (this) {
				reply = handle(path, request);
			}
		} catch (JSONException e) {
			reply = result(7);
		}
		if (reply == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		send(exchange, reply.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
	}

	private JSONObject handle(String path, JSONObject request) throws JSONException {
		if (path.equals("login")) {
			return login(request);
		}
		if (path.equals("version")) {
			JSONObject reply = result(0);
			reply.put("nowver", version.getInt("nowver"));
			reply.put("name", version.getString("name"));
			reply.put("reme", version.optString("reme"));
			reply.put("force", version.optInt("force"));
			reply.put("dwurl", "http://127.0.0.1:" + getPort() + "/download/" + version.getString("file"));
			return reply;
		}
		String sid = request.optString("sid", null);
		if (sid != null && replaced.containsKey(sid)) {
			return result(5);
		}
		String phone = sid == null ? null : sessions.get(sid);
		if (phone == null) {
			return result(4);
		}
		JSONObject account = accounts.get(phone);
		switch (path) {
		case "logout":
			sessions.remove(sid);
			liveSession.remove(phone);
			return result(0);
		case "status":
			return result(0);
		case "getinfo":
			JSONObject profile = new JSONObject(account.getJSONObject("profile").toString());
			profile.put("req", 0);
			return profile;
		case "position":
			record(path, request);
			return position(account);
		case "sos":
		case "activities":
		case "sensor":
			record(path, request);
			return result(0);
		default:
			return null;
		}
	}

	private JSONObject login(JSONObject request) throws JSONException {
		String phone = request.optString("phone", "");
		String code = request.optString("pwd", "");
		if (phone.isEmpty() || code.isEmpty()) {
			return result(7);
		}
		JSONObject account = accounts.get(phone);
		if (account == null || !account.getString("code").equals(code)) {
			return result(100);
		}
		String old = liveSession.get(phone);
		if (old != null) {
			sessions.remove(old);
			replaced.put(old, phone);
		}
		String sid = UUID.randomUUID().toString().replace("-", "");
		sessions.put(sid, phone);
		liveSession.put(phone, sid);
		JSONObject reply = result(0);
		reply.put("sid", sid);
		return reply;
	}

	/** The update flag, and the account's queued messages, each delivered once. */
	private JSONObject position(JSONObject account) throws JSONException {
		JSONObject reply = result(0);
		reply.put("updt", account.optInt("updt"));
		JSONArray queued = account.optJSONArray("messages");
		if (queued != null && queued.length() > 0) {
			JSONArray types = new JSONArray();
			JSONArray messages = new JSONArray();
			for (int i = 0; i < queued.length(); i++) {
				JSONObject message = queued.getJSONObject(i);
				types.put(message.getInt("type"));
				messages.put(message);
			}
			reply.put("msgt", types);
			reply.put("msg", messages);
			account.put("messages", new JSONArray());
		}
		return reply;
	}

	private void record(String path, JSONObject request) {
		List<JSONObject> list = records.get(path);
		if (list == null) {
			list = new ArrayList<JSONObject>();
			records.put(path, list);
		}
		list.add(request);
	}

	private void download(HttpExchange exchange) throws IOException {
		String name = new File(exchange.getRequestURI().getPath()).getName();
		File file = new File(folder, name);
		if (!name.equals(version.optString("file")) || !file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		send(exchange, Files.readAllBytes(file.toPath()), "application/octet-stream");
	}

	private static JSONObject result(int req) {
		JSONObject reply = new JSONObject();
		try {
			reply.put("req", req);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return reply;
	}

	private static void send(HttpExchange exchange, byte[] body, String type) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void main(String[] args) throws Exception {
		BackendServer backend = new BackendServer(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("backend stand-in on http://127.0.0.1:" + backend.getPort());
	}
}
