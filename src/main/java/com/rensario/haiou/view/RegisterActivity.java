/*
 * Registers a phone number and password with the server from a background thread and reports the
 * outcome through two Handlers on the main thread. Input is checked in order before anything is
 * sent; MainActivity is then started with request code 1 while the request runs, and
 * finishActivity(1) closes that instance once a reply line has been read. A reply of ok stores the
 * number in Global.userName and in the manyinyue preferences, then opens MainActivity again and
 * finishes this screen; any other reply shows the number-already-exists toast.
 */
package com.rensario.haiou.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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

public class RegisterActivity extends Activity{
	EditText etPhone = null;
	EditText etPass = null;
	EditText etPass2 = null;
	ImageView ivRegister = null;

	//消息队列
	final Handler successHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what -1 is sent by the worker thread after an ok reply; Global.userName is already
			// set by then, so the saved username is the registered number.
			if (msg.what == -1) {
				SharedPreferences sp = getSharedPreferences("manyinyue",MODE_PRIVATE);
				sp.edit().putString("username", Global.userName).commit();
				Toast.makeText(RegisterActivity.this,"注册成功", Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * Constructed with the activity on the main thread, so its toast runs on the main looper even
	 * though the message comes from the worker thread.
	 */
	final Handler existHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == -2) {
				Toast.makeText(RegisterActivity.this, "手机号码已存在",Toast.LENGTH_LONG).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		etPhone = (EditText)this.findViewById(R.id.etRegisterPhone);
		etPass = (EditText)this.findViewById(R.id.etRegisterPass);
		etPass2 = (EditText)this.findViewById(R.id.etRegisterPass2);
		ivRegister = (ImageView)this.findViewById(R.id.ivRegisterRegister);

		//注册
		ivRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks stop at the first failure: the number must be exactly 11 characters, the
				// password at least 6, and both password fields must match, e.g. a 6-character
				// password passes.
				if(etPhone.length()==0){
					Toast.makeText(RegisterActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
					return;
				}
				else if(etPhone.length()!=11){
					Toast.makeText(RegisterActivity.this, "手机号格式错误", Toast.LENGTH_SHORT).show();
					return;
				}
				else if(etPass.length()==0){
					Toast.makeText(RegisterActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();return;
				}
				else if(etPass.length()<6){
					Toast.makeText(RegisterActivity.this, "密码长度必须大于6位", Toast.LENGTH_SHORT).show();
					return;
				}
				else if(etPass2.length()==0){
					Toast.makeText(RegisterActivity.this, "请再次输入密码", Toast.LENGTH_SHORT).show();
					return;
				}
				else if(!etPass.getText().toString().equals(etPass2.getText().toString())){
					Toast.makeText(RegisterActivity.this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
					return;
				}
				else{
					Intent intent = new Intent();
					intent.setClass(RegisterActivity.this, MainActivity.class);
					// Request code 1 ties this launch to the finishActivity(1) call after the
					// reply is read.
					startActivityForResult(intent,1);
					//开始注册
					new Thread(new Runnable(){
						@Override
						public void run(){
							try {
								// 参数需编码，避免特殊字符破坏请求；手机号和密码放在 POST 正文里，不进 URL
								String registerUrl = Global.server + "/manyinyue/register.jsp";
								String params = "user="
										+ URLEncoder.encode(etPhone.getText().toString(), "UTF-8")
										+"&pass="
										+URLEncoder.encode(etPass.getText().toString(), "UTF-8");
								//读取网页
								URL url = new URL(registerUrl);
								URLConnection conn = url.openConnection();
								conn.setDoOutput(true);
								OutputStream os = conn.getOutputStream();
								os.write(params.getBytes("UTF-8"));
								os.close();
								InputStream is = conn.getInputStream();
								InputStreamReader reader = new InputStreamReader(is);
								BufferedReader bd = new BufferedReader(reader);
								// Only the first reply line is read; on an empty body readLine
								// returns null, the equals below throws, and the catch shows the
								// network failure toast.
								String str = bd.readLine();
								bd.close();
								finishActivity(1);
								if(str.equals("ok")){
									Global.userName=etPhone.getText().toString();
									Message msg = new Message();
									msg.what=-1;
									successHandler.sendMessage(msg);
									// The worker thread waits 800 ms after posting the success
									// message, then starts MainActivity and finishes this screen.
									Thread.sleep(800);
									Log.e("haiouyinyue","RegisterActivity-MainActivity");
									Intent intent = new Intent(RegisterActivity.this,MainActivity.class);
									startActivity(intent);
									RegisterActivity.this.finish();
								}
								else {
									Message msg = new Message();
									msg.what = -2;
									existHandler.sendMessage(msg);
								}

							} catch (Exception e) {
								// Toasts must be shown on the main thread, so the failure message
								// goes through runOnUiThread; this path covers network errors and
								// any other exception in the request.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(RegisterActivity.this, "注册失败，请检查网络", Toast.LENGTH_LONG).show();
									}
								});
							}
						}
					}).start();
				}
			}
		});

	}
}
