/*
 * Models one department row of the department_data table and, once initChildren runs, the whole
 * subtree below it, read recursively from the local database. Each node holds its direct member
 * mids and its ordered sub-departments, and each child is linked back to its parent. toTreeNode
 * turns that loaded tree into TreeNode objects and marks selected entries, while getChildrenCount
 * sums members over the subtree. The department id "0" stands for contacts with no department;
 * initNoDepDepartment builds it for the current company. The three child and parent fields are
 * transient, so they stay null until initChildren is called.
 */
package com.fennenor.ss.data.net.contact;

import com.fennenor.ss.component.db.SytevioDbUtil;
import com.fennenor.ss.data.BaseData;
import com.fennenor.ss.data.ContactIntentData;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.modules.contact.treeview.model.TreeNode;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.annotation.sqlite.Id;
import com.sytevio.utils.annotation.sqlite.Table;
import com.sytevio.utils.annotation.sqlite.Transient;
import com.sytevio.utils.datastorage.db.sqlite.DbModel;

import java.util.ArrayList;
import java.util.List;

@Table(name = "department_data")
public class DepartmentData extends BaseData implements Comparable<DepartmentData> {
    private static final long serialVersionUID = 1L;

    /**
     * Mids of members directly in this department; null before initChildren or when the query
     * finds no rows.
     */
    @Transient
    private List<String> childrenContactMid;
    /**
     * Direct sub-departments in orderNum order; never loaded for the no-department id, so it stays
     * null there.
     */
    @Transient
    private List<DepartmentData> childrenDepartment;
    @Transient
    private DepartmentData parentDepartment;
    /**
     * Id of the pseudo department that groups contacts whose department_id is null or '0'; it
     * never has sub-departments.
     */
    @Transient
    public static final String NO_DEP_DEPARTMENT_ID = "0";

    @Transient
    private Boolean checked = false; // 是否勾选

    private String code; // 部门代码
    @Id
    private String departmentId;
    private String departmentName;
    private String parentId;
    private Integer orderNum = 0; // 排序值

    private Long modifyTime;

    @Transient
    private int size = 0;

    private String pinyin; // 首字母
    private int status;
    private String coId;

    public DepartmentData getParentDepartment() {
        return parentDepartment;
    }

    public void setParentDepartment(DepartmentData parentDepartment) {
        this.parentDepartment = parentDepartment;
    }

    public List<String> getChildrenContactMid() {
        return childrenContactMid;
    }

    public List<DepartmentData> getChildrenDepartment() {
        return childrenDepartment;
    }

    /**
     * Loads this node's members first, then, for real departments, its sub-departments, giving
     * each child this node as parent and recursing, so one call reads the full subtree with one or
     * two queries per node.
     */
    public void initChildren() {
        childrenContactMid = loadChildrenContactsMid();
        // The pseudo department skips the sub-department query entirely.
        if (!NO_DEP_DEPARTMENT_ID.equals(departmentId)) {
            childrenDepartment = loadChildrenDepartments();
            if (!StrUtil.listIsNull(childrenDepartment))
                for (DepartmentData childDepartment : childrenDepartment) {
                    childDepartment.setParentDepartment(this);
                    childDepartment.initChildren();
                }
        }
    }

    /**
     * 将部门层级转换为树节点对象
     * <p/>
     * 如果树节点对象中有些节点需要选中，需传入节点值
     *
     * @param selectData 选中的节点值
     */
    public TreeNode toTreeNode(ContactIntentData selectData) {
        TreeNode treeNode = new TreeNode(this);
        // Holds true when a selection was passed; selection flags are only set in that case and
        // otherwise keep TreeNode's default.
        boolean isSelectDataNull = selectData != null;
        if (isSelectDataNull) treeNode.setSelected(selectData.contains(departmentId));
        // Children Node
        if (StrUtil.listNotNull(childrenDepartment))
            for (DepartmentData childDep : childrenDepartment) {
                // Recursion builds the child's entire subtree, including its own members, before
                // it is attached.
                TreeNode childTreeNode = childDep.toTreeNode(selectData);
                if (isSelectDataNull)
                    childTreeNode.setSelected(selectData.contains(childTreeNode.getValue() + ""));
                treeNode.addChild(childTreeNode);
            }
        // Member leaves are added after all department children, so departments come before people
        // under each node.
        if (StrUtil.listNotNull(childrenContactMid))
            for (String contact : childrenContactMid) {
                TreeNode childContactTreeNode = new TreeNode(contact);
                if (isSelectDataNull)
                    childContactTreeNode.setSelected(selectData.contains(childContactTreeNode.getValue() + ""));
                treeNode.addChild(childContactTreeNode);
            }
        return treeNode;
    }

    /**
     * 递归调用获取子节点人数
     *
     * @return 子节点人数总和
     */
    public int getChildrenCount() {
        // Counts members only, not departments, e.g. 3 direct members plus a child with 2 and a
        // grandchild with 1 gives 6; a mid listed in two departments of the subtree is counted in
        // each.
        int count = 0;
        if (StrUtil.listNotNull(childrenContactMid)) {
            count += childrenContactMid.size();
        }
        if (StrUtil.listNotNull(childrenDepartment))
            for (DepartmentData childDepartment : childrenDepartment)
                count += childDepartment.getChildrenCount();
        return count;
    }

    // 转义 SQL 字符串字面量中的单引号
    private static String escapeSql(String value) {
        // String.valueOf turns null into the text "null"; doubling quotes turns O'Hara into
        // O''Hara so the value stays inside the quoted SQLite literal.
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * 获取该部门下所有成员
     */
    private List<String> loadChildrenContactsMid() {
        SytevioDbUtil dbUtil = SytevioApplication.getInstance().dbUtil;
        List<String> contactsInDep;
        if (NO_DEP_DEPARTMENT_ID.equals(departmentId)) {
            contactsInDep = loadNoDepContacts();
        } else {
            // Only members with status 1 or 3 are listed, and group by mid collapses repeated rows
            // for one member into a single mid.
            String sql = "select mid from enterprise_contact where status in(1,3) and coId = '"
                    + escapeSql(coId) + "' and department_id = '" + escapeSql(departmentId) + "' group by mid";
            List<DbModel> contacts = dbUtil.findDbModelListBySQL(sql);
            // No rows gives null rather than an empty list; callers test with the StrUtil list
            // checks.
            if (StrUtil.listIsNull(contacts)) {
                contactsInDep = null;
            } else {
                contactsInDep = new ArrayList<String>();
                for (DbModel contact : contacts) {
                    contactsInDep.add(contact.getString("mid"));
                }
            }
        }
        return contactsInDep;
    }

    /**
     * 获取该部门下下级所有部门
     */
    private List<DepartmentData> loadChildrenDepartments() {
        SytevioDbUtil dbUtil = SytevioApplication.getInstance().dbUtil;
        // Only status 1 departments of the same company whose parentId equals this id, sorted by
        // orderNum.
        String strWhere = "status in(1) and coId = '" + escapeSql(coId) + "' AND ( parentId='"
                + escapeSql(departmentId) + "')";
        List<DepartmentData> depInDep = dbUtil.findAllByWhereN(DepartmentData.class,
                strWhere, "orderNum");
        return depInDep;
    }

    /**
     * Builds the no-department node for the company id from getgMCoId, with parentId "-1", and
     * loads its members; returns null when nobody is ungrouped, so callers must check for null.
     */
    public static DepartmentData initNoDepDepartment() {
        DepartmentData noDepDepartment = new DepartmentData();

        noDepDepartment.setCoId(SytevioApplication.getgMCoId());
        noDepDepartment.setParentId("-1");
        noDepDepartment.setDepartmentId(NO_DEP_DEPARTMENT_ID);
        noDepDepartment.setParentId("-1");
        noDepDepartment.setDepartmentName("未分组");
        noDepDepartment.initChildren();
        if (StrUtil.listIsNull(noDepDepartment.getChildrenContactMid())) noDepDepartment = null;
        return noDepDepartment;
    }
    /**
     * 获得未分组部门下所有成员
     */
    private List<String> loadNoDepContacts() {
        SytevioDbUtil dbUtil = SytevioApplication.getInstance().dbUtil;
        String sql = "select mid from enterprise_contact where status in(1,3) and coId = '"
                + escapeSql(coId) + "' AND (department_id ISNULL or department_id='0') group by mid";
        List<DbModel> contacts = dbUtil.findDbModelListBySQL(sql);
        List<String> contactsInDep;
        if (StrUtil.listIsNull(contacts)) {
            contactsInDep = null;
        } else {
            contactsInDep = new ArrayList<>();
            for (DbModel contact : contacts) {
                contactsInDep.add(contact.getString("mid"));
            }
        }
        return contactsInDep;
    }

    public Boolean getChecked() {
        return checked;
    }

    public void setChecked(Boolean checked) {
        this.checked = checked;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public String getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }

    public String getCoId() {
        return coId;
    }

    public void setCoId(String coId) {
        this.coId = coId;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    @Override
    public int compareTo(DepartmentData another) {
        // When the other department has no pinyin the two count as equal; otherwise pinyin is
        // compared ignoring case, e.g. "caiwu" before "Renshi".
        if (!StrUtil.notEmptyOrNull(another.getPinyin())) {
            return 0;
        }
        return getPinyin().compareToIgnoreCase(
                (another.getPinyin()));
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public Integer getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(Integer orderNum) {
        this.orderNum = orderNum;
    }

    public Long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(Long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public boolean equals(Object o) {
        // 两个对象是否等价 通过departmentId来判断
        // 强制类型转换
        boolean ret;
        // instanceof is false for null, so null and other types are never equal; equality rests on
        // departmentId alone.
        if (!(o instanceof DepartmentData)) {
            ret = false;
        } else {
            DepartmentData other = (DepartmentData) o;
            ret = this.departmentId.equals(other.getDepartmentId());
        }
        return ret;
    }


    @Override
    public String toString() {
        // The department id doubles as the text form.
        return getDepartmentId();
    }
}
