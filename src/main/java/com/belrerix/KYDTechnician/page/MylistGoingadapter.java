/*
 * Binds a list of Order.OrderData to rows of R.layout.going_pager, choosing each row's label,
 * colours, drawables and click targets from the numeric status and, for statuses 20 to 50, from
 * the seconds elapsed since go_time. getView fills a Myholder for the row and stores it in the
 * shared holder field. Every helper it calls (setTextWhite, setTextBlack, getListen,
 * setclickUnfinished, setonClick, orderdatagoing) writes through that field, so each one acts on
 * whichever row was bound last. ordertime is shared the same way: getView sets it before
 * orderdatagoing and the countdown read it. start() and stop() drive a Handler loop that rebinds
 * the visible rows once a second, so the one-hour countdown in goingtime advances.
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
import com.belrerix.KYDTechnician.Bean.Time;
import com.belrerix.KYDTechnician.R;
import com.belrerix.KYDTechnician.activity.DetailsActivity;
import com.belrerix.KYDTechnician.activity.DetailsOverActivity;
import com.belrerix.KYDTechnician.utils.Toast_utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;

/**
 * The lint suppression covers SimpleDateFormat being built without an explicit Locale, so every
 * pattern here formats with the default locale.
 */
@SuppressLint("SimpleDateFormat")
public class MylistGoingadapter extends BaseAdapter {
	/**
	 * Backing data, read by position in getView and again when a row is clicked, so a click uses
	 * whatever item sits at that index at click time.
	 */
	private List<Order.OrderData> listpage;
	private Activity act;
	private List<Time> list;
	/**
	 * Holds the row currently being bound; getView overwrites it on each call, and the helper
	 * methods write through it.
	 */
	private Myholder holder = null;
	private SimpleDateFormat simpleDateFormat;

	public MylistGoingadapter(Activity act, List<Order.OrderData> listGoing, List<Time> list) {
		this.listpage = listGoing;
		this.act = act;
		this.list = list;

		simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
	}

	@Override
	public int getCount() {
		return listpage.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A null convertView means there is no row to recycle: inflate going_pager, look up each
		// view once and keep them in a Myholder stored as the tag; recycled rows reuse that tag.
		if (convertView == null) {
			convertView = View.inflate(act, R.layout.going_pager, null);
			holder = new Myholder();

			holder.item_time = (TextView) convertView.findViewById(R.id.item_time_go);
			holder.times = (TextView) convertView.findViewById(R.id.time_go);
			holder.item_pay = (TextView) convertView.findViewById(R.id.item_pay_go);
			holder.pay = (TextView) convertView.findViewById(R.id.pay_go);
			holder.item_address = (TextView) convertView.findViewById(R.id.item_address_go);
			holder.address = (TextView) convertView.findViewById(R.id.address_go);
			holder.item_order = (TextView) convertView.findViewById(R.id.item_order_go);
			holder.item_order1 = (TextView) convertView.findViewById(R.id.item_order1_go);
			holder.money = (TextView) convertView.findViewById(R.id.money_go);
			holder.state_money = (TextView) convertView.findViewById(R.id.state_money_go);
			holder.relative_order = (RelativeLayout) convertView.findViewById(R.id.relative_order_go);
			holder.goingtime = (TextView) convertView.findViewById(R.id.goingtime_go);
			holder.btn_details = (TextView) convertView.findViewById(R.id.btn_details_go);
			holder.order_tel = (TextView) convertView.findViewById(R.id.order_tel_go);
			holder.state_text = (TextView) convertView.findViewById(R.id.state_text_go);
			holder.layout_img = (LinearLayout) convertView.findViewById(R.id.layout_img_go);
			holder.state_img = (ImageView) convertView.findViewById(R.id.state_img_go);

			convertView.setTag(holder);
		} else {
			holder = (Myholder) convertView.getTag();

		}

		/**
		 * 取数据显示
		 */

		Order.OrderData order = listpage.get(position);
		holder.item_order.setText(order.oid);
		String time = getTime(order.addtime);
		holder.item_time.setText(time);
		holder.item_address.setText(order.address);
		holder.item_pay.setText(order.paycode_msg);

		orderphone = order.phone;
		String prices = order.price;
		holder.state_money.setText(prices);
		// ordertime must be set here, before orderdatagoing and the countdown below parse it;
		// Long.parseLong throws NumberFormatException if go_time is null or not numeric.
		ordertime = order.go_time;

		final String statu = order.status;
		// A null or non-numeric status makes parseInt throw and aborts the bind. Status 10 uses
		// the waiting style and opens DetailsActivity; 20, 30, 40 and 50 show relative_order and
		// leave the style to orderdatagoing; any other code is shown as completed.
		int statusCode = Integer.parseInt(statu);
		if (statusCode == 10) {
			holder.relative_order.setVisibility(View.INVISIBLE);
			holder.layout_img.setBackgroundResource(R.drawable.bggoing);
			holder.state_text.setText("待接单");
			holder.state_text.setBackgroundResource(R.drawable.daijiedan);
			holder.state_img.setBackgroundResource(R.drawable.dai_pro);
			// Every branch sets the colour of all the detail text views, state_money included, so
			// a recycled row never keeps the colours of the order it showed before.
			setTextWhite();
			setclickUnfinished(position);
		} else if (statusCode == 20 || statusCode == 30 || statusCode == 40 || statusCode == 50) {
			holder.relative_order.setVisibility(View.VISIBLE);
			
			// The listeners set by getListen replace any listeners left on the recycled row, so
			// clicks follow this row's position and status.
			getListen(position,statusCode);

			orderdatagoing();

		} else {
			holder.relative_order.setVisibility(View.INVISIBLE);
			holder.layout_img.setBackgroundResource(R.drawable.bgover);
			holder.state_text.setText("已完成");
			holder.state_text.setBackgroundResource(R.drawable.bgoverxiao);
			holder.state_img.setBackgroundResource(R.drawable.dai_pro4);
			// Red is set before setTextBlack, which does not touch state_money, so the price stays
			// red.
			holder.state_money.setTextColor(0xffff0000);
			getListen(position,statusCode);
			setTextBlack();
		}
		// Seconds left in the hour after go_time. Example: go_time 1200 s ago gives gettime2 =
		// 1200 and overtime = 3600 - 1200 = 2400, shown as 00:40:00.
		long getordertime = Long.parseLong(ordertime);

		long gettime = System.currentTimeMillis() / 1000;
		long gettime2 = gettime - getordertime;
		long lastMM1 = 60 * 60;
		long overtime = lastMM1 - gettime2;

		// Once an hour or more has passed, overtime is zero or negative and the clock stays at
		// 00:00:00.
		if (overtime <= 0) {
			holder.goingtime.setText("00:00:00");
		} else {
			// Digits in the pattern are literal, so hours always print as 00. While go_time is not
			// in the future, overtime stays below 3600 and minutes and seconds carry the whole
			// remaining time.
			SimpleDateFormat sdf = new SimpleDateFormat("00:mm:ss");
			Date date = new Date(overtime * 1000);
			String getTime = sdf.format(date);

			holder.goingtime.setText(getTime);
			notifyDataSetChanged();
		}
		// Called for every status, so each row gets the phone listener.
		setonClick(position);

		return convertView;
	}

	private String orderphone;

	/**
	 * Called only for status 10. Both the details button and the image area open DetailsActivity
	 * with the order id under the key "orderid", which differs in case from the "orderId" key that
	 * getListen sends.
	 */
	private void setclickUnfinished(final int position) {

		holder.btn_details.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The order is looked up when the view is tapped, not when the row was bound.
				Order.OrderData order2 = listpage.get(position);
				String orderid = order2.id;

				Intent intent = new Intent();
				intent.putExtra("orderid", orderid);
				intent.setClass(act, DetailsActivity.class);
				act.startActivity(intent);

			}
		});

		holder.layout_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Order.OrderData order2 = listpage.get(position);
				String orderid = order2.id;

				Intent intent = new Intent();
				intent.putExtra("orderid", orderid);
				intent.setClass(act, DetailsActivity.class);
				act.startActivity(intent);
			}
		});
	}

	private void setonClick(final int position) {
		/**
		 * 电话
		 */

		holder.order_tel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String phone = listpage.get(position).phone;
				// An empty or null phone shows a toast instead of dialling. Otherwise ACTION_CALL
				// places the call directly; this needs the CALL_PHONE permission, and without it
				// startActivity throws SecurityException.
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

	}
	

	/**
	 * Points the current row's details button and image area at DetailsOverActivity, passing the
	 * order id as "orderId" and detailsCode as a decimal string (30 becomes "30"). It is used for
	 * statuses 20 to 50 and for completed orders.
	 */
	public void getListen(final int position,final int detailsCode) {
	

		
		holder.btn_details.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Order.OrderData order3 = listpage.get(position);
				String orderid = order3.id;

				Intent intent = new Intent();

				intent.putExtra("detailsCode", detailsCode + "");
				intent.putExtra("orderId", orderid);
				intent.setClass(act, DetailsOverActivity.class);
				act.startActivity(intent);

			}
		});

		holder.layout_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Order.OrderData order3 = listpage.get(position);
				String orderid = order3.id;

				Intent intent = new Intent();
				intent.putExtra("detailsCode", detailsCode + "");
				intent.putExtra("orderId", orderid);
				intent.setClass(act, DetailsOverActivity.class);
				act.startActivity(intent);
			}
		});
	}

	/**
	 * Picks the in-progress style from the seconds elapsed since ordertime. From 0 to 2999 s the
	 * row shows 进行中 with black text and a red price, and from 3000 to 3599 s it shows 待确认 on
	 * bgjinxingzhong. At 3600 s or more, or when elapsed time is negative because go_time is in
	 * the future, it shows 待确认 on bgdaiover. Example: 3100 s falls in the second branch.
	 */
	private void orderdatagoing() {
		long getordertime = Long.parseLong(ordertime);

		long gettime = System.currentTimeMillis() / 1000;
		long gettime2 = gettime - getordertime;
		long lastMM1 = 60 * 60;
		long lastMM2 = 50 * 60;

		if (0 <= gettime2 && gettime2 < lastMM2) {
			holder.layout_img.setBackgroundResource(R.drawable.bgover);
			holder.state_text.setText("进行中");
			holder.state_text.setBackgroundResource(R.drawable.jinxingzhong);
			holder.state_img.setBackgroundResource(R.drawable.dai_pro4);
			holder.state_money.setTextColor(0xffff0000);
			setTextBlack();
		} else if (lastMM2 <= gettime2 && gettime2 < lastMM1) {

			holder.layout_img.setBackgroundResource(R.drawable.bgjinxingzhong);
			holder.state_text.setText("待确认");
			holder.state_text.setBackgroundResource(R.drawable.jinxingzhong);
			holder.state_img.setBackgroundResource(R.drawable.dai_pro3);
			setTextWhite();
		} else {

			holder.layout_img.setBackgroundResource(R.drawable.bgdaiover);
			holder.state_text.setText("待确认");
			holder.state_text.setBackgroundResource(R.drawable.jinxingzhong);
			holder.state_img.setBackgroundResource(R.drawable.dai_pro3);
			setTextWhite();

		}
	}

	/**
	 * Cached view references for one inflated row, kept as the row's tag so findViewById runs only
	 * once per inflated view.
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

	/**
	 * Colours nine detail text views black through holder; state_money keeps whatever colour the
	 * caller set.
	 */
	public void setTextBlack() {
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
	}

	/**
	 * Unlike setTextBlack, this also sets state_money.
	 */
	public void setTextWhite() {
		holder.pay.setTextColor(0xffffffff);
		holder.item_pay.setTextColor(0xffffffff);
		holder.times.setTextColor(0xffffffff);
		holder.item_time.setTextColor(0xffffffff);
		holder.item_order1.setTextColor(0xffffffff);
		holder.item_order.setTextColor(0xffffffff);
		holder.money.setTextColor(0xffffffff);
		holder.state_money.setTextColor(0xffffffff);
		holder.address.setTextColor(0xffffffff);
		holder.item_address.setTextColor(0xffffffff);
	}

	/**
	 * 倒计时
	 */
	private String ordertime;
	/**
	 * Loop flag read by runnable; start sets it and stop clears it.
	 */
	private boolean isPlay;

	/**
	 * Each run re-posts itself one second later and rebinds the visible rows so the countdowns
	 * tick. Once isPlay is false, the next run returns without re-posting, which ends the loop.
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			if (isPlay) {

				handler.postDelayed(this, 1000);
				notifyDataSetChanged();
			}
		}
	};
	/**
	 * Built with no Looper argument, so it posts to the Looper of the thread that constructs the
	 * adapter.
	 */
	private Handler handler = new Handler();

	Timer timer;

	/**
	 * Runs the first tick at once on the calling thread. Calling start again while the loop is
	 * running adds a second chain of one-second posts.
	 */
	public void start() {
		isPlay = true;
		runnable.run();
	}

	/**
	 * Only clears the flag; a tick already posted still runs, sees the flag is false and does
	 * nothing.
	 */
	public void stop() {
		isPlay = false;

	}

	@Override
	public Object getItem(int position) {
		return listpage.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an order's id changes when the list above it changes.
		return position;
	}

	/**
	 * timestamp is read as seconds since the epoch. It must fit in an int, or parseInt throws.
	 * Multiplying by 1000L keeps the product in long arithmetic, which avoids int overflow.
	 * Example: "1500000000" gives a date in 2017 local time.
	 */
	public String getTime(String timestamp) {
		SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		int i = Integer.parseInt(timestamp);
		String times = sdr.format(new Date(i * 1000L));
		return times;
	}

}
