// Stands in for the app's backend: the rules of every endpoint (query m, c, a; POST form fields) that backend.Backend serves.
package backend;

import static backend.Backend.*;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 接口规则。code "200" 表示成功，否则 msg 说明原因；token 无效时 code 为 "401"。
 */
final class Api {
	private static final SecureRandom RND = new SecureRandom();
	private static final String[] LIST = { "id", "jid", "oid", "address", "phone", "price", "go_time", "status", "status_msg",
			"is_pay", "paycode", "paycode_msg", "is_dala", "is_smxd", "is_zuofei", "zuofei_mess", "yh_amount", "amount", "beizhu",
			"cartype", "carpn", "addtime" };
	private static final String[] VIEW = { "id", "jid", "oid", "address", "phone", "price", "go_time", "status", "ststus_msg",
			"is_pay", "paycode", "paycode_msg", "is_dala", "is_smxd", "is_zuofei", "zuofei_mess", "yh_amount", "amount",
			"is_commented", "comment_content", "comment_time", "clear_star", "time_star", "attitude_star", "appearance_star",
			"base_url", "consignee", "cartype", "carpn", "addtime", "beizhu", "lat", "lng", "start_xc_time", "end_xc_time",
			"start_xc_img", "end_xc_img" };
	private static final String[] STARS = { "clear_star", "time_star", "attitude_star", "appearance_star" };

	static Object call(Map<String, String> p) {
		String a = p.get("m") + "/" + p.get("c") + "/" + p.get("a");
		if (a.equals("vs1/user/login")) {
			return login(p);
		}
		if (a.equals("vs1/public/version")) {
			return m("code", "200", "msg", "获取成功", "version", m("version", version.get("version"), "url", version.get("url")));
		}
		Map<String, String> t = null;
		for (Map<String, String> x : techs.values()) {
			if (!x.get("token").isEmpty() && x.get("token").equals(p.get("token"))) {
				t = x;
			}
		}
		boolean html = a.equals("vs1/user/gettongji") || a.equals("vs1/user/getcjwt");
		if (t == null) {
			return html ? page("登录已失效", "<p>登录已失效，请重新登录后再打开本页。</p>") : m("code", "401", "msg", "登录已失效，请重新登录");
		}
		String uid = t.get("uid");
		Map<String, String> o = orders.get(p.get("order_id"));
		if (o != null && !uid.equals(o.get("jid"))) {
			o = null;
		}
		int st = o == null ? 0 : Integer.parseInt(o.get("status"));
		switch (a) {
		case "vs1/order/getlist": {
			String s = p.getOrDefault("status", "0");
			if (!s.matches("[023]")) {
				return no("订单状态参数错误");
			}
			List<Object> rows = new ArrayList<Object>();
			for (Map<String, String> x : orders.values()) {
				int xs = Integer.parseInt(x.get("status"));
				if (uid.equals(x.get("jid")) && (s.equals("0") || s.equals("2") && xs >= 10 && xs <= 50 || s.equals("3") && xs == 60)) {
					rows.add(0, pick(x, LIST));// 新的在前
				}
			}
			int pages = Math.max(1, (rows.size() + 9) / 10), pg = p.getOrDefault("p", "1").matches("\\d+") ? Integer.parseInt(p.get("p")) : 1;
			int from = Math.min(rows.size(), Math.max(0, (pg - 1) * 10));
			return ok("获取成功", "data", m("count", String.valueOf(rows.size()), "list", rows.subList(from, Math.min(rows.size(), from + 10)), "total_page", pages));
		}
		case "vs1/order/getview": {
			if (o == null) {
				return no("订单不存在");
			}
			Map<String, Object> view = pick(o, VIEW);
			view.put("addtime", time(Long.parseLong(o.get("addtime"))));// getview sends the order's time as text
			return ok("获取成功", "view", view);
		}
		case "vs1/order/qrorder":
			return move(o, st == 10, "20", "接单成功", "该订单当前不能接单");
		case "vs1/order/cancelorder":
			if (p.getOrDefault("intro", "").trim().isEmpty()) {
				return no("请填写取消订单的原因");
			}
			if (o != null && (st == 10 || st == 20)) {
				o.put("is_zuofei", "1");
				o.put("zuofei_mess", p.get("intro").trim());
			}
			return move(o, st == 10 || st == 20, "70", "订单已取消", "该订单当前不能取消");
		case "vs1/order/washbegin":
		case "vs1/order/washover": {
			boolean begin = a.endsWith("washbegin");
			String kind = begin ? "start" : "end", ext = ext(p.get("base64str"));
			if (o == null || st != (begin ? 20 : 30)) {
				return no(o == null ? "订单不存在" : begin ? "该订单当前不能开始施工" : "该订单当前不能结束施工");
			}
			if (ext == null) {
				return no("请上传施工照片（JPEG 或 PNG）");
			}
			String path = "upload/xc/" + o.get("id") + "_" + kind + "_" + (++seq) + "." + ext;
			images.put(path, Base64.getMimeDecoder().decode(p.get("base64str")));
			o.put(kind + "_xc_img", path);
			o.put(kind + "_xc_time", time(System.currentTimeMillis() / 1000));
			o.put("status", begin ? "30" : "40");
			return ok(begin ? "已开始施工" : "施工已完成", "imgurl", path, "base_url", BASE, "picid", String.valueOf(seq),
					"start_xc_time", o.get("start_xc_time"), "end_xc_time", o.get("end_xc_time"));
		}
		case "vs1/order/finished":
			return move(o, st == 40 || st == 50, "60", "订单已完成", "该订单当前不能完成");
		case "vs1/user/getinfo":
			return ok("获取成功", "info", m("username", t.get("phone"), "nickname", t.get("nickname"), "job_number", t.get("job_number"),
					"dongjie", "0", "address", t.get("address"), "lat", t.get("lat"), "lng", t.get("lng"), "qq", t.get("qq"),
					"phone", t.get("phone"), "sex", t.get("sex"), "money", t.get("money")),
					"head_img", t.get("head_img"), "baseurl", BASE);
		case "vs1/user/getcomments": {
			double[] avg = stars(uid);
			return ok("获取成功", "data", m("stars", avg[4], "time_star", avg[1], "clear_star", avg[0], "attitude_star", avg[2], "appearance_star", avg[3]));
		}
		case "vs1/user/getgpsinfo":
			return ok("获取成功", "carpn", car(uid));
		case "vs1/user/gpsbind": {
			String pn = p.getOrDefault("carpn", "");
			if (!car(uid).isEmpty()) {
				return no("请先解除已绑定的车辆");
			}
			if (!cars.containsKey(pn)) {
				return no("没有找到该车辆，请从空闲车辆中选择");
			}
			if (!"0".equals(cars.get(pn))) {
				return no("该车辆已被其他技师绑定");
			}
			cars.put(pn, uid);
			return ok("绑定成功");
		}
		case "vs1/user/delgps":
			if (car(uid).isEmpty()) {
				return no("您还没有绑定车辆");
			}
			cars.put(car(uid), "0");
			return ok("解除绑定成功");
		case "vs1/user/getgpslist": {
			List<String> free = new ArrayList<String>();
			for (Map.Entry<String, String> c : cars.entrySet()) {
				if ("0".equals(c.getValue())) {
					free.add(c.getKey());
				}
			}
			java.util.Collections.sort(free);
			return ok("获取成功", "data", free);
		}
		case "vs1/user/updateimg": {
			String ext = ext(p.get("base64str"));
			if (ext == null) {
				return no("请上传 JPEG 或 PNG 图片");
			}
			String path = "upload/head/" + uid + "_" + (++seq) + "." + ext;
			images.put(path, Base64.getMimeDecoder().decode(p.get("base64str")));
			t.put("head_img", path);
			return ok("头像修改成功", "baseurl", BASE, "head_img", path);
		}
		case "vs1/user/getqrcode":
			return ok("获取成功", "qrcodeurl", "upload/qr/" + uid + ".png", "baseurl", BASE);
		case "vs1/user/editpass":
			if (!t.get("password").equals(p.get("oldpass"))) {
				return no("原密码错误");
			}
			if (p.getOrDefault("newpass1", "").isEmpty()) {
				return no("新密码不能为空");
			}
			if (!p.get("newpass1").equals(p.get("newpass2"))) {
				return no("两次输入的新密码不一致");
			}
			t.put("password", p.get("newpass1"));
			return ok("密码修改成功");
		case "vs1/user/tsjy":
			if (p.getOrDefault("content", "").trim().isEmpty()) {
				return no("请填写您的建议");
			}
			suggestions.add(uid + ": " + p.get("content").trim());
			return ok("提交成功，感谢您的建议");
		case "vs1/user/gettongji":
		case "vs1/user/getcjwt":
			return page(a.endsWith("tongji") ? "个人统计" : "常见问题", a.endsWith("tongji") ? tongji(t) : faq(t));
		case "vs1/user/getmoney":
			return ok("获取成功", "money", Double.valueOf(t.get("money")));
		case "vs1/order/chongzhi": {
			String amount = p.getOrDefault("amount", "");
			if (!amount.matches("\\d{1,6}(\\.\\d{1,2})?") || cents(amount) <= 0) {
				return no("请选择或输入正确的充值金额");
			}
			return order(uid, "recharge", money(cents(amount)), "", "", "");
		}
		case "pay/Pay/dopay":
			return pay(t, p);
		case "vs1/user/chongzhi": {
			Map<String, String> v = vouchers.get(p.getOrDefault("pn", "").trim());
			if (p.getOrDefault("phone", "").trim().isEmpty()) {
				return no("手机号不能为空");
			}
			if (v == null || !v.get("pwd").equals(p.get("pwd"))) {
				return no("卡号或密码错误");
			}
			if (!v.get("used").isEmpty()) {
				return no("该代金券已使用");
			}
			v.put("used", p.get("phone").trim());
			t.put("money", money(cents(t.get("money")) + cents(v.get("value"))));
			return ok("充值成功，" + v.get("value") + "元已到账", "money", Double.valueOf(t.get("money")));
		}
		case "vs1/user/getcouponsales": {
			List<Object> list = new ArrayList<Object>();
			for (Map<String, String> k : packs) {
				if (k.get("saletype").equals(p.get("saletype"))) {
					list.add(m("desc", k.get("desc"), "number", Integer.valueOf(k.get("number")), "price", Double.valueOf(k.get("price")),
							"package_name", k.get("package_name")));
				}
			}
			return p.getOrDefault("saletype", "").matches("[01]") ? ok("获取成功", "coupon_sales", list) : no("套餐类型参数错误");
		}
		case "vs1/order/user_sms":
			if (!p.getOrDefault("phone", "").matches("1\\d{10}")) {
				return no("请输入正确的手机号");
			}
			outbox.put(p.get("phone"), String.format("%06d", RND.nextInt(1000000)));
			return ok("验证码已发送");
		case "vs1/order/user_sms_ok":
			return sms(p) ? ok("验证成功") : no("验证码错误");
		case "vs1/order/creorder":
		case "vs1/order/storder": {
			boolean cardsale = a.endsWith("storder");
			Map<String, String> k = null;
			for (Map<String, String> x : packs) {
				if (x.get("saletype").equals(cardsale ? "1" : "0") && x.get("package_name").equals(p.get("packname"))) {
					k = x;
				}
			}
			if (k == null) {
				return no("请选择套餐");
			}
			if (!sms(p)) {
				return no("验证码错误");
			}
			Set<String> pns = new LinkedHashSet<String>();
			if (cardsale) {
				for (String pn : p.getOrDefault("pns", "").split(",")) {
					if (!pn.trim().isEmpty()) {
						pns.add(pn.trim());
					}
				}
				for (String pn : pns) {
					if (!uid.equals(cards.get(pn))) {
						return no("卡券 " + pn + " 不可用");
					}
				}
				if (pns.size() != Integer.parseInt(k.get("number"))) {
					return no("该套餐需要选择 " + k.get("number") + " 张卡券");
				}
			}
			outbox.remove(p.get("phone"));// 验证码只能下单一次
			return order(uid, cardsale ? "card" : "coupon", k.get("price"), p.get("phone"), k.get("package_name"), String.join(",", pns));
		}
		case "vs1/user/getkqlist": {
			List<String> mine = new ArrayList<String>();
			for (Map.Entry<String, String> c : cards.entrySet()) {
				if (uid.equals(c.getValue())) {
					mine.add(c.getKey());
				}
			}
			return ok("获取成功", "list", mine);
		}
		default:
			return m("code", "404", "msg", "接口不存在");
		}
	}

	private static Object login(Map<String, String> p) {
		if (!"pwd_login".equals(p.get("act"))) {
			return no("不支持的登录方式");
		}
		String u = p.getOrDefault("username", "").trim(), pw = p.getOrDefault("password", "");
		if (u.isEmpty() || pw.isEmpty()) {
			return no("手机号和密码不能为空");
		}
		for (Map<String, String> t : techs.values()) {
			if (t.get("phone").equals(u)) {
				if (!t.get("password").equals(pw)) {
					return no("密码错误");
				}
				byte[] b = new byte[16];
				RND.nextBytes(b);
				t.put("token", hex(b));// 新登录使旧 token 失效
				return ok("登录成功", "token", t.get("token"), "uid", t.get("uid"), "baseurl", BASE, "head_img", t.get("head_img"),
						"money", Double.valueOf(t.get("money")));
			}
		}
		return no("该手机号未注册");
	}

	/** 充值单与卡券单：下单后用 dopay 支付。 */
	private static Object order(String uid, String kind, String amount, String phone, String pack, String pns) {
		String oid = String.valueOf(++seq);
		pays.put(oid, new java.util.HashMap<String, String>(Map.of("oid", oid, "uid", uid, "kind", kind, "amount", amount,
				"phone", phone, "pack", pack, "pns", pns, "paid", "0")));
		return ok("下单成功", "oid", oid, "uid", uid, "str", pns);
	}

	private static Object pay(Map<String, String> t, Map<String, String> p) {
		Map<String, String> o = pays.get(p.get("oid"));
		if (o == null || !o.get("uid").equals(t.get("uid")) || !o.get("uid").equals(p.get("order_uid"))) {
			return no("订单不存在");
		}
		if (!"2".equals(p.get("member_type"))) {
			return no("会员类型错误");
		}
		if (o.get("paid").equals("1")) {
			return no("该订单已支付");
		}
		String act = p.getOrDefault("act", ""), subject = o.get("kind").equals("recharge") ? "余额充值" : o.get("pack");
		if (act.equals("aliPay")) {// 支付结果以支付平台的异步通知为准，替身里不会到来
			return ok("获取成功", "str", "out_trade_no=\"" + o.get("oid") + "\"&subject=\"" + subject + "\"&total_fee=\"" + o.get("amount")
					+ "\"&notify_url=\"" + BASE + "?m=pay&c=Pay&a=notify\"");
		}
		if (act.equals("weiPay")) {
			byte[] b = new byte[8];
			RND.nextBytes(b);
			Map<String, Object> w = m("partnerId", "YOUR_PARTNER_ID", "prepayId", "wx" + o.get("oid") + hex(b), "nonceStr", hex(b),
					"timeStamp", System.currentTimeMillis() / 1000, "packageValue", "Sign=WXPay", "appid", "YOUR_WECHAT_APP_ID");
			try {
				w.put("sign", hex(MessageDigest.getInstance("MD5").digest(json(w).getBytes("UTF-8"))).toUpperCase());
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			return ok("获取成功", "weiapy_param", w);
		}
		if (!act.equals("balancePay")) {
			return no("不支持的支付方式");
		}
		if (o.get("kind").equals("recharge")) {
			return no("充值订单不能用余额支付");
		}
		long left = cents(t.get("money")) - cents(o.get("amount"));
		if (left < 0) {
			return no("余额不足，请先充值");
		}
		for (String pn : o.get("pns").isEmpty() ? new String[0] : o.get("pns").split(",")) {
			if (!t.get("uid").equals(cards.get(pn))) {
				return no("卡券 " + pn + " 已售出");
			}
		}
		for (String pn : o.get("pns").isEmpty() ? new String[0] : o.get("pns").split(",")) {
			cards.put(pn, "");
		}
		t.put("money", money(left));
		o.put("paid", "1");
		return ok("支付成功", "oid", o.get("oid"), "uid", o.get("uid"), "money", Double.valueOf(t.get("money")));
	}

	private static Object move(Map<String, String> o, boolean allowed, String to, String done, String refused) {
		if (o == null) {
			return no("订单不存在");
		}
		if (!allowed) {
			return no(refused);
		}
		o.put("status", to);
		return ok(done);
	}

	private static boolean sms(Map<String, String> p) {
		String code = outbox.get(p.getOrDefault("phone", ""));
		return code != null && code.equals(p.get("smscode"));
	}

	/** base64str 是 JPEG 或 PNG 时给出扩展名，否则 null。 */
	private static String ext(String b64) {
		try {
			byte[] b = Base64.getMimeDecoder().decode(b64);
			if (b.length > 8 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
				return "png";
			}
			return b.length > 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8 ? "jpg" : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static String car(String uid) {
		for (Map.Entry<String, String> c : cars.entrySet()) {
			if (uid.equals(c.getValue())) {
				return c.getKey();
			}
		}
		return "";
	}

	/** 已评价订单四项评分的平均（一位小数），第五项是四项的平均。 */
	private static double[] stars(String uid) {
		double[] sum = new double[5];
		int n = 0;
		for (Map<String, String> o : orders.values()) {
			if (uid.equals(o.get("jid")) && "1".equals(o.get("is_commented"))) {
				n++;
				for (int i = 0; i < 4; i++) {
					sum[i] += Double.parseDouble(o.get(STARS[i]));
				}
			}
		}
		for (int i = 0; i < 4; i++) {
			sum[4] += sum[i] = n == 0 ? 0 : Math.round(sum[i] / n * 10) / 10.0;
		}
		sum[4] = Math.round(sum[4] / 4 * 10) / 10.0;
		return sum;
	}

	private static Map<String, Object> pick(Map<String, String> o, String[] keys) {
		Map<String, Object> r = m();
		for (String k : keys) {
			String v = o.get(k);
			if (k.endsWith("_star")) {
				r.put(k, v.isEmpty() ? 0.0 : Double.parseDouble(v));
			} else if (k.endsWith("tus_msg")) {
				r.put(k, label(o.get("status")));
			} else {
				r.put(k, k.equals("base_url") ? BASE : v);
			}
		}
		return r;
	}

	private static String label(String status) {
		switch (status) {
		case "10": return "待接单";
		case "20": return "已接单";
		case "30": return "施工中";
		case "40": return "施工完成";
		case "50": return "待结单";
		case "60": return "已完成";
		default: return "已取消";
		}
	}

	private static String tongji(Map<String, String> t) {
		int[] n = new int[8];
		long done = 0;
		for (Map<String, String> o : orders.values()) {
			if (t.get("uid").equals(o.get("jid"))) {
				int st = Integer.parseInt(o.get("status"));
				n[st / 10]++;
				n[0]++;
				done += st == 60 ? cents(o.get("amount")) : 0;
			}
		}
		double[] s = stars(t.get("uid"));
		return "<p>" + esc(t.get("nickname")) + "（工号 " + esc(t.get("job_number")) + "）</p><table border=1 cellpadding=6 style='border-collapse:collapse'>"
				+ row("全部订单", n[0]) + row("待接单", n[1]) + row("进行中", n[2] + n[3] + n[4] + n[5]) + row("已完成", n[6]) + row("已取消", n[7])
				+ row("已完成订单金额（元）", money(done)) + row("综合评分", s[4]) + row("账户余额（元）", t.get("money")) + "</table>";
	}

	private static String faq(Map<String, String> t) {
		int waiting = 0;
		for (Map<String, String> o : orders.values()) {
			waiting += t.get("uid").equals(o.get("jid")) && o.get("status").equals("10") ? 1 : 0;
		}
		String car = car(t.get("uid"));
		return "<p>" + esc(t.get("nickname")) + "，您好：</p>"
				+ "<h4>怎样接单？</h4><p>新订单在“进行中”列表里显示为待接单，打开详情点确认即可接单。您现在有 " + waiting + " 个待接单订单。</p>"
				+ "<h4>怎样开始和结束施工？</h4><p>在订单详情里拍照上传施工前的照片即开始施工，完成后再上传施工后的照片，最后点完成订单。</p>"
				+ "<h4>余额不够怎么办？</h4><p>您的余额是 " + t.get("money") + " 元，可在“钱包”里用支付宝、微信或代金券充值。</p>"
				+ "<h4>GPS 车辆怎样绑定？</h4><p>" + (car.isEmpty() ? "您还没有绑定车辆，可在个人资料里从空闲车辆中选择。" : "您已绑定车辆 " + esc(car) + "，如需更换请先解除绑定。") + "</p>"
				+ "<h4>忘记密码怎么办？</h4><p>您的登录账号是手机号 " + esc(t.get("phone")) + "，登录后可在个人资料里修改密码。</p>";
	}

	private static String row(String k, Object v) {
		return "<tr><td>" + k + "</td><td>" + v + "</td></tr>";
	}

	private static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>" + title
				+ "</title></head><body style=\"font-family:sans-serif;padding:12px\"><h3>" + title + "</h3>" + body + "</body></html>";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String hex(byte[] b) {
		StringBuilder s = new StringBuilder();
		for (byte x : b) {
			s.append(String.format("%02x", x));
		}
		return s.toString();
	}

	static String time(long secs) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(secs * 1000));
	}

	private static Map<String, Object> ok(String msg, Object... kv) {
		Map<String, Object> r = m("code", "200", "msg", msg);
		r.putAll(m(kv));
		return r;
	}

	private static Map<String, Object> no(String msg) {
		return m("code", "400", "msg", msg);
	}
}
