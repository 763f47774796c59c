package com.valletix.appteacher;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valletix.appteacher.activity.SerialActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import teacher.TeacherServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h200dp")
public class SerialActivityTest {
    private TeacherServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    private RecyclerView open(SerialActivity[] activity) {
        Intent intent = new Intent().putExtra("url", server.base() + "serial");
        activity[0] = Robolectric.buildActivity(SerialActivity.class, intent).setup().get();
        return activity[0].findViewById(R.id.recycler_view);
    }

    private String text(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView).getText().toString();
    }

    private static boolean dark(SerialActivity activity) {
        boolean barDark = ((ColorDrawable) activity.getTitleBar().getBackground()).getColor() == Color.WHITE;
        int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
        assertEquals(barDark, (flags & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
        return barDark;
    }

    @Test
    @Config(qualifiers = "w320dp-h800dp")
    public void showsRowsFromServerData() throws Exception {
        server = TestSupport.startServer();
        SerialActivity[] activity = new SerialActivity[1];
        RecyclerView list = open(activity);
        TestSupport.await(() -> list.getAdapter().getItemCount() == 5 && list.getChildCount() > 0);
        ImageView banner = (ImageView) list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(activity[0].getResources().getDisplayMetrics().widthPixels * 832 / 1536, banner.getHeight());
        TestSupport.await(() -> banner.getDrawable() != null);
        assertEquals("入学测评", text(list, 1));
        assertEquals("入学测评", text(list, 2));
        assertEquals("全部课程", text(list, 3));
        assertEquals("自然拼读一级\n自然拼读二级\n英语绘本阅读", text(list, 4));
    }

    @Test
    public void titleBarTurnsDarkPastBannerAndLightBack() throws Exception {
        server = TestSupport.startServer();
        SerialActivity[] activity = new SerialActivity[1];
        RecyclerView list = open(activity);
        TestSupport.await(() -> list.getAdapter().getItemCount() == 5 && list.getChildCount() > 0);
        int threshold = list.getChildAt(0).getHeight() - activity[0].getTitleBar().getHeight();
        list.scrollBy(0, threshold - 1);
        assertFalse(dark(activity[0]));
        list.scrollBy(0, 1);
        assertTrue(dark(activity[0]));
        list.scrollBy(0, -1);
        assertFalse(dark(activity[0]));
    }

    @Test
    public void failedLoadRetriesOnTap() throws Exception {
        server = TestSupport.startServer();
        int port = java.net.URI.create(server.base()).getPort();
        server.stop();
        SerialActivity[] activity = new SerialActivity[1];
        RecyclerView list = open(activity);
        View retry = activity[0].findViewById(R.id.base_retry);
        TestSupport.await(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals("请求失败请重试", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity[0].findViewById(R.id.base_loading).getVisibility());
        server = new TeacherServer(port);
        retry.performClick();
        TestSupport.await(() -> list.getAdapter().getItemCount() == 5);
        View loading = activity[0].findViewById(R.id.base_loading);
        retry.performClick();
        assertEquals(View.VISIBLE, loading.getVisibility());
        TestSupport.await(() -> loading.getVisibility() == View.GONE);
        assertEquals(5, list.getAdapter().getItemCount());
    }
}
