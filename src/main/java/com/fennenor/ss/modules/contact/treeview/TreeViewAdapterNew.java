/*
 * Supplies the rows of a list that shows an expandable contact tree as a flat list of TreeNode
 * objects. A node whose value is a DepartmentData becomes a department row, and any other value is
 * treated as a member id String and looked up through ContactUtil. getView inflates or reuses a
 * row, and doViews picks the row kind, fills the row and indents it by the node's level. In select
 * mode each row shows a checkbox whose listener calls doItemCheck, which marks the node and the
 * nodes selectAllChildren returns, and copies the change into the shared ContactIntentData held by
 * the application object. The caller owns the node list: setItems hands it in, and insertNodes and
 * removeNodes change it in place.
 */
package com.fennenor.ss.modules.contact.treeview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennenor.ss.R;
import com.fennenor.ss.component.utils.ContactUtil;
import com.fennenor.ss.component.utils.XUtil;
import com.fennenor.ss.data.ContactIntentData;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.WorkEnum;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.net.contact.DepartmentData;
import com.fennenor.ss.data.net.contact.EnterpriseContact;
import com.fennenor.ss.modules.contact.treeview.model.TreeNode;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.ViewUtils;
import com.sytevio.utils.bitmap.BitmapUtil;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 通用通讯录treeview adapter
 */
public class TreeViewAdapterNew extends BaseAdapter {

    /**
     * Indent step for each tree level, converted from dp to pixels once, when the class is loaded.
     */
    public static final int UNIT_PADDING_BASE = XUtil.dip2px(14); //单位间隔padding

    private final Context mCtx;

    /*显示类型特征*/
    public static final int ITEM_VIEW_TYPE_CONTACT = 0;
    public static final int ITEM_VIEW_TYPE_DEPARTMENT = 1;
    /**
     * Must equal the number of distinct values getItemViewType returns, so that ListView keeps one
     * pool of recycled rows per kind.
     */
    public static final int ITEM_VIEW_TYPE_COUNT = 2;  // 要显示类型数量

    /**
     * The adapter changes this list in place, so the caller's own reference sees every insert and
     * remove.
     */
    private List<TreeNode> items;

    private TreeViewAdapterInterAction mInterAction;

    private boolean isSelectModeEnable = false; //是否可选择
    private boolean canEditDep; //是否可以编辑部门,即是否显示"..."按钮

    /**
     * Selection shared through the application object. When it is null, checkboxes show each
     * node's flag but get no listener, so taps do not change the selection.
     */
    private final ContactIntentData mSelectData;

    /**
     * 表示原始选择的数据，不可删除的必须为此数据
     */
    private Set<String> originSelData;

    /**
     * The selected ids are copied once here, so later changes to the shared set do not change
     * which entries count as originally selected. The copy stays null when there is no selection
     * data or no id set.
     */
    public TreeViewAdapterNew(Context context) {
        mCtx = context;
        mSelectData = SytevioApplication.getInstance().getmAtData();
        if (null != mSelectData) {
            Set<String> selMids = mSelectData.getSelMids();
            if (null != selMids)
                originSelData = new LinkedHashSet<String>(selMids);
        }
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView can be attached before setItems is called.
        return StrUtil.listNotNull(items) ? items.size() : 0;
    }

    /**
     * Refreshes only when the flag actually changes. switchSelectMode does the same.
     */
    public void setSelectModeEnable(boolean enable) {
        if (isSelectModeEnable == enable)
            return;
        isSelectModeEnable = enable;
        notifyDataSetChanged();
    }

    /**
     * Does not refresh the list; the new value shows on the next bind of each row.
     */
    public void setCanEditDep(boolean canEditDep) {
        this.canEditDep = canEditDep;
    }

    public void setInterAction(TreeViewAdapterInterAction mInterAction) {
        this.mInterAction = mInterAction;
    }

    public void switchSelectMode(boolean flag) {
        if (isSelectModeEnable != flag) {
            isSelectModeEnable = flag;
            notifyDataSetChanged();
        }
    }

    @Override
    public TreeNode getItem(int position) {
        // Throws when items is null or the position is out of range; ListView only asks for
        // positions below getCount.
        return items.get(position);
    }

    public List<TreeNode> getItems() {
        return items;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return ITEM_VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // 根据节点的value类型返回类型
        int result = ITEM_VIEW_TYPE_CONTACT;
        // Any value that is not a DepartmentData falls back to the contact type, and doViews then
        // casts that value to String.
        TreeNode item = getItem(position);
        Object value = item.getValue();
        if (value instanceof DepartmentData) {
            result = ITEM_VIEW_TYPE_DEPARTMENT;
        } else if (value instanceof String) {
            result = ITEM_VIEW_TYPE_CONTACT;
        }
        return result;
    }

    /**
     * Ignores a null list or an index outside 0..size. An index equal to size appends, so with 5
     * items index 5 appends and index 6 is ignored.
     */
    public void insertNodes(List<TreeNode> nodes, int startIndex) {
        if (items == null || startIndex < 0 || items.size() < startIndex)
            return;
        items.addAll(startIndex, nodes);
        notifyDataSetChanged();
    }

    // 删除项
    public void removeNodes(List<TreeNode> removeItems) {
        if (null == items) {
            return;
        }
        // Removes every element that equals one in removeItems, using TreeNode's equals.
        items.removeAll(removeItems);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A null convertView means no recycled row exists; otherwise the holder saved in the tag
        // is reused and only rebound.
        if (convertView == null) {
            holder = new ViewHolder();
            final LayoutInflater inflater = (LayoutInflater) mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.cell_lv_treeview, null);
            holder.disclosureImg = (ImageView) convertView.findViewById(R.id.disclosureImg);
            holder.flIcon = (FrameLayout) convertView.findViewById(R.id.flIcon);
            holder.headImg =  convertView.findViewById(R.id.headImg);
            holder.ivArrow =  convertView.findViewById(R.id.ivArrow);
            holder.cbChoose =  convertView.findViewById(R.id.cbChoose);
            holder.contentText =  convertView.findViewById(R.id.contentText);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every field is set on every bind, because a recycled row may still show another node's
        // data.
        doViews(position, holder);
        return convertView;
    }

    private void doViews(int position, final ViewHolder holder) {
        TreeNode currentNode = getItem(position);
        int itemViewType =  getItemViewType(position);
        int treeDepth = currentNode.getLevel();

        switch (itemViewType) {
            case ITEM_VIEW_TYPE_CONTACT:
                String mid = (String) currentNode.getValue();
                // The lookup can return null for an unknown id; doContactViews then shows a blank
                // row with the default picture.
                EnterpriseContact contact = ContactUtil.getContactByMid(mid);
                doContactViews(contact, holder, currentNode);
                break;
            case ITEM_VIEW_TYPE_DEPARTMENT:
                DepartmentData dep = (DepartmentData) currentNode.getValue();
                doDepViews(dep, holder, currentNode);
                break;
            default:
                //nothing to do
                break;
        }

        // Levels 0 and 1 both get zero left padding, and a deeper level n gets (n - 1) steps.
        // Level 3, for example, gets 2 × 14dp = 28dp.
        if (treeDepth > 0) {
            holder.flIcon.setPadding(UNIT_PADDING_BASE * (treeDepth - 1), holder.flIcon.getPaddingTop(), holder.flIcon.getPaddingRight(), holder.flIcon.getPaddingBottom());
        } else {
            holder.flIcon.setPadding(UNIT_PADDING_BASE * treeDepth, holder.flIcon.getPaddingTop(), holder.flIcon.getPaddingRight(), holder.flIcon.getPaddingBottom());
        }
    }
    private void doContactViews(EnterpriseContact currentItem, final ViewHolder holder, final TreeNode currentNode) {
        if (currentItem != null) {
            holder.contentText.setText(currentItem.getmName());
            holder.disclosureImg.setVisibility(View.GONE);
            holder.headImg.setVisibility(View.VISIBLE);

            BitmapUtil bitmapUtil = SytevioApplication.getInstance().getBitmapUtil();
            String logo =  currentItem.getmLogo();
            // Without a logo the default people drawable is set, so a recycled row never keeps the
            // previous contact's picture.
            if(StrUtil.notEmptyOrNull(logo)){
                bitmapUtil.loadRound(holder.headImg, logo, EnumData.ImageThumbTypeEnums.THUMB_VERY_SMALL.value());
            }else{
                holder.headImg.setImageResource(R.drawable.people);
            }

            if (isSelectModeEnable) {
                ViewUtils.showView(holder.cbChoose);
                this.showContactCheck(holder, currentItem, currentNode);
            } else
                ViewUtils.hideView(holder.cbChoose);
        } else {
            // The listener is cleared before hiding, so the recycled checkbox cannot fire a
            // listener bound to an earlier node.
            holder.contentText.setText("");
            holder.disclosureImg.setVisibility(View.GONE);
            holder.headImg.setVisibility(View.VISIBLE);
            holder.headImg.setImageResource(R.drawable.people);
            holder.cbChoose.setOnCheckedChangeListener(null);
            ViewUtils.hideView(holder.cbChoose);
        }
    }
    private void doDepViews(DepartmentData currentItem, final ViewHolder holder, final TreeNode currentNode) {
        // The title is the name followed by the child count in brackets, e.g. "Sales(12)".
        String contentTitle = currentItem.getDepartmentName() + "(" + currentItem.getChildrenCount() + ")";
        holder.contentText.setText(contentTitle);
        holder.disclosureImg.setVisibility(View.VISIBLE);
        holder.headImg.setVisibility(View.GONE);
        holder.disclosureImg.setImageResource(currentNode.isExpanded() ? R.drawable.icon_fenlei_xia : R.drawable.icon_fenlei_you);
        // A new listener is set on every bind, so the "..." button always passes this row's node,
        // plus the tapped view, to the registered callback.
        holder.ivArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mInterAction)
                    mInterAction.OnITreeViewInterAction(currentNode, v);
            }
        });

        if (isSelectModeEnable) {
            ViewUtils.showView(holder.cbChoose);
            showDepCheck(holder, currentItem, currentNode);
        } else {
            ViewUtils.hideView(holder.cbChoose);
        }
        // The department whose id is "0" never shows the edit button, even when editing is
        // allowed.
        if (canEditDep && !"0".equals(currentItem.getDepartmentId())) {
            holder.ivArrow.setVisibility(View.VISIBLE);
        } else {
            holder.ivArrow.setVisibility(View.GONE);
        }
    }

    /**
     * 显示组部门的选择情况
     *
     * @param holder
     * @param dep
     * @param node
     */
    public void showDepCheck(ViewHolder holder, final DepartmentData dep, final TreeNode node) {
        if (null == dep || null == holder)
            return;
        holder.cbChoose.setEnabled(true);
        // The listener is removed before setChecked, so restoring the state in code does not run
        // doItemCheck and change the selection.
        holder.cbChoose.setOnCheckedChangeListener(null);
        holder.cbChoose.setChecked(false);

        // Without shared selection data, the box stays unchecked and has no listener.
        if (null == mSelectData)
            return;

        boolean canDelete = mSelectData.isCanDelete();
        holder.cbChoose.setChecked(node.isSelected());
        // When deletion is not allowed, a department that was selected at construction is shown
        // disabled, so it cannot be unchecked.
        if (!canDelete && null != originSelData && originSelData.contains(dep.getDepartmentId())) {
            holder.cbChoose.setEnabled(false);
        }

        holder.cbChoose.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                doItemCheck(isChecked, node);
            }
        });

    }

    /**
     * 显示联系人的选择情况
     *
     * @param holder
     * @param contact
     * @param node
     */
    public void showContactCheck(ViewHolder holder, final EnterpriseContact contact, final TreeNode node) {
        if (null == contact)
            return;
        // The logged-in user's own row is always shown checked and disabled, with no listener, so
        // it cannot be removed from the selection.
        String selfMid = SytevioApplication.getInstance().getLoginUser().getMid();
        if (selfMid.equals(contact.getsId())) {
            holder.cbChoose.setOnCheckedChangeListener(null);
            holder.cbChoose.setChecked(true);
            holder.cbChoose.setEnabled(false);
            return;
        } else {
            holder.cbChoose.setEnabled(true);
            holder.cbChoose.setOnCheckedChangeListener(null);
            holder.cbChoose.setChecked(node.isSelected());
            // Without shared selection data, the box shows the node's flag but gets no listener.
            if (null == mSelectData)
                return;

            boolean canDelete = mSelectData.isCanDelete();
            if (!canDelete && null != originSelData && originSelData.contains(contact.getsId())) {
                holder.cbChoose.setEnabled(false);
            }

            holder.cbChoose.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    doItemCheck(isChecked, node);
                }
            });
        }
    }

    /**
     * Sets the node's own flag first. When shared selection data exists, it then writes each node
     * returned by selectAllChildren into that selection: departments through add or remove with
     * the department type, and anything else as a string in the member id set.
     */
    private void doItemCheck(boolean isChecked, TreeNode node) {
        try {
            node.setSelected(isChecked);

            if (null == mSelectData)
                return;

            List<TreeNode> nodes = node.selectAllChildren(isChecked);

            // A null or empty list from selectAllChildren leaves the shared selection unchanged.
            if (StrUtil.listIsNull(nodes))
                return;

            for (TreeNode ent : nodes) {
                Object val = ent.getValue();
                // Nodes without a value are skipped instead of being written as ids.
                if (val == null) {
                    continue;
                }
                if (isChecked) {
                    if (val instanceof DepartmentData) {
                        DepartmentData dep = (DepartmentData) val;
                        mSelectData.add(dep.getDepartmentId(), WorkEnum.SelTypeEnum.SEL_DEP.getType(), dep);
                    } else {
                        // A non-department value is stored by its string form, the same member id
                        // that doViews reads from a contact node.
                        mSelectData.getSelMids().add(val.toString());
                    }
                } else {
                    if (val instanceof DepartmentData) {
                        DepartmentData dep = (DepartmentData) val;
                        mSelectData.remove(dep.getDepartmentId(), WorkEnum.SelTypeEnum.SEL_DEP.getType());
                    } else {
                        mSelectData.getSelMids().remove(val.toString());
                    }
                }
            }
        } finally {
            // The refresh runs even after an early return or an exception, so checkboxes of
            // affected nodes are redrawn with their new flags.
            notifyDataSetChanged();
        }
    }

    /**
     * Maps a node value to its selection type; values of any other type give null.
     */
    private WorkEnum.SelTypeEnum getSelType(Object obj) {
        WorkEnum.SelTypeEnum st = null;
        if (obj instanceof DepartmentData) {
            st = WorkEnum.SelTypeEnum.SEL_DEP;
        } else if (obj instanceof String) {
            st = WorkEnum.SelTypeEnum.SEL_CONTACT;
        }
        return st;
    }

    /**
     * Keeps the caller's list itself rather than a copy, then redraws.
     */
    public void setItems(List<TreeNode> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Holds the row's child views, found once at inflation and stored in the row's tag.
     */
    private static class ViewHolder {
        ImageView disclosureImg;
        FrameLayout flIcon;
        ImageView headImg;
        CheckBox cbChoose;
        TextView contentText;
        ImageView ivArrow;
    }

    /*
     * 事件交互
     */
    public interface TreeViewAdapterInterAction {
        /**
         * Called when a department row's "..." button is tapped, with that row's node and the
         * tapped view.
         */
        void OnITreeViewInterAction(TreeNode node, View v);
    }
}
