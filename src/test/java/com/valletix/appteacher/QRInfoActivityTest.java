/*
 * Robolectric tests of the QR screen. open() builds it with requestUrl set to the server's
 * qrinfo/501 and the confirmStudent and isClassDetailIn flags, then waits for the lesson name to
 * fill in. send types a phone and taps the confirm button. lastConfirmation waits until the
 * server's confirmations list reaches a given size and returns the newest entry.
 */
package com.valletix.appteacher;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valletix.appteacher.activity.QRInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class QRInfoActivityTest extends ServerTest {

    private QRInfoActivity open(boolean student, boolean classDetail) throws Exception {
        Intent intent = new Intent().putExtra("requestUrl", server.base() + "qrinfo/501")
                .putExtra("confirmStudent", student).putExtra("isClassDetailIn", classDetail);
        QRInfoActivity activity = Robolectric.buildActivity(QRInfoActivity.class, intent).setup().get();
        TextView name = activity.findViewById(R.id.lesson_name);
        await(() -> name.getText().length() > 0);
        return activity;
    }

    private void send(QRInfoActivity activity, String phone) {
        ((EditText) activity.findViewById(R.id.et_user)).setText(phone);
        activity.findViewById(R.id.send_comfirmation_msg).performClick();
    }

    private String lastConfirmation(int count) throws Exception {
        await(() -> server.confirmations.size() == count);
        return server.confirmations.get(count - 1);
    }

    @Test
    public void showsQrThenExpiresAndReloads() throws Exception {
        QRInfoActivity activity = open(false, false);
        assertEquals("自然拼读一级 周六班", ((TextView) activity.findViewById(R.id.lesson_name)).getText().toString());
        // GlideUtil fetches the image on its own thread and sets it through a main-looper post, so
        // this needs await rather than a single idle.
        await(() -> ((ImageView) activity.findViewById(R.id.qr_img)).getDrawable() != null);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        View notice = activity.findViewById(R.id.notice_content);
        View expired = activity.findViewById(R.id.notice_content_out_of_date);
        // Advances the looper five minutes (300,000 ms), enough for the expired notice to replace
        // the normal one.
        idle(300_000);
        assertEquals(View.GONE, notice.getVisibility());
        assertEquals(View.VISIBLE, expired.getVisibility());
        expired.performClick();
        // Each qrinfo request raises the server's qrVersion, so the reload encodes a new signup
        // link.
        await(() -> notice.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, expired.getVisibility());
    }

    @Test
    public void confirmsRegisteredAssistantAndCloses() throws Exception {
        QRInfoActivity activity = open(false, false);
        send(activity, "13900000002");
        await(activity::isFinishing);
        assertEquals("sendConfirm 13900000002 501 助教", lastConfirmation(1));
        assertEquals("确认信息已发送", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void phoneChecksUnregisteredPhoneAndRoutes() throws Exception {
        QRInfoActivity activity = open(true, false);
        send(activity, "");
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        // 12345678901 has 11 digits but starts with 12, which the 1[3-9] pattern in checkPhone
        // refuses. Both this toast and the empty-phone toast are read without waiting.
        send(activity, "12345678901");
        assertEquals("请输入正确手机号码", ShadowToast.getTextOfLatestToast());
        send(activity, "13700000000");
        assertEquals("sendConfirm 13700000000 501 学生", lastConfirmation(1));
        // The server records the confirmation even for an unregistered phone and replies with a
        // user_url. The screen opens it as an ACTION_VIEW intent and stays open.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertTrue(ShadowToast.showedToast("该号码尚未注册"));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(server.base() + "register?phone=13700000000", view.getDataString());
        assertFalse(activity.isFinishing());

        // From class detail the id sent is 7001, which the server accepts only if it equals the
        // seed's vs_class_id. The student path sends no role, so the entry ends in a space.
        send(open(true, true), "13900000002");
        assertEquals("sendStudentConfirm 13900000002 7001 ", lastConfirmation(2));
        send(open(false, true), "13900000002");
        assertEquals("sendConfirm 13900000002 7001 助教", lastConfirmation(3));
    }
}
