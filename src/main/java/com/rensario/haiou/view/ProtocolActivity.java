/*
 * Shows the activity_protocol layout, and onBack closes the screen with finish.
 */
package com.rensario.haiou.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.rensario.haiou.R;

public class ProtocolActivity extends Activity  {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_protocol);

	}

	/**
	 * 后退菜单
	 *
	 * @param view
	 */
	public void onBack(View view) {
		finish();
	}
}
