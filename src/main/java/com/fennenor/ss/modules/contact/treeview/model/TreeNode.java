/*
 * Builds the organisation tree in memory. Each node keeps its value, a back link to its parent set
 * by addChild, its own children list and selected and expanded flags. Level and root are not
 * stored but found by climbing parent links, so they stay correct after nodes are attached or
 * detached. Flattening walks the subtree depth first, and bulk selection reuses that walk.
 */
package com.fennenor.ss.modules.contact.treeview.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 组织架构树的节点：值为 DepartmentData（分组）或成员 mid（String）。
 * 根节点（root()）没有值，层级为 0；它的子节点为 1，依次加一。
 */
public class TreeNode {

	private Object value;
	/**
	 * Set only by addChild and cleared by clearAll; null for the root and for detached nodes.
	 */
	private TreeNode parent;
	private final List<TreeNode> children = new ArrayList<TreeNode>();
	private boolean selected;
	private boolean expanded;

	public TreeNode(Object value) {
		this.value = value;
	}

	/**
	 * 没有值的根节点
	 */
	public static TreeNode root() {
		return new TreeNode(null);
	}

	public Object getValue() {
		return value;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isExpanded() {
		return expanded;
	}

	/**
	 * 折叠时下级节点一并折叠（它们的行随之从列表移除）
	 */
	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
		if (!expanded) {
			for (TreeNode child : children) {
				child.setExpanded(false);
			}
		}
	}

	public void addChild(TreeNode child) {
		child.parent = this;
		children.add(child);
	}

	public void addChildren(List<TreeNode> nodes) {
		for (TreeNode node : nodes) {
			addChild(node);
		}
	}

	/**
	 * 去掉所有子节点
	 */
	public void clearAll() {
		for (TreeNode child : children) {
			child.parent = null;
		}
		children.clear();
	}

	/**
	 * 层级：根为 0，每向下一层加一
	 */
	public int getLevel() {
		int level = 0;
		TreeNode node = parent;
		while (node != null) {
			// Example: a root, a department under it and a member under that department give the
			// member level 2.
			level++;
			node = node.parent;
		}
		return level;
	}

	/**
	 * 所在树的根节点（没有父节点的那个）
	 */
	public TreeNode getRoot() {
		TreeNode node = this;
		while (node.parent != null) {
			node = node.parent;
		}
		return node;
	}

	/**
	 * 直接子节点
	 */
	public List<TreeNode> getChildren() {
		// This is the live list, not a copy, so adding through it skips the parent link that
		// addChild sets.
		return children;
	}

	/**
	 * 所有下级节点（先序展开成列表，不含自身）
	 */
	public List<TreeNode> getChildrenToList() {
		List<TreeNode> list = new ArrayList<TreeNode>();
		for (TreeNode child : children) {
			list.add(child);
			list.addAll(child.getChildrenToList());
		}
		return list;
	}

	/**
	 * 将自身及所有下级节点设为选中/未选中
	 *
	 * @return 自身及所有下级节点
	 */
	public List<TreeNode> selectAllChildren(boolean select) {
		List<TreeNode> list = new ArrayList<TreeNode>();
		list.add(this);
		list.addAll(getChildrenToList());
		for (TreeNode node : list) {
			node.setSelected(select);
		}
		return list;
	}
}
