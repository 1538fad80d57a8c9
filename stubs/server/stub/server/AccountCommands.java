/* Stand-in for the app's back end: account commands of the stand-in server (login, register, passwords, company, wallet, version). */
package stub.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/** Commands 101-108, 158-160, 162, 163, 169 and 176. */
final class AccountCommands {

	private static final Random RANDOM = new Random();

	private AccountCommands() {
	}

	static void register(Map<Integer, Command> map, Store store) {
		// 101 login: the stored phone and password of a user of that type.
		map.put(101, q -> {
			Store.User user = store.userByPhone(q.s("phone"), q.i("userType", 1));
			if (user == null) {
				return Answer.fail(-1, "该手机号未注册");
			}
			if (!user.password.equals(q.s("pwd"))) {
				return Answer.fail(-2, "密码错误");
			}
			return Answer.ok().with("UserLogin", Answer.row()
					.with("userId", user.userId)
					.with("phone", user.phone)
					.with("pwd", StubServer.getDigest(user.password, false))
					.with("userType", user.userType)
					.with("balance", user.balance));
		});
		// 102 change the login password.
		map.put(102, q -> {
			Store.User user = store.user(q.i("UserId"));
			if (user == null) {
				return Answer.fail(-1, "用户Id有误");
			}
			if (!user.password.equals(q.s("oldPass"))) {
				return Answer.fail(-2, "原密码输入错误");
			}
			if (q.s("newPass").length() < 6) {
				return Answer.fail(-3, "新密码至少六位");
			}
			if (q.s("newPass").equals(user.password)) {
				return Answer.fail(-4, "新密码不能与原密码相同");
			}
			user.password = q.s("newPass");
			return Answer.ok().with("ErrorMsg", "密码修改成功");
		});
		// 103 register a company user with the code 105 last sent to that phone.
		map.put(103, q -> {
			String phone = q.s("phone");
			int userType = q.i("userType", 1);
			if (store.userByPhone(phone, userType) != null) {
				return Answer.fail(-1, "该手机号已注册");
			}
			if (!checkCode(store, phone, q.s("verifyCode"))) {
				return Answer.fail(-2, "验证码错误");
			}
			if (q.s("pwd").length() < 6) {
				return Answer.fail(-3, "密码至少六位");
			}
			Store.User user = new Store.User();
			user.userId = store.nextId();
			user.phone = phone;
			user.password = q.s("pwd");
			user.userType = userType;
			user.company = new Store.Company();
			user.company.comoanyId = store.nextId();
			store.users.add(user);
			store.codes.remove(phone);
			return Answer.ok().with("ErrorMsg", "注册成功，请登录");
		});
		// 104 reset a forgotten password with the code 105 last sent to that phone.
		map.put(104, q -> {
			Store.User user = store.userByPhone(q.s("phone"), q.i("userType", 1));
			if (user == null) {
				return Answer.fail(-1, "该手机号未注册");
			}
			if (!checkCode(store, q.s("phone"), q.s("verifyCode"))) {
				return Answer.fail(-2, "验证码错误");
			}
			if (q.s("newPass").length() < 6) {
				return Answer.fail(-3, "新密码至少六位");
			}
			user.password = q.s("newPass");
			store.codes.remove(q.s("phone"));
			return Answer.ok().with("ErrorMsg", "密码重置成功");
		});
		// 105 SMS code: verifyCodeType 1 registers a new phone, 2 resets the password of a known one.
		// The code goes to the phone (kept in the store), not into the answer; 103 and 104 check it.
		map.put(105, q -> {
			String phone = q.s("phone");
			boolean known = store.userByPhone(phone, q.i("userType", 1)) != null;
			if (q.i("verifyCodeType") == 1 && known) {
				return Answer.fail(-1, "该手机号已注册");
			}
			if (q.i("verifyCodeType") == 2 && !known) {
				return Answer.fail(-1, "该手机号未注册");
			}
			String code = String.format("%06d", RANDOM.nextInt(1000000));
			store.codes.put(phone, code);
			return Answer.ok().with("ErrorMsg", "验证码已发送");
		});
		// 106 company centre: the flat CompanyCenter of the user's company.
		map.put(106, q -> {
			Store.User user = store.user(q.i("UserId"));
			if (user == null || user.company == null) {
				return Answer.fail(-1, "用户不存在");
			}
			Store.Company c = user.company;
			return Answer.ok()
					.with("comoanyId", c.comoanyId)
					.with("comName", c.comName)
					.with("phone", user.phone)
					.with("logoImgUrl", c.logoImgUrl)
					.with("status", c.status)
					.with("evalStar", c.evalStar)
					.with("balance", user.balance);
		});
		// 107 the company's verification data.
		map.put(107, q -> {
			Store.User owner = store.companyOwner(q.i("comoanyId"));
			if (owner == null) {
				return Answer.fail(-1, "企业不存在");
			}
			Store.Company c = owner.company;
			Store.City city = store.city(c.city);
			return Answer.ok().with("CompanyInfo", Answer.row()
					.with("state", c.status)
					.with("comName", c.comName)
					.with("address", c.address)
					.with("CityName", city == null ? "" : city.name)
					.with("city", c.city)
					.with("linkman", c.linkman)
					.with("tel", c.tel)
					.with("email", c.email)
					.with("ev_title", store.enumTitle("Industry", c.industry))
					.with("industry", c.industry)
					.with("comIntro", c.comIntro)
					.with("approveImg", c.approveImg)
					.with("cardImg", c.cardImg));
		});
		// 108 submit the verification data; the company waits for review (status 1).
		map.put(108, q -> {
			Store.User owner = store.companyOwner(q.i("comoanyId"));
			if (owner == null || owner.userId != q.i("UserId")) {
				return Answer.fail(-1, "企业不存在");
			}
			Store.Company c = owner.company;
			if (c.status == 2) {
				return Answer.fail(-2, "企业已认证，不能修改认证资料");
			}
			if (q.s("comName").isEmpty() || store.city(q.i("city")) == null) {
				return Answer.fail(-3, "请填写企业名称并选择城市");
			}
			c.comName = q.s("comName");
			c.city = q.i("city");
			c.address = q.s("address");
			c.linkman = q.s("linkman");
			c.tel = q.s("tel");
			c.email = q.s("email");
			c.industry = q.i("industry");
			c.comIntro = q.s("comIntro");
			c.approveImg = q.s("approveImg");
			c.cardImg = q.s("cardImg");
			c.status = 1;
			return Answer.ok().with("ErrorMsg", "提交成功");
		});
		// 158 bind (no accountId) or change (accountId) an Alipay (1) or bank (2) account.
		map.put(158, q -> {
			Store.User user = store.user(q.i("UserId"));
			if (user == null) {
				return Answer.fail(-1, "用户不存在");
			}
			if (q.s("account").isEmpty() || q.s("accountName").isEmpty()) {
				return Answer.fail(-2, "账户信息不完整");
			}
			Store.Account account = null;
			for (Store.Account a : store.accounts) {
				if (q.has("accountId") && a.accountId == q.i("accountId") && a.UserId == user.userId) {
					account = a;
				}
			}
			if (q.has("accountId") && account == null) {
				return Answer.fail(-3, "账户不存在");
			}
			if (account == null) {
				account = new Store.Account();
				account.accountId = store.nextId();
				account.UserId = user.userId;
				store.accounts.add(account);
			}
			account.accountType = q.i("accountType");
			account.account = q.s("account");
			account.accountName = q.s("accountName");
			account.openBank = q.s("openBank");
			return Answer.ok().with("accountId", account.accountId);
		});
		// 159 bound accounts of one type, with the balance.
		map.put(159, q -> {
			Store.User user = store.user(q.i("UserId"));
			if (user == null) {
				return Answer.fail(-1, "用户不存在").with("balance", 0.0).with("ListAccountEntit", new ArrayList<>());
			}
			List<Answer> list = new ArrayList<>();
			for (Store.Account a : store.accounts) {
				if (a.UserId == user.userId && a.accountType == q.i("accountType")) {
					list.add(Answer.row()
							.with("accountId", a.accountId)
							.with("accountType", a.accountType)
							.with("account", a.account)
							.with("accountName", a.accountName)
							.with("openBank", a.openBank));
				}
			}
			return Answer.ok().with("balance", user.balance).with("ListAccountEntit", list);
		});
		// 160 recharge: payType 1 支付宝, 2 银联, 3 微信.
		map.put(160, q -> {
			Store.User user = store.user(q.i("UserId"));
			if (user == null) {
				return Answer.fail(-1, "用户不存在");
			}
			double money = q.d("money");
			String[] types = { "支付宝充值", "银联充值", "微信充值" };
			int payType = q.i("payType");
			if (payType < 1 || payType > 3) {
				return Answer.fail(-2, "支付方式有误");
			}
			if (money <= 0) {
				return Answer.fail(-3, "充值金额有误");
			}
			user.balance += money;
			store.addWallet(user.userId, types[payType - 1], money, "账户充值", 1);
			return Answer.ok().with("ErrorMsg", "充值成功").with("balance", user.balance);
		});
		// 162 withdraw: takes the amount off the balance; the row waits for review (state 0).
		map.put(162, q -> {
			Store.User user = store.user(q.i("UserId"));
			if (user == null) {
				return Answer.fail(-1, "用户不存在");
			}
			double money = q.d("drawMoney");
			if (money <= store.withdraw.Min_draw || money > store.withdraw.Max_draw) {
				return Answer.fail(-2, "提现金额超出限制");
			}
			if (money > user.balance) {
				return Answer.fail(-3, "余额不足");
			}
			if (q.s("account").isEmpty()) {
				return Answer.fail(-4, "请选择提现账户");
			}
			user.balance -= money;
			String to = q.i("drawType") == 2 ? "银行卡" : "支付宝";
			store.addWallet(user.userId, "余额提现", money, "提现到" + to + q.s("account"), 0);
			return Answer.ok().with("ErrorMsg", "提现申请已提交").with("balance", user.balance);
		});
		// 163 wallet records, newest first.
		map.put(163, q -> {
			List<Store.WalletRow> mine = new ArrayList<>();
			for (Store.WalletRow w : store.wallet) {
				if (w.UserId == q.i("UserId")) {
					mine.add(w);
				}
			}
			mine.sort((a, b) -> b.givePayTime.compareTo(a.givePayTime) != 0
					? b.givePayTime.compareTo(a.givePayTime) : Integer.compare(b.id, a.id));
			List<Answer> rows = new ArrayList<>();
			for (Store.WalletRow w : q.page(mine, 10)) {
				rows.add(Answer.row()
						.with("typeName", w.typeName)
						.with("money", w.money)
						.with("givePayTime", w.givePayTime)
						.with("title", w.title)
						.with("state", w.state));
			}
			return Answer.ok().with("ListWalletDetai", rows);
		});
		// 169 the current app version; downloadLink in full.
		map.put(169, q -> {
			String link = store.version.downloadLink;
			return Answer.ok()
					.with("versions", store.version.versions)
					.with("downloadLink", link.startsWith("/") ? store.baseUrl + link : link)
					.with("addtime", store.version.addtime)
					.with("remark", store.version.remark);
		});
		// 176 withdrawal limits.
		map.put(176, q -> Answer.ok()
				.with("Max_draw", store.withdraw.Max_draw)
				.with("Min_draw", store.withdraw.Min_draw));
	}

	private static boolean checkCode(Store store, String phone, String code) {
		String sent = store.codes.get(phone);
		return sent != null && sent.equals(code);
	}
}
