/*
 * Shows one order's details and drives its work steps. onCreate reads the order id and status from
 * the intent, then posts the details request. Every request goes through gethttp, whose success
 * callback passes the raw reply to the handler, with the request kind as msg.what. The handler
 * fills the screen for a details reply, reloads details after a photo upload, and goes back to
 * MainActivity after a finish-order reply. The action button follows detailsCode: statuses 20 and
 * 30 lead through getphoto and onActivityResult to a Base64 upload, and 40 and 50 lead to the
 * finish request.
 */
package com.belrerix.KYDTechnician.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belrerix.KYDTechnician.Bean.Details;
import com.belrerix.KYDTechnician.Bean.ImageUpload;
import com.belrerix.KYDTechnician.R;
import com.belrerix.KYDTechnician.utils.GlobalConstants;
import com.belrerix.KYDTechnician.utils.SPUtils;
import com.belrerix.KYDTechnician.utils.Toast_utils;
import com.belrerix.KYDTechnician.view.LocationGpsActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 进行中/已完成订单详情：开始施工、完成施工（拍照上传）、完成订单、查看评价
 */
public class DetailsOverActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request kinds carried as msg.what: details load, photo upload and finish order; the handler
	 * branches on them.
	 */
	private static final int data = 1, upload = 2, over = 3;
	private TextView order_num2, order_time2, order_cartype2, name2, tel_num2,
			carnumber2, car_address2, car_beizhu2, car_paytype2, car_price2,
			car_yhprice2, car_totalprice2, text_gotime, time_textbegin,
			time_textover, text_talk, text_over;
	private ImageView img1, addimg1;
	private ImageView[] img_td, img_cd, img_sj, img_zr;
	private LinearLayout lin_overTalk;
	private Handler handler;
	private Context ctx;
	/**
	 * detailsCode starts with the intent's value and is replaced by the server status after each
	 * details load. beginUrl and overUrl stay null until a photo path arrives.
	 */
	private String getorderId, detailsCode, beginUrl, overUrl;
	private RequestParams params;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = this;
		setContentView(R.layout.order_details);
		initview();
		// 订单列表传过来的订单id和订单状态
		Intent intent = getIntent();
		getorderId = intent.getStringExtra("orderId");
		detailsCode = intent.getStringExtra("detailsCode");
		// Called before the first reply, so the button already matches the status passed in from
		// the list.
		setbutton();

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Every reply is a JSON string; replies other than details share the ImageUpload
				// shape of code and msg.
				String msgInfo = (String) msg.obj;
				Gson gson = new Gson();
				if (msg.what == data) {
					Details json = gson.fromJson(msgInfo, Details.class);
					if (json.code.equals("200")) {
						setview(json.view);
					} else {
						Toast_utils.showToast(ctx, json.msg);
					}
					return;
				}
				// Upload and finish replies both land here, and the message is shown whatever the
				// code.
				ImageUpload json = gson.fromJson(msgInfo, ImageUpload.class);
				Toast_utils.showToast(ctx, json.msg);
				if (json.code.equals("200")) {
					if (msg.what == upload) {
						// 开始/完成施工后刷新界面
						gethttp(GlobalConstants.URL_details, data, null);
					} else {
						Intent intent1 = new Intent(DetailsOverActivity.this, MainActivity.class);
						startActivity(intent1);
						finish();
					}
				}
			}
		};
		// Sent last, after the handler exists, because the success callback posts straight to it.
		gethttp(GlobalConstants.URL_details, data, null);
	}

	private void initview() {
		order_num2 = (TextView) findViewById(R.id.order_num2);
		order_time2 = (TextView) findViewById(R.id.order_time2);
		order_cartype2 = (TextView) findViewById(R.id.order_cartype2);
		name2 = (TextView) findViewById(R.id.name2);
		tel_num2 = (TextView) findViewById(R.id.tel_num2);
		carnumber2 = (TextView) findViewById(R.id.carnumber2);
		car_address2 = (TextView) findViewById(R.id.car_address2);
		car_beizhu2 = (TextView) findViewById(R.id.car_beizhu2);
		car_paytype2 = (TextView) findViewById(R.id.car_paytype2);
		car_price2 = (TextView) findViewById(R.id.car_price2);
		car_yhprice2 = (TextView) findViewById(R.id.car_yhprice2);
		car_totalprice2 = (TextView) findViewById(R.id.car_totalprice2);
		text_gotime = (TextView) findViewById(R.id.text_gotime);
		time_textbegin = (TextView) findViewById(R.id.time_textbegin);
		time_textover = (TextView) findViewById(R.id.time_textover);
		text_talk = (TextView) findViewById(R.id.text_talk);
		// 施工前后的照片
		img1 = (ImageView) findViewById(R.id.img1);
		addimg1 = (ImageView) findViewById(R.id.addimg1);
		// 评价
		lin_overTalk = (LinearLayout) findViewById(R.id.lin_overTalk);
		img_td = stars(R.id.orderimg_td1, R.id.orderimg_td2, R.id.orderimg_td3, R.id.orderimg_td4, R.id.orderimg_td5);
		img_cd = stars(R.id.orderimg_cd1, R.id.orderimg_cd2, R.id.orderimg_cd3, R.id.orderimg_cd4, R.id.orderimg_cd5);
		img_sj = stars(R.id.orderimg_sj1, R.id.orderimg_sj2, R.id.orderimg_sj3, R.id.orderimg_sj4, R.id.orderimg_sj5);
		img_zr = stars(R.id.orderimg_zr1, R.id.orderimg_zr2, R.id.orderimg_zr3, R.id.orderimg_zr4, R.id.orderimg_zr5);
		// 操作按钮
		text_over = (TextView) findViewById(R.id.text_over);
		// 导航
		RelativeLayout relat_map = (RelativeLayout) findViewById(R.id.relat_map);
		// 返回按钮
		LinearLayout linear_button2 = (LinearLayout) findViewById(R.id.linear_button2);
		relat_map.setOnClickListener(this);
		linear_button2.setOnClickListener(this);
		text_over.setOnClickListener(this);
		img1.setOnClickListener(this);
		addimg1.setOnClickListener(this);
	}

	/**
	 * Looks up the ids in the order given, so index 0 is the first star; five ids give a
	 * five-element array.
	 */
	private ImageView[] stars(int... ids) {
		ImageView[] imgs = new ImageView[ids.length];
		for (int i = 0; i < ids.length; i++) {
			imgs[i] = (ImageView) findViewById(ids[i]);
		}
		return imgs;
	}

	private void setview(Details.OrderView view) {
		// 获取订单的经纬度
		SPUtils.put(ctx, "getlat1", view.lat);
		SPUtils.put(ctx, "getlng1", view.lng);
		order_num2.setText(view.oid);
		order_time2.setText(view.addtime);
		order_cartype2.setText(view.cartype);
		name2.setText(view.consignee);
		tel_num2.setText(view.phone);
		carnumber2.setText(view.carpn);
		car_address2.setText(view.address);
		car_beizhu2.setText(view.beizhu);
		car_paytype2.setText(view.paycode_msg);
		car_price2.setText(view.price);
		car_yhprice2.setText(view.yh_amount);
		car_totalprice2.setText(view.amount);
		car_totalprice2.setTextColor(Color.RED);
		text_gotime.setText(gettime(view.go_time));
		time_textbegin.setText(view.start_xc_time);
		time_textover.setText(view.end_xc_time);
		// The full image URLs are kept so a tap on either photo can open it; a missing path leaves
		// the URL null, and the tap then does nothing.
		beginUrl = showimg(view.base_url, view.start_xc_img, img1);
		overUrl = showimg(view.base_url, view.end_xc_img, addimg1);
		// The server's status replaces the one from the intent, and the button is redrawn to
		// match.
		detailsCode = view.status;
		setbutton();
		// Ratings show only when is_commented is exactly the string 1; otherwise the ratings block
		// is hidden.
		if ("1".equals(view.is_commented)) {
			lin_overTalk.setVisibility(View.VISIBLE);
			setstar(img_td, view.attitude_star);
			setstar(img_cd, view.clear_star);
			setstar(img_sj, view.time_star);
			setstar(img_zr, view.appearance_star);
			text_talk.setText(view.comment_content);
		} else {
			lin_overTalk.setVisibility(View.GONE);
		}
	}

	// 下单时间、服务时间是秒数，和订单列表一样显示成日期
	private String gettime(String timestamp) {
		// The value is in seconds, so it is multiplied by 1000 to get milliseconds: 60 becomes
		// 60000. A string that is not a number makes parseLong throw.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(timestamp) * 1000L));
	}

	private String showimg(String baseUrl, String path, ImageView img) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		// The path is appended to base_url as it is; no separator is added between them.
		String url = baseUrl + path;
		ImageLoader.getInstance().displayImage(url, img);
		return url;
	}

	// 整数部分画满星，小数部分画半星；不在0到5之间的分数不改动
	private void setstar(ImageView[] imgs, double score) {
		if (score <= 0 || score > 5) {
			return;
		}
		// For a score of 3.5, stars 0 to 2 get full images because 3.5 is at least 1, 2 and 3.
		// Star 3 gets a half image because 3.5 is above 3 but below 4. Star 4 is left as the
		// layout set it.
		for (int i = 0; i < imgs.length; i++) {
			if (score >= i + 1) {
				imgs[i].setBackgroundResource(R.drawable.xing);
			} else if (score > i) {
				imgs[i].setBackgroundResource(R.drawable.xing_ban);
			}
		}
	}

	// 20开始施工，30完成施工，40/50完成订单，其他无操作
	private void setbutton() {
		text_over.setVisibility(View.VISIBLE);
		if ("20".equals(detailsCode)) {
			text_over.setText("开始施工");
		} else if ("30".equals(detailsCode)) {
			text_over.setText("完成施工");
		} else if ("40".equals(detailsCode) || "50".equals(detailsCode)) {
			text_over.setText("完成订单");
		} else {
			text_over.setVisibility(View.GONE);
		}
	}

	private void gethttp(String url, final int intNum, String baseStr) {
		// The login token is read from preferences with an empty-string default, and every request
		// sends it along with the order id.
		String tokens = (String) SPUtils.get(this, "login_token", "");
		params = new RequestParams();
		params.addBodyParameter("token", tokens);
		params.addBodyParameter("order_id", getorderId);
		// Only uploads pass image data; the details and finish calls pass null and leave the field
		// out.
		if (baseStr != null) {
			params.addBodyParameter("base64str", baseStr);
		}
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						// Cancelable, so the user can dismiss the dialog while the request keeps
						// running.
						showProgressDialog("正在玩命加载中...", true);
					}
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						hideProgressDialog();
						Toast_utils.showToast(ctx, "联网失败");
					}
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						hideProgressDialog();
						// The message carries the raw body and the request kind; parsing happens
						// in the handler.
						Message msg = new Message();
						msg.obj = arg0.result;
						msg.what = intNum;
						handler.sendMessage(msg);
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linear_button2:
			finish();
			break;
		case R.id.relat_map:
			startActivity(new Intent(this, LocationGpsActivity.class));
			break;
		case R.id.img1:
		case R.id.addimg1:
			// Both photo views share this branch; the tapped view's id picks which stored URL to
			// open.
			String url = v.getId() == R.id.img1 ? beginUrl : overUrl;
			if (url != null) {
				Intent intent = new Intent(this, SetImgActivity.class);
				intent.putExtra("imgurl", url);
				startActivity(intent);
			}
			break;
		case R.id.text_over:
			// Statuses 20 and 30 need a photo first. Any other click that reaches here comes with
			// 40 or 50, since setbutton hides the button for every other status, and it sends the
			// finish request.
			if ("20".equals(detailsCode) || "30".equals(detailsCode)) {
				getphoto();
			} else {
				gethttp(GlobalConstants.url_finished, over, null);
			}
			break;
		default:
			break;
		}
	}

	// 调用拍照的方法
	private void takePhoto() {
		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		i.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "order.jpg")));
		startActivityForResult(i, 1);
	}

	// 调用从相册选取的方法
	private void pickFromGallery() {
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.setType("image/*");
		i.setAction(Intent.ACTION_PICK);
		i.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// Request code 2 marks a gallery pick, whose result URI is resolved through a content
		// query.
		startActivityForResult(i, 2);
	}

	private void getphoto() {
		CharSequence[] items = { "相册", "拍照" };
		new AlertDialog.Builder(this).setTitle("选择图片")
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						if (item == 0) {
							pickFromGallery();
						} else {
							takePhoto();
						}
					}
				}).create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or camera returns a result other than OK, so nothing is uploaded.
		if (resultCode != RESULT_OK) {
			return;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		options.inSampleSize = 10; // width，hight设为原来的十分一
		Bitmap bitmap = null;
		if (requestCode == 1) {
			bitmap = BitmapFactory.decodeFile(new File(Environment
					.getExternalStorageDirectory(), "order.jpg").getPath(), options);
		} else if (requestCode == 2) {
			Cursor c = getContentResolver().query(data.getData(), null, null, null, null);
			// The first row's DATA column gives the file path. An empty cursor leaves bitmap null,
			// and the method then returns without uploading.
			if (c.moveToNext()) {
				String path = c.getString(c.getColumnIndex(MediaStore.Images.Media.DATA));
				bitmap = BitmapFactory.decodeFile(path, options);
			}
			c.close();
		}
		if (bitmap == null) {
			return;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 80, baos); // 80质量压缩图片
		String encodeString = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT)); // 图片转成Base64字符串
		// 20开始施工，30完成施工
		String url = "20".equals(detailsCode) ? GlobalConstants.URL_uploading : GlobalConstants.uploadingover;
		// An upload reply comes back as the upload kind, which makes the handler reload details,
		// so the new status and photo appear.
		gethttp(url, upload, encodeString);
	}
}
