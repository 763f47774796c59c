/*
 * Drives the lesson edit screen under Robolectric against the server provided by ServerTest. Each
 * test opens the screen with a lesson name, a milesson URL and one more extra, then waits until
 * loading ends and rows appear. The helpers read row names, click row buttons, accept the latest
 * dialog, press submit and send raw touch events, each followed by idle. The tests check the
 * screen and what the server recorded after rows are removed, added, dragged and submitted, after
 * the level is switched, and after a refused submit followed by back.
 */
package com.valletix.appteacher;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valletix.appteacher.activity.LessonEditActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class LessonEditActivityTest extends ServerTest {

    private LessonEditActivity open(String extra, String value) throws Exception {
        Intent intent = new Intent().putExtra("lesson_name", "自然拼读一级")
                .putExtra("milesson_url", server.base() + "milesson/501").putExtra(extra, value);
        LessonEditActivity activity = Robolectric.buildActivity(LessonEditActivity.class, intent).setup().get();
        // The request runs on a background thread, so the test waits until both the loading view
        // is gone and the selected list has rows.
        await(() -> activity.findViewById(R.id.base_loading).getVisibility() == View.GONE
                && ((RecyclerView) activity.findViewById(R.id.rv_selected)).getChildCount() > 0);
        Thread.sleep(200);
        idle(0);
        return activity;
    }

    /**
     * Reads only the rows that the RecyclerView has laid out as children, taking each row's
     * tv_name text in child order.
     */
    private static List<String> names(LessonEditActivity activity, int listId) {
        RecyclerView list = activity.findViewById(listId);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    /**
     * position is a child index, which equals the adapter position only while the list is not
     * scrolled.
     */
    private static void row(LessonEditActivity activity, int listId, int position, int buttonId) {
        ((RecyclerView) activity.findViewById(listId)).getChildAt(position).findViewById(buttonId).performClick();
        idle(0);
    }

    /**
     * Accepts whichever dialog was shown last, such as the delete confirmation.
     */
    private static void confirmDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    /**
     * Finds the submit control as the third child of the name row's parent.
     */
    private static void submit(LessonEditActivity activity) {
        ((ViewGroup) activity.findViewById(R.id.rl_lesson_name).getParent()).getChildAt(2).performClick();
    }

    /**
     * Each event is sent at x 10 with the same down time and event time. idle(20) lets the view
     * react before the next event arrives.
     */
    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, y, 0));
        idle(20);
    }

    @Test
    public void editsReordersAndSubmits() throws Exception {
        LessonEditActivity activity = open("selected_url", server.base() + "selected/501");
        assertEquals(Arrays.asList("字母与发音", "短元音a", "短元音e"), names(activity, R.id.rv_selected));
        // The first selected item is deleted and confirmed, and then the first unselected item is
        // added. Only the deleted item is left unselected, so the added item, 短元音i as the later
        // check shows, was appended to the selected list.
        row(activity, R.id.rv_selected, 0, R.id.iv_del);
        confirmDialog();
        row(activity, R.id.rv_un_selected, 0, R.id.iv_add);
        assertEquals(Arrays.asList("字母与发音"), names(activity, R.id.rv_un_selected));

        RecyclerView selected = activity.findViewById(R.id.rv_selected);
        int height = selected.getChildAt(0).getHeight();
        // The press lands in the middle of the third row, the item just added, and is held for a
        // second before any move.
        touch(selected, MotionEvent.ACTION_DOWN, height * 2.5f);
        idle(1000);
        // Moves up in quarter-row steps through 2.5, 2.25, 2.0, 1.75, 1.5 and 1.25 heights. That
        // is six moves, ending in the second row, so the third item goes to position 1.
        for (float y = height * 2.5f; y >= height * 1.25f; y -= height / 4f) {
            touch(selected, MotionEvent.ACTION_MOVE, y);
        }
        touch(selected, MotionEvent.ACTION_UP, height * 1.25f);
        idle(1000);
        assertEquals(Arrays.asList("短元音a", "短元音i", "短元音e"), names(activity, R.id.rv_selected));

        submit(activity);
        await(activity::isFinishing);
        // The server saw the ids in the new order, and 112, 114 and 113 match the three names
        // above. The result also carries the milesson id as a string.
        assertEquals(Arrays.asList(112, 114, 113), server.selectedOrder);
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("11", result.getStringExtra("milessonId"));
        // Reopening the screen shows the submitted order, which means the server kept it.
        assertEquals(Arrays.asList("短元音a", "短元音i", "短元音e"),
                names(open("selected_url", server.base() + "selected/501"), R.id.rv_selected));
    }

    @Test
    public void switchesLevelAndStoresIt() throws Exception {
        LessonEditActivity activity = open("selected_url", server.base() + "selected/501");
        activity.findViewById(R.id.rl_lesson_name).performClick();
        idle(500);
        View picker = activity.findViewById(R.id.content_view);
        assertEquals(View.VISIBLE, picker.getVisibility());
        RecyclerView levels = activity.findViewById(R.id.rv_lesson_level);
        levels.getChildAt(1).performClick();
        idle(0);
        // The tapped level's status icon is created from ic_selected.
        assertEquals(R.mipmap.ic_selected, shadowOf(((android.widget.ImageView) levels.getChildAt(1)
                .findViewById(R.id.iv_selected_status)).getDrawable()).getCreatedFromResId());
        activity.findViewById(R.id.tv_confirm).performClick();
        confirmDialog();
        idle(500);
        // Confirming the second level makes the server record level 12 with the order 121, 122,
        // 123. The name field shows the new level, and the screen stays open.
        await(() -> server.selectedLevel == 12);
        assertEquals(Arrays.asList(121, 122, 123), server.selectedOrder);
        assertEquals("自然拼读二级", ((TextView) activity.findViewById(R.id.tv_lesson_name_value)).getText().toString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void loadsByIdRefusedSubmitStaysOpenAndBackReturnsExtras() throws Exception {
        // Loading by milesson_id 12 instead of a URL gives three selected items and no unselected
        // ones.
        LessonEditActivity activity = open("milesson_id", "12");
        assertEquals(Arrays.asList("长元音a", "长元音e", "字母组合sh"), names(activity, R.id.rv_selected));
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.rv_un_selected)).getChildCount());
        // Deleting row 0 three times, confirming each time, empties the selected list.
        for (int i = 0; i < 3; i++) {
            row(activity, R.id.rv_selected, 0, R.id.iv_del);
            confirmDialog();
        }
        submit(activity);
        // Submitting an empty selection is refused with a toast, and the screen stays open.
        await(() -> "章节数量不符".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        // Adding the first unselected row brings back 长元音a, the first item deleted. Tapping the
        // title bar's first child, the back text, then sets a result that holds the id, the lesson
        // name and the selected items as JSON.
        row(activity, R.id.rv_un_selected, 0, R.id.iv_add);
        ((ViewGroup) activity.getTitleView()).getChildAt(0).performClick();
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("12", result.getStringExtra("milessonId"));
        assertEquals("自然拼读一级", result.getCharSequenceExtra("lessonName").toString());
        assertEquals("[{\"milesson_item_id\":121,\"milesson_item_name\":\"长元音a\"}]", result.getStringExtra("data"));
    }
}
