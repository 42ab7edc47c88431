/*
 * Carries settings from a calling screen to the participant screen. The constructor takes the
 * required values, while coId, entityData, atTitle and onlyCo can be changed or added afterwards
 * through setters. Unlike the data classes it neither extends BaseData nor implements
 * Serializable, and it holds the activity itself.
 */
package com.fennenor.ss.data;

import java.util.List;

import com.fennenor.ss.component.activity.SharedDetailTitleActivity;
import com.fennenor.ss.service.PartInAddInterface;

/**
 * 参与人界面（GlobalUtil.setPartInView）的参数：所在界面、标题、参与人 mid 列表、能否添加，
 * 以及添加参与人时用的组织、选择界面标题、是否只选本组织的人和所属的数据（如群聊）。
 * 选好参与人后回调 addInterface。
 */
public class PartInParam {

	private SharedDetailTitleActivity ctx;
	private String title;
	private List<String> mids;
	private boolean canAdd;
	private String coId;
	private PartInAddInterface addInterface;
	private BaseData entityData;
	private String atTitle;
	/**
	 * Defaults to false, so selection is not limited to one organisation unless setOnlyCo(true) is
	 * called.
	 */
	private boolean onlyCo;

	public PartInParam(SharedDetailTitleActivity ctx, String title,
			List<String> mids, boolean canAdd, String coId,
			PartInAddInterface addInterface) {
		this.ctx = ctx;
		this.title = title;
		// The caller's list is stored as given, so later changes to that list show through
		// getMids.
		this.mids = mids;
		this.canAdd = canAdd;
		this.coId = coId;
		this.addInterface = addInterface;
	}

	public SharedDetailTitleActivity getCtx() {
		return ctx;
	}

	public String getTitle() {
		return title;
	}

	public List<String> getMids() {
		return mids;
	}

	public boolean isCanAdd() {
		return canAdd;
	}

	public String getCoId() {
		return coId;
	}

	public void setCoId(String coId) {
		this.coId = coId;
	}

	public PartInAddInterface getAddInterface() {
		return addInterface;
	}

	public BaseData getEntityData() {
		return entityData;
	}

	public void setEntityData(BaseData entityData) {
		this.entityData = entityData;
	}

	public String getAtTitle() {
		return atTitle;
	}

	public void setAtTitle(String atTitle) {
		this.atTitle = atTitle;
	}

	public boolean isOnlyCo() {
		return onlyCo;
	}

	public void setOnlyCo(boolean onlyCo) {
		this.onlyCo = onlyCo;
	}
}
