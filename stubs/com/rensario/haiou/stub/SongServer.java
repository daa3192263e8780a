package com.rensario.haiou.stub;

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
import java.util.concurrent.ConcurrentHashMap;

/**
 * 替身（stand-in）：登录与歌曲服务器。在 127.0.0.1 的空闲端口上提供
 * /manyinyue/register.jsp、/manyinyue/login.jsp（POST 表单，用户只存在内存里），
 * 以及 /song/... 下给定文件夹里的歌曲文件（图片、mp3、lrc）。
 */
public class SongServer {
	/**
	 * Keeps accounts in memory behind two form endpoints and serves files from songDir under
	 * /song/, on a port the system picks; address gives the base URL for Global.server.
	 */
	private final HttpServer server;
	private final Map<String, String> users = new ConcurrentHashMap<String, String>();// 手机号 → 密码

	public SongServer(final File songDir) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// 新手机号注册成功答 ok，已存在答 exists
		server.createContext("/manyinyue/register.jsp", ex -> {
			Map<String, String> q = form(ex);
			answer(ex, 200, (users.putIfAbsent(q.get("user"), q.get("pass")) == null ? "ok" : "exists").getBytes());
		});
		// 已注册的手机号且密码相同答 ok，否则答 error
		server.createContext("/manyinyue/login.jsp", ex -> {
			Map<String, String> q = form(ex);
			answer(ex, 200, (q.get("pass") != null && q.get("pass").equals(users.get(q.get("user"))) ? "ok" : "error").getBytes());
		});
		server.createContext("/song/", ex -> {
			File file = new File(songDir, ex.getRequestURI().getPath().substring("/song/".length()));
			if (file.isFile())
				answer(ex, 200, Files.readAllBytes(file.toPath()));
			else
				answer(ex, 404, new byte[0]);
		});
		server.start();
	}

	/**
	 * 服务器地址，如 http://127.0.0.1:端口
	 */
	public String address() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * POST 正文里的表单参数（手机号、密码不放在 URL 里）
	 */
	private static Map<String, String> form(HttpExchange ex) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.isEmpty() ? new String[0] : body.split("&")) {
			String[] kv = pair.split("=", 2);
			map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		return map;
	}

	private static void answer(HttpExchange ex, int code, byte[] body) throws IOException {
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}
}
