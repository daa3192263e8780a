/*
 * Lists albums from MusicUtil.getAlbumList, showing each map's name and count in the two text
 * views of a row layout shared with FolderActivity. Tapping a row opens MyDownloadActivity with
 * the Album music type and that album's id as the key.
 */
package com.rensario.haiou.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
 * 显示按专辑分类的所有音乐
 * 
 */
public class AlbumActivity extends Activity implements AdapterView.OnItemClickListener {
	ListView lvAlbum = null;
	SimpleAdapter adapter = null;
	List<Map<String, String>> list = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album);

		list = MusicUtil.getAlbumList(this);
		// 显示专辑名和歌曲数
		lvAlbum = (ListView) findViewById(R.id.lvAlbum);
		adapter = new SimpleAdapter(this, list, R.layout.activity_song_item_album,
				new String[] {
						"name", "count"
				},
				new int[] {
						R.id.music_name, R.id.singer_name
				});
		lvAlbum.setAdapter(adapter);
		lvAlbum.setOnItemClickListener(this);
	}

	/**
	 * 中间头部返回事件
	 */
	public void onBack(View v) {
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> ada, View view, int position, long id) {
		// Guards against a null list or a position past its end; in either case the tap does
		// nothing.
		if (list != null && position < list.size()) {
			Intent i = new Intent(AlbumActivity.this, MyDownloadActivity.class);
			i.putExtra("music_type", MusicType.Album);
			// The album's id entry is the key. LocalMusicTest expects album id 7 to return the two
			// songs scanned with that id.
			i.putExtra("music_key", list.get(position).get("id"));
			startActivity(i);
		}
	}
}
