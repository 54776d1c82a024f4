/*
 * Shows a second list of entries in the same list_juan rows as FirstColumnAdapter and ticks
 * whatever part of orderNum the first list cannot hold. Recycled rows reuse the holder kept in the
 * view tag, and the checkbox is reset on every bind.
 */
package com.belrerix.KYDTechnician.page;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belrerix.KYDTechnician.R;

import java.util.ArrayList;

public class SecondColumnAdapter extends BaseAdapter {

	private ArrayList<String> myorderNum2;
	private Context ctx;
	/**
	 * Only the size of this list is used, and it is read at bind time, so changing the list shifts
	 * which rows here get ticked.
	 */
	private ArrayList<String> myorderNum1;
	private int orderNum;

	public SecondColumnAdapter(Context selectItemActivity, ArrayList<String> myorderNum2
	,ArrayList<String> myorderNum1,int orderNum) {
		this.ctx = selectItemActivity;
		this.myorderNum1 = myorderNum1;
		this.myorderNum2 = myorderNum2;
		this.orderNum=orderNum;
	}

	@Override
	public int getCount() {
		return myorderNum2.size();
	}

	@Override
	public Object getItem(int position) {
		return myorderNum2.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Myholder holder;
		if (convertView == null) {
			holder = new Myholder();
			convertView = View.inflate(ctx, R.layout.list_juan, null);
			holder.tv_itemjuan = (TextView) convertView.findViewById(R.id.tv_itemjuan);
			holder.check_juan=(CheckBox)convertView.findViewById(R.id.check_selejuan);
			convertView.setTag(holder);
		} else {
			holder = (Myholder) convertView.getTag();
		}
		holder.tv_itemjuan.setText(myorderNum2.get(position));
		// For example, with a first list of 3 and orderNum 5, 2 ticks are left, so rows 0 and 1
		// are checked. If orderNum equals 3, nothing is checked here, and if it is below 3 the
		// else branch also clears every row.
		if(orderNum>=myorderNum1.size()){
			if(position<(orderNum-myorderNum1.size())){
				holder.check_juan.setChecked(true);
			}else{
				holder.check_juan.setChecked(false);
			}
		}else{
			holder.check_juan.setChecked(false);
		}
		
		return convertView;
	}
	class Myholder {
		TextView tv_itemjuan;
		CheckBox check_juan;
	}
}
