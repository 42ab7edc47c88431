/*
 * Builds a reusable top bar by inflating a fixed layout into this FrameLayout and caching its
 * child views. Screens then either configure the bar through the initTopBanner overloads or take
 * the views from the getters to set listeners and images themselves. Every overload with buttons
 * goes through the four-argument form, which uses the one-argument form for the title and then
 * only ever turns buttons on. Calls made in sequence therefore add to the set of visible buttons.
 */
package com.fennenor.ss.component.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fennenor.ss.R;

/**
 * The title bar of the screens (layout view_reused_topbanner): back button on the left, title
 * with an optional icon and a progress indicator in the middle, and search, image and text
 * buttons on the right. The right-hand buttons start hidden; the initTopBanner forms show the
 * ones they are given.
 */
public class TitleView extends FrameLayout {

	/**
	 * Tag of the root of view_reused_topbanner, so a bar included directly in a screen layout can
	 * be found too.
	 */
	public static final String TAG_TOPBANNER = "topbanner";

	private View rlTitle;
	private ImageView buttonLeft;
	private ImageView buttonRight;
	private ImageView buttonRight2;
	private ImageView ivSer;
	private ImageView ivTitleIcon;
	private Button buttonStringRight;
	private TextView textViewTitle;
	private TextView tvRight;
	private ProgressBar pbTitle;

	public TitleView(Context context) {
		super(context);
		init(context);
	}

	public TitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// attachToRoot is true, so the layout's views become children of this bar and the lookups
		// below search them. An id the layout lacks leaves its field, and its getter, null.
		LayoutInflater.from(context).inflate(R.layout.view_reused_topbanner, this, true);
		rlTitle = findViewById(R.id.topbanner_rl_title);
		buttonLeft = (ImageView) findViewById(R.id.topbanner_button_left);
		buttonRight = (ImageView) findViewById(R.id.topbanner_button_right);
		buttonRight2 = (ImageView) findViewById(R.id.ibRight2);
		ivSer = (ImageView) findViewById(R.id.topbanner_iv_ser);
		ivTitleIcon = (ImageView) findViewById(R.id.topbanner_middle_icon);
		buttonStringRight = (Button) findViewById(R.id.topbanner_button_string_right);
		textViewTitle = (TextView) findViewById(R.id.topbanner_text_title);
		tvRight = (TextView) findViewById(R.id.topbanner_tv_right);
		pbTitle = (ProgressBar) findViewById(R.id.topbanner_pb_title);
	}

	/**
	 * Sets the title; a null title leaves the current one. The buttons stay as they are.
	 */
	public void initTopBanner(String title) {
		// Checking for null rather than for emptiness lets "" clear the title while null keeps it.
		if (title != null) {
			textViewTitle.setText(title);
		}
	}

	/**
	 * Sets the title and shows the text button on the right with rightText.
	 */
	public void initTopBanner(String title, String rightText) {
		// Null image arguments leave both image buttons as they were.
		initTopBanner(title, null, null, rightText);
	}

	/**
	 * Sets the title and shows the image button on the right with the drawable rightRes.
	 */
	public void initTopBanner(String title, Integer rightRes) {
		initTopBanner(title, rightRes, null, null);
	}

	/**
	 * Sets the title and shows each right-hand button whose argument is not null: the image
	 * button with rightRes, the second image button with right2Res, the text button with
	 * rightText.
	 */
	public void initTopBanner(String title, Integer rightRes, Integer right2Res, String rightText) {
		initTopBanner(title);
		// No branch hides a button: a null argument keeps that button's current visibility.
		// Example: initTopBanner("A", "Save") followed by initTopBanner("B", someRes) leaves both
		// the text button and the image button visible.
		if (rightRes != null) {
			buttonRight.setImageResource(rightRes);
			buttonRight.setVisibility(View.VISIBLE);
		}
		if (right2Res != null) {
			buttonRight2.setImageResource(right2Res);
			buttonRight2.setVisibility(View.VISIBLE);
		}
		if (rightText != null) {
			buttonStringRight.setText(rightText);
			buttonStringRight.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Takes the button look off the text button, leaving plain text.
	 */
	public void setButtonStringRightBackgroundGONE() {
		// Resource 0 removes the background drawable; the text, visibility and click handling stay
		// as they are.
		buttonStringRight.setBackgroundResource(0);
	}

	public View getRlTitle() {
		return rlTitle;
	}

	public ImageView getButtonLeft() {
		return buttonLeft;
	}

	public ImageView getButtonRight() {
		return buttonRight;
	}

	public ImageView getButtonRight2() {
		return buttonRight2;
	}

	public ImageView getIvSer() {
		return ivSer;
	}

	public ImageView getIvTitleIcon() {
		return ivTitleIcon;
	}

	public Button getButtonStringRight() {
		return buttonStringRight;
	}

	public TextView getTextViewTitle() {
		return textViewTitle;
	}

	public TextView getTvRight() {
		return tvRight;
	}

	public ProgressBar getPbTitle() {
		return pbTitle;
	}
}
