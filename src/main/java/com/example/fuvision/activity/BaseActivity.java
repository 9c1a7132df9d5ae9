/*
 * Common base for the app's screens: it hides the window title, makes back finish with a slide
 * animation, and offers a short toast helper and the same animated finish.
 */
package com.example.fuvision.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

import com.galraro.dse.R;

public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate but before subclasses call setContentView, which
		// requestWindowFeature needs in order to take effect.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void ToastMessage(int messageId) {
		Toast.makeText(getApplicationContext(),
				getApplicationContext().getResources().getString(messageId),
				Toast.LENGTH_SHORT).show();
	}

	public void activityfinish() {
		finish();
		overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
	}

}
