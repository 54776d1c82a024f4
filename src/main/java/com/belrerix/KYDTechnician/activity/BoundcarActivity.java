/*
 * Lets the technician pick a vehicle plate from a server list and remember it. onCreate calls
 * initview, which binds the views and starts a POST carrying the stored login token, then
 * initData, which builds the Handler and the letter-index listener. The HTTP success callback
 * passes the response body to the Handler, which parses it with Gson and calls showCar when the
 * code is "200". showCar fills the grid and wires tapping, which saves the plate under
 * "getcar_num" and returns to ChangeLogin, plus prefix filtering from the search box.
 */
package com.belrerix.KYDTechnician.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.belrerix.KYDTechnician.Bean.GpsCar;
import com.belrerix.KYDTechnician.R;
import com.belrerix.KYDTechnician.page.MyBoundcarAdapter;
import com.belrerix.KYDTechnician.search.QuickIndexBar;
import com.belrerix.KYDTechnician.utils.SPUtils;
import com.belrerix.KYDTechnician.utils.Toast_utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

public class BoundcarActivity extends BaseActivity implements View.OnClickListener{

	private GridView grid_car;
	private EditText text_car;
	/**
	 * Last parsed response; the search watcher treats its data as the full, unfiltered plate list.
	 */
	private GpsCar json3;	
	private Handler handler;
	/**
	 * msgList backs the grid and is what the letter index and item clicks index into; msgList2
	 * collects the matches of one filter pass.
	 */
	private List<String> msgList = new ArrayList<String>(),msgList2;
	private MyBoundcarAdapter adapter;
	private RequestParams params;
	private LinearLayout lin_setcarback;
	private ImageView img_search;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_boundcar);
		
		initview();
		initData();
	}
	

	private void initData(){
		// Created on the main thread, so handleMessage runs there; msg.obj is read as a JSON
		// string and parsed into GpsCar, and any code other than "200" just shows the server's
		// msg.
		handler = new Handler(){			
			private String msgInfo;
			
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				msgInfo = (String)msg.obj;
				Gson gson = new Gson();
				json3 = gson.fromJson(msgInfo, GpsCar.class);
				
				if(json3.code.equals("200")){
					showCar(json3);
				}else {
					Toast_utils.showToast(getApplicationContext(), json3.msg);
				}
				
			}			
		};
		
		//字母索引表
		QuickIndexBar bar = (QuickIndexBar) findViewById(R.id.bar);
		bar.setOnLetterChangeListener(new QuickIndexBar.OnLetterChangeListener() {
			
			@Override
			public void onLetterChange(String letter) {
				System.out.println("letter: "+letter);
				
				// Picks the first shown entry whose first character equals the letter, e.g.
				// ["A12","B34","B56"] with "B" selects position 1; with no match the selection is
				// left unchanged.
				for (int i = 0; i < msgList.size(); i++) {
					String s = msgList.get(i).charAt(0)+"";
					
					if(TextUtils.equals(s, letter)){
						grid_car.setSelection(i);//定位到以该字母开头的条目
						break;
					}
					
				}
				
			}
		});
		
	}
	
	
	private void initview() {	

		lin_setcarback = (LinearLayout)findViewById(R.id.lin_setcarback);
		lin_setcarback.setOnClickListener(this);
		grid_car = (GridView)findViewById(R.id.grid_car);
		
		text_car = (EditText) findViewById(R.id.text_car);		
		img_search = (ImageView) findViewById(R.id.img_search);
		img_search.setOnClickListener(this);
		// Loading starts as soon as the views are bound.
		String urlSearchcar = "https://app.vendor.example/?m=vs1&c=user&a=getgpslist";
		gethttps(urlSearchcar);
	}

	@Override
	public void onClick(View v) {
		// Only the back layout is handled here; img_search is registered but falls to default.
		switch (v.getId()) {
		case R.id.lin_setcarback:
			Intent intent = new Intent(BoundcarActivity.this, ChangeLogin.class);
			startActivity(intent);
			finish();
			break;

		default:
			break;
		}
		
		
	}
	/**
	 * Sends the saved token (empty string if none) as the only body field; the progress dialog is
	 * hidden on both success and failure, and only success reaches the Handler.
	 */
	private void gethttps(final String url) {
		HttpUtils http = new HttpUtils();
		
		String tokens  = (String) SPUtils.get(this, "login_token", "");
		
		params = new RequestParams();
		params.addBodyParameter("token", tokens);
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<GpsCar>() {

					@Override
					public void onStart() {
						showProgressDialog("正在为您获取空闲车辆信息...", true);
						
					}
					@Override
					public void onSuccess(ResponseInfo<GpsCar> result) {
						hideProgressDialog();
						Message msg = Message.obtain();
						msg.obj = result.result;
						
						handler.sendMessage(msg);
					}
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						hideProgressDialog();
						Toast_utils.showToast(BoundcarActivity.this,
								"信息加载失败");
					}
				});
}
	
	private void showCar(GpsCar json3) {
		// Replaces msgList with a fresh copy of the response data; the adapter is created and
		// bound only when data is non-null.
		msgList = new ArrayList<String>();
		
		if(json3.data!=null){
			for (int i = 0; i < json3.data.size(); i++) {
				msgList.add(json3.data.get(i));
			}
			grid_car.setBackgroundResource(R.color.white2);
			adapter = new MyBoundcarAdapter(this, msgList);
			grid_car.setAdapter(adapter);
		}
		

		
		//点击事件
		grid_car.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
								
				// The position refers to msgList as currently shown, which may be a filtered
				// subset.
				if(msgList.size()>0){
					String getcar_num = msgList.get(position);
					SPUtils.put(getApplicationContext(), "getcar_num", getcar_num);//将车牌号存储				
					Intent intent = new Intent(BoundcarActivity.this,ChangeLogin.class);
					startActivity(intent);
					finish();
				}
						
				
			}
		});
		
		// Registered each time showCar runs.
		text_car.addTextChangedListener(new TextWatcher() {
		
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
					
			}
			
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
												
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Non-empty input keeps plates that start with it, ignoring case:
				// regionMatches(true, 0, str, 0, len) compares the first len characters, so "ab"
				// matches "AB123" but not "XAB1", and a plate shorter than the input never
				// matches.
				if(s.length()>=1){
					
					String str = s.toString();
					
					msgList2 = new ArrayList<String>();
					if(json3.data!=null){
						// 每次都从全部车辆中找车牌号以输入内容开头的（不分大小写），没有就显示空表
						for (int i = 0; i < json3.data.size(); i++) {
								if(json3.data.get(i).regionMatches(true, 0, str, 0, str.length())){
									
									msgList2.add(json3.data.get(i));
										
								}					
							}
					
							// Filters in place so the adapter already bound to msgList picks up
							// the change through notifyDataSetChanged.
							msgList.clear();
							msgList.addAll(msgList2);
							adapter.notifyDataSetChanged();
					}
						
						
			    	}else{
			    		// Clearing the box restores the full list and binds a new adapter to it.
			    		if(json3.data!=null){
			    			msgList.clear();
			    			for (int i = 0; i < json3.data.size(); i++) {
			    				msgList.add(json3.data.get(i));
			    			}
			    			grid_car.setBackgroundResource(R.color.white2);
			    			adapter = new MyBoundcarAdapter(BoundcarActivity.this, msgList);
			    			grid_car.setAdapter(adapter);
			    		}
			    		
			    	}
			}
		});
	}
	
}
