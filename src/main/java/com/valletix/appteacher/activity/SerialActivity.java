/*
 * Course list screen: loadData requests SerialData for the url extra, and the reply is flattened
 * into an Items list of banner, title, evaluation and list rows. A MultiTypeAdapter shows these
 * rows with one binder per row type. The title bar starts light over a translucent status bar and
 * turns dark once the list scrolls past the banner, using the bannerHeight computed while binding.
 */
package com.valletix.appteacher.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.valletix.appteacher.R;
import com.valletix.appteacher.base.BaseActivity;
import com.valletix.appteacher.binder.BannerViewBinder;
import com.valletix.appteacher.binder.EvaluationViewBinder;
import com.valletix.appteacher.binder.ListViewBinder;
import com.valletix.appteacher.binder.TitleViewBinder;
import com.valletix.appteacher.binder.item.BannerItem;
import com.valletix.appteacher.binder.item.ListItem;
import com.valletix.appteacher.binder.item.TitleItem;
import com.valletix.appteacher.model.ApiResponse;
import com.valletix.appteacher.model.SerialData;
import com.valletix.appteacher.network.RequestInfo;
import com.namibox.tools.LoggerUtil;
import com.namibox.util.PreferenceUtil;
import com.namibox.util.Utils;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

public class SerialActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private MultiTypeAdapter adapter;
    private Items items;
    /**
     * Banner height in pixels; it stays 0 when there is no banner, which turns off the title bar
     * style switch.
     */
    private int bannerHeight;
    /**
     * Whether the light title bar style is currently applied; lets scrolling skip repeated style
     * changes.
     */
    private boolean lightStatus;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_serial;
    }

    @Override
    protected void initView() {
        setTranslucentStatusBar();
        getTitleBar().setLight(true);
        setDarkStatusIcon(false);
        setTitleBarOverlay(true);
        adapter = new MultiTypeAdapter();
        items = new Items();
        // Each item class needs a registered binder before items of that class are added.
        adapter.register(BannerItem.class, new BannerViewBinder(this));
        adapter.register(TitleItem.class, new TitleViewBinder(this));
        adapter.register(ListItem.class, new ListViewBinder(this));
        adapter.register(SerialData.EvaluationItem.class, new EvaluationViewBinder(this));
        adapter.setItems(items);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        getTitleBar().setTitle("课程列表");

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int scrollValue = recyclerView.computeVerticalScrollOffset();
                // Before data arrives bannerHeight is 0, so scrolling changes nothing.
                if (bannerHeight <= 0) {
                    return;
                }
                // The light style stays until the banner's bottom reaches the title bar: with
                // bannerHeight 585 and a 150 px bar it turns dark at offset 435.
                if (scrollValue < (bannerHeight - getTitleBar().getHeight())) {
                    if (lightStatus) {
                        return;
                    }
                    lightStatus = true;
                    getTitleBar().setLight(true);
                    setDarkStatusIcon(false);
                } else {
                    if (!lightStatus) {
                        return;
                    }
                    lightStatus = false;
                    getTitleBar().setLight(false);
                    setDarkStatusIcon(true);
                }
            }
        });
    }

    @Override
    protected void onRetry() {
        // Retry reruns the same request.
        loadData();
    }

    @Override
    protected void loadData() {
        showLoading();
        SerialData.request(this, getIntent().getStringExtra("url"));
        LoggerUtil.e("dev PreferenceUtil saved sessionId: " + !TextUtils.isEmpty(PreferenceUtil.getSessionId(this)));
    }

    @Override
    public void onRequestResult(String requestName, ApiResponse response, String error_msg) {
        hideLoading();
        if (TextUtils.equals(requestName, RequestInfo.Serial.getName())) {
            bindData(response);
        }
    }

    private void bindData(ApiResponse response) {
        // Clears the old rows first so a retry or reload does not append duplicates.
        items.clear();
        adapter.notifyDataSetChanged();
        SerialData data = (SerialData) response.data;
        if (!TextUtils.isEmpty(data.banner_image)) {
            // Scales the 1536 by 832 ratio to the first value from getScreenWidth, multiplying
            // before dividing: 1080 gives 1080 * 832 / 1536 = 585.
            bannerHeight = Utils.getScreenWidth(this)[0] * 832 / 1536;
            BannerItem bannerItem = new BannerItem();
            bannerItem.imageUrl = data.banner_image;
            items.add(bannerItem);
        }

        // Adds an evaluation title row and then the evaluation object itself, only when a title is
        // present.
        if (data.list_data != null && data.list_data.evaluation_obj != null && !TextUtils.isEmpty(data.list_data.evaluation_obj.evaluation_title)) {
            TitleItem titleItem = new TitleItem();
            titleItem.title = data.list_data.evaluation_obj.evaluation_title;
            items.add(titleItem);
            items.add(data.list_data.evaluation_obj);
        }
        if (data.list_data != null) {
            if (!TextUtils.isEmpty(data.list_data.list_name)) {
                TitleItem titleItem = new TitleItem();
                titleItem.title = data.list_data.list_name;
                items.add(titleItem);
            }
            // All list entries go into a single ListItem row, which is skipped when the list is
            // empty.
            if (data.list_data.list != null && data.list_data.list.size() > 0) {
                ListItem listItem = new ListItem();
                listItem.list = data.list_data.list;
                items.add(listItem);
            }
        }
        adapter.notifyDataSetChanged();

    }
}
