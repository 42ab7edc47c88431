/*
 * Shows a company's departments as a tree, with the people under each department, built from local
 * SQLite tables and refreshed from the server. onCreate reads the cached departments and builds
 * the tree with init. onResume, a pull-down gesture and a department-rename event each fetch the
 * departments from the server, replace the cached rows, reread them and rebuild the tree. When the
 * application holds a shared selection object, the tree shows checkboxes and a confirm button, and
 * the select-all box fills or clears that shared object. Otherwise admins get an add button and
 * long-click handling, and department reordering sends a move request and refetches on success.
 */
package com.fennenor.ss.modules.contact;

import android.app.Dialog;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedDetailTitleActivity;
import com.fennenor.ss.component.db.SytevioDbUtil;
import com.fennenor.ss.component.utils.ContactUtil;
import com.fennenor.ss.component.utils.DialogUtil;
import com.fennenor.ss.component.utils.GlobalUtil;
import com.fennenor.ss.component.utils.XUtil;
import com.fennenor.ss.component.utils.request.ResultEx;
import com.fennenor.ss.component.utils.request.ServiceParams;
import com.fennenor.ss.component.utils.request.ServiceRequester;
import com.fennenor.ss.component.utils.request.UserService;
import com.fennenor.ss.data.ContactIntentData;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.WorkEnum;
import com.fennenor.ss.data.eventbus.RefreshEvent;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.net.EnumDataTwo;
import com.fennenor.ss.data.net.contact.DepartmentData;
import com.fennenor.ss.data.net.contact.EnterpriseContact;
import com.fennenor.ss.data.net.loginreg.CompanyInfoData;
import com.fennenor.ss.modules.contact.assist.DepartHandler;
import com.fennenor.ss.modules.contact.treeview.Element;
import com.fennenor.ss.modules.contact.treeview.TreeViewAdapter;
import com.fennenor.ss.modules.contact.treeview.TreeViewItemClickListener;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.ViewUtils;
import com.sytevio.utils.datastorage.db.sqlite.DbModel;
import com.sytevio.utils.exception.CheckedExceptionHandler;
import com.sytevio.utils.view.pullrefresh.PullToRefreshBase;
import com.sytevio.utils.view.pullrefresh.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 架构图
 * 
 */
public class GroupActivity extends SharedDetailTitleActivity {
	
	/**
	 * A non-null result puts the screen in selection mode; onCreate, init, the select-all box and
	 * both exit paths all branch on it.
	 */
	public ContactIntentData getSelectData() {
		return SytevioApplication.getInstance().getmAtData();
	}
	
	/**
	 * Created only when company info is found in onCreate; getCoDepartment checks it for null
	 * before rebuilding.
	 */
	private TreeViewAdapter treeViewAdapter;

	/**
	 * True only outside selection mode for a user who passes the admin check; it decides whether
	 * long clicks are handled.
	 */
	public boolean isEdit = false;

	/**
	 * Top-level nodes: level-0 departments and the synthetic ungrouped node. Both lists are
	 * replaced on every init.
	 */
	private ArrayList<Element> elements;
	/**
	 * Every other node: contacts of top-level departments, nested departments and their contacts.
	 */
	private ArrayList<Element> elementsData;
	private TextView tvCoName;

	protected PullToRefreshListView plDepartment;

	private ListView lvDepartment;

	/**
	 * Top-level departments, whose parentId is NULL or '0'; departments2 holds the rest, and both
	 * are ordered by orderNum.
	 */
	private List<DepartmentData> departments1;
	private List<DepartmentData> departments2;

	private Dialog mLoadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_group);

		EventBus.getDefault().register(this);

		if (getSelectData() != null) {
			sharedTitleView.initTopBanner(getSelectData().getAtTitle());
		} else {
			if (XUtil.judgeCanAdmin(getCoIdParam())) {
				sharedTitleView.initTopBanner("组织架构", R.drawable.title_btn_add);
				isEdit = true;
			} else {
				sharedTitleView.initTopBanner("组织架构");
			}
		}

		tvCoName = (TextView) findViewById(com.fennenor.ss.R.id.tvCoName);

		// Without company info the list never gets an adapter and init never runs.
		CompanyInfoData coInfo = ContactUtil.getCoInfoByCoId(getCoIdParam());
		if (coInfo != null) {
			String coName = "";
			if (coInfo != null && StrUtil.notEmptyOrNull(coInfo.getCoName())) {
				coName = coInfo.getCoName();
			}
			// The title reads name plus the active-contact count, e.g. "Name(12)".
			if (StrUtil.notEmptyOrNull(coName))
				tvCoName.setText(coName + "(" + coPeopleCount() + ")");

			plDepartment = (PullToRefreshListView) findViewById(R.id.lvDepartment);
			lvDepartment = plDepartment.getRefreshableView();

			// Load-more is turned off, so only pull-down refresh is active.
			plDepartment.setmListLoadMore(false);
			plDepartment.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					// getCoDepartment is asynchronous, so the refresh spinner is ended by
					// loadComplete's posted runnable rather than by the server reply.
					getCoDepartment();
					loadComplete();
				}
			});

			treeViewAdapter = new TreeViewAdapter(this);
			TreeViewItemClickListener treeViewItemClickListener = new TreeViewItemClickListener(
					this, treeViewAdapter);

			lvDepartment.setAdapter(treeViewAdapter);
			lvDepartment.setOnItemClickListener(treeViewItemClickListener);
			
			if(isEdit) lvDepartment.setOnItemLongClickListener(treeViewItemClickListener);
			
			// Reading the cache first lets init draw a tree before the server answers.
			getDepartFromDb();

			init();
		}
	}

	/**
	 * Leaves selection mode visually: checkboxes, header and confirm button are hidden.
	 */
	public void hideSelView() {
		
		treeViewAdapter.setShowCheck(false);
		
		ViewUtils.hideViews(this, R.id.f_header);
		ViewUtils.hideView(sharedTitleView.getButtonStringRight());
		
	}
	
	/**
	 * Enters selection mode: checkboxes, the header with the select-all box, and a confirm button
	 * wired to this activity's onClick.
	 */
	public void showSelView() {
		
		treeViewAdapter.setShowCheck(true);
		
		ViewUtils.showView(sharedTitleView.getButtonStringRight());
		sharedTitleView.getButtonStringRight().setText(R.string.title_button_sure);
		ViewUtils.showViews(this, R.id.f_header, R.id.cb_choose_all);
		ViewUtils.bindClickListenerOnViews(this, this, R.id.cb_choose_all);
		ContactUtil.setPartIn(this, getCoIdParam());
		
		if(StrUtil.listIsNull(elementsData))
			return;
			
		
		
	}

	public void loadComplete() {

		// The runnable runs after the current message on this thread's looper.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				ViewUtils.hideView(sharedTitleView.getPbTitle());
				plDepartment.onRefreshComplete();
			}
		});
	}

	/**
	 * 从本地库读取一级分组和其余分组
	 */
	protected void getDepartFromDb() {

		// The two where-clauses are complements over the company's status-1 rows, so each
		// department lands in exactly one list.
		String strWhere = "status = 1 and coId = " + sqlLiteral(getCoIdParam()) + " AND (parentId ISNULL or parentId='0')";
		departments1 = getDbUtil().findAllByWhereN(DepartmentData.class, strWhere, "orderNum");

		String strWhere2 = "status = 1 and coId = " + sqlLiteral(getCoIdParam()) + " AND (parentId NOTNULL and parentId<>'0')";
		departments2 = getDbUtil().findAllByWhereN(DepartmentData.class, strWhere2, "orderNum");
	}

	/**
	 * String.valueOf turns null into "null", then sqlEscapeString wraps the text in single quotes
	 * and doubles inner quotes, e.g. O'Brien becomes 'O''Brien'.
	 */
	private static String sqlLiteral(Object value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**
	 * Counts contacts with status 0 or 1 whose code starts with the department code. SQLite's
	 * substr with start 0 and length LENGTH(code)+1 returns the first LENGTH(code) characters, so
	 * for code "1|3" both "1|3" and "1|3|7" match. It returns 0 when there is no DB util, no row,
	 * or the read fails.
	 */
	private int peopleCount(String code) {
		Integer count = null;
		SytevioDbUtil util = SytevioApplication.getInstance().getDbUtil();
		if (null != util) {
			String sql = "SELECT count(*) as count from enterprise_contact f where coId = " + sqlLiteral(getCoIdParam())
					+ " and substr(f.code,0,LENGTH(" + sqlLiteral(code) + ")+1) = " + sqlLiteral(code) + " AND status in(0,1)";

			DbModel dbModel = util.findDbModelBySQL(sql);

			if (null != dbModel) {
				try {
					count = dbModel.getInt("count");
				} catch (Exception e) {
					CheckedExceptionHandler.handleException(e);
				}
			}
		}
		return count != null ? count : 0;
	}

	/**
	 * Unlike peopleCount, counts only status-1 contacts of the whole company, and logs the SQL it
	 * ran.
	 */
	private int coPeopleCount() {
		String sql;
		Integer count = null;
		SytevioDbUtil util = SytevioApplication.getInstance().getDbUtil();
		if (null != util) {
			sql = "SELECT count(*) as count from enterprise_contact f where coId = " + sqlLiteral(getCoIdParam())
					+ " AND status in(1)";

			DbModel dbModel = util.findDbModelBySQL(sql);

			if (null != dbModel) {
				try {
					count = dbModel.getInt("count");
				} catch (Exception e) {
					CheckedExceptionHandler.handleException(e);
				}
				XUtil.debug("sql::" + sql);
			}
		}
		return count != null ? count : 0;
	}

	/**
	 * Contacts whose department_id is NULL or '0'. Grouping by mid yields one row per mid, ordered
	 * by the global contact order.
	 */
	public List<EnterpriseContact> getNoDepContact() {
		String query = "status in(1) and coId = " + sqlLiteral(getCoIdParam()) + " AND (department_id ISNULL or department_id='0') group by mid";
		List<EnterpriseContact> contactsInDep = getDbUtil().findAllByWhereN(EnterpriseContact.class, query, GlobalUtil.getContactOrder());

		if (StrUtil.listNotNull(contactsInDep)) {

		}

		return contactsInDep;

	}

	/**
	 * Same query restricted to one department id; nested departments are not included.
	 */
	public List<EnterpriseContact> getDepContact(String depId) {
		String query = "status in(1) and coId = " + sqlLiteral(getCoIdParam()) + " and department_id = " + sqlLiteral(depId) + " group by mid";
		List<EnterpriseContact> contactsInDep = getDbUtil().findAllByWhereN(EnterpriseContact.class, query, GlobalUtil.getContactOrder());

		return contactsInDep;

	}

	/**
	 * EventBus delivers to this method because onCreate registers the activity; only the rename
	 * type triggers a refetch.
	 */
	public void onEvent(RefreshEvent event) {
		if (event.type == EnumDataTwo.RefreshEnum.MODIFY_DEP_NAME.getValue()) {
			if (L.D) {
				L.e("分组修改了，刷新下");
			}
			getCoDepartment();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every return to the foreground, including right after onCreate.
		getCoDepartment();

	}

	private void getCoDepartment() {

		ServiceParams params = new ServiceParams(EnumData.RequestType.CO_CONTACT_DEPARTMENT.order(), 100);
		params.setHasCoId(false);
		params.setmCoId(getCoIdParam());

		UserService.getDataFromServer(params, new ServiceRequester() {
			@Override
			public void onResult(ResultEx data) {
				if (data.isSuccess()) {

					List<DepartmentData> tmp = data.getDataArray(DepartmentData.class);

					if (null != getDbUtil()) {
						// Deletes this company's cached rows by gCoId and saves the server list in
						// their place, then rereads both department lists before rebuilding.
						getDbUtil().deleteByWhere(DepartmentData.class, "gCoId = " + sqlLiteral(getCoIdParam()));

						getDbUtil().saveAll(tmp);

						getDepartFromDb();
						if (treeViewAdapter != null) {
							init();
						}
					}
				}
			}

			// Failures leave the cached tree as it is.
			@Override
			public void onError(Integer errCode) {

			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		EventBus.getDefault().unregister(this);

	}

	/**
	 * Synthetic department for contacts without one. It is created only in init when such contacts
	 * exist and stays set after that.
	 */
	private DepartmentData noDepDepartMent;

	/**
	 * Level comes from the number of "|" segments in a nested department's code minus one: "5|8"
	 * gives level 1 and its contacts level 2, "5|8|2" gives level 2. A code without "|" gives
	 * level -1. Top-level departments use parent "-1" and their contacts level 1.
	 */
	private void init() {

		elements = new ArrayList<Element>();
		elementsData = new ArrayList<Element>();

		if (StrUtil.listNotNull(departments1)) {
			for (DepartmentData data : departments1) {

				if (data != null) {
					int count = peopleCount(data.getCode());
					Element e1 = new Element(data.getDepartmentName(), 0, data.getDepartmentId(), "-1", true, false, data, count);
					elements.add(e1);
				}

				List<EnterpriseContact> depContact = getDepContact(data.getDepartmentId());
				if (StrUtil.listNotNull(depContact)) {
					for (EnterpriseContact contact : depContact) {
						if (contact != null) {
							Element e2 = new Element(contact.getmName(), 1, null, data.getDepartmentId(), false, false, contact);
							elementsData.add(e2);
						}
					}
				}

			}
		}

		// Collects department ids so contacts of a department listed twice in departments2 are
		// added only once.
		Set<String> levelSet = new HashSet<String>();

		if (StrUtil.listNotNull(departments2)) {
			for (DepartmentData data : departments2) {
				if (data != null) {
					// 层级由 code 中以 "|" 分隔的段数决定
					int level = 0;
					String code = data.getCode();
					if (StrUtil.notEmptyOrNull(code) && code.contains("|")) {
						level = code.split("\\|").length;
					}
					int count = peopleCount(data.getCode());
					Element e1 = new Element(data.getDepartmentName(), level + 0 - 1, data.getDepartmentId(), data.getParentId(), true, false, data,
							count);
					elementsData.add(e1);

					// 分组下面的人员
					if (levelSet.add("" + data.getDepartmentId())) {
						List<EnterpriseContact> depContact = getDepContact(data.getDepartmentId());
						if (StrUtil.listNotNull(depContact)) {
							{
								for (EnterpriseContact contact : depContact) {
									if (contact != null) {
										Element e2 = new Element(contact.getmName(), level + 0, null, data.getDepartmentId(), false, false, contact);
										elementsData.add(e2);
									}
								}
							}
						}
					}

				}
			}
		}

		// The ungrouped node uses id "0" and parent "-1", its count is the number of rows
		// returned, and its contacts hang under parent "0" at level 1.
		List<EnterpriseContact> nodepContact = getNoDepContact();
		if (StrUtil.listNotNull(nodepContact)) {

			noDepDepartMent = new DepartmentData();
			noDepDepartMent.setCoId(SytevioApplication.getgMCoId());
			noDepDepartMent.setParentId("-1");
			noDepDepartMent.setDepartmentId("0");
			noDepDepartMent.setParentId("-1");
			noDepDepartMent.setDepartmentName("未分组");

			Element ex = new Element("未分组", 0, "0", "-1", true, false, noDepDepartMent, nodepContact.size());
			elements.add(ex);

			for (EnterpriseContact contact : nodepContact) {
				if (contact != null) {
					Element e2 = new Element(contact.getmName(), 1, null, "0", false, false, contact);
					elementsData.add(e2);
				}
			}
		}

		treeViewAdapter.setItems(elements, elementsData);

		// Checkboxes are turned back on after every rebuild in selection mode.
		if (getSelectData() != null) {
			showSelView();
		}
		// A new dialog replaces the old one on each init; switchLoadingDialog always uses the
		// latest.
		mLoadingDialog = DialogUtil.commonLoadingDialog(this, "操作进行中，请稍候");

	}

	/**
	 * The string button confirms, the image button adds a department, and the select-all checkbox
	 * toggles everything.
	 */
	@Override
	public void onClick(View v) {
		if (v == sharedTitleView.getButtonLeft()) {
			backDo();
		} else if (v == sharedTitleView.getButtonStringRight()) { // 右键
			buttonSureClick();
		} else if (v == sharedTitleView.getButtonRight()) {
			titleRightDo(v);
		} else if (v.getId() == R.id.cb_choose_all) {
			CheckBox ckbChooseAll = (CheckBox) v;
			checkAllContacts(ckbChooseAll.isChecked());
		}
	}

	public List<DepartmentData> getDepartments2() {
		return departments2;
	}

	/**
	 * The select-all box is only made visible by showSelView, which init calls only when selection
	 * data exists. Checking adds both lists plus the ungrouped department.
	 */
	private void checkAllContacts(boolean flag) {

		ContactIntentData selectData = getSelectData();

		if (flag) {
			for (Element eL1 : elementsData) {
				addElementToSelectData(selectData, eL1);
			}
			for (Element eL2 : elements) {
				addElementToSelectData(selectData, eL2);
			}
			if(noDepDepartMent != null)
				selectData.add(noDepDepartMent.getDepartmentId(), WorkEnum.SelTypeEnum.SEL_DEP.getType(), noDepDepartMent);
		} else {
			// This empties the whole shared selection from SytevioApplication, not just the entries
			// that came from this tree.
			selectData.clear();
		}

		treeViewAdapter.notifyDataSetChanged();

	}

	/**
	 * Department nodes are keyed by department id with SEL_DEP, contacts by sId with SEL_CONTACT.
	 * The ungrouped node (id "0") is skipped here because checkAllContacts adds noDepDepartMent
	 * itself.
	 */
	private void addElementToSelectData(ContactIntentData selectData, Element eL1) {
		if (eL1.isHasChildren()) {
			if (!"0".equals(eL1.getId()) && eL1.getContact() != null) {
				DepartmentData dep = (DepartmentData) eL1.getContact();
				selectData.add(dep.getDepartmentId(), WorkEnum.SelTypeEnum.SEL_DEP.getType(), dep);
			}
		} else {
			EnterpriseContact contact = (EnterpriseContact) eL1.getContact();
			selectData.add(contact.getsId(), WorkEnum.SelTypeEnum.SEL_CONTACT.getType(), contact);
		}
	}

	
	/**
	 * Updates the label only while the confirm button is visible, e.g. three selected entries give
	 * "确定(3)".
	 */
	public void updateContactCountText() {
		ContactIntentData selectData = getSelectData();
		if (selectData != null) {
			Button buttonStringRight = sharedTitleView.getButtonStringRight();
			if (buttonStringRight.getVisibility() == View.VISIBLE) {
				buttonStringRight.setText("确定(" + selectData.size() + ")");
			}
		}
	}
	
	
	/**
	 * The canceled result is set only in selection mode.
	 */
	private void backDo() {
		if (getSelectData() != null) {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	/**
	 * No result Intent is attached; the selection stays in the shared application object.
	 */
	protected void buttonSureClick() {
		if(getSelectData() != null) {
			setResult(RESULT_OK);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	protected void titleRightDo(View v) {
		DepartHandler.toAddDepartment(this, null, getCoIdParam());

	}

	/**
	 * Sends move code 1 for up and 2 for down. The loading dialog is dismissed in both callbacks,
	 * and a successful move refetches the tree to show the new order.
	 */
	public void doMoveOps(DepartmentData departmentData, boolean isUp) {

		if (departmentData == null) {
			L.toastShort("参数错误！");
			return;
		}

		L.toastShort((isUp ? "上移" : "下移") + departmentData.getDepartmentName());

		switchLoadingDialog(true);

		ServiceParams params = new ServiceParams(EnumData.RequestType.MOVE_DEPARTMENT_ORDER.order());
		params.put("mid", getMid());
		params.put("mCoId", SytevioApplication.getgMCoId());
		params.put("move", "" + (isUp ? 1 : 2));
		params.put("departmentId", departmentData.getDepartmentId());
		params.setHasCoId(false);
		params.setmCoId(departmentData.getCoId());

		UserService.getDataFromServer(false, params, new ServiceRequester(GroupActivity.this, departmentData.getDepartmentId()) {
			@Override
			public void onResult(ResultEx data) {
				switchLoadingDialog(false);
				if (data.isSuccess()) {
					getCoDepartment();
				}
			}

			@Override
			public void onError(Integer errCode) {
				super.onError(errCode);
				switchLoadingDialog(false);
			}

		});

	}

	/**
	 * A show request while the dialog is already showing falls through to the cancel branch.
	 */
	private void switchLoadingDialog(boolean isShow) {
		if (mLoadingDialog != null) {
			if (isShow && !mLoadingDialog.isShowing()) {
				mLoadingDialog.show();
			} else {
				mLoadingDialog.cancel();
			}
		}
	}

}
