/*
 * Part of the stand-in server (see StubServer): red packets and wallet orders of the app's own
 * server. Request codes (EnumData.RequestType): 941 HB_RECEIVED (a user opened someone's red
 * packet; kept as a receipt), 2209 VALID_ORDER (check a payment order before paying; replies the
 * order as PaymentUtil.PayReqData), 2208 ALTER_INVALID_ORDER_STATUS (set an order's status, e.g.
 * tradeStatus 2 for a duplicate payment; replies the order). Orders are added with addOrder (a test
 * or the demo); an order of an activity (actId) is offered on that activity's page (IndexHandler);
 * the wallet payment itself is the billing stand-in in stubserver.wallet.
 */
package com.fennenor.ss.stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

/**
 * Keeps receipts and orders in memory and answers the three request codes wired up by register.
 * Every read or write of the two collections runs under this handler's monitor, which IndexHandler
 * also takes before listing orders. Lookups for 2209 and 2208 match tradeNum and also require the
 * caller's mid to equal the order's, or the reply is -501. Replies carry validation 1 only while
 * the status is still "0".
 */
public class HbHandler {

	static final int HB_RECEIVED = 941;
	static final int ALTER_INVALID_ORDER_STATUS = 2208;
	static final int VALID_ORDER = 2209;

	static final int ERR_PARAM = -2;
	static final int ERR_NO_ORDER = -501;

	/** Order status: 0 waiting for payment (valid), 1 paid, 2 invalid. */
	public static final String ORDER_WAITING = "0";

	/** One received red packet. */
	public static class Receipt {
		public String issuedMid;
		public String getMid;
		public String universal;
		public String type;
		public String dId;
		public long time;
	}

	/** One payment order of the app's server. */
	public static class Order {
		public String tradeNum;
		public String mid;
		public String cusId;
		public String receiveId;
		public String sign;
		public String money;
		public String receiveName;
		public String goodsName;
		/** The activity (msgId) whose fee this is; its page offers the order to pay. */
		public String actId;
		public String status = ORDER_WAITING;
	}

	public final List<Receipt> receipts = new ArrayList<Receipt>();
	public final Map<String, Order> orders = new LinkedHashMap<String, Order>();

	/** Adds a waiting order for mid; money in fen. */
	public synchronized Order addOrder(String tradeNum, String mid, String money, String receiveName, String goodsName) {
		Order o = new Order();
		o.tradeNum = tradeNum;
		o.mid = mid;
		o.cusId = mid;
		o.receiveId = "r" + tradeNum;
		o.sign = Integer.toHexString((tradeNum + "|" + mid + "|" + money).hashCode());
		o.money = money;
		o.receiveName = receiveName;
		o.goodsName = goodsName;
		orders.put(tradeNum, o);
		return o;
	}

	public void register(StubServer server) {
		server.on(HB_RECEIVED, new StubServer.Action() {
			@Override
			public String handle(Request req) {
				String issuedMid = req.get("issuedMid");
				String getMid = req.get("getMid");
				if (empty(issuedMid) || empty(getMid)) {
					return Reply.error(ERR_PARAM, "参数错误");
				}
				Receipt r = new Receipt();
				r.issuedMid = issuedMid;
				r.getMid = getMid;
				r.universal = req.get("universal");
				r.type = req.get("type");
				r.dId = req.get("dId");
				r.time = System.currentTimeMillis();
				synchronized (HbHandler.this) {
					receipts.add(r);
				}
				return Reply.ok(null);
			}
		});
		server.on(VALID_ORDER, new StubServer.Action() {
			@Override
			public String handle(Request req) {
				synchronized (HbHandler.this) {
					Order o = find(req);
					if (o == null) {
						return Reply.error(ERR_NO_ORDER, "订单不存在");
					}
					return Reply.ok(payReqData(o));
				}
			}
		});
		server.on(ALTER_INVALID_ORDER_STATUS, new StubServer.Action() {
			@Override
			public String handle(Request req) {
				String status = req.get("tradeStatus");
				if (empty(status)) {
					return Reply.error(ERR_PARAM, "参数错误");
				}
				synchronized (HbHandler.this) {
					Order o = find(req);
					if (o == null) {
						return Reply.error(ERR_NO_ORDER, "订单不存在");
					}
					o.status = status;
					return Reply.ok(payReqData(o));
				}
			}
		});
	}

	/** The order of tradeNum, only for its own user. */
	private Order find(Request req) {
		Order o = orders.get(req.get("tradeNum"));
		if (o == null || !o.mid.equals(req.get("mid"))) {
			return null;
		}
		return o;
	}

	static JSONObject payReqData(Order o) {
		JSONObject json = new JSONObject(true);
		json.put("cusId", o.cusId);
		json.put("receiveId", o.receiveId);
		json.put("sign", o.sign);
		json.put("money", o.money);
		json.put("receiveName", o.receiveName);
		json.put("goodsName", o.goodsName);
		json.put("orderNum", o.tradeNum);
		json.put("validation", ORDER_WAITING.equals(o.status) ? 1 : 0);
		return json;
	}

	private static boolean empty(String s) {
		return s == null || s.length() == 0;
	}
}
