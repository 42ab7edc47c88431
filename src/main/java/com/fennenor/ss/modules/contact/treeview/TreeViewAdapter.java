/*
 * Renders a flat list of tree elements for GroupActivity: rows that have children are departments
 * and show an expand or collapse icon and a member count, while leaf rows are contacts and show an
 * avatar. Rows are indented by level. In edit mode, department rows get a menu of edit, add,
 * delete and move actions. When showCheck is on, each row's checkbox reads and writes the
 * activity's ContactIntentData selection, and department checks spread to their members and direct
 * child departments. Every selection change ends in ContactUtil.setPartIn and
 * notifyDataSetChanged, and the override of notifyDataSetChanged also refreshes the activity's
 * count text.
 */
package com.fennenor.ss.modules.contact.treeview;

import android.app.Dialog;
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
import com.fennenor.ss.component.utils.DialogUtil;
import com.fennenor.ss.component.utils.GlobalUtil;
import com.fennenor.ss.component.utils.XUtil;
import com.fennenor.ss.data.BaseData;
import com.fennenor.ss.data.ContactIntentData;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.WorkEnum;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.net.contact.DepartmentData;
import com.fennenor.ss.data.net.contact.EnterpriseContact;
import com.fennenor.ss.modules.contact.GroupActivity;
import com.fennenor.ss.modules.contact.assist.DepartHandler;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.ViewUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class TreeViewAdapter extends BaseAdapter {

	private GroupActivity ctx;
	static class ViewHolder {
		ImageView disclosureImg;
		FrameLayout flIcon;
		TextView contentText;
		ImageView headImg;

		public CheckBox cbChoose;
		ImageView ivArrow;
	}

    private int indentionBase;
    
    /**
     * Rows currently shown, in display order; getView indexes into this list by position, and
     * getCount reports 0 while it is null.
     */
    private ArrayList<Element> elements;
    private ArrayList<Element> elementsData;

	private boolean showCheck = false;
	
	public void setShowCheck(boolean showCheck) {
		this.showCheck = showCheck;
	}
	
	public TreeViewAdapter(GroupActivity ctx) {
		this.ctx = ctx;
		indentionBase = XUtil.dip2px(14);
		ContactIntentData selData = ctx.getSelectData();
		if (selData != null) {
			Set<String> selMids = selData.getSelMids();
			if (selMids != null) {
				originSelData = new LinkedHashSet<String>(selMids);
			}
		}
	}
    
    /**
     * Stores both lists and then redraws. paramMid is refreshed only when the application holds
     * at-data, so otherwise it keeps its previous value.
     */
    public void setItems(ArrayList<Element> elements, ArrayList<Element> elementsData){
        this.elements = elements;
        this.elementsData=elementsData;
        if (SytevioApplication.getInstance().getmAtData()!=null) {
			paramMid=SytevioApplication.getInstance().getmAtData().getParamMidStr("", false);
		}
        
        notifyDataSetChanged();
    }
    public ArrayList<Element> getElements(){
        return this.elements;
    }
    public ArrayList<Element> getElementsData(){
        return this.elementsData;
    }
    
    @Override
    public int getCount() {
        return elements != null ? elements.size() : 0;
    }
    @Override
    public Element getItem(int position) {
        return elements != null ? elements.get(position) : null;
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    protected String paramMid="";
    
    public static final String NO_DEP_ID = "0";
    
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	ViewHolder holder;
        if (convertView == null){
            holder = new ViewHolder();
            convertView = ((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.cell_lv_treeview, null);
            
            holder.disclosureImg = (ImageView)convertView.findViewById(R.id.disclosureImg);
            holder.flIcon= (FrameLayout) convertView.findViewById(R.id.flIcon);
            holder.headImg = (ImageView)convertView.findViewById(R.id.headImg);
            holder.ivArrow= (ImageView) convertView.findViewById(R.id.ivArrow);
            holder.cbChoose = (CheckBox) convertView.findViewById(R.id.cbChoose);
            holder.contentText = (TextView) convertView.findViewById(R.id.contentText);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag(); 
        }
        // No null check is needed here, because getCount returns 0 while elements is null and so
        // no rows are requested.
        Element element = elements.get(position);
        int level = element.getLevel();
        
        // A leaf below the top level is indented one step less than a group at the same level.
        // With a 14dp base, a level-2 contact gets 14dp of left padding and a level-2 department
        // gets 28dp.
        if(level>0&&!element.isHasChildren()){
        	holder.flIcon.setPadding(indentionBase * (level-1), holder.flIcon.getPaddingTop(), holder.flIcon.getPaddingRight(), holder.flIcon.getPaddingBottom());
        }else{
        	holder.flIcon.setPadding(indentionBase * level, holder.flIcon.getPaddingTop(), holder.flIcon.getPaddingRight(), holder.flIcon.getPaddingBottom());
        }
        String contentStr = element.getContentText();
        // Group rows show their count after the name, for example "Sales(5)".
        if (element.isHasChildren()) {
        	contentStr = contentStr + "(" + element.getCount() + ")";
		}
        holder.contentText.setText(contentStr);
        // Visibility is reset on every bind because convertView may be a recycled row that last
        // showed the other kind of element.
        holder.disclosureImg.setVisibility(View.VISIBLE);
        holder.headImg.setVisibility(View.GONE);
        if(element.isHasChildren() && !element.isExpanded()){
            holder.disclosureImg.setImageResource(R.drawable.icon_fenlei_you);
        } else if (element.isHasChildren() && element.isExpanded()) {
            holder.disclosureImg.setImageResource(R.drawable.icon_fenlei_xia);
        } else if (!element.isHasChildren()) {
            EnterpriseContact contact=(EnterpriseContact) element.getContact();
            if (contact!=null && StrUtil.notEmptyOrNull(contact.getmLogo())) {
				ctx.getBitmapUtil().loadRound(holder.headImg, contact.getmLogo(), EnumData.ImageThumbTypeEnums.THUMB_VERY_SMALL.value());
			}else {
				holder.headImg.setImageResource(GlobalUtil.getPeopleRes(ctx));
			}
            holder.disclosureImg.setVisibility(View.GONE);
            holder.headImg.setVisibility(View.VISIBLE);
        }
        if(ctx.isEdit){
        	BaseData contact = element.getContact();
        	// Only department rows get the menu; contact rows in edit mode hide the arrow. The "0"
        	// no-department group keeps its menu logic but hides the arrow, so it cannot be
        	// opened.
        	if (contact instanceof DepartmentData) {
				final DepartmentData departmentData=(DepartmentData)contact;
		        holder.ivArrow.setVisibility(View.VISIBLE);
		        if (NO_DEP_ID.equals(departmentData.getDepartmentId())) {
		        	holder.ivArrow.setVisibility(View.GONE);
				}
				// The menu depends on level. At level 1 it is edit, delete, up, down. At every
				// other level it is edit, add subgroup, delete, up, down. The switch below must
				// stay in step with these positions.
				ArrayList<String> menuList = new ArrayList<String>();
				menuList.add("编辑");
				if (level==1) {
					menuList.add("删除");
				} else {
					menuList.add("添加子分组");
					menuList.add("删除");
				}
				menuList.add("上移");
				menuList.add("下移");
				String[] menuArray = new String[menuList.size()];
				menuList.toArray(menuArray);
				final String[] finalMenu = menuArray;
				holder.ivArrow.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						longDialog = DialogUtil.initLongClickDialog(ctx, null, finalMenu,
								new View.OnClickListener() {
									public void onClick(View arg0) {
										longDialog.dismiss();
										// The switch treats the clicked view's tag as the item's
										// position in finalMenu.
										int index = (Integer) arg0.getTag();
										switch (index) {
										case 0:
											DepartHandler.editDepartment(ctx, departmentData);
											break;
										case 1:
											if (level==1) {
												//删除
												DepartHandler.deleteConfirm(ctx, departmentData);
											}else {//添加子分组
												DepartHandler.toAddDepartment(ctx, departmentData, departmentData.getgCoId());
											}
											break;
										// At level 0, position 2 is delete. At other levels there
										// is no break, so control falls into default, which
										// decides by the clicked text. At level 1, position 2 is
										// "上移", so it moves the group up.
										case 2:
											if (level==0) {
												//删除
												DepartHandler.deleteConfirm(ctx, departmentData);
												break;
											}
										default:
											if (arg0 instanceof TextView) {
												TextView clickView = (TextView) arg0;
												boolean isUp = "上移".equals(clickView.getText().toString());
												boolean isDown = "下移".equals(clickView.getText().toString());
												//是排序操作：上移、下移
												if (isDown) {
													ctx.doMoveOps(departmentData, false);
												}else if(isUp){
													ctx.doMoveOps(departmentData, true);
												}
											}
											break;
										}
									}
								});
						longDialog.show();
					}
				});
			}else {
				holder.ivArrow.setVisibility(View.GONE);
			}
        }else {
        	holder.ivArrow.setVisibility(View.GONE);
		}
        // The casts assume that rows with children hold DepartmentData and that leaf rows hold
        // EnterpriseContact.
        if (showCheck) {
        	if (element.isHasChildren()) {
				DepartmentData d=(DepartmentData)element.getContact();
				showDepCheck(holder, d);
			}else{
				EnterpriseContact contact = (EnterpriseContact) element.getContact();
				showContactCheck(holder, contact);
			}
            ViewUtils.showView(holder.cbChoose);
        }else{
            ViewUtils.hideView(holder.cbChoose);
        } 
        
        return convertView;
    }
    
    private Dialog longDialog;
    
    
    /**
     * A snapshot of the mids that were selected when the adapter was built. When the selection
     * disallows deletion, these entries stay locked on and are skipped when a department is
     * unchecked. It stays null if there was no selection or no mid set.
     */
    private Set<String> originSelData;
    
    
    /**
     * Binds a department checkbox to the shared selection and does nothing if either argument is
     * null.
     */
    public void showDepCheck(ViewHolder holder, final DepartmentData dep) {
    	if (dep==null||holder==null) {
			return;
		}
    	holder.cbChoose.setEnabled(true);
		// The old listener is detached before setChecked. On a recycled row it would otherwise
		// fire and call doDepCheck for another department, changing the selection while the row is
		// only being drawn.
		holder.cbChoose.setOnCheckedChangeListener(null);
		holder.cbChoose.setChecked(false);
		boolean canDelete = ctx.getSelectData() != null && ctx.getSelectData().isCanDelete();
		
		if(ctx.getSelectData()!=null) {
			if (ctx.getSelectData().contains(dep.getDepartmentId())) {
				holder.cbChoose.setChecked(true);
				// A department that was selected originally is shown checked but disabled. The
				// user can still uncheck departments they added in this session.
				if (!canDelete) {
					//原来选中的不能删除
					if (originSelData!=null && originSelData.contains(dep.getDepartmentId())) {
						holder.cbChoose.setEnabled(false);
					}
				}
			}else{
				holder.cbChoose.setChecked(false);
			}
		} 
		
		holder.cbChoose.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				doDepCheck(isChecked, dep);
			}
		});
	}
    
    /**
     * The current user's own row is always checked and disabled, and it gets no listener, so it
     * can never be toggled. Other contacts follow the same lock rule as departments.
     */
    public void showContactCheck(ViewHolder holder, final EnterpriseContact contact) {
		if (contact != null) {
			if(ctx.getMid().equals(contact.getsId())){
				holder.cbChoose.setOnCheckedChangeListener(null);
				holder.cbChoose.setChecked(true);
				holder.cbChoose.setEnabled(false);
			}else{
				holder.cbChoose.setEnabled(true);
				holder.cbChoose.setOnCheckedChangeListener(null);
				holder.cbChoose.setChecked(false);
				if(ctx.getSelectData()!=null) {
					if (ctx.getSelectData().contains(contact.getsId())) {
						holder.cbChoose.setChecked(true);
						if(!ctx.getSelectData().isCanDelete()){
							//原来选中的不能删除
							if (originSelData!=null && originSelData.contains(contact.getsId())) {
								holder.cbChoose.setEnabled(false);
							}
						}
					}else{
						holder.cbChoose.setChecked(false);
					}
				}
				
				holder.cbChoose.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						doContactCheck(isChecked, contact);
						
					}
				});
			}
		}
	}

    /**
     * Applies a department check to the selection. Contacts come from the no-department list for
     * id "0", and the department list is not loaded for that case. If both lists are empty,
     * nothing changes apart from the finally block.
     */
    private void doDepCheck(boolean isChecked, DepartmentData dep) {
    	 
    	try {
	    	ContactIntentData selectData = ctx.getSelectData();
			if (selectData==null) {
				return;
			}
			dep.setChecked(isChecked);
			
			List<EnterpriseContact> contacts=null;
			List<DepartmentData> departments=null;
			if (NO_DEP_ID.equals(dep.getDepartmentId())) {
				contacts = ctx.getNoDepContact();
			}else {
				contacts = ctx.getDepContact(dep.getDepartmentId());
				departments = ctx.getDepartments2();
			}
			if (StrUtil.listIsNull(contacts) && StrUtil.listIsNull(departments)) {
			 
				return;
			}
			
			boolean canDelete = ctx.getSelectData().isCanDelete();
			// Unchecking removes the department and its contacts, except locked originals when
			// deletion is not allowed. A department with a parent also clears the parent's own
			// entry, since the parent is no longer fully selected. A department without a parent
			// also clears its direct child departments and their contacts.
			if (!isChecked) {
				//移除部门id
				selectData.remove(dep.getDepartmentId(), WorkEnum.SelTypeEnum.SEL_DEP.getType());
				if(contacts != null){
					for (EnterpriseContact contact : contacts) {
						if (!canDelete) {
							//原来选中的不能删除
							if (originSelData!=null && originSelData.contains(contact.getsId())) {
								continue;
							}
						}
						selectData.remove(contact.getsId(), WorkEnum.SelTypeEnum.SEL_CONTACT.getType());
					}
				}
				
				String parentId = dep.getParentId(); //上层父节点
				if(StrUtil.notEmptyOrNull(parentId)){
					// Only the direct parent is cleared. Ancestors higher up keep their entries.
					if(selectData.contains(parentId)){
						selectData.remove(parentId, WorkEnum.SelTypeEnum.SEL_DEP.getType());
					}
				}else {
					if (StrUtil.listIsNull(departments)) {
						
						return;
					}
					for (DepartmentData department : departments) {
						if(dep.getDepartmentId().equals(department.getParentId())){
							selectData.remove(department.getDepartmentId(), WorkEnum.SelTypeEnum.SEL_DEP.getType());
							//移除下层成员（不递归）
							contacts = ctx.getDepContact(department.getDepartmentId());
							if (contacts != null) {
								for (EnterpriseContact contact : contacts) {
									if (!canDelete) {
										//原来选中的不能删除
										if (originSelData!=null && originSelData.contains(contact.getsId())) {
											continue;
										}
									}
									selectData.remove(contact.getsId(), WorkEnum.SelTypeEnum.SEL_CONTACT.getType());
								}
							}
						}
					}
				}
			}else{
				// Checking adds the department and all its contacts except the current user.
				selectData.add(dep.getDepartmentId(), WorkEnum.SelTypeEnum.SEL_DEP.getType(), dep);
				if (contacts != null) {
					for (EnterpriseContact contact : contacts) {
						if (!ctx.getMid().equals(contact.getMid())) {
							selectData.addContact(contact.getsId());
						}
					}
				}
				String parentId = dep.getParentId();//上级部门
				// The empty branch means a child department adds nothing beyond itself and its own
				// contacts. Only a department without a parent spreads the check one level down.
				if(StrUtil.notEmptyOrNull(parentId)){
				}else{
					//把子部门全选
					if (StrUtil.listIsNull(departments)) {
						
						return;
					}
					for (DepartmentData department : departments) {
						if(dep.getDepartmentId().equals(department.getParentId())){
							selectData.add(department.getDepartmentId(), WorkEnum.SelTypeEnum.SEL_DEP.getType(), department);
						
							contacts = ctx.getDepContact(department.getDepartmentId());
							if (contacts != null) {
								for (EnterpriseContact contact : contacts) {
									if (!ctx.getMid().equals(contact.getMid())) {
										selectData.add(contact.getsId(), WorkEnum.SelTypeEnum.SEL_CONTACT.getType(), contact);
									}
								}
							}
						}
					}
					// Adds the department again after its children. This is harmless only if add
					// tolerates an entry that is already present.
					selectData.add(dep.getDepartmentId(), WorkEnum.SelTypeEnum.SEL_DEP.getType(), dep);
				}
					
				
			}
		} finally {
			ContactUtil.setPartIn(ctx, ctx.getCoIdParam());
			notifyDataSetChanged();
		}
    }
	
	/**
	 * Applies a single contact's check. This method reads the selection without a null check, so
	 * it relies on getSelectData being non-null whenever the box can be toggled.
	 */
	private void doContactCheck(boolean isChecked, EnterpriseContact contact) {
		try {
			contact.setChecked(isChecked);
			ContactIntentData selectData = ctx.getSelectData();
			 
			if (!isChecked) {
				// 已选就移除
				if(selectData.contains(contact.getsId())){
					selectData.remove(contact.getsId(), WorkEnum.SelTypeEnum.SEL_CONTACT.getType());
				}
				// 取消所在部门的选中
				String departmentId = contact.getDepartment_id();
				
				if (departmentId==null) {
					departmentId = NO_DEP_ID;
				}
				if (selectData.contains(departmentId)) {
					selectData.remove(departmentId, WorkEnum.SelTypeEnum.SEL_DEP.getType());
				}
			}else{
				selectData.addContact(contact.getsId());
			}
		} finally {
			ContactUtil.setPartIn(ctx, ctx.getCoIdParam());

			notifyDataSetChanged();
		}
 	}
	
	@Override
	public void notifyDataSetChanged() {
		
		super.notifyDataSetChanged();
		
		ctx.updateContactCountText();
	}
}
