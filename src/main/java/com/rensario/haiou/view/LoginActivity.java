/*
 * Checks the entered phone number and password, then posts them to the login page on Global.server
 * from a background thread. On success it stores the number and moves to the main screen.
 * isClicked blocks repeat taps while a request runs and is reset on each failure path. Failures
 * reach the user through showToast on the UI thread. Success goes through successHandler, which
 * saves the username into shared preferences.
 */
package com.rensario.haiou.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.rensario.haiou.MainActivity;
import com.rensario.haiou.R;
import com.rensario.haiou.model.Global;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class LoginActivity extends Activity {
	EditText etPhone = null;
	EditText etPass = null;
	ImageView ivLogin = null;
	TextView tvRegister = null;

	/**
	 * True while a login request is running; further taps do nothing until a failure clears it.
	 */
	boolean isClicked = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		etPhone = (EditText) findViewById(R.id.etLoginPhone);
		etPass = (EditText) findViewById(R.id.etLoginPass);

		ivLogin = (ImageView) findViewById(R.id.ivLoginLogin);
		ivLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checks run in order: empty, not 11 characters, then empty password. Only the
				// first failing one shows a message and stops the request.
				if (etPhone.length() == 0) {
					Toast.makeText(LoginActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
				} else if (etPhone.length() != 11) {
					Toast.makeText(LoginActivity.this, "手机号格式错误", Toast.LENGTH_SHORT).show();
				} else if (etPass.length() == 0) {
					Toast.makeText(LoginActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
				} else if (!isClicked) {
					isClicked = true;

					new Thread(new Runnable() {

						@Override
						public void run() {
							// Set before the request, so Global.userName holds the entered number
							// even if the login then fails.
							Global.userName = etPhone.getEditableText().toString();
							String pass = etPass.getEditableText().toString();

							try {
								// 手机号和密码放在 POST 正文里，不进 URL
								String url = Global.server + "/manyinyue/login.jsp";
								String params = "user="
										+ URLEncoder.encode(Global.userName, "UTF-8") + "&pass="
										+ URLEncoder.encode(pass, "UTF-8");
								URL url1 = new URL(url);
								URLConnection uc = url1.openConnection();
								// Enabling output makes the HTTP connection send the encoded
								// parameters as a POST body.
								uc.setDoOutput(true);
								OutputStream os = uc.getOutputStream();
								os.write(params.getBytes("UTF-8"));
								os.close();
								InputStream is = uc.getInputStream();
								InputStreamReader isr = new InputStreamReader(is);
								BufferedReader br = new BufferedReader(isr);
								// Only the first response line is checked: any line containing ok
								// counts as success. An empty body gives null here, and the
								// exception lands in the catch below.
								String str = br.readLine();
								br.close();
								if (str.contains("ok")) {
									Message msg = new Message();
									msg.what = -1;
									// The message is handled on the main thread, where the
									// username is saved, while this thread goes on to start the
									// main screen.
									successHandler.sendMessage(msg);
									Intent intent = new Intent(LoginActivity.this, MainActivity.class);
									startActivity(intent);
									LoginActivity.this.finish();
								} else {
									// 登录失败后允许再次点击登录
									isClicked = false;
									showToast("手机号或密码错误");
								}
							} catch (Exception e) {
								// Any network or parsing failure frees the button and shows the
								// network message.
								isClicked = false;
								showToast("登录失败，请检查网络");
							}

						}
					}).start();
				}
			}
		});

		tvRegister = (TextView) findViewById(R.id.tvLoginRegister);
		tvRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
				startActivity(intent);
				LoginActivity.this.finish();
			}
		});
	}

	// 在主线程提示
	private void showToast(final String text) {
		// Toasts must be shown from the UI thread, and the login work runs on a background thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(LoginActivity.this, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	// 登录成功后保存用户名
	final Handler successHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The handler is created with the activity on the UI thread. what -1 marks a
			// successful login, and the number is stored under username in the private manyinyue
			// preferences.
			if (msg.what == -1) {
				SharedPreferences sp = getSharedPreferences("manyinyue", MODE_PRIVATE);
				sp.edit().putString("username", Global.userName).commit();
			}
		}

	};
}
