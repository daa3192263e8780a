/*
 * Robolectric tests for registration, login and the member menu. Each test uses a SongServer on a
 * fresh temporary folder, and its address is placed in Global.server. Helpers fill EditTexts by
 * id, read the saved username from the manyinyue preferences and pop the class name of the next
 * started activity. Registration and login each walk through a table of invalid inputs, expecting
 * a given toast for each, then cover the server paths. The menu test visits each VipActivity
 * entry, including both answers to the exit confirmation.
 */
package com.rensario.haiou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.rensario.haiou.model.Global;
import com.rensario.haiou.stub.SongServer;
import com.rensario.haiou.view.LoginActivity;
import com.rensario.haiou.view.MonthActivity;
import com.rensario.haiou.view.ProtocolActivity;
import com.rensario.haiou.view.RegisterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.net.URLConnection;

/**
 * 注册、登录、会员菜单
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private SongServer server;

	@Before
	public void setUp() throws Exception {
		server = new SongServer(folder.getRoot());
		Global.server = server.address();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Texts pair with ids by position; passing fewer texts than ids leaves the remaining fields
	 * unchanged.
	 */
	private void fill(Activity activity, int[] ids, String... texts) {
		for (int i = 0; i < texts.length; i++)
			((EditText) activity.findViewById(ids[i])).setText(texts[i]);
	}

	private String username(Activity activity) {
		return activity.getSharedPreferences("manyinyue", 0).getString("username", null);
	}

	/**
	 * Each call consumes one started intent, so two calls in a row check two separate launches.
	 * Null means nothing more was started.
	 */
	private String nextStarted(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	@Test
	public void registerChecksEachFieldThenRegistersANewNumberOnce() throws Exception {
		int[] ids = { R.id.etRegisterPhone, R.id.etRegisterPass, R.id.etRegisterPass2 };
		// Each row holds phone, password, confirmation and the expected toast. The rows are
		// ordered so each one clears the previous error: a 10-digit phone fails the format check,
		// while 11 digits passes.
		String[][] cases = { { "", "", "", "请输入手机号" }, { "1380013800", "", "", "手机号格式错误" },
				{ "13800138000", "", "", "请输入密码" }, { "13800138000", "12345", "", "密码长度必须大于6位" },
				{ "13800138000", "123456", "", "请再次输入密码" }, { "13800138000", "123456", "654321", "两次输入的密码不一致" } };
		final Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		for (String[] c : cases) {
			fill(register, ids, c[0], c[1], c[2]);
			register.findViewById(R.id.ivRegisterRegister).performClick();
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
			// A validation failure must not start any screen.
			assertNull(nextStarted(register));
		}

		fill(register, ids, "13800138000", "123456", "123456");
		register.findViewById(R.id.ivRegisterRegister).performClick();
		// Registration completes asynchronously, so the test waits until the activity finishes
		// before asserting.
		Screens.waitFor(() -> register.isFinishing());
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertEquals("13800138000", username(register));
		assertEquals(MainActivity.class.getName(), nextStarted(register));// 等待中的主界面
		// A second MainActivity launch follows, so two launches are expected in total.
		assertEquals(MainActivity.class.getName(), nextStarted(register));

		final Activity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// The same phone with a different password: the server reports the number as taken and the
		// screen stays open.
		fill(again, ids, "13800138000", "888888", "888888");
		again.findViewById(R.id.ivRegisterRegister).performClick();
		Screens.waitFor(() -> "手机号码已存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(again.isFinishing());

		server.stop();// 连不上服务器
		// A new number is used, so the failure can come only from the stopped server and not from
		// the duplicate check.
		fill(again, ids, "13900139000", "888888", "888888");
		again.findViewById(R.id.ivRegisterRegister).performClick();
		Screens.waitFor(() -> "注册失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void loginChecksFieldsAndPasswordThenOpensMain() throws Exception {
		// Registers the account directly through register.jsp with a form POST, bypassing the UI,
		// so this test drives only the login screen.
		URLConnection register = new URL(server.address() + "/manyinyue/register.jsp").openConnection();
		register.setDoOutput(true);
		register.getOutputStream().write("user=13800138000&pass=123456".getBytes());
		// Reading the response ensures the registration finished before the UI steps start.
		register.getInputStream().close();
		int[] ids = { R.id.etLoginPhone, R.id.etLoginPass };
		// Cases in order: empty phone, a 3-digit phone, then an empty password. No password-length
		// case is listed.
		String[][] cases = { { "", "", "请输入手机号" }, { "138", "", "手机号格式错误" }, { "13800138000", "", "请输入密码" } };
		final Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		for (String[] c : cases) {
			fill(login, ids, c[0], c[1]);
			login.findViewById(R.id.ivLoginLogin).performClick();
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}

		// A wrong password keeps the login screen open and shows an error toast.
		fill(login, ids, "13800138000", "000000");
		login.findViewById(R.id.ivLoginLogin).performClick();
		Screens.waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());

		fill(login, ids, "13800138000", "123456");
		login.findViewById(R.id.ivLoginLogin).performClick();
		// Success both finishes the activity and saves the phone as the username. The test waits
		// for both, since they happen after the server replies.
		Screens.waitFor(() -> login.isFinishing() && "13800138000".equals(username(login)));
		assertEquals(MainActivity.class.getName(), nextStarted(login));

		Activity other = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// A fresh activity is built because the first one has already finished.
		Screens.click(other, "注册");
		assertEquals(RegisterActivity.class.getName(), nextStarted(other));
	}

	@Test
	public void vipMenuOpensEachPartAndExitAsksFirst() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Each menu visit is a new VipActivity followed from the main screen, because some entries
		// finish the menu.
		Screens.click(main, "菜单");
		Activity vip = Screens.follow(main);
		Screens.click(vip, "包月");
		assertEquals(MonthActivity.class.getName(), nextStarted(vip));
		Screens.click(vip, "协议");
		assertTrue(vip.isFinishing());
		Activity protocol = Screens.follow(vip);
		assertEquals(ProtocolActivity.class, protocol.getClass());
		// Looks up the protocol string by name at run time, then expects Screens.find to locate
		// that text in the window's views.
		String agreement = protocol.getString(protocol.getResources().getIdentifier("protocol", "string", protocol.getPackageName()));
		assertNotNull(Screens.find(protocol.getWindow().getDecorView(), agreement));

		Screens.click(main, "菜单");
		vip = Screens.follow(main);
		Screens.click(vip, "重新登录");
		assertEquals(LoginActivity.class.getName(), nextStarted(vip));
		assertTrue(vip.isFinishing());

		Screens.click(main, "菜单");
		vip = Screens.follow(main);
		Screens.click(vip, "退出");
		// The negative button cancels the exit: neither the menu nor the main screen finishes.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Runs work queued on the main looper before the finishing checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(vip.isFinishing());
		assertFalse(main.isFinishing());
		Screens.click(vip, "退出");
		// Confirming the exit finishes both the menu and the main screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(vip.isFinishing());
		assertTrue(main.isFinishing());
	}
}
