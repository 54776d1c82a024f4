/*
 * Runs a coupon-package purchase screen. On creation it fetches the account balance and the
 * coupon-package list, and shows the packages in a single-choice list sized to fit all its rows.
 * The user then picks one payment method, requests an SMS code and confirms. Every network reply
 * is posted to handler2 with a what code (1 balance, 2 SMS send, 3 package list, 4 SMS check),
 * which parses the JSON and updates the views or opens SelectItemActivity. A Timer ticks once a
 * second into handler to drive a countdown on the code button until clearTimer stops it.
 */
package com.belrerix.KYDTechnician.Fragement;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belrerix.KYDTechnician.Bean.Mealjuan;
import com.belrerix.KYDTechnician.Bean.Mealjuan.Orderjuan;
import com.belrerix.KYDTechnician.Bean.User;
import com.belrerix.KYDTechnician.R;
import com.belrerix.KYDTechnician.activity.LeavePay;
import com.belrerix.KYDTechnician.activity.SelectItemActivity;
import com.belrerix.KYDTechnician.utils.SPUtils;
import com.belrerix.KYDTechnician.utils.Toast_utils;
import com.belrerix.KYDTechnician.view.MyListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("ResourceAsColor")
public class Concessionaryjuan extends BaseFragment implements View.OnClickListener{

	private View view;
	private MyListView mylistview;
	private EditText edit_phoneNum;
	private EditText edit_phoneyz;
	private TextView text_balancemoney;
	private TextView btn_yzm;
	private RelativeLayout rel_weixincard;
	private RelativeLayout rel_zfbcard;
	private RelativeLayout relt_yucard;
	private CheckBox check_weipayCard;
	private CheckBox check_zfb;
	private CheckBox check_yecard;
	private TextView text_sureCard;
	private RequestParams params;
	private ArrayList<Orderjuan> getcoupon_sales;
	private Myadapter adapter;
	private String money;
	private User json4;
	private float getprice;
	private LinearLayout lin_makepay;
	private Handler handler2;
	/**
	 * Countdown start in milliseconds; initTimer copies it into time, so the button counts down
	 * from 60 seconds.
	 */
	private long length =60000; 
	private String textafter = "\u79d2";
    private String textbefore = "\u91cd\u65b0\u83b7\u53d6";
    private Timer ts;
    private TimerTask tt;
    /**
     * Remaining countdown in milliseconds, shown as whole seconds and reduced by 1000 on each
     * tick.
     */
    private long time;
    /**
     * Receives the TimerTask's messages so the button is changed on the thread that created this
     * Handler, not on the Timer thread. Starting from 60000 it shows 60, 59, …, 0; after showing
     * 0, time drops to -1000, which restores the button and stops the timer.
     */
    Handler handler = new Handler() 
    {
        @Override
        public void handleMessage(Message msg) 
        {
        	btn_yzm.setText(time / 1000 + textafter);
			btn_yzm.setBackgroundResource(R.drawable.btn_quxiao);
			btn_yzm.setTextColor(mActivity.getResources().getColor(R.color.text_zt));
            time -= 1000;
            if (time < 0) 
            {
            	btn_yzm.setEnabled(true);
            	btn_yzm.setTextColor(mActivity.getResources().getColor(R.color.white2));
            	 btn_yzm.setBackgroundResource(R.drawable.login_15);
            	btn_yzm.setText(textbefore);
                clearTimer();
            }
        }
    };

	/**
	 * Number of the selected package, taken from the clicked row; 0 means nothing is chosen yet,
	 * and the confirm click refuses to send in that case.
	 */
	private int getnum = 0;

	@Override
	public View initViews() {
		view = View.inflate(mActivity, R.layout.frag_mylistview2, null);
		mylistview = (MyListView) view.findViewById(R.id.mylistview2);
		edit_phoneNum = (EditText) view.findViewById(R.id.edit_phonename2);
		edit_phoneyz = (EditText) view.findViewById(R.id.edit_phoneyz2);
		text_balancemoney = (TextView) view.findViewById(R.id.text_balancemoney2);
		btn_yzm = (TextView) view.findViewById(R.id.btn_yzm2);
		btn_yzm.setOnClickListener(this);
		// 微信支付
		rel_weixincard = (RelativeLayout) view.findViewById(R.id.rel_weixincard2);
		rel_weixincard.setOnClickListener(this);
		rel_zfbcard = (RelativeLayout) view.findViewById(R.id.rel_zfbcard2);
		rel_zfbcard.setOnClickListener(this);
		relt_yucard = (RelativeLayout) view.findViewById(R.id.relt_yucard2);
		relt_yucard.setOnClickListener(this);
		text_sureCard = (TextView) view.findViewById(R.id.text_sureCard2);
		text_sureCard.setOnClickListener(this);
		lin_makepay = (LinearLayout) view.findViewById(R.id.lin_makepay2);
		lin_makepay.setOnClickListener(this);
		check_weipayCard = (CheckBox) view.findViewById(R.id.check_weipayCard2);
		check_zfb = (CheckBox) view.findViewById(R.id.check_zfb2);
		check_yecard = (CheckBox) view.findViewById(R.id.check_ye2);
		// Each case reads msg.obj as the response string, parses it with Gson and uses the what
		// value set by gethttp or gethttps to decide which view to update.
		handler2 =new Handler(){
			private String msgInfo;
			private User json1;
			private User json2;
			private Mealjuan json3;

			@Override
			public void handleMessage(Message msg) {
				msgInfo =(String) msg.obj;
				Gson gson = new Gson();
				switch (msg.what) {
				//返回余额
				case 1:
					json1 = gson.fromJson(msgInfo, User.class);
					// Only a code of "200" updates the shown balance; any other reply is ignored
					// without a message.
					if(json1.code.equals("200")){
						money = String.valueOf(json1.money);
						text_balancemoney.setText(money);
					}
					
					break;
				//返回验证码
				case 2:
					json2 = gson.fromJson(msgInfo, User.class);
					if (json2.code.equals("200")) {
						// initTimer must run first because it creates the ts and tt that are
						// scheduled below. The zero delay makes the first tick run at once.
						initTimer();
						btn_yzm.setText(time / 1000 + textafter);
						btn_yzm.setBackgroundResource(R.drawable.btn_quxiao);
						btn_yzm.setTextColor(mActivity.getResources().getColor(R.color.text_zt));
						btn_yzm.setEnabled(false);
						ts.schedule(tt, 0, 1000);
					}
					// The server's message is shown whether or not the code was sent.
					Toast_utils.showToast(mActivity, json2.msg);
					break;
				// 优惠卷
				case 3:
					json3 = gson.fromJson(msgInfo, Mealjuan.class);
					getcoupon_sales = json3.coupon_sales;
					// If the reply has no package list, the list view keeps whatever it showed
					// before.
					if (getcoupon_sales != null) {
						adapter = new Myadapter(getcoupon_sales);
						mylistview.setAdapter(adapter);
						// Must follow setAdapter because the height is measured from the rows of
						// this adapter.
						setListHeight(mylistview);
						initListen(getcoupon_sales);
					}
					break;
					//返回确认优惠券	
				case 4:
					json4 = gson.fromJson(msgInfo, User.class);
					String phone = edit_phoneNum.getText().toString();
					String phoneyzm = edit_phoneyz.getText().toString();
					// The fields are checked only after the server replies, so the check request
					// goes out even when they are empty.
					if(!TextUtils.isEmpty(phoneyzm)&&!TextUtils.isEmpty(phone)){
						if (json4.code.equals("200")) {
							Intent intent = new Intent(mActivity, SelectItemActivity.class);
							// The package number is passed as a String, while the price stays a
							// float.
							intent.putExtra("juamNum", String.valueOf(getnum));
							intent.putExtra("concess_phone", phone);
							intent.putExtra("concess_phoneyzm", phoneyzm);
							intent.putExtra("getprice", getprice);
							startActivity(intent);
						}else{
							Toast_utils.showToast(mActivity, json4.msg);
						}
					}else{
						Toast_utils.showToast(mActivity, "\u9a8c\u8bc1\u7801\u624b\u673a\u53f7\u4e0d\u80fd\u4e3a\u7a7a");
					}
					
					break;
				default:
					break;
				}
			}
			
		};
		this.initdata();
		return view;
	}
	
	//获取余额的网络请求
	private void getbalance(){
		String getmoney = "https://app.service.example/?m=vs1&c=user&a=getmoney";
		gethttp(null,getmoney,1,null);
	}
	/**
	 * Called at the end of initViews, after handler2 exists, because both requests post their
	 * replies to it. Alipay is preselected, and its code is stored to match the checked box.
	 */
	public void initdata() {
		getbalance();
		gethttps(3);
		check_zfb.setChecked(true);
		SPUtils.put(getActivity(), "check_paycode2", "aliPay");
	}
	private void getSmsCode() {
		// An empty phone field only shows a toast and sends no request.
		if (TextUtils.isEmpty(edit_phoneNum.getText())) {
			Toast_utils
					.showToast(getActivity(), "\u8f93\u5165\u5185\u5bb9\u6709\u8bef\u8bf7\u68c0\u67e5\u540e\u91cd\u8bd5");
		} else {
			String phone = edit_phoneNum.getText().toString();
			String url = "https://app.service.example/?m=vs1&c=order&a=user_sms";
			gethttp(phone,url,2,null);
		}
	}
	
	@Override
	public void onClick(View v) {
		String zfbpaycode = "aliPay";
		String weipaycode = "weiPay";
		// Each of the three payment rows works like a radio group that also allows no choice.
		// Clicking a checked row clears it and stores an empty code; clicking an unchecked row
		// checks it, unchecks the other two and stores its code.
		switch (v.getId()) {
		// 获取验证码
		case R.id.btn_yzm2:
			getSmsCode();
			break;
		// 微信点击
		case R.id.rel_weixincard2:
			if (check_weipayCard.isChecked()) {
				check_weipayCard.setChecked(false);
				 SPUtils.put(getActivity(), "check_paycode2","");
			} else {
				check_weipayCard.setChecked(true);
				check_zfb.setChecked(false);
				check_yecard.setChecked(false);
				SPUtils.put(getActivity(), "check_paycode2", weipaycode);
			}
			break;
		// 支付宝点击
		case R.id.rel_zfbcard2:
			if (check_zfb.isChecked()) {
				check_zfb.setChecked(false);
				SPUtils.put(getActivity(), "check_paycode2","");
			} else {
				check_zfb.setChecked(true);
				check_weipayCard.setChecked(false);
				check_yecard.setChecked(false);
				SPUtils.put(getActivity(), "check_paycode2", zfbpaycode);
			}
			break;
		// 余额点击
		case R.id.relt_yucard2:
			String ye_paycode = "balancePay";
			if (check_yecard.isChecked()) {
				check_yecard.setChecked(false);
				SPUtils.put(getActivity(), "check_paycode2","");
			} else {
				check_yecard.setChecked(true);
				check_weipayCard.setChecked(false);
				check_zfb.setChecked(false);
				SPUtils.put(getActivity(), "check_paycode2", ye_paycode);
			}
			break;
		// 立即充值
		case R.id.lin_makepay2:
			Intent intent1 = new Intent(mActivity, LeavePay.class);
			startActivity(intent1);
			break;
		// 确定提交
		case R.id.text_sureCard2:
			String phone = edit_phoneNum.getText().toString();
			String phoneyzm = edit_phoneyz.getText().toString();
			String url_checksms = "https://app.service.example/?m=vs1&c=order&a=user_sms_ok";
			// The SMS check is sent only once a package has been chosen from the list.
			if(getnum !=0){
				gethttp(phone, url_checksms,4,phoneyzm);
			}else{
				Toast_utils.showToast(mActivity, "\u8bf7\u9009\u62e9\u8981\u529e\u7406\u7684\u4f18\u60e0\u5957\u9910");
			}
			break;
		default:
			break;
		}
	}

	//优惠卷的联网请求
	private void gethttps(final int num) {
		// Always requests the coupon sales with saletype "1"; num is used only as the what value
		// of the reply message. Unlike gethttp, it shows a progress dialog and hides it on both
		// success and failure.
		params = new RequestParams();
		String tokens = (String) SPUtils.get(getActivity(), "login_token", "");
		String url = "https://app.service.example/?m=vs1&c=user&a=getcouponsales";
		params.addBodyParameter("token", tokens);
		params.addBodyParameter("saletype", "1");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Mealjuan>() {

			@Override
			public void onStart() {
				showProgressDialog(mActivity, "\u6b63\u5728\u4e3a\u60a8\u83b7\u53d6\u6700\u65b0\u4f18\u60e0\u4fe1\u606f...");
			}

			@Override
			public void onSuccess(ResponseInfo<Mealjuan> result) {
				hideProgressDialog();
				Message msg = Message.obtain();
				msg.obj = result.result;
				msg.what = num;
				handler2.sendMessage(msg);
			}

			@Override
			public void onFailure(HttpException exception, String message) {
				hideProgressDialog();
				Toast_utils.showToast(getActivity(), "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25");
			}
		});
	}
	
	private void gethttp(String phone,String url,final int num, String yzmNum) {
		params = new RequestParams();
		String tokens = (String) SPUtils.get(getActivity(), "login_token", "");
		// The token is added here for every num, and each branch below adds it again. num 2 also
		// adds the phone, and num 4 adds the phone and the entered code.
		params.addBodyParameter("token", tokens);
		//发送验证码的token和phone
		if(num==1){
			params.addBodyParameter("token", tokens);
		}else if(num==2){
			params.addBodyParameter("token", tokens);
			params.addBodyParameter("phone", phone);
		//确认办理的phone
		}else if(num==4){
			params.addBodyParameter("token", tokens);
			params.addBodyParameter("phone", phone);
			params.addBodyParameter("smscode", yzmNum);
		}
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, url,params,new RequestCallBack<User>() {
			@Override
			public void onStart() {}
			@Override
			public void onSuccess(ResponseInfo<User> result) {
				Message msg = Message.obtain();
				msg.obj = result.result;
				msg.what = num;
				handler2.sendMessage(msg);
			}
			@Override
			public void onFailure(HttpException exception, String message) {
				// A failed request only shows a toast; handler2 gets no message, so the view keeps
				// its previous state.
				Toast_utils.showToast(getActivity(), "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25");
			}
		});
		
	}


	/**
	 * Works out the list's full height: each row is built through getView with no recycled view
	 * and measured unconstrained, the heights are summed, and one divider is added between each
	 * pair of rows. Example: 3 rows of 100px with a 2px divider give 300 + 2 × 2 = 304. The cast
	 * needs the list to sit in a LinearLayout.
	 */
	private void setListHeight(MyListView parent) {
		// 计算listview总高度
		int totalHeight = 0;
		int len = adapter.getCount();
		for (int i = 0; i < len; i++) {// listAdapter.getCount()返回数据项的数目
			View listItem = adapter.getView(i, null, parent);// 计算子项View的宽高
			listItem.measure(0, 0); // 统计所有子项的总高度
			totalHeight += listItem.getMeasuredHeight();
		}
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) parent.getLayoutParams();
		layoutParams.height = totalHeight
				+ (parent.getDividerHeight() * (adapter.getCount() - 1));
		System.out.println("listViewHeight:" + layoutParams.height);
		parent.setLayoutParams(layoutParams);
	}
	  /**
	   * Row index whose checkbox is cleared on the next click; it starts at 3, so the first click
	   * also unchecks row 3 if that row exists and is not the one clicked.
	   */
	  private int lastposition = 3;  
	  
	private void initListen(final ArrayList<Orderjuan> getcoupon_sales) {
		mylistview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mylistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (ListView.CHOICE_MODE_SINGLE == mylistview.getChoiceMode()) {
		            int currPosition = position;  
		            // The clicked position is used directly as a child index to find that row's
		            // checkbox.
		            CheckBox cb = (CheckBox) parent.getChildAt(currPosition).findViewById(R.id.check_juan2);  
		              
		            cb.setChecked(true);  
		                 
		            // the previous position may not exist when the list has fewer items
		            View lastChild = parent.getChildAt(lastposition);  
		            if (lastChild != null) {  
		                cb = (CheckBox) lastChild.findViewById(R.id.check_juan2);  
		                  
		                if(lastposition == currPosition){  
		                    cb.setChecked(true);  
		                }else{  
		                    cb.setChecked(false);  
		                }  
		            }  
		              
		            // lastposition now equals position, so the lookups below both read the clicked
		            // row.
		            lastposition = currPosition;  
					
					
					 Orderjuan elect_order = getcoupon_sales.get(lastposition);
					 getprice = elect_order.price;
					 getnum = getcoupon_sales.get(position).number;
					 String package_name = elect_order.package_name;
					 // The chosen package name is stored under "conpackage_name"; the price and
					 // number stay in fields for the confirm step.
					 SPUtils.put(getActivity(), "conpackage_name", package_name);
				}
			}
		});
	}

	/**
	 * Keeps the list it is given, without copying it. Each row shows the price via String.valueOf,
	 * so 30f appears as "30.0", and shows the description next to it.
	 */
	public class Myadapter extends BaseAdapter {
		private ArrayList<Orderjuan> getcoupon_sales2;
		
		public Myadapter(ArrayList<Orderjuan> getcoupon_sales) {
			getcoupon_sales2 = getcoupon_sales;
		}
		@Override
		public int getCount() {
			return getcoupon_sales2.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyHolder holder;
			// A new row is inflated and its holder is attached only when no recycled view is
			// passed in. Otherwise the holder stored in the tag is reused, which avoids repeated
			// findViewById calls.
			if (convertView == null) {
				holder = new MyHolder();
				convertView = View.inflate(getActivity(), R.layout.list_card2,
						null);
				holder.get_juanMoney = (TextView) convertView.findViewById(R.id.get_juanmoney2);
				holder.text_juaData = (TextView) convertView
						.findViewById(R.id.text_juaData2);
				convertView.setTag(holder);
			} else {
				holder = (MyHolder) convertView.getTag();
			}

			float price = getcoupon_sales2.get(position).price; 
			String getmoney = String.valueOf(price);
			String getdesc = getcoupon_sales2.get(position).desc;
			holder.get_juanMoney.setText(getmoney);
			holder.text_juaData.setText(getdesc);

			return convertView;
		}

		@Override
		public Object getItem(int position) {
			return getcoupon_sales2.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as its id.
			return position;
		}

	}
	public class MyHolder {
		TextView get_juanMoney;
		TextView text_juaData;
	}
	
	 /**
     * 开启获取验证码 time
     */
    private void initTimer()
    {
    	// Builds a fresh Timer and TimerTask each time, because a TimerTask that has already been
    	// scheduled cannot be scheduled again.
    	time = length;
    	ts = new Timer();
        tt = new TimerTask() 
        {
            @Override
            public void run() 
            {
                // The what value is not read: handler treats every message as one tick.
                handler.sendEmptyMessage(0x01);
            }
        };
    }
    
    /**
     * 关闭获取验证码
     * 
     */
    private void clearTimer() 
    {
        // Called from handler once time goes below zero. It cancels both the task and the timer
        // and sets them to null, so the next code request starts from new ones.
        if (tt != null) 
        {
            tt.cancel();
            tt = null;
        } 
        if (ts != null) 
        {
            ts.cancel();
        }
        ts = null;
      
        
    }
}
