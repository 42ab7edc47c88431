/*
 * Shows one place (name, address and coordinates) taken from the screen's data parameter and, when
 * a caller waits for a result, lets the user confirm a place and send it back. In that pick mode a
 * worker thread reads the newest last-known fix from every enabled provider and turns it into an
 * address with the geocoder. If a fix is found, the result is posted to the UI thread, where it
 * replaces locData and the views are redrawn. The confirm button returns whatever locData holds at
 * that moment under KEY_LOC_DATA with RESULT_OK.
 */
package com.fennenor.ss.component.utils.locate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedDetailTitleActivity;
import com.fennenor.ss.data.MyLocData;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;

import java.util.List;
import java.util.Locale;

/**
 * A place: its name, address and coordinates (there is no map). Opened with a MyLocData to show
 * it; opened for a result (request 119) it offers the device's last known position, or the
 * place it was opened with, and "确定" returns it as "key_loc_data".
 */
public class LocationActivity extends SharedDetailTitleActivity {

	/**
	 * Result extra key; onClickDo leaves it out when no place is known, so callers must allow for
	 * a missing extra.
	 */
	public static final String KEY_LOC_DATA = "key_loc_data";

	/**
	 * The place on screen and the one returned: first the opening parameter, then possibly the
	 * worker's fix. It is written only on the UI thread.
	 */
	private MyLocData locData;
	/**
	 * True only when started for a result and the opening place is absent or not marked show-only;
	 * it decides the confirm button, the lookup and the handling in onClickDo.
	 */
	private boolean bPick;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.util_activity_location);
		// A null or differently typed parameter leaves locData null, so showLoc shows the "none"
		// text.
		if (getDataParam() instanceof MyLocData) {
			locData = (MyLocData) getDataParam();
		}
		// getCallingActivity is non-null only for startActivityForResult launches, so a plain
		// start never enters pick mode.
		bPick = getCallingActivity() != null && (locData == null || !locData.isOnlyShow());
		String title = StrUtil.notEmptyOrNull(getKey()) ? getKey() : getString(R.string.utils_loc_title);
		if (bPick) {
			// The right string button added here is the view onClickDo matches to confirm.
			sharedTitleView.initTopBanner(title, getString(R.string.dialog_confirm));
			// the geocoder may go to the network: look the place up off the UI thread, then show it
			new Thread(new Runnable() {
				@Override
				public void run() {
					// A null result (no service, no permission, no fix) keeps the opening place
					// shown.
					final MyLocData current = getLastKnown();
					if (current != null) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Assigning here keeps every read and write of locData on the UI
								// thread, together with onClickDo.
								locData = current;
								showLoc();
							}
						});
					}
				}
			}).start();
		} else {
			sharedTitleView.initTopBanner(title);
		}
		// Draws the opening place (or "none") at once; the worker's result, if any, redraws later.
		showLoc();
	}

	private void showLoc() {
		TextView tvName = (TextView) findViewById(R.id.tv_loc_name);
		TextView tvAddr = (TextView) findViewById(R.id.tv_loc_addr);
		TextView tvPoint = (TextView) findViewById(R.id.tv_loc_point);
		if (locData == null) {
			tvName.setText(R.string.utils_loc_none);
			tvAddr.setText("");
			tvPoint.setText("");
			return;
		}
		// Missing name or address fields show as empty text, not as "null".
		tvName.setText(StrUtil.notEmptyOrNull(locData.getAddrName()) ? locData.getAddrName() : "");
		tvAddr.setText(StrUtil.notEmptyOrNull(locData.getAddrStr()) ? locData.getAddrStr() : "");
		// Both coordinates are needed; Locale.US forces a dot separator, so 31.2304 and 121.4737
		// show as "31.230400, 121.473700".
		if (locData.getLatitude() != null && locData.getLongitude() != null) {
			tvPoint.setText(String.format(Locale.US, "%.6f, %.6f", locData.getLatitude(), locData.getLongitude()));
		} else {
			tvPoint.setText("");
		}
	}

	/** The device's freshest known position, with its address when the geocoder knows it. */
	private MyLocData getLastKnown() {
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (lm == null) {
			return null;
		}
		Location best = null;
		try {
			// Only enabled providers are asked; the fix with the greatest getTime wins, and on a
			// tie the one met first stays.
			for (String provider : lm.getProviders(true)) {
				Location loc = lm.getLastKnownLocation(provider);
				if (loc != null && (best == null || loc.getTime() > best.getTime())) {
					best = loc;
				}
			}
		} catch (SecurityException e) {
			// Without location permission the lookup gives up and returns null, so nothing
			// replaces the shown place.
			L.e("没有定位权限: " + e.getMessage());
			return null;
		}
		if (best == null) {
			return null;
		}
		String addr = null;
		if (Geocoder.isPresent()) {
			try {
				// Asks for one result, with address lines in the CHINA locale; this may block on
				// the network, which is why it runs off the UI thread.
				List<Address> list = new Geocoder(this, Locale.CHINA).getFromLocation(best.getLatitude(),
						best.getLongitude(), 1);
				if (list != null && !list.isEmpty()) {
					Address a = list.get(0);
					StringBuilder sb = new StringBuilder();
					// Address lines are joined with no separator; with no lines the max index is
					// -1, the loop is skipped and the empty text falls back to coordinates below.
					for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
						sb.append(a.getAddressLine(i));
					}
					addr = sb.toString();
				}
			} catch (Exception e) {
				// A geocoder failure is only logged; the coordinate fallback below still gives a
				// usable address string.
				L.e("地址解析失败: " + e);
			}
		}
		if (StrUtil.isEmptyOrNull(addr)) {
			// The fallback address is the same "lat, lng" text that showLoc prints for the point.
			addr = String.format(Locale.US, "%.6f, %.6f", best.getLatitude(), best.getLongitude());
		}
		// Only coordinates and address are filled, so a picked place shows an empty name.
		return new MyLocData(best.getLatitude(), best.getLongitude(), addr);
	}

	@Override
	protected void onClickDo(View v) {
		// Outside pick mode, and for any other button, the base class handles the click.
		if (bPick && v == sharedTitleView.getButtonStringRight()) {
			Intent intent = new Intent();
			if (locData != null) {
				intent.putExtra(KEY_LOC_DATA, locData);
			}
			setResult(Activity.RESULT_OK, intent);
			finish();
			return;
		}
		super.onClickDo(v);
	}
}
