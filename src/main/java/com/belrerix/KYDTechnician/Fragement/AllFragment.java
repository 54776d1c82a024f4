/*
 * Shows the order list with pull-to-refresh and paged load-more. gethttp posts the saved token,
 * status "0" and a page number from a background thread, and the xUtils success callback passes
 * the response text to the handler, which parses it as Order. A first page replaces the list and
 * builds a new adapter, with one Time per row. A later page is appended to the same list.
 * loadMore, currentPage and totalpage are shared by the listener, the callbacks and the handler.
 */
package com.belrerix.KYDTechnician.Fragement;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.google.gson.Gson;
import com.belrerix.KYDTechnician.Bean.Order;
import com.belrerix.KYDTechnician.Bean.Time;
import com.belrerix.KYDTechnician.R;
import com.belrerix.KYDTechnician.page.MylistAlladapter;
import com.belrerix.KYDTechnician.utils.NetUtils;
import com.belrerix.KYDTechnician.utils.SPUtils;
import com.belrerix.KYDTechnician.utils.Toast_utils;
import com.belrerix.KYDTechnician.view.RefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AllFragment extends BaseFragment {
	private Handler handler;
	private ArrayList<Order.OrderData> listItem;
	private RefreshListView listview;
	/**
	 * Page count from the last 200 response. It stays 0 until one arrives, so an earlier load-more
	 * finds 1 < 0 false and reports no more data.
	 */
	protected int totalpage;
	private int currentPage = 1;// 当前页码
	/**
	 * True while the pending request is a load-more: the handler appends when true and replaces
	 * when false, and onFailure steps currentPage back only when true.
	 */
	private boolean loadMore=false;
	@Override
	public View initViews() {
		View view = View.inflate(mActivity, R.layout.list_pager, null);
		listview = (RefreshListView) view.findViewById(R.id.list_order);
		listview.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadMore = false;
				// A refresh always fetches page 1 and resets currentPage, so any appended pages
				// are dropped when the handler replaces the list.
				gethttp("0",1);
				currentPage=1;
			}

			@Override
			public void onLoadMore() {
				// Loads more only when the last visible position minus one is a multiple of ten.
				// Position 11 gives 10 % 10 == 0 and loads, while 15 gives 4 and just closes the
				// footer.
				if ((listview.getLastVisiblePosition() - 1) % 10 == 0) {
					loadMore = true;
					if(currentPage<totalpage)
					{
						// The page is advanced before the request; onFailure steps it back so the
						// same page is asked for again.
						currentPage++;
						gethttp("0",currentPage);
					}else{
						listview.onRefreshComplete(false);
						Toast_utils.showToast(mActivity, "没有更多数据了...");
					}
				} else {
					listview.onRefreshComplete(false);
				}
			}
		});
		initData();
		return view;
	}

	public void initData() {
		loadMore = false;
		gethttp("0",1);
		currentPage = 1;
		// Created on the thread that calls initData and bound to its Looper, so handleMessage runs
		// there and can touch the list view.
		handler = new Handler() {
			private String msgInfo;
			private Order json;
			private MylistAlladapter listadapter;
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				msgInfo = (String) msg.obj;
				Gson gson = new Gson();
				json = gson.fromJson(msgInfo, Order.class);
				// A non-200 code only shows msg; the list and totalpage stay unchanged.
				if (json.code.equals("200")) {
					if (!loadMore) {
						listItem = json.data.list;
						List<Time> timelist=new ArrayList<Time>();
						for (int i = 0; i <listItem.size(); i++) {
							Time t=new Time();
							// Each row's Time gets the current milliseconds plus a random 0 to
							// 999999, for example now plus 250000.
							t.setData(System.currentTimeMillis()+new Random().nextInt(1000000));
							timelist.add(t);
						}
						listadapter = new MylistAlladapter(mActivity, listItem, timelist);
						listview.setAdapter(listadapter);
						listadapter.start();
					} else {
						List<Order.OrderData> listorder = json.data.list;
						// Appends to the same list object the adapter was built with, so
						// notifyDataSetChanged shows the new rows.
						listItem.addAll(listorder);
						listadapter.notifyDataSetChanged();
					}
					// totalpage is refreshed from every 200 response, whether first page or later.
					totalpage = json.data.total_page;
				}else{
					Toast_utils.showToast(getActivity(), json.msg);
				}

			}
		};
	}

	private void gethttp(String pagerNum,int currentNum) {
		String tokens = (String) SPUtils.get(mActivity, "login_token",
				"");
		// each request has its own params, read later by its own thread
		final RequestParams params = new RequestParams();
		params.addBodyParameter("token", tokens);
		params.addBodyParameter("status", pagerNum);
		// p carries the page number as text, for example page 3 as "3".
		params.addBodyParameter("p", currentNum + "");
		new Thread(new Runnable() {

			@Override
			public void run() {
				HttpUtils http = new HttpUtils(5000);
				String url = "https://app.orderdesk.example/?m=vs1&c=order&a=getlist";
				http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Order>() {

					@Override
					public void onStart() {
						showProgressDialog(mActivity, "正在玩命加载中...");
					}

					@Override
					public void onSuccess(ResponseInfo<Order> result) {
						hideProgressDialog();
						Message msg = Message.obtain();
						// The handler casts msg.obj to String, so the result is passed through
						// String.valueOf and parsed there by Gson.
						msg.obj = String.valueOf(result.result);
						handler.sendMessage(msg);
						listview.onRefreshComplete(true);
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						hideProgressDialog();
						if (!NetUtils.isConnected(mActivity)) {
							Toast_utils.showToast(mActivity, "网络连接错误");
						}
						if (loadMore) {
							// Only load-more failures roll back. A refresh failure leaves
							// currentPage at 1.
							currentPage--;// 这一页没取到，下次再取
						}
						listview.onRefreshComplete(false);
					}
				});
			}
		}).start();

	}

}
