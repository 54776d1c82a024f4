/*
 * Lets the user pick which of their cards to use, creates an order from that pick and then starts
 * payment for it. On start it posts for the card list and splits the reply into two columns. The
 * first "juamNum" cards are preselected, and tapping a row toggles it. On confirm, the chosen
 * numbers are posted to create an order. The reply's oid and uid then feed a payment request whose
 * type comes from the stored "check_paycode2". Every network and Alipay result comes back to the
 * shared handler as a message, keyed by msg.what, and getlvitem1 and getlvitem2 hold the current
 * picks.
 */
package com.belrerix.KYDTechnician.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.belrerix.KYDTechnician.Bean.CardList;
import com.belrerix.KYDTechnician.Bean.ConcessionaryBean;
import com.belrerix.KYDTechnician.R;
import com.belrerix.KYDTechnician.page.FirstColumnAdapter;
import com.belrerix.KYDTechnician.page.SecondColumnAdapter;
import com.belrerix.KYDTechnician.utils.SPUtils;
import com.belrerix.KYDTechnician.utils.Toast_utils;
import com.belrerix.KYDTechnician.view.MyListView;
import com.belrerix.KYDTechnician.view.PayResult;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 选券
 */
public class SelectItemActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout lin_selectback;
	private TextView text_select2;
	private TextView textbt_qx, textbt_qr;
	private IWXAPI api;
	private float getprice;
	

	/**
	 * Message codes put in msg.what by each request callback so the handler knows how to parse the
	 * reply; the card-list request uses the literal 1, so these must stay distinct from it and
	 * from each other.
	 */
	private static final int alipay_Num = 4;
	private static final int weipay_Num = 3;
	private static final int create_orderNum = 2;
	private static final int SDK_PAY_FLAG = 5;
	private static final int balancePay_Num = 6;// 余额支付
	/**
	 * Every case treats msg.obj as a JSON string and parses it with Gson into the bean that reply
	 * carries, except SDK_PAY_FLAG, whose obj is the raw result string from PayTask.pay.
	 */
	Handler handler = new Handler() {
		private String msgInfo;
		private CardList json;
		private CardList json3;
		private ConcessionaryBean json2;
		private CardList json4;
		private CardList json6;
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			msgInfo = (String) msg.obj;
			Gson gson = new Gson();
			switch (msg.what) {
			case 1:
				json = gson.fromJson(msgInfo, CardList.class);
				// Only a "200" reply builds the columns; on any other code nothing is listed and
				// initListen never runs, so no row listeners are attached.
				if (json.code.equals("200")) {
					cardlist = json.list;
					fillColumns(cardlist);
				}
				break;
			case create_orderNum:
				json2 = gson.fromJson(msgInfo, ConcessionaryBean.class);
				
				sendpay(json2);
				break;
			case weipay_Num:// 微信支付
				json3 = gson.fromJson(msgInfo, CardList.class);
				sendweixin(json3);
				break;
			case alipay_Num:// 支付宝
				json4 = gson.fromJson(msgInfo, CardList.class);
				// An empty or null order string means the Alipay SDK is not launched and nothing
				// further happens.
				String getstr1 = json4.str;
				if (!TextUtils.isEmpty(getstr1)) {
					Alipay(getstr1);
				}
				break;
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				String resultStatus = payResult.getResultStatus();
				getAlipayresult(resultStatus);

				break;
			}
			case balancePay_Num://余额支付
				json6 = gson.fromJson(msgInfo, CardList.class);
				if (json6.code.equals("200")) {
					Intent intent =new Intent(SelectItemActivity.this,DialogpayActivity.class);
					startActivity(intent);
					
				}				
				// The server message is shown whatever the code, so on "200" it appears together
				// with DialogpayActivity being started.
				Toast_utils.showToast(SelectItemActivity.this,json6.msg);
				break;
			default:
				break;
			}

		}
	};
	private MyListView lv1;
	private MyListView lv2;
	private int orderNum;
	private RequestParams params;
	private ArrayList<String> cardlist;
	private ArrayList<String> myorderNum1;
	private ArrayList<String> myorderNum2;
	private CheckBox cb1;
	
	ArrayList<String> getlvitem1 = new ArrayList<String>();
	ArrayList<String> getlvitem2 = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this,"YOUR_WX_APP_ID");
		
		setContentView(R.layout.activity_select_item);
		textbt_qx = (TextView) findViewById(R.id.textbt_qx);
		textbt_qx.setOnClickListener(this);
		textbt_qr = (TextView) findViewById(R.id.textbt_qr);
		textbt_qr.setOnClickListener(this);
		text_select2 = (TextView) findViewById(R.id.text_select2);
		lin_selectback = (LinearLayout) findViewById(R.id.lin_selectback);
		lin_selectback.setOnClickListener(this);
		
		// 获取券列表
		String url = "https://app.service.example/?m=vs1&c=user&a=getkqlist";
		gethttp(url, 1, null, null, null);
	}

	/**
	 * Phone, SMS code and price come from the launching intent, and the package name comes from
	 * shared preferences under "conpackage_name". If the intent has no "getprice", the field keeps
	 * its current value.
	 */
	private void createOrder() {
		Intent intent = getIntent();
		String concess_phone = intent.getStringExtra("concess_phone");
		String concess_phoneyzm = intent.getStringExtra("concess_phoneyzm");
		getprice = intent.getFloatExtra("getprice", getprice);
		String package_name = (String) SPUtils.get(this, "conpackage_name", "");
		
		//生成优惠券：两列选中的卡号合在一份新列表里，两列各自的选中不变
		ArrayList<String> getlvitems = new ArrayList<String>(getlvitem1);
		getlvitems.addAll(getlvitem2);
		// Picks from column one come first, then column two's, each in the order they were tapped;
		// with no picks the joined string is empty.
		String Stringgetlvitem1 = listToString(getlvitems);
		
		gethttps(Stringgetlvitem1, package_name,concess_phoneyzm,concess_phone,create_orderNum);
		
	}

	private void getAlipayresult(String resultStatus) {
		// 判断resultStatus 为“9000”则代表支付成功
		if (TextUtils.equals(resultStatus, "9000")) {
			Toast.makeText(SelectItemActivity.this, "恭喜您支付成功,我们已为您办好卡！！", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			// “8000”代表支付结果还在等待确认
			if (TextUtils.equals(resultStatus, "8000")) {
				Toast.makeText(SelectItemActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

			} else {
				// 其他值就判断为支付失败
				Toast.makeText(SelectItemActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lin_selectback:
			finish();
			break;
		case R.id.textbt_qx:
			finish();
			break;
		case R.id.textbt_qr:
			createOrder();// 生成优惠券
			break;
		}
	}

	/**
	 * Picks the payment follow-up from the stored method. All three methods post to the same URL
	 * but with different message codes, so the handler can route the reply to WeChat, Alipay or
	 * balance handling. With any other stored value only a toast is shown and no payment request
	 * is sent.
	 */
	private void sendpay(ConcessionaryBean json2) {
		String pay = (String) SPUtils.get(this, "check_paycode2", "");
		String getoid = json2.oid;//优惠券订单id
		String getuid = json2.uid;//员工id
		
		if(pay.equals("weiPay")){
			//微信
			String alipay_url="https://app.service.example/?m=pay&c=Pay&a=dopay";
			gethttp(alipay_url,weipay_Num,"weiPay",getoid,getuid);
			
		}else if(pay.equals("aliPay")){
			//支付宝
			String alipay_url="https://app.service.example/?m=pay&c=Pay&a=dopay";
			gethttp(alipay_url,alipay_Num,"aliPay",getoid,getuid);
		}else if(pay.equals("balancePay")){
			//余额
			String alipay_url="https://app.service.example/?m=pay&c=Pay&a=dopay";
			gethttp(alipay_url,balancePay_Num,"balancePay",getoid,getuid);
		}else{
			Toast_utils.showToast(SelectItemActivity.this, "请选择支付方式");
		}

	}

	/**
	 * Builds a fresh parameter set, replacing the shared params field, with the login token from
	 * preferences. The payment fields are added only when both payoid and uid are non-null, and
	 * then check_pay must be non-null too. The card-list call passes nulls, so it sends the token
	 * alone. Only WeChat also sends is_jishi=1.
	 */
	private void gethttp(String url, final int num1,String check_pay,String payoid,String uid) {
		params = new RequestParams();
		final String tokens = (String) SPUtils.get(this, "login_token", "");
		params.addBodyParameter("token", tokens);
		
		if(payoid!=null&&uid!=null ){
			if(check_pay.equals("aliPay")){
				//支付宝
				params.addBodyParameter("token", tokens);
				params.addBodyParameter("oid", payoid);
				params.addBodyParameter("act", check_pay);
				params.addBodyParameter("member_type", "2");
				params.addBodyParameter("order_uid", uid);
				Toast_utils.showToast(SelectItemActivity.this, "选择了支付宝支付");
				
			}else if(check_pay.equals("weiPay")){
				//微信支付
				params.addBodyParameter("token", tokens);
				params.addBodyParameter("oid", payoid);
				params.addBodyParameter("act", check_pay);
				params.addBodyParameter("member_type", "2");
				params.addBodyParameter("order_uid", uid);
				params.addBodyParameter("is_jishi", "1");
				Toast_utils.showToast(SelectItemActivity.this, "选择了微信支付");
				
			}else if(check_pay.equals("balancePay")){
				//余额支付
				params.addBodyParameter("token", tokens);
				params.addBodyParameter("oid", payoid);
				params.addBodyParameter("act", check_pay);
				params.addBodyParameter("member_type", "2");
				params.addBodyParameter("order_uid", uid);
				Toast_utils.showToast(SelectItemActivity.this, "选择了余额支付");
				
			}else{
				params.addBodyParameter("token", tokens);
				
			}
		}
		HttpUtils http = new HttpUtils();

		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<CardList>() {

			@Override
			public void onStart() {//可以加载框加载
				// Balance payment gets no progress dialog; every other request shows one until
				// success or failure hides it.
				if(num1!=balancePay_Num){
					showProgressDialog("正在玩命加载中...", true);
				}
				
			}

			@Override
			public void onSuccess(ResponseInfo<CardList> result) {
				hideProgressDialog();
				// The parsed body is sent to the handler under the caller's code; on failure the
				// handler is never called, and only a toast is shown.
				Message msg = Message.obtain();
				msg.obj = result.result;
				msg.what = num1;
				handler.sendMessage(msg);

			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				hideProgressDialog();
				Toast_utils.showToast(getApplicationContext(), "网络连接失败");
			}
		});
	}
	//生成优惠券
	private void gethttps(String getlvitem1,String package_name,String concess_phoneyzm,String concess_phone, final int num) {
		// Posts the order: "pns" is the comma-joined card numbers and "smscode"/"phone" come from
		// the intent. The reply goes to the handler as create_orderNum, which then calls sendpay
		// with its oid and uid.
		params = new RequestParams();
		String tokens = (String) SPUtils.get(this, "login_token", "");
		
		params.addBodyParameter("token", tokens);
		params.addBodyParameter("pns", getlvitem1);
		params.addBodyParameter("packname", package_name);
		params.addBodyParameter("smscode", concess_phoneyzm);
		params.addBodyParameter("phone", concess_phone);
		HttpUtils http = new HttpUtils();
		String url = "https://app.service.example/?m=vs1&c=order&a=storder";
		//利用xUtils进行数据请求
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<ConcessionaryBean>() {

			@Override
			public void onStart() {
				showProgressDialog("正在玩命加载中...", true);
			}

			@Override
			public void onSuccess(ResponseInfo<ConcessionaryBean> result) {
				hideProgressDialog();
				Message msg = Message.obtain();
				msg.obj = result.result;
				msg.what = num;
				handler.sendMessage(msg);
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				hideProgressDialog();
				Toast_utils.showToast(getApplicationContext(), "网络连接失败");
			}
		});
	}

	private void sendweixin(CardList json3) {
		// 设置参数
		boolean isPaySupported = api.getWXAppSupportAPI() >= 570425345;
		if (!isPaySupported) {
			Toast.makeText(SelectItemActivity.this, "微信支付不可用，请检查后使用", Toast.LENGTH_SHORT).show();
		}
		// Copies the server's WeChat parameters field by field into the SDK request, turning
		// timeStamp into a String as PayReq expects.
		PayReq request = new PayReq();
		request.appId = json3.weiapy_param.appid;
		request.partnerId = json3.weiapy_param.partnerId;
		request.prepayId = json3.weiapy_param.prepayId;
		request.packageValue = json3.weiapy_param.packageValue;
		request.nonceStr = json3.weiapy_param.nonceStr;
		request.timeStamp = String.valueOf(json3.weiapy_param.timeStamp);
		request.sign = json3.weiapy_param.sign;
		api.sendReq(request);
	}

	public void Alipay(final String payInfos) {
		// PayTask.pay blocks until the user finishes in the Alipay UI, so it runs on its own
		// thread. Its result is posted back as SDK_PAY_FLAG, so the result toasts and finish() run
		// on the main thread.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				PayTask alipay = new PayTask(SelectItemActivity.this);
				String result = alipay.pay(payInfos, true);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();

	}

	public void getSDKVersion() {
		// Shows the Alipay SDK version string in a toast.
		PayTask payTask = new PayTask(SelectItemActivity.this);
		String version = payTask.getVersion();
		Toast.makeText(SelectItemActivity.this, version, Toast.LENGTH_SHORT).show();

	}

	/**
	 * Column one gets ceil(n/2) cards and column two the rest, in list order. For example, with 5
	 * cards column one gets indices 0 to 2 and column two gets 3 to 4. With 0 cards the first
	 * loop's bound is -1, so both columns are empty.
	 */
	private void fillColumns(ArrayList<String> cardlist) {
		myorderNum1 = new ArrayList<String>();
		for (int a = 0; a <= (cardlist.size() / 2 + cardlist.size() % 2 - 1); a++) {
			myorderNum1.add(cardlist.get(a));
		}
		myorderNum2 = new ArrayList<String>();
		for (int b = cardlist.size() / 2 + cardlist.size() % 2; b <= (cardlist.size() - 1); b++) {
			myorderNum2.add(cardlist.get(b));
		}
		initview(myorderNum1, myorderNum2);
		initListen(myorderNum1, myorderNum2);

	}

	// 计算高度
	private void setListHeight(MyListView mylistview, BaseAdapter adapter) {
		// Sizes the list to hold every row by measuring each adapter view with an unspecified
		// spec, then adding (count - 1) dividers. For example, 3 rows of 80 px with a 2 px divider
		// give 240 + 4 = 244. The cast requires the list's parent to be a LinearLayout.
		int totalHeight = 0;
		int len = adapter.getCount();
		for (int i = 0; i < len; i++) {// listAdapter.getCount()返回数据项的数目
			View listItem = adapter.getView(i, null, mylistview);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mylistview.getLayoutParams();
		params.height = totalHeight + mylistview.getDividerHeight() * (adapter.getCount() - 1);
		mylistview.setLayoutParams(params);
	}

	private void initListen(final ArrayList<String> myorderNum1, final ArrayList<String> myorderNum2) {

		// The choice mode only gates the branch below; the rows' checkboxes and getlvitem1 are
		// toggled by hand, not through the ListView's checked state.
		lv1.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
		lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getChildAt takes an index among the visible children, so it matches the adapter
				// position only while every row is laid out; setListHeight sizes the list to make that
				// the case.
				if(AbsListView.CHOICE_MODE_MULTIPLE == lv1.getChoiceMode()){  
               	    int currPosition =   position;
	
	                 cb1 = (CheckBox) parent.getChildAt(currPosition).findViewById(R.id.check_selejuan);  
	                 if(cb1.isChecked()){  
	            	     cb1.setChecked(false);
	       	              // remove(Object) drops the first equal entry, so if a card number
	       	              // appears twice only one copy is removed per tap.
	       	              getlvitem1.remove(myorderNum1.get(currPosition));
	                 }  
	                 else{  
	       	             cb1.setChecked(true);
	            	     getlvitem1.add(myorderNum1.get(currPosition));
	       	     }                
                }
				// The counter always shows the total picked across both columns.
				int num=getlvitem2.size()+getlvitem1.size();
				text_select2.setText(String.valueOf(num));
				
				
			}
		});
		// Although set to single choice, this handler toggles the tapped row the same way as
		// column one and leaves other entries in getlvitem2 untouched.
		lv2.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		lv2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(AbsListView.CHOICE_MODE_SINGLE == lv2.getChoiceMode()){  
              	    int currPosition = position ;
	
	                final CheckBox cb = (CheckBox) parent.getChildAt(currPosition).findViewById(R.id.check_selejuan);  
	                if(cb.isChecked()){  
	           	     cb.setChecked(false);
	           	     getlvitem2.remove(myorderNum2.get(currPosition));
	                }  
	                else{  
	           	             cb.setChecked(true);
	           	     getlvitem2.add(myorderNum2.get(currPosition));
	           	     }                  
               }
				int num=getlvitem2.size()+getlvitem1.size();
				text_select2.setText(String.valueOf(num));
				
				
			}

		});
	}

	private void initview(ArrayList<String> myorderNum1, ArrayList<String> myorderNum2) {
		lv1 = (MyListView) findViewById(R.id.lv_juan1);
		lv2 = (MyListView) findViewById(R.id.lv_juan2);
	
		String orderNum1 = getIntent().getStringExtra("juamNum");
		// parseInt throws if "juamNum" is missing or not a number; the value is how many cards to
		// preselect.
		orderNum = Integer.parseInt(orderNum1);
		
		// Preselection fills column one first, then column two. For example, with 5 cards and
		// juamNum 4, column one's 3 cards are all taken, getnum is 1, and column two's first card
		// is added. If there are fewer cards than needed, nothing is preselected and orderNum
		// becomes 0 for the adapters.
		if(cardlist.size()>=orderNum){
			if(orderNum<=myorderNum1.size()){
				for(int i = 0 ; i < orderNum ;i++){
					getlvitem1.add(myorderNum1.get(i));
				}
			}else{
				// 第一列全部选中，剩余数量从第二列补足
				for(int i = 0 ; i < myorderNum1.size() ;i++){
					getlvitem1.add(myorderNum1.get(i));
				}
				int getnum=orderNum-myorderNum1.size();
				for(int i = 0 ; i < getnum ;i++){
					getlvitem2.add(myorderNum2.get(i));
				}
				
			}
			int num=getlvitem2.size()+getlvitem1.size();
			text_select2.setText(String.valueOf(num));
			
		}else{
			
			Toast_utils.showToast(getApplicationContext(), "您的卡劵不足,不能完成卡劵办理");
			orderNum = 0;
		}
		
		FirstColumnAdapter adapter1 = new FirstColumnAdapter(this, myorderNum1, orderNum);
		lv1.setAdapter(adapter1);
		// The height is set after setAdapter because setListHeight measures rows through the
		// adapter.
		setListHeight(lv1, adapter1);

		SecondColumnAdapter adapter2 = new SecondColumnAdapter(this, myorderNum2, myorderNum1, orderNum);
		lv2.setAdapter(adapter2);
		setListHeight(lv2, adapter2);

	}

	/**
	 * 将获取到的值转成字符串
	 * 
	 * @param list
	 * @return
	 */
	public static String listToString(List list) {
		// Joins the items with commas and no trailing comma; for example, ["a","b","c"] gives
		// "a,b,c". A null or empty list gives "".
		StringBuilder sb = new StringBuilder();
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				if (i < list.size() - 1) {
					sb.append(list.get(i) + ",");
				} else { // 去除最后一个逗号
					sb.append(list.get(i));
				}
			}
		}
		return sb.toString();
	}

}
