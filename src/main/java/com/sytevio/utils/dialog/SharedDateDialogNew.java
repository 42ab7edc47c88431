/*
 * Full-screen date-and-time picker with year, month, day, hour and minute wheels that offers
 * nothing earlier than the moment it opened, across that year and the five after. A wheel index is
 * an offset from that wheel's lowest value, which is the opening moment's value only while every
 * larger unit matches it, else 1 for month and day or 0 for hour and minute. Moving a wheel runs a
 * cascade down the on*Changed methods that rebuilds each lower wheel, resets it to its first item
 * and recomputes selectDate, which submit passes to the listener.
 */
package com.sytevio.utils.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.fennenor.ss.R;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.dialog.date.NumericWheelAdapter;
import com.sytevio.utils.dialog.date.OnWheelChangedListener;
import com.sytevio.utils.dialog.date.WheelView;

import java.util.Calendar;

@SuppressLint("ViewConstructor")
public class SharedDateDialogNew extends Dialog implements View.OnClickListener  {
	private Activity mContext;
	private View mMenuView;
	
	private Button btSubmit, btCancel;
	private onDateChangedListener dateChangedListener;
	private ViewFlipper viewfipper;
	
	/**
	 * The moment to preselect: the later of now and the caller's date.
	 */
	private Calendar curCalendar;
	/**
	 * The moment the dialog opened, which is the earliest selectable value; the min* fields are
	 * read from it.
	 */
	private Calendar startCalendar;
	
	private WheelView year;
	private WheelView month;
	private WheelView day;
	private WheelView hour;
	private WheelView mins;
	
	private DateNumericAdapter yearAdapter;
	private DateNumericAdapter monthAdapter;
	private DateNumericAdapter dayAdapter;
	private DateNumericAdapter hourAdapter;
	private DateNumericAdapter minuteAdapter;
	
	private TextView tvTitle;
	
	private int minYear;// 开始年
	private int minMonth;// 开始月，其余同理
	private int minDay;
	private int minHour;
	private int minMinute;
	private String[] dateType;
	
	private int mCurYear;
	private int mCurMonth;
	private int mCurDay;
	private int mCurHour;
	private int mCurMinute; 
	
	/**
	 * Epoch milliseconds of the selection; set at the end of every cascade, including the one run
	 * during construction, so it is not null once the constructor returns.
	 */
	private Long selectDate;
	
	public interface onDateChangedListener {
		public void dateChanged(Long date);
	}
	
	/**
	 * currentDate must not be null, since it is unboxed for the comparison below.
	 */
	public SharedDateDialogNew(Activity context, boolean wantTime, Long currentDate, String title, onDateChangedListener dateChangedListener) {
		super(context, R.style.dialog_fullscreen);
		this.mContext = context;
		this.dateChangedListener = dateChangedListener;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.util_custom_dialog_date, null);
		
		viewfipper = new ViewFlipper(context);
		viewfipper.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		tvTitle = (TextView) mMenuView.findViewById(R.id.tv_dlg_date_title);
		if (StrUtil.notEmptyOrNull(title))
			this.tvTitle.setText(title);
		
		btSubmit = (Button) mMenuView.findViewById(R.id.submit);
		btCancel = (Button) mMenuView.findViewById(R.id.cancel);
	
		btSubmit.setOnClickListener(this);
		btCancel.setOnClickListener(this);
		year = (WheelView) mMenuView.findViewById(R.id.year);
		month = (WheelView) mMenuView.findViewById(R.id.month);
		day = (WheelView) mMenuView.findViewById(R.id.day);
		hour = (WheelView) mMenuView.findViewById(R.id.hour);
		mins = (WheelView) mMenuView.findViewById(R.id.mins);
		// Each wheel's adapter takes one entry of this array, year to minute at indices 0 to 4, so
		// it needs at least five.
		dateType = mContext.getResources().getStringArray(R.array.date);
		// A past date is replaced by now, so the preselection never falls before the earliest
		// selectable moment.
		initStartTime(currentDate < System.currentTimeMillis() 
				? System.currentTimeMillis() : currentDate);
		initTimeAndAdapter();
		// Listeners are attached only after initTimeAndAdapter has set the wheels' adapters and
		// positions, so that setup does not pass through the change handler.
		initListeners();
		
		viewfipper.addView(mMenuView);
		viewfipper.setFlipInterval(300);
		setContentView(viewfipper);

		mMenuView.findViewById(R.id.view_empty)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						SharedDateDialogNew.this.dismiss();
					}
				});
	}
	
	/**
	 * 初始化开始时间
	 */
	private void initStartTime(long currentDate){
		startCalendar = Calendar.getInstance();
		curCalendar = Calendar.getInstance();
		curCalendar.setTimeInMillis(currentDate);
		
		minYear = startCalendar.get(Calendar.YEAR);
		// Calendar months are 0-based; adding 1 gives the 1-based month that the wheels and the
		// min and cur fields use.
		minMonth = startCalendar.get(Calendar.MONTH) + 1;
		minDay = startCalendar.get(Calendar.DAY_OF_MONTH);
		minHour = startCalendar.get(Calendar.HOUR_OF_DAY);
		minMinute = startCalendar.get(Calendar.MINUTE);
		
		mCurYear = curCalendar.get(Calendar.YEAR);
		mCurMonth = curCalendar.get(Calendar.MONTH) + 1;
		mCurDay = curCalendar.get(Calendar.DAY_OF_MONTH);
		mCurHour = curCalendar.get(Calendar.HOUR_OF_DAY);
		mCurMinute = curCalendar.get(Calendar.MINUTE); 
	}
	
	private void initTimeAndAdapter(){
		// The year wheel spans six years, the opening year plus five.
		int curMaxYear = minYear + 5;
		int curMaxMonth = 12;
		int curMaxDay = startCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		int curMaxHour = 23;
		int curMaxMinute = 59;
		yearAdapter = new DateNumericAdapter(mContext, minYear, curMaxYear);
		monthAdapter = new DateNumericAdapter(mContext, minMonth, curMaxMonth);
		dayAdapter = new DateNumericAdapter(mContext, minDay, curMaxDay);
		hourAdapter = new DateNumericAdapter(mContext, minHour, curMaxHour);
		minuteAdapter = new DateNumericAdapter(mContext, minMinute, curMaxMinute);
		
		yearAdapter.setTextType(dateType[0]);
		year.setViewAdapter(yearAdapter);
		monthAdapter.setTextType(dateType[1]);
		month.setViewAdapter(monthAdapter);
		dayAdapter.setTextType(dateType[2]);
		day.setViewAdapter(dayAdapter);
		hourAdapter.setTextType(dateType[3]);
		hour.setViewAdapter(hourAdapter);
		minuteAdapter.setTextType(dateType[4]);
		mins.setViewAdapter(minuteAdapter);
		
		// Wheel indices for the preselected moment, each an offset from the lowest value its wheel
		// will have. Example: opening at month 3 day 15 10:30 and preselecting month 5 day 2 08:05
		// in the same year gives y 0, m 5-3=2, d 2-1=1 (month differs, so days start at 1), h 8
		// and mk 5.
		int y = (mCurYear - minYear);
		int m = mCurYear == minYear ? mCurMonth - minMonth : mCurMonth - 1;
		int d = mCurYear == minYear && mCurMonth == minMonth ? mCurDay - minDay : mCurDay - 1;
		int h = mCurYear == minYear && mCurMonth == minMonth && mCurDay == minDay ? 
				mCurHour - minHour : mCurHour;
		int mk = mCurYear == minYear && mCurMonth == minMonth && mCurDay == minDay 
				&& mCurHour == minHour ? mCurMinute - minMinute : mCurMinute;
		
		// The calls run from year down because each one rebuilds the lower wheels and resets them
		// to item 0; every following call then restores its own index, and the last one sets
		// selectDate.
		onYearChanged(0, y);
		onMonthChanged(0, m);
		onDayChanged(0, d);
		onHourChanged(0, h);
		onMinuteChanged(0, mk);
		
		this.year.setCurrentItem(y);
		this.month.setCurrentItem(m);
		this.day.setCurrentItem(d);
		this.hour.setCurrentItem(h);
		this.mins.setCurrentItem(mk);
	}
	
	private void initListeners(){
		// One listener serves all five wheels and dispatches on the wheel's view id.
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				switch (wheel.getId()) {
				case R.id.year:
					onYearChanged(oldValue, newValue);
					break;
				case R.id.month:
					onMonthChanged(oldValue, newValue);
					break;
				case R.id.day:
					onDayChanged(oldValue, newValue);
					break;
				case R.id.hour:
					onHourChanged(oldValue, newValue);
					break;
				case R.id.mins:
					onMinuteChanged(oldValue, newValue);
					break;
				default:
					break;
				}
			}
		};
		
		this.year.addChangingListener(listener);
		this.month.addChangingListener(listener);
		this.day.addChangingListener(listener);
		this.hour.addChangingListener(listener);
		this.mins.addChangingListener(listener);
	}
	/**
	 * Maps the year index to a year and rebuilds the month wheel to start at the opening month
	 * only in the opening year, otherwise at 1. Example: moving from the opening year with start
	 * month 3 to the next widens the months from 3..12 to 1..12.
	 */
	private void onYearChanged(int oldValue, int newValue){
		int curMaxMonth = 12;
		mCurYear = newValue + minYear;
		int curMinMonth = mCurYear == minYear ? minMonth : 1;
		monthAdapter = new DateNumericAdapter(mContext, curMinMonth, curMaxMonth);
		monthAdapter.setTextType(dateType[1]);
		month.setViewAdapter(monthAdapter);
		month.setCurrentItem(0);
		onMonthChanged(0, 0);
	}
	
	private void onMonthChanged(int oldValue, int newValue){
		mCurMonth = newValue;
		// Index 0 is the opening month inside the opening year and January otherwise, so the month
		// is index + minMonth or index + 1.
		mCurMonth = mCurYear == minYear ? mCurMonth + minMonth : mCurMonth + 1;
		Calendar temCalendar = Calendar.getInstance();
		// start from the first day so a shorter month does not roll over into the next one
		temCalendar.set(Calendar.DAY_OF_MONTH, 1);
		temCalendar.set(Calendar.YEAR, mCurYear);
		temCalendar.set(Calendar.MONTH, mCurMonth - 1);
		
		// Days in the chosen month, e.g. 29 for February of a leap year; the day wheel starts at
		// the opening day only in the opening month of the opening year.
		int curMaxDay = temCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		int curMinDay = mCurYear == minYear && mCurMonth == minMonth ? minDay : 1;
		dayAdapter = new DateNumericAdapter(mContext, curMinDay, curMaxDay);
		dayAdapter.setTextType(dateType[2]);
		day.setViewAdapter(dayAdapter);
		day.setCurrentItem(0);
		onDayChanged(0, 0);
	}
	
	private void onDayChanged(int oldValue, int newValue){
		mCurDay = newValue;
		// Same offset rule as months: index + minDay in the opening month of the opening year,
		// else index + 1; the hour wheel then starts at the opening hour only on the opening day.
		mCurDay = mCurYear == minYear && mCurMonth == minMonth ? mCurDay + minDay : mCurDay + 1;
		int temMinHour = mCurYear == minYear && mCurMonth == minMonth && mCurDay == minDay
				? minHour : 0;
		int curMaxHour = 23;
		hourAdapter = new DateNumericAdapter(mContext, temMinHour, curMaxHour);
		hourAdapter.setTextType(dateType[3]);
		hour.setViewAdapter(hourAdapter);
		hour.setCurrentItem(0);
		onHourChanged(0, 0);
	}
	
	private void onHourChanged(int oldValue, int newValue){
		mCurHour = newValue;
		// Hours are 0-based, so outside the opening day the index is the hour itself; on the
		// opening day it is offset by minHour.
		mCurHour = mCurYear == minYear && mCurMonth == minMonth && mCurDay == minDay 
				? mCurHour + minHour : mCurHour;
		int temMinMinute = mCurYear == minYear && mCurMonth == minMonth && mCurDay == minDay 
				&& mCurHour == minHour ? minMinute : 0;
		int curMaxMinute = 59;
		minuteAdapter = new DateNumericAdapter(mContext, temMinMinute, curMaxMinute);
		minuteAdapter.setTextType(dateType[4]);
		mins.setViewAdapter(minuteAdapter);
		mins.setCurrentItem(0);
		onMinuteChanged(0, 0);
	}
	
	private void onMinuteChanged(int oldValue, int newValue){
		mCurMinute = newValue;
		// On the opening day and hour the index is offset by minMinute; otherwise it is the minute
		// itself.
		mCurMinute = mCurYear == minYear && mCurMonth == minMonth && mCurDay == minDay 
				&& mCurHour == minHour ? mCurMinute + minMinute : mCurMinute;
		// Starts from the current time, so the seconds and milliseconds of selectDate are those of
		// the moment this runs, not zero.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, mCurYear);
		calendar.set(Calendar.MONTH, mCurMonth - 1);
		calendar.set(Calendar.DAY_OF_MONTH, mCurDay);
		calendar.set(Calendar.HOUR_OF_DAY, mCurHour);
		calendar.set(Calendar.MINUTE, mCurMinute);
		selectDate = calendar.getTimeInMillis();
	}
	
	private class DateNumericAdapter extends NumericWheelAdapter {
		public DateNumericAdapter(Context context, int minValue, int maxValue) {
			super(context, minValue, maxValue);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			view.setTypeface(Typeface.SANS_SERIF);
		}

		public CharSequence getItemText(int index) {
			return super.getItemText(index);
		}
		
	}

	/**
	 * Both buttons close the dialog; only submit reports selectDate to the listener first.
	 */
	@Override
	public void onClick(View v) {
		if (v == btSubmit) {
			if (null != dateChangedListener) {
				dateChangedListener.dateChanged(selectDate);
			}
		}
		dismiss();
	}
	
}
