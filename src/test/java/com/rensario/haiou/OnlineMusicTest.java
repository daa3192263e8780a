/*
 * Drives the online music screens under Robolectric against a local HTTP server whose files live
 * in a per-test temporary folder: the chart list with pictures and paging, keyword search across
 * categories, and the player with lyrics, pause and track moves. setUp starts the server, points
 * Global.server at it and records every ShadowMediaPlayer that is created, so a test can take the
 * newest one. The helpers lay files out as category/song/song.suffix, and Screens.waitFor pumps
 * the main looper until background loads post their results.
 */
package com.rensario.haiou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rensario.haiou.model.Global;
import com.rensario.haiou.stub.SongServer;
import com.rensario.haiou.view.MusicPlayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * 在线音乐：榜单、图片、搜索、播放
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineMusicTest {
	/**
	 * Each test gets a fresh, empty root that SongServer serves from, and the rule deletes it
	 * afterwards.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private SongServer server;
	/**
	 * The create listener fills this in creation order, so the last element is the most recently
	 * built player.
	 */
	private List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

	@Before
	public void setUp() throws Exception {
		// This must run before any activity is built, because the song URLs checked later are
		// expected to start with Global.server.
		server = new SongServer(folder.getRoot());
		Global.server = server.address();
		// Fires on every MediaPlayer construction, including players built inside the activities
		// under test.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** 服务器上某首歌的文件：分类/歌名/歌名.后缀 */
	private File file(String category, String song, String suffix) {
		// For example, file("榜单", "X", ".jpg") gives root/榜单/X/X.jpg, which the server returns for
		// the path /song/榜单/X/X.jpg.
		File dir = new File(folder.getRoot(), category + "/" + song);
		dir.mkdirs();
		return new File(dir, song + suffix);
	}

	private void picture(String category, String song) throws Exception {
		// A 20x10 JPEG whose width of 20 is the marker that showsPicture checks.
		ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "jpg", file(category, song, ".jpg"));
	}

	private boolean showsPicture(ImageView view) {
		// True only when the view holds a bitmap 20 pixels wide, meaning the JPEG written by
		// picture; any other drawable, or none, gives false.
		return view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 20;
	}

	private Activity chart(String name) throws Exception {
		// setup runs create, start and resume; the click then starts the screen that follow builds
		// with the same intent.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Screens.click(main, name);
		return Screens.follow(main);
	}

	/** 列表里的歌曲数，不算“更多” */
	private int songs(ListView list) {
		// The "more" row is a footer, so 11 rows with one footer count as 10 songs.
		return list.getCount() - list.getFooterViewsCount();
	}

	@SuppressWarnings("unchecked")
	private Map<String, String> song(ListView list, int position) {
		// Each row is a map of string fields such as songName, singerName, songListenDir and
		// lrcDir.
		return (Map<String, String>) list.getItemAtPosition(position);
	}

	@Test
	public void chartShowsTenSongsWithPicturesAndLoadsMore() throws Exception {
		// Only the first song has a picture on the server, so only row 0's picture is checked.
		picture("榜单", "2002年的第一场雪");
		Activity info = chart("榜单");
		assertEquals("榜单", ((TextView) info.findViewById(R.id.tvMusicTitle)).getText().toString());
		final ListView list = (ListView) info.findViewById(R.id.lvMusicInfo);
		Screens.waitFor(() -> songs(list) == 10);
		assertEquals("2002年的第一场雪", Screens.text(list, 0, R.id.music_name));
		assertEquals("刀郎", Screens.text(list, 0, R.id.singer_name));
		assertEquals("断点", Screens.text(list, 9, R.id.music_name));
		// A null convertView builds a fresh row, and waitFor then polls this same row's ImageView
		// until its picture arrives.
		final ImageView pic = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.singer_pic);
		Screens.waitFor(() -> showsPicture(pic));

		// Each click on the footer loads one more page, taking the list from 10 to 20 to 30 songs.
		for (final int count : new int[] { 20, 30 }) {
			list.getAdapter().getView(list.getCount() - 1, null, list).performClick();// 更多
			Thread.sleep(500);// 后台线程已载入，主线程还没处理
			// The adapter count includes the footer, so before the first page is added it is 10 +
			// 1 = 11 = 20 - 9, and before the second it is 21 = 30 - 9; this proves the new page
			// is only added once the main looper runs.
			assertEquals(count - 9, list.getAdapter().getCount());// 新一页在主线程加入
			Screens.waitFor(() -> songs(list) == count);
		}
		assertEquals("月半小夜曲", Screens.text(list, 29, R.id.music_name));
		// After 30 songs there is nothing further to load, so this click ends with the footer
		// removed and exactly 30 rows.
		list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
		Screens.waitFor(() -> list.getFooterViewsCount() == 0);
		assertEquals(30, list.getCount());
	}

	@Test
	public void searchFindsNameOrSingerInEveryCategory() throws Exception {
		Activity search = chart("搜索");
		Screens.click(search, "搜索");
		// With an empty field no result screen is started; only this toast appears.
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());

		((EditText) search.findViewById(R.id.et_search)).setText("林");
		Screens.click(search, "搜索");
		Activity result = Screens.follow(search);
		assertEquals("搜索", ((TextView) result.findViewById(R.id.tvMusicTitle)).getText().toString());
		final ListView list = (ListView) result.findViewById(R.id.lvMusicInfo);
		// "林" matches either a song name (白桦林) or a singer (林俊杰), and the matches come from two
		// categories.
		Screens.waitFor(() -> songs(list) == 3);
		String[][] expected = { { "小酒窝", "林俊杰", "榜单" }, { "白桦林", "朴树", "金曲" }, { "她说", "林俊杰", "金曲" } };
		for (int i = 0; i < 3; i++) {
			assertEquals(expected[i][0], song(list, i).get("songName"));
			assertEquals(expected[i][1], song(list, i).get("singerName"));
			// The category is percent-encoded in UTF-8, so the app's URLs must carry it in that
			// form for the prefix to match.
			String dir = Global.server + "/song/" + URLEncoder.encode(expected[i][2], "UTF-8") + "/";
			assertTrue(song(list, i).get("songListenDir").startsWith(dir));
			assertTrue(song(list, i).get("lrcDir").startsWith(dir));
		}

		// Builds a new main screen and search screen for the query that has no match.
		search = chart("搜索");
		((EditText) search.findViewById(R.id.et_search)).setText("无此歌");
		Screens.click(search, "搜索");
		ListView none = (ListView) Screens.follow(search).findViewById(R.id.lvMusicInfo);
		// With no count to wait for, the sleep lets the background search finish and idle then
		// delivers its empty result.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, songs(none));
	}

	@Test
	public void playerPlaysMovesPausesAndFollowsLyrics() throws Exception {
		picture("榜单", "2002年的第一场雪");
		// Two timed lines, at 0:00.00 and at 1:00.50, which is 60.5 s in.
		Files.write(file("榜单", "2002年的第一场雪", ".lrc").toPath(), "[ti:2002年的第一场雪]\n[00:00.00]第一句\n[01:00.50]第二句\n"
				.getBytes(StandardCharsets.UTF_8));
		Activity info = chart("榜单");
		final ListView list = (ListView) info.findViewById(R.id.lvMusicInfo);
		Screens.waitFor(() -> songs(list) == 10);
		// Registers a 300000 ms (five minute) duration with a zero preparation delay for each of
		// the 10 URLs, so the shadow player can prepare whichever song it is given.
		for (int i = 0; i < 10; i++)
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song(list, i).get("songListenDir")), new ShadowMediaPlayer.MediaInfo(300000, 0));

		// Tapping row 0 starts MusicPlayActivity, and its intent is used to build the controller
		// below.
		list.performItemClick(null, 0, 0);
		ActivityController<MusicPlayActivity> controller = Robolectric.buildActivity(MusicPlayActivity.class,
				shadowOf(info).getNextStartedActivity()).setup();
		final Activity play = controller.get();
		ShadowMediaPlayer player = players.get(players.size() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2002年的第一场雪", ((TextView) play.findViewById(R.id.tvMusicPlayerSongName)).getText().toString());
		assertEquals("刀郎", ((TextView) play.findViewById(R.id.tvMusicPlayerSingerName)).getText().toString());
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		assertEquals(DataSource.toDataSource(song(list, 0).get("songListenDir")), player.getDataSource());
		Screens.waitFor(() -> showsPicture((ImageView) play.findViewById(R.id.imgMusicPlayBackground)));

		// 歌词随播放位置走
		final TextView lyric = (TextView) play.findViewById(R.id.mylrc);
		// Polls up to 500 times, advancing the clock by 100 ms each round, until the background
		// lyric load shows the first line.
		for (int i = 0; i < 500 && !"第一句".equals(lyric.getText().toString()); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertEquals("第一句", lyric.getText().toString());
		// Moving 61 s forward passes the 60.5 s mark of the second line.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("第二句", lyric.getText().toString());

		// The same button toggles between pause and play.
		play.findViewById(R.id.btn_play).performClick();
		assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
		play.findViewById(R.id.btn_play).performClick();
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());

		// Pairs of button id and expected list index, starting from song 0: next goes to 1, pre
		// goes back to 0, pre from 0 wraps to 9 (the last of 10), and next from 9 wraps to 0. The
		// same player is checked every time, so the screen reuses one MediaPlayer across moves.
		int[][] moves = { { R.id.next, 1 }, { R.id.pre, 0 }, { R.id.pre, 9 }, { R.id.next, 0 } };
		for (int[] move : moves) {
			play.findViewById(move[0]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(song(list, move[1]).get("songName"), ((TextView) play.findViewById(R.id.tvMusicPlayerSongName)).getText().toString());
			assertEquals(DataSource.toDataSource(song(list, move[1]).get("songListenDir")), player.getDataSource());
			assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		}

		// Ending the lifecycle has to release the player, which puts it in END.
		controller.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, player.getState());
	}
}
