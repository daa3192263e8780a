/*
 * Lists audio files from the device media library, optionally narrowed by the music_type and
 * music_key extras to one album, artist or folder, and lets the user play a track, set it as call
 * or message ringtone, or delete it. onResume starts a background scan that builds rows off the
 * main thread and posts them through mHandler, where they replace the contents of maps, the list
 * the SimpleAdapter is bound to. Playback uses one MediaPlayer and the shared index cur_pos, which
 * the item dialog and the next and previous buttons set before calling playCurPos. Each successful
 * play is pushed to a static recent list of at most 30 entries, saved as JSON in SharedPreferences
 * and read back in onCreate.
 */
package com.rensario.haiou.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.rensario.haiou.R;
import com.rensario.haiou.model.MusicType;
import com.rensario.haiou.tool.ToolHelper;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyDownloadActivity extends Activity implements
	AdapterView.OnItemClickListener,MediaPlayer.OnCompletionListener {

	private Activity mActivity;
	private ListView mListView;

	private MediaPlayer mediaPlayer; //媒体播放器对象
	private SimpleAdapter adapter;
	/**
	 * Backing list of the SimpleAdapter; each row map holds name, singer, path and duration
	 * strings, and it is only changed on the main thread, each time followed by
	 * notifyDataSetChanged.
	 */
	private List<Map<String, String>> maps = new ArrayList<Map<String, String>>();
	private ProgressBar pbBar;
	/**
	 * Index into maps of the current track; only the wraparound in the next and previous handlers
	 * checks it against the list size, so an out-of-range value ends in the failure toast of
	 * playCurPos.
	 */
	private int cur_pos = 0;
	private TextView tvEmpty;

	private ImageView btn_pause; //控制按钮
	private ImageView btn_next;//向后加按钮
	private ImageView btn_pre; //向前减按钮
	private int musicType = MusicType.Music;
	private String musicKey = "";
	/**
	 * Used both as the SharedPreferences file name and as the key of the JSON string stored inside
	 * it.
	 */
	private String spName = "recent_list";

	private RelativeLayout rl_bom;//底部悬浮播放条

	@Override
	public void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.activity_my_download);
		// If music_key is absent musicKey becomes null; the album, artist and folder filters then
		// match no row, since equals(null) is false.
		musicType = getIntent().getIntExtra("music_type", MusicType.Music);
		musicKey = getIntent().getStringExtra("music_key");
		mActivity = this;
		cur_pos = 0;

		//读回保存的最近播放，进程重启后接着记录
		recentList.clear();
		// Entries are rebuilt with only name and path; a JSONException stops the loop and keeps
		// the entries read before it, so a corrupt string gives an empty or shortened list instead
		// of a crash.
		try {
			JSONArray jsonArray = new JSONArray(getSharedPreferences(spName, Activity.MODE_PRIVATE).getString(spName, "[]"));
			for (int i = 0; i < jsonArray.length(); i++) {
				Map<String, String> entry = new HashMap<String, String>();
				entry.put("name", jsonArray.getJSONObject(i).optString("name"));
				entry.put("path", jsonArray.getJSONObject(i).optString("path"));
				recentList.add(entry);
			}
		} catch (JSONException e) {
		}

		//监听音乐播放完毕事件
		try {
			// If creating or configuring the player throws, mediaPlayer may be left null;
			// playCurPos then fails inside its try and shows its toast.
			mediaPlayer = new MediaPlayer(); //创建媒体播放器对象
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(this);
		} catch (Exception e) {

		}

		mListView = (ListView) findViewById(R.id.lvMyDownload);
		// The name, singer and duration keys of each row map fill the three text views of the item
		// layout; path stays in the map without being shown.
		adapter = new SimpleAdapter(this, maps,
						R.layout.activity_song_item_ex, new String[] {
								"name", "singer", "duration" }, new int[] {
								R.id.music_name, R.id.singer_name, R.id.duration });
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
		pbBar = (ProgressBar) findViewById(R.id.pb);
		tvEmpty = (TextView) findViewById(R.id.tv_empty);
		// The empty view appears whenever maps is empty, also before the first scan finishes; its
		// text is set only once a scan finds nothing or fails.
		mListView.setEmptyView(tvEmpty);
		rl_bom = (RelativeLayout) findViewById(R.id.bom);

		//下一首
		btn_next = (ImageView) findViewById(R.id.next);
		btn_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Wraps from the last row to the first, e.g. with 5 songs index 4 becomes 0. With
				// an empty list size-1 is -1, so cur_pos moves from 0 to 1 and playCurPos reports
				// it cannot play.
				if(cur_pos == maps.size() - 1)
					cur_pos = 0;
				else
					cur_pos += 1;
				playCurPos();
			}
		});

		//播放暂停
		btn_pause = (ImageView) findViewById(R.id.btn_play);
		btn_pause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// stop is used rather than pause, so the track cannot be resumed; the next play
				// goes through reset in playCurPos.
				if(mediaPlayer != null)
					mediaPlayer.stop();
				rl_bom.setVisibility(View.GONE);
			}
		});

		//上一首
		btn_pre = (ImageView) findViewById(R.id.pre);
		btn_pre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Wraps from the first row to the last, e.g. with 5 songs index 0 becomes 4.
				if(cur_pos == 0)
					cur_pos = maps.size()-1;
				else
					cur_pos-=1;
				playCurPos();
			}
		});
		super.onCreate(savedInstanceState);
}

	@Override
	protected void onResume() {
		super.onResume();

		pbBar.setVisibility(View.VISIBLE);
		// Every resume starts a fresh scan on a new thread, so the list is reloaded each time the
		// screen comes back to the front.
		new Thread(getSongRunnable).start();
	}

	/**
	 * Created on the main thread while the activity is constructed, so it is bound to the main
	 * looper and the runnables posted by the scan thread run there.
	 */
	private Handler mHandler = new Handler();
	Runnable getSongRunnable = new Runnable() {
		@Override
		public void run() {
			//扫描结果先放在本线程的列表里，到主线程再换进 maps
			final List<Map<String, String>> songs = new ArrayList<Map<String, String>>();
			Cursor cursor = null;
			try {
				ContentResolver resolver = getContentResolver();
				//获取存放外部存储卡存储设备音乐的媒体库列表，只取音乐
				cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
						null, MediaStore.Audio.Media.IS_MUSIC + "!=0",
						null, null);
				if (cursor != null) {
					while (cursor.moveToNext()) {

						// _data holds the file path; getColumnIndexOrThrow makes a missing column
						// throw, which lands in the catch and shows the empty message.
						String path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
						if(!fileIsExists(path)){
							continue;  // 文件不存在直接跳过
						}
						// Album compares musicKey with album_id, Artist with artist, Folder with
						// the parent directory; any other type keeps every music row whose file
						// exists.
						if (musicType == MusicType.Album){
							String albumId =  cursor.getString(cursor.getColumnIndex("album_id"));
							if(!albumId.equals(musicKey))
								continue;
						}
						else if(musicType == MusicType.Artist) {
							String artist =  cursor.getString(cursor.getColumnIndex("artist"));
							if(!artist.equals(musicKey))
								continue;
						}
						else if(musicType == MusicType.Folder) {
							// The folder is the path up to its last separator, e.g.
							// /sdcard/Music/a.mp3 gives /sdcard/Music, which must equal musicKey
							// exactly.
							String folder = path.substring(0,path.lastIndexOf((File.separator)));
							if(!folder.equals(musicKey))
								continue;
						}
						//获取歌曲名称
						String name = cursor.getString(cursor.getColumnIndex("_display_name"));
						//获取歌曲演唱者
						String singer = cursor.getString(cursor.getColumnIndex("artist"));
						//获取歌曲文件的时长
						int duration = cursor.getInt(cursor
								.getColumnIndexOrThrow("duration"));

						//转换格式
						String du = ToolHelper.getDuration(duration);
						// Each row also carries path, which playback, ringtone setting and delete
						// read back by list position.
						Map<String, String> map = new HashMap<String, String>();
						map.put("name", name);
						map.put("singer", singer);
						map.put("path", path);
						map.put("duration", du);
						songs.add(map);
					}
				}
				//deal with list at android main thread
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Rows are swapped into maps only here on the main thread, so the adapter
						// never sees the list change mid-scan.
						pbBar.setVisibility(View.GONE);
						maps.clear();
						maps.addAll(songs);
						if (maps.size() == 0) {
							tvEmpty.setText("暂无歌曲");
						}
						adapter.notifyDataSetChanged();
					}
				});
			} catch (Exception e) {
				// Any exception during the scan, e.g. a missing column, leaves maps as it was and
				// only hides the progress bar and sets the empty text.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						pbBar.setVisibility(View.GONE);
						tvEmpty.setText("暂无歌曲");
					}
				});
			} finally {
				// Closed in finally so the cursor is released on both the success and the failure
				// path.
				if (cursor != null)
					cursor.close();
			}
		}
	};

	@Override
	public void onDestroy() {
		// The null check covers a player that was never created; nulling it makes a second call
		// skip release.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	@Override
	public void onCompletion(MediaPlayer arg0) {
		// Hides the bottom bar when a track ends; playback does not advance to the next row by
		// itself.
		rl_bom.setVisibility(View.GONE);
	}

	/**
	 * Plays maps[cur_pos] from the start: reset clears any earlier or stopped source so
	 * setDataSource is allowed, and prepare blocks until the file is ready. Only after start
	 * succeeds is the track added to the recent list; any failure, including an out-of-range index
	 * or a JSON error while saving, hides the bar and shows the cannot-play toast.
	 */
	private void playCurPos() {
		try {
			Map<String, String> m = maps.get(cur_pos);
			mediaPlayer.reset();
			mediaPlayer.setDataSource(m.get("path"));
			mediaPlayer.prepare();
			mediaPlayer.start();   //开始播放
			//add to recent play
			insertRecentList(m);
		} catch (Exception e) {
			rl_bom.setVisibility(View.GONE);
			Toast.makeText(mActivity, "无法播放", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Accepts a path whose text ends with mp3, case-sensitive, so a name ending in .MP3 is
	 * rejected.
	 */
	FileFilter fileFilter = new FileFilter() {
		@Override
		public boolean accept(File file) {
			String path = file.getPath();
			if(path.endsWith("mp3")) {
				return true;
			}
			return false;
		}
	};

	/**
	 * Static, so one recent list is shared by every instance of this activity in the process;
	 * onCreate clears it and reloads it from SharedPreferences.
	 */
	private static List<Map<String, String>> recentList = new ArrayList<Map<String, String>>();

	/**
	 * Moves m to the front and rewrites the whole list. An entry with the same path is removed
	 * first, so replaying it does not trigger the cap: with 30 entries, replaying a listed song
	 * gives 29 then 30 again, while a new song first drops the last, oldest entry.
	 */
	private void insertRecentList(Map<String, String> m) throws JSONException {
		String path = m.get("path");
		for(int i = 0;i < recentList.size();i++){
			String p = recentList.get(i).get("path");
			if(p.equals(path)){
				recentList.remove(i);
				break;
			}
		}
		if(recentList.size() >= 30){ //most 30 records
			int idx = recentList.size()-1;   //移除最老的记录
			recentList.remove(idx);
		}

		//insert to first
		recentList.add(0, m);

		SharedPreferences sp = this.getSharedPreferences(spName, Activity.MODE_PRIVATE);
		JSONArray jsonArray = new JSONArray();
		for(int i=0;i<recentList.size();i++){
			Map<String, String> entry = recentList.get(i);
			JSONObject o = new JSONObject();
			o.put("name", entry.get("name"));
			o.put("path", entry.get("path"));
			o.put("size", entry.get("size"));
			jsonArray.put(o);
		}
		SharedPreferences.Editor editor = sp.edit();
		String spData = jsonArray.toString();
		editor.putString(spName, spData);
		// commit writes synchronously on the calling thread, which here is the main thread after
		// each play.
		editor.commit();
	}

	/**
	 * Returns false both for a missing file and for any exception, e.g. a null path, for which the
	 * File constructor throws.
	 */
	public boolean fileIsExists(String strFile) {
		try {
			File f = new File(strFile);
			if (f.exists())
				return true;
		} catch (Exception e) {

		}
		return false;
	}

	/**
	 * 后退菜单
	 *
	 * @param view
	 */
	public void onBack(View view) {
		finish();
	}

	/**
	 * Shows a three-choice menu for the tapped row: preview, set as ringtone, or delete. position
	 * is kept in pos and read again when a choice is made, so it indexes maps as it is at that
	 * later moment.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
	   long id) {
		final int pos = position;
		String[] items = { "试听铃声", "设置铃声", "删除铃声" };
		new AlertDialog.Builder(mActivity)
			.setIcon(android.R.drawable.ic_dialog_info)
			.setTitle("铃声[" + maps.get(pos).get("name") + "]操作")
			.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:    //播放当前音乐
					// Preview goes through the same playback path as the buttons, so the previewed
					// row becomes the position next and previous move from.
					cur_pos = pos;
					rl_bom.setVisibility(View.VISIBLE);
					playCurPos();
					break;
				case 1:
					String[] ringTypes = { "设为来电铃声", "设为短信铃声" };
					new AlertDialog.Builder(mActivity)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setTitle("设置铃声")
						.setItems(ringTypes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The first choice sets the incoming-call ringtone, the second the
							// notification sound used for messages.
							if (which == 0){
								String path = maps.get(pos).get("path");
								setMyRingtone(path); //设置来电铃声
							}
							else {
								String path = maps.get(pos).get("path");
								setMyNotification(path);//设置短信铃声
							}
						}
					}).setNegativeButton("取消", null).create().show();
					break;
				case 2:
					new AlertDialog.Builder(mActivity)
					.setTitle("确定删除吗？")
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
								try {
										String path = maps.get(pos).get("path");
										File file = new File(path);
										// A file that is already gone is left alone, with no toast
										// and the row kept; the row is removed from maps only
										// after delete returns true.
										if (file.exists()) {
											if (file.delete()) {
												maps.remove(pos);
												adapter.notifyDataSetChanged();
											} else
												Toast.makeText(mActivity, "删除失败", Toast.LENGTH_SHORT).show();
										}
									} catch (Exception e) {
										Toast.makeText(mActivity, "删除失败", Toast.LENGTH_SHORT).show();
									}
									}
								}).setNegativeButton("取消", null).create().show();
					break;
				}
			}
		}).setNegativeButton("取消", null).create().show();
	}

	/**
	 * 设置来电铃声
	 */
	public void setMyRingtone(String path) {
		File sdfile = new File(path);
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, sdfile.getAbsolutePath());
		values.put(MediaStore.MediaColumns.TITLE, sdfile.getName());
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
		values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
		values.put(MediaStore.Audio.Media.IS_ALARM, false);
		// IS_MUSIC false takes effect only when a new row is inserted; saveToMediaStore drops it
		// on update.
		values.put(MediaStore.Audio.Media.IS_MUSIC, false);

		Uri newUri = saveToMediaStore(sdfile, values);
		// The default ringtone is changed only when the media library returned a row uri; the
		// toast reports either outcome.
		if (newUri != null)
			RingtoneManager.setActualDefaultRingtoneUri(mActivity, RingtoneManager.TYPE_RINGTONE, newUri);

		Toast.makeText(mActivity.getApplicationContext(), newUri != null ? "来电铃声设置成功" : "来电铃声设置失败", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 设置短信铃声
	 */
	public void setMyNotification(String path) {
		File sdfile = new File(path);
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, sdfile.getAbsolutePath());
		values.put(MediaStore.MediaColumns.TITLE, sdfile.getName());
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
		values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
		values.put(MediaStore.Audio.Media.IS_ALARM, false);
		values.put(MediaStore.Audio.Media.IS_MUSIC, false);

		// Same flow as setMyRingtone, but with the notification flag set and TYPE_NOTIFICATION as
		// the target.
		Uri newUri = saveToMediaStore(sdfile, values);
		if (newUri != null)
			RingtoneManager.setActualDefaultRingtoneUri(mActivity,RingtoneManager.TYPE_NOTIFICATION, newUri);

		Toast.makeText(mActivity.getApplicationContext(), newUri != null ? "消息铃声设置成功" : "消息铃声设置失败", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 媒体库已有该文件时更新那一行（仍算音乐），否则加入一行；返回其 uri，失败为 null
	 */
	private Uri saveToMediaStore(File sdfile, ContentValues values) {
		// Picks the audio table that matches this path, then looks for a row whose DATA column
		// equals the absolute path.
		Uri uri = MediaStore.Audio.Media.getContentUriForPath(sdfile.getAbsolutePath());
		ContentResolver resolver = mActivity.getContentResolver();
		Cursor cursor = resolver.query(uri, new String[] { MediaStore.MediaColumns._ID },
				MediaStore.MediaColumns.DATA + "=?", new String[] { sdfile.getAbsolutePath() }, null);
		try {
			if (cursor == null || !cursor.moveToFirst())
				return resolver.insert(uri, values);
			Uri newUri = ContentUris.withAppendedId(uri, cursor.getLong(0));
			// Removing IS_MUSIC keeps an existing row counted as music, so it still passes the
			// IS_MUSIC filter of the scan in getSongRunnable.
			values.remove(MediaStore.Audio.Media.IS_MUSIC);
			// update returns the number of rows changed; zero is reported as failure by returning
			// null.
			return resolver.update(newUri, values, null, null) > 0 ? newUri : null;
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}
}
