/*
 * Helpers that let the tests act like a user: find and click a view by its text, build whichever
 * activity was just started with its intent, read text from a list row, and pump the main looper
 * while background threads finish.
 */
package com.rensario.haiou;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/**
 * 测试用：像用户一样点界面、跟着打开的界面走、等后台线程的结果回到主线程
 */
public class Screens {
	/** 处理主线程消息直到条件成立；后台线程的结果经主线程 Handler 送回 */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Up to 500 rounds of 10 ms sleep plus an idle, about five seconds, before the final
		// assert fails.
		for (int i = 0; i < 500 && !condition.call(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.call());
	}

	/** 点击界面上显示 text 的视图 */
	public static void click(Activity activity, String text) {
		// Depth-first search of the whole window, returning the first view whose full text
		// matches; Button is a TextView, so buttons match too.
		View view = find(activity.getWindow().getDecorView(), text);
		assertNotNull("找不到 " + text, view);
		view.performClick();
		// Runs whatever the click posted to the main thread, such as starting an activity.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** 打开刚才被启动的界面 */
	public static Activity follow(Activity from) throws Exception {
		// This takes the intent off the queue, so a second call for the same start gives null.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("没有界面被启动", intent);
		// Builds a new instance of the started class with that intent, so it sees the same extras.
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
				.setup().get();
	}

	/** 列表第 position 行里 id 对应的文字 */
	public static String text(ListView list, int position, int id) {
		// Builds a fresh row on every call rather than reading a visible one.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
