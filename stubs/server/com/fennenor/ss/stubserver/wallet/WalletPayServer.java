/*
 * Stand-in for the red-packet / wallet payment service (a billing service) that the libraries
 * com.meltario.im and com.velnetor.walletpaylib call through HttpManager/HttpWork and their H5
 * pages. Plain JDK HttpServer plus fastjson on 127.0.0.1. Point the libraries at it with
 * ConstantUtil.setBaseUrl(server.getBaseUrl()), or through the app's private server, which serves
 * the wallet paths too (StubServer.wallet; the app's setting WPfCommon is_private_wallet_debug).
 *
 * It answers as an unpaid, unverified account: tokens are issued and red packets / orders are
 * created, but every payment is refused as unpaid (respstat R0001) unless a test's own call to
 * setPaymentsAccepted(true) allows it; identity checks (real name, bank card, SMS codes for card
 * binding and password reset) are refused as unverified (respstat R0020). The pay password is set
 * and kept as the DES text the app sends (DesUtil scheme). Request bodies are "k=v&k=v" (the
 * libraries do not URL-encode them). Replies are JSON with status / respstat / respmsg.
 *
 * Alone: java com.fennenor.ss.stubserver.wallet.WalletPayServer [port]   (default 8090)
 */
package com.fennenor.ss.stubserver.wallet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.fennenor.ss.stubserver.LocalServer;

public class WalletPayServer extends LocalServer {

	public static final String UNPAID = "R0001";
	public static final String UNVERIFIED = "R0020";
	public static final String BAD_TOKEN = "R0002";
	public static final String BAD_PARAM = "R0003";

	/** One red packet as sent. */
	public static class Envelope {
		public String id;
		public String senderUid;
		public String receiveUserid;
		public String groupId;
		public int money; // fen
		public int number;
		public String type; // 1 random, 0 fixed
		public String summary;
		public boolean paid;
		public final List<String> grabbedBy = new ArrayList<String>();
	}

	/** One merchant order being paid through the wallet. */
	public static class WalletOrder {
		public String mfOrderNo;
		public String cusId;
		public String orderNum;
		public String money; // fen
		public String goodsName;
		public boolean paid;
	}

	private final Map<String, String> tokens = new HashMap<String, String>(); // token -> custUid
	private final Map<String, String> nickNames = new HashMap<String, String>();
	private final Map<String, String> payPwds = new HashMap<String, String>(); // custUid -> DES text
	public final Map<String, Envelope> envelopes = new LinkedHashMap<String, Envelope>();
	public final Map<String, WalletOrder> orders = new LinkedHashMap<String, WalletOrder>();
	private volatile boolean paymentsAccepted = false;
	private long lastId = 100000;


	/** Lets payments succeed (true) or refuses them as unpaid (false, the default). */
	public void setPaymentsAccepted(boolean accepted) {
		paymentsAccepted = accepted;
	}

	public WalletPayServer start(int port) throws IOException {
		listen(port);
		return this;
	}

	/** The base URL the libraries take (ConstantUtil.setBaseUrl). */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort() + "/";
	}

	/** Answers one request (/api/... or /h5/...); StubServer hands its wallet paths here. */
	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> p = parse(exchange.getRequestURI().getRawQuery());
		if ("POST".equals(exchange.getRequestMethod())) {
			p.putAll(parse(new String(LocalServer.readAll(exchange.getRequestBody()), "UTF-8")));
		}
		String body;
		String type = "application/json; charset=UTF-8";
		synchronized (this) {
			if (path.startsWith("/api/")) {
				body = api(path.substring(5), p).toJSONString();
			} else if (path.startsWith("/h5/")) {
				body = h5(path.substring(4), p);
				type = "text/html; charset=UTF-8";
			} else {
				body = null;
			}
		}
		log(path + " " + p + " -> " + body);
		if (body == null) {
			notFound(exchange);
			return;
		}
		send(exchange, type, body.getBytes("UTF-8"));
	}

	JSONObject api(String name, Map<String, String> p) {
		if (name.equals("getUserToken.shtml") || name.equals("getWebToken.shtml")) {
			String uid = p.get("custUid");
			if (empty(uid)) {
				return fail(BAD_PARAM, "用户标识为空");
			}
			if (!empty(p.get("nickName"))) {
				nickNames.put(uid, p.get("nickName"));
			}
			String token = UUID.randomUUID().toString().replace("-", "");
			tokens.put(token, uid);
			JSONObject r = ok();
			r.put("userToken", token);
			r.put("webToken", token);
			r.put("maxLimitMoney", "200");
			return r;
		}
		if (name.equals("updateUserInfo.shtml")) {
			if (empty(p.get("custUid"))) {
				return fail(BAD_PARAM, "用户标识为空");
			}
			if (!empty(p.get("nickName"))) {
				nickNames.put(p.get("custUid"), p.get("nickName"));
			}
			return ok();
		}
		if (name.equals("bankList.shtml")) {
			JSONObject r = ok();
			JSONArray list = new JSONArray();
			String[][] banks = {{"1", "中国工商银行", "ICBC"}, {"2", "中国建设银行", "CCB"}, {"3", "中国农业银行", "ABC"}};
			for (String[] b : banks) {
				JSONObject vo = new JSONObject(true);
				vo.put("id", Integer.parseInt(b[0]));
				vo.put("bankname", b[1]);
				vo.put("bankno", b[2]);
				vo.put("logo_url", "");
				list.add(vo);
			}
			r.put("bankList", list);
			return r;
		}
		if (name.equals("walletPayInfo.shtml")) {
			if (empty(p.get("cusId")) || empty(p.get("orderNum")) || empty(p.get("money"))) {
				return fail(BAD_PARAM, "订单信息不完整");
			}
			for (WalletOrder o : orders.values()) {
				if (o.orderNum.equals(p.get("orderNum")) && o.paid) {
					return fail("ER016", "订单已支付，请勿重复支付");
				}
			}
			WalletOrder o = new WalletOrder();
			o.mfOrderNo = "MF" + (++lastId);
			o.cusId = p.get("cusId");
			o.orderNum = p.get("orderNum");
			o.money = p.get("money");
			o.goodsName = p.get("goodsName");
			orders.put(o.mfOrderNo, o);
			String token = UUID.randomUUID().toString().replace("-", "");
			tokens.put(token, o.cusId);
			JSONObject r = account(o.cusId);
			r.put("userToken", token);
			r.put("mfOrderNo", o.mfOrderNo);
			return r;
		}
		// everything below needs a valid userToken
		String uid = tokens.get(p.get("userToken"));
		if (uid == null) {
			return fail(BAD_TOKEN, "登录已失效，请重新进入");
		}
		if (name.equals("sendSingleEnvelope.shtml") || name.equals("sendGroupEnvelope.shtml")) {
			int money = toInt(p.get("money"));
			if (money <= 0) {
				return fail(BAD_PARAM, "红包金额有误");
			}
			Envelope e = new Envelope();
			e.id = "E" + (++lastId);
			e.senderUid = uid;
			e.receiveUserid = p.get("receiveUserid");
			e.groupId = p.get("groupId");
			e.money = money;
			e.number = name.startsWith("sendSingle") ? 1 : toInt(p.get("number"));
			e.type = p.get("redEnvelopeType");
			e.summary = p.get("summary");
			if (e.number <= 0) {
				return fail(BAD_PARAM, "红包个数有误");
			}
			envelopes.put(e.id, e);
			JSONObject r = account(uid);
			r.put("envelopeId", e.id);
			r.put("isSupportWeChat", "0");
			return r;
		}
		if (name.equals("pay.shtml")) {
			Envelope e = envelopes.get(p.get("envelopeId"));
			if (e == null || !e.senderUid.equals(uid)) {
				return fail(BAD_PARAM, "红包不存在");
			}
			if (!paymentsAccepted) {
				return fail(UNPAID, "余额不足，支付未完成");
			}
			e.paid = true;
			JSONObject r = ok();
			r.put("envelopeId", e.id);
			return r;
		}
		if (name.equals("walletPay.shtml")) {
			WalletOrder o = orders.get(p.get("mfOrderNo"));
			if (o == null || !o.cusId.equals(uid)) {
				return fail(BAD_PARAM, "订单不存在");
			}
			if (!paymentsAccepted) {
				return fail(UNPAID, "余额不足，支付未完成");
			}
			o.paid = true;
			return ok();
		}
		if (name.equals("setPwd.shtml")) {
			if (empty(p.get("aesTranPwd"))) {
				return fail(BAD_PARAM, "支付密码为空");
			}
			payPwds.put(uid, p.get("aesTranPwd"));
			return ok();
		}
		if (name.equals("payCode.shtml")) {
			return fail(UNVERIFIED, "未绑定银行卡，请先完成实名认证");
		}
		if (name.equals("realName.shtml") || name.equals("checkCard.shtml") || name.equals("bindCardCode.shtml")
				|| name.equals("bindCard.shtml") || name.equals("resetPwdCode.shtml") || name.equals("resetPwd.shtml")
				|| name.equals("getRongCloudToken.shtml")) {
			return fail(UNVERIFIED, "身份信息校验未通过");
		}
		return fail(BAD_PARAM, "未知的接口");
	}

	/** The account state of an unverified user: no balance, no cards, password set or not. */
	private JSONObject account(String uid) {
		JSONObject r = ok();
		boolean hasPwd = payPwds.containsKey(uid);
		r.put("balance", "0.00");
		r.put("isVailPwd", hasPwd ? "1" : "0");
		r.put("bSetPwd", hasPwd ? "0" : "1");
		r.put("isSupportAliPay", "1");
		r.put("isSupportMulCard", "1");
		r.put("myBankcards", new JSONArray());
		return r;
	}

	String h5(String name, Map<String, String> p) {
		String uid = tokens.get(p.get("webToken"));
		if (name.equals("protocol.shtml")) {
			return page("用户协议", "<p>使用红包与钱包服务即表示同意本协议。</p>");
		}
		if (name.equals("envelopes/grabBriberyMoneyDetail.shtml")) {
			Envelope e = envelopes.get(p.get("envelopeId"));
			if (e == null) {
				return page("红包详情", "<p>红包不存在</p>");
			}
			return page("红包详情", "<p>" + esc(e.summary) + "</p><p>共" + e.number + "个，已领取" + e.grabbedBy.size()
					+ "个</p><a href=\"javascript:js2java_android.h5_2_close()\">关闭</a>");
		}
		if (uid == null) {
			return page("提示", "<p>登录已失效，请重新进入</p>");
		}
		if (name.equals("envelopes/open.shtml")) {
			Envelope e = envelopes.get(p.get("envelopeId"));
			if (e == null) {
				return page("红包", "<p>红包不存在</p>");
			}
			if (!e.paid) {
				return page("红包", "<p>该红包未支付，无法领取</p>");
			}
			String detail = "grabBriberyMoneyDetail.shtml?envelopeId=" + e.id;
			if (!e.grabbedBy.contains(uid) && e.grabbedBy.size() < e.number) {
				e.grabbedBy.add(uid);
				detail += "&isNew=1" + (e.grabbedBy.size() == e.number ? "&isOver=1" : "");
			}
			return page("红包", "<p>" + esc(e.summary) + "</p><a id=\"open\" href=\"" + detail + "\">开</a>");
		}
		if (name.equals("wallets/index.shtml")) {
			return page("我的钱包", "<p>零钱 0.00 元</p><a href=\"tradeHistory.shtml?webToken=" + p.get("webToken") + "\">交易记录</a>");
		}
		if (name.equals("wallets/tradeHistory.shtml")) {
			StringBuilder sb = new StringBuilder("<ul>");
			for (Envelope e : envelopes.values()) {
				if (e.senderUid.equals(uid)) {
					sb.append("<li>发出红包 ").append(e.money / 100).append('.').append(String.format("%02d", e.money % 100))
							.append(" 元 ").append(e.paid ? "已支付" : "未支付").append("</li>");
				}
			}
			return page("交易记录", sb.append("</ul>").toString());
		}
		return null;
	}

	private static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body
				+ "</body></html>";
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static JSONObject ok() {
		JSONObject r = new JSONObject(true);
		r.put("status", 1);
		r.put("respstat", "0000");
		r.put("respmsg", "成功");
		return r;
	}

	private static JSONObject fail(String respstat, String msg) {
		JSONObject r = new JSONObject(true);
		r.put("status", 0);
		r.put("respstat", respstat);
		r.put("respmsg", msg);
		return r;
	}

	/** "k=v&k=v" as the libraries send it (not URL-encoded; a value runs to the next '&'). */
	static Map<String, String> parse(String s) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		if (s == null || s.length() == 0) {
			return m;
		}
		for (String kv : s.split("&")) {
			int eq = kv.indexOf('=');
			if (eq > 0) {
				m.put(kv.substring(0, eq), kv.substring(eq + 1));
			}
		}
		return m;
	}

	private static int toInt(String s) {
		try {
			return Integer.parseInt(s);
		} catch (Exception e) {
			return 0;
		}
	}

	private static boolean empty(String s) {
		return s == null || s.length() == 0;
	}

	static void log(String msg) {
		System.out.println("[wallet-stub] " + msg);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
		WalletPayServer server = new WalletPayServer().start(port);
		log("listening on " + server.getBaseUrl());
	}
}
