/*
 * Shows the technician's profile and GPS car binding, lets the user replace the head image, and
 * opens the other account screens. onCreate wires the views, builds the handler in initview, then
 * posts the profile and car-info requests. gethttp and gethttpGps post the stored login token and
 * pass the response body to the handler, tagged with a request code in msg.what. handleMessage
 * parses each body with Gson and updates the views; a successful bind or unbind triggers a fresh
 * car-info request, so the button changes state. A picked or captured photo arrives in
 * onActivityResult, where it is downscaled, Base64-encoded and uploaded through gethttp.
 */
package com.belrerix.KYDTechnician.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belrerix.KYDTechnician.Bean.GpsCar;
import com.belrerix.KYDTechnician.Bean.TechData;
import com.belrerix.KYDTechnician.R;
import com.belrerix.KYDTechnician.utils.SPUtils;
import com.belrerix.KYDTechnician.utils.Toast_utils;
import com.belrerix.KYDTechnician.view.CircleImageView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * 
 * @Description 修改个人信息界面
 *
 */
@SuppressLint("ResourceAsColor")
public class ChangeLogin extends BaseActivity implements View.OnClickListener {
	/**
	 * Request codes carried in msg.what and matched in handleMessage; the bind and unbind codes 5
	 * and 4 are written as literals. They are separate from the 1 and 2 passed to
	 * startActivityForResult, which only onActivityResult sees.
	 */
	private static final  int data=1,carNum=2,setphoto=6;		
	/**
	 * Last parsed profile response, set in the data branch of handleMessage.
	 */
	private TechData json;
	private GpsCar json3;
	/**
	 * Gallery query cursor, opened and closed within one onActivityResult call.
	 */
	private Cursor c;
	private Handler handler;
	/**
	 * Replaced by every request; the callbacks never read it, so overlapping requests do not
	 * interfere through this field.
	 */
	private RequestParams params;
	private RelativeLayout relat_person, relat_setcar;
	private TextView text_name, text_phone, text_sex, text_num,text_changelogin, text_carNums,textView_bd;
	private CircleImageView imagetouxiang;
	private ImageButton bar_login;
	private LinearLayout lin_changelogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changelogin);
		//初始化界面
		lin_changelogin = (LinearLayout) findViewById(R.id.lin_changelogin);
		text_name = (TextView) findViewById(R.id.text_name);
		text_phone = (TextView) findViewById(R.id.text_phone);
		text_sex = (TextView) findViewById(R.id.text_sex);
		text_num = (TextView) findViewById(R.id.text_num);
		bar_login = (ImageButton) findViewById(R.id.bar_login);
		text_changelogin = (TextView) findViewById(R.id.text_changelogin);
		imagetouxiang = (CircleImageView) findViewById(R.id.imagetouxiang);		
		imagetouxiang.setOnClickListener(this);
		//加载图片
		String baseurl = (String) SPUtils.get(this, "head_baseurl", "");
		String headurl = (String) SPUtils.get(this, "head_imgurl", "");
		// Both parts come from SPUtils with empty defaults and are only written after a successful
		// upload, so the image is loaded only when at least one part was stored.
		String url=baseurl+headurl;
		if (!TextUtils.isEmpty(url)) {
			ImageLoader.getInstance().displayImage(url, imagetouxiang);	
		}
		relat_setcar = (RelativeLayout) findViewById(R.id.relat_setcar);
		relat_setcar.setOnClickListener(this);
		textView_bd = (TextView) findViewById(R.id.textView_bd);
		text_carNums = (TextView) findViewById(R.id.text_carNums);
		LinearLayout lin_backbutton2 = (LinearLayout) findViewById(R.id.lin_backbutton2);
		lin_backbutton2.setOnClickListener(this);
		//设置点击事件
		text_changelogin.setOnClickListener(this);
		bar_login.setOnClickListener(this);
		// onClick has no case for this view, so clicks do nothing until the carNum branch replaces
		// the listener.
		textView_bd.setOnClickListener(this);
		// Must run before the requests below, because their callbacks post to handler and would
		// hit null otherwise.
		initview();
		String url1 = "https://app.service.example/?m=vs1&c=user&a=getinfo";
		String url2 = "https://app.service.example/?m=vs1&c=user&a=getgpsinfo";
		// The two requests run concurrently, so their responses can reach the handler in either
		// order; each branch touches only its own views.
		gethttp(url1, data, null);
		gethttp(url2, carNum, null);
	}

	
	private void initview() {
		//根据返回码handle设置下一步操作
		handler = new Handler() {
			// These fields keep the last parsed response per code; the bind and unbind listeners
			// read json2 and carpn when clicked, not when set up.
			private String msgInfo;
			private TechData json2;
			private TechData json4;
			private TechData json5;
			private String carpn;
			private TechData json6;

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				msgInfo = (String) msg.obj;
				Gson gson = new Gson();
				switch (msg.what) {
				case data:
					json = gson.fromJson(msgInfo, TechData.class);
					if (json.code.equals("200")) {
						// 显示
						text_name.setText(json.info.nickname);
						text_phone.setText(json.info.phone);
						text_num.setText(json.info.job_number);
						// "1" selects the first label; any other value, including an unexpected
						// one, shows the second.
						if (json.info.sex.equals("1")) {
							text_sex.setText("男");
						} else {
							text_sex.setText("女");
						}
					}else{
						Toast_utils.showToast(ChangeLogin.this, "信息获取失败");						
					}
					break;
				case carNum:
					json2 = gson.fromJson(msgInfo, TechData.class);
					// A non-empty plate means a car is bound, so the button becomes an unbind
					// action for that plate; otherwise it becomes a bind action for the plate
					// saved under getcar_num, or the prompt text when none is saved.
					if (!TextUtils.isEmpty(json2.carpn)) {
						text_carNums.setText(json2.carpn);
						textView_bd.setText("解除绑定");
						textView_bd.setTextColor(getResources().getColor(R.color.text_zt));
						textView_bd.setBackgroundResource(R.drawable.btn_quxiao);
						textView_bd.setOnClickListener(new View.OnClickListener() {	
							@Override
							public void onClick(View v) {
								String carpn = json2.carpn;
								String url = "https://app.service.example/?m=vs1&c=user&a=delgps";
								// Code 4 makes gethttpGps send only the token.
								gethttpGps(url, 4, carpn);
							}
						});
						
					} else {
						textView_bd.setText("立即绑定");
						carpn = (String) SPUtils.get(getApplicationContext(), "getcar_num", "请输入车牌号");
						text_carNums.setText(carpn);	
						textView_bd.setTextColor(Color.WHITE);
						textView_bd.setBackgroundResource(R.drawable.login_15);
						textView_bd.setOnClickListener(new View.OnClickListener() {	
							@Override
							public void onClick(View v) {
								String url = "https://app.service.example/?m=vs1&c=user&a=gpsbind";
								// 还没选车时显示的是提示语，不当车牌号提交
								if ("请输入车牌号".equals(carpn)) {
									Toast_utils.showToast(ChangeLogin.this, "请先选择车辆");
									return;
								}
								// Code 5 makes gethttpGps send the token plus this plate.
								gethttpGps(url, 5, carpn);
							}
						});
					}
					
					break;
				case 3:
					json3 = gson.fromJson(msgInfo, GpsCar.class);
					break;
				case 4:
					json4 = gson.fromJson(msgInfo, TechData.class);
					if (json4.code.equals("200")) {
						// Resetting the saved plate to the prompt makes the following car-info
						// refresh show the prompt instead of the plate just unbound.
						SPUtils.put(getApplicationContext(), "getcar_num", "请输入车牌号");
						String url2 = "https://app.service.example/?m=vs1&c=user&a=getgpsinfo";
						gethttp(url2, carNum, null);
					} 	
					// The server message is shown whether or not the code was 200.
					Toast_utils.showToast(getApplicationContext(), json4.msg);
					break;
				case 5:
					json5 = gson.fromJson(msgInfo, TechData.class);
					if (json5.code.equals("200")) {
						String url2 = "https://app.service.example/?m=vs1&c=user&a=getgpsinfo";
						gethttp(url2, carNum, null);
					} 	
					Toast_utils.showToast(getApplicationContext(), json5.msg);
					break;
				case setphoto:
					json6 = gson.fromJson(msgInfo, TechData.class);
					// Both URL parts are saved so that onCreate can show the new image the next
					// time this screen opens.
					if (json6.code.equals("200")) {
						String baseurl = json6.baseurl;
						String headurl = json6.head_img;
						String url=baseurl+headurl;
						SPUtils.put(getApplicationContext(), "head_baseurl", baseurl);
						SPUtils.put(getApplicationContext(), "head_imgurl", headurl);
						ImageLoader.getInstance().displayImage(url, imagetouxiang);
										
					}
					Toast_utils.showToast(ChangeLogin.this, json6.msg);
					break;
				default:
					break;
				}
			}
		};
	}
	//请求数据的一般方法
	private void gethttp(String url, final int num, String baseStr) {
		HttpUtils http = new HttpUtils();
		String tokens = (String) SPUtils.get(this, "login_token", "");
		params = new RequestParams();
		if (baseStr != null) {
			params.addBodyParameter("token", tokens);
			params.addBodyParameter("base64str", baseStr);
			params.addBodyParameter("ext", "png");
		}else {
			params.addBodyParameter("token", tokens);
		}
		
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<TechData>() {

					@Override
					public void onStart() {
						showProgressDialog("正在为您加载个人信息...", true);
					}

					@Override
					public void onSuccess(ResponseInfo<TechData> result) {
						hideProgressDialog();
						lin_changelogin.setVisibility(View.VISIBLE);
						Message msg = Message.obtain();
						msg.obj= result.result;
						msg.what=num;
						handler.sendMessage(msg);
					}

					@Override
					public void onFailure(HttpException exception,String message) {
						hideProgressDialog();
						lin_changelogin.setVisibility(View.GONE);
						Toast_utils.showToast(ChangeLogin.this, "信息加载失败，请检查网络");
					}
				});
	}

	/**
	 * Unlike gethttp there is no progress dialog or layout toggle, and num decides the body: 4
	 * sends only the token, any other value also sends carpn.
	 */
	private void gethttpGps(String url, final int num, final String carpn) {
		HttpUtils http = new HttpUtils();
		String tokens = (String) SPUtils.get(this, "login_token", "");
		params = new RequestParams();
		if (num == 4) {
			params.addBodyParameter("token", tokens);
		} else {
			params.addBodyParameter("token", tokens);
			params.addBodyParameter("carpn", carpn);
		}
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<TechData>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(ResponseInfo<TechData> result) {

						Message msg = Message.obtain();
						msg.obj= result.result;
						msg.what=num;
						handler.sendMessage(msg);
						
					}

					@Override
					public void onFailure(HttpException exception,String message) {
						Toast_utils.showToast(ChangeLogin.this, "网络连接失败");
					}
				});
	}


	/**
	 * Each navigation case finishes this screen, so returning from the opened screen does not come
	 * back to this instance.
	 */
	@Override
	public void onClick(View v) {
		//设置点击事件
		switch (v.getId()) {
		case R.id.lin_backbutton2:
			finish();
			break;
		case R.id.bar_login:
			Intent intent2 = new Intent(ChangeLogin.this, EwmActivity.class);
			startActivity(intent2);
			finish();
			break;
		case R.id.imagetouxiang:
			getphoto();
			break;
		case R.id.text_changelogin:
			Intent intent = new Intent(ChangeLogin.this, ChangeLogins.class);
			startActivity(intent);
			finish();
			break;
		case R.id.relat_setcar:
			Intent intent1 = new Intent(ChangeLogin.this, BoundcarActivity.class);
			startActivity(intent1);
			finish();
			break;
		default:
			break;
		}
	}

	// 调用拍照的方法
	private void takePhoto() {
		// The camera writes the full-size image to head.jpg at the external storage root, and the
		// request-code-1 branch of onActivityResult reads back that same path.
		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		i.putExtra(MediaStore.EXTRA_OUTPUT,								//启动系统相机
				Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "head.jpg")));
		startActivityForResult(i, 1);
	}

	// 调用从相册选取的方法
	private void pickFromGallery() {
		// setAction then replaces GET_CONTENT with PICK, and setData clears the type set by
		// setType, so the final intent picks from the external images collection under request
		// code 2.
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.setType("image/*");				//选择图片
		 i.setAction(Intent.ACTION_PICK);//Action_Pick就是选择图片
		 i.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);//调用系统图库
		startActivityForResult(i, 2);
	}

	private void getphoto() {
		CharSequence[] items = { "相册", "拍照" };
		AlertDialog dlg = new AlertDialog.Builder(this).setTitle("选择图片")
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// 这里item是根据选择的方式，
						if (item == 0) {
							// 执行相应的操作--调用系统图库
							pickFromGallery();
						} else {
							takePhoto();
						}
					}
				}).create();
		dlg.show();
		// Applied after show so the dialog window exists when its title color is set.
		dlg.getWindow().setTitleColor(getResources().getColor(R.color.themes));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);		
		// Cancelled or failed pick and capture results are ignored.
		if (resultCode == RESULT_OK) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = false;
			// BitmapFactory rounds the sample size down to a power of two, so 10 acts as 8: a
			// 4000x3000 photo decodes to 500x375.
			options.inSampleSize = 10; // width，hight设为原来的十分一
			switch (requestCode) {
			case 1:// 相机操作
				// 加载图片
				Bitmap bitmap = BitmapFactory.decodeFile(new File(Environment
						.getExternalStorageDirectory() + "/" + "head.jpg")
						.getPath(), options);
													
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// PNG is lossless, so the quality argument of 80 has no effect on this output.
				bitmap.compress(Bitmap.CompressFormat.PNG, 80, baos);		// 80质量压缩图片
				byte[] bitmapBytes = baos.toByteArray();
				// DEFAULT mode inserts line breaks into the Base64 text, and the string is sent as
				// is.
				byte[] encode = Base64.encode(bitmapBytes, Base64.DEFAULT);
				String encodeString = new String(encode);					//把图片转成Base64字符串
				String url2 = "https://app.service.example/?m=vs1&c=user&a=updateimg";
				gethttp(url2, setphoto, encodeString);
				break;
			case 2:

				// The file path is read from the DATA column of the first row; when the query
				// returns no row nothing is uploaded, and the cursor is closed in both cases.
				Uri uri = data.getData();
				c = this.getContentResolver().query(uri, null, null, null, null);
				if (c.moveToNext()) {
					String path = c.getString(c.getColumnIndex(MediaStore.Images.Media.DATA));
					Bitmap bitmap2 = BitmapFactory.decodeFile(path, options);						
					ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
					bitmap2.compress(Bitmap.CompressFormat.PNG, 80, baos2);		// 80质量压缩图片					
					byte[] bitmapBytes2 = baos2.toByteArray();					
					byte[] encode2 = Base64.encode(bitmapBytes2, Base64.DEFAULT);
					String encodeString2 = new String(encode2);					//把图片转成Base64字符串
					String url1 = "https://app.service.example/?m=vs1&c=user&a=updateimg";
					gethttp(url1, setphoto, encodeString2);
				}
				c.close();

				break;
			}
		}
	}

}
