/*
 * Adapter that shows each string in the given list as one list_car row. Row views are reused
 * through a holder stored in the view's tag. The list is held, not copied, so changes to it show
 * up once the adapter is notified.
 */
package com.belrerix.KYDTechnician.page;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrerix.KYDTechnician.R;

import java.util.List;

/**
 * 空闲车辆(车牌号)列表
 */
public class MyBoundcarAdapter extends BaseAdapter {

	private Context context;
	private List<String> list;

	public MyBoundcarAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, since rows have no ids of their own.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Myholder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.list_car, null);
			holder = new Myholder();
			holder.text_listcar = (TextView) convertView.findViewById(R.id.text_listcar);
			convertView.setTag(holder);
		} else {
			holder = (Myholder) convertView.getTag();
		}
		holder.text_listcar.setText(list.get(position));
		return convertView;
	}
}
