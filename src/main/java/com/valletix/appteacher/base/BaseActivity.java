/*
 * Gives every screen a shared frame: a title bar, a content area that holds the subclass layout, a
 * loading view and a retry view. onCreate runs the subclass hooks in a fixed order: listeners,
 * then views, then data, then loading. Request replies arrive here through RequestCallback on the
 * UI thread. On a failure the loading view is hidden, the message is toasted and the retry view
 * appears. On a success the reply is passed on to onRequestResult for the subclass to handle.
 */
package com.valletix.appteacher.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.valletix.appteacher.R;
import com.valletix.appteacher.model.ApiResponse;
import com.valletix.appteacher.network.RequestCallbacks;
import com.valletix.appteacher.widgets.CTitleView;
import com.namibox.util.Utils;

/**
 * Hosts each screen's layout below a title bar, with a loading indicator and a retry view, and
 * receives the replies of the requests the screen sends.
 */
public abstract class BaseActivity extends Activity implements RequestCallbacks.RequestCallback {
    private CTitleView titleView;
    private View loadingView;
    private View retryView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        titleView = findViewById(R.id.title_bar);
        loadingView = findViewById(R.id.base_loading);
        retryView = findViewById(R.id.base_retry);
        // The subclass layout is inflated into base_content, so its views are found with this
        // activity's findViewById like any other view.
        getLayoutInflater().inflate(getLayoutId(), findViewById(R.id.base_content));
        // The order matters here. initListener needs titleView and retryView, which are found
        // above, and loadData runs last so it can rely on the views set up in initView.
        initListener();
        initView();
        initData();
        loadData();
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void loadData();

    protected void initListener() {
        titleView.setOnBackClickListener(new CTitleView.OnBackClickListener() {
            @Override
            public void onBackClick() {
                onBackPressed();
            }
        });
        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry view hides itself before onRetry runs, so a second failure shows it
                // again through onResult.
                retryView.setVisibility(View.GONE);
                onRetry();
            }
        });
    }

    protected void onRetry() {
    }

    public CTitleView getTitleView() {
        return titleView;
    }

    /**
     * Returns the same title bar as getTitleView.
     */
    public CTitleView getTitleBar() {
        return titleView;
    }

    /**
     * When dark is true the light-status-bar flag is set, and the status bar then draws dark
     * icons. When dark is false only that bit is cleared and every other flag is kept. For
     * example, flags 0 with dark true become SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.
     */
    public void setDarkStatusIcon(boolean dark) {
        View decor = getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public void setTranslucentStatusBar() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    /**
     * With overlay the content starts under the title bar instead of below it.
     */
    public void setTitleBarOverlay(boolean overlay) {
        View content = findViewById(R.id.base_content);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) content.getLayoutParams();
        // RelativeLayout treats 0 as the value that removes the BELOW rule, which lets the content
        // slide up under the bar.
        params.addRule(RelativeLayout.BELOW, overlay ? 0 : R.id.title_bar);
        content.setLayoutParams(params);
    }

    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Alias of showLoading; it uses the same loading view.
     */
    public void showProgress() {
        showLoading();
    }

    public void hideProgress() {
        hideLoading();
    }

    public void showDialog(String title, String message, String okText, View.OnClickListener okListener,
                           String cancelText, View.OnClickListener cancelListener) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setPositiveButton(okText, dialogListener(okListener))
                .setNegativeButton(cancelText, dialogListener(cancelListener)).show();
    }

    /**
     * Wraps a view listener so that a dialog button can reuse it. A null listener gives a null
     * dialog listener, and the button still shows.
     */
    private DialogInterface.OnClickListener dialogListener(final View.OnClickListener listener) {
        return listener == null ? null : new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The tapped dialog button is looked up from which (for example BUTTON_POSITIVE)
                // and passed on as the View argument.
                listener.onClick(((AlertDialog) dialog).getButton(which));
            }
        };
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void onResult(String requestName, Object response, int errorType, String error_msg) {
        // errorType 0 means the reply was parsed, so response is an ApiResponse and the cast
        // holds. Types 1 and 2 carry only a message and a null response.
        if (errorType == 0) {
            onResult(requestName, (ApiResponse) response, error_msg);
            return;
        }
        // The loading view is hidden first, so it and the retry view are never shown together.
        hideLoading();
        Utils.toast(this, error_msg);
        retryView.setVisibility(View.VISIBLE);
    }

    /**
     * Called only for successful replies. From RequestCallbacks the extra argument is always null
     * at this point.
     */
    public void onResult(String tag, ApiResponse response, String extra) {
        onRequestResult(tag, response, extra);
    }

    /**
     * Empty by default. Subclasses override it and read response.data, whose type is the class
     * that was passed to RequestCallbacks.send.
     */
    public void onRequestResult(String requestName, ApiResponse response, String error_msg) {
    }
}
