/*
 * Checks login, registration and logout, reading the outcome from shared preferences, message
 * dialogs and started screens. A successful login or registration stores username, password,
 * phone, userid and AUTO_LOGIN, and a saved login skips the form. Logout blanks these values and
 * ends the process. The login screen is reached through MainStartActivity with isinit already set.
 * message resets the dialog shadow before clicking, so it returns only the dialog that click
 * brought.
 */
package com.dream.sharedream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Process;
import android.widget.EditText;
import android.widget.TextView;

import com.dream.sharedream.activity.LoginActivity;
import com.dream.sharedream.activity.MainStartActivity;
import com.dream.sharedream.activity.RegActivity;
import com.dream.sharedream.activity.ShowMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.security.Permission;

public class LoginTest extends AppTestBase {

	/** The login screen as a later start reaches it. */
	private static LoginActivity loginScreen() {
		// isinit is set before the start screen is built, so it leads to the login screen.
		prefs().edit().putBoolean("isinit", true).commit();
		return next(Robolectric.buildActivity(MainStartActivity.class).setup().get(), LoginActivity.class);
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Clicks and waits for the message box it brings. */
	private static String message(Activity screen, int id) {
		// The reset keeps the wait from picking up a dialog left over from an earlier click.
		ShadowAlertDialog.reset();
		click(screen, id);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return shadowOf(dialog).getMessage().toString();
	}

	private static void login(LoginActivity login, String name, String password) {
		type(login, R.id.username, name);
		type(login, R.id.password, password);
		click(login, R.id.login);
	}

	@Test
	public void logInOpensTheMainScreenAndSavesTheLogin() {
		LoginActivity login = loginScreen();
		login(login, "demo", "123456");
		next(login, ShowMainActivity.class);
		assertEquals("demo", prefs().getString("username", null));
		assertEquals("123456", prefs().getString("password", null));
		assertEquals("13800000000", prefs().getString("phone", null));
		assertEquals(1, prefs().getInt("userid", -1));
		assertTrue(prefs().getBoolean("AUTO_LOGIN", false));
	}

	@Test
	public void emptyFieldsSendNothingAndAWrongPasswordFails() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("请输入用户名", message(login, R.id.login));
		type(login, R.id.username, "demo");
		assertEquals("请输入密码", message(login, R.id.login));
		// Both empty-field checks showed a dialog, so two dialogs appeared before any request was
		// made.
		assertEquals(2, ShadowDialog.getShownDialogs().size());
		type(login, R.id.password, "654321");
		// A wrong password gets its own message, opens no screen and saves nothing.
		assertEquals("登录失败", message(login, R.id.login));
		assertNull(shadowOf(login).getNextStartedActivity());
		assertNull(prefs().getString("username", null));
	}

	@Test
	public void savedLoginLogsInByItself() {
		loggedIn();
		next(Robolectric.buildActivity(LoginActivity.class).setup().get(), ShowMainActivity.class);
	}

	@Test
	public void registerLogsTheNewUserIn() {
		LoginActivity login = loginScreen();
		click(login, R.id.reg);
		RegActivity reg = next(login, RegActivity.class);
		assertEquals("注册", text(reg, R.id.title_text));
		String code = text(reg, R.id.reg_yzmshow);
		// The captcha is four digits. Each tap draws a new one, tried up to three times because a
		// new code can repeat the old one by chance.
		assertTrue(code.matches("\\d{4}"));
		for (int tap = 0; tap < 3 && code.equals(text(reg, R.id.reg_yzmshow)); tap++) {
			click(reg, R.id.reg_yzmshow);
		}
		assertNotEquals(code, text(reg, R.id.reg_yzmshow));
		// The code currently shown is typed, so the captcha check passes.
		register(reg, text(reg, R.id.reg_yzmshow), "newbie", "abcdef", "abcdef");
		click(reg, R.id.reg_reg);
		next(reg, ShowMainActivity.class);
		assertEquals("newbie", prefs().getString("username", null));
		// The new user gets userid 2, after the existing user's 1.
		assertEquals(2, prefs().getInt("userid", -1));

		// The new credentials must then work on a fresh login screen.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login(again, "newbie", "abcdef");
		next(again, ShowMainActivity.class);
	}

	private static void register(RegActivity reg, String code, String name, String password, String conf) {
		type(reg, R.id.reg_yzm, code);
		type(reg, R.id.reg_username, name);
		type(reg, R.id.reg_password, password);
		type(reg, R.id.reg_passwordconf, conf);
	}

	@Test
	public void registerChecksItsInput() {
		RegActivity reg = Robolectric.buildActivity(RegActivity.class).setup().get();
		String code = text(reg, R.id.reg_yzmshow);
		// Each call breaks one rule: wrong captcha, empty name, empty password, a password shorter
		// than 6, a mismatched confirmation, then an existing name.
		register(reg, "x", "newbie", "abcdef", "abcdef");
		assertEquals("验证码错误", message(reg, R.id.reg_reg));
		register(reg, code, "", "abcdef", "abcdef");
		assertEquals("请输入用户名", message(reg, R.id.reg_reg));
		register(reg, code, "newbie", "", "");
		assertEquals("请输入密码", message(reg, R.id.reg_reg));
		register(reg, code, "newbie", "abcde", "abcde");
		assertEquals("密码长度不能低于6位", message(reg, R.id.reg_reg));
		register(reg, code, "newbie", "abcdef", "abcdeg");
		assertEquals("密码不一致", message(reg, R.id.reg_reg));
		// An existing name passes every local check, but the server refuses it.
		register(reg, code, "demo", "abcdef", "abcdef");
		assertEquals("登录失败", message(reg, R.id.reg_reg));
		assertNull(shadowOf(reg).getNextStartedActivity());
	}

	@Test
	public void logOutClearsTheLoginBeforeTheAppEnds() {
		loggedIn();
		ShowMainActivity main = next(Robolectric.buildActivity(LoginActivity.class).setup().get(),
				ShowMainActivity.class);
		click(main, R.id.right_btn);
		// popupwindow is a static field of ShowMainActivity, so the menu is read from the class.
		assertTrue(ShowMainActivity.popupwindow.isShowing());
		final int[] exit = { -1 };
		// The security manager turns System.exit into a SecurityException and records its status,
		// so the test keeps running; all other permission checks pass.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exit[0] = status;
				throw new SecurityException("exit");
			}
		});
		try {
			ShowMainActivity.popupwindow.getContentView().findViewById(R.id.pop_tuichu).performClick();
		} catch (SecurityException e) {
		} finally {
			// The manager is removed in finally, so later code can exit normally even if the click
			// throws something else.
			System.setSecurityManager(null);
		}
		assertEquals(0, exit[0]);
		// Logging out exits with status 0 and also kills the app's own process. The saved login is
		// blanked to empty strings and auto-login is turned off.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertEquals("", prefs().getString("username", null));
		assertEquals("", prefs().getString("password", null));
		assertFalse(prefs().getBoolean("AUTO_LOGIN", true));
		// A later start finds the username field empty.
		assertEquals("", text(loginScreen(), R.id.username));
	}
}
