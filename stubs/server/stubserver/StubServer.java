// Stand-in for the app's backend: an in-memory HTTP server on 127.0.0.1 answering in the forms HttpPostInterface parses.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * GET answers are a JSON string literal wrapping the JSON text; POST answers are plain JSON. Data is seeded from
 * seed.json and files are served from files/, both in the folder named by system property ztdr.serverdir
 * (default stubs/server, i.e. run from the project root).
 */
public class StubServer implements HttpHandler {
	/** All stored data: version, departs, partyDeparts, users (tests may read and change it). */
	public final JSONObject data;
	private final File dir;
	private final Map<String, JSONObject> tokens = new HashMap<String, JSONObject>();
	private HttpServer server;

	public static void main(String[] args) throws Exception {
		start(Integer.getInteger("ztdr.port", 8686));
	}

	public static StubServer start(int port) throws IOException, JSONException {
		StubServer s = new StubServer(new File(System.getProperty("ztdr.serverdir", "stubs/server")));
		s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.server.createContext("/", s);
		s.server.start();
		return s;
	}

	private StubServer(File dir) throws IOException, JSONException {
		this.dir = dir;
		data = new JSONObject(new String(Files.readAllBytes(new File(dir, "seed.json").toPath()), "UTF-8"));
	}

	public void stop() {
		server.stop(0);
	}

	/** The stored account of a login name, or null. */
	public JSONObject user(String loginName) throws JSONException {
		JSONArray users = data.getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			if (users.getJSONObject(i).getString("LoginName").equals(loginName)) {
				return users.getJSONObject(i);
			}
		}
		return null;
	}

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		try {
			// 原始请求行：形如 "//api/.." 时 getRawPath 会把 "api" 当作主机名
			String target = ex.getRequestURI().toString();
			int q = target.indexOf('?');
			String path = (q < 0 ? target : target.substring(0, q)).replaceAll("/+", "/").replaceFirst("^/", "");
			String api = path.toLowerCase(Locale.ROOT);
			Map<String, String> query = form(q < 0 ? null : target.substring(q + 1));
			Map<String, String> body = form(new String(readAll(ex.getRequestBody()), "UTF-8"));
			JSONObject me = tokens.get(ex.getRequestHeaders().getFirst("authorization"));
			JSONObject out;

			if (api.startsWith("files/") && new File(dir, path).isFile()) {
				send(ex, 200, Files.readAllBytes(new File(dir, path).toPath()));
				return;
			} else if (api.equals("api/phoneversion/getnewestversion")) {
				out = ok(data.getJSONObject("version"));
			} else if (api.equals("api/user/login")) {
				JSONObject u = user(body.get("username"));
				if (u == null || !u.getString("Password").equals(body.get("password"))) {
					send(ex, 400, null);
					return;
				}
				String token = UUID.randomUUID().toString().replace("-", "");
				tokens.put("bearer " + token, u);
				out = profile(u).put("access_token", token).put("token_type", "bearer");
			} else if (me == null && (api.equals("api/user/getcurrentuser") || api.equals("api/user/repassword"))) {
				send(ex, 401, null);
				return;
			} else if (api.equals("api/user/getcurrentuser")) {
				out = ok(profile(me));
			} else if (api.equals("api/user/repassword")) {
				if (me.getString("Password").equals(query.get("oldpwd"))) {
					me.put("Password", query.get("pwd"));
					out = new JSONObject().put("Code", 200).put("Msg", "修改成功");
				} else {
					out = new JSONObject().put("Code", 400).put("Msg", "原密码错误");
				}
			} else {
				send(ex, 404, null);
				return;
			}
			String text = out.toString();
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			send(ex, 200, ("GET".equals(ex.getRequestMethod()) ? JSONObject.quote(text) : text).getBytes("UTF-8"));
		} catch (JSONException e) {
			e.printStackTrace();
			send(ex, 500, null);
		}
	}

	// 账号信息（不含密码）加上部门和支部的名称、编码
	private JSONObject profile(JSONObject u) throws JSONException {
		JSONObject p = new JSONObject(u.toString());
		p.remove("Password");
		p.remove("LoginName");
		JSONObject depart = find("departs", u.getInt("DepartID"));
		JSONObject party = find("partyDeparts", u.getInt("PartyDepartID"));
		p.put("DepartName", depart.getString("Name"));
		p.put("DepartCode", depart.getString("Code"));
		p.put("DeptCode", depart.getString("Code"));
		p.put("PartyDepartName", party == null ? "" : party.getString("Name"));
		return p;
	}

	private JSONObject find(String table, int id) throws JSONException {
		JSONArray rows = data.getJSONArray(table);
		for (int i = 0; i < rows.length(); i++) {
			if (rows.getJSONObject(i).getInt("ID") == id) {
				return rows.getJSONObject(i);
			}
		}
		return null;
	}

	private static JSONObject ok(Object d) throws JSONException {
		return new JSONObject().put("Code", 200).put("Msg", "").put("Data", d);
	}

	private static Map<String, String> form(String s) throws IOException {
		Map<String, String> m = new HashMap<String, String>();
		if (s != null && s.length() > 0) {
			for (String pair : s.split("&")) {
				int i = pair.indexOf('=');
				m.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"),
						i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
			}
		}
		return m;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
		ex.sendResponseHeaders(status, body == null ? -1 : body.length);
		if (body != null) {
			OutputStream os = ex.getResponseBody();
			os.write(body);
		}
		ex.close();
	}
}
