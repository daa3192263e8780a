/*
 * Lists artists from MusicUtil.getArtistList with their track counts. A tapped row opens
 * MyDownloadActivity with the Artist type and that artist's name as the key. The row list is kept
 * in a field so that the click handler can read the name back by position.
 */
package com.rensario.haiou.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.rensario.haiou.R;
import com.rensario.haiou.model.MusicType;
import com.rensario.haiou.util.MusicUtil;

import java.util.List;
import java.util.Map;

/**
 * 显示按艺术家分类的所有音乐
 * 
 */
public class ArtistActivity extends Activity implements AdapterView.OnItemClickListener {
	ListView lvArtist = null;
	SimpleAdapter adapter = null;
	List<Map<String, String>> list = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_artist);

		list = MusicUtil.getArtistList(this);
		// 显示艺术家名
		lvArtist = (ListView) findViewById(R.id.lvArtist);
		// Artist name goes into the music_name view and the track count into singer_name.
		adapter = new SimpleAdapter(this, list, R.layout.activity_song_item_album,
				new String[] {
						"name", "count"
				},
				new int[] {
						R.id.music_name, R.id.singer_name
				});
		lvArtist.setAdapter(adapter);
		lvArtist.setOnItemClickListener(this);
	}

	/**
	 * 中间头部返回事件
	 */
	public void onBack(View v) {
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> ada, View view, int position, long id) {
		// Ignores positions outside the list.
		if (list != null && position < list.size()) {
			String name = list.get(position).get("name");
			// Turns the display label back into MediaStore.UNKNOWN_STRING, the stored value, so
			// the artist filter matches those songs.
			if (name.equals("未知艺术家")) {
				name = MediaStore.UNKNOWN_STRING;
			}

			Intent i = new Intent(ArtistActivity.this, MyDownloadActivity.class);
			i.putExtra("music_type", MusicType.Artist);
			i.putExtra("music_key", name);
			startActivity(i);
		}
	}
}
