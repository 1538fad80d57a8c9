/* Stand-in for the app's back end: talent pool commands of the stand-in server (students, resumes, invitations). */
package stub.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Commands 130, 135 and 172. */
final class TalentCommands {

	private TalentCommands() {
	}

	static void register(Map<Integer, Command> map, Store store) {
		// 130 the talent pool, narrowed by job type, sex and city (0 = any); "desc" sorts by jobs done.
		map.put(130, q -> {
			List<Store.Student> found = new ArrayList<>();
			for (Store.Student s : store.students) {
				if ((q.i("positionTypes") == 0 || s.jobTypes.contains(q.i("positionTypes")))
						&& (q.i("stuSex") == 0 || s.stuSex == q.i("stuSex"))
						&& (q.i("stuCity") == 0 || s.stuCity == q.i("stuCity"))) {
					found.add(s);
				}
			}
			if ("desc".equals(q.s("sumWork"))) {
				found.sort((a, b) -> Integer.compare(b.sumWork, a.sumWork));
			}
			List<Answer> rows = new ArrayList<>();
			for (Store.Student s : q.page(found, 10)) {
				rows.add(studentRow(s));
			}
			return Answer.ok().with("ListTalen", rows);
		});
		// 135 one student's resume.
		map.put(135, q -> {
			Store.Student s = store.student(q.i("UserId"));
			if (s == null) {
				return Answer.fail(-1, "该学生不存在");
			}
			List<Answer> wanted = new ArrayList<>();
			for (int type : s.jobTypes) {
				wanted.add(Answer.row().with("id", type).with("ev_title", store.enumTitle("jobType", type)));
			}
			return Answer.ok().with("StuResume", studentRow(s)
					.with("stuScholl", s.stuScholl)
					.with("profession", s.profession)
					.with("freeTime", s.freeTime)
					.with("ListResume", wanted));
		});
		// 172 invitations: one message per entry of msgList; Result is the number sent.
		map.put(172, q -> {
			List<Req> list = q.list("msgList");
			for (Req m : list) {
				if (store.student(m.i("msg_receiver")) == null) {
					return Answer.fail(-1, "接收人不存在：" + m.s("msg_receiver"));
				}
			}
			if (list.isEmpty()) {
				return Answer.fail(-2, "请选择邀请的学生");
			}
			for (Req m : list) {
				store.addMessage(q.i("msg_publisher"), m.i("msg_receiver"), m.s("msg_title"), m.s("msg_content"),
						q.s("msg_type"), q.i("msg_is_send"), m.s("msg_phone"), q.s("app_extra"));
			}
			return Answer.result(list.size(), "发送成功");
		});
	}

	/** The student keys every list of students (130, 116, 118, 120, 121) and the resume share. */
	static Answer studentRow(Store.Student s) {
		return Answer.row()
				.with("s_userId", s.s_userId)
				.with("stuName", s.stuName)
				.with("phone", s.phone)
				.with("logoImg", s.logoImg)
				.with("d_content", s.d_content)
				.with("stuSex", s.stuSex)
				.with("ageYear", s.ageYear)
				.with("stuHeight", s.stuHeight)
				.with("state", s.state)
				.with("eval_avg", s.eval_avg)
				.with("sumWork", s.sumWork);
	}
}
