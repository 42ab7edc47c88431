/*
 * Stand-in for the app's missing backend server. It answers the request codes
 * (EnumData.RequestType) that the app's UserService posts, working on an in-memory Store.
 * Plain JDK HttpServer plus fastjson, listening on 127.0.0.1.
 *
 * Wire format (fixed together with com.fennenor.ss.component.utils.request.UserService):
 * each request is one POST to /service, a form (application/x-www-form-urlencoded, UTF-8)
 * or, for uploads, multipart/form-data with the files as file parts. Fields: itype (the request
 * code), mid and mCoId (sender and organisation; empty before login), the put() values and the
 * bean fields of the app's ServiceParams. The reply is the JSON of the app's Result (see Reply).
 * GET / answers "ok" (the app's NetworkUtil.isConnServer).
 *
 * Alone: java com.fennenor.ss.stubserver.StubServer [port]   (default 8080; 0 = any free port)
 * starts it with a small demo store and prints the port.
 */
package com.fennenor.ss.stubserver;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class StubServer {

	/** One request code's work. Returns the reply body (see Reply). */
	public interface Action {
		String handle(Request req) throws Exception;
	}

	/** ret for an unknown request code. */
	public static final int ERR_UNKNOWN_ITYPE = -1;
	/** ret when a request fails on the server (EnumData.SureErrorCodeType.SYS_ERROR). */
	public static final int ERR_SYS = -10;

	public final Store store;
	private final Map<Integer, Action> actions = new HashMap<Integer, Action>();
	private HttpServer http;
	private ExecutorService executor;

	public StubServer(Store store) {
		this.store = store;
		new LoginReg(store).register(this);
	}

	/** Adds (or replaces) the work for a request code. */
	public void on(int itype, Action action) {
		actions.put(itype, action);
	}

	/** Starts listening on 127.0.0.1:port; 0 picks a free port (see getPort()). */
	public StubServer start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		executor = Executors.newCachedThreadPool();
		http.setExecutor(executor);
		http.start();
		return this;
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	/** The address as the app's server setting (WPfCommon private_ip) takes it: host:port. */
	public String getHost() {
		return "127.0.0.1:" + getPort();
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	/** The last verification code "texted" to a phone number, or null. */
	public String getCode(String phone) {
		synchronized (store) {
			return store.codes.get(phone);
		}
	}

	/** Answers one request body. */
	public String dispatch(Request req) {
		Action action = actions.get(req.itype());
		if (action == null) {
			return Reply.error(ERR_UNKNOWN_ITYPE, "未知的请求 " + req.get("itype"));
		}
		try {
			return action.handle(req);
		} catch (Exception e) {
			log("itype " + req.itype() + " failed: " + e);
			return Reply.error(ERR_SYS, "系统异常");
		}
	}

	private void serve(HttpExchange exchange) throws IOException {
		String reply;
		if ("POST".equals(exchange.getRequestMethod()) && exchange.getRequestURI().getPath().equals("/service")) {
			Request req = Request.parse(exchange.getRequestHeaders().getFirst("Content-Type"), exchange.getRequestBody());
			reply = dispatch(req);
			log("itype " + req.itype() + " mid=" + req.mid() + " -> " + reply);
		} else if ("GET".equals(exchange.getRequestMethod()) && exchange.getRequestURI().getPath().equals("/")) {
			reply = "ok";
		} else {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] body = reply.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	static void log(String msg) {
		System.out.println("[stub-server] " + msg);
	}

	/** A small store to try the app with: one organisation and two users (password 123456). */
	public static Store demoStore() {
		Store store = new Store();
		Store.Org org = store.addOrg("100001", "示例商会");
		Store.User zhang = store.addUser("13800000001", "张三", Store.md5("123456"));
		Store.User li = store.addUser("13800000002", "李四", Store.md5("123456"));
		store.addMember(org, zhang, "1", "3");
		store.addMember(org, li, "1", "1");
		return store;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		StubServer server = new StubServer(demoStore()).start(port);
		log("listening on " + server.getHost() + " (accounts 13800000001 / 13800000002, password 123456)");
	}
}
