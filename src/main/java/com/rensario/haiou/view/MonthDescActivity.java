/*
 * Shows fixed text about cancelling the monthly package. initUI runs after setContentView because
 * it looks up tv_des in that layout.
 */
package com.rensario.haiou.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rensario.haiou.R;

public class MonthDescActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_month_desc);
		initUI();
	}

	/**
	 * 返回事件
	 */
	public void onBack(View v) {
		this.finish();
	}
	
	protected void initUI() {
		TextView tv = (TextView) findViewById(R.id.tv_des);
		tv.setText("1、退订说明：编辑短信“CX”到“10650000000”查询本机包月业务（如1：包月1），根据业务提示可编辑“TD1”到“10650000000”即可退订业务1：包月1。或者，请拨打4000000000进行退订。\n" +
				"2、为切实保障您的会员权益，若您已通过短信取消该业务，下个月将不会再订购产生费用，但您在当月的会员权益可以继续享用直至会员有效期结束。（会员有效期至该自然月结束）。");
	}
	
}
