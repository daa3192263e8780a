/*
 * Takes a search keyword and opens MusicInfoActivity with index 3, item Global.MUSIC_KEY_GET and
 * the keyword as text, then hides the keyboard and closes itself.
 */
package com.rensario.haiou.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.rensario.haiou.MainActivity;
import com.rensario.haiou.R;
import com.rensario.haiou.model.Global;

public class SearchActivity extends Activity{

	private EditText etSearch = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		etSearch = (EditText) this.findViewById(R.id.et_search);
	}

	/** 后退菜单
	 * @param view
	 */
	public void onBack(View view)
	{
		finish();
	}

	/** 搜索
	 * @param view
	 */
	public void onSearch(View view)
	{
		String searchWord = etSearch.getText().toString();
		// Only completely empty input is rejected; input made only of spaces is passed on as the
		// keyword.
		if(searchWord.equals("")){
			Toast.makeText(this, "请输入关键字", Toast.LENGTH_SHORT).show();
		}else{
			// The intent is built with the static MainActivity.me as its context rather than with
			// this activity.
			Intent intent = new Intent(MainActivity.me,
					MusicInfoActivity.class);
			intent.putExtra("index", 3);
			intent.putExtra("item", Global.MUSIC_KEY_GET);
			intent.putExtra("text", searchWord);
			hideSoft(); //隐藏键盘
			startActivity(intent);
			this.finish();
		}
	}

	private void hideSoft() {
		InputMethodManager methodManager =
				(InputMethodManager) this.getSystemService(
		Context.INPUT_METHOD_SERVICE);
		// The decor view's window token names this window; HIDE_NOT_ALWAYS leaves the keyboard
		// open if it was shown with SHOW_FORCED.
		methodManager.hideSoftInputFromWindow(
				getWindow().getDecorView().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS
		);
	}
}
