/*
 * Shows four monthly package offers as styled text and opens MonthInfoActivity for the tapped one.
 * Each offer passes its position, 0 to 3, as the index extra. All four views follow the same
 * pattern: set the text, then attach a click listener with its own fixed index.
 */
package com.rensario.haiou.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.rensario.haiou.R;

public class MonthActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_month);

		TextView tvMonth0 = (TextView) findViewById(R.id.tvMonth0);
		// Html.fromHtml renders the title large and bold, and br tags split the price and content
		// lines.
		tvMonth0.setText(Html.fromHtml("<big><b>经典音乐5元包</b></big>" + "<br>用户付费5元后当月可无限次听赏" + "<br>下载专属包月包内8首全曲"));
		tvMonth0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MonthActivity.this, MonthInfoActivity.class);
				// This index must match the offer's place in the list, because MonthInfoActivity
				// receives only this number.
				intent.putExtra("index", 0);
				startActivity(intent);
			}
		});

		TextView tvMonth1 = (TextView) findViewById(R.id.tvMonth1);
		tvMonth1.setText(Html.fromHtml("<big><b>经典音乐8元包</b></big>" + "<br>用户付费8元后当月可无限次听赏" + "<br>下载专属包月包内15首全曲"));
		tvMonth1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MonthActivity.this, MonthInfoActivity.class);
				intent.putExtra("index", 1);
				startActivity(intent);
			}
		});

		TextView tvMonth2 = (TextView) findViewById(R.id.tvMonth2);
		tvMonth2.setText(Html.fromHtml("<big><b>舒畅歌曲10元包</b></big>" + "<br>用户付费10元后当月可无限次听赏" + "<br>下载专属包月包内18首全曲"));
		tvMonth2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MonthActivity.this, MonthInfoActivity.class);
				intent.putExtra("index", 2);
				startActivity(intent);
			}
		});

		TextView tvMonth3 = (TextView) findViewById(R.id.tvMonth3);
		tvMonth3.setText(Html.fromHtml("<big><b>乐享音乐30元包</b></big>" + "<br>用户付费30元后当月可无限次听赏" + "<br>下载专属包月包内40首全曲"));
		tvMonth3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MonthActivity.this, MonthInfoActivity.class);
				intent.putExtra("index", 3);
				startActivity(intent);
			}
		});
	}

	/**
	 * 返回事件
	 */
	public void onBack(View v) {
		// Closes this screen and returns to whatever started it.
		this.finish();
	}
}
