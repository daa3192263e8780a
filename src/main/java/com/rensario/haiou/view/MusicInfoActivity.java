/*
 * Shows one category of a fixed in-memory song catalogue, or search results across all three
 * categories, as a paged list, and opens the player on a tapped song. onCreate reads the category
 * index and search text from the intent, sets up the list with a "load more" footer, and starts
 * the shared runnable on a worker thread. Each footer click advances current_page and starts the
 * runnable again. The runnable builds that page's song maps with server URLs and posts them to the
 * main thread, where they join the list the adapter shows. Tapping a row passes the whole list and
 * the position to MusicPlayActivity.
 */
package com.rensario.haiou.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rensario.haiou.R;
import com.rensario.haiou.model.Global;
import com.rensario.haiou.model.MusicAdapter;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MusicInfoActivity extends Activity implements
		AdapterView.OnItemClickListener {

	private TextView tvMusicTitle;
	private ListView mListView;
	private MusicAdapter adapter;
	/**
	 * Rows shown by the adapter; they are changed only on the main thread, and the whole list is
	 * handed to the player on a tap.
	 */
	private List<Map<String, String>> maps;
	private Activity mActivity;
	private View view_loadmore;
	private ProgressBar pb_loadmore;
	private TextView tv_more;
	/**
	 * Last page requested: pages 1 to 3 load ten songs each, and 4 means everything is shown; a
	 * search starts at 3.
	 */
	private int current_page = 1;
	private Handler mHandler = new Handler();
	/**
	 * Chosen by the caller: 0 to 2 pick a row of names and singers, and 3 means a search over all
	 * rows.
	 */
	private int index = 0;
	private int item = Global.MUSIC_CHART_GET;
	/**
	 * Search keyword, replaced from the intent in onCreate and read only when index is 3.
	 */
	private String text = "117";
	private String type = "2";
	/**
	 * URL path segments for the three categories, in the same order as the rows of names and
	 * singers.
	 */
	private String[] titles = new String[] { URLEncoder.encode("榜单"),
			URLEncoder.encode("金曲"), URLEncoder.encode("流行") };
	/**
	 * names[c][i] and singers[c][i] describe the same song, so both tables must keep matching
	 * lengths and order.
	 */
	private String[][] names = new String[][] {
			{ "2002年的第一场雪", "安和桥", "宠爱", "匆匆那年", "大海", "大约在冬季", "等你等到我心痛",
					"帝都", "东风破", "断点", "方圆几里", "红玫瑰", "红色高跟鞋", "两个人的回忆一个人过", "南方姑娘",
					"你的背包", "年轮", "偏爱", "七里香", "晴天", "三万英尺", "山丘", "社会摇", "甜蜜蜜", "小酒窝",
					"心如刀割", "勋章", "一半", "有何不可", "月半小夜曲" },
			{ "把酒倒满", "白桦林", "不分手的恋爱", "丑八怪", "过客", "李白", "凉凉", "模特", "默", "你给我听好",
					"你还要我怎样", "逆流成河", "偏偏喜欢你", "认真的雪", "三生三世", "殇雪", "绅士", "她说", "吻别",
					"小幸运", "心墙", "演员", "夜空中最亮的星", "一人饮酒醉", "一生有你", "以后的以后", "有点甜",
					"再遇不到你这样的人", "在人间", "走着走着就散了" },
			{ "爱如潮水", "白狐", "稻香", "独角戏", "断桥残雪", "多幸运", "后来", "回忆那么伤", "回忆总想哭",
					"简单爱", "讲不出再见", "没有你陪伴真的好孤单", "南山南", "怒放的生命", "泡沫", "朋友的酒",
					"青花瓷", "十年", "水手", "想太多", "小情歌", "一路上有你", "意外", "约定", "再见只是陌生人",
					"咱们结婚吧", "征服", "致爱", "走天涯", "最熟悉的陌生人" } };
	private String[][] singers = new String[][] {
			{ "刀郎", "宋冬野", "TFBOYS", "王菲", "张雨生", "齐秦", "张学友", "萌萌哒天团", "周杰伦", "张敬轩",
					"薛之谦", "陈奕迅", "蔡健雅", "庄心妍", "赵雷", "陈奕迅", "张碧晨", "张芸京", "周杰伦", "周杰伦",
					"迪克牛仔", "李宗盛", "萧全", "邓丽君", "林俊杰", "张学友", "鹿晗", "薛之谦", "许嵩", "李克勤" },
			{ "李晓杰", "朴树", "汪苏泷", "薛之谦", "阿涵", "李荣浩", "杨宗纬&张碧晨", "李荣浩", "那英",
					"陈奕迅", "薛之谦", "金南玲", "陈百强", "薛之谦", "张杰", "云菲菲", "薛之谦", "林俊杰",
					"张学友", "田馥甄", "郭静", "薛之谦", "逃跑计划乐队", "天佑", "水木年华", "庄心妍", "汪苏泷",
					"庄心妍", "王建房", "庄心妍" },
			{ "张信哲", "陈瑞", "周杰伦", "许茹芸", "许嵩", "韩安旭", "刘若英", "孙子涵", "南宫嘉骏&姜玉阳",
					"周杰伦", "谭咏麟", "梦然", "马頔", "汪峰", "邓紫棋", "李晓杰", "周杰伦", "陈奕迅", "郑智化",
					"李玖哲", "苏打绿", "张学友", "薛之谦", "周蕙", "庄心妍", "齐晨", "那英", "鹿晗", "降央卓玛",
					"萧亚轩" } };

	// Adds the next page of ten songs, or drops the footer once all three pages are shown
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Values 1 to 3 load a page; the click that raises current_page to 4 reaches the else
			// branch.
			if (current_page < 4) {
				// 本页的歌曲先放在 page 里，到主线程再加进 adapter 的列表
				final List<Map<String, String>> page = new ArrayList<Map<String, String>>();
				// Page n fills entries (n-1)*10 to n*10-1, so page 2 adds indices 10 to 19; each
				// row of names and singers holds 30 entries, enough for pages 1 to 3.
				// 搜索（index 为 3）一次取三个分类中歌名或歌手含关键字的全部歌曲
				for (int cat = index % 3; cat < (index == 3 ? 3 : index + 1); cat++)
				for (int i = index == 3 ? 0 : (current_page - 1) * 10; i < (index == 3 ? names[cat].length : current_page * 10); i++) {
					// For index 1 on page 2, the loops cover only category 1, positions 10 to 19.
					// For index 3 they cover categories 0 to 2 and all 30 positions of each, and
					// this test keeps only songs whose name or singer contains text.
					if (index == 3 && !names[cat][i].contains(text) && !singers[cat][i].contains(text))
						continue;
					Map<String, String> map = new HashMap<String, String>();
					// musicId and singerId are positions within one category, so search results
					// from different categories can share an id.
					map.put("musicId", String.valueOf(i));
					// The one-argument encode uses the platform default charset, UTF-8 on Android;
					// the same encoded name serves as both folder and file name.
					String encodedName = URLEncoder.encode(names[cat][i]);
					map.put("count", "1");
					map.put("price", "1");
					map.put("songName", names[cat][i]);
					map.put("singerName", singers[cat][i]);
					map.put("singerId", String.valueOf(i));
					// Album and singer pictures share one path,
					// server/song/category/name/name.jpg; the mp3 and lrc paths differ only in
					// extension.
					map.put("albumPicDir", Global.server + "/song/"
							+ titles[cat] + "/" + encodedName + "/" + encodedName + ".jpg");
					map.put("singerPicDir", Global.server + "/song/"
							+ titles[cat] + "/" + encodedName + "/" + encodedName + ".jpg");
					map.put("crbtListenDir", "");
					map.put("ringListenDir", "");
					map.put("songListenDir", Global.server + "/song/"
							+ titles[cat] + "/" + encodedName + "/" + encodedName + ".mp3");
					map.put("lrcDir", Global.server + "/song/"
							+ titles[cat] + "/" + encodedName + "/" + encodedName + ".lrc");
					page.add(map);
				}
				// This runs on a worker thread, so list and view changes are posted to the Handler,
				// which was created with the activity on the main thread.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Restores the footer after the click showed the progress bar and hid the
						// text.
						view_loadmore.setVisibility(View.VISIBLE);
						pb_loadmore.setVisibility(View.GONE);
						tv_more.setVisibility(View.VISIBLE);
						// maps is the same list the adapter was built with, so adding here and
						// notifying makes the new rows appear.
						maps.addAll(page);
						adapter.notifyDataSetChanged();
					}
				});
			} else {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// With the footer gone, no further load can be started.
						mListView.removeFooterView(view_loadmore);
					}
				});
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_music_info);
		mActivity = this;
		item = getIntent().getIntExtra("item", Global.MUSIC_CHART_GET);
		// May be null when the caller sends no text; the runnable reads it only for a search.
		text = getIntent().getStringExtra("text");
		index = getIntent().getIntExtra("index", 0);
		if (index == 3)
			current_page = 3;// 搜索结果一次载入，再点更多即移除
		String title = "";
		// Index 3 and any other unexpected value get the search title.
		switch (index) {
		case 0:
			title = "榜单";
			break;
		case 1:
			title = "金曲";
			break;
		case 2:
			title = "流行";
			break;
		default:
			title = "搜索";
			break;
		}
		LayoutInflater inflater = (LayoutInflater) getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		tvMusicTitle = (TextView) findViewById(R.id.tvMusicTitle);
		tvMusicTitle.setText(title);

		mListView = (ListView) findViewById(R.id.lvMusicInfo);
		view_loadmore = inflater.inflate(
				R.layout.activity_load_more, null);

		// Added before setAdapter, which older Android versions require for footer views.
		mListView.addFooterView(view_loadmore);
		mListView.setOnItemClickListener(this);

		maps = new ArrayList<Map<String, String>>();
		adapter = new MusicAdapter(maps, mActivity, true);
		mListView.setAdapter(adapter);

		pb_loadmore = (ProgressBar) view_loadmore.findViewById(R.id.pb_load);
		tv_more = (TextView) view_loadmore.findViewById(R.id.tv_more);
		view_loadmore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pb_loadmore.setVisibility(View.VISIBLE);
				tv_more.setVisibility(View.GONE);
				// The page advances before the worker starts, so each click loads the next ten
				// songs; the third click removes the footer instead.
				current_page++;
				new Thread(runnable).start();
			}
		});
		maps.clear();
		// Loads page 1, or for a search the full result set, since current_page is already 3.
		new Thread(runnable).start();
	}

	/**
	 * Closes the screen and returns to the previous activity.
	 */
	public void onBack(View v) {
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(mActivity, MusicPlayActivity.class);
		// An ArrayList of HashMaps is serializable, so the list travels as one extra. position
		// indexes straight into maps because the list has no header views.
		intent.putExtra("data", (Serializable) maps);
		intent.putExtra("pos", position);
		startActivity(intent);
	}

}
