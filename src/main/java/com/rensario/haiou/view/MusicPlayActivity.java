/*
 * Plays an online song list that arrives as the serializable data extra, starting at the pos
 * extra. play() shows the current map's song and singer, loads its picture, reads its lyric file
 * on a new thread and prepares the player asynchronously; onPrepared then starts playback.
 * Previous and next wrap around the list. lrcRunnable is posted once from onCreate and removed in
 * onDestroy, and every half second it shows the lyric line that covers the current position.
 */
package com.rensario.haiou.view;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensario.haiou.R;
import com.rensario.haiou.model.LyricObject;
import com.rensario.haiou.util.ImageLoader;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 在线音乐播放界面：歌名、歌手、图片和歌词，上一首、下一首、暂停和继续
 * 
 */
public class MusicPlayActivity extends Activity implements MediaPlayer.OnPreparedListener {
	/**
	 * Each map is read by play() for its songName, singerName, albumPicDir, lrcDir and
	 * songListenDir entries.
	 */
	private List<Map<String, String>> maps;
	/**
	 * Index into maps of the current song. The previous and next buttons change it before calling
	 * play().
	 */
	private int pos = 0;
	private MediaPlayer mediaPlayer;
	private TextView tvSongName;
	private TextView tvSingerName;
	private TextView tvLrc;
	private ImageView imgBackground;
	private ImageLoader mImageLoader;
	/**
	 * Replaced with a new list on each song change, never edited in place: play() clears it, and
	 * the parsed list is swapped in later on the main thread.
	 */
	private List<LyricObject> lrcList = new ArrayList<LyricObject>();
	private Handler mHandler = new Handler();

	// 显示播放位置所在的歌词，播放时每0.5秒刷新
	Runnable lrcRunnable = new Runnable() {
		@Override
		public void run() {
			// While paused the shown text stays as it is, but the callback still reschedules
			// itself below.
			if (mediaPlayer.isPlaying()) {
				int time = mediaPlayer.getCurrentPosition();
				for (LyricObject lrc : lrcList) {
					// A line covers begintime up to but not including endtime. When the timestamps
					// increase, at most one line matches; otherwise the last match in list order
					// wins.
					if (time >= lrc.begintime && time < lrc.endtime)
						tvLrc.setText(lrc.lrc);
				}
			}
			mHandler.postDelayed(this, 500);
		}
	};

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_music_play);
		// The cast is unchecked, so the sender must put a serializable List of Map<String,
		// String>.
		maps = (List<Map<String, String>>) getIntent().getSerializableExtra("data");
		pos = getIntent().getIntExtra("pos", 0);

		tvSongName = (TextView) findViewById(R.id.tvMusicPlayerSongName);
		tvSingerName = (TextView) findViewById(R.id.tvMusicPlayerSingerName);
		tvLrc = (TextView) findViewById(R.id.mylrc);
		imgBackground = (ImageView) findViewById(R.id.imgMusicPlayBackground);
		mImageLoader = new ImageLoader(this);
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(this);

		// 上一首
		findViewById(R.id.pre).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// From the first song, previous wraps to the last: with 5 songs, pos 0 becomes 4.
				pos = pos == 0 ? maps.size() - 1 : pos - 1;
				play();
			}
		});
		// 下一首
		findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// From the last song, next wraps to the first: with 5 songs, pos 4 becomes 0.
				pos = pos == maps.size() - 1 ? 0 : pos + 1;
				play();
			}
		});
		// 暂停和继续
		findViewById(R.id.btn_play).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mediaPlayer.isPlaying())
					mediaPlayer.pause();
				else
					mediaPlayer.start();
			}
		});

		play();
		// Posted only here; the runnable keeps reposting itself until onDestroy removes it.
		mHandler.post(lrcRunnable);
	}

	/**
	 * 播放当前歌曲，并在后台读取它的歌词
	 */
	private void play() {
		final Map<String, String> m = maps.get(pos);
		tvSongName.setText(m.get("songName"));
		tvSingerName.setText(m.get("singerName"));
		tvLrc.setText("");
		// Clears the old song's lyrics at once, so nothing stale is shown while the new file
		// loads.
		lrcList = new ArrayList<LyricObject>();
		mImageLoader.DisplayImage(m.get("albumPicDir"), imgBackground, false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<LyricObject> list = readLrc(m.get("lrcDir"));
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Compares map identity. If the user moved to another song before these
						// lyrics arrived, the result is dropped.
						if (maps.get(pos) == m)// 歌曲未切换
							lrcList = list;
					}
				});
			}
		}).start();
		try {
			// reset() returns the player to the idle state, which setDataSource needs after an
			// earlier song was prepared or playing.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(m.get("songListenDir"));
			// Preparation runs asynchronously, and onPrepared starts playback once it completes.
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
	}

	/**
	 * 读取lrc歌词，每行“[mm:ss.xx]歌词”为一句，一句结束于下一句开始
	 * 
	 * @param url
	 * @return
	 */
	private List<LyricObject> readLrc(String url) {
		List<LyricObject> list = new ArrayList<LyricObject>();
		// Groups are minutes, seconds, hundredths and text. A line with no time tag, or with
		// several tags before the text, does not match and is skipped.
		Pattern pattern = Pattern.compile("\\[(\\d+):(\\d+)\\.(\\d+)\\](.*)");
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(new URL(url).openStream(), "UTF-8"));
			String line;
			while ((line = br.readLine()) != null) {
				Matcher matcher = pattern.matcher(line.trim());
				if (!matcher.matches())
					continue;
				LyricObject lrc = new LyricObject();
				// [01:02.50] gives 1*60000 + 2*1000 + 50*10 = 62500 ms. The third group is taken
				// as hundredths, so a three-digit field such as .500 counts as 5000 ms.
				lrc.begintime = Integer.parseInt(matcher.group(1)) * 60000 + Integer.parseInt(matcher.group(2)) * 1000
						+ Integer.parseInt(matcher.group(3)) * 10;
				lrc.endtime = Integer.MAX_VALUE;// 最后一句到歌曲结束
				lrc.timeline = lrc.endtime - lrc.begintime;
				lrc.lrc = matcher.group(4);
				// Each new line closes the one before it: [00:10.00] followed by [00:15.00] gives
				// the first line the range 10000 to 15000.
				if (list.size() > 0) {
					LyricObject last = list.get(list.size() - 1);
					last.endtime = lrc.begintime;
					last.timeline = last.endtime - last.begintime;
				}
				list.add(lrc);
			}
			br.close();
		} catch (Exception e) {
		}
		return list;
	}

	public void onBack(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		mHandler.removeCallbacks(lrcRunnable);
		// The callback is removed before the release, so lrcRunnable cannot query a released
		// player.
		mediaPlayer.release();
		super.onDestroy();
	}
}
