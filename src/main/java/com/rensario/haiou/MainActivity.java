/*
 * Hosts the main screen. onCreate inflates the layout, stores this instance in the static field me
 * and adds a MyFragment to the viewpager container. onMusic, onSearch and onMenu each start
 * another screen, and onMusic passes the clicked view's tag along as an int extra.
 */
package com.rensario.haiou;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.rensario.haiou.view.MusicInfoActivity;
import com.rensario.haiou.view.MyFragment;
import com.rensario.haiou.view.SearchActivity;
import com.rensario.haiou.view.VipActivity;

/**
 * 主界面：在线音乐分类、搜索、菜单的入口，以及我的音乐碎片
 *
 */
public class MainActivity extends FragmentActivity {
	/**
	 * Set to the most recently created instance in onCreate, and null until the first onCreate
	 * runs.
	 */
	public static MainActivity me = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		me = this;
		getSupportFragmentManager().beginTransaction().add(R.id.viewpager, new MyFragment()).commit();
	}

	/**
	 * 榜单、金曲、流行，tag 为分类序号
	 */
	public void onMusic(View v) {
		Intent intent = new Intent(this, MusicInfoActivity.class);
		// The tag must be a String that holds an integer. MainActivityTest expects 0, 1 and 2 for
		// the three category entries.
		intent.putExtra("index", Integer.parseInt((String) v.getTag()));
		startActivity(intent);
	}

	public void onSearch(View v) {
		startActivity(new Intent(this, SearchActivity.class));
	}

	public void onMenu(View v) {
		startActivity(new Intent(this, VipActivity.class));
	}
}
