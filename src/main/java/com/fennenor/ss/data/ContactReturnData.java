/*
 * Keeps the selected ids as packed keys from ContactUtil.getPackedMid, plus a map from the same
 * packed keys to DepartmentData for selected departments. It turns these into comma-separated id
 * and name strings or contact lists. The add methods put a department's key in both collections,
 * which size relies on. getParamContacts and getParamSelDatas split the output of getParamMidStr
 * and look each id up for a company id. Both collections keep insertion order, so the joined
 * strings follow the order of selection.
 */
package com.fennenor.ss.data;

import com.fennenor.ss.component.utils.ContactUtil;
import com.fennenor.ss.data.net.contact.DepartmentData;
import com.fennenor.ss.data.net.contact.EnterpriseContact;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ContactReturnData extends BaseData {
	private static final long serialVersionUID = 1L;

	private Set<String> selMids = new LinkedHashSet<String>(); // 选择的集合
	private SelData adminContact; // 选择的人中的管理员
	private Map<String, DepartmentData> departMap = new LinkedHashMap<String, DepartmentData>(); // 选择的部门字典
	private boolean allContacts = false;

	public ContactReturnData() {

	}


	public Set<String> getSelMids() {
		return selMids;
	}

	public void setSelMids(Set<String> selMids) {
		this.selMids = selMids;
	}

	public Map<String, DepartmentData> getDepartMap() {
		return departMap;
	}

	public void setDepartMap(Map<String, DepartmentData> departMap) {
		this.departMap = departMap;
	}

	/**
	 * Example: two contacts and one department give selMids of three and departMap of one, so size
	 * returns 2.
	 */
	public int size() {
		return getSelMids().size() - getDepartMap().size();
	}

	public void clear() {
		getSelMids().clear();
		getDepartMap().clear();
	}

	public void remove(String mid, int type) {
		String realKey = ContactUtil.getPackedMid(type, mid);
		getSelMids().remove(realKey);
		// The tag branch does nothing, so a tag is removed from selMids alone.
		if (type == WorkEnum.SelTypeEnum.SEL_DEP.getType()) {
			getDepartMap().remove(realKey);
		} else if (type == WorkEnum.SelTypeEnum.SEL_TAG.getType()) {

		}
	}

	public void removeContact(String mid) {
		remove(mid, WorkEnum.SelTypeEnum.SEL_CONTACT.getType());
	}

	public void addContact(String mid) {
		add(mid, WorkEnum.SelTypeEnum.SEL_CONTACT.getType(), null);
	}

	public void add(String mid, int type, BaseData obj) {
		String relMid = ContactUtil.getPackedMid(type, mid);
		// Type 0 adds the packed key alone. Type 1 needs a DepartmentData object and stores it in
		// both collections, and it logs when obj is anything else. Types 2, 3 and all others are
		// ignored.
		switch (type) {
		case 0:
			getSelMids().add(relMid);
			break;
		case 1:
			if (obj instanceof DepartmentData) {
				getSelMids().add(relMid);
				getDepartMap().put(relMid, (DepartmentData) obj);
			} else {
				L.e("错误-----");
			}
			break;
		case 2:
			break;
		case 3:
			break;
		default:
			break;
		}
	}

	/**
	 * Takes a key the caller has already packed; a null obj adds it as a plain entry, and a
	 * non-department obj adds nothing.
	 */
	public void add(String packedMid, BaseData obj) {
		if (obj == null)
			getSelMids().add(packedMid);
		else if (obj instanceof DepartmentData) {
			getSelMids().add(packedMid);
			getDepartMap().put(packedMid, (DepartmentData) obj);
		}
	}

	public boolean contains(String str) {
		// Matches the string as stored, then as a packed department key, then as a packed tag key.
		return getSelMids().contains(str)
				|| getSelMids().contains(ContactUtil.getPackedMid(WorkEnum.SelTypeEnum.SEL_DEP.getType(), str))
				|| getSelMids().contains(ContactUtil.getPackedMid(WorkEnum.SelTypeEnum.SEL_TAG.getType(), str));
	}

	public SelData getAdminContact() {
		return adminContact;
	}

	public void setAdminContact(SelData adminContact) {
		this.adminContact = adminContact;
	}

	public List<EnterpriseContact> getParamContacts(String paramMid, String coId) {
		List<EnterpriseContact> contacts = new ArrayList<EnterpriseContact>();
		String selMids = getParamMidStr(paramMid, false);

		if (StrUtil.notEmptyOrNull(selMids)) {
			String[] mids = selMids.split(",");
			if (null != mids) {
				// Ids with no contact for coId are skipped, so the list can be shorter than the id
				// string.
				for (String string : mids) {
					EnterpriseContact tmpContact = ContactUtil.getContactByMid(string, coId);
					if (tmpContact != null) {
						contacts.add(tmpContact);
					}
				}
			}
		}
		return contacts;
	}

	public List<SelData> getParamSelDatas(String paramMid, String coId) {
		List<SelData> contacts = new ArrayList<SelData>();
		String selMids = getParamMidStr(paramMid, false);

		if (StrUtil.notEmptyOrNull(selMids)) {
			String[] mids = selMids.split(",");
			if (null != mids) {
				for (String string : mids) {
					SelData tmpContact = ContactUtil.getCMByMid(string, coId);
					if (tmpContact != null) {
						contacts.add(tmpContact);
					} else {
						L.e("添加联系人错误");
					}
				}
			}
		}
		return contacts;
	}

	public String getParamMidStr(String paramStr, boolean canDep) {
		if (StrUtil.isEmptyOrNull(paramStr))
			paramStr = "";
		String s = "";
		if (getSelMids().size() != 0) {
			// A LinkedHashSet, so a member reached both directly and through a department appears
			// once, in first-seen order.
			Set<String> tmpSet = new LinkedHashSet<String>();
			for (String midStr : getSelMids()) {

				// With canDep false, keys containing '=' that ContactUtil.isDep accepts are
				// expanded into their member ids by ContactUtil.getInDepContact; other '=' keys
				// are logged and dropped.
				if (!canDep) { // 如果总部门不可选择
					if (midStr.contains("=")) {
						if (ContactUtil.isDep(midStr)) {
							tmpSet = ContactUtil.getInDepContact(midStr, tmpSet, true);
						} else {
							L.e("不支持的id，需要添加支持");
						}
					} else {
						tmpSet.add(midStr);
					}
				} else {
					if (midStr.contains("=")) {
						if (ContactUtil.isDep(midStr)) {
						}
					} else {
						tmpSet.add(midStr);
					}
				}

			}
			StringBuffer buffer = new StringBuffer();
			for (String string : tmpSet) {
				// Skips any id that appears as a whole comma-separated entry of paramStr.
				if (StrUtil.isEmptyOrNull(string) || ContactUtil.midsContain(paramStr, string))
					continue;
				if (buffer.length() == 0)
					buffer.append(string);
				else
					buffer.append("," + string);
			}
			// Example: selMids {a, b, c} with paramStr "b" yields "a,c"; an empty selection yields
			// an empty string.
			s = buffer.toString();
		}
		return s;
	}

	public String getParamDepIdStr() {
		String s = "";
		if (getDepartMap().size() != 0) {

			StringBuffer midBuffer = new StringBuffer();
			for (String tmpId : getDepartMap().keySet()) {
				// Keys are unpacked by SEL_DEP.getRealId, so the string holds bare department ids.
				String depIdStr = WorkEnum.SelTypeEnum.SEL_DEP.getRealId(tmpId);
				if (midBuffer.length() == 0)
					midBuffer.append(depIdStr);
				else
					midBuffer.append("," + depIdStr);
			}
			s = midBuffer.toString();
		}
		return s;
	}

	public String getParamDepartNameStr() {
		String s = "";
		if (getDepartMap().size() != 0) {

			StringBuffer nameBuffer = new StringBuffer();
			for (Map.Entry<String, DepartmentData> entry : getDepartMap().entrySet()) {
				DepartmentData departmentData = entry.getValue();
				// Null map values are skipped without leaving an empty slot between commas.
				if (null != departmentData)
					if (nameBuffer.length() == 0)
						nameBuffer.append(departmentData.getDepartmentName());
					else
						nameBuffer.append("," + departmentData.getDepartmentName());
			}
			s = nameBuffer.toString();
		}
		return s;
	}

	public void setContact(String paramMid) {
		if (StrUtil.notEmptyOrNull(paramMid)) {
			// Pieces are added as given, without packing; empty pieces from doubled commas are
			// later skipped by getParamMidStr.
			String[] mids = paramMid.split(",");
			for (int i = 0; i < mids.length; i++) {
				getSelMids().add(mids[i]);
			}
		}
	}

	public void setContacts(List<SelData> contacts) {
		for (SelData eContact : contacts) {
			getSelMids().add(eContact.getsId());
		}
	}

	public void setEContacts(List<EnterpriseContact> contacts) {
		for (EnterpriseContact eContact : contacts) {
			getSelMids().add(eContact.getsId());
		}
	}


	public boolean isAllContacts() {
		return allContacts;
	}

	public void setAllContacts(boolean allContacts) {
		this.allContacts = allContacts;
	}

}
