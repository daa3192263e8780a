/*
 * Registers a media provider with two empty song files, starts the song server, points
 * Global.server at it, launches MainActivity and prints every visible TextView, depth first.
 */
package com.rensario.haiou.stub;

import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensario.haiou.MainActivity;
import com.rensario.haiou.model.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/**
 * 启动器：在 Robolectric 里做设备的那一份工作——注册媒体库替身并登记两首歌，
 * 启动服务器替身并把服务器设置指向它——然后启动 MainActivity，打印界面上的文字。
 * 运行：mvn -q test -Dtest=HaiouStart（名字不合测试的命名，普通的测试运行不会选中它）
 */
@RunWith(RobolectricTestRunner.class)
public class HaiouStart {
	@Test
	public void start() throws Exception {
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		File dir = new File(Environment.getExternalStorageDirectory(), "Music");
		dir.mkdirs();
		for (String name : new String[] { "晴天.mp3", "七里香.mp3" }) {
			File song = new File(dir, name);
			song.createNewFile();
			MediaStoreProvider.scan(RuntimeEnvironment.getApplication(), song, "周杰伦", "叶惠美", 1, 240000);
		}
		SongServer server = new SongServer(Files.createTempDirectory("song").toFile());
		Global.server = server.address();

		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		print(activity.getWindow().getDecorView());
		server.stop();
	}

	private void print(View view) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE)
			System.out.println(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
