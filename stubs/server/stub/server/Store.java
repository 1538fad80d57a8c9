/* Stand-in for the app's back end: the in-memory state of the stand-in server, loaded from seed.json. */
package stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Everything the stand-in knows. Fields are public so that in-process code (tests, the start
 * command) can read and change the state directly, e.g. {@code store.version.versions = "2.0"}.
 * Commands run one at a time while holding this object's lock.
 */
public final class Store {

	public static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	public static final class Version {
		public String versions;
		public String downloadLink;
		public String addtime;
		public String remark;
	}

	public static final class Limits {
		public double Max_draw;
		public double Min_draw;
	}

	public static final class Company {
		public int comoanyId;
		public String comName = "";
		public String logoImgUrl = "";
		public int status;
		public float evalStar;
		public String address = "";
		public int city;
		public String linkman = "";
		public String tel = "";
		public String email = "";
		public int industry;
		public String comIntro = "";
		public String approveImg = "";
		public String cardImg = "";
	}

	public static final class User {
		public int userId;
		public String phone;
		public String password;
		public int userType = 1;
		public double balance;
		public Company company;
	}

	public static final class Student {
		public int s_userId;
		public String stuName;
		public String phone;
		public String logoImg;
		public String d_content = "";
		public int sumWork;
		public int eval_avg;
		public int stuSex;
		public int ageYear;
		public int stuHeight;
		public int state;
		public String stuScholl = "";
		public String profession = "";
		public String freeTime = "";
		public int stuCity;
		public List<Integer> jobTypes = new ArrayList<>();
	}

	public static final class EnumValue {
		public int id;
		public String ev_title;
	}

	public static final class Template {
		public String title;
		public String content;
	}

	public static final class City {
		public int id;
		public String name;
		public int proID;
	}

	public static final class District {
		public int Id;
		public int CityID;
		public String DisName;
	}

	public static final class Area {
		public int Id;
		public int DisID;
		public String AreaName;
		public String Longitude;
		public String Latitude;
	}

	public static final class Job {
		public int jobId;
		public int userId;
		public int jobState;
		public int jobType;
		public String jobTitle;
		public String jobDetails;
		public int personNum;
		public String money;
		public String moneyUnit;
		public int payment;
		public int area;
		public String Longitude;
		public String latitude;
		public String jobAddress;
		public String beginDate;
		public String endDate;
		public Integer beginOffset;
		public Integer endOffset;
		public String jobtimes;
		public int jobSex;
		public String welfare = "";
		public int jobHeight;
		public int isOral;
		public String oralAddress = "";
		public String jobLinkMan;
		public String gatherAddress = "";
		public String jobTel;
		public String addtime;
	}

	/** One day of one student's application to one job; attendance and pay are kept per day. */
	public static final class ApplyDay {
		public int applyId;
		public int jobId;
		public int s_userId;
		public int applyState;
		public String jobdate;
		public String addtime;
		public int signinState;
		public boolean paid;
	}

	public static final class Payment {
		public int jobId;
		public int s_userId;
		public String jobDate;
		public double money;
		public String time;
	}

	public static final class Account {
		public int accountId;
		public int UserId;
		public int accountType;
		public String account;
		public String accountName;
		public String openBank = "";
	}

	public static final class WalletRow {
		public int id;
		public int UserId;
		public String typeName;
		public double money;
		public String givePayTime;
		public String title;
		public int state;
		public Integer dayOffset;
	}

	public static final class Message {
		public int id;
		public String msg_title = "";
		public String msg_content = "";
		public int msg_publisher;
		public int msg_receiver;
		public String msg_type = "";
		public int msg_is_send;
		public String msg_phone = "";
		public String app_extra = "";
		public String publish_time;
		public Integer dayOffset;
	}

	/** Seed form of an application: the days are offsets from today. */
	static final class SeedApplication {
		int jobId;
		int s_userId;
		int applyState;
		int addOffset;
		List<SeedDay> days = new ArrayList<>();
	}

	static final class SeedDay {
		int d;
		int signin;
		double paid;
	}

	/** The server's own address, for links the answers give in full (the update file). */
	public String baseUrl = "";
	public Version version;
	public Limits withdraw;
	public List<User> users = new ArrayList<>();
	public List<Student> students = new ArrayList<>();
	public Map<String, List<EnumValue>> enums = new HashMap<>();
	public Map<String, Template> templates = new HashMap<>();
	public List<City> cities = new ArrayList<>();
	public List<District> districts = new ArrayList<>();
	public List<Area> areas = new ArrayList<>();
	public List<Job> jobs = new ArrayList<>();
	public List<ApplyDay> applyDays = new ArrayList<>();
	public List<Payment> payments = new ArrayList<>();
	public List<Account> accounts = new ArrayList<>();
	public List<WalletRow> wallet = new ArrayList<>();
	public List<Message> messages = new ArrayList<>();
	/** The last SMS code answered by Command 105, per phone. */
	public Map<String, String> codes = new HashMap<>();
	/** Uploaded files by their path ("/upload/..."). */
	public Map<String, byte[]> uploads = new HashMap<>();

	private List<SeedApplication> applications;
	private int lastId;

	/** Loads seed.json from the class path; dates given as offsets are taken from today. */
	public static Store load() {
		try (InputStream in = Store.class.getResourceAsStream("/seed.json")) {
			if (in == null) {
				throw new IllegalStateException("seed.json is not on the class path");
			}
			JsonObject seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
			JsonObject defaults = seed.getAsJsonObject("jobDefaults");
			JsonArray jobs = new JsonArray();
			for (JsonElement e : seed.getAsJsonArray("jobs")) {
				JsonObject job = defaults.deepCopy();
				for (Entry<String, JsonElement> field : e.getAsJsonObject().entrySet()) {
					job.add(field.getKey(), field.getValue());
				}
				jobs.add(job);
			}
			seed.add("jobs", jobs);
			Store store = new Gson().fromJson(seed, Store.class);
			store.settle();
			return store;
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private void settle() {
		LocalDate today = LocalDate.now();
		for (Job job : jobs) {
			if (job.beginOffset != null) {
				job.beginDate = today.plusDays(job.beginOffset).toString();
			}
			if (job.endOffset != null) {
				job.endDate = today.plusDays(job.endOffset).toString();
			}
			if (job.addtime == null) {
				job.addtime = LocalDate.parse(job.beginDate).minusDays(7).atTime(10, 0).format(TIME);
			}
			Area area = area(job.area);
			if (job.Longitude == null && area != null) {
				job.Longitude = area.Longitude;
				job.latitude = area.Latitude;
			}
		}
		for (SeedApplication a : applications) {
			String added = today.plusDays(a.addOffset).atTime(9, 30).format(TIME);
			for (SeedDay d : a.days) {
				ApplyDay day = new ApplyDay();
				day.applyId = applyDays.size() + 1;
				day.jobId = a.jobId;
				day.s_userId = a.s_userId;
				day.applyState = a.applyState;
				day.jobdate = today.plusDays(d.d).toString();
				day.addtime = added;
				day.signinState = d.signin;
				if (d.paid > 0) {
					day.paid = true;
					Payment p = new Payment();
					p.jobId = a.jobId;
					p.s_userId = a.s_userId;
					p.jobDate = day.jobdate;
					p.money = d.paid;
					p.time = today.plusDays(d.d + 1).atTime(18, 0).format(TIME);
					payments.add(p);
				}
				applyDays.add(day);
			}
		}
		applications = null;
		for (WalletRow w : wallet) {
			if (w.dayOffset != null) {
				w.givePayTime = today.plusDays(w.dayOffset).atTime(14, 0).format(TIME);
			}
		}
		for (Message m : messages) {
			if (m.dayOffset != null) {
				m.publish_time = today.plusDays(m.dayOffset).atTime(9, 0).format(TIME);
			}
		}
		for (User u : users) {
			lastId = Math.max(lastId, u.userId);
		}
		for (Student s : students) {
			lastId = Math.max(lastId, s.s_userId);
		}
		for (Job j : jobs) {
			lastId = Math.max(lastId, j.jobId);
		}
		for (Account a : accounts) {
			lastId = Math.max(lastId, a.accountId);
		}
		for (User u : users) {
			if (u.company != null) {
				lastId = Math.max(lastId, u.company.comoanyId);
			}
		}
		for (WalletRow w : wallet) {
			lastId = Math.max(lastId, w.id);
		}
		for (Message m : messages) {
			lastId = Math.max(lastId, m.id);
		}
		lastId = Math.max(lastId, applyDays.size());
	}

	/** A fresh id for any new record. */
	public int nextId() {
		return ++lastId;
	}

	public static String now() {
		return LocalDateTime.now().format(TIME);
	}

	public User user(int userId) {
		for (User u : users) {
			if (u.userId == userId) {
				return u;
			}
		}
		return null;
	}

	public User userByPhone(String phone, int userType) {
		for (User u : users) {
			if (u.phone.equals(phone) && u.userType == userType) {
				return u;
			}
		}
		return null;
	}

	public User companyOwner(int comoanyId) {
		for (User u : users) {
			if (u.company != null && u.company.comoanyId == comoanyId) {
				return u;
			}
		}
		return null;
	}

	public Student student(int s_userId) {
		for (Student s : students) {
			if (s.s_userId == s_userId) {
				return s;
			}
		}
		return null;
	}

	public Job job(int jobId) {
		for (Job j : jobs) {
			if (j.jobId == jobId) {
				return j;
			}
		}
		return null;
	}

	public String enumTitle(String evCode, int id) {
		List<EnumValue> values = enums.get(evCode);
		if (values != null) {
			for (EnumValue v : values) {
				if (v.id == id) {
					return v.ev_title;
				}
			}
		}
		return "";
	}

	public City city(int id) {
		for (City c : cities) {
			if (c.id == id) {
				return c;
			}
		}
		return null;
	}

	public District district(int id) {
		for (District d : districts) {
			if (d.Id == id) {
				return d;
			}
		}
		return null;
	}

	public Area area(int id) {
		for (Area a : areas) {
			if (a.Id == id) {
				return a;
			}
		}
		return null;
	}

	public WalletRow addWallet(int userId, String typeName, double money, String title, int state) {
		WalletRow w = new WalletRow();
		w.id = nextId();
		w.UserId = userId;
		w.typeName = typeName;
		w.money = money;
		w.title = title;
		w.state = state;
		w.givePayTime = now();
		wallet.add(w);
		return w;
	}

	public Message addMessage(int publisher, int receiver, String title, String content, String type, int isSend,
			String phone, String appExtra) {
		Message m = new Message();
		m.id = nextId();
		m.msg_publisher = publisher;
		m.msg_receiver = receiver;
		m.msg_title = title;
		m.msg_content = content;
		m.msg_type = type;
		m.msg_is_send = isSend;
		m.msg_phone = phone;
		m.app_extra = appExtra;
		m.publish_time = now();
		messages.add(m);
		return m;
	}
}
