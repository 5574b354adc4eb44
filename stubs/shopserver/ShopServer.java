// Stands in for the shop server the app talks to (mobileapi.*, microshop.*, b2c.order.detail).
// A small working server on loopback: it loads seed.json, answers each API method from that data
// and keeps every change (upgrade, goods edit, cart, order, payment, login) while it runs.
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.*;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopServer {

	/** A refused call: answered as {"rsp":"fail","res":message}. */
	static class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;

		Fail(String message) {
			super(message);
		}
	}

	private final HttpServer http;
	private final JSONObject db;
	/** Member id of the session, null after logout. */
	private String session;
	private final Map<String, Integer> payMisses = new HashMap<>();
	private final Random random = new Random();
	private long orderSeq;
	/** The params of the call being answered. */
	private Map<String, String> params;
	/** Top-level fields added next to rsp and data. */
	private JSONObject extra;

	private ShopServer(int port) throws Exception {
		try (InputStream in = ShopServer.class.getResourceAsStream("/shopserver/seed.json")) {
			if (in == null) {
				throw new IllegalStateException("/shopserver/seed.json is not on the class path");
			}
			db = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		session = db.optString("logged_in", null);
		for (JSONObject o : list("orders")) {
			orderSeq = Math.max(orderSeq, Long.parseLong(o.getString("order_id")));
		}
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		http.createContext("/api", this::serve);
	}

	public static ShopServer start(int port) {
		try {
			ShopServer server = new ShopServer(port);
			server.http.start();
			return server;
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String url() {
		return "http://127.0.0.1:" + port() + "/api";
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) {
		System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8086).url());
	}

	private void serve(HttpExchange ex) throws java.io.IOException {
		JSONObject answer;
		try {
			Map<String, String> callParams = new HashMap<>();
			form(ex.getRequestURI().getRawQuery(), callParams);
			form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), callParams);
			synchronized (this) {
				params = callParams;
				extra = new JSONObject();
				Object data = call(params.getOrDefault("method", "").replace("mobileapi.", ""));
				answer = o("rsp", "succ", "data", data);
				for (String key : extra.keySet()) {
					answer.put(key, extra.get(key));
				}
			}
		} catch (Fail e) {
			answer = fail(e.getMessage());
		} catch (Exception e) {
			answer = fail("服务器错误：" + e);
		}
		byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private static JSONObject fail(String message) {
		try {
			return o("rsp", "fail", "res", message);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void form(String text, Map<String, String> p) {
		for (String pair : text == null || text.isEmpty() ? new String[0] : text.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			p.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	private Object call(String method) throws Exception {
		switch (method) {
		case "passport.post_login": return login();
		case "passport.logout": session = null; return "退出成功";
		case "info.get_version": return db.getJSONObject("version");
		case "member.get_members": return getMembers();
		case "member.all_members": return allMembers();
		case "member.father": return father();
		case "member.my_members_lv": me(); return db.getJSONArray("levels");
		case "member.c_fxmen": return upgrade();
		case "member.receiver": return receivers(memberOrMe());
		case "member.set_default_addr": return setDefaultAddress(params.get("addr_id"), false);
		case "member.del_rec": return setDefaultAddress(params.get("addr_id"), true);
		case "member.search": return searchOrders();
		case "member.find": return findOrders();
		case "member.verifyPayPassword": return verifyPayPassword();
		case "order.orderlist": return orderList();
		case "order.create": return createOrder();
		case "order.submit": return submitOrder();
		case "order.select_payment": return payments();
		case "cart.get_list": return cartList();
		case "cart.total": return cartTotal();
		case "cart.checkout": return checkout();
		case "cart.delivery_change": return deliveries();
		case "cart.add_coupon": return addCoupon();
		case "cart.remove": return cartRemove();
		case "paycenter.dopayment": return doPayment();
		case "pay.weixinpay": return weixinPay();
		case "b2c.order.detail": return orderDetail();
		case "microshop.shop.detail": return shopDetail();
		case "microshop.special.get_goods_sp": return specialGoods();
		case "microshop.special.edit_products": return editProducts();
		case "microshop.special.edit": return editSpecial();
		default: throw new Fail(method.isEmpty() ? "缺少接口名称" : "接口不存在：" + params.get("method"));
		}
	}

	// ---- helpers ----

	/** A JSON object from key, value pairs; a null value is stored as JSON null. */
	static JSONObject o(Object... kv) throws Exception {
		JSONObject j = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) {
			j.put((String) kv[i], kv[i + 1] == null ? JSONObject.NULL : kv[i + 1]);
		}
		return j;
	}

	private List<JSONObject> list(String key) throws Exception {
		return rows(db.getJSONArray(key));
	}

	private static List<JSONObject> rows(JSONArray a) throws Exception {
		List<JSONObject> out = new ArrayList<>();
		for (int i = 0; i < a.length(); i++) {
			out.add(a.getJSONObject(i));
		}
		return out;
	}

	private JSONObject find(String key, String field, String value) throws Exception {
		for (JSONObject j : list(key)) {
			if (value != null && j.optString(field).equals(value.trim())) {
				return j;
			}
		}
		return null;
	}

	/** The row, or a failure with the message when there is none. */
	private JSONObject need(String key, String field, String value, String message) throws Exception {
		JSONObject j = find(key, field, value);
		if (j == null) {
			throw new Fail(message);
		}
		return j;
	}

	private JSONObject member(String id) throws Exception {
		return need("members", "member_id", id, "会员不存在");
	}

	private String me() {
		if (session == null) {
			throw new Fail("请先登录");
		}
		return session;
	}

	private String memberOrMe() throws Exception {
		return has("member_id") ? member(params.get("member_id")).getString("member_id") : me();
	}

	private boolean has(String key) {
		return params.get(key) != null && !params.get(key).trim().isEmpty();
	}

	private static String money(double v) {
		return String.format(Locale.ROOT, "%.2f", v);
	}

	private static double number(String text) {
		try {
			return Double.parseDouble(text.trim());
		} catch (Exception e) {
			throw new Fail("金额格式错误");
		}
	}

	private int pageNo(String key, int def) {
		try {
			return Math.max(1, Integer.parseInt(params.get(key).trim()));
		} catch (Exception e) {
			return def;
		}
	}

	private static JSONArray page(List<JSONObject> rows, int page, int size) {
		JSONArray out = new JSONArray();
		for (int i = (page - 1) * size; i < rows.size() && i < page * size; i++) {
			out.put(rows.get(i));
		}
		return out;
	}

	private static JSONObject json(String text) {
		try {
			return text == null || text.trim().isEmpty() ? new JSONObject() : new JSONObject(text);
		} catch (Exception e) {
			throw new Fail("参数格式错误");
		}
	}

	private static String md5(String text) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	// ---- members ----

	private String levelName(JSONObject m) throws Exception {
		boolean agent = m.has("agency_id");
		JSONObject lv = find("levels", agent ? "member_agency_id" : "member_lv_id", m.optString(agent ? "agency_id" : "member_lv_id"));
		return lv == null ? "" : lv.getString("name");
	}

	/** True when ancestor is above m in the parent chain. */
	private boolean below(JSONObject m, String ancestor) throws Exception {
		for (int depth = 0; depth < 20 && m.has("parent_id"); depth++) {
			if (m.getString("parent_id").equals(ancestor)) {
				return true;
			}
			m = member(m.getString("parent_id"));
		}
		return false;
	}

	private JSONObject memberRow(JSONObject m) throws Exception {
		String id = m.getString("member_id");
		int count = 0;
		double paid = 0, sold = 0;
		for (JSONObject o : list("orders")) {
			if (o.getString("member_id").equals(id) && !"dead".equals(o.getString("status"))) {
				count++;
				sold += o.getDouble("total");
				paid += "1".equals(o.getString("pay_status")) ? o.getDouble("total") : 0;
			}
		}
		return o("member_id", id, "cs_mem_id", id, "fx_mem_id", id, "login_name", m.optString("uname"), "name", m.optString("name"),
				"mobile", m.optString("mobile"), "avatar", m.optString("avatar"), "lv", levelName(m),
				"member_lv_id", m.optString("member_lv_id"), "upgradable", m.optBoolean("upgradable"), "order_num", String.valueOf(count), "gongxian", money(paid), "sale_total", money(sold));
	}

	private Object login() throws Exception {
		String uname = params.getOrDefault("uname", "").trim();
		if (uname.isEmpty() || !has("password")) {
			throw new Fail("请输入用户名和密码");
		}
		for (JSONObject m : list("members")) {
			if ((uname.equals(m.optString("uname")) || uname.equals(m.optString("mobile")))
					&& m.has("password") && m.getString("password").equals(params.get("password"))) {
				session = m.getString("member_id");
				payMisses.remove(session);
				JSONObject info = new JSONObject(m.toString()).put("lv", levelName(m)).put("deposit", money(m.optDouble("deposit", 0)))
						.put("has_pay_password", !m.optString("pay_password").isEmpty());
				info.remove("password");
				info.remove("pay_password");
				return info;
			}
		}
		throw new Fail("用户名或密码错误");
	}

	private Object getMembers() throws Exception {
		String me = me();
		String val = params.getOrDefault("val", "").trim();
		boolean cs = "1".equals(params.get("cs"));
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject m : list("members")) {
			if (me.equals(m.optString("parent_id")) && (!cs || m.optBoolean("upgradable"))
					&& (m.optString("name").contains(val) || m.optString("mobile").contains(val))) {
				rows.add(memberRow(m));
			}
		}
		return page(rows, pageNo("n_page", 1), 10);
	}

	private Object allMembers() throws Exception {
		List<JSONObject> rows = new ArrayList<>();
		if (!params.containsKey("n_page") && !params.containsKey("member_id")) {
			// No params at all: the "上线" view, the leaders above the session member.
			for (JSONObject m = member(me()); m.has("parent_id"); ) {
				m = member(m.getString("parent_id"));
				rows.add(memberRow(m).put("is_shangxian", 1));
			}
			return page(rows, 1, 10);
		}
		String owner = memberOrMe();
		String lv = params.get("member_lv_id");
		String agency = params.get("agency_id");
		for (JSONObject m : list("members")) {
			if (owner.equals(m.optString("parent_id"))
					&& (!has("member_lv_id") || ((has("agency_id") || !m.has("agency_id")) && lv.equals(m.optString("member_lv_id"))))
					&& (!has("agency_id") || agency.equals(m.optString("agency_id")))) {
				rows.add(memberRow(m).put("is_shangxian", 0));
			}
		}
		return page(rows, pageNo("n_page", 1), 10);
	}

	private Object father() throws Exception {
		JSONObject m = member(memberOrMe());
		if (!m.has("parent_id")) {
			throw new Fail("没有上级领导");
		}
		return memberRow(member(m.getString("parent_id"))).put("is_shangxian", 1);
	}

	private Object upgrade() throws Exception {
		JSONObject m = member(params.get("member_id"));
		if (!me().equals(m.optString("parent_id"))) {
			throw new Fail("该会员不是您的客户");
		}
		if (!m.optBoolean("upgradable")) {
			throw new Fail("该会员不能升级");
		}
		if (!has("code")) {
			throw new Fail("请输入升级码");
		}
		JSONObject c = need("upgrade_codes", "code", params.get("code"), "升级码错误");
		if (c.optBoolean("used")) {
			throw new Fail("升级码已被使用");
		}
		c.put("used", true).put("member_id", m.getString("member_id"));
		m.put("agency_id", c.getString("agency_id")).put("upgradable", false);
		return memberRow(m);
	}

	/** The member's addresses, the default one first. */
	private JSONArray receivers(String memberId) throws Exception {
		JSONArray out = new JSONArray();
		for (int pass = 0; pass < 2; pass++) {
			for (JSONObject a : list("addresses")) {
				if (a.getString("member_id").equals(memberId) && "1".equals(a.optString("def_addr")) == (pass == 0)) {
					out.put(a);
				}
			}
		}
		return out;
	}

	private JSONObject address(String addrId) throws Exception {
		return need("addresses", "addr_id", addrId, "收货地址不存在");
	}

	/** Makes the address the default, or deletes it (its member's first one left becomes default). */
	private Object setDefaultAddress(String addrId, boolean delete) throws Exception {
		JSONObject target = address(addrId);
		String owner = target.getString("member_id");
		JSONArray all = db.getJSONArray("addresses");
		if (delete) {
			all.remove(list("addresses").indexOf(target));
			JSONArray left = receivers(owner);
			if (!"1".equals(target.optString("def_addr")) || left.length() == 0) {
				return left;
			}
			target = left.getJSONObject(0);
		}
		for (JSONObject a : list("addresses")) {
			if (a.getString("member_id").equals(owner)) {
				a.put("def_addr", a == target ? "1" : "0");
			}
		}
		return receivers(owner);
	}

	private Object verifyPayPassword() throws Exception {
		JSONObject m = member(me());
		String id = m.getString("member_id");
		int misses = payMisses.getOrDefault(id, 0);
		int code;
		if (misses >= 3) {
			code = 2;
		} else if (!m.optString("pay_password").isEmpty() && m.optString("pay_password").equals(params.get("pay_password"))) {
			payMisses.remove(id);
			code = 0;
		} else {
			payMisses.put(id, ++misses);
			code = misses >= 3 ? 2 : 1;
		}
		return o("error_code", String.valueOf(code), "msg", new String[] {"验证成功", "支付密码错误", "支付密码错误超过3次"}[code],
				"left_times", 3 - payMisses.getOrDefault(id, 0));
	}

	// ---- orders ----

	/** 1 unpaid, 2 finished, 3 paid but not finished, 4 refunded or cancelled. */
	private static int typeOf(JSONObject o) {
		String status = o.optString("status");
		return "dead".equals(status) ? 4 : "finish".equals(status) ? 2 : "1".equals(o.optString("pay_status")) ? 3 : 1;
	}

	/** Orders of the member's downline (partner orders), or the member's own; newest first. */
	private List<JSONObject> ordersOf(String memberId, boolean own, String type) throws Exception {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject o : list("orders")) {
			JSONObject buyer = member(o.getString("member_id"));
			boolean mine = own ? buyer.getString("member_id").equals(memberId) : below(buyer, memberId);
			if (mine && (type == null || type.isEmpty() || "0".equals(type) || type.equals(String.valueOf(typeOf(o))))) {
				out.add(0, o);
			}
		}
		return out;
	}

	private JSONObject orderRow(JSONObject o, double total) throws Exception {
		JSONObject buyer = member(o.getString("member_id"));
		JSONArray agents = new JSONArray();
		for (JSONObject m = buyer; m.has("parent_id"); ) {
			m = member(m.getString("parent_id"));
			if (m.has("agency_id")) {
				agents.put(o("lv", m.getInt("agency_id"), "name", m.optString("name")));
			}
		}
		String id = o.getString("order_id");
		String status = o.getString("status");
		String payStatus = o.getString("pay_status");
		String amount = o.getString("total");
		return o("order_id", id, "vip_name", buyer.optString("name").isEmpty() ? buyer.optString("uname") : buyer.getString("name"),
				"login_name", buyer.optString("uname"), "member_id", buyer.getString("member_id"),
				"import_money", o.getString("commission"), "total", money(total), "total_amount", amount,
				"status", status, "pay_status", payStatus, "createtime", o.optString("time"), "type", String.valueOf(typeOf(o)),
				"order", o("order_id", id, "status", status, "pay_status", payStatus, "total_amount", amount),
				"lv", o("agency_list", o("list", agents), "kuaidi_name", o.optString("kuaidi"), "kuaidi_no", o.optString("kuaidi_no")));
	}

	/** Rows whose "total" is the commission of all the given orders. */
	private List<JSONObject> orderRows(List<JSONObject> orders) throws Exception {
		double total = 0;
		for (JSONObject o : orders) {
			total += o.getDouble("commission");
		}
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject o : orders) {
			rows.add(orderRow(o, total));
		}
		return rows;
	}

	private Object orderList() throws Exception {
		List<JSONObject> orders = ordersOf(memberOrMe(), has("member_id"), params.get("type"));
		return page(orderRows(orders), pageNo("page_no", 1), pageNo("page_size", 20));
	}

	/** Partner orders of the type whose buyer (name, login name, mobile) or order id holds "value". */
	private List<JSONObject> matching(String type, boolean byBuyer, boolean byId) throws Exception {
		String v = params.getOrDefault("value", "").trim();
		List<JSONObject> hits = new ArrayList<>();
		for (JSONObject o : ordersOf(me(), false, type)) {
			JSONObject b = member(o.getString("member_id"));
			if (byBuyer && (b.optString("name").contains(v) || b.optString("uname").contains(v) || b.optString("mobile").contains(v))
					|| byId && o.getString("order_id").contains(v)) {
				hits.add(o);
			}
		}
		return hits;
	}

	private Object findOrders() throws Exception {
		return new JSONArray(orderRows(matching(params.get("type"), true, true)));
	}

	/** comtype "0" matches the order id, otherwise the buyer; 10 a page, with the total count. */
	private Object searchOrders() throws Exception {
		boolean byBuyer = !"0".equals(params.get("comtype"));
		List<JSONObject> rows = orderRows(matching(null, byBuyer, !byBuyer));
		for (JSONObject row : rows) {
			row.put("money", row.getString("total_amount"));
		}
		extra.put("total_results", rows.size());
		return page(rows, pageNo("n_page", 1), 10);
	}

	private JSONObject order(String id) throws Exception {
		return need("orders", "order_id", id, "订单不存在");
	}

	private Object submitOrder() throws Exception {
		me();
		JSONObject o = order(params.get("order_id"));
		if (!"active".equals(o.getString("status"))) {
			throw new Fail("dead".equals(o.getString("status")) ? "订单已作废" : "订单已完成");
		}
		return orderRow(o.put("status", "finish"), 0).put("msg", "订单已完成");
	}

	private Object orderDetail() throws Exception {
		JSONObject o = order(params.get("tid"));
		return orderRow(o, 0).put("pay_status", "1".equals(o.getString("pay_status")) ? "PAY_FINISH" : "PAY_NO")
				.put("items", o.optJSONArray("items")).put("pay_app_id", o.optString("pay_app_id"));
	}

	// ---- cart ----

	private JSONObject cart() throws Exception {
		me();
		return db.getJSONObject("cart");
	}

	private JSONObject goods(String id) throws Exception {
		return need("goods", "goods_id", id, "商品不存在：" + id);
	}

	private List<JSONObject> cartItems() throws Exception {
		return rows(cart().getJSONArray("items"));
	}

	private double costItem() throws Exception {
		double sum = 0;
		for (JSONObject it : cartItems()) {
			sum += goods(it.getString("goods_id")).getDouble("price") * it.getInt("quantity");
		}
		return sum;
	}

	private JSONObject coupon() throws Exception {
		return find("coupons", "coupon", cart().optString("coupon"));
	}

	/** The applied coupon's deduction, 0 when it does not apply to the cart as it is now. */
	private double deduction(double costItem) throws Exception {
		JSONObject c = coupon();
		return c != null && costItem >= c.getDouble("min") ? Math.min(c.getDouble("amount"), costItem) : 0;
	}

	private static double freight(JSONObject delivery, double costItem) {
		return delivery.has("free_over") && costItem >= delivery.optDouble("free_over") ? 0 : delivery.optDouble("money");
	}

	private String cartHash() throws Exception {
		return md5(cart().toString());
	}

	private JSONObject cartList() throws Exception {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject it : cartItems()) {
			JSONObject g = goods(it.getString("goods_id"));
			rows.add(o("obj_type", it.getString("obj_type"), "obj_ident", it.getString("obj_ident"), "goods_id", g.getString("goods_id"),
					"name", g.getString("name"), "price", money(g.getDouble("price")), "quantity", it.getInt("quantity"), "img", g.optString("img")));
		}
		double cost = costItem();
		return o("items", page(rows, pageNo("n_page", 1), 10), "count", rows.size(), "total_amount", money(cost),
				"deduct_amount", money(deduction(cost)), "coupon", cart().optString("coupon"), "md5_cart_info", cartHash());
	}

	private JSONObject delivery(String shipping) throws Exception {
		String id = json(shipping).optString("id");
		return id.isEmpty() ? null : need("deliveries", "dt_id", id, "配送方式不存在");
	}

	private JSONObject payment(String payJson) throws Exception {
		String id = json(payJson).optString("pay_app_id");
		return id.isEmpty() ? null : need("payments", "app_id", id, "支付方式不存在");
	}

	private JSONObject totals(JSONObject delivery, int points) throws Exception {
		double cost = costItem();
		double pmt = deduction(cost);
		double freight = delivery == null ? 0 : freight(delivery, cost);
		double pointMoney = Math.min(points * db.optDouble("point_rate", 0.01), cost + freight - pmt);
		return o("cost_item", money(cost), "cost_freight", money(freight), "pmt_amount", money(pmt),
				"point_amount", money(pointMoney), "total_amount", money(cost + freight - pmt - pointMoney),
				"pmt_order_info", pmt > 0 ? "优惠券：" + coupon().getString("name") + "，优惠¥" + money(pmt) : null);
	}

	private Object cartTotal() throws Exception {
		JSONObject pay = payment(params.get("payment[pay_app_id]"));
		String addrId = json(params.get("address")).optString("addr_id");
		if (!addrId.isEmpty()) {
			address(addrId);
		}
		return totals(delivery(params.get("shipping")), 0).put("pay_app_id", pay == null ? "" : pay.getString("app_id"));
	}

	private Object checkout() throws Exception {
		if (cartItems().isEmpty()) {
			throw new Fail("购物车是空的");
		}
		JSONArray goods = new JSONArray();
		for (JSONObject it : cartItems()) {
			JSONObject g = goods(it.getString("goods_id"));
			JSONObject product = o("goods_id", g.getString("goods_id"), "product_id", g.getString("product_id"),
					"name", g.getString("name"), "thumbnail_url", g.optString("img"),
					"price", o("buy_price", money(g.getDouble("price")), "price", money(g.getDouble("mktprice"))));
			goods.put(o("obj_type", "goods", "obj_ident", it.getString("obj_ident"), "quantity", it.getInt("quantity"),
					"obj_items", o("products", new JSONArray().put(product))));
		}
		JSONArray coupons = new JSONArray();
		JSONObject c = coupon();
		if (c != null) {
			coupons.put(o("coupon", c.getString("coupon"), "name", c.getString("name")));
		}
		return o("md5_cart_info", cartHash(), "aCart", o("object", o("goods", goods, "coupon", coupons)),
				"tip", new JSONArray().put(o("dt_ids", list("deliveries").get(0).getInt("dt_id"))),
				"point_dis_html", o("max_discount_value", member(me()).optInt("point"), "discount_rate", db.optDouble("point_rate", 0.01)),
				"trigger_tax", false, "total", totals(null, 0));
	}

	private Object deliveries() throws Exception {
		String area = params.getOrDefault("area", "").trim();
		if (area.isEmpty() || "null".equals(area)) {
			throw new Fail("请先选择收货地址");
		}
		double cost = costItem();
		JSONArray out = new JSONArray();
		for (JSONObject d : list("deliveries")) {
			String fee = money(freight(d, cost));
			String name = d.getString("dt_name");
			JSONObject ship = o("id", d.getInt("dt_id"), "has_cod", "false", "dt_name", name, "money", fee);
			out.put(o("dt_id", d.getString("dt_id"), "dt_name", name, "money", fee, "has_cod", "false",
					"detail", "运费：¥" + fee, "shipping", ship.toString()));
		}
		return out;
	}

	private Object addCoupon() throws Exception {
		JSONObject c = need("coupons", "coupon", params.getOrDefault("coupon", ""), "优惠券不存在");
		if (costItem() < c.getDouble("min")) {
			throw new Fail("订单金额未满" + money(c.getDouble("min")) + "元，不能使用该优惠券");
		}
		cart().put("coupon", c.getString("coupon"));
		return o("md5_cart_info", cartHash(), "coupon_info", new JSONArray().put(o("coupon", c.getString("coupon"), "name", c.getString("name"))));
	}

	private Object cartRemove() throws Exception {
		String type = params.getOrDefault("obj_type", "");
		String ident = params.getOrDefault("obj_ident", "");
		JSONObject cart = cart();
		if ("coupon".equals(type)) {
			String now = cart.optString("coupon");
			if (now.isEmpty() || (!ident.isEmpty() && !ident.equals(now))) {
				throw new Fail("购物车中没有该优惠券");
			}
			cart.put("coupon", "");
		} else {
			int at = -1;
			List<JSONObject> items = cartItems();
			for (int i = 0; i < items.size(); i++) {
				if (items.get(i).getString("obj_type").equals(type) && items.get(i).getString("obj_ident").equals(ident)) {
					at = i;
				}
			}
			if (at < 0) {
				throw new Fail("购物车中没有该商品");
			}
			cart.getJSONArray("items").remove(at);
		}
		params.remove("n_page");
		return cartList();
	}

	// ---- order creation and payment ----

	private Object payments() throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject pay : list("payments")) {
			pay = new JSONObject(pay.toString());
			if ("deposit".equals(pay.getString("app_id")) && session != null) {
				pay.put("app_pay_brief", "余额：¥" + money(member(session).optDouble("deposit", 0)));
			}
			out.put(pay);
		}
		return out;
	}

	private Object createOrder() throws Exception {
		JSONObject payer = member(me());
		if (cartItems().isEmpty()) {
			throw new Fail("购物车是空的");
		}
		if (has("md5_cart_info") && !params.get("md5_cart_info").equals(cartHash())) {
			throw new Fail("购物车已变更，请重新结算");
		}
		JSONObject pay = payment(params.get("payment[pay_app_id]"));
		JSONObject delivery = delivery(params.get("shipping"));
		if (pay == null || delivery == null) {
			throw new Fail(pay == null ? "请选择支付方式" : "请选择配送方式");
		}
		JSONObject addr = address(json(params.get("address")).optString("addr_id"));
		JSONObject buyer = member(memberOrMe());
		int points = Math.max(0, Math.min((int) number(params.getOrDefault("point", "0")), payer.optInt("point")));
		JSONObject t = totals(delivery, points);
		JSONArray lines = new JSONArray();
		for (JSONObject it : cartItems()) {
			JSONObject g = goods(it.getString("goods_id"));
			lines.put(o("goods_id", g.getString("goods_id"), "name", g.getString("name"), "price", money(g.getDouble("price")),
					"quantity", it.getInt("quantity")));
		}
		String id = String.valueOf(++orderSeq);
		String amount = t.getString("total_amount");
		db.getJSONArray("orders").put(o("order_id", id, "member_id", buyer.getString("member_id"), "total", amount,
				"status", "active", "pay_status", "0", "commission", money(buyer == payer ? 0 : t.getDouble("cost_item") * db.optDouble("commission_rate", 0)),
				"time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()), "items", lines,
				"cost_item", t.getString("cost_item"), "cost_freight", t.getString("cost_freight"), "pmt_amount", t.getString("pmt_amount"),
				"pay_app_id", pay.getString("app_id"), "addr_id", addr.getString("addr_id"), "memo", params.getOrDefault("memo", "")));
		payer.put("point", payer.optInt("point") - points);
		cart().put("items", new JSONArray()).put("coupon", "");
		return o("total_amount", amount,
				"payinfo", o("pay_app_id", pay.getString("app_id"), "payment_name", pay.getString("app_display_name"),
						"app_pay_type", pay.getString("app_pay_type")),
				"order_objects", new JSONArray().put(o("order_id", id, "total_amount", amount, "member_id", buyer.getString("member_id"))));
	}

	/** The order to pay, checked against the amount the app sends. */
	private JSONObject orderToPay() throws Exception {
		JSONObject o = order(params.get("payment_order_id"));
		if ("dead".equals(o.getString("status"))) {
			throw new Fail("订单已作废");
		}
		if (has("payment_cur_money") && Math.abs(number(params.get("payment_cur_money")) - o.getDouble("total")) > 0.005) {
			throw new Fail("支付金额与订单金额不符");
		}
		return o;
	}

	private Object doPayment() throws Exception {
		String me = me();
		JSONObject o = orderToPay();
		JSONObject pay = need("payments", "app_id", params.getOrDefault("payment_pay_app_id", o.optString("pay_app_id")), "支付方式不存在");
		String app = pay.getString("app_id");
		boolean paid = "1".equals(o.getString("pay_status"));
		String id = o.getString("order_id");
		String amount = o.getString("total");
		JSONObject data = o("order_id", id, "total_amount", amount,
				"order", o("order_id", id, "total_amount", amount, "pay_app_id", app, "status", o.getString("status")));
		if (has("pay_object")) {
			// The app reports a finished SDK payment. No payment service stands behind this
			// server, so it takes the app's word and marks the order paid.
			o.put("pay_status", "1").put("pay_app_id", app);
			return data.put("pay_app_id", app).put("msg", paid ? "订单已支付成功" : "支付成功");
		}
		if (paid) {
			throw new Fail("订单已支付");
		}
		o.put("pay_app_id", app);
		if ("deposit".equals(app)) {
			JSONObject payer = member(has("member_id") ? params.get("member_id") : me);
			double deposit = payer.optDouble("deposit", 0);
			if (deposit + 0.005 < o.getDouble("total")) {
				throw new Fail("预存款余额不足");
			}
			payer.put("deposit", money(deposit - o.getDouble("total")));
			o.put("pay_status", "1");
			return data.put("msg", "支付成功").put("deposit", payer.getString("deposit"));
		}
		if ("offline".equals(pay.optString("app_pay_type"))) {
			return data.put("msg", "下单成功，请在收货时付款");
		}
		// SDK payments: the app starts that SDK with these fields; the order stays unpaid.
		return data.put("pay_app_id", app).put("payment_id", "P" + id).put("subject", "订单" + id).put("body", "商城订单");
	}

	private Object weixinPay() throws Exception {
		me();
		String target = "recharge";
		String amount;
		if (target.equals(params.get("pay_object"))) {
			amount = money(number(params.getOrDefault("payment_cur_money", "0")));
			if (number(amount) <= 0) {
				throw new Fail("充值金额必须大于0");
			}
		} else {
			JSONObject o = orderToPay();
			if ("1".equals(o.getString("pay_status"))) {
				throw new Fail("订单已支付");
			}
			target = o.getString("order_id");
			amount = o.getString("total");
		}
		JSONObject wx = db.getJSONObject("wxpay");
		String paymentId = System.currentTimeMillis() + String.valueOf(100 + random.nextInt(900));
		String prepay = "wx" + md5(paymentId).substring(0, 28);
		String nonce = md5(paymentId + random.nextLong());
		String stamp = String.valueOf(System.currentTimeMillis() / 1000);
		String partner = wx.getString("partnerid");
		String key = wx.getString("api_key");
		String sign = md5("appid=&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=" + partner + "&prepayid=" + prepay
				+ "&timestamp=" + stamp + "&key=" + key).toUpperCase(Locale.ROOT);
		return o("prepayid", prepay, "pay_sign", sign, "nonce_str", nonce, "timestamp", stamp, "partnerid", partner,
				"payment_id", paymentId, "order_id", target, "total_amount", amount);
	}

	// ---- micro shop ----

	private Object shopDetail() throws Exception {
		JSONObject shop = need("shops", "member_id", memberOrMe(), "该会员还没有开店");
		return o("data", new JSONObject(shop.toString()).put("specials", db.getJSONArray("specials")));
	}

	private JSONObject special(String id) throws Exception {
		return need("specials", "special_id", id, "专题不存在");
	}

	private Object specialGoods() throws Exception {
		need("shops", "member_id", me(), "您还没有开店");
		JSONArray out = new JSONArray();
		for (JSONObject g : list("goods")) {
			String id = g.getString("goods_id");
			JSONArray in = new JSONArray();
			for (JSONObject sp : list("specials")) {
				if (sp.getJSONArray("goods").toString().contains("\"" + id + "\"")) {
					in.put(o("special_id", sp.getString("special_id"), "special_name", sp.getString("special_name")));
				}
			}
			out.put(o("goods_id", id, "product_id", g.getString("product_id"), "marketable", g.optBoolean("marketable"),
					"ipad_image_url", g.optString("img"), "special_id", in,
					"goods", o("goods_id", id, "name", g.getString("name"), "img", g.optString("img"), "price", money(g.getDouble("price")))));
		}
		return out;
	}

	/** With special_id adds the goods to that special; without it removes them from every special. */
	private Object editProducts() throws Exception {
		me();
		List<String> ids = new ArrayList<>();
		for (String id : params.getOrDefault("goods_id", "").split(",")) {
			if (!id.trim().isEmpty()) {
				ids.add(goods(id).getString("goods_id"));
			}
		}
		if (ids.isEmpty()) {
			throw new Fail("请选择商品");
		}
		JSONObject target = has("special_id") ? special(params.get("special_id")) : null;
		for (JSONObject sp : list("specials")) {
			if (target != null && sp != target) {
				continue;
			}
			JSONArray kept = new JSONArray();
			JSONArray old = sp.getJSONArray("goods");
			for (int i = 0; i < old.length(); i++) {
				if (!ids.contains(old.getString(i))) {
					kept.put(old.getString(i));
				}
			}
			for (String id : target != null ? ids : new ArrayList<String>()) {
				kept.put(id);
			}
			sp.put("goods", kept);
		}
		return target != null ? target : db.getJSONArray("specials");
	}

	private Object editSpecial() throws Exception {
		me();
		JSONObject sp = special(params.get("special_id"));
		if (!has("special_name")) {
			throw new Fail("专题名称不能为空");
		}
		return sp.put("special_name", params.get("special_name").trim());
	}
}
