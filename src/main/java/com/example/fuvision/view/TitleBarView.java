/*
 * A compound view that inflates its three-part layout into itself and offers setters for the left
 * button, the title and the right button. Both constructors end in the same inflation, so the bar
 * works from code and from XML. It keeps no state beyond the child views, and callers configure it
 * after findViewById.
 */
package com.example.fuvision.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galraro.dse.R;

/**
 * 标题栏：左按钮、标题、右按钮（common_title_bar）
 */
public class TitleBarView extends LinearLayout {
	private Button btnLeft, btnRight;
	private TextView titleText;

	public TitleBarView(Context context) {
		// Null attributes, so code-created bars use the layout's defaults.
		this(context, null);
	}

	public TitleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// With attachToRoot true, the layout's children are placed directly inside this
		// LinearLayout.
		LayoutInflater.from(context).inflate(R.layout.common_title_bar, this, true);
		btnLeft = (Button) findViewById(R.id.title_btn_left);
		btnRight = (Button) findViewById(R.id.title_btn_right);
		titleText = (TextView) findViewById(R.id.title_txt);
	}

	public void setTitleText(int resId) {
		titleText.setText(resId);
	}

	public void setTitleTextStr(String text) {
		titleText.setText(text);
	}

	public void setBtnLeft(int resId) {
		btnLeft.setText(resId);
	}

	public void setBtnLeft(String text) {
		btnLeft.setText(text);
	}

	public void setBtnLeftImage(int resId) {
		// The image goes left of the button's text; setBtnRightImage places its image on the right
		// instead.
		btnLeft.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
	}

	public void setBtnRight(int resId) {
		btnRight.setText(resId);
	}

	public void setBtnRightImage(int resId) {
		btnRight.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
	}

	/**
	 * 清空右按钮的文字和图片
	 */
	public void setBtnRightEmpty() {
		btnRight.setText("");
		btnRight.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
	}

	public void setBtnLeftOnclickListener(OnClickListener listener) {
		btnLeft.setOnClickListener(listener);
	}

	public void setBtnRightOnclickListener(OnClickListener listener) {
		btnRight.setOnClickListener(listener);
	}

	public void setViewGone() {
		// Hides the whole bar and frees its space, not just the buttons.
		setVisibility(View.GONE);
	}

	public void setViewVisible() {
		setVisibility(View.VISIBLE);
	}
}
