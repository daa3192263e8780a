/*
 * Builds MainActivity once and checks that it stored itself in MainActivity.me. It then clicks
 * each labelled entry in turn and compares the class of the started activity. Each click's intent
 * is popped right away, so the next check sees only the next launch.
 */
package com.rensario.haiou;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.rensario.haiou.view.AlbumActivity;
import com.rensario.haiou.view.ArtistActivity;
import com.rensario.haiou.view.FolderActivity;
import com.rensario.haiou.view.MusicInfoActivity;
import com.rensario.haiou.view.MyDownloadActivity;
import com.rensario.haiou.view.SearchActivity;
import com.rensario.haiou.view.VipActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void eachEntryOpensItsScreen() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(main, MainActivity.me);
		Object[][] entries = {
				{ "榜单", MusicInfoActivity.class }, { "金曲", MusicInfoActivity.class }, { "流行", MusicInfoActivity.class },
				{ "搜索", SearchActivity.class }, { "菜单", VipActivity.class }, { "我的音乐", MyDownloadActivity.class },
				{ "我的歌手", ArtistActivity.class }, { "我的专辑", AlbumActivity.class }, { "我的目录", FolderActivity.class } };
		for (int i = 0; i < entries.length; i++) {
			Screens.click(main, (String) entries[i][0]);
			Intent intent = shadowOf(main).getNextStartedActivity();
			assertEquals(((Class<?>) entries[i][1]).getName(), intent.getComponent().getClassName());
			// The first three entries are the music categories, and each one's index extra must
			// equal its position: 0, 1 or 2.
			if (i < 3)
				assertEquals(i, intent.getIntExtra("index", -1));
		}
	}
}
