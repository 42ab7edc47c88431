/*
 * Stand-in for the app's missing backend server (see StubServer): the in-memory store of
 * users, organisations and memberships. Passwords are kept as the app sends them when it
 * registers or resets one: md5 of the plain password (MD5Util.md32, lower-case hex). Login
 * sends md5 of that again.
 */
package com.fennenor.ss.stubserver;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class Store {

	public static class User {
		public String mid;
		public String mobile;
		public String mNo;
		public String mName;
		/** Spelling of mName the directory sorts and indexes by (the name itself when not set). */
		public String pinyin;
		public String mLogo;
		/** md5 of the plain password. */
		public String pwd;
		/** 2: the user must change the initial password after login; 1: not forced. */
		public int isModifypwd = 1;
		public String mobileId;
		public Long loginDate;
		/** Profile fields of the settings screens (SettingHandler). Ids of city_data / the trade list. */
		public String email;
		public Integer sex;
		public String cityId;
		public String hometown;
		public String mSign;
		public String tradeId;
		public String company;
		public String mUrl;
		/** 1 shown to the other members, 2 hidden (SSBusEnum.OpenEnum). */
		public int isShowMobile = 1;
		public int isShowEmail = 1;
		/** How often mNo was changed (once allowed). */
		public int noUpdateCount;
	}

	public static class Org {
		public String coId;
		public String coNo;
		public String coName;
		public String coLogo;
		public String orgSummary;
		public String orgOfficeLocation;
		public String orgTele;
		public String orgEmail;
		public String orgWeb;
		public String cityId;
		/** Contact person and mobile given when the organisation was created (CO_NEW). */
		public String contactName;
		public String contactMobile;
		/** File ids of the registry certificate and the ID photo given with CO_NEW. */
		public String fiIds;
		public String idCard;
		/** Full name, and how often coNo was changed (once allowed) (SettingHandler). */
		public String fullName;
		public int mNoCount;
	}

	public static class Member {
		public String mid;
		public String coId;
		/** "1" joined, "2" applying. */
		public String status;
		/** "1" member, "3" super admin, "4" organisation admin. */
		public String roleId;
		/** What the applicant wrote when applying to join (NEW_OR_CHOOSE_CO_IN). */
		public String joinReason;
		public String vName;
		public String vMobile;
	}

	/** An uploaded file (WEBO_UP_FILE), served at url. */
	public static class UpFile {
		public String id;
		public String name;
		public String contentType;
		public byte[] data;
		public String url;
		/** The uploader. */
		public String mid;
		public String fileType;
	}

	public final Map<String, User> users = new LinkedHashMap<String, User>();
	public final Map<String, Org> orgs = new LinkedHashMap<String, Org>();
	public final List<Member> members = new ArrayList<Member>();
	/** The last verification code sent to each phone number. */
	public final Map<String, String> codes = new LinkedHashMap<String, String>();
	/** Uploaded files by id. */
	public final Map<String, UpFile> files = new LinkedHashMap<String, UpFile>();

	/** The tables of the other areas, one of each per store (PushBox.of, WorkStore.of, IndexStore.of). */
	final PushBox pushBox = new PushBox();
	final WorkStore workStore = new WorkStore();
	final IndexHandler.IndexStore indexStore = new IndexHandler.IndexStore();

	private int nextId = 1000;
	private final Random random = new Random();

	public synchronized User addUser(String mobile, String mName, String pwdMd5) {
		User user = new User();
		user.mid = "m" + (++nextId);
		user.mobile = mobile;
		user.mNo = "ss" + user.mid;
		user.mName = mName;
		user.pwd = pwdMd5;
		users.put(user.mid, user);
		return user;
	}

	public synchronized Org addOrg(String coNo, String coName) {
		Org org = new Org();
		org.coId = String.valueOf(++nextId);
		org.coNo = coNo;
		org.coName = coName;
		orgs.put(org.coId, org);
		return org;
	}

	public synchronized Member addMember(Org org, User user, String status, String roleId) {
		Member member = new Member();
		member.coId = org.coId;
		member.mid = user.mid;
		member.status = status;
		member.roleId = roleId;
		members.add(member);
		return member;
	}

	/** The user whose mobile number or account number is loginNo, or null. */
	public synchronized User findUser(String loginNo) {
		if (loginNo == null) {
			return null;
		}
		for (User user : users.values()) {
			if (loginNo.equals(user.mobile) || loginNo.equals(user.mNo)) {
				return user;
			}
		}
		return null;
	}

	public synchronized List<Member> membersOf(User user) {
		List<Member> list = new ArrayList<Member>();
		for (Member member : members) {
			if (member.mid.equals(user.mid)) {
				list.add(member);
			}
		}
		return list;
	}

	/** The membership of mid in coId (joined or applying), or null. */
	public synchronized Member member(String coId, String mid) {
		for (Member member : members) {
			if (member.coId.equals(coId) && member.mid.equals(mid)) {
				return member;
			}
		}
		return null;
	}

	/** The membership of mid in coId when joined (status "1"), or null. */
	public synchronized Member joined(String coId, String mid) {
		Member member = member(coId, mid);
		return member != null && "1".equals(member.status) ? member : null;
	}

	/** True when mid has joined coId as super admin ("3") or organisation admin ("4"). */
	public synchronized boolean isAdmin(String coId, String mid) {
		Member member = joined(coId, mid);
		return member != null && ("3".equals(member.roleId) || "4".equals(member.roleId));
	}

	/** The mid of the joined super admin of coId, or null. */
	public synchronized String superAdminOf(String coId) {
		for (Member member : members) {
			if (member.coId.equals(coId) && "1".equals(member.status) && "3".equals(member.roleId)) {
				return member.mid;
			}
		}
		return null;
	}

	/** Makes a new 6-digit code for the phone, keeps it and logs it (the SMS gateway's part). */
	public synchronized String newCode(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, code);
		StubServer.log("SMS to " + phone + ": 验证码 " + code);
		return code;
	}

	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
