/*
 * Robolectric tests of password login against the TeacherServer that ServerTest starts per test.
 * login() fills both fields and calls onLogin directly; the reply arrives off the main thread, so
 * the tests poll with await until the activity finishes or a toast appears. They then check the
 * started intent and saved preferences, or that nothing was started.
 */
package com.valletix.appteacher;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.valletix.appteacher.activity.LoginActivity;
import com.valletix.appteacher.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends ServerTest {

    private LoginActivity login(String phone, String password) throws Exception {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) activity.findViewById(R.id.et_user)).setText(phone);
        ((EditText) activity.findViewById(R.id.et_pwd)).setText(password);
        Thread.sleep(1100);
        activity.onLogin(null);
        return activity;
    }

    @Test
    public void seededTeacherLogsInAndOpensMainScreen() throws Exception {
        LoginActivity activity = login("13800000001", "teach123");
        await(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The server builds index_url from the request's Host header, so this equals server.base()
        // because the app reaches it at that same address and port.
        assertEquals(server.base() + "index", next.getStringExtra("url"));
        SharedPreferences prefs = activity.getSharedPreferences("namibox", Context.MODE_PRIVATE);
        assertEquals("13800000001", prefs.getString("phone", null));
        // Each login gets a new random UUID as session id, so only its presence is checked.
        assertFalse(prefs.getString("session_id", "").isEmpty());
        assertEquals(1001L, prefs.getLong("user_id", 0));
        assertEquals("home,class,mine", prefs.getString("teacher_tab_menu", null));
    }

    @Test
    public void wrongPasswordShowsServerDescriptionAndStays() throws Exception {
        LoginActivity activity = login("13800000001", "wrong123");
        // The server's login FAIL description, shown as a toast, is the same for any wrong
        // password.
        await(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void passwordRulesStopTheRequest() throws Exception {
        // Spaces alone count as no password, and " abc12 " is 7 characters but 5 once trimmed, so
        // it is too short; the 13-letter password exceeds 12.
        String[][] cases = {{"   ", "请输入您的密码"}, {" abc12 ", "密码长度应不少于6位或不超过12位"},
                {"abcdefghijklm", "密码长度应不少于6位或不超过12位"}};
        for (String[] c : cases) {
            LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
            ((EditText) activity.findViewById(R.id.et_pwd)).setText(c[0]);
            activity.onLogin(null);
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
            // There is no sleep or await here: the toast is already shown, and the hidden loading
            // view shows the request never started.
            assertTrue(activity.findViewById(R.id.base_loading).getVisibility() != android.view.View.VISIBLE);
        }
    }
}
