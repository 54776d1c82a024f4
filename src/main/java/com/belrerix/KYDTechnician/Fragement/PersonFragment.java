/*
 * Shows the signed-in technician's profile screen: name, job number, head image and a star rating,
 * plus rows that open other screens and a logout confirmation. Both requests are built by gethttp
 * and carry the saved login token. Their callbacks post the reply to the shared handler with a
 * what code: 1 for the profile info, sent on every onResume, and 2 for the rating, sent once from
 * initViews. The handler parses each reply with Gson and fills the views only when the reply's
 * code is "200". The handler must be assigned before any request completes, because onSuccess
 * posts to it without checking.
 */
package com.belrerix.KYDTechnician.Fragement;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belrerix.KYDTechnician.Bean.TechData;
import com.belrerix.KYDTechnician.R;
import com.belrerix.KYDTechnician.activity.ChangeLogin;
import com.belrerix.KYDTechnician.activity.EwmActivity;
import com.belrerix.KYDTechnician.activity.PersonCard;
import com.belrerix.KYDTechnician.activity.PersonCount;
import com.belrerix.KYDTechnician.activity.PersonSuggest;
import com.belrerix.KYDTechnician.activity.PersonTalk;
import com.belrerix.KYDTechnician.activity.Personquestion;
import com.belrerix.KYDTechnician.utils.ActivityStackUtils;
import com.belrerix.KYDTechnician.utils.SPUtils;
import com.belrerix.KYDTechnician.view.CircleImageView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Acts as its own click listener, so onClick must dispatch on the id of every view registered in
 * initViews.
 */
public class PersonFragment extends BaseFragment implements View.OnClickListener {

	private TextView imgbtn_back;
	private RelativeLayout relat_person;
	private RelativeLayout relat_tongji;
	private RelativeLayout relat_ping;
	private RelativeLayout relat_jianyi;
	private RelativeLayout relat_ka;
	/**
	 * Replaced on each gethttp call; it only ever holds the token body parameter.
	 */
	private RequestParams params;
	/**
	 * Last parsed profile reply (what 1); json2 below holds the last rating reply (what 2).
	 */
	private TechData json;
	private Handler handler;
	private RelativeLayout relat_question;
	private AlertDialog adb;
	private CircleImageView headimg1;
	private ImageView person_xing1;
	private ImageView person_xing2;
	private ImageView person_xing3;
	private ImageView person_xing4;
	private ImageView person_xing5;
	private TextView person_zh;
	private TextView text_name;
	private TextView text_nameid;
	private TechData json2;
	private ImageButton ewm_bar;

	@Override
	public void onResume() {
		super.onResume();
		// Requested on each resume, so coming back from another screen refreshes the name and job
		// number.
		String url1 = "https://app.technician-api.example/?m=vs1&c=user&a=getinfo";
		gethttp(1, url1);
		// Both parts default to an empty string, so when neither is saved the combined url is
		// empty and the image load is skipped.
		String baseurl = (String) SPUtils.get(mActivity, "head_baseurl", "");
		String headurl = (String) SPUtils.get(mActivity, "head_imgurl", "");
		String url = baseurl + headurl;
		if (!TextUtils.isEmpty(url)) {
			ImageLoader.getInstance().displayImage(url, headimg1);
		}
	}

	@Override
	public View initViews() {
		final View view = View.inflate(mActivity, R.layout.frag_person, null);

		text_name = (TextView) view.findViewById(R.id.text_name2);
		ewm_bar = (ImageButton) view.findViewById(R.id.ewm_bar);
		text_nameid = (TextView) view.findViewById(R.id.text_nameid);
		relat_person = (RelativeLayout) view.findViewById(R.id.relat_person);
		relat_tongji = (RelativeLayout) view.findViewById(R.id.relat_tongji);
		relat_ping = (RelativeLayout) view.findViewById(R.id.relat_ping);

		relat_jianyi = (RelativeLayout) view.findViewById(R.id.relat_jianyi);

		relat_ka = (RelativeLayout) view.findViewById(R.id.relat_ka);
		headimg1 = (CircleImageView) view.findViewById(R.id.headimg1);
		person_xing1 = (ImageView) view.findViewById(R.id.person_xing1);
		person_xing2 = (ImageView) view.findViewById(R.id.person_xing2);
		person_xing3 = (ImageView) view.findViewById(R.id.person_xing3);
		person_xing4 = (ImageView) view.findViewById(R.id.person_xing4);
		person_xing5 = (ImageView) view.findViewById(R.id.person_xing5);
		person_zh = (TextView) view.findViewById(R.id.person_zh);
		relat_question = (RelativeLayout) view
				.findViewById(R.id.relat_question);
		imgbtn_back = (TextView) view.findViewById(R.id.imgbtn_back);
		imgbtn_back.setOnClickListener(this);
		relat_tongji.setOnClickListener(this);
		relat_ping.setOnClickListener(this);
		relat_jianyi.setOnClickListener(this);
		relat_ka.setOnClickListener(this);
		relat_question.setOnClickListener(this);
		relat_person.setOnClickListener(this);

		ewm_bar.setOnClickListener(this);

		// The no-argument Handler binds to the looper of the thread running initViews, so
		// handleMessage runs on that thread and may update views; msg.what picks which part of
		// TechData is read.
		handler = new Handler() {

			private double zh;
			private String msgInfo;

			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				msgInfo = (String) msg.obj;
				Gson gson = new Gson();
				switch (msg.what) {
				case 1:
					json = gson.fromJson(msgInfo, TechData.class);
					// A reply whose code is not "200" leaves the name and job number views
					// unchanged.
					if (json.code.equals("200")) {
						text_name.setText(json.info.nickname);
						text_nameid.setText(json.info.job_number);
					}
					break;
				case 2:
					json2 = gson.fromJson(msgInfo, TechData.class);
					if (json2.code.equals("200")) {
						setimg(json2);
					}
					break;
				}
			}

			// Each whole star gets wx_01, and a fractional remainder gets wx_03 on the next star.
			// For 3.5, stars 1 to 3 get wx_01, star 4 gets wx_03 and star 5 is left as it was.
			// Values of 0 or less, or above 5, match no branch, so only the number text changes.
			// Branches only set backgrounds and never reset them.
			private void setimg(TechData json2) {
				zh = json2.data.stars;
				person_zh.setText(String.valueOf(zh));
				// Whole values are matched with exact double equality, so 3.0 takes the zh == 3
				// branch rather than a fractional one.
				if (zh > 0 && zh < 1) {
					person_xing1.setBackgroundResource(R.drawable.wx_03);
				} else if (zh == 1) {
					person_xing1.setBackgroundResource(R.drawable.wx_01);
				} else if (zh > 1 && zh < 2) {
					person_xing1.setBackgroundResource(R.drawable.wx_01);
					person_xing2.setBackgroundResource(R.drawable.wx_03);
				} else if (zh == 2) {
					person_xing1.setBackgroundResource(R.drawable.wx_01);
					person_xing2.setBackgroundResource(R.drawable.wx_01);
				} else if (zh > 2 && zh < 3) {
					person_xing1.setBackgroundResource(R.drawable.wx_01);
					person_xing2.setBackgroundResource(R.drawable.wx_01);
					person_xing3.setBackgroundResource(R.drawable.wx_03);
				} else if (zh == 3) {
					person_xing1.setBackgroundResource(R.drawable.wx_01);
					person_xing2.setBackgroundResource(R.drawable.wx_01);
					person_xing3.setBackgroundResource(R.drawable.wx_01);
				} else if (zh > 3 && zh < 4) {
					person_xing1.setBackgroundResource(R.drawable.wx_01);
					person_xing2.setBackgroundResource(R.drawable.wx_01);
					person_xing3.setBackgroundResource(R.drawable.wx_01);
					person_xing4.setBackgroundResource(R.drawable.wx_03);
				} else if (zh == 4) {
					person_xing1.setBackgroundResource(R.drawable.wx_01);
					person_xing2.setBackgroundResource(R.drawable.wx_01);
					person_xing3.setBackgroundResource(R.drawable.wx_01);
					person_xing4.setBackgroundResource(R.drawable.wx_01);
				} else if (zh > 4 && zh < 5) {
					person_xing1.setBackgroundResource(R.drawable.wx_01);
					person_xing2.setBackgroundResource(R.drawable.wx_01);
					person_xing3.setBackgroundResource(R.drawable.wx_01);
					person_xing4.setBackgroundResource(R.drawable.wx_01);
					person_xing5.setBackgroundResource(R.drawable.wx_03);
				} else if (zh == 5) {
					person_xing1.setBackgroundResource(R.drawable.wx_01);
					person_xing2.setBackgroundResource(R.drawable.wx_01);
					person_xing3.setBackgroundResource(R.drawable.wx_01);
					person_xing4.setBackgroundResource(R.drawable.wx_01);
					person_xing5.setBackgroundResource(R.drawable.wx_01);
				}
			}
		};

		// Sent only once per view creation, after handler is assigned, so its reply always has a
		// target.
		String url2 = "https://app.technician-api.example/?m=vs1&c=user&a=getcomments";
		gethttp(2, url2);

		return view;
	}

	/**
	 * num travels as msg.what and routes the reply to the matching case in the handler; the token
	 * is read fresh on each call and is empty when none is saved.
	 */
	private void gethttp(final int num, String url) {
		HttpUtils http = new HttpUtils();
		String tokens = (String) SPUtils.get(mActivity, "login_token", "");
		params = new RequestParams();
		params.addBodyParameter("token", tokens);

		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<TechData>() {

			@Override
			public void onStart() {
				// Every request shows the progress dialog, and both onSuccess and onFailure hide
				// it.
				showProgressDialog(mActivity, "正在为您加载个人信息中...");
			}

			@Override
			public void onSuccess(ResponseInfo<TechData> result) {
				hideProgressDialog();
				// Message.obtain takes a pooled message; the raw result goes in obj and the
				// handler reads it as JSON text.
				Message msg = Message.obtain();
				msg.obj = result.result;
				msg.what = num;
				handler.sendMessage(msg);

			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				hideProgressDialog();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Each row opens its activity with no extras; the back text view opens the exit
		// confirmation instead of navigating.
		switch (v.getId()) {
		case R.id.ewm_bar:// 二维码
			Intent intent7 = new Intent(getActivity(), EwmActivity.class);
			startActivity(intent7);
			break;

		case R.id.relat_person:// 修改密码

			Intent intent = new Intent(getActivity(), ChangeLogin.class);
			startActivity(intent);
			break;
		case R.id.relat_tongji:// 个人统计
			Intent intent2 = new Intent(getActivity(), PersonCount.class);
			startActivity(intent2);
			break;
		case R.id.relat_ping:// 客户评价
			Intent intent3 = new Intent(getActivity(), PersonTalk.class);
			startActivity(intent3);
			break;
		case R.id.relat_jianyi:// 意见建议
			Intent intent4 = new Intent(getActivity(), PersonSuggest.class);
			startActivity(intent4);
			break;
		case R.id.relat_ka:// 个人名片
			Intent intent5 = new Intent(getActivity(), PersonCard.class);
			startActivity(intent5);
			break;
		case R.id.relat_question:// 常见问题
			Intent intent6 = new Intent(getActivity(), Personquestion.class);
			startActivity(intent6);
			break;
		case R.id.imgbtn_back:// 退出
			showExitDialog();
			break;
		}
	}

	@Override
	public void showExitDialog() {
		adb = new AlertDialog.Builder(mActivity).create();

		View view = View.inflate(mActivity, R.layout.dialog_common, null);

		// The left text view is the confirm button and the right one cancels.
		TextView dialog_tv_sure = (TextView) view
				.findViewById(R.id.dialog_tv_left);
		TextView dialog_tv_cancel = (TextView) view
				.findViewById(R.id.dialog_tv_right);
		TextView dialog_tv_content = (TextView) view
				.findViewById(R.id.dialog_tv_content);
		dialog_tv_content.setText("你确定要退出吗？");
		dialog_tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adb.cancel();
			}
		});
		dialog_tv_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirm sets both flags to true, clears the saved login, then calls
				// ActivityStackUtils to exit the app.
				SPUtils.put(mActivity, "isStopMusicService", true);
				SPUtils.put(mActivity, "isStopAutoLogin", true);
				// The token must be read before login_token is removed, because the next line uses
				// the token value itself as a key; after removal the read would give "".
				String tokens = (String) SPUtils.get(mActivity, "login_token",
						"");
				SPUtils.remove(mActivity, tokens);
				SPUtils.remove(mActivity, "login_token");
				SPUtils.getAll(mActivity);
				ActivityStackUtils.getInstance().exitApp();

			}
		});
		// Zero spacing lets the inflated layout fill the dialog without the default inset.
		adb.setView(view, 0, 0, 0, 0);
		adb.show();
	}

}
