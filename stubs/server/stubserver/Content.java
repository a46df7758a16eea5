// Stand-in for the lender's server: agreements, banners, skin, ads, maintenance, update check, push devices, tracking pings, areas, pages and images.
package stubserver;

import static stubserver.LenderServer.DAY;
import static stubserver.LenderServer.TIME;
import static stubserver.LenderServer.lastFour;
import static stubserver.LenderServer.map;
import static stubserver.LenderServer.money;
import static stubserver.LenderServer.refuse;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import stubserver.LenderServer.Call;
import stubserver.LenderServer.Handler;
import stubserver.LenderServer.Raw;

/** What the server hands out to everyone, plus the web pages the app opens. */
final class Content {
	private static final String JSON = "application/json;charset=UTF-8";
	private static final String HTML = "text/html;charset=UTF-8";

	private final LenderServer s;
	final Map<String, Map<String, String>> devices = new HashMap<>();
	private final Map<String, byte[]> images = new HashMap<>();

	Content(LenderServer s) {
		this.s = s;
	}

	void register(Map<String, Handler> t) {
		t.put("member/protocol/protocolList.json", this::agreements);
		t.put("bannerList.json", c -> {
			List<Map<String, Object>> banners = new ArrayList<>();
			for (String[] b : ShippedData.BANNERS) {
				banners.add(map("picUrl", LenderServer.image(c, b[0]), "picType", "1", "linkUrl", c.base + b[2]));
			}
			return map("banners", banners);
		});
		t.put("initImg.json", c -> map("skin", map("bgImage", LenderServer.image(c, "skin_bg"),
				"loanBtnImage", LenderServer.image(c, "skin_loan"), "loanBtnPress", LenderServer.image(c, "skin_loan_press"),
				"loanBtnUnable", LenderServer.image(c, "skin_loan_unable"), "repayBtnImage", LenderServer.image(c, "skin_repay"),
				"repayBtnUnable", LenderServer.image(c, "skin_repay_unable"), "repayBtnPress", LenderServer.image(c, "skin_repay_press"),
				"skinSwitch", s.skinSwitch), "startImg", s.startImageUrl != null ? s.startImageUrl : LenderServer.image(c, "start")));
		t.put("queryAd.json", c -> {
			String[] ad = ShippedData.AD;
			return map("ad", map("title", ad[2], "content", ad[3], "adImageUrl", LenderServer.image(c, ad[4]),
					"linkUrl", c.base + ad[5], "adId", ad[0], "adType", ad[1]));
		});
		t.put("sysMaintenance.json", c -> {
			Map<String, Object> m = map("contractSwitch", s.contractSwitch);
			m.putAll(maintenance());
			return m;
		});
		t.put("update/check.jhtml", this::updateCheck);
		t.put("download/app.apk", c -> new Raw(200, "application/vnd.android.package-archive", releasePackage()));
		t.put("device/generateId.json", c -> {
			String id = "D" + s.randomText(20);
			devices.put(id, new HashMap<>());
			return map("deviceId", id);
		});
		t.put("device/register.json", c -> {
			Map<String, String> device = devices.get(c.t("deviceId"));
			if (device == null) {
				throw refuse("设备号无效");
			}
			for (String f : new String[] {"appRefId", "channelId", "thirdPlatform", "userId", "appType"}) {
				device.put(f, c.t(f));
			}
			return map();
		});
		t.put("beacon-web/ping/1.0.0", c -> {
			s.pings.add(c.p("data"));
			return new Raw(200, JSON, "{\"errcode\":\"0\"}");
		});
		t.put("modules/staticData/address.json", c -> new Raw(200, JSON, s.gson.toJson(ShippedData.areaTree())));
		for (String path : ShippedData.PAGES.keySet()) {
			String[] page = ShippedData.PAGES.get(path).split("\\|", 2);
			t.put(path, c -> page(page[0], page[1]));
		}
		for (String file : ShippedData.AGREEMENT_TEXT.keySet()) {
			t.put("app/agreement/" + file, c -> agreementPage(c, file));
		}
		t.put("app/agreement/ag_types.html", this::agreementList);
		// The register screen's own two agreements (RegisterActivity), linked under the web base.
		t.put("agreement/agreement_1.html", c -> page("支付用户协议", "您同意使用本平台合作支付机构的服务完成放款及还款。"));
		t.put("agreement/agreement_2.html", c -> agreementPage(c, "register.html"));
		// The auto-repayment and early-settlement terms the repayment screens link.
		t.put("agreement/agreement_5.html", c -> agreementPage(c, "autorepay.html"));
		t.put("agreement/agreement_10.html", c -> agreementPage(c, "settle.html"));
		t.put("act/160607/cardQuota.html", c -> {
			StringBuilder rows = new StringBuilder("<table border=\"1\"><tr><th>银行</th><th>限额</th></tr>");
			for (String[] b : ShippedData.BANKS) {
				rows.append("<tr><td>").append(escape(b[1])).append("</td><td>").append(escape(b[3])).append("</td></tr>");
			}
			return page("银行卡限额", "借款及还款支持以下银行的储蓄卡：", rows.append("</table>").toString());
		});
		t.put("act/app/share/nav.html", this::invitePage);
		t.put("dist/app/debt.html", this::debtPage);
		t.put("dist/app/bill.html", this::billPage);
		t.put("dist/app/history.html", this::historyPage);
	}

	/** sysSwitch "-2" during the maintenance window, "-1" in the day before it, "0" otherwise. */
	Map<String, Object> maintenance() {
		String start = s.maintenanceStart;
		String end = s.maintenanceEnd;
		if (start == null || end == null) {
			return map("sysSwitch", "0");
		}
		LocalDateTime now = LocalDateTime.now(s.clock);
		LocalDateTime from = LocalDateTime.parse(start, TIME);
		LocalDateTime to = LocalDateTime.parse(end, TIME);
		String state = !now.isBefore(from) && now.isBefore(to) ? "-2" : now.isBefore(from) && now.plusDays(1).isAfter(from) ? "-1" : "0";
		return map("sysSwitch", state, "startTime", start, "endTime", end);
	}

	private Object agreements(Call c) {
		int scene;
		try {
			scene = Integer.parseInt(c.t("sceneType"));
		} catch (NumberFormatException e) {
			scene = 0;
		}
		if (scene < 1 || scene >= ShippedData.AGREEMENTS.length) {
			throw refuse("协议类型不正确");
		}
		List<Map<String, Object>> list = new ArrayList<>();
		for (String[] a : ShippedData.AGREEMENTS[scene]) {
			list.add(map("protocolName", a[0], "protocolLink", a[1]));
		}
		return map("protocolList", list);
	}

	/** The update check answers {ret, errmsg} with the VersionBean fields beside them (the app maps the whole answer). */
	private Object updateCheck(Call c) {
		int versionCode;
		try {
			versionCode = Integer.parseInt(c.t("vc"));
		} catch (NumberFormatException e) {
			versionCode = 0;
		}
		boolean down = "-2".equals(maintenance().get("sysSwitch"));
		String type = down ? "99" : versionCode >= s.latestVersionCode ? "0"
				: versionCode < s.minVersionCode ? "2" : "1";
		byte[] apk = releasePackage();
		Map<String, Object> version = map("ret", "0", "errmsg", "", "downloadUrl", c.base + "download/app.apk", "fileHash", md5(apk),
				"fileSize", String.valueOf(apk.length),
				"maintainLog", down ? "系统维护中（" + s.maintenanceStart + " 至 " + s.maintenanceEnd + "），请稍后再试。" : "",
				"marketVersion", s.latestVersionName, "updateLog", s.latestUpdateLog, "updateType", type);
		return new Raw(200, JSON, s.gson.toJson(version));
	}

	/** The file behind downloadUrl: this stand-in has no real package, so it serves a named placeholder of the release's size. */
	private byte[] releasePackage() {
		byte[] name = ("stand-in release package " + s.latestVersionName).getBytes(StandardCharsets.UTF_8);
		return Arrays.copyOf(name, Math.max(name.length, s.latestPackageSize));
	}

	private static String md5(byte[] data) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(data)) {
				b.append(String.format("%02x", x));
			}
			return b.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ---------------------------------------------------------------- pages

	static Raw page(String title, String text, String... html) {
		StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>")
				.append(escape(title)).append("</title></head><body><h3>").append(escape(title)).append("</h3>");
		for (String p : text.split("\\|")) {
			b.append("<p>").append(escape(p)).append("</p>");
		}
		for (String h : html) {
			b.append(h);
		}
		return new Raw(200, HTML, b.append("</body></html>").toString());
	}

	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** An agreement with the customer's details (query parameters first, then what the server holds). */
	private Object agreementPage(Call c, String file) {
		String[] text = ShippedData.AGREEMENT_TEXT.get(file).split("\\|", 2);
		User u = c.user();
		String body = text[1];
		String[][] fields = {{"realName", u == null ? "" : u.realName}, {"idNo", u == null ? "" : u.idNo},
				{"cardNo", ""}, {"bankName", ""}, {"mobile", u == null ? "" : u.mobile}, {"amount", ""}};
		for (String[] f : fields) {
			String value = c.t(f[0]).isEmpty() ? f[1] : c.t(f[0]);
			body = body.replace("{" + f[0] + "}", value.isEmpty() ? "____" : value);
		}
		return page(text[0], body);
	}

	private Object agreementList(Call c) {
		StringBuilder links = new StringBuilder("<ul>");
		for (String file : ShippedData.AGREEMENT_TEXT.keySet()) {
			String name = ShippedData.AGREEMENT_TEXT.get(file).split("\\|")[0];
			links.append("<li><a href=\"").append(file).append("\">").append(escape(name)).append("</a></li>");
		}
		return page("协议列表", "请选择要查看的协议：", links.append("</ul>").toString());
	}

	private Object invitePage(Call c) {
		User u = c.user();
		if (u == null) {
			return page("邀请好友", "好友注册时填写您的手机号作为推荐人，好友首次借款成功后您可提现20元邀请红包。|请先登录查看您的邀请记录。");
		}
		int invited = 0;
		int ready = 0;
		for (User.RedPacket p : u.redPackets) {
			if (p.waitsForUserId != null) {
				invited++;
				ready += "101".equals(p.awardStatus) ? 1 : 0;
			}
		}
		return page("邀请好友", "好友注册时填写您的手机号 " + u.mobile + " 作为推荐人，好友首次借款成功后您可提现20元邀请红包。"
				+ "|已邀请 " + invited + " 人，其中 " + ready + " 人已借款。");
	}

	private Object debtPage(Call c) {
		User u = c.user();
		if (u == null) {
			return page("我的借款", "请先登录。");
		}
		if (u.loans.isEmpty()) {
			return page("我的借款", "您当前没有借款。");
		}
		StringBuilder b = new StringBuilder();
		for (User.Loan loan : u.loans) {
			BigDecimal left = BigDecimal.ZERO;
			for (User.Installment i : loan.plan) {
				left = left.add(i.paid ? BigDecimal.ZERO : i.principal);
			}
			b.append("<h4>").append(escape("借款 " + loan.loanSerialNo + "：" + money(loan.sum) + "元，" + loan.periods + "期，"
					+ DAY.format(loan.loanDate) + "，剩余本金" + money(left) + "元")).append("</h4>").append(planTable(loan.plan));
		}
		return page("我的借款", "以下为您的全部借款及还款计划。", b.toString());
	}

	private Object billPage(Call c) {
		User u = c.user();
		if (u == null) {
			return page("本期账单", "请先登录。");
		}
		List<User.Installment> due = new ArrayList<>();
		BigDecimal sum = BigDecimal.ZERO;
		for (User.Loan loan : u.loans) {
			for (User.Installment i : loan.plan) {
				if (!i.paid && !i.payDate.isAfter(s.today().withDayOfMonth(s.today().lengthOfMonth()))) {
					due.add(i);
					sum = sum.add(i.total());
				}
			}
		}
		if (due.isEmpty()) {
			return page("本期账单", "本月没有应还款项。");
		}
		return page("本期账单", "本月及逾期应还合计 " + money(sum) + " 元。", planTable(due));
	}

	private Object historyPage(Call c) {
		User u = c.user();
		if (u == null) {
			return page("交易记录", "请先登录。");
		}
		StringBuilder b = new StringBuilder("<table border=\"1\"><tr><th>类型</th><th>金额</th><th>银行卡</th><th>日期</th></tr>");
		for (User.Loan loan : u.loans) {
			User.Card card = u.card(loan.cardId);
			b.append(row("借款", money(loan.sum), card == null ? "" : card.bankName + "(" + lastFour(card.cardNo) + ")",
					DAY.format(loan.loanDate)));
		}
		for (User.RedPacket p : u.redPackets) {
			if ("Y".equals(p.status)) {
				User.Card card = u.card(p.withdrawnToCardId);
				b.append(row("红包提现", money(p.awardAmt), card == null ? "" : card.bankName + "(" + lastFour(card.cardNo) + ")", ""));
			}
		}
		return page("交易记录", u.loans.isEmpty() ? "暂无借款记录。" : "您的借款及提现记录：", b.append("</table>").toString());
	}

	private static String planTable(List<User.Installment> plan) {
		StringBuilder b = new StringBuilder("<table border=\"1\"><tr><th>期数</th><th>还款日</th><th>本金</th><th>利息</th><th>服务费</th><th>状态</th></tr>");
		for (User.Installment i : plan) {
			b.append(row(String.valueOf(i.seqNo), DAY.format(i.payDate), money(i.principal), money(i.interest), money(i.fee),
					i.paid ? "已还" : "待还"));
		}
		return b.append("</table>").toString();
	}

	private static String row(String... cells) {
		StringBuilder b = new StringBuilder("<tr>");
		for (String cell : cells) {
			b.append("<td>").append(escape(cell)).append("</td>");
		}
		return b.append("</tr>").toString();
	}

	// ---------------------------------------------------------------- images

	/** A solid-colour PNG for img/NAME.png: banners in their colour, other names in one made from the name. */
	synchronized Raw image(String name) {
		byte[] png = images.get(name);
		if (png == null) {
			int rgb = (name.hashCode() & 0x7f7f7f) + 0x404040;
			int width = 200;
			int height = 120;
			for (String[] b : ShippedData.BANNERS) {
				if (b[0].equals(name)) {
					rgb = Integer.parseInt(b[1], 16);
					width = 720;
					height = 300;
				}
			}
			if (name.startsWith("bank_")) {
				width = 64;
				height = 64;
			} else if (name.equals("start")) {
				width = 360;
				height = 640;
			}
			png = png(width, height, rgb);
			images.put(name, png);
		}
		return new Raw(200, "image/png", png);
	}

	private static byte[] png(int width, int height, int rgb) {
		try {
			ByteArrayOutputStream pixels = new ByteArrayOutputStream();
			try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
				byte[] line = new byte[1 + width * 3];
				for (int x = 0; x < width; x++) {
					line[1 + x * 3] = (byte) (rgb >> 16);
					line[2 + x * 3] = (byte) (rgb >> 8);
					line[3 + x * 3] = (byte) rgb;
				}
				for (int y = 0; y < height; y++) {
					z.write(line);
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
			chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put((byte) 8).put((byte) 2)
					.put((byte) 0).put((byte) 0).put((byte) 0).array());
			chunk(out, "IDAT", pixels.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws java.io.IOException {
		byte[] name = type.getBytes(StandardCharsets.US_ASCII);
		out.write(ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(name);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(name);
		crc.update(data);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
