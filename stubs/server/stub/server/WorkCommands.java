/* Stand-in for the app's back end: attendance and wage commands of the stand-in server. */
package stub.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Commands 118-122. */
final class WorkCommands {

	private WorkCommands() {
	}

	static void register(Map<Integer, Command> map, Store store) {
		// 118 the hired students working one day of a job; Result 0 is success here.
		map.put(118, q -> {
			if (store.job(q.i("jobId")) == null) {
				return Answer.fail(-1, "职位不存在");
			}
			String search = q.s("phoneOrName").trim();
			int signed = 0;
			List<Answer> rows = new ArrayList<>();
			for (Store.ApplyDay d : store.applyDays) {
				if (d.jobId == q.i("jobId") && d.applyState == 1 && d.jobdate.equals(q.s("jobdate"))) {
					Store.Student s = store.student(d.s_userId);
					signed += d.signinState == 1 ? 1 : 0;
					if (search.isEmpty() || s.stuName.contains(search) || s.phone.contains(search)) {
						rows.add(TalentCommands.studentRow(s)
								.with("applyId", d.applyId)
								.with("addtime", d.addtime)
								.with("jobdate", d.jobdate)
								.with("signinState", d.signinState));
					}
				}
			}
			return Answer.result(0, "").with("signinNum", signed).with("ListGetAttenWork", q.page(rows, 10));
		});
		// 119 mark days (applyIds "5,8") as come (1) or not come (0).
		map.put(119, q -> {
			int state = q.i("signinState");
			if (state != 0 && state != 1) {
				return Answer.fail(-1, "参数错误");
			}
			List<Store.ApplyDay> days = new ArrayList<>();
			for (String id : q.s("applyidList").split(",")) {
				Store.ApplyDay day = null;
				for (Store.ApplyDay d : store.applyDays) {
					if (!id.trim().isEmpty() && String.valueOf(d.applyId).equals(id.trim()) && d.applyState == 1) {
						day = d;
					}
				}
				if (day == null) {
					return Answer.fail(-2, "考勤记录不存在：" + id);
				}
				if (day.paid) {
					return Answer.fail(-3, "已发工资，不能修改考勤");
				}
				days.add(day);
			}
			for (Store.ApplyDay d : days) {
				d.signinState = state;
			}
			return Answer.ok().with("ErrorMsg", "考勤已记录");
		});
		// 120 students with days come but not yet paid, in the given range ("" = all).
		map.put(120, q -> {
			String begin = q.s("beginDate");
			String end = q.s("endDate");
			Map<Integer, List<Store.ApplyDay>> byStudent = new LinkedHashMap<>();
			for (Store.ApplyDay d : store.applyDays) {
				if (d.jobId == q.i("jobId") && (d.applyState == 1 || d.applyState == 2) && d.signinState == 1 && !d.paid
						&& (begin.isEmpty() || d.jobdate.compareTo(begin) >= 0)
						&& (end.isEmpty() || d.jobdate.compareTo(end) <= 0)) {
					byStudent.computeIfAbsent(d.s_userId, k -> new ArrayList<>()).add(d);
				}
			}
			List<Answer> rows = new ArrayList<>();
			for (int stu : q.page(new ArrayList<>(byStudent.keySet()), 20)) {
				List<Answer> work = new ArrayList<>();
				for (Store.ApplyDay d : byStudent.get(stu)) {
					work.add(Answer.row().with("applyId", d.applyId).with("jobDate", d.jobdate));
				}
				rows.add(TalentCommands.studentRow(store.student(stu)).with("stuWorkList", work));
			}
			return Answer.ok().with("ListComSalary", rows);
		});
		// 121 students paid for the job, with the sum paid to each.
		map.put(121, q -> {
			Map<Integer, Double> paid = new LinkedHashMap<>();
			for (Store.Payment p : store.payments) {
				if (p.jobId == q.i("jobId")) {
					paid.merge(p.s_userId, p.money, Double::sum);
				}
			}
			List<Answer> rows = new ArrayList<>();
			for (int stu : q.page(new ArrayList<>(paid.keySet()), 10)) {
				rows.add(TalentCommands.studentRow(store.student(stu)).with("salaryMoney", paid.get(stu)));
			}
			return Answer.ok().with("ListPayOff", rows);
		});
		// 122 pay wages from the company's balance: per entry a day come ("" = an extra to a paid student); 0 entries are left unpaid.
		map.put(122, q -> {
			Store.User user = store.user(q.i("UserId"));
			Store.Job job = store.job(q.i("jobId"));
			if (user == null || job == null || job.userId != user.userId) {
				return Answer.fail(-1, "职位不存在");
			}
			List<Req> entries = new ArrayList<>();
			for (Req e : q.list("ListSalary")) {
				if (e.d("money") < 0) {
					return Answer.fail(-3, "工资金额有误");
				}
				if (e.d("money") > 0) {
					entries.add(e);
				}
			}
			if (entries.isEmpty()) {
				return Answer.fail(-2, "请选择员工并添加工资金额");
			}
			double sum = 0;
			List<Store.ApplyDay> days = new ArrayList<>();
			for (Req e : entries) {
				sum += e.d("money");
				if (e.s("jobDate").isEmpty()) {
					if (!paidBefore(store, job.jobId, e.i("s_userId"))) {
						return Answer.fail(-4, "该学生尚未发过工资");
					}
					days.add(null);
				} else {
					Store.ApplyDay day = null;
					for (Store.ApplyDay d : store.applyDays) {
						if (d.jobId == job.jobId && d.s_userId == e.i("s_userId") && d.jobdate.equals(e.s("jobDate"))
								&& d.signinState == 1 && !d.paid) {
							day = d;
						}
					}
					if (day == null || days.contains(day)) {
						return Answer.fail(-5, e.s("jobDate") + "没有待发的工资");
					}
					days.add(day);
				}
			}
			if (sum > user.balance + 1e-9) {
				return Answer.fail(-1, "余额不足，请先充值");
			}
			for (int i = 0; i < entries.size(); i++) {
				if (days.get(i) != null) {
					days.get(i).paid = true;
				}
				Store.Payment p = new Store.Payment();
				p.jobId = job.jobId;
				p.s_userId = entries.get(i).i("s_userId");
				p.jobDate = entries.get(i).s("jobDate");
				p.money = entries.get(i).d("money");
				p.time = Store.now();
				store.payments.add(p);
			}
			user.balance -= sum;
			store.addWallet(user.userId, "余额支付", sum, job.jobTitle + "工资", 1);
			return Answer.ok().with("ErrorMsg", "工资发放成功").with("balance", user.balance);
		});
	}

	private static boolean paidBefore(Store store, int jobId, int stu) {
		for (Store.Payment p : store.payments) {
			if (p.jobId == jobId && p.s_userId == stu) {
				return true;
			}
		}
		return false;
	}
}
