/*
 * Base page fragment. Each subclass supplies its whole view from initViews. The class keeps one
 * progress dialog, created on first use, and can show an exit confirmation dialog. mActivity is
 * captured in onCreate, so showExitDialog depends on onCreate having run. onDestroy dismisses any
 * progress dialog that is still showing.
 */
package com.belrerix.KYDTechnician.Fragement;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrerix.KYDTechnician.R;
import com.belrerix.KYDTechnician.utils.ActivityStackUtils;

/**
 * 所有页面的基类：子类在 initViews 中创建自己的布局
 */
public abstract class BaseFragment extends Fragment {

	public Activity mActivity;
	private ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cached so later helpers such as showExitDialog can build dialogs without calling
		// getActivity again.
		mActivity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Whatever initViews returns becomes the fragment's root view; the inflater and container
		// are not used.
		return initViews();
	}

	public abstract View initViews();

	@Override
	public void onDestroy() {
		hideProgressDialog();
		super.onDestroy();
	}

	public void showProgressDialog(Context context, String message) {
		// The dialog is built once, with the first context passed in, and then reused, so later
		// calls only change its message.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);
		}
		progressDialog.setMessage(message);
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	public void hideProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * 退出确认框：确定后关闭所有界面
	 */
	public void showExitDialog() {
		final AlertDialog adb = new AlertDialog.Builder(mActivity).create();
		View view = View.inflate(mActivity, R.layout.dialog_common, null);
		TextView dialog_tv_sure = (TextView) view.findViewById(R.id.dialog_tv_left);
		TextView dialog_tv_cancel = (TextView) view.findViewById(R.id.dialog_tv_right);
		TextView dialog_tv_content = (TextView) view.findViewById(R.id.dialog_tv_content);
		dialog_tv_content.setText("网络连接错误，你确定要退出吗？");
		dialog_tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adb.cancel();
			}
		});
		// The left button confirms: it closes the dialog, then asks the shared activity stack to
		// exit the app.
		dialog_tv_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adb.dismiss();
				ActivityStackUtils.getInstance().exitApp();
			}
		});
		adb.setView(view, 0, 0, 0, 0);
		adb.show();
	}
}
