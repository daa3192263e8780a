/*
 * Opens the monthly package screen from VipActivity, then checks the song list behind each of the
 * four package views and the unsubscribe notes reachable from a package's info screen.
 */
package com.rensario.haiou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.rensario.haiou.view.MonthDescActivity;
import com.rensario.haiou.view.VipActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * 包月：四个包月包的歌曲和退订说明
 */
@RunWith(RobolectricTestRunner.class)
public class MonthTest {
	@Test
	public void eachPackageListsItsPromisedSongs() throws Exception {
		Activity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
		Screens.click(vip, "包月");
		Activity month = Screens.follow(vip);
		int[] ids = { R.id.tvMonth0, R.id.tvMonth1, R.id.tvMonth2, R.id.tvMonth3 };
		// Expected row counts and first song and singer for the packages behind tvMonth0 to
		// tvMonth3, in that order.
		int[] counts = { 8, 15, 18, 40 };
		String[][] first = { { "把酒倒满", "李晓杰" }, { "默", "那英" }, { "爱如潮水", "张信哲" }, { "2002年的第一场雪", "刀郎" } };
		for (int i = 0; i < 4; i++) {
			// Each package click opens its own info screen, whose list is then checked against the
			// expected count and first row.
			month.findViewById(ids[i]).performClick();
			ListView list = (ListView) Screens.follow(month).findViewById(R.id.mlist);
			assertEquals(counts[i], list.getCount());
			assertEquals(first[i][0], Screens.text(list, 0, R.id.name));
			assertEquals(first[i][1], Screens.text(list, 0, R.id.author));
		}
	}

	@Test
	public void descriptionShowsHowToUnsubscribe() throws Exception {
		Activity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
		Screens.click(vip, "包月");
		Activity month = Screens.follow(vip);
		month.findViewById(R.id.tvMonth0).performClick();
		Activity info = Screens.follow(month);
		Screens.click(info, "退订说明");
		Activity desc = Screens.follow(info);
		assertEquals(MonthDescActivity.class, desc.getClass());
		// Only the start of the notes is checked, not the full text.
		assertTrue(((TextView) desc.findViewById(R.id.tv_des)).getText().toString().startsWith("1、退订说明"));
	}
}
