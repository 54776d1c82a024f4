/*
 * Base screen that pushes each activity onto the shared activity stack in onCreate and pops it in
 * onDestroy. It also owns one reusable progress dialog.
 */
package com.belrerix.KYDTechnician.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.belrerix.KYDTechnician.utils.ActivityStackUtils;

/**
 * 所有界面的基类：进栈/出栈管理，加载进度框
 */
public class BaseActivity extends FragmentActivity {

	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStackUtils.getInstance().push(this);
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed before the pop and the super call, so it does not outlive the
		// activity's window.
		hideProgressDialog();
		ActivityStackUtils.getInstance().pop(this);
		super.onDestroy();
	}

	public void showProgressDialog(String message, boolean cancelable) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setMessage(message);
		progressDialog.setCancelable(cancelable);
		// Showing is skipped while the activity is finishing, so no dialog is attached to a window
		// that is being torn down.
		if (!progressDialog.isShowing() && !isFinishing()) {
			progressDialog.show();
		}
	}

	public void hideProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
