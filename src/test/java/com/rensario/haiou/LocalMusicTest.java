/*
 * Robolectric tests for the local music screens. They are backed by a MediaStoreProvider stub
 * registered under the media authority and by empty files in the Music folder on external storage.
 * song() creates a file, scans it into the stub with artist, album, album id and duration, and
 * registers its duration with ShadowMediaPlayer; every player created is captured in players. Each
 * screen is reached from a fresh MainActivity, and songs() waits for loading to end before
 * returning the list.
 */
package com.rensario.haiou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rensario.haiou.model.MusicType;
import com.rensario.haiou.stub.MediaStoreProvider;
import com.rensario.haiou.util.MusicUtil;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地音乐：我的音乐、歌手、专辑、目录，试听、设铃声、删除
 */
@RunWith(RobolectricTestRunner.class)
public class LocalMusicTest {
	private Context context = RuntimeEnvironment.getApplication();
	private File music = new File(Environment.getExternalStorageDirectory(), "Music");
	/**
	 * Filled by the create listener in the order players are built, so the last entry is the
	 * newest player.
	 */
	private List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

	@Before
	public void setUp() {
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		// Creates the Music folder together with one subfolder, which the folder test uses for
		// nested songs.
		new File(music, "周杰伦").mkdirs();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	private File song(String path, String artist, String album, long albumId, int duration) throws Exception {
		File file = new File(music, path);
		file.createNewFile();
		MediaStoreProvider.scan(context, file, artist, album, albumId, duration);
		// MediaInfo with zero preparation delay lets the shadow player prepare at once and
		// complete after the given duration.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(duration, 0));
		return file;
	}

	/** 从主界面点 entry 打开的界面 */
	private Activity open(String entry) throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Screens.click(main, entry);
		return Screens.follow(main);
	}

	/** 歌曲列表载入后的 ListView */
	private ListView songs(final Activity activity) throws Exception {
		// Loading is asynchronous, and the pb view turning GONE marks the list as filled.
		Screens.waitFor(() -> activity.findViewById(R.id.pb).getVisibility() == View.GONE);
		return (ListView) activity.findViewById(R.id.lvMyDownload);
	}

	private void choose(int item) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		// Runs work queued on the main looper, so the chosen item's action completes before the
		// assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void myMusicListsSongsWhoseFileExists() throws Exception {
		Activity empty = open("我的音乐");
		// With no songs, the list is empty and the empty-state text is shown.
		assertEquals(0, songs(empty).getCount());
		assertEquals("暂无歌曲", ((TextView) empty.findViewById(R.id.tv_empty)).getText().toString());

		song("晴天.mp3", "周杰伦", "叶惠美", 1, 269000);
		song("后来.mp3", "刘若英", "我等你", 2, 341500);
		// A scanned row whose file has been deleted, and a row marked as not music, must both be
		// left out, which leaves 2 of the 4 rows.
		song("不见了.mp3", "谁", "无", 3, 1000).delete();
		notMusic(song("铃声.mp3", "谁", "无", 4, 1000));
		Activity activity = open("我的音乐");
		ListView list = songs(activity);
		assertEquals(2, list.getCount());
		assertEquals("晴天.mp3", Screens.text(list, 0, R.id.music_name));
		assertEquals("周杰伦", Screens.text(list, 0, R.id.singer_name));
		// 269000 ms shows as 04:29 and 341500 ms as 05:41, with the half second dropped.
		assertEquals("04:29", Screens.text(list, 0, R.id.duration));
		assertEquals("05:41", Screens.text(list, 1, R.id.duration));

		// 回到界面时重新扫描：新列表在主线程换进去
		song("稻香.mp3", "周杰伦", "魔杰座", 5, 1000);
		// Resuming the activity triggers a rescan.
		new Instrumentation().callActivityOnResume(activity);
		Thread.sleep(500);// 后台线程已载入，主线程还没处理
		assertEquals(2, list.getAdapter().getCount());
		Screens.waitFor(() -> list.getCount() == 3);
	}

	/** 媒体库里不算音乐的音频，如铃声 */
	private void notMusic(File file) {
		// Sets is_music to 0 on the row whose _data matches the file's path.
		ContentValues values = new ContentValues();
		values.put("is_music", 0);
		context.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values, "_data=?", new String[] { file.getAbsolutePath() });
	}

	@Test
	public void singerListsCountsAndOpensOnlyTheirSongs() throws Exception {
		song("晴天.mp3", "周杰伦", "叶惠美", 1, 1000);
		song("稻香.mp3", "周杰伦", "魔杰座", 2, 1000);
		// The raw artist value <unknown> must appear as 未知艺术家, listed here after the named artist
		// with its song count in the second text view.
		song("无名.mp3", "<unknown>", "无", 3, 1000);
		ListView artists = (ListView) open("我的歌手").findViewById(R.id.lvArtist);
		assertEquals(2, artists.getCount());
		assertEquals("周杰伦", Screens.text(artists, 0, R.id.music_name));
		assertEquals("2", Screens.text(artists, 0, R.id.singer_name));
		assertEquals("未知艺术家", Screens.text(artists, 1, R.id.music_name));

		// Row 1 is the unknown artist, so the opened list holds only its single song.
		artists.performItemClick(null, 1, 1);
		ListView list = songs(Screens.follow((Activity) artists.getContext()));
		assertEquals(1, list.getCount());
		assertEquals("无名.mp3", Screens.text(list, 0, R.id.music_name));
	}

	@Test
	public void albumAndFolderOpenOnlyTheirSongs() throws Exception {
		song("周杰伦/晴天.mp3", "周杰伦", "叶惠美", 7, 1000);
		song("周杰伦/东风破.mp3", "周杰伦", "叶惠美", 7, 1000);
		// Two songs share album id 7 and sit in the subfolder; the third sits directly in Music
		// with album id 8.
		song("后来.mp3", "刘若英", "我等你", 8, 1000);

		ListView albums = (ListView) open("我的专辑").findViewById(R.id.lvAlbum);
		assertEquals("叶惠美", Screens.text(albums, 0, R.id.music_name));
		assertEquals("2", Screens.text(albums, 0, R.id.singer_name));
		albums.performItemClick(null, 0, 0);
		ListView list = songs(Screens.follow((Activity) albums.getContext()));
		assertEquals(2, list.getCount());
		assertEquals("东风破.mp3", Screens.text(list, 1, R.id.music_name));

		ListView folders = (ListView) open("我的目录").findViewById(R.id.lvFolder);
		assertEquals(2, folders.getCount());
		// The album lookup takes the id as text. The folder lookup of Music returns only its
		// direct file, not the two in its subfolder.
		assertEquals(2, MusicUtil.getMusicList(context, MusicType.Album, "7").size());
		assertEquals(1, MusicUtil.getMusicList(context, MusicType.Folder, music.getAbsolutePath()).size());
		assertEquals("周杰伦", Screens.text(folders, 0, R.id.music_name));
		// Folder rows show the directory's own name, with the subfolder listed first here.
		assertEquals("Music", Screens.text(folders, 1, R.id.music_name));
		folders.performItemClick(null, 1, 1);
		list = songs(Screens.follow((Activity) folders.getContext()));
		assertEquals(1, list.getCount());
		assertEquals("后来.mp3", Screens.text(list, 0, R.id.music_name));
	}

	@Test
	public void listenPlaysWrapsAndKeepsRecentList() throws Exception {
		// 31 songs, one more than the recent list keeps, so the cap is exercised.
		for (int i = 0; i < 31; i++)
			song(i + ".mp3", "歌手", "专辑", 1, 1000);
		SharedPreferences recentList = context.getSharedPreferences("recent_list", 0);
		// Seeds one earlier entry to check that a new play is put in front of it.
		recentList.edit().putString("recent_list", "[{\"name\":\"上次.mp3\",\"path\":\"/上次.mp3\"}]").commit();
		Activity activity = open("我的音乐");
		ListView list = songs(activity);
		View bar = activity.findViewById(R.id.bom);
		assertEquals(View.GONE, bar.getVisibility());

		list.performItemClick(null, 0, 0);
		choose(0);// 试听铃声
		// The newest shadow player is taken as the one that just started.
		ShadowMediaPlayer player = players.get(players.size() - 1);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		assertEquals(DataSource.toDataSource(new File(music, "0.mp3").getAbsolutePath()), player.getDataSource());
		// The new song takes index 0, which pushes the seeded entry to index 1.
		assertEquals("上次.mp3", new JSONArray(recentList.getString("recent_list", "[]")).getJSONObject(1).getString("name"));

		activity.findViewById(R.id.pre).performClick();// 第一首往前到最后一首
		assertEquals(DataSource.toDataSource(new File(music, "30.mp3").getAbsolutePath()), player.getDataSource());
		activity.findViewById(R.id.next).performClick();// 最后一首往后到第一首
		// 29 more taps of next, starting from song 0, end on song 29.
		for (int i = 1; i < 30; i++)
			activity.findViewById(R.id.next).performClick();
		assertEquals(DataSource.toDataSource(new File(music, "29.mp3").getAbsolutePath()), player.getDataSource());
		// 依次播放 0、30、0、1…29：最近的在前，不重复，最多 30 首
		JSONArray recent = new JSONArray(recentList.getString("recent_list", "[]"));
		assertEquals(30, recent.length());
		assertEquals("29.mp3", recent.getJSONObject(0).getString("name"));
		assertEquals("0.mp3", recent.getJSONObject(29).getString("name"));

		activity.findViewById(R.id.btn_play).performClick();// 停止
		assertEquals(View.GONE, bar.getVisibility());
		assertEquals(ShadowMediaPlayer.State.STOPPED, player.getState());

		// Row 3 starts a fresh play, used to check that completion hides the bar.
		list.performItemClick(null, 3, 3);
		choose(0);
		assertEquals(View.VISIBLE, bar.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));// 播放完毕
		assertEquals(View.GONE, bar.getVisibility());
	}

	@Test
	public void setRingtoneAndNotification() throws Exception {
		File file = song("晴天.mp3", "周杰伦", "叶惠美", 1, 1000);
		ListView list = songs(open("我的音乐"));

		// Each case pairs the expected toast with the MediaStore flag column that the chosen type
		// must set to 1.
		String[][] cases = { { "来电铃声设置成功", "is_ringtone" }, { "消息铃声设置成功", "is_notification" } };
		int[] types = { RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION };
		for (int i = 0; i < 2; i++) {
			list.performItemClick(null, 0, 0);
			choose(1);// 设置铃声
			// In the second dialog, item 0 picks the incoming-call ringtone and item 1 the
			// notification sound, in the same order as types.
			choose(i);
			assertEquals(cases[i][0], ShadowToast.getTextOfLatestToast());
			// The system default for that type must point at the song's media row, whose _data is
			// the file path.
			Uri uri = RingtoneManager.getActualDefaultRingtoneUri(context, types[i]);
			Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
			cursor.moveToFirst();
			assertEquals(file.getAbsolutePath(), cursor.getString(cursor.getColumnIndex("_data")));
			assertEquals(1, cursor.getInt(cursor.getColumnIndex(cases[i][1])));
			cursor.close();
		}
	}

	@Test
	public void deleteRemovesFileAndRow() throws Exception {
		File file = song("晴天.mp3", "周杰伦", "叶惠美", 1, 1000);
		song("后来.mp3", "刘若英", "我等你", 2, 1000);
		ListView list = songs(open("我的音乐"));

		list.performItemClick(null, 0, 0);
		choose(2);// 删除铃声
		// Confirming removes both the file and its list row, leaving only the other song.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(file.exists());
		assertEquals(1, list.getCount());
		assertEquals("后来.mp3", Screens.text(list, 0, R.id.music_name));
	}
}
