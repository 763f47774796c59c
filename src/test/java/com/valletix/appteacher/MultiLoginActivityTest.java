/*
 * Robolectric tests of the login screen opened with the launcher intent, covering password login,
 * SMS-code login and each reply to a code request. type and click drive views by id, and login()
 * pauses and then taps the login button. sendCode taps the code button and waits either for the
 * server to count a new request and hold a code for PHONE, or for an expected toast.
 * assertOpensMainScreen checks the next intent and that MainActivity loads its url into the
 * WebView.
 */
package com.valletix.appteacher;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.valletix.appteacher.activity.MainActivity;
import com.valletix.appteacher.activity.MultiLoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import teacher.TeacherServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class MultiLoginActivityTest extends ServerTest {
    private static final String PHONE = "13800000001";
    private MultiLoginActivity activity;

    @Before
    public void launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        activity = Robolectric.buildActivity(MultiLoginActivity.class, launch).setup().get();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private void login() throws InterruptedException {
        Thread.sleep(1100);
        click(R.id.login);
    }

    private void assertOpensMainScreen() throws Exception {
        await(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(server.base() + "index", next.getStringExtra("url"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(server.base() + "index", shadowOf((WebView) main.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    private void sendCode(String expectedToast) throws Exception {
        // Clearing toasts first stops a toast from an earlier step from ending the wait early.
        ShadowToast.reset();
        int before = server.sendCount.getOrDefault(PHONE, 0);
        click(R.id.get_msg);
        await(() -> expectedToast == null
                ? server.sendCount.getOrDefault(PHONE, 0) > before && server.codes.containsKey(PHONE)
                : expectedToast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void launcherLogsSeededTeacherInWithPassword() throws Exception {
        type(R.id.et_user, PHONE);
        type(R.id.et_pwd, "teach123");
        login();
        assertOpensMainScreen();
    }

    @Test
    public void smsCodeIsSentAndLogsIn() throws Exception {
        click(R.id.login_msg_rl);
        assertEquals(View.GONE, activity.findViewById(R.id.et_pwd).getVisibility());
        type(R.id.et_user, PHONE);
        sendCode(null);
        TextView button = activity.findViewById(R.id.get_msg);
        assertFalse(button.isEnabled());
        assertEquals("60s", button.getText().toString());
        // Advances the main looper's clock the full 60 seconds so the countdown ends and the label
        // returns.
        idle(60_000);
        assertEquals("获取验证码", button.getText().toString());
        // Picks a code that cannot match: 111111 if the server's code is 000000, otherwise 000000.
        // The server removes a code only on an exact match, so the real code still works at the
        // next step.
        type(R.id.et_msg, "000000".equals(server.codes.get(PHONE)) ? "111111" : "000000");
        login();
        await(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(R.id.et_msg, server.codes.get(PHONE));
        login();
        assertOpensMainScreen();
    }

    @Test
    public void sendRepliesAndChecks() throws Exception {
        click(R.id.login_msg_rl);
        type(R.id.et_user, "1380000000");
        click(R.id.get_msg);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        click(R.id.login);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        type(R.id.et_user, "13700000000");
        sendCode("该手机号尚未注册");

        type(R.id.et_user, PHONE);
        sendCode(null);
        // The new server has another port and no issued user keys, counts or resend times. The key
        // the activity already holds therefore gets a BREAK reply, shown as the toast asserted
        // below, and the request after it succeeds.
        stopServer();
        startServer();
        sendCode("验证码错误或已过期，请重试");
        sendCode(null);
        // Counting from the restart, the request above is number 1 and this loop adds 4, which
        // reaches SMS_LIMIT of 5. The next request counts 6 > 5 and gets SMS_IP_MAXTIMES. Requests
        // inside the 60 s resend window still count, because the server merges the count before
        // its HAS_SEND check.
        for (int i = 1; i < TeacherServer.SMS_LIMIT; i++) {
            sendCode(null);
        }
        sendCode("操作已达上限，请联系客服");
        server.stop();
        sendCode("请求失败请重试");

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network fails the connectivity check, so the toast appears at once, with
        // no request.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(R.id.get_msg);
        assertEquals("网络异常，请检查网络后重试", ShadowToast.getTextOfLatestToast());
    }
}
