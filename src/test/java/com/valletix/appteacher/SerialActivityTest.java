/*
 * Robolectric tests of the serial screen, which shows a banner and rows from the server's serial
 * reply. open() builds it with the url extra and returns its RecyclerView. The class runs at
 * 320x200 dp, so the list is taller than the screen and can scroll. The row test overrides this to
 * 800 dp tall so every row is laid out and has a view holder.
 */
package com.valletix.appteacher;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valletix.appteacher.activity.SerialActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import teacher.TeacherServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@Config(qualifiers = "w320dp-h200dp")
public class SerialActivityTest extends ServerTest {

    private SerialActivity activity;

    private RecyclerView open() {
        Intent intent = new Intent().putExtra("url", server.base() + "serial");
        activity = Robolectric.buildActivity(SerialActivity.class, intent).setup().get();
        return activity.findViewById(R.id.recycler_view);
    }

    private String text(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView).getText().toString();
    }

    /**
     * Checks that the status bar's light-icon flag agrees with the bar's white background, then
     * returns whether the background is white.
     */
    private boolean dark() {
        boolean barDark = ((ColorDrawable) activity.getTitleBar().getBackground()).getColor() == Color.WHITE;
        int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
        assertEquals(barDark, (flags & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
        return barDark;
    }

    @Test
    @Config(qualifiers = "w320dp-h800dp")
    public void showsRowsFromServerData() throws Exception {
        RecyclerView list = open();
        await(() -> list.getAdapter().getItemCount() == 5 && list.getChildCount() > 0);
        ImageView banner = (ImageView) list.findViewHolderForAdapterPosition(0).itemView;
        // The banner's height keeps an 832:1536 ratio to screen width; at 320 px wide that is
        // 320*832/1536 = 173 after integer division.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels * 832 / 1536, banner.getHeight());
        await(() -> banner.getDrawable() != null);
        assertEquals("入学测评", text(list, 1));
        assertEquals("入学测评", text(list, 2));
        assertEquals("全部课程", text(list, 3));
        assertEquals("自然拼读一级\n自然拼读二级\n英语绘本阅读", text(list, 4));
    }

    @Test
    public void titleBarTurnsDarkPastBannerAndLightBack() throws Exception {
        RecyclerView list = open();
        await(() -> list.getAdapter().getItemCount() == 5 && list.getChildCount() > 0);
        // Scrolling one pixel short of the banner height minus the title bar height keeps the
        // light state. One more pixel flips it, and one pixel back restores it.
        int threshold = list.getChildAt(0).getHeight() - activity.getTitleBar().getHeight();
        list.scrollBy(0, threshold - 1);
        assertFalse(dark());
        list.scrollBy(0, 1);
        assertTrue(dark());
        list.scrollBy(0, -1);
        assertFalse(dark());
    }

    @Test
    public void failedLoadRetriesOnTap() throws Exception {
        // The port is kept so the replacement server binds the address that api.host still names.
        // Reassigning server also lets the @After stop the new server.
        int port = java.net.URI.create(server.base()).getPort();
        server.stop();
        RecyclerView list = open();
        View retry = activity.findViewById(R.id.base_retry);
        await(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals("请求失败请重试", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.base_loading).getVisibility());
        server = new TeacherServer(port);
        retry.performClick();
        await(() -> list.getAdapter().getItemCount() == 5);
        View loading = activity.findViewById(R.id.base_loading);
        // A second retry after success shows loading again. The count staying at 5 shows the
        // reload replaced the rows rather than adding to them.
        retry.performClick();
        assertEquals(View.VISIBLE, loading.getVisibility());
        await(() -> loading.getVisibility() == View.GONE);
        assertEquals(5, list.getAdapter().getItemCount());
    }
}
