/*
 * Shows orders requested with status "2" in a paged pull-to-refresh list, and runs a once-a-minute
 * background poll that starts MusicService for orders in status 10. Each request runs on a new
 * thread through xUtils and hands the response text to handler, whose what-code picks the path:
 * MSG_LIST fills or extends the list, and MSG_POLL only checks statuses and reschedules
 * pollHandler. initViews must run first: it sends the first request, wires the refresh listener
 * and then calls initData to create handler. The poll chain pollHandler → gethttps → handler →
 * pollHandler keeps going until isStopMusicService is true or onDestroy clears the pending poll.
 */
package com.belrerix.KYDTechnician.Fragement;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.google.gson.Gson;
import com.belrerix.KYDTechnician.Bean.Order;
import com.belrerix.KYDTechnician.Bean.Order.OrderData;
import com.belrerix.KYDTechnician.Bean.Time;
import com.belrerix.KYDTechnician.R;
import com.belrerix.KYDTechnician.page.MylistGoingadapter;
import com.belrerix.KYDTechnician.service.MusicService;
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

@SuppressLint("HandlerLeak")
public class GoingFragment extends BaseFragment  {

	private RefreshListView listview;
	/**
	 * Page count from the last successful list response; onLoadMore stops asking for pages once
	 * currentPage reaches it.
	 */
	protected int totalpage;
	private ArrayList<OrderData> listItem;
	/**
	 * Last page requested; onLoadMore raises it before a request and onFailure lowers it again, so
	 * a failed page is asked for again next time.
	 */
	private int currentPage=1;
	private Handler handler;
	private static final int MSG_LIST=2;
	private static final int MSG_POLL=3;
	/**
	 * When a MSG_LIST response arrives, this chooses between replacing the list (false) and
	 * appending to it (true); the listeners set it just before each request.
	 */
	private boolean loadMore=false;
	/**
	 * Mirrors the stored "isStopMusicService" preference; while it is true no alert sound is
	 * started and no poll is rescheduled.
	 */
	private boolean isStopMusicService=true;
	
	public void initData() {
		
			// The only place handler is assigned; initViews calls this after its first gethttp,
			// and the success callbacks read the field only when the response arrives.
			handler = new Handler() {
				private Order json;
				private MylistGoingadapter listadapter;
				private String msgInfo;
				
				@Override
				public void handleMessage(android.os.Message msg) {
					super.handleMessage(msg);
					msgInfo = (String) msg.obj;
					Gson gson = new Gson();
					// msg.obj must be the JSON text, which is why gethttp turns the result into a
					// String before posting it.
					json =  gson.fromJson(msgInfo, Order.class);
					switch (msg.what) {
					case MSG_LIST:
						if (json.code.equals("200")) {
							// A first load or pull-to-refresh replaces listItem and builds a new
							// adapter; otherwise the page is appended to the list the current
							// adapter already holds.
							if(!loadMore){
								listItem = json.data.list;
								setMusic(listItem);
								List<Time> timelist = new ArrayList<Time>();
								for(int i=0;i<listItem.size();i++){
									Time t= new Time();
									// Each row gets its own time, the current time plus a random 0
									// to 999999 ms; for example, now + 420000 is seven minutes
									// ahead.
									t.setData(System.currentTimeMillis()+new Random().nextInt(1000000));
									timelist.add(t);
								}
								listadapter = new MylistGoingadapter(mActivity, listItem,timelist);
								listview.setAdapter(listadapter);
								listadapter.start();
							}else{
								ArrayList<OrderData> listorder = json.data.list;
								listItem.addAll(listorder);
								listadapter.notifyDataSetChanged();
							}
							// Updated on every successful page, so a page count that changes on
							// the server is picked up while paging.
							totalpage = json.data.total_page;
						}else{
							Toast_utils.showToast(mActivity, json.msg);
						}
						break;
					case MSG_POLL:
						if (json.code.equals("200")) {
							setMusic(json.data.list);
						}
						// keep polling once a minute while the alert sound is enabled, also after a failed poll
						if(!isStopMusicService){
							Message message = pollHandler.obtainMessage(0);
							pollHandler.sendMessageDelayed(message, 60000);
						}
						break;
					}
				}



				// starts the alert sound service for every order in status 10
				private void setMusic(ArrayList<OrderData> listItem2) {
					// Status goes through Integer.parseInt, so a non-numeric status throws
					// NumberFormatException; each status-10 order makes its own startService call
					// for the same service class.
					for(int i=0;i<listItem2.size();i++){
						OrderData order = listItem2.get(i);
						String statu = order.status;
						int status = Integer.parseInt(statu);
						if(status==10&&!isStopMusicService){
							 Intent intent = new Intent(); 
							 intent.setClass(mActivity,MusicService.getInstance(mActivity).getClass());  
							 mActivity.startService(intent);  
						}
					}
				}
			};
			
			
	}

	/**
	 * Any message here triggers a silent poll of page 1 with status "2"; initViews schedules the
	 * first message 60000 ms ahead on first login, and handler or gethttps schedule the later
	 * ones.
	 */
	Handler pollHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			gethttps("2", 1, MSG_POLL);
		};
	};
	@Override
	public View initViews() {
		// Read each time the view is built, so a changed preference takes effect at the next
		// rebuild.
		isStopMusicService = (Boolean) SPUtils.get(mActivity, "isStopMusicService", false);
		boolean isFirst = (Boolean) SPUtils.get(mActivity, "isFirstlogin", true);
		// The poll chain starts only while "isFirstlogin" is still true, and the flag is cleared
		// at once, so later view rebuilds don't start a second chain.
		if(isFirst){
			Message message = pollHandler.obtainMessage(0);
			pollHandler.sendMessageDelayed(message, 60000);
			SPUtils.put(mActivity, "isFirstlogin", false);
		}
		loadMore=false;
		gethttp("2", 1,MSG_LIST);
		currentPage=1;
		final View view = View.inflate(mActivity, R.layout.list_pager, null);
		listview = (RefreshListView) view.findViewById(R.id.list_order);
		listview.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				loadMore=false;
				gethttp("2", 1,MSG_LIST);
				currentPage=1;
			}
			
			@Override
			public void onLoadMore() {
				// Loads more only when the last visible position minus one is a multiple of 10:
				// position 11 gives 0 and fetches the next page, while position 15 gives 4 and
				// only closes the footer.
				int i = (listview.getLastVisiblePosition()-1)%10;
				if (i==0) {
					loadMore=true;
					// With currentPage 2 and totalpage 3, page 3 is requested; at 3 of 3 the user
					// is told there is no more data.
					if (currentPage<totalpage) {
						currentPage++;
						gethttp("2", currentPage,MSG_LIST);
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

	/**
	 * Posts token, status and page number; the response goes to handler with the caller's
	 * what-code, and the list's refresh state is closed with true on success or false on failure.
	 */
	private void gethttp(final String pagerNum,final int currentNum,final int num) {
		String tokens = (String) SPUtils.get(mActivity, "login_token", "");
		// each request has its own params, read later by its own thread
		final RequestParams params = new RequestParams();
		params.addBodyParameter("token", tokens);
		params.addBodyParameter("status", pagerNum);
		params.addBodyParameter("p", currentNum+"");
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				HttpUtils http = new HttpUtils();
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
								Message msg = Message.obtain();
								// Adding an empty string makes the result the String that
								// handleMessage casts msg.obj to.
								msg.obj = result.result+"";
								msg.what=num;
								handler.sendMessage(msg);
								listview.onRefreshComplete(true);
								hideProgressDialog();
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
	// silent variant used by the background poll: no progress dialog
	private void gethttps(final String pagerNum,final int currentNum,final int num) {
		String tokens = (String) SPUtils.get(mActivity, "login_token", "");
		// each request has its own params, read later by its own thread
		final RequestParams params = new RequestParams();
		params.addBodyParameter("token", tokens);
		params.addBodyParameter("status", pagerNum);
		params.addBodyParameter("p", currentNum+"");
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				HttpUtils http = new HttpUtils();
				String url = "https://api.example/?m=vs1&c=order&a=getlist";				
				http.send(HttpRequest.HttpMethod.POST,url,params,
						new RequestCallBack<Order>() {
							@Override
							public void onStart() {
							}
							
							@Override
							public void onSuccess(
									ResponseInfo<Order> result) {
								Message msg = Message.obtain();
								msg.obj = result.result;
								msg.what=num;
								handler.sendMessage(msg);
							}
							
							@Override
							public void onFailure(HttpException arg0,
									String arg1) {
								// Without a network the exit dialog is shown and nothing
								// reschedules pollHandler, so the poll chain ends here.
								if(!NetUtils.isConnected(mActivity)){
									showExitDialog();
									Toast_utils.showToast(mActivity, "网络连接错误");
								}else if(!isStopMusicService){// 有网时出错，一分钟后照常再查
									pollHandler.sendEmptyMessageDelayed(0, 60000);
								}
								
							}
						});
			}
		}).start();
		
	}
	

	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// the screen is closing: the poll must not outlive it
		if(mActivity.isFinishing()){
			isStopMusicService = true;
			// Removing all pending messages cancels the delayed poll; setting the flag first stops
			// a poll response still in flight from scheduling a new one.
			pollHandler.removeCallbacksAndMessages(null);
		}
	}

	
}
