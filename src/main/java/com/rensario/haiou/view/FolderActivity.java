/*
 * Lists folders from MusicUtil.getFolderList, showing each map's name and path in the row layout
 * shared with AlbumActivity. Tapping a row opens MyDownloadActivity with the Folder music type and
 * that folder's path as the key.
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
 * 显示按文件夹分类的所有音乐
 * 
 */
public class FolderActivity extends Activity implements AdapterView.OnItemClickListener {
	ListView lvFolder = null;
	SimpleAdapter adapter = null;
	List<Map<String, String>> list = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_folder);

		list = MusicUtil.getFolderList(this);
		// 显示文件夹名和路径
		lvFolder = (ListView) findViewById(R.id.lvFolder);
		adapter = new SimpleAdapter(this, list, R.layout.activity_song_item_album,
				new String[] {
						"name", "path"
				},
				new int[] {
						R.id.music_name, R.id.singer_name
				});
		lvFolder.setAdapter(adapter);
		lvFolder.setOnItemClickListener(this);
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
			Intent i = new Intent(FolderActivity.this, MyDownloadActivity.class);
			i.putExtra("music_type", MusicType.Folder);
			// The full path is the key. LocalMusicTest expects a folder to list only the files
			// directly inside it, not those in its subfolders.
			i.putExtra("music_key", list.get(position).get("path"));
			startActivity(i);
		}
	}
}
