/*
 * A click listener that closes the activity it was built with and plays a slide-right exit
 * animation.
 */
package com.example.fuvision.listener;

import android.app.Activity;
import android.view.View;

import com.galraro.dse.R;

/**
 * 标题栏返回按钮：关闭当前页面
 */
public class TitleLBtnOnclickListener implements View.OnClickListener {
	private Activity activity;

	public TitleLBtnOnclickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
		// Called after finish, because overridePendingTransition applies to the transition just
		// started.
		activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
}
