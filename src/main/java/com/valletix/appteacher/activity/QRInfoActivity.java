/*
 * Sign-up confirmation screen: it loads QR info from the requestUrl extra, shows the course name
 * and QR image, and switches the notice to an expired state once the QR's expire time passes.
 * Tapping the expired notice reloads the info. A phone number is first checked with the server,
 * then a confirmation is sent for the targetId taken from the QR info. When both the
 * confirmStudent and isClassDetailIn extras are set it sends a student confirmation; otherwise it
 * sends a confirmation tagged with a student or teaching-assistant role. A confirm reply either
 * opens a returned user URL or toasts and closes the screen.
 */
package com.valletix.appteacher.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valletix.appteacher.R;
import com.valletix.appteacher.base.BaseActivity;
import com.valletix.appteacher.model.ApiResponse;
import com.valletix.appteacher.model.CheckPhoneData;
import com.valletix.appteacher.model.ConfirmData;
import com.valletix.appteacher.model.QrInfoData;
import com.valletix.appteacher.model.StudentConfirmData;
import com.valletix.appteacher.network.RequestCallbacks;
import com.valletix.appteacher.network.RequestInfo;
import com.valletix.appteacher.util.UrlOpener;
import com.namibox.tools.GlideUtil;
import com.namibox.util.FormatVerify;
import com.namibox.util.Utils;

public class QRInfoActivity extends BaseActivity implements View.OnClickListener {
    private TextView lessonNameView;
    private TextView noticeContent;
    private TextView noticeExpiredView;//二维码已过期文字
    private TextView noticeContentExpired;
    private EditText phoneEdit;
    private TextView sendConfirmButton;
    private ImageView qrImage;
    private String requestUrl;
    /**
     * Id the confirmation targets, filled by showQrInfo; it stays null until the QR info has
     * loaded.
     */
    private String targetId;
    /**
     * Read from the confirmStudent extra; picks a student confirmation over the teaching-assistant
     * one.
     */
    private boolean confirmStudent;//是否是确认学生

    private boolean classDetailIn;//是否从classDetail进入
    /**
     * Main-thread handler that runs the expiry swap; its callbacks are cleared before each
     * reschedule and on destroy.
     */
    private final Handler handler = new Handler();


    @Override
    protected void initData() {
        // The result is OK from the start, so the caller sees OK however this screen closes.
        setResult(Activity.RESULT_OK);
        getTitleBar().setTitle("报名确认");
        getTitleBar().setRightText("");
        requestUrl = getIntent().getStringExtra("requestUrl");
        confirmStudent = getIntent().getBooleanExtra("confirmStudent", false);
        classDetailIn = getIntent().getBooleanExtra("isClassDetailIn", false);
    }


    @Override
    protected void loadData() {
        // onRequestResult acts only on replies whose name matches RequestInfo.QrInfo.
        QrInfoData.request(this, requestUrl, "confirmation");
    }

    @Override
    protected void initView() {
        lessonNameView = findViewById(R.id.lesson_name);
        qrImage = findViewById(R.id.qr_img);
        noticeContent = findViewById(R.id.notice_content);
        noticeExpiredView = findViewById(R.id.notice_notice_out_of_date);
        noticeContentExpired = findViewById(R.id.notice_content_out_of_date);
        phoneEdit = findViewById(R.id.et_user);
        sendConfirmButton = findViewById(R.id.send_comfirmation_msg);
        sendConfirmButton.setOnClickListener(this);
        noticeContentExpired.setOnClickListener(this);
        // Colors characters 3 to 8 of the notice and 3 to 7 of the expired notice; the layout text
        // must be at least that long after trimming, or setSpan throws.
        highlightText(noticeContent, "#00b9ff", 3, 9);
        highlightText(noticeContentExpired, "#00b9ff", 3, 8);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_qr_info;
    }


    @Override
    public void onRequestResult(String requestName, ApiResponse response, String error_msg) {
        if (TextUtils.equals(RequestInfo.QrInfo.getName(), requestName)) {
            showQrInfo(response);
        }
    }

    private void showQrInfo(ApiResponse response) {
        // Entry from class detail confirms against vs_class_id; other entries confirm against
        // application_id.
        QrInfoData data = (QrInfoData) response.data;
        if(classDetailIn){
            targetId = data.vs_class_id;
        }else{
            targetId = data.application_id;
        }
        lessonNameView.setText(data.name);
        // Each load resets to the fresh notice, which undoes an earlier expiry swap after a
        // reload.
        noticeContent.setVisibility(View.VISIBLE);
        noticeExpiredView.setVisibility(View.GONE);
        noticeContentExpired.setVisibility(View.GONE);
        // Without object there is no image and no expiry timer.
        if (data.object != null) {
            GlideUtil.loadImage(this, data.object.url, qrImage);
            scheduleNoticeSwap(data.object.expire_time);
        }
    }

    /**
     * Treats expiredTime as seconds from now, so 300 becomes a 300000 ms delay; clearing first
     * keeps only the newest timer, so a reload restarts the countdown.
     */
    private void scheduleNoticeSwap(long expiredTime) {
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                noticeContent.setVisibility(View.GONE);
                noticeExpiredView.setVisibility(View.VISIBLE);
                noticeContentExpired.setVisibility(View.VISIBLE);
            }
        }, expiredTime * 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending swap so it cannot touch views after destroy.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_comfirmation_msg:
                // The phone must be non-empty and pass FormatVerify before the server check is
                // made.
                final String phone = phoneEdit.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    Utils.toast(this, "请输入手机号码");
                    return;
                }
                if (!FormatVerify.checkPhone(phone)) {
                    Utils.toast(this, "请输入正确手机号码");
                    return;
                }
                checkPhone(phone);
                break;
            case R.id.notice_content_out_of_date:
                // Tapping the expired notice reloads the QR info, which resets the notice and the
                // timer.
                loadData();
                break;
        }
    }

    private void checkPhone(final String phone) {
        RequestCallbacks.RequestCallback requestCallback = new RequestCallbacks.RequestCallback() {
            @Override
            public void onResult(String requestName, Object response, int errorType, String error_msg) {
                // errorType 0 carries an ApiResponse, and 2 is shown as a server data error; other
                // values get no reaction.
                if (errorType == 0) {
                    ApiResponse apiResponse = (ApiResponse) response;
                    if (TextUtils.equals(apiResponse.retcode, "FAIL")) {
                        Utils.toast(QRInfoActivity.this, apiResponse.description);
                    } else if (TextUtils.equals(RequestInfo.CheckPhone.getName(), requestName)) {
                        CheckPhoneData data = (CheckPhoneData) apiResponse.data;
                        if (data.registered != 1) {
                            Utils.toast(QRInfoActivity.this, "该号码尚未注册");
                        }
                        // Student confirmations entered from class detail go through
                        // sendStudentConfirm; student confirmations from elsewhere and all
                        // non-student ones go through sendConfirm with a student or
                        // teaching-assistant role.
                        if(confirmStudent){
                            if(classDetailIn){
                                sendStudentConfirm(phone);
                            }else{
                                sendConfirm(phone, "学生");
                            }
                        }else{
                            sendConfirm(phone, "助教");
                        }
                    }
                } else if (errorType == 2) {
                    Utils.toast(QRInfoActivity.this, "服务器数据错误");
                }
            }

            @Override
            public Activity getActivity() {
                return QRInfoActivity.this;
            }
        };
        CheckPhoneData.request(requestCallback, phone, "checkPhone");
    }


    /**
     * Sends a confirmation for targetId tagged with the given role label.
     */
    private void sendConfirm(final String phone, String role) {
        RequestCallbacks.RequestCallback requestCallback = new RequestCallbacks.RequestCallback() {
            @Override
            public void onResult(String requestName, Object response, int errorType, String error_msg) {
                if (errorType == 0) {
                    ApiResponse apiResponse = (ApiResponse) response;
                    if (TextUtils.equals(apiResponse.retcode, "FAIL")) {
                        Utils.toast(QRInfoActivity.this, apiResponse.description);
                    } else if (TextUtils.equals(RequestInfo.sendConfirm.getName(), requestName)) {
                        ConfirmData data = (ConfirmData) apiResponse.data;
                        // A returned user_url is opened and the screen stays open; otherwise the
                        // description is toasted and the screen closes.
                        if (data.object != null && !TextUtils.isEmpty(data.object.user_url)) {
                            UrlOpener.open(QRInfoActivity.this, data.object.user_url);
                        } else {
                            Utils.toast(QRInfoActivity.this, apiResponse.description);
                            QRInfoActivity.this.finish();
                        }
                    }
                } else if (errorType == 2) {
                    Utils.toast(QRInfoActivity.this, "服务器数据错误");
                }
            }

            @Override
            public Activity getActivity() {
                return QRInfoActivity.this;
            }
        };
        ConfirmData.request(requestCallback, phone, targetId, role, "sendConfirm");
    }

    /**
     * Same flow as sendConfirm, but sent without a role through StudentConfirmData.
     */
    private void sendStudentConfirm(final String phone) {
        RequestCallbacks.RequestCallback requestCallback = new RequestCallbacks.RequestCallback() {
            @Override
            public void onResult(String requestName, Object response, int errorType, String error_msg) {
                if (errorType == 0) {
                    ApiResponse apiResponse = (ApiResponse) response;
                    if (TextUtils.equals(apiResponse.retcode, "FAIL")) {
                        Utils.toast(QRInfoActivity.this, apiResponse.description);
                    } else if (TextUtils.equals(RequestInfo.sendStudentConfirm.getName(), requestName)) {
                        StudentConfirmData data = (StudentConfirmData) apiResponse.data;
                        if (data.object != null && !TextUtils.isEmpty(data.object.user_url)) {
                            UrlOpener.open(QRInfoActivity.this, data.object.user_url);
                        } else {
                            Utils.toast(QRInfoActivity.this, apiResponse.description);
                            QRInfoActivity.this.finish();
                        }
                    }
                } else if (errorType == 2) {
                    Utils.toast(QRInfoActivity.this, "服务器数据错误");
                }
            }

            @Override
            public Activity getActivity() {
                return QRInfoActivity.this;
            }
        };
        StudentConfirmData.request(requestCallback, phone, targetId, "sendStudentConfirm");
    }

    /**
     * 高亮部分文字显示
     */
    private void highlightText(TextView textView, String color, int start, int end) {
        // Text is trimmed before spanning, so indexes count from the first non-space character;
        // end is exclusive, so 3 to 9 colors six characters.
        String content = textView.getText().toString().trim();
        SpannableString msp = new SpannableString(content);
        //设置颜色
        msp.setSpan(new ForegroundColorSpan(Color.parseColor(color)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(msp);
    }


}
