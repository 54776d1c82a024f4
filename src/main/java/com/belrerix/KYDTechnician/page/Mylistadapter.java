/*
 * Binds a list of order records to the rows of an order list. getView inflates or reuses a row,
 * fills it from the order at that position, and picks its colours, status label and button
 * handlers from the order's numeric status. The current row's holder and some values of the order
 * being bound are kept in instance fields, so orderdatagoing and setTextBlack act on whichever row
 * getView is filling and are only meaningful when called from inside it. For statuses 20 to 50 the
 * styling also depends on how many seconds have passed since the order's go_time. Taps open one of
 * two detail screens or dial the order's phone.
 */
package com.belrerix.KYDTechnician.page;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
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
import com.belrerix.KYDTechnician.activity.DetailsActivity;
import com.belrerix.KYDTechnician.activity.DetailsOverActivity;
import com.belrerix.KYDTechnician.utils.Toast_utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class Mylistadapter extends BaseAdapter{

	private List<Order.OrderData> listpage;
	/**
	 * Holder of the row currently being bound; it is reassigned on every getView call and then
	 * read by orderdatagoing and setTextBlack.
	 */
	private Myholder holder;
	private  Activity act;
	private String orderid;
	private Handler handler;
	private String mm;
	private String orderphone;
	/**
	 * go_time of the row being bound, as a string of Unix seconds; getView sets it just before
	 * orderdatagoing reads it.
	 */
	private String ordertime;
	private String ss;
	public Mylistadapter(Activity activity, List<Order.OrderData> listPagers) {
		this.listpage=listPagers;
		this.act=activity;
	}

	@Override
	public int getCount() {
		
		return listpage.size();
	}

	@Override
	public Object getItem(int arg0) {
		
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// A null convertView means a fresh row, so it is inflated, each child is looked up once
		// and the holder is stored as the view's tag; recycled rows get that holder back from the
		// tag.
		if(convertView==null){
			convertView=View.inflate(act, R.layout.all_pager,null);
			holder=new Myholder();
			holder.pay=(TextView) convertView.findViewById(R.id.pay);
			holder.times=(TextView) convertView.findViewById(R.id.time);
			holder.item_pay=(TextView) convertView.findViewById(R.id.item_pay);
			holder.address=(TextView) convertView.findViewById(R.id.address);
			holder.item_order=(TextView) convertView.findViewById(R.id.item_order);
			holder.item_time=(TextView) convertView.findViewById(R.id.item_time);
			holder.item_address=(TextView) convertView.findViewById(R.id.item_address);
			holder.item_order1=(TextView) convertView.findViewById(R.id.item_order1);
			holder.money=(TextView) convertView.findViewById(R.id.money);
			holder.state_money=(TextView) convertView.findViewById(R.id.state_money);
			holder.relative_order=(RelativeLayout) convertView.findViewById(R.id.relative_order);
			holder.state_text=(TextView) convertView.findViewById(R.id.state_text);
			holder.layout_img=(LinearLayout) convertView.findViewById(R.id.layout_img);
			holder.state_img=(ImageView) convertView.findViewById(R.id.state_img);
			holder.goingtime=(TextView) convertView.findViewById(R.id.goingtime);
			holder.btn_details=(TextView) convertView.findViewById(R.id.btn_details);
			holder.order_tel=(TextView) convertView.findViewById(R.id.order_tel);
		convertView.setTag(holder);
		}
		
		else{
			holder=(Myholder) convertView.getTag();
		}
			// Declared final so the phone listener below can capture this row's order.
			final Order.OrderData order=listpage.get(position);
			holder.item_order.setText(order.oid);
			//下单时间
			String time=getTime(order.addtime);
			holder.item_time.setText(time);
			holder.item_address.setText(order.address);
			holder.item_pay.setText(order.paycode_msg);
			//此处是订单的id
			 orderid=order.id;
			 orderphone=order.phone;
			 
			 String prices=order.price;
			 holder.state_money.setText(prices);
			 //获取订单的状态
			 String statu=order.status;
			 ordertime=order.go_time;
				// A status that is not an integer string makes parseInt throw
				// NumberFormatException, which propagates out of getView.
				int  statusCode=Integer.parseInt(statu);
				System.out.println("/////这是求得的订单的状态码"+statusCode);
				if(statusCode==10){
					holder.relative_order.setVisibility(View.INVISIBLE);
					holder.layout_img.setBackgroundResource(R.drawable.bggoing);
					holder.state_text.setText("待接单");
					holder.state_text.setBackgroundResource(R.drawable.daijiedan);
					holder.state_img.setBackgroundResource(R.drawable.dai_pro);
					holder.state_money.setTextColor(Color.WHITE);
					//此处是待接单状态下
					//点击查看详情
					
					holder.btn_details.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// The order is looked up again by position at click time, so the id
							// comes from whatever the list holds at that moment.
							Order.OrderData order=listpage.get(position);
									String orderid=order.id;
									Intent intent=new Intent();
									intent.putExtra("orderid", orderid);
									intent.setClass(act, DetailsActivity.class);
									act.startActivity(intent);
							}
					});
					
				}
				
				//未完成订单显示出按钮
				else if(statusCode==20||statusCode==30||statusCode==40||statusCode==50){
					holder.relative_order.setVisibility(View.VISIBLE);
				holder.btn_details.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Order.OrderData order=listpage.get(position);
								String orderid=order.id;
								Intent intent=new Intent();
								// This extra's key is "orderId" with a capital I, unlike the
								// "orderid" key used in the status-10 branch.
								intent.putExtra("orderId", orderid);
								intent.setClass(act, DetailsOverActivity.class);
								act.startActivity(intent);
						}
				});	
				// Called after relative_order is shown; its styling depends on ordertime, which
				// was assigned above for this same order.
				orderdatagoing();
				}
				
				else if(statusCode==60){
					holder.relative_order.setVisibility(View.INVISIBLE);
					//此处是已完成状态下，金额用红色
					holder.layout_img.setBackgroundResource(R.drawable.bgover);
					holder.state_text.setText("已完成");
					holder.state_text.setBackgroundResource(R.drawable.bgoverxiao);
					holder.state_img.setBackgroundResource(R.drawable.dai_pro3);
					holder.state_money.setTextColor(Color.RED);
					setTextBlack();
					
				}
				else{
					// Any other status code only makes relative_order visible.
					holder.relative_order.setVisibility(View.VISIBLE);
				}
			holder.order_tel.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(TextUtils.isEmpty(order.phone)){
							Toast_utils.showToast(act, "电话号码为空....");
						}else{
							Intent intent=new Intent();
							// ACTION_CALL places the call directly instead of opening the dialer,
							// which Android allows only with the CALL_PHONE permission.
							intent.setAction(Intent.ACTION_CALL);
							Uri uri=Uri.parse("tel://"+order.phone);
							intent.setData(uri);
							act.startActivity(intent);
						}
					}
				});
		return convertView;
	}

	/**
	 * 未完成订单
	 * 判断时间的工作
	 */
	private void orderdatagoing() {
		 // Current time in whole seconds, the same unit as go_time.
		 long curSystemTime = (System.currentTimeMillis())/1000;
		// A missing or non-numeric go_time counts as just started.
		long getordertime=TextUtils.isEmpty(ordertime)||!TextUtils.isDigitsOnly(ordertime)?curSystemTime:Long.parseLong(ordertime);
		// Seconds since go_time; for example, a go_time 1000 s ago gives 1000, which is below 2400
		// and takes the first branch.
		long gettime2=curSystemTime-getordertime;
		long lastMM=3000;
		// 2400 s is 40 minutes; together with 3000 s it splits the elapsed time into three styling
		// bands.
		long lastMM1=2400;
		  if(0<=gettime2&&gettime2<lastMM1){
			  holder.layout_img.setBackgroundResource(R.drawable.bgover);
				holder.state_text.setText("进行中");
				holder.state_text.setBackgroundResource(R.drawable.jinxingzhong);
				holder.state_img.setBackgroundResource(R.drawable.dai_pro3);
				holder.state_money.setTextColor(Color.RED);
				setTextBlack();
		  }else if(gettime2>=lastMM1&&gettime2<lastMM){
			    holder.layout_img.setBackgroundResource(R.drawable.bgjinxingzhong);
				holder.state_text.setText("待确认");
				holder.state_text.setBackgroundResource(R.drawable.jinxingzhong);
				holder.state_img.setBackgroundResource(R.drawable.dai_pro3);
				holder.state_money.setTextColor(Color.WHITE);
		  }else{// 已过 50 分钟，或 go_time 还在将来
			  holder.layout_img.setBackgroundResource(R.drawable.bgdaiover);
			  holder.state_text.setText("待确认");
				holder.state_text.setBackgroundResource(R.drawable.jinxingzhong);
				holder.state_img.setBackgroundResource(R.drawable.dai_pro3);
				holder.state_money.setTextColor(Color.WHITE);
		  }
	}
	
	
	/**
	 * Turns the row's main labels and values black in the current holder; used for finished rows
	 * and for statuses 20 to 50 under 2400 s elapsed.
	 */
	public void setTextBlack(){
		holder.pay.setTextColor(Color.BLACK);
		holder.times.setTextColor(Color.BLACK);
		holder.item_pay.setTextColor(Color.BLACK);
		holder.address.setTextColor(Color.BLACK);
		holder.item_order1.setTextColor(Color.BLACK);
		
		holder.money.setTextColor(Color.BLACK);
		holder.item_order.setTextColor(Color.BLACK);
		holder.item_time.setTextColor(Color.BLACK);
		holder.item_pay.setTextColor(Color.BLACK);
		holder.item_address.setTextColor(Color.BLACK);
	}
	
		public String getTime(String time) {
			SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			// time must be whole seconds as an integer string; non-numeric input throws
			// NumberFormatException.
			int i = Integer.parseInt(time);
			// Multiplying by 1000L widens the value to long, so millisecond values beyond the int
			// range don't overflow; for example, "60" becomes one minute after the Unix epoch,
			// formatted in the device's default time zone.
			String times = sdr.format(new Date(i * 1000L));

			return times;
		}
	
	 /**
	  * Caches a row's child views so findViewById runs only when the row is first inflated.
	  */
	 class Myholder{
		private TextView pay,times;
		 private TextView item_pay,address;
		 private TextView item_order,item_time,item_address,item_order1;
		 private TextView money;
		 private TextView state_money;
		 private RelativeLayout relative_order;
		 private TextView state_text;
		 private LinearLayout layout_img;
		 private ImageView state_img;
		 private TextView goingtime;
		 private TextView btn_details;
		 private TextView order_tel;
	}

}
