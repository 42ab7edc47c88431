/*
 * Holds one display row of the contact tree, either a group that can open or a member leaf, with
 * its text, depth, group ids and the BaseData behind it. Every value is fixed at construction
 * except the expanded flag, which setExpanded changes as rows open and close.
 */
package com.fennenor.ss.modules.contact.treeview;

import com.fennenor.ss.data.BaseData;

/**
 * 树形列表中的一行：分组（有子节点）或成员（叶子）。
 * parendId 为父分组的 id，顶层为 "-1"；count 为分组下的人数（成员行为 0）。
 */
public class Element {

	private String contentText; // 显示文字
	private int level; // 层级
	private String id; // 分组 id，成员为 null
	private String parendId; // 父分组 id
	private boolean hasChildren; // 是否有子节点（分组）
	private boolean isExpanded; // 是否展开
	private BaseData contact; // 对应的 DepartmentData 或 EnterpriseContact
	private int count; // 人数

	/**
	 * Seven-argument form for rows without a head count, such as members; it passes count as 0 to
	 * the full constructor.
	 */
	public Element(String contentText, int level, String id, String parendId, boolean hasChildren,
			boolean isExpanded, BaseData contact) {
		this(contentText, level, id, parendId, hasChildren, isExpanded, contact, 0);
	}

	public Element(String contentText, int level, String id, String parendId, boolean hasChildren,
			boolean isExpanded, BaseData contact, int count) {
		this.contentText = contentText;
		this.level = level;
		this.id = id;
		this.parendId = parendId;
		this.hasChildren = hasChildren;
		this.isExpanded = isExpanded;
		this.contact = contact;
		this.count = count;
	}

	public String getContentText() {
		return contentText;
	}

	public int getLevel() {
		return level;
	}

	public String getId() {
		return id;
	}

	public String getParendId() {
		return parendId;
	}

	public boolean isHasChildren() {
		return hasChildren;
	}

	public boolean isExpanded() {
		return isExpanded;
	}

	public void setExpanded(boolean isExpanded) {
		this.isExpanded = isExpanded;
	}

	public BaseData getContact() {
		return contact;
	}

	public int getCount() {
		return count;
	}
}
