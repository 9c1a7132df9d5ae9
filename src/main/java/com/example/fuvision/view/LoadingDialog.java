/*
 * Cannot be cancelled with back, so it stays until closeDialog. Both show and close check
 * isShowing first, so repeated calls do nothing.
 */
package com.example.fuvision.view;

import android.app.Dialog;
import android.content.Context;

import com.galraro.dse.R;

/**
 * 加载对话框，显示给定的布局
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context, int layoutId) {
		super(context, R.style.LodingDialog);
		setContentView(layoutId);
		setCancelable(false);
	}

	public void showDialog() {
		if (!isShowing()) {
			show();
		}
	}

	public void closeDialog() {
		if (isShowing()) {
			dismiss();
		}
	}
}
