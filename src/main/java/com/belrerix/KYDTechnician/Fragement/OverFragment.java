/*
 * Shows orders requested with status "3" in a paged pull-to-refresh list, with the same
 * request-and-handler pattern as GoingFragment but no polling or alert sound. initViews wires the
 * refresh listener and then calls initData, which sends the first page request and creates
 * handler. Each response is posted to handler, which parses it as Order and either replaces or
 * extends listItem. currentPage, totalpage and loadMore together decide which page is fetched and
 * whether rows are replaced or appended.
 */
package com.belrerix.KYDTechnician.Fragement;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.google.gson.Gson;
import com.belrerix.KYDTechnician.Bean.Order;
import com.belrerix.KYDTechnician.Bean.Order.OrderData;
import com.belrerix.KYDTechnician.R;
import com.belrerix.KYDTechnician.page.MylistOveradapter;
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

public class OverFragment extends BaseFragment {

	private RefreshListView listview;
	protected int totalpage;
	private ArrayList<OrderData> listItem;
	private int currentPage=1;
	private Handler handler;
	private boolean loadMore=false;
	
	/**
	 * The first request is sent before handler is assigned; the field is read only when the
	 * success callback fires.
	 */
	public void initData() {
		loadMore=false;
		gethttp("3", 1);
		currentPage=1;
		handler = new Handler() {
			private Order json;
			private MylistOveradapter listadapter;
			private String msgInfo;
			
			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				msgInfo = (String) msg.obj;
				Gson gson = new Gson();
				json =  gson.fromJson(msgInfo, Order.class);
				if (json.code.equals("200")) {
					// A first load or refresh replaces the list and its adapter; otherwise the new
					// page is appended to the list the adapter already holds, and the adapter is
					// notified.
					if(!loadMore){
						listItem = json.data.list;
						listadapter = new MylistOveradapter(mActivity, listItem);
						listview.setAdapter(listadapter);
					}else{
						List<OrderData> listorder = json.data.list;
						listItem.addAll(listorder);
						listadapter.notifyDataSetChanged();
					}
					totalpage = json.data.total_page;
				}else{
					// A code other than 200 shows the server's msg and leaves the list as it was.
					Toast_utils.showToast(getActivity(), json.msg);
				}
			}

			
		};
	}

	@Override
	public View initViews() {
		final View view = View.inflate(mActivity, R.layout.list_pager, null);
		listview = (RefreshListView) view.findViewById(R.id.list_order);
		listview.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				loadMore=false;
				gethttp("3", 1);
				currentPage=1;
			}
			
			@Override
			public void onLoadMore() {
				// Same trigger as in GoingFragment: last visible position 21 gives 20 % 10 = 0 and
				// loads a page, while 23 gives 2 and only closes the footer.
				int i = (listview.getLastVisiblePosition()-1)%10;
				if (i==0) {
					loadMore=true;
					// currentPage is raised before the request, and onFailure lowers it again if
					// that page fails.
					if (currentPage<totalpage) {
						currentPage++;
						gethttp("3", currentPage);
					} else {
						listview.onRefreshComplete(false);
						Toast_utils.showToast(mActivity,"没有更多数据了...");
					}
				} else {
					listview.onRefreshComplete(false);
				}
				
			}
		}); 
		initData();
		return view;
	}
	
	private void gethttp(final String pagerNum,final int currentNum) {
		String tokens = (String) SPUtils.get(mActivity, "login_token", "");
		// each request has its own params, read later by its own thread
		final RequestParams params = new RequestParams();
		params.addBodyParameter("token", tokens);
		params.addBodyParameter("status", pagerNum);
		params.addBodyParameter("p", currentNum+"");
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Both the constructor and configTimeout set 5000 ms, so a slow server ends in
				// onFailure after about five seconds.
				HttpUtils http = new HttpUtils(5000);
				http.configTimeout(5000);
				String url = "https://api.example/?m=vs1&c=order&a=getlist";				
				http.send(HttpRequest.HttpMethod.POST,url,params,
						new RequestCallBack<Order>() {
							@Override
							public void onStart() {
								showProgressDialog(mActivity, "正在玩命加载中...");
							}
							
							@Override
							public void onSuccess(
									ResponseInfo<Order> result) {
								hideProgressDialog();
								Message msg = Message.obtain();
								// Turned into a String because handleMessage casts msg.obj to
								// String.
								msg.obj = result.result+"";
								handler.sendMessage(msg);
								// true closes the refresh state as a success; onFailure passes
								// false instead.
								listview.onRefreshComplete(true);
							}
							
							@Override
							public void onFailure(HttpException arg0,
									String arg1) {
								hideProgressDialog();
								if(!NetUtils.isConnected(mActivity)){
									Toast_utils.showToast(mActivity, "网络连接错误");
								}
								if(loadMore){
									currentPage--;// 这一页没取到，下次再取
								}
								listview.onRefreshComplete(false);
							}
						});
			}
		}).start();
		
	}
}
