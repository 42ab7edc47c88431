/*
 * Gender picker built from two checkboxes kept mutually exclusive. Each checkbox carries its
 * gender order as a tag; getChecd returns the tag of the checked box and setChecked preselects
 * one. Tapping a row checks its box, then calls the optional OnDismiss callback.
 */
package com.fennenor.ss.modules.setting.assist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.fennenor.ss.R;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.service.OnDismiss;
import com.sytevio.utils.ViewUtils;

public class GendorView extends LinearLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	
	/**
	 * Optional; when null, a row tap only updates the checkboxes.
	 */
	private OnDismiss dismiss;
	private Context ctx;
	private CheckBox checkBoxMale;
	private CheckBox checkBoxFeMale;
	
	public GendorView(Context context) {
		super(context);
		ctx = context;
		initView();
	}

	public GendorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context;
		initView();
	}
	
	public void initView() {
		// Inflated without a parent and added below with MATCH_PARENT, so the layout root's own
		// size attributes are not used.
		View view = LayoutInflater.from(ctx).inflate(R.layout.view_setting_gender, null);
		if (view != null) {
			ViewUtils.bindClickListenerOnViews(view, this, R.id.ll_male, R.id.ll_female);
			checkBoxMale = (CheckBox)view.findViewById(R.id.cb_male);
			// Tags store GenderEnum order values, read back by setChecked and getChecd.
			checkBoxMale.setTag(EnumData.GenderEnum.MALE.order());
			checkBoxFeMale = (CheckBox)view.findViewById(R.id.cb_female);
			checkBoxFeMale.setTag(EnumData.GenderEnum.FEMALE.order());
			
			checkBoxMale.setOnCheckedChangeListener(this);
			checkBoxFeMale.setOnCheckedChangeListener(this);
		}
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Sets the changed box to its new state and the other to the opposite. Changing the other
		// box calls this again with the same result, and setChecked does nothing on an unchanged
		// state, so the calls stop.
		if (buttonView == checkBoxMale) {
			checkBoxMale.setChecked(isChecked);
			checkBoxFeMale.setChecked(!isChecked);
		} else {
			checkBoxMale.setChecked(!isChecked);
			checkBoxFeMale.setChecked(isChecked);
		}
	}
	
	/**
	 * Null leaves the current state; otherwise one box is checked and the listener unchecks the
	 * other.
	 */
	public void setChecked(Integer gendor) {
		if (gendor != null) {
			(gendor == (Integer) checkBoxMale.getTag() ? checkBoxMale : checkBoxFeMale).setChecked(true);
		}
	}
	
	public Integer getChecd() {
		// When neither box is checked, the female tag is returned.
		return (Integer) ((checkBoxMale.isChecked()) ? checkBoxMale.getTag() : checkBoxFeMale.getTag());
	}
	
	public void setDismiss(OnDismiss dismiss) {
		this.dismiss = dismiss;
	}

	@Override
	public void onClick(View v) {
		// Guards against the boxes never being found when inflation returned null.
		if (checkBoxMale != null && checkBoxFeMale != null) {
			if (v.getId() == R.id.ll_male) {
				checkBoxMale.setChecked(true);
				if (dismiss != null) {
					dismiss.dismiss();
				}
			} else if (v.getId() == R.id.ll_female) {
				checkBoxFeMale.setChecked(true);
				if (dismiss != null) {
					dismiss.dismiss();
				}
			}
		}
	}

}
