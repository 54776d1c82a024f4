/*
 * Shows a list of strings as list_juan rows, each a text and a checkbox, and sets each checkbox
 * from the row's position compared with orderNum. Recycled rows keep their holder in the view tag.
 * Because a recycled checkbox keeps its old state, every branch of getView sets it explicitly.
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

/**
 * Lists order entries with a checkbox each; the first orderNum rows come out checked, with
 * SecondColumnAdapter taking any remainder.
 */
public class FirstColumnAdapter extends BaseAdapter  {
	private ArrayList<String> myorderNum1;
	private ArrayList<CheckBox> check;
	private Context ctx;
	/**
	 * Number of rows to tick. It counts across this list first; SecondColumnAdapter ticks whatever
	 * this list cannot hold.
	 */
	private int orderNum;
	/** 用于存储订单项*/
	public FirstColumnAdapter(Context selectItemActivity,ArrayList<String> myorderNum1,int orderNum) {
		super();
		ctx = selectItemActivity;
		this.myorderNum1 = myorderNum1;
		this.orderNum=orderNum;
	}

	@Override
	public int getCount() {
		return myorderNum1.size();
	}

	@Override
	public Object getItem(int position) {
		return myorderNum1.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	final	Myholder holder;
		// A new row is inflated and its two views are looked up only once; after that, the holder
		// stored in the tag supplies them.
		if (convertView == null) {
			holder = new Myholder();
			convertView = View.inflate(ctx, R.layout.list_juan, null);
			holder.tv_itemjuan = (TextView) convertView.findViewById(R.id.tv_itemjuan);
			holder.check_juan=(CheckBox)convertView.findViewById(R.id.check_selejuan);
			convertView.setTag(holder);
		} else {
			holder = (Myholder) convertView.getTag();
		}
		holder.tv_itemjuan.setText(myorderNum1.get(position));
		// For example, with 5 entries and orderNum 3, rows 0 to 2 are checked and rows 3 and 4 are
		// not. With orderNum 7, the else branch checks all 5 rows.
		if(orderNum<=myorderNum1.size()){
			if(position<orderNum){
				holder.check_juan.setChecked(true);
			}else{
				holder.check_juan.setChecked(false);
			}
		}else{
			holder.check_juan.setChecked(true);
		}
		
		
		return convertView;
	}
	class Myholder {
		TextView tv_itemjuan;
		CheckBox check_juan;
	}

}
