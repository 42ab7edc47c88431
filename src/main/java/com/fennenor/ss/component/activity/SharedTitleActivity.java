/*
 * Base activity that finds or builds a title bar whenever a content view is set, routes the bar's
 * button clicks through onClick to onClickDo, manages an optional push-notification receiver tied
 * to the screen's lifetime, and starts other screens with a fixed set of extras. The extras
 * written by newIntent (title, organisation id, data object) are the ones
 * SharedDetailTitleActivity reads back, and initTitleView shows the title extra on the bar. The
 * getters for database, bitmap and login user all go through SytevioApplication's single instance.
 */
package com.fennenor.ss.component.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.fennenor.ss.component.db.SytevioDbUtil;
import com.fennenor.ss.component.receiver.PushNotificationReceiver;
import com.fennenor.ss.component.view.TitleView;
import com.fennenor.ss.data.BaseData;
import com.fennenor.ss.data.global.GlobalConstants;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.eventbus.RefreshEvent;
import com.fennenor.ss.data.net.EnumDataTwo;
import com.fennenor.ss.data.net.assist.push.PushData;
import com.fennenor.ss.data.net.loginreg.LoginUserData;
import com.sytevio.utils.bitmap.BitmapUtil;

import java.util.Map;

/**
 * Base of the screens with a title bar. When the content view holds the bar (a TitleView, or
 * view_reused_topbanner included directly) sharedTitleView is set up, shows the "title" extra and
 * sends its button clicks to onClick, which hands them to onClickDo.
 */
public class SharedTitleActivity extends FragmentActivity implements View.OnClickListener {

	public TitleView sharedTitleView;

	private PushNotificationReceiver pushReceiver;

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		initTitleView();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		initTitleView();
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		initTitleView();
	}

	private void initTitleView() {
		// The search starts at the window's content frame, so a title bar is found at any depth of
		// the layout; the first TitleView in depth-first order wins.
		View content = findViewById(android.R.id.content);
		sharedTitleView = findTitleView(content);
		if (sharedTitleView == null && content != null) {
			// view_reused_topbanner included straight into the layout: put a TitleView in its place
			View bar = content.findViewWithTag(TitleView.TAG_TOPBANNER);
			// The replacement takes the old view's index, id and layout params, so it sits where
			// the included bar was and findViewById with that id now returns the TitleView.
			if (bar != null && bar.getParent() instanceof ViewGroup) {
				ViewGroup parent = (ViewGroup) bar.getParent();
				int index = parent.indexOfChild(bar);
				ViewGroup.LayoutParams params = bar.getLayoutParams();
				parent.removeViewAt(index);
				sharedTitleView = new TitleView(this);
				sharedTitleView.setId(bar.getId());
				parent.addView(sharedTitleView, index, params);
			}
		}
		// Without a bar nothing is wired, and the click handling below sees sharedTitleView as
		// null.
		if (sharedTitleView == null) {
			return;
		}
		// When the screen was started without a title, null is passed here.
		sharedTitleView.initTopBanner(getIntent().getStringExtra(GlobalConstants.KEY_TITLE));
		View[] buttons = new View[] { sharedTitleView.getButtonLeft(), sharedTitleView.getButtonRight(),
				sharedTitleView.getButtonRight2(), sharedTitleView.getButtonStringRight(), sharedTitleView.getIvSer(),
				sharedTitleView.getIvTitleIcon() };
		// Every title button, including the search and title icons, calls this screen's onClick,
		// so a subclass sees all of them in onClickDo.
		for (View button : buttons) {
			button.setOnClickListener(this);
		}
	}

	private static TitleView findTitleView(View view) {
		// Recursive depth-first walk; a view that is not a group ends its branch, and a null view
		// returns null.
		if (view instanceof TitleView) {
			return (TitleView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				TitleView found = findTitleView(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Override
	public void onClick(View v) {
		onClickDo(v);
	}

	/**
	 * Clicks on the title buttons and on views bound to this screen. By default the title's left
	 * button closes the screen; an override handles that button itself or calls super.
	 */
	protected void onClickDo(View v) {
		// The comparison is by identity with the bar's left button, so only that view closes the
		// screen; other clicks are ignored here.
		if (sharedTitleView != null && v == sharedTitleView.getButtonLeft()) {
			finish();
		}
	}

	/**
	 * Turns delivery of the app's push notifications (the NotificationService broadcast) to
	 * receivePushNotifi on or off. Delivery stops at the latest when the screen is destroyed.
	 */
	public void setbReceivePushNotification(boolean bReceive) {
		// A non-null pushReceiver means a receiver is registered; the checks make repeated calls
		// with the same value do nothing, so it is never registered twice or unregistered when
		// absent.
		if (bReceive && pushReceiver == null) {
			pushReceiver = new PushNotificationReceiver() {

				@Override
				public void receivePushNotification(PushData datas) {
					receivePushNotifi(datas);
				}
			};
			// The receiver only hears broadcasts whose action is PUSH_NOTIFICATION_SERVICE_NAME.
			registerReceiver(pushReceiver, new IntentFilter(GlobalConstants.PUSH_NOTIFICATION_SERVICE_NAME));
		} else if (!bReceive && pushReceiver != null) {
			unregisterReceiver(pushReceiver);
			pushReceiver = null;
		}
	}

	/**
	 * A push notification arrived (see setbReceivePushNotification). Does nothing by default.
	 */
	public void receivePushNotifi(PushData data) {
	}

	/**
	 * Closes this screen when the event says the user was logged out elsewhere or has left the
	 * organisation.
	 */
	public void logoutEvent(RefreshEvent event) {
		if (event == null) {
			return;
		}
		// Any other event type, like a null event, leaves the screen open.
		if (event.type == EnumDataTwo.RefreshEnum.LOGIN_OTH_DEVICE.getValue()
				|| event.type == EnumDataTwo.RefreshEnum.LEAVE_COMPANY.getValue()) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistering before super.onDestroy keeps a still-registered receiver from outliving
		// the activity.
		setbReceivePushNotification(false);
		super.onDestroy();
	}

	/**
	 * This screen, for code that needs it as a Context.
	 */
	public SharedTitleActivity getCtx() {
		return this;
	}

	/**
	 * Sizes a chat picture cell to the given width (x) and height (y) in pixels.
	 */
	public void resetCellImgSize(Point size, View iv) {
		ViewGroup.LayoutParams lp = iv.getLayoutParams();
		// A view not yet in a layout may have no params, and then new ones are made; otherwise the
		// existing ones are changed and set again so the view is laid out anew. Example: a size of
		// (240, 180) makes the cell 240 by 180 pixels.
		if (lp == null) {
			iv.setLayoutParams(new ViewGroup.LayoutParams(size.x, size.y));
		} else {
			lp.width = size.x;
			lp.height = size.y;
			iv.setLayoutParams(lp);
		}
	}

	public SytevioDbUtil getDbUtil() {
		return SytevioApplication.getInstance().getDbUtil();
	}

	public BitmapUtil getBitmapUtil() {
		return SytevioApplication.getInstance().getBitmapUtil();
	}

	public LoginUserData getLoginUser() {
		return SytevioApplication.getInstance().getLoginUser();
	}

	/**
	 * The logged-in user's mid, or null when nobody is logged in.
	 */
	public String getMid() {
		LoginUserData user = getLoginUser();
		return user == null ? null : user.getMid();
	}

	// ------------------------------------------------------------ starting screens

	public void startToActivity(Class<?> cls) {
		// Each overload below only picks which of title, coId and data to pass; newIntent leaves
		// out the null ones.
		startActivity(newIntent(cls, null, null, null));
	}

	public void startToActivity(Class<?> cls, String title) {
		startActivity(newIntent(cls, title, null, null));
	}

	public void startToActivity(Class<?> cls, BaseData data) {
		startActivity(newIntent(cls, null, null, data));
	}

	public void startToActivity(Class<?> cls, String title, String coId) {
		startActivity(newIntent(cls, title, coId, null));
	}

	public void startToActivity(Class<?> cls, String title, BaseData data) {
		startActivity(newIntent(cls, title, null, data));
	}

	public void startToActivity(Class<?> cls, String title, String coId, BaseData data) {
		startActivity(newIntent(cls, title, coId, data));
	}

	/**
	 * Each entry of params becomes a String extra.
	 */
	public void startToActivity(Class<?> cls, Map<String, String> params) {
		startActivity(newIntent(cls, params));
	}

	public void startToActivityForResult(Class<?> cls, int requestCode) {
		startActivityForResult(newIntent(cls, null, null, null), requestCode);
	}

	public void startToActivityForResult(Class<?> cls, String title, int requestCode) {
		startActivityForResult(newIntent(cls, title, null, null), requestCode);
	}

	public void startToActivityForResult(Class<?> cls, Map<String, String> params, int requestCode) {
		startActivityForResult(newIntent(cls, params), requestCode);
	}

	public void startToActivityForResult(Class<?> cls, String title, String coId, int requestCode) {
		startActivityForResult(newIntent(cls, title, coId, null), requestCode);
	}

	public void startToActivityForResult(Class<?> cls, String title, BaseData data, int requestCode) {
		startActivityForResult(newIntent(cls, title, null, data), requestCode);
	}

	public void startToActivityForResult(Class<?> cls, String title, String coId, BaseData data,
			int requestCode) {
		startActivityForResult(newIntent(cls, title, coId, data), requestCode);
	}

	/**
	 * Extras "title", GlobalConstants.KEY_COID and GlobalConstants.KEY_PARAM_DATA, each only when
	 * given.
	 */
	private Intent newIntent(Class<?> cls, String title, String coId, BaseData data) {
		Intent intent = new Intent(this, cls);
		// Only given values become extras, so the started screen reads null for a missing one
		// rather than an empty value.
		if (title != null) {
			intent.putExtra(GlobalConstants.KEY_TITLE, title);
		}
		if (coId != null) {
			intent.putExtra(GlobalConstants.KEY_COID, coId);
		}
		if (data != null) {
			intent.putExtra(GlobalConstants.KEY_PARAM_DATA, data);
		}
		return intent;
	}

	private Intent newIntent(Class<?> cls, Map<String, String> params) {
		Intent intent = new Intent(this, cls);
		// A null map gives an Intent with no extras.
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				intent.putExtra(entry.getKey(), entry.getValue());
			}
		}
		return intent;
	}
}
