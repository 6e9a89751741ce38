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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * GET answers are a JSON string literal wrapping the JSON text; POST answers are plain JSON. Data is seeded from
 * seed.json and files are served from files/, both in the folder named by system property ztdr.serverdir
 * (default stubs/server, i.e. run from the project root). Each module adds its calls with {@link #route}; the
 * generic core below lists, gets, saves, deletes, uploads and serves the phoneinfo pages of stored rows.
 */
public class StubServer implements HttpHandler {
	/** All stored data, one JSON array a table (tests may read and change it). */
	public final JSONObject data;
	private final File dir;
	private final Map<String, JSONObject> tokens = new HashMap<String, JSONObject>();
	private final Map<String, Route> routes = new HashMap<String, Route>();
	private HttpServer server;

	/** One call: answers a JSONObject (JSON) or a String (an HTML page). */
	public interface Route {
		Object answer(Req r) throws Exception;
	}

	/** A refusal with an HTTP status. */
	public static class Status extends RuntimeException {
		final int code;

		public Status(int code) {
			this.code = code;
		}
	}

	/** A request: its path, its query and body parameters (keys matched case-blind), the user and an uploaded file. */
	public static class Req {
		public String method;
		public String path;
		/** The last path segment of a call named by its prefix, e.g. the id of api/Theme/CancleRenling/5. */
		public String tail = "";
		public final Map<String, String> params = new HashMap<String, String>();
		public JSONObject user;
		public String fileName;
		public byte[] file;

		/** The parameter, "" when absent. */
		public String p(String key) {
			String v = params.get(key.toLowerCase(Locale.ROOT));
			return v == null ? "" : v.trim();
		}

		public int i(String key) {
			try {
				return Integer.parseInt(p(key));
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		/** The logged-in user; 401 without one. */
		public JSONObject me() {
			if (user == null) {
				throw new Status(401);
			}
			return user;
		}
	}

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
		accounts();
		Home.routes(this);
		Branches.routes(this);
		Members.routes(this);
		Activities.routes(this);
		Statistics.routes(this);
		Themes.routes(this);
		Learning.routes(this);
		Notices.routes(this);
		Leaves.routes(this);
		OldAccounts.routes(this);
	}

	public void stop() {
		server.stop(0);
	}

	/** Adds a call under its path, matched case-blind without leading slashes. */
	public void route(String path, Route r) {
		routes.put(path.toLowerCase(Locale.ROOT).replaceFirst("^/+", ""), r);
	}

	/** The call under a path, or null (to wrap one the core made). */
	public Route routeOf(String path) {
		return routes.get(path.toLowerCase(Locale.ROOT).replaceFirst("^/+", ""));
	}

	/** The stored account of a login name, or null. */
	public JSONObject user(String loginName) throws JSONException {
		for (JSONObject u : rows("users")) {
			if (u.getString("LoginName").equals(loginName)) {
				return u;
			}
		}
		return null;
	}

	private void accounts() {
		route("api/PhoneVersion/GetNewestVersion", r -> ok(data.getJSONObject("version")));
		route("api/User/Login", r -> {
			JSONObject u = user(r.p("username"));
			if (u == null || !u.getString("Password").equals(r.p("password"))) {
				throw new Status(400);
			}
			return login(u);
		});
		route("api/User/GetCurrentUser", r -> ok(profile(r.me())));
		route("api/User/RePassWord", r -> {
			if (r.me().getString("Password").equals(r.p("oldpwd"))) {
				r.me().put("Password", r.p("pwd"));
				return msg(200, "修改成功");
			}
			return msg(400, "原密码错误");
		});
		route("api/File/UploadFile", r -> ok(upload(r)));
		route("api/File/GetFileList", r -> ok(new JSONArray(files(r.p("mid"), r.i("pid")))));
		route("api/File/Delete", r -> {
			delete("files", r.i("id"));
			return msg(200, "删除成功");
		});
	}

	/** A new token for the account, and the log-in answer that carries it. */
	public JSONObject login(JSONObject u) throws JSONException {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put("bearer " + token, u);
		return profile(u).put("access_token", token).put("token_type", "bearer");
	}

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		try {
			// 原始请求行：形如 "//api/.." 时 getRawPath 会把 "api" 当作主机名
			String target = ex.getRequestURI().toString();
			int q = target.indexOf('?');
			String path = (q < 0 ? target : target.substring(0, q)).replaceAll("/+", "/").replaceFirst("^/", "").replaceFirst("/$", "");
			if (path.toLowerCase(Locale.ROOT).startsWith("files/") && new File(dir, path).isFile()) {
				send(ex, 200, null, Files.readAllBytes(new File(dir, path).toPath()));
				return;
			}
			Req r = new Req();
			r.method = ex.getRequestMethod();
			r.path = path;
			r.user = tokens.get(ex.getRequestHeaders().getFirst("authorization"));
			form(r.params, q < 0 ? null : target.substring(q + 1));
			byte[] body = readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data")) {
				multipart(r, body, type.substring(type.indexOf("boundary=") + 9));
			} else {
				form(r.params, new String(body, "UTF-8"));
			}
			String key = path.toLowerCase(Locale.ROOT);
			Route route = routes.get(key);
			if (route == null && key.contains("/")) {
				// 路径里带参数的调用：api/X/Y/<id>
				route = routes.get(key.substring(0, key.lastIndexOf('/')));
				r.tail = path.substring(path.lastIndexOf('/') + 1);
			}
			if (route == null) {
				send(ex, 404, null, null);
				return;
			}
			Object out = route.answer(r);
			if (out instanceof String) {
				send(ex, 200, "text/html; charset=utf-8", ((String) out).getBytes("UTF-8"));
			} else {
				String text = out.toString();
				send(ex, 200, "application/json; charset=utf-8",
						("GET".equals(r.method) ? JSONObject.quote(text) : text).getBytes("UTF-8"));
			}
		} catch (Status s) {
			send(ex, s.code, null, null);
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, null, null);
		}
	}

	// 账号信息（不含密码）加上部门和支部的名称、编码
	public JSONObject profile(JSONObject u) throws JSONException {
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

	// ---- the generic core ----

	/** The rows of a table (a new empty table when there is none). */
	public List<JSONObject> rows(String table) throws JSONException {
		if (!data.has(table)) {
			data.put(table, new JSONArray());
		}
		JSONArray a = data.getJSONArray(table);
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = 0; i < a.length(); i++) {
			out.add(a.getJSONObject(i));
		}
		return out;
	}

	/** The row of a table with this ID, or null. */
	public JSONObject find(String table, int id) throws JSONException {
		for (JSONObject row : rows(table)) {
			if (row.optInt("ID") == id) {
				return row;
			}
		}
		return null;
	}

	/** The rows that pass every test. */
	@SafeVarargs
	public final List<JSONObject> where(String table, Predicate<JSONObject>... tests) throws JSONException {
		List<JSONObject> out = new ArrayList<JSONObject>();
		next: for (JSONObject row : rows(table)) {
			for (Predicate<JSONObject> t : tests) {
				if (!t.test(row)) {
					continue next;
				}
			}
			out.add(row);
		}
		return out;
	}

	/** The field holds the value; an empty value (or "0", "-1") passes every row. */
	public static Predicate<JSONObject> is(String field, String value) {
		return row -> value.isEmpty() || value.equals("0") || value.equals("-1") || value.equals(row.optString(field));
	}

	/** The field holds the keyword; an empty keyword passes every row. */
	public static Predicate<JSONObject> has(String field, String keyword) {
		return row -> row.optString(field).contains(keyword);
	}

	/** The field starts with the code (a department and those below it); an empty code passes every row. */
	public static Predicate<JSONObject> under(String field, String code) {
		return row -> row.optString(field).startsWith(code);
	}

	/** The date in the field lies between the two (either may be empty), compared as yyyy-MM-dd text (or yyyy-MM: whole months). */
	public static Predicate<JSONObject> between(String field, String from, String to) {
		return row -> {
			String d = row.optString(field);
			return (from.isEmpty() || d.compareTo(from.length() > 10 ? from.substring(0, 10) : from) >= 0)
					&& (to.isEmpty() || d.substring(0, Math.min(d.length(), Math.min(to.length(), 10))).compareTo(to.length() > 10 ? to.substring(0, 10) : to) <= 0);
		};
	}

	/** One page of the rows (pageindex from 1, pagesize), with RecordCount. */
	public static JSONObject page(Req r, List<JSONObject> rows) throws JSONException {
		return ok(new JSONArray(slice(r, rows))).put("RecordCount", rows.size());
	}

	/** One page in the legacy numeric calls' shape: Count and pList. */
	public static JSONObject legacyPage(Req r, List<JSONObject> rows) throws JSONException {
		return msg(200, "").put("Count", rows.size()).put("pList", new JSONArray(slice(r, rows)));
	}

	private static List<JSONObject> slice(Req r, List<JSONObject> rows) {
		int size = r.i("pagesize") > 0 ? r.i("pagesize") : 20;
		int from = Math.max(r.i("pageindex") - 1, 0) * size;
		return rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size()));
	}

	/** Stores the fields as a new row (a new ID) or, when they carry the ID of one, changes it. */
	public JSONObject save(String table, JSONObject fields) throws JSONException {
		JSONObject row = find(table, fields.optInt("ID"));
		if (row == null) {
			int max = 0;
			for (JSONObject other : rows(table)) {
				max = Math.max(max, other.optInt("ID"));
			}
			row = new JSONObject();
			data.getJSONArray(table).put(row);
			fields.put("ID", max + 1);
		}
		for (java.util.Iterator<String> k = fields.keys(); k.hasNext();) {
			String key = k.next();
			row.put(key, fields.get(key));
		}
		return row;
	}

	/** The request's parameters as the fields of a row (numbers as numbers; codes with leading zeros stay text). */
	public static JSONObject fields(Req r, String... names) throws JSONException {
		JSONObject f = new JSONObject();
		for (String n : names) {
			if (r.params.containsKey(n.toLowerCase(Locale.ROOT))) {
				String v = r.p(n);
				f.put(n, v.matches("-?(0|[1-9]\\d{0,8})") ? (Object) Integer.valueOf(v) : v);
			}
		}
		return f;
	}

	public void delete(String table, int id) throws JSONException {
		JSONArray a = data.getJSONArray(table);
		for (int i = 0; i < a.length(); i++) {
			if (a.getJSONObject(i).optInt("ID") == id) {
				a.remove(i);
				return;
			}
		}
	}

	/** Stores the uploaded file under files/up/; with mid and pid it is also a file row of that record. Answers {path, thumb}. */
	public JSONObject upload(Req r) throws Exception {
		if (r.file == null) {
			throw new Status(400);
		}
		// 存为 uuid 加扩展名：路径里不带原名（中文名在未编码的URL里请求不到），原名留在文件行的Name
		String name = UUID.randomUUID().toString().replace("-", "") + (r.fileName.contains(".") ? r.fileName.substring(r.fileName.lastIndexOf('.')) : "");
		File f = new File(dir, "files/up/" + name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), r.file);
		String url = "/files/up/" + name;
		if (!r.p("mid").isEmpty() && r.i("pid") > 0) {
			save("files", new JSONObject().put("mid", r.p("mid")).put("pid", r.i("pid")).put("Name", r.fileName)
					.put("Url", url).put("Suffix", r.fileName.substring(r.fileName.lastIndexOf('.') + 1)));
		}
		return new JSONObject().put("path", url).put("thumb", url);
	}

	/** The stored bytes of a served path such as /files/up/x.jpg. */
	public byte[] stored(String url) throws IOException {
		return Files.readAllBytes(new File(dir, url.replaceFirst("^/+", "")).toPath());
	}

	/** The file rows of a record (module key matched case-blind). */
	public List<JSONObject> files(String mid, int pid) throws JSONException {
		return where("files", row -> row.optString("mid").equalsIgnoreCase(mid) && row.optInt("pid") == pid);
	}

	/** Serves Pages/.../phoneinfo.html?id=N as a plain page of that row of the table and its files under mid. */
	public void page(String path, String table, String mid) {
		route(path, r -> {
			JSONObject row = find(table, r.i("id"));
			if (row == null) {
				throw new Status(404);
			}
			StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body><h1>")
					.append(row.optString("Title", row.optString("Name"))).append("</h1><p>")
					.append(row.optString("AddDate", row.optString("AddData"))).append("</p><div>")
					.append(row.optString("Content", row.optString("Memo"))).append("</div>");
			for (String img : new String[] {row.optString("Patch"), row.optString("Path")}) {
				if (!img.isEmpty()) {
					html.append("<img src=\"").append(img).append("\"/>");
				}
			}
			for (JSONObject f : files(mid, row.optInt("ID"))) {
				html.append("<a href=\"").append(f.getString("Url")).append("\">").append(f.getString("Name")).append("</a>");
			}
			return html.append("</body></html>").toString();
		});
	}

	public static JSONObject ok(Object d) throws JSONException {
		return msg(200, "").put("Data", d);
	}

	public static JSONObject msg(int code, String msg) throws JSONException {
		return new JSONObject().put("Code", code).put("Msg", msg);
	}

	private static void form(Map<String, String> m, String s) throws IOException {
		if (s != null && s.length() > 0) {
			for (String pair : s.split("&")) {
				int i = pair.indexOf('=');
				String k = i < 0 ? pair : pair.substring(0, i);
				String v = i < 0 ? "" : pair.substring(i + 1);
				// 应用的GET/POST参数不做URL编码：只有合法的编码才解码
				try {
					k = URLDecoder.decode(k, "UTF-8");
					v = URLDecoder.decode(v, "UTF-8");
				} catch (IllegalArgumentException e) {
				}
				m.put(k.toLowerCase(Locale.ROOT), v);
			}
		}
	}

	// multipart/form-data：表单字段进params，文件进file
	private static void multipart(Req r, byte[] body, String boundary) throws IOException {
		String text = new String(body, "ISO-8859-1");
		for (String part : text.split("--" + boundary)) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0) {
				continue;
			}
			String h = part.substring(0, head);
			String content = part.substring(head + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0));
			String name = h.replaceFirst("(?s).*name=\"([^\"]*)\".*", "$1");
			if (h.contains("filename=\"")) {
				r.fileName = new String(h.replaceFirst("(?s).*filename=\"([^\"]*)\".*", "$1").getBytes("ISO-8859-1"), "UTF-8");
				r.file = content.getBytes("ISO-8859-1");
			} else {
				r.params.put(name.toLowerCase(Locale.ROOT), new String(content.getBytes("ISO-8859-1"), "UTF-8"));
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		if (type != null) {
			ex.getResponseHeaders().set("Content-Type", type);
		}
		ex.sendResponseHeaders(status, body == null ? -1 : body.length);
		if (body != null) {
			OutputStream os = ex.getResponseBody();
			os.write(body);
		}
		ex.close();
	}
}
