/*
 * Shows the songs of one monthly package. The index extra picks a raw resource, each of its lines
 * becomes a name and author map, and a SimpleAdapter binds the maps to the list. onDesc opens the
 * unsubscribe notes.
 */
package com.rensario.haiou.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.rensario.haiou.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 包月包内的歌曲
 * 
 */
public class MonthInfoActivity extends Activity {
	// 5元、8元、10元、30元包的歌曲，每行“歌名,歌手”
	private int[] raws = new int[] { R.raw.bao5yuan, R.raw.bao8yuan, R.raw.bao10yuan, R.raw.bao30yuan };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_month_info);

		// Values 0 to 3 select from raws; a missing extra falls back to the first package.
		int index = getIntent().getIntExtra("index", 0);
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(getResources().openRawResource(raws[index]), "UTF-8"));
			String line;
			while ((line = br.readLine()) != null) {
				// Each line must contain at least one comma, and any fields after the second are
				// ignored.
				String[] song = line.split(",");
				Map<String, String> map = new HashMap<String, String>();
				map.put("name", song[0]);
				map.put("author", song[1]);
				list.add(map);
			}
			br.close();
		} catch (IOException e) {
		}

		ListView mlist = (ListView) findViewById(R.id.mlist);
		// MonthTest expects 8, 15, 18 and 40 rows for the four packages.
		mlist.setAdapter(new SimpleAdapter(this, list, R.layout.activity_month_item_info,
				new String[] { "name", "author" }, new int[] { R.id.name, R.id.author }));
	}

	/**
	 * 退订说明
	 */
	public void onDesc(View v) {
		startActivity(new Intent(this, MonthDescActivity.class));
	}

	/**
	 * 返回事件
	 */
	public void onBack(View v) {
		this.finish();
	}
}
