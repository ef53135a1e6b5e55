// Stand-in for the shop's web server, which can't be had here: a small working replacement over its
// own data file (shop.json) and image files (files/). It keeps users, sessions by the ECM_ID cookie,
// friends, categories, brands, goods with their images and group buys, and answers every request of
// the app's data layer. Replies to app=... calls are {"done": true|false, "msg": "...", "retval": ...};
// goods images and group buys, which the app reads as "data", are {"data": [...]}.
// Start (see README): main class shopserver.ShopServer, port from -Dshop.port (8080); 127.0.0.1 only.
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopServer {
	private static final File HOME = new File("stubs/server/shopserver");

	private final HttpServer http;
	private final File uploads;
	private final Map<String, String> sessions = new HashMap<String, String>();
	private final Map<String, JSONObject> uploaded = new HashMap<String, JSONObject>();
	private int nextId = 100;
	// users, friends, categories, brands, goods (added ones too) and group_buys
	public final JSONObject data;

	public ShopServer(int port) throws IOException, JSONException {
		data = new JSONObject(new String(Files.readAllBytes(new File(HOME, "shop.json").toPath()), StandardCharsets.UTF_8));
		uploads = Files.createTempDirectory("shop-uploads").toFile();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
	}

	public static void main(String[] args) throws Exception {
		ShopServer server = new ShopServer(Integer.getInteger("shop.port", 8080));
		System.out.println("Shop server stand-in at " + server.url());
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/data/files/";
			if (path.startsWith("/data/files/")) {
				String name = path.substring(12);
				File file = name.startsWith("upload/") ? new File(uploads, name.substring(7)) : new File(HOME, "files/" + name);
				send(ex, file.isFile() ? 200 : 404, file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0],
						name.endsWith(".png") ? "image/png" : "image/jpeg");
			} else if (path.equals("/api/group_buy/list")) {
				JSONArray list = new JSONArray();
				for (JSONObject buy : rows("group_buys")) {
					list.put(new JSONObject(buy.toString()).put("goods_thumb", base + buy.getString("goods_thumb")));
				}
				reply(ex, new JSONObject().put("data", list));
			} else if (path.equals("/index.php")) {
				reply(ex, app(ex, params(ex), base));
			} else {
				send(ex, 404, new byte[0], "text/plain");
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
		}
	}

	private synchronized JSONObject app(HttpExchange ex, Map<String, Object> p, String base) throws Exception {
		String action = p.get("app") + "/" + (p.containsKey("act") ? p.get("act") : p.get("type"));
		String user = sessions.get(cookie(ex, "ECM_ID"));
		switch (action) {
		case "member/applogin":
			JSONObject row = find("users", "user_name", str(p, "user_name"));
			if (row == null || !row.getString("password").equals(str(p, "password")))
				return fail("用户名或密码错误");
			String session = UUID.randomUUID().toString().replace("-", "");
			sessions.put(session, row.getString("user_name"));
			ex.getResponseHeaders().add("Set-Cookie", "ECM_ID=" + session + "; Path=/");
			return ok(new JSONObject().put("user_name", row.getString("user_name")).put("real_name", row.getString("real_name")));
		case "friend/friends":
			JSONArray friends = new JSONArray();
			JSONArray names = data.getJSONObject("friends").optJSONArray(str(p, "user_name"));
			for (int i = 0; names != null && i < names.length(); i++) {
				JSONObject friend = find("users", "user_name", names.getString(i));
				friends.put(new JSONObject().put("user_name", friend.getString("user_name")).put("real_name", friend.getString("real_name")));
			}
			return ok(friends);
		case "goods/images":
			JSONArray images = new JSONArray();
			JSONObject goods = find("goods", "goods_id", str(p, "id"));
			for (int i = 0; goods != null && i < goods.getJSONArray("images").length(); i++) {
				String file = goods.getJSONArray("images").getString(i);
				images.put(new JSONObject().put("image_id", goods.getString("goods_id") + "_" + i).put("goods_id", goods.getString("goods_id"))
						.put("image_url", base + file).put("thumbnail", base + file).put("file_path", file).put("sort_order", i));
			}
			return new JSONObject().put("data", images);
		case "mlselection/gcategory":
			JSONArray children = new JSONArray();
			for (JSONObject cate : rows("categories")) {
				if (cate.getString("parent_id").equals(str(p, "pid")))
					children.put(cate);
			}
			return ok(children);
		}
		if (user == null)
			return fail("请先登录");
		switch (action) {
		case "comupload/appuploadedfile":
			if (!(p.get("file") instanceof FilePart))
				return fail("没有上传文件");
			FilePart part = (FilePart) p.get("file");
			String fileId = String.valueOf(nextId++);
			Files.write(new File(uploads, fileId + "_" + part.name).toPath(), part.bytes);
			String path = "upload/" + fileId + "_" + part.name;
			JSONObject image = new JSONObject().put("file_id", fileId).put("file_name", part.name).put("file_path", path)
					.put("file_size", part.bytes.length).put("image_url", base + path).put("thumbnail", base + path)
					.put("belong", str(p, "belong")).put("item_id", str(p, "id")).put("instance", str(p, "instance"));
			uploaded.put(fileId, image);
			return ok(image);
		case "my_goods/drop_image":
			JSONObject dropped = uploaded.remove(str(p, "id"));
			if (dropped == null)
				return fail("图片不存在");
			new File(uploads, dropped.getString("file_path").substring(7)).delete();
			return ok(dropped.getString("file_id"));
		case "my_goods/appinfo":
			return ok(new JSONObject().put("brands", data.getJSONArray("brands")));
		case "my_goods/appadd":
			if (str(p, "goods_name").isEmpty())
				return fail("请输入商品名称");
			JSONObject added = new JSONObject().put("goods_id", String.valueOf(nextId++)).put("user_name", user).put("images", new JSONArray());
			for (String key : new String[] { "goods_name", "cate_id", "cate_name", "brand", "price", "stock", "sku", "description" })
				added.put(key, str(p, key));
			added.put("spec", new JSONArray(p.containsKey("spec") ? str(p, "spec") : "[]"));
			for (String id : str(p, "goods_file_id").split(",")) {
				if (uploaded.containsKey(id))
					added.getJSONArray("images").put(uploaded.get(id).getString("file_path"));
			}
			data.getJSONArray("goods").put(added);
			return ok(new JSONObject().put("goods_id", added.getString("goods_id")));
		}
		return fail("未知请求 " + action);
	}

	private static JSONObject ok(Object retval) throws JSONException {
		return new JSONObject().put("done", true).put("msg", "").put("retval", retval);
	}

	private static JSONObject fail(String msg) throws JSONException {
		return new JSONObject().put("done", false).put("msg", msg);
	}

	private JSONObject[] rows(String table) throws JSONException {
		JSONArray array = data.getJSONArray(table);
		JSONObject[] rows = new JSONObject[array.length()];
		for (int i = 0; i < rows.length; i++)
			rows[i] = array.getJSONObject(i);
		return rows;
	}

	private JSONObject find(String table, String key, String value) throws JSONException {
		for (JSONObject row : rows(table)) {
			if (row.getString(key).equals(value))
				return row;
		}
		return null;
	}

	private static String str(Map<String, Object> p, String key) {
		return p.containsKey(key) ? String.valueOf(p.get(key)) : "";
	}

	private static String cookie(HttpExchange ex, String name) {
		String header = ex.getRequestHeaders().getFirst("Cookie");
		for (String pair : header == null ? new String[0] : header.split(";")) {
			String[] kv = pair.trim().split("=", 2);
			if (kv[0].equals(name) && kv.length == 2)
				return kv[1];
		}
		return null;
	}

	private static class FilePart {
		String name;
		byte[] bytes;
	}

	// The query's and the body's parameters: URL-encoded, or multipart with file parts
	private static Map<String, Object> params(HttpExchange ex) throws IOException {
		Map<String, Object> params = new HashMap<String, Object>();
		String query = ex.getRequestURI().getRawQuery();
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (type.startsWith("multipart/form-data")) {
			String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
			// ISO-8859-1 keeps each byte as one char, so file bytes come back unchanged
			for (String part : new String(body, StandardCharsets.ISO_8859_1).split(java.util.regex.Pattern.quote(boundary))) {
				int split = part.indexOf("\r\n\r\n");
				if (split < 0)
					continue;
				String head = part.substring(0, split);
				String value = part.substring(split + 4, part.length() - 2);
				String name = attribute(head, "name");
				String fileName = attribute(head, "filename");
				if (fileName == null) {
					params.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
				} else {
					FilePart file = new FilePart();
					file.name = fileName;
					file.bytes = value.getBytes(StandardCharsets.ISO_8859_1);
					params.put(name, file);
				}
			}
		} else if (body.length > 0) {
			query = query == null ? new String(body, StandardCharsets.UTF_8) : query + "&" + new String(body, StandardCharsets.UTF_8);
		}
		for (String pair : query == null ? new String[0] : query.split("&")) {
			String[] kv = pair.split("=", 2);
			params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length == 2 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		return params;
	}

	private static String attribute(String head, String name) {
		int start = head.indexOf(" " + name + "=\"");
		return start < 0 ? null : head.substring(start + name.length() + 3, head.indexOf('"', start + name.length() + 3));
	}

	private static void reply(HttpExchange ex, JSONObject json) throws IOException {
		send(ex, 200, json.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
	}

	private static void send(HttpExchange ex, int code, byte[] bytes, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
