/* Stand-in for the app's back end: job and applicant commands of the stand-in server (jobs, applications, places, enums, messages, templates). */
package stub.server;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/** Commands 109-114, 116, 117, 127-129, 132, 133 and 167. */
final class JobCommands {

	/** The placeholder picture every job type shows in the job lists. */
	static final String JOB_TYPE_IMAGE = "/img/jobtype.png";

	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-M-d");

	private JobCommands() {
	}

	static void register(Map<Integer, Command> map, Store store) {
		// 109 one job, as the form and the preview read it.
		map.put(109, q -> {
			Store.Job job = store.job(q.i("jobId"));
			if (job == null) {
				return Answer.fail(-1, "职位不存在");
			}
			return Answer.ok().with("ComPanyJob", jobRow(store, job));
		});
		// 110 publish a new job, or resubmit one awaiting review or rejected (jobId); either waits for review.
		map.put(110, q -> {
			Store.User user = store.user(q.i("UserId"));
			if (user == null || user.company == null) {
				return Answer.fail(-1, "用户不存在");
			}
			if (user.company.status != 2) {
				return Answer.fail(-2, "企业未认证，不能发布职位");
			}
			Store.Job job = null;
			if (q.has("jobId")) {
				job = store.job(q.i("jobId"));
				if (job == null || job.userId != user.userId || (job.jobState != 0 && job.jobState != -1)) {
					return Answer.fail(-3, "该职位不能修改");
				}
			}
			String begin = day(q.s("beginDate"));
			String end = day(q.s("endDate"));
			if (begin == null || end == null || begin.compareTo(end) > 0) {
				return Answer.fail(-4, "工作日期有误");
			}
			if (q.s("jobTitle").isEmpty() || q.i("personNum") <= 0) {
				return Answer.fail(-5, "请填写职位名称和招聘人数");
			}
			if (job == null) {
				job = new Store.Job();
				job.jobId = store.nextId();
				job.userId = user.userId;
				job.addtime = Store.now();
				store.jobs.add(job);
			}
			job.jobType = q.i("jobType");
			job.jobTitle = q.s("jobTitle");
			job.jobDetails = q.s("jobDetails");
			job.personNum = q.i("personNum");
			job.money = q.s("money");
			job.moneyUnit = q.s("moneyUnit");
			job.payment = q.i("payment");
			job.area = q.i("area");
			Store.Area area = store.area(job.area);
			job.Longitude = q.has("Longitude") ? q.s("Longitude") : area == null ? "" : area.Longitude;
			job.latitude = q.has("latitude") ? q.s("latitude") : area == null ? "" : area.Latitude;
			job.jobAddress = q.s("jobAddress");
			job.beginDate = begin;
			job.endDate = end;
			job.jobtimes = q.s("jobtimes");
			job.jobSex = q.i("jobSex");
			job.welfare = q.s("welfare");
			job.jobHeight = q.i("jobHeight");
			job.isOral = q.i("isOral");
			job.oralAddress = q.s("oralAddress");
			job.jobLinkMan = q.s("jobLinkMan");
			job.gatherAddress = q.s("gatherAddress");
			job.jobTel = q.s("jobTel");
			job.jobState = 0;
			return Answer.ok().with("ErrorMsg", "提交成功，等待审核").with("jobId", job.jobId);
		});
		// 111 delete a job nobody works on (rejected, awaiting review or cancelled).
		map.put(111, q -> {
			Store.Job job = store.job(q.i("jobId"));
			if (job == null) {
				return Answer.fail(-1, "职位不存在");
			}
			if (job.jobState == 1 || job.jobState == 3) {
				return Answer.fail(-2, "进行中或已完成的职位不能删除");
			}
			store.jobs.remove(job);
			store.applyDays.removeIf(d -> d.jobId == job.jobId);
			return Answer.ok().with("ErrorMsg", "删除成功");
		});
		// 112 cancel a job awaiting review (jobState -2).
		map.put(112, q -> {
			Store.Job job = store.job(q.i("jobId"));
			if (job == null) {
				return Answer.fail(-1, "职位不存在");
			}
			if (q.i("jobState") != -2 || job.jobState != 0) {
				return Answer.fail(-2, "该职位不能取消");
			}
			job.jobState = -2;
			return Answer.ok().with("ErrorMsg", "职位已取消");
		});
		// 113 the company's jobs in one state, the latest published first.
		map.put(113, q -> {
			List<Store.Job> mine = new ArrayList<>();
			for (Store.Job j : store.jobs) {
				if (j.userId == q.i("UserId") && j.jobState == q.i("jobState")) {
					mine.add(j);
				}
			}
			mine.sort((a, b) -> b.addtime.compareTo(a.addtime) != 0
					? b.addtime.compareTo(a.addtime) : Integer.compare(b.jobId, a.jobId));
			List<Answer> rows = new ArrayList<>();
			for (Store.Job j : q.page(mine, 10)) {
				rows.add(jobRow(store, j));
			}
			return Answer.ok().with("ListComJob", rows);
		});
		// 114 renew a hired student for more days of the job ("d1;d2;").
		map.put(114, q -> {
			Store.Job job = store.job(q.i("jobId"));
			if (job == null || job.userId != q.i("c_userId")) {
				return Answer.fail(-1, "职位不存在");
			}
			int stu = q.i("s_userId");
			Set<String> taken = new TreeSet<>();
			boolean hired = false;
			for (Store.ApplyDay d : store.applyDays) {
				if (d.jobId == job.jobId && d.s_userId == stu) {
					taken.add(d.jobdate);
					hired |= d.applyState == 1;
				}
			}
			if (!hired) {
				return Answer.fail(-2, "该学生未被录用");
			}
			Set<String> wanted = new LinkedHashSet<>();
			for (String s : q.s("jobdate").split(";")) {
				if (!s.trim().isEmpty()) {
					String day = day(s.trim());
					if (day == null || day.compareTo(job.beginDate) < 0 || day.compareTo(job.endDate) > 0) {
						return Answer.fail(-3, "日期不在工作时间内：" + s);
					}
					if (!taken.contains(day)) {
						wanted.add(day);
					}
				}
			}
			if (wanted.isEmpty()) {
				return Answer.result(0, "没有新的续聘日期");
			}
			for (String day : wanted) {
				store.applyDays.add(applyDay(store, job.jobId, stu, 1, day));
			}
			return Answer.ok().with("ErrorMsg", "续聘成功");
		});
		// 116 applicants of a job in one state, on one day ("" = all days).
		map.put(116, q -> {
			int state = q.i("applyState");
			String jobdate = q.s("jobdate");
			Map<Integer, List<Store.ApplyDay>> byStudent = new LinkedHashMap<>();
			Set<Integer> onDay = new LinkedHashSet<>();
			for (Store.ApplyDay d : store.applyDays) {
				if (d.jobId == q.i("jobId") && d.applyState == state) {
					byStudent.computeIfAbsent(d.s_userId, k -> new ArrayList<>()).add(d);
					if (jobdate.isEmpty() || jobdate.equals(d.jobdate)) {
						onDay.add(d.s_userId);
					}
				}
			}
			List<Answer> rows = new ArrayList<>();
			for (int stu : q.page(new ArrayList<>(onDay), 10)) {
				List<Store.ApplyDay> days = byStudent.get(stu);
				List<Answer> dates = new ArrayList<>();
				for (String day : dates(days)) {
					dates.add(Answer.row().with("jobdate", day));
				}
				rows.add(TalentCommands.studentRow(store.student(stu))
						.with("applyaddtime", days.get(0).addtime)
						.with("dayNum", days.size())
						.with("ListApplyJobDate", dates));
			}
			return Answer.ok().with("ListGetApplyAtten", rows);
		});
		// 117 hire (1) or refuse (-1) a pending applicant, or dismiss (2) a hired one.
		map.put(117, q -> {
			int to = q.i("applyState");
			int from = to == 2 ? 1 : 0;
			if (to != 1 && to != -1 && to != 2) {
				return Answer.fail(-1, "参数错误");
			}
			int changed = 0;
			for (Store.ApplyDay d : store.applyDays) {
				if (d.jobId == q.i("jobId") && d.s_userId == q.i("s_userId") && d.applyState == from) {
					d.applyState = to;
					changed++;
				}
			}
			if (changed == 0) {
				return Answer.fail(-2, "报名状态已变化");
			}
			return Answer.ok();
		});
		// 127 districts of a city.
		map.put(127, q -> {
			List<Answer> rows = new ArrayList<>();
			for (Store.District d : store.districts) {
				if (d.CityID == q.i("CityID")) {
					rows.add(Answer.row().with("Id", d.Id).with("DisName", d.DisName).with("CityID", d.CityID));
				}
			}
			return Answer.ok().with("ListDistrict", rows);
		});
		// 128 business areas of a district, with the place data the job form sends back in 110.
		map.put(128, q -> {
			List<Answer> rows = new ArrayList<>();
			Store.District district = store.district(q.i("DisID"));
			for (Store.Area a : store.areas) {
				if (district != null && a.DisID == district.Id) {
					Store.City city = store.city(district.CityID);
					rows.add(Answer.row()
							.with("Id", a.Id)
							.with("AreaName", a.AreaName)
							.with("DisID", a.DisID)
							.with("CityID", district.CityID)
							.with("ProID", city == null ? 0 : city.proID)
							.with("Longitude", a.Longitude)
							.with("Latitude", a.Latitude));
				}
			}
			return Answer.ok().with("ListArea", rows);
		});
		// 129 values of one enum (jobType, Welfare, Industry).
		map.put(129, q -> {
			List<Answer> rows = new ArrayList<>();
			List<Store.EnumValue> values = store.enums.get(q.s("evCode"));
			if (values != null) {
				for (Store.EnumValue v : values) {
					rows.add(Answer.row().with("id", v.id).with("ev_title", v.ev_title));
				}
			}
			return Answer.ok().with("ListEnumValues", rows);
		});
		// 132 a notice to one student.
		map.put(132, q -> {
			if (store.student(q.i("msg_receiver")) == null && store.user(q.i("msg_receiver")) == null) {
				return Answer.fail(-1, "接收人不存在");
			}
			store.addMessage(q.i("msg_publisher"), q.i("msg_receiver"), q.s("msg_title"), q.s("msg_content"),
					q.s("msg_type"), q.i("msg_is_send"), q.s("msg_phone"), q.s("app_extra"));
			return Answer.ok().with("ErrorMsg", "发送成功");
		});
		// 133 messages addressed to a user, newest first.
		map.put(133, q -> {
			List<Store.Message> mine = new ArrayList<>();
			for (Store.Message m : store.messages) {
				if (m.msg_receiver == q.i("msg_receiver")) {
					mine.add(m);
				}
			}
			mine.sort((a, b) -> b.publish_time.compareTo(a.publish_time) != 0
					? b.publish_time.compareTo(a.publish_time) : Integer.compare(b.id, a.id));
			List<Answer> rows = new ArrayList<>();
			for (Store.Message m : q.page(mine, 10)) {
				rows.add(Answer.row()
						.with("msg_id", m.id)
						.with("msg_title", m.msg_title)
						.with("msg_content", m.msg_content)
						.with("msg_type", m.msg_type)
						.with("publish_time", m.publish_time));
			}
			return Answer.ok().with("ListMessage", rows);
		});
		// 167 an SMS/notice template by call_index.
		map.put(167, q -> {
			Store.Template t = store.templates.get(q.s("call_index"));
			if (t == null) {
				return Answer.fail(-1, "模板不存在");
			}
			return Answer.ok().with("SMSTmpTitle", t.title).with("SMSTmpContent", t.content);
		});
	}

	/** A job with every key 109 and 113 read. */
	static Answer jobRow(Store store, Store.Job j) {
		Set<Integer> applied = new TreeSet<>();
		Set<Integer> hired = new TreeSet<>();
		for (Store.ApplyDay d : store.applyDays) {
			if (d.jobId == j.jobId) {
				applied.add(d.s_userId);
				if (d.applyState == 1) {
					hired.add(d.s_userId);
				}
			}
		}
		Store.Area area = store.area(j.area);
		Store.District district = area == null ? null : store.district(area.DisID);
		Store.City city = district == null ? null : store.city(district.CityID);
		List<Answer> welfare = new ArrayList<>();
		for (String id : j.welfare.split(",")) {
			if (!id.trim().isEmpty()) {
				int n = Integer.parseInt(id.trim());
				welfare.add(Answer.row().with("id", n).with("ev_title", store.enumTitle("Welfare", n)));
			}
		}
		return Answer.row()
				.with("jobId", j.jobId)
				.with("jobState", j.jobState)
				.with("jobType", j.jobType)
				.with("jobTypeName", store.enumTitle("jobType", j.jobType))
				.with("jobTypeImage", JOB_TYPE_IMAGE)
				.with("jobTitle", j.jobTitle)
				.with("jobDetails", j.jobDetails)
				.with("personNum", j.personNum)
				.with("applyNum", applied.size())
				.with("alreadyNum", hired.size())
				.with("money", j.money)
				.with("moneyUnit", j.moneyUnit)
				.with("payment", j.payment)
				.with("area", j.area)
				.with("areaName", area == null ? "" : area.AreaName)
				.with("disID", district == null ? 0 : district.Id)
				.with("cityID", city == null ? 0 : city.id)
				.with("proID", city == null ? 0 : city.proID)
				.with("Longitude", j.Longitude == null ? "" : j.Longitude)
				.with("latitude", j.latitude == null ? "" : j.latitude)
				.with("jobAddress", j.jobAddress)
				.with("beginDate", j.beginDate)
				.with("endDate", j.endDate)
				.with("jobtimes", j.jobtimes)
				.with("jobSex", j.jobSex)
				.with("jobHeight", j.jobHeight)
				.with("welfare", j.welfare)
				.with("Listwelfare", welfare)
				.with("isOral", j.isOral)
				.with("oralAddress", j.oralAddress)
				.with("jobLinkMan", j.jobLinkMan)
				.with("jobTel", j.jobTel)
				.with("gatherAddress", j.gatherAddress)
				.with("addtime", j.addtime);
	}

	static Store.ApplyDay applyDay(Store store, int jobId, int stu, int state, String day) {
		Store.ApplyDay d = new Store.ApplyDay();
		d.applyId = store.nextId();
		d.jobId = jobId;
		d.s_userId = stu;
		d.applyState = state;
		d.jobdate = day;
		d.addtime = Store.now();
		return d;
	}

	static List<String> dates(List<Store.ApplyDay> days) {
		Set<String> sorted = new TreeSet<>();
		for (Store.ApplyDay d : days) {
			sorted.add(d.jobdate);
		}
		return new ArrayList<>(sorted);
	}

	/** A date as yyyy-MM-dd ("/" taken as "-", zero padding optional), or null. */
	static String day(String text) {
		try {
			return LocalDate.parse(text.trim().replace("/", "-"), DAY).toString();
		} catch (DateTimeParseException e) {
			return null;
		}
	}
}
