/*
 * Binds a list of Order.OrderData to rows of R.layout.all_pager and shows every row in the
 * completed style, whatever its status. getView caches each row's views in a Myholder kept as the
 * view's tag and resets the text colours to black. It then fills in the order number, add time,
 * address, payment text and price, and attaches click listeners. setonClicks works through the
 * shared holder field, so it targets the row that getView has just bound. The phone listener and
 * both detail listeners read listpage by position when tapped.
 */
package com.belrerix.KYDTechnician.page;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrerix.KYDTechnician.Bean.Order;
import com.belrerix.KYDTechnician.R;
import com.belrerix.KYDTechnician.activity.DetailsOverActivity;
import com.belrerix.KYDTechnician.utils.Toast_utils;
import com.lidroid.xutils.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;

@SuppressLint("SimpleDateFormat")
public class MylistOveradapter extends BaseAdapter {
	private List<Order.OrderData> listpage;
	private Activity act;
	/**
	 * Holds the row being bound; setonClicks reads it, so it is called from getView after this is
	 * assigned.
	 */
	private Myholder holder = null;
	private RequestParams params;
	private Handler handler;

	public MylistOveradapter(Activity act, List<Order.OrderData> listGoing) {
		this.listpage = listGoing;
		this.act = act;

	}

	@Override
	public int getCount() {
		return listpage.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Inflates all_pager only when there is no view to recycle, and caches the looked-up views
		// in a Myholder stored as the tag.
		if (convertView == null) {
			convertView = View.inflate(act, R.layout.all_pager, null);
			holder = new Myholder();

			holder.item_time = (TextView) convertView
					.findViewById(R.id.item_time);
			holder.times = (TextView) convertView.findViewById(R.id.time);
			holder.item_pay = (TextView) convertView.findViewById(R.id.item_pay);
			holder.pay = (TextView) convertView.findViewById(R.id.pay);
			holder.item_address = (TextView) convertView
					.findViewById(R.id.item_address);
			holder.address = (TextView) convertView.findViewById(R.id.address);
			holder.item_order = (TextView) convertView
					.findViewById(R.id.item_order);
			holder.item_order1 = (TextView) convertView
					.findViewById(R.id.item_order1);
			holder.money = (TextView) convertView.findViewById(R.id.money);
			holder.state_money = (TextView) convertView
					.findViewById(R.id.state_money);
			holder.relative_order = (RelativeLayout) convertView
					.findViewById(R.id.relative_order);

			holder.state_text = (TextView) convertView
					.findViewById(R.id.state_text);
			holder.layout_img = (LinearLayout) convertView
					.findViewById(R.id.layout_img);
			holder.state_img = (ImageView) convertView
					.findViewById(R.id.state_img);

			holder.goingtime = (TextView) convertView
					.findViewById(R.id.goingtime);

			holder.btn_details = (TextView) convertView
					.findViewById(R.id.btn_details);
			holder.order_tel = (TextView) convertView
					.findViewById(R.id.order_tel);

			convertView.setTag(holder);
		} else {
			holder = (Myholder) convertView.getTag();

		}

		// Colours are reset to black on every bind so a recycled row shows the same styling;
		// state_money is set to red further down.
		holder.pay.setTextColor(0xff000000);
		holder.times.setTextColor(0xff000000);
		holder.item_pay.setTextColor(0xff000000);
		holder.address.setTextColor(0xff000000);
		holder.item_order1.setTextColor(0xff000000);
		holder.money.setTextColor(0xff000000);
		holder.item_order.setTextColor(0xff000000);
		holder.item_time.setTextColor(0xff000000);
		holder.item_pay.setTextColor(0xff000000);
		holder.item_address.setTextColor(0xff000000);
		// 订单id
		Order.OrderData order = listpage.get(position);
		holder.item_order.setText(order.oid);
		String time = getTime(order.addtime);
		holder.item_time.setText(time);
		holder.item_address.setText(order.address);
		holder.item_pay.setText(order.paycode_msg);

		// These fields hold only the last bound row's values; the listeners read listpage by
		// position instead.
		orderid = order.id;
		orderphone = order.phone;
		String prices = order.price;
		holder.state_money.setText(prices);

		statu = order.status;

		// The completed look is applied whatever order.status holds; the raw status is passed on
		// unchanged when the row is opened.
		holder.relative_order.setVisibility(View.INVISIBLE);
		holder.layout_img.setBackgroundResource(R.drawable.bgover);
		holder.state_text.setText("已完成");
		holder.state_text.setBackgroundResource(R.drawable.bgoverxiao);
		holder.state_img.setBackgroundResource(R.drawable.dai_pro4);
		holder.state_money.setTextColor(0xffff0000);
		/**
		 * 电话
		 */
		holder.order_tel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Looked up at click time by position. An empty or null phone shows a toast;
				// otherwise ACTION_CALL dials directly and needs the CALL_PHONE permission.
				String phone = listpage.get(position).phone;
				if (TextUtils.isEmpty(phone)) {
					Toast_utils.showToast(act, "电话号码为空....");

				} else {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.CALL");
					Uri uri = Uri.parse("tel://" + phone);
					intent.setData(uri);
					act.startActivity(intent);
				}

			}
		});
		setonClicks(position);

		return convertView;
	}
	private String orderid;
	private String orderphone;
	private String statu;
	
	/**
	 * Both the image area and the details button open DetailsOverActivity with the order id as
	 * "orderId" and the raw status string as "detailsCode". They replace any listeners left from
	 * the row's previous use.
	 */
	private void setonClicks(final int position) {
		holder.layout_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Order.OrderData order3 = listpage.get(position);
				String orderid = order3.id;

				Intent intent = new Intent();
				intent.putExtra("orderId", orderid);
				intent.putExtra("detailsCode", order3.status);
				intent.setClass(act, DetailsOverActivity.class);
				act.startActivity(intent);

			}
		});
		holder.btn_details.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Order.OrderData order3 = listpage.get(position);
				String orderid = order3.id;

				Intent intent = new Intent();
				intent.putExtra("orderId", orderid);
				intent.putExtra("detailsCode", order3.status);
				intent.setClass(act, DetailsOverActivity.class);
				act.startActivity(intent);

			}
		});

	}

	/**
	 * Returns null for every position; row data is reached through listpage instead.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Reads timestamp as whole seconds since the epoch into an int, so null, non-numeric or
	 * out-of-range input makes parseInt throw NumberFormatException. Multiplying by 1000L keeps
	 * the milliseconds in long arithmetic. Example: "3600" formats the instant one hour after the
	 * epoch in the default time zone.
	 */
	public String getTime(String timestamp) {
		SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		int i = Integer.parseInt(timestamp);
		String times = sdr.format(new Date(i * 1000L));
		return times;
	}

	Timer timer;

	/**
	 * View references for one row, created once per inflated view and reused through the tag.
	 */
	class Myholder {
		public TextView item_time;
		public TextView times;
		public TextView item_pay;
		public TextView pay;
		public TextView item_address;
		public TextView address;
		public TextView item_order;
		public TextView item_order1;
		public TextView money;
		public TextView state_money;
		public RelativeLayout relative_order;
		public TextView goingtime;

		public TextView btn_details;
		public TextView order_tel;
		public TextView state_text;
		public LinearLayout layout_img;
		public ImageView state_img;
	}

}
