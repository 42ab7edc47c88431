/*
 * List adapter that shows either provinces or cities from one list, choosing by each item's
 * runtime type. A ProvinceData item gives its province name and id; a CityData item gives its city
 * name and id. Any other item shows empty text with id 0.
 */
package com.fennenor.ss.modules.setting.assist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fennenor.ss.R;
import com.fennenor.ss.data.db.CityData;
import com.fennenor.ss.data.db.ProvinceData;

import java.util.List;

public class ProvinceListAdapter<T> extends BaseAdapter {

	private List<T> items;
	private Context ctx;

	public ProvinceListAdapter(Context ctx) {
		super();
		this.ctx = ctx;
	}

	/**
	 * A null list is ignored and the old one kept; a non-null list is stored as given, not copied,
	 * and the view refreshes.
	 */
	public void setItems(List<T> items) {
		if (items != null) {
			this.items = items;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return items != null ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Falls back to 0 for a null list, null item, unknown type or null id; e.g. a ProvinceData
		// whose getProvince_i() is 11 gives id 11.
		long id = 0;
		if (items != null) {
			Integer idStr = null;
			Object data = getItem(position);
			if (data != null) {
				if (data instanceof ProvinceData) {
					idStr = ((ProvinceData)data).getProvince_i();
				} else if (data instanceof CityData) {
					idStr = ((CityData)data).getCity_id();
				}
			}
			if (idStr != null) {
				id = idStr.intValue();
			}
		}
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AddressViewHolder holder = null;
		
		// Recycled rows keep their holder in the view tag; only new rows inflate the cell layout.
		if (convertView != null) {
			holder = (AddressViewHolder) convertView.getTag();
		} else {
			holder = new AddressViewHolder();
			convertView = LayoutInflater.from(ctx).inflate(R.layout.cell_lv_address, null);
			holder.tvAddress = (TextView)convertView.findViewById(R.id.tv_address);
			convertView.setTag(holder);
		}
		
		Object object = getItem(position);
		String addressStr = "";
		if (object != null ) {
			if (object instanceof ProvinceData) {
				addressStr = ((ProvinceData)object).getProvince_n();
			} else if (object instanceof CityData) {
				addressStr = ((CityData)object).getCity_name();
			}
		}
		// A null name shows as empty text.
		if (addressStr == null) {
			addressStr = "";
		}
		holder.tvAddress.setText(addressStr);
		
		return convertView;
	}
	
	class AddressViewHolder {
		public TextView tvAddress;
	}

}
