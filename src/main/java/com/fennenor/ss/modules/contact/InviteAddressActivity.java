/*
 * Reads the phone's contacts into the static localContacts map, keyed by a cleaned-up number, then
 * shows one "name  number" row per entry. A parallel list, mobiles, is filled in the same order as
 * the rows, so a tapped position maps directly to the number passed to DeviceUtil.sms. Because the
 * map is static, entries stay there after the screen closes.
 */
package com.fennenor.ss.modules.contact;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedDetailTitleActivity;
import com.fennenor.ss.data.SelData;
import com.sytevio.utils.DeviceUtil;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.exception.CheckedExceptionHandler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 从手机通讯录邀请：列出手机里的联系人（姓名、号码），点一行给此号码发短信邀请。
 * 读到的联系人以号码为键留在 localContacts 中，ContactUtil 查不到某人时也会在这里找。
 */
public class InviteAddressActivity extends SharedDetailTitleActivity {

	/**
	 * 手机通讯录中的人，键为手机号
	 */
	public static Map<String, SelData> localContacts = new LinkedHashMap<String, SelData>();

	/**
	 * Index-aligned with the rows shown in the list; entry i is the number for row i.
	 */
	private final List<String> mobiles = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_part_in_contact);
		sharedTitleView.initTopBanner("手机通讯录");
		loadLocalContacts();

		List<String> rows = new ArrayList<String>();
		// A LinkedHashMap iterates in insertion order, so mobiles and rows come out in the same
		// order.
		for (SelData data : localContacts.values()) {
			mobiles.add(data.getMobile());
			rows.add(data.getmName() + "  " + data.getMobile());
		}
		ListView lvContact = (ListView) findViewById(R.id.lv_contact);
		lvContact.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
		lvContact.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DeviceUtil.sms(InviteAddressActivity.this, mobiles.get(position));
			}
		});
	}

	private void loadLocalContacts() {
		Cursor cursor = null;
		try {
			// The projection fixes the column order: index 0 is the display name and index 1 is
			// the number, which the getString calls below depend on.
			cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
							ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
			if (cursor == null) {
				return;
			}
			while (cursor.moveToNext()) {
				String name = cursor.getString(0);
				String number = cursor.getString(1);
				if (StrUtil.isEmptyOrNull(number)) {
					continue;
				}
				// Spaces and dashes are removed, so "12 34-56" becomes "123456"; other characters
				// such as "+" are kept.
				String mobile = number.replace(" ", "").replace("-", "");
				SelData data = new SelData();
				data.setsId(mobile);
				// A contact with no name shows its number as the name.
				data.setmName(StrUtil.notEmptyOrNull(name) ? name : mobile);
				data.setMobile(mobile);
				// A number already in the map is overwritten by the later row, so each number
				// appears only once.
				localContacts.put(mobile, data);
			}
		} catch (Exception e) {
			// Any failure during the query is passed to the handler, and the list shows whatever
			// was read before it.
			CheckedExceptionHandler.handleException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
