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
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.fennenor.ss.stubserver.wallet.WalletPayServer;

public class StubServer extends LocalServer {

	/** A web page the server shows (GET): the HTML for the path and its query values. */
	public interface Page {
		String render(String path, Map<String, String> query) throws Exception;
	}

	/** One request code's work. Returns the reply body (see Reply). */
	public interface Action {
		String handle(Request req) throws Exception;
	}

	/** ret for an unknown request code. */
	public static final int ERR_UNKNOWN_ITYPE = -1;
	/** ret when a request fails on the server (EnumData.SureErrorCodeType.SYS_ERROR). */
	public static final int ERR_SYS = -10;

	public final Store store;
	/** Red packets and payment orders (HbHandler). */
	public final HbHandler hb = new HbHandler();
	/** The red-packet / wallet payment service, answering /api/ and /h5/ on this server too. */
	public final WalletPayServer wallet = new WalletPayServer();
	/** App releases and invitation links (UtilsHandler). */
	public final UtilsHandler utils;
	/** Group chats, their notices and meets (DiscussHandler). */
	public final DiscussHandler discuss;
	/** Contacts, groups and join requests (ContactHandler). */
	public final ContactHandler contact;
	/** One-to-one chat and the held pushes (TalkHandler). */
	public final TalkHandler talk;
	private final Map<Integer, Action> actions = new HashMap<Integer, Action>();
	private final Map<String, Page> pages = new HashMap<String, Page>();

	public StubServer(Store store) {
		this.store = store;
		this.utils = new UtilsHandler(store);
		new LoginReg(store).register(this);
		new LoginRegHandler(store).register(this);
		talk = new TalkHandler(store);
		talk.register(this);
		contact = new ContactHandler(store);
		contact.register(this);
		new SettingHandler(store).register(this);
		discuss = new DiscussHandler(store);
		discuss.register(this);
		new WorkHandler(store).register(this);
		new IndexHandler(store).register(this);
		utils.register(this);
		hb.register(this);
	}

	/** Serves GET /page/<kind>/... with the page (see IndexHandler). */
	public void page(String kind, Page page) {
		pages.put(kind, page);
	}

	/** Adds (or replaces) the work for a request code. */
	public void on(int itype, Action action) {
		actions.put(itype, action);
	}

	/** Adds the work for a request code, done while holding lock (the handler's store or the handler). */
	public void on(int itype, final Object lock, final Action action) {
		on(itype, new Action() {
			@Override
			public String handle(Request req) throws Exception {
				synchronized (lock) {
					return action.handle(req);
				}
			}
		});
	}

	/**
	 * The request codes are file uploads like WEBO_UP_FILE (501): the same multipart, stored and
	 * answered as AttachmentData by LoginRegHandler.
	 */
	public void onUpload(int... itypes) {
		Action upload = new Action() {
			@Override
			public String handle(Request req) {
				req.fields.put("itype", String.valueOf(LoginRegHandler.WEBO_UP_FILE));
				return dispatch(req);
			}
		};
		for (int itype : itypes) {
			on(itype, upload);
		}
	}

	/** Starts listening on 127.0.0.1:port; 0 picks a free port (see getPort()). */
	public StubServer start(int port) throws IOException {
		listen(port);
		return this;
	}

	/** The address as the app's server setting (WPfCommon private_ip) takes it: host:port. */
	public String getHost() {
		return "127.0.0.1:" + getPort();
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

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String reply;
		if ("POST".equals(exchange.getRequestMethod()) && exchange.getRequestURI().getPath().equals("/service")) {
			Request req = Request.parse(exchange.getRequestHeaders().getFirst("Content-Type"), exchange.getRequestBody());
			reply = dispatch(req);
			log("itype " + req.itype() + " mid=" + req.mid() + " -> " + reply);
		} else if ("GET".equals(exchange.getRequestMethod()) && exchange.getRequestURI().getPath().equals("/")) {
			reply = "ok";
		} else if ("GET".equals(exchange.getRequestMethod()) && exchange.getRequestURI().getPath().startsWith("/page/")) {
			servePage(exchange);
			return;
		} else if ("GET".equals(exchange.getRequestMethod()) && exchange.getRequestURI().getPath().startsWith("/files/")) {
			serveFile(exchange);
			return;
		} else if (exchange.getRequestURI().getPath().startsWith("/api/") || exchange.getRequestURI().getPath().startsWith("/h5/")) {
			wallet.handle(exchange);
			return;
		} else {
			notFound(exchange);
			return;
		}
		send(exchange, "application/json; charset=UTF-8", reply.getBytes("UTF-8"));
	}

	/** GET /page/<kind>/...: the HTML of a page (see page()). */
	private void servePage(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String[] parts = path.split("/");
		Page page = parts.length > 2 ? pages.get(parts[2]) : null;
		String html = null;
		if (page != null) {
			Map<String, String> query = new HashMap<String, String>();
			String raw = exchange.getRequestURI().getRawQuery();
			if (raw != null) {
				Request.decodeForm(raw, query);
			}
			try {
				html = page.render(path, query);
			} catch (Exception e) {
				log("page " + path + " failed: " + e);
			}
		}
		if (html == null) {
			notFound(exchange);
			return;
		}
		send(exchange, "text/html; charset=UTF-8", html.getBytes("UTF-8"));
	}

	/** GET /files/<id>/<name>: an uploaded file (Store.files, see LoginRegHandler WEBO_UP_FILE). */
	private void serveFile(HttpExchange exchange) throws IOException {
		String[] parts = exchange.getRequestURI().getPath().split("/");
		Store.UpFile file;
		synchronized (store) {
			file = parts.length > 2 ? store.files.get(parts[2]) : null;
		}
		if (file == null) {
			notFound(exchange);
			return;
		}
		send(exchange, file.contentType, file.data);
	}

	/** Where serveFile serves the uploaded file id: /files/<id>/<name> (name as it goes into the URL). */
	public String fileUrl(String id, String name) {
		return "http://" + getHost() + "/files/" + id + "/" + name;
	}

	/** Where the Page added for kind serves id: /page/<kind>/<id>. */
	public String pageUrl(String kind, String id) {
		return "http://" + getHost() + "/page/" + kind + "/" + id;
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
		IndexHandler.demo(store, org, zhang);
		return store;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		StubServer server = new StubServer(demoStore()).start(port);
		log("listening on " + server.getHost() + " (accounts 13800000001 / 13800000002, password 123456)");
	}
}
