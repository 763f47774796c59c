/*
 * Lets a teacher order the lesson items of a course and pick its level, then posts the ordered
 * selection to the server. Add and delete buttons move an item between selectedList and
 * unselectedList and refresh both adapters, and a long press drags rows of the selected list.
 * onResult routes each server response by tag to a handler that fills the lists, levelList,
 * applicationId, updateUrl and milessonId. Confirming a new level reloads the items and submits
 * them at once, with pendingUpdate spanning the two responses. Back or a successful submit returns
 * the selection as JSON with the shown name and id.
 */
package com.valletix.appteacher.activity;

import android.app.Service;
import android.content.Intent;
import android.os.Vibrator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valletix.appteacher.R;
import com.valletix.appteacher.base.BaseActivity;
import com.valletix.appteacher.listener.RecyclerTouchListener;
import com.valletix.appteacher.model.ApiResponse;
import com.valletix.appteacher.model.LessonListResult;
import com.valletix.appteacher.model.MilessonResult;
import com.valletix.appteacher.model.SelectedResult;
import com.valletix.appteacher.model.SubmitBody;
import com.valletix.appteacher.model.SubmitRequest;
import com.valletix.appteacher.network.RequestInfo;
import com.valletix.appteacher.widgets.BaseViewHolder;
import com.valletix.appteacher.widgets.CRecyclerView;
import com.valletix.appteacher.widgets.CTitleView;
import com.valletix.appteacher.widgets.CommonAdapter;
import com.valletix.appteacher.widgets.DragCallback;
import com.namibox.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class LessonEditActivity extends BaseActivity {

    private CRecyclerView selectedRecyclerView;
    private CommonAdapter selectedAdapter;

    /**
     * Rows of the upper list in the order they are shown and submitted; the drag callback is given
     * this same list object, and onUpdate sends item ids in this order.
     */
    private List<MilessonResult.MilessonItem> selectedList = new ArrayList<>();
    private CRecyclerView unselectedRecyclerView;
    private CommonAdapter unselectedAdapter;
    /**
     * Items that can be added; the add and delete handlers move an item by removing it from one
     * list and adding it to the other.
     */
    private List<MilessonResult.MilessonItem> unselectedList = new ArrayList<>();

    /**
     * Course id sent with each submit and handed back to the caller as a string; whichever item
     * response arrives last sets it.
     */
    private int milessonId;
    /**
     * Taken from the level list response and copied into every submit body.
     */
    private int applicationId;
    private String lessonName;
    /**
     * Item address of the level currently ticked in the level overlay; cleared each time the
     * overlay opens, set again while its rows are bound, and used on confirm to reload the items.
     */
    String itemUrl;
    private TextView lessonNameView;

    private List<LessonListResult.LessonLevel> levelList = new ArrayList<>();
    /**
     * Root of the level overlay while it is attached to the content view; null once the closing
     * animation has removed it, which is what hideLevelDialog checks.
     */
    private View levelView;
    /**
     * Submit address from the level list response; onUpdate posts to it.
     */
    private String updateUrl;
    /**
     * True from a confirmed level change until the next submit response; it makes the item
     * response trigger a submit and keeps that submit's response from showing a toast or closing
     * the screen.
     */
    private boolean pendingUpdate;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lesson_edit;
    }

    @Override
    protected void initView() {
        getTitleView().setTitle("开课申请");
        getTitleView().setOnBackClickListener(new CTitleView.OnBackClickListener() {
            @Override
            public void onBackClick() {
                onBackPressed();
            }
        });

        selectedRecyclerView = findViewById(R.id.rv_selected);
        selectedAdapter = new CommonAdapter(this, R.layout.rv_item_selected_lesson) {
            @Override
            protected void convert(BaseViewHolder holder, int position) {
                final MilessonResult.MilessonItem milessonItem = selectedList.get(position);
                TextView tvNumber = (TextView) holder.getView(R.id.tv_number);
                // Numbers come from the row position, so rows are renumbered whenever they rebind:
                // the third row reads Lesson3.
                tvNumber.setText("Lesson" + (position + 1));

                TextView tvName = (TextView) holder.getView(R.id.tv_name);
                tvName.setText(milessonItem.milesson_item_name);

                View ivDel = holder.getView(R.id.iv_del);
                ivDel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDialog("删除章节", "您确认删除\"" + milessonItem.milesson_item_name + "\"的章节内容吗？"
                                , "确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Removal goes by the item, not the row index; the item is
                                        // then appended to the end of the unselected list, and
                                        // both counts are refreshed so both lists rebind.
                                        selectedList.remove(milessonItem);
                                        unselectedList.add(milessonItem);
                                        selectedAdapter.updateCount(selectedList.size());
                                        unselectedAdapter.updateCount(unselectedList.size());
                                    }
                                }, "取消", null);
                    }
                });
            }
        };
        selectedRecyclerView.setAdapter(selectedAdapter);
        selectedRecyclerView.setHasFixedSize(true);
        selectedRecyclerView.setNestedScrollingEnabled(false);

        // The callback gets selectedList itself, so reordering rows can reorder the list that
        // onUpdate later submits.
        DragCallback dragCallback = new DragCallback(selectedList);
        final ItemTouchHelper touchHelper = new ItemTouchHelper(dragCallback);
        touchHelper.attachToRecyclerView(selectedRecyclerView);

        selectedRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(selectedRecyclerView) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {

            }

            // A long press on a selected row hands its holder to the touch helper to start a drag.
            @Override
            public void onItemLongClick(RecyclerView.ViewHolder vh) {
                //拖动监听
                touchHelper.startDrag(vh);
                // Buzzes for 70 milliseconds to confirm the drag has started.
                Vibrator vibrator = (Vibrator) LessonEditActivity.this.getSystemService(Service.VIBRATOR_SERVICE);
                vibrator.vibrate(70);
            }

        });

        unselectedRecyclerView = findViewById(R.id.rv_un_selected);
        unselectedAdapter = new CommonAdapter(this, R.layout.rv_item_unselected_lesson) {
            @Override
            protected void convert(BaseViewHolder holder, int position) {
                final MilessonResult.MilessonItem milessonItem = unselectedList.get(position);
                TextView tvNumber = (TextView) holder.getView(R.id.tv_number);
                tvNumber.setText("Lesson" + (position + 1));

                TextView tvName = (TextView) holder.getView(R.id.tv_name);
                tvName.setText(milessonItem.milesson_item_name);

                View ivAdd = holder.getView(R.id.iv_add);
                ivAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Adding appends the item to the end of the selected list, so it takes the
                        // next Lesson number; nothing reaches the server until onUpdate.
                        selectedList.add(milessonItem);
                        unselectedList.remove(milessonItem);
                        selectedAdapter.updateCount(selectedList.size());
                        unselectedAdapter.updateCount(unselectedList.size());
                    }
                });
            }
        };
        unselectedRecyclerView.setAdapter(unselectedAdapter);
        unselectedRecyclerView.setHasFixedSize(true);
        unselectedRecyclerView.setNestedScrollingEnabled(false);

        findViewById(R.id.rl_lesson_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLevelDialog();
            }
        });
        lessonNameView = findViewById(R.id.tv_lesson_name_value);
    }

    @Override
    protected void initData() {
        // The name passed in by the caller is shown before any response arrives; an empty or
        // missing extra leaves the layout's own text.
        lessonName = getIntent().getStringExtra("lesson_name");
        if (!TextUtils.isEmpty(lessonName)) {
            lessonNameView.setText(lessonName);
        }
    }

    @Override
    protected void loadData() {
        // Two requests go out together and every response calls hideProgress, so the indicator
        // closes when the first one returns.
        showProgress();
        String milesson_url = getIntent().getStringExtra("milesson_url");
        LessonListResult.request(this, milesson_url);
        String selected_url = getIntent().getStringExtra("selected_url");
        // With a selected_url the server supplies both lists; otherwise the course's items are
        // fetched from milesson_url plus the id, e.g. "m" and "7" give "m/7/", and all of them
        // start out selected.
        if (!TextUtils.isEmpty(selected_url)) {
            SelectedResult.request(this, selected_url);
        } else {
            String milesson_id = getIntent().getStringExtra("milesson_id");
            MilessonResult.request(this, milesson_url + "/" + milesson_id + "/");
        }
    }

    @Override
    public void onResult(String tag, ApiResponse response, String extra) {
        hideProgress();
        // Responses are matched by request tag; a tag matching none of the four only hides the
        // progress.
        if (TextUtils.equals(tag, RequestInfo.Milesson.getTag())) {
            handleMilesson(response);
        } else if (TextUtils.equals(tag, RequestInfo.MilessonItem.getTag())) {
            handleMilessonItems(response);
            // a level change reloads the items and then submits them right away
            if (pendingUpdate) {
                onUpdate(null);
            }
        } else if (TextUtils.equals(tag, RequestInfo.MilessonSelected.getTag())) {
            handleSelectedList(response);
        } else if (TextUtils.equals(tag, RequestInfo.MilessonUpdate.getTag())) {
            // The submit sent automatically after a level change neither shows a toast nor closes
            // the screen; the flag is cleared on any submit response, so a later manual submit is
            // handled normally.
            if (!pendingUpdate) {
                handleSubmitResult(response);
            }
            pendingUpdate = false;
        }
    }

    private void handleSubmitResult(ApiResponse response) {
        Utils.toast(this, response.description);
        // Only retcode SUCC returns a result and closes; any other outcome leaves the screen open
        // after the toast shows the server's description.
        if (TextUtils.equals(response.retcode, "SUCC")) {
            // The caller receives the selection as JSON, the shown name, and the id converted to a
            // string.
            Intent intent = new Intent().putExtra("data", new Gson().toJson(selectedList))
                    .putExtra("lessonName", lessonNameView.getText())
                    .putExtra("milessonId", milessonId + "");
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private void handleSelectedList(ApiResponse response) {
        // Both lists are replaced by the server's split; a missing list leaves that side empty,
        // and each adapter is given the new size so it rebinds.
        SelectedResult result = (SelectedResult) response.data;
        milessonId = result.milesson_id;
        selectedList.clear();
        if (result.selected_list != null) {
            selectedList.addAll(result.selected_list);
        }
        selectedAdapter.updateCount(selectedList.size());
        unselectedList.clear();
        if (result.unselected_list != null) {
            unselectedList.addAll(result.unselected_list);
        }
        unselectedAdapter.updateCount(unselectedList.size());
    }

    private void handleMilessonItems(ApiResponse response) {
        // Loading a course's items puts every one of them in the selected list and empties the
        // unselected list, discarding any local moves.
        MilessonResult result = (MilessonResult) response.data;
        milessonId = result.milesson_id;
        selectedList.clear();
        unselectedList.clear();
        if (result.list != null) {
            selectedList.addAll(result.list);
        }
        selectedAdapter.updateCount(selectedList.size());
        unselectedAdapter.updateCount(unselectedList.size());
    }

    private void handleMilesson(ApiResponse response) {
        // Stores what later submits need and the levels the overlay lists; a null list leaves
        // levelList empty, so the overlay shows no rows.
        LessonListResult result = (LessonListResult) response.data;
        applicationId = result.application_id;
        updateUrl = result.update_url;
        levelList.clear();
        if (result.list != null) {
            levelList.addAll(result.list);
        }
    }

    private void showLevelDialog() {
        // A level tapped but not confirmed last time is dropped.
        lessonName = lessonNameView.getText().toString();
        // itemUrl is filled again during binding, from the row whose name matches the shown name.
        itemUrl = null;
        levelView = LayoutInflater.from(getActivity()).inflate(R.layout.select_lesson_level, null);
        final View contentView = levelView.findViewById(R.id.content_view);
        CRecyclerView levelRecyclerView = levelView.findViewById(R.id.rv_lesson_level);
        final CommonAdapter levelAdapter = new CommonAdapter(this, R.layout.rv_item_lesson_level) {
            @Override
            protected void convert(BaseViewHolder holder, int position) {
                final LessonListResult.LessonLevel lessonLevel = levelList.get(position);
                TextView tvName = (TextView) holder.getView(R.id.tv_name);
                tvName.setText(lessonLevel.name);
                ImageView ivSelect = (ImageView) holder.getView(R.id.iv_selected_status);
                // Binding doubles as selection tracking: the row whose name equals lessonName gets
                // the tick and writes its item_url to itemUrl, so itemUrl follows the tapped level
                // once the rows rebind.
                if (TextUtils.equals(lessonName, lessonLevel.name)) {
                    ivSelect.setImageResource(R.mipmap.ic_selected);
                    itemUrl = lessonLevel.item_url;
                } else {
                    ivSelect.setImageResource(R.mipmap.ic_unselected);
                }

                holder.getItemView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap only records the name and rebinds every row through updateCount,
                        // which moves the tick and itemUrl to this level; nothing is sent until
                        // confirm.
                        lessonName = lessonLevel.name;
                        updateCount(levelList.size());
                    }
                });
            }
        };
        levelRecyclerView.setAdapter(levelAdapter);
        levelAdapter.updateCount(levelList.size());
        View ivClose = levelView.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideLevelDialog();
            }
        });
        // Tapping outside the panel closes the overlay just as the close button does, leaving the
        // shown name unchanged.
        levelView.findViewById(R.id.view_other).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideLevelDialog();
            }
        });
        View tvConfirm = levelView.findViewById(R.id.tv_confirm);
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog("课程更换", "您确认要更换课程吗？所有已经报名确认的学生和助教，需要发送验证重新确认您更换的课程"
                        , "确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Confirming marks the caller's result OK without data and shows
                                // the chosen name; a level with no item_url only changes the name
                                // and triggers no reload or submit.
                                setResult(RESULT_OK);
                                lessonNameView.setText(lessonName);
                                if (!TextUtils.isEmpty(itemUrl)) {
                                    pendingUpdate = true;
                                    MilessonResult.request(LessonEditActivity.this, itemUrl);
                                }
                                hideLevelDialog();
                            }
                        }, "取消", null);
            }
        });
        ((ViewGroup) findViewById(android.R.id.content)).addView(levelView);
        // The overlay sits on the activity's content view; its panel slides in from the bottom and
        // is made visible when the animation ends.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                contentView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        contentView.clearAnimation();
        contentView.startAnimation(animation);
    }

    private void hideLevelDialog() {
        // Does nothing when no overlay is attached.
        if (levelView != null) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.push_bottom_out);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    ((ViewGroup) findViewById(android.R.id.content)).removeView(levelView);
                    // Detaching only after the slide-out ends lets the panel animate away;
                    // clearing levelView marks the overlay closed.
                    levelView = null;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            View contentView = levelView.findViewById(R.id.content_view);
            contentView.clearAnimation();
            contentView.startAnimation(animation);
        }
    }

    /**
     * Builds the submit body from the current selection in display order, e.g. items with ids 5
     * then 3 give list [5, 3] and total_count 2, and posts it as JSON to updateUrl. The View
     * argument is not read, which is why onResult can pass null.
     */
    public void onUpdate(View view) {
        SubmitBody submitBody = new SubmitBody();
        submitBody.data = new SubmitBody.SubmitData();
        submitBody.data.total_count = selectedList.size();
        submitBody.data.application_id = applicationId;
        submitBody.data.milesson_id = milessonId;
        submitBody.data.list = new ArrayList<>();
        for (MilessonResult.MilessonItem item:selectedList) {
            submitBody.data.list.add(item.milesson_item_id);
        }
        SubmitRequest.request(this, updateUrl, new Gson().toJson(submitBody));
        Log.e("net_data_submit",new Gson().toJson(submitBody));
    }

    @Override
    public void onBackPressed() {
        // Back always reports RESULT_OK with the current, possibly unsubmitted, selection in the
        // same three extras as a successful submit.
        Intent intent = new Intent().putExtra("data", new Gson().toJson(selectedList))
                .putExtra("lessonName", lessonNameView.getText())
                .putExtra("milessonId", milessonId + "");
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }
}
