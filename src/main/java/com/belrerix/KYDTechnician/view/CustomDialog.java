/*
 * Builds a themed dialog from the dialog_qxdd layout with an optional confirm button and an
 * optional cancel button. It also exposes the dialog's text field and one layout section through
 * static fields. Callers set button texts and listeners on Builder, call create(), and may then
 * call showKeyboard(), which reads the text field stored by the most recent create(). Because the
 * two fields are static, every Builder and dialog shares them, so they point at the views of the
 * last dialog created.
 */
package com.belrerix.KYDTechnician.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.belrerix.KYDTechnician.R;

public class CustomDialog extends Dialog {

	/**
	 * Overwritten by each create() with the text field of the newest dialog, and null until the
	 * first create() runs.
	 */
	public static EditText etQxyy;
	public static RelativeLayout rlYy;

	public CustomDialog(Context context) {
		super(context);
	}

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Only collects button labels and listeners; no view is inflated and no dialog exists until
	 * create() is called.
	 */
	public static class Builder {
		private Context context;
		private String positiveButtonText;
		private String negativeButtonText;
		private OnClickListener positiveButtonClickListener;
		private OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Set the positive button text from a string resource, and its listener
		 */
		public Builder setPositiveButton(int positiveButtonText,
										 OnClickListener listener) {
			this.positiveButtonText = (String) context
					.getText(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
										 OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(int negativeButtonText,
										 OnClickListener listener) {
			this.negativeButtonText = (String) context
					.getText(negativeButtonText);
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
										 OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public CustomDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final CustomDialog dialog = new CustomDialog(context,
					R.style.Dialog);
			View layout = inflater.inflate(R.layout.dialog_qxdd, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			etQxyy = (EditText) layout.findViewById(R.id.et_qxyy);
			rlYy = (RelativeLayout) layout.findViewById(R.id.rl_yy);
			// A button whose text was never set keeps its layout text and gets no click listener.
			// The stored listener is called without a null check, so it must be non-null whenever
			// its text is set. The click only forwards to the listener and does not dismiss the
			// dialog here.
			if (positiveButtonText != null) {
				((Button) layout.findViewById(R.id.btn_sureDialogs)).setText(positiveButtonText);
				layout.findViewById(R.id.btn_sureDialogs).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
					}
				});
			}
			if (negativeButtonText != null) {
				((Button) layout.findViewById(R.id.btn_cancelDialogs)).setText(negativeButtonText);
				layout.findViewById(R.id.btn_cancelDialogs).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
					}
				});
			}
			dialog.setContentView(layout);
			return dialog;
		}

		/**
		 * Works on the static field, so it does nothing before any create() and otherwise targets
		 * the last dialog created. Focusability is forced on before requesting focus so that
		 * showSoftInput has a focused view to attach the keyboard to.
		 */
		public void showKeyboard(){
			if(etQxyy != null){
				etQxyy.setFocusable(true);
				etQxyy.setFocusableInTouchMode(true);
				etQxyy.requestFocus();
				InputMethodManager inputManager = (InputMethodManager) etQxyy
						.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(etQxyy, 0);
			}
		}
	}
}
