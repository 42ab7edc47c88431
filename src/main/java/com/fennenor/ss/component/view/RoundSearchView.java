/*
 * Drives a local search from an input box. The constructor either adopts a given EditText or
 * builds its own clearable one, and setSearchInfo stores the search type and listener and attaches
 * a watcher. Every text change then runs search, which queries the app's database and hands the
 * rows to the listener. The organization from setSerCoId is read on each search, so it may be set
 * before or after setSearchInfo.
 */
package com.fennenor.ss.component.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.assist.SearchDataListener;
import com.fennenor.ss.component.utils.GlobalUtil;
import com.fennenor.ss.data.WorkEnum;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.net.contact.EnterpriseContact;
import com.fennenor.ss.data.net.member.MemberData;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.view.EditTextWithClear;

import java.util.List;

/**
 * 圆角搜索框。可包住页面上已有的输入框（new RoundSearchView(ctx, et)），
 * 也可自带一个带清除按钮的输入框（new RoundSearchView(ctx)，加进布局使用）。
 * setSearchInfo 之后，输入框的文字一变就在本地库中搜索：S_CONTACT 搜组织联系人
 * （setSerCoId 给出的组织，为空则不限组织），S_MEMBER 搜好友；
 * 结果交给 havaSearchData，文字清空时调用 clearSearch。
 */
public class RoundSearchView extends LinearLayout {

	/**
	 * Always the box the watcher is attached to: either the caller's EditText or the inner field
	 * of the EditTextWithClear built here.
	 */
	private EditText etReused;
	private String serCoId;
	private int sType;
	private SearchDataListener listener;

	public RoundSearchView(Context context) {
		this(context, null);
	}

	public RoundSearchView(Context context, EditText et) {
		super(context);
		if (et != null) {
			etReused = et;
		} else {
			// Only this branch adds a view to this layout; a wrapped EditText stays in its own
			// parent.
			EditTextWithClear etClear = new EditTextWithClear(context);
			etClear.setBackgroundResource(R.drawable.bg_search_input);
			addView(etClear, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			etReused = etClear.getEtReused();
		}
	}

	public EditText getEtReused() {
		return etReused;
	}

	public void setSerCoId(String coId) {
		this.serCoId = coId;
	}

	public void setSearchInfo(int sType, SearchDataListener listener) {
		this.sType = sType;
		this.listener = listener;
		etReused.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Leading and trailing spaces are dropped, so a box holding only spaces counts as
				// empty and clears the results.
				search(s.toString().trim());
			}
		});
	}

	private void search(String key) {
		// A null listener passed to setSearchInfo makes every text change a no-op.
		if (listener == null) {
			return;
		}
		if (StrUtil.isEmptyOrNull(key)) {
			listener.clearSearch();
			return;
		}
		List<?> datas;
		// Any type other than S_MEMBER falls through to the contact search. The contact key is
		// always built with S_CONTACT rather than sType. Members are sorted by pinyin without
		// regard to case.
		if (sType == WorkEnum.SearchEnum.S_MEMBER.value()) {
			datas = SytevioApplication.getInstance().getDbUtil().findAllByWhereOrderByNoCo(MemberData.class,
					GlobalUtil.getSerKey(sType, key), "pinyin COLLATE NOCASE ASC");
		} else {
			datas = SytevioApplication.getInstance().getDbUtil().findAllByWhereOrderByNoCo(EnterpriseContact.class,
					GlobalUtil.getSerKey(WorkEnum.SearchEnum.S_CONTACT.value(), key, serCoId),
					GlobalUtil.getContactOrder());
		}
		listener.havaSearchData(datas);
	}

	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(etReused.getWindowToken(), 0);
		}
	}
}
