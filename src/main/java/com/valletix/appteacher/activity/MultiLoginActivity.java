/*
 * Phone login screen with two modes, password or SMS captcha, switched by two tabs that set
 * loginMode and the visible inputs. A login tap checks the phone and the active mode's input, then
 * passes the request to LoginData. The reply comes back through onRequestResult, which stores the
 * session and opens MainActivity. The captcha button starts a countdown and runs an RxJava chain
 * that first gets a user key, cached in userKey, and then asks the server to send the SMS. That
 * subscription is kept in disposable so a newer send or onDestroy can cancel it.
 */
package com.valletix.appteacher.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valletix.appteacher.R;
import com.valletix.appteacher.base.BaseActivity;
import com.valletix.appteacher.model.ApiResponse;
import com.valletix.appteacher.model.LoginData;
import com.valletix.appteacher.util.ClickUtil;
import com.valletix.appteacher.util.ListJoiner;
import com.valletix.appteacher.widgets.TimingButton;
import com.namibox.commonlib.common.ApiHandler;
import com.namibox.commonlib.model.BaseNetResult;
import com.namibox.commonlib.model.LoginResult;
import com.namibox.tools.LoggerUtil;
import com.namibox.util.DeviceUuidFactory;
import com.namibox.util.Logger;
import com.namibox.util.NetworkUtil;
import com.namibox.util.PreferenceUtil;
import com.namibox.util.Utils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

public class MultiLoginActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout contentLayout;
    private RelativeLayout loginPwdLayout;
    private RelativeLayout loginMsgLayout;
    private EditText phoneEdit;
    private ImageView pwdIcon;
    private EditText pwdEdit;
    private EditText msgEdit;
    private TimingButton msgButton;
    private TextView loginButton;

    /**
     * In-flight captcha subscription, set in onSubscribe; disposed before each new send and on
     * destroy.
     */
    private Disposable disposable;
    /**
     * Key from get_cap_uk, reused for later captcha sends; cleared when the server answers BREAK
     * so the next send fetches a new one.
     */
    private String userKey;
    /**
     * 0 means password login and 1 means captcha login; changed only through switchLoginMode.
     */
    private int loginMode = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_multi_login;
    }

    @Override
    protected void initView() {
        setTranslucentStatusBar();
        setDarkStatusIcon(false);
        getTitleBar().setVisibility(View.GONE);

        contentLayout = findViewById(R.id.content_layout);
        loginPwdLayout = findViewById(R.id.login_pwd_rl);
        loginMsgLayout = findViewById(R.id.login_msg_rl);
        phoneEdit = findViewById(R.id.et_user);
        pwdIcon = findViewById(R.id.iv_pwd);
        pwdEdit = findViewById(R.id.et_pwd);
        msgEdit = findViewById(R.id.et_msg);
        msgButton = findViewById(R.id.get_msg);
        loginButton = findViewById(R.id.login);

        loginPwdLayout.setOnClickListener(this);
        loginMsgLayout.setOnClickListener(this);
        msgButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);

        // Starts in password mode to match the initial loginMode of 0.
        loginPwdLayout.setSelected(true);
        pwdIcon.setBackgroundResource(R.mipmap.ic_pwd);
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected void initData() {
        // Prefills the number that onRequestResult saved after the last successful login.
        String phoneNum = PreferenceUtil.getPhone(this);
        if (!TextUtils.isEmpty(phoneNum)) {
            phoneEdit.setText(phoneNum);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_pwd_rl:
                switchLoginMode(0);
                break;
            case R.id.login_msg_rl:
                switchLoginMode(1);
                break;
            case R.id.get_msg:
                onSendCaptchaClick();
                break;
            case R.id.login:
                onLogin();
                break;
        }
    }

    /**
     * 登录
     */
    private void onLogin() {

        // The length check runs on the trimmed text, but the untrimmed text is what gets sent.
        if (phoneEdit.getText().toString().trim().length() != 11) {
            Utils.toast(MultiLoginActivity.this, "请输入正确的手机号码");
            return;
        }

        if (!checkInput()) return;
        // Validation runs before the click guard, so bad input is reported even on a
        // rapid second tap.
        if (ClickUtil.isFastClick()) {
            return;
        }
        if (loginMode == 0) {//密码登录
            // Only password mode shows the progress indicator; onRequestResult hides it when the
            // reply arrives.
            showProgress();
            // The credential the mode does not use is sent as an empty string, and the last
            // argument differs by mode.
            LoginData.request(this, phoneEdit.getText().toString(), pwdEdit.getText().toString(), "", "normal_login");
        } else if (loginMode == 1) {//验证码登录
            LoginData.request(this, phoneEdit.getText().toString(), "", msgEdit.getText().toString(), "captcha_login");
        }
    }

    private void onSendCaptchaClick() {
        String username = phoneEdit.getText().toString().trim();
        if (username.length() != 11) {
            Utils.toast(this, "请输入正确的手机号码");
            return;
        }
        if (!NetworkUtil.isNetworkConnected(this)) {
            Utils.toast(this, "网络异常，请检查网络后重试");
            return;
        }
        // 60 * 1000 = 60000 ms countdown, started before the request, so it runs whether or not
        // the send succeeds.
        msgButton.setTotalTime(60 * 1000);
        msgButton.start();
        // Plain login sends with no image captcha and without the bind flags.
        sendCaptcha("captcha_login", username, null, false);
    }

    /**
     * 发送验证码
     */
    protected void sendCaptcha(final String type, final String phone, final String imgCaptcha, final boolean isBind) {
        // Cancels any earlier send still in flight so only the latest result reaches
        // handleLoginResult.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        (!TextUtils.isEmpty(userKey) ? Observable.just(userKey) : ApiHandler.getBaseApi().get_cap_uk().map(new Function<BaseNetResult, String>() {
            @Override
            public String apply(BaseNetResult result) throws Exception {
                // A non-SUCC reply throws, which skips the send and ends in onError with the
                // generic failure toast; on success the key is read from the description field.
                if (!"SUCC".equals(result.retcode)) {
                    throw new IllegalStateException("get_cap_uk fail: " + result.description);
                }
                userKey = result.description;
                Logger.e("dev user_key : " + userKey);
                return result.description;
            }
        })).flatMap(new Function<String, ObservableSource<LoginResult>>() {
            @Override
            public ObservableSource<LoginResult> apply(String userKey) throws Exception {
                // Builds the send parameters; imgcaptcha may be null, as it is when called from
                // onSendCaptchaClick.
                HashMap<String, String> paramsMap = new HashMap<>();
                paramsMap.put("username", phone);
                paramsMap.put("user_key", userKey);
                paramsMap.put("dev_id", getDeviceUuid());
                paramsMap.put("imgcaptcha", imgCaptcha);
                Logger.e(" dev username=" + phone + ", imgcaptcha=" + imgCaptcha);
                // Binding sends add the extra pair bind_phone and 1; plain sends pass null for
                // both.
                if (isBind) {
                    return ApiHandler.getBaseApi().sendcaptcha(type, paramsMap, "bind_phone", "1");
                } else {
                    return ApiHandler.getBaseApi().sendcaptcha(type, paramsMap, null, null);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<LoginResult>() {

            @Override
            public void onSubscribe(Disposable d) {
                // Network work runs on the io scheduler and results arrive on the main thread, so
                // handleLoginResult can toast; keeping d here lets sendCaptcha and onDestroy
                // cancel it.
                disposable = d;
            }

            @Override
            public void onNext(LoginResult value) {
                handleLoginResult(value);
            }

            @Override
            public void onError(Throwable e) {
                Logger.e(e, "dev sendcaptcha onError");
                Utils.toast(MultiLoginActivity.this, "请求失败请重试");
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Updates loginMode, the tab selection and which input is shown; any value other than 0 gives
     * the captcha layout.
     */
    private void switchLoginMode(int loginMode) {
        this.loginMode = loginMode;

        if (loginMode == 0) {
            pwdIcon.setBackgroundResource(R.mipmap.ic_pwd);
            loginPwdLayout.setSelected(true);
            loginMsgLayout.setSelected(false);
            pwdEdit.setVisibility(View.VISIBLE);
            msgEdit.setVisibility(View.GONE);
            msgButton.setVisibility(View.GONE);
        } else {
            pwdIcon.setBackgroundResource(R.mipmap.iv_msg);
            loginPwdLayout.setSelected(false);
            loginMsgLayout.setSelected(true);
            pwdEdit.setVisibility(View.GONE);
            msgEdit.setVisibility(View.VISIBLE);
            msgButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checks only the active mode's field and toasts the first problem it finds.
     */
    private boolean checkInput() {
        if(loginMode == 0){
            if (TextUtils.isEmpty(pwdEdit.getText().toString().trim())) {
                Utils.toast(this, "请输入您的密码");
                return false;
            }
            int passwordLength = pwdEdit.getText().toString().trim().length();
            // Trimmed password length must be 6 to 12 inclusive: 5 characters fail, 12 pass.
            if (passwordLength < 6 || passwordLength > 12) {
                Utils.toast(this, "密码长度应不少于6位或不超过12位");
                return false;
            }
        }else{
            if(TextUtils.isEmpty(msgEdit.getText().toString().trim())){
                Utils.toast(this,"请输入验证码");
                return false;
            }
            // The captcha must be exactly six characters after trimming.
            if(msgEdit.getText().toString().trim().length() != 6){
                Utils.toast(this,"请输入正确的6位验证码");
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestResult(String requestName, ApiResponse response, String error_msg) {
        // Hides the progress shown by onLogin in password mode; every reply arriving here is
        // handled as the login reply.
        hideProgress();

        if (TextUtils.equals("SUCC", response.retcode)) {
            LoginData data = (LoginData) response.data;

            // Saves phone, session id and user id so later launches and initData can reuse them.
            PreferenceUtil.setPhone(this, data.phonenum);
            PreferenceUtil.setSessionId(this, data.session_id);
            LoggerUtil.e("dev data.session_id saved: " + !TextUtils.isEmpty(data.session_id));
            PreferenceUtil.setLongLoginUserId(this, Long.valueOf(data.userid));

            // The menu is stored as the teacher tab menu only when present, joined by ListJoiner
            // with a comma separator.
            if (data.menu != null) {
                String menuStr = ListJoiner.join(data.menu, ",");
                LoggerUtil.e("dev menuStr = " + menuStr);
                PreferenceUtil.setTeacherTabMenu(this, menuStr);
            }
            Utils.toast(this, "登录成功");
            // Opens the main screen with index_url in the url extra, then finishes so back does
            // not return here.
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("url",data.index_url);
            startActivity(intent);
            finish();
        } else {
            // A failed login shows the server's description.
            Utils.toast(this, response.description);
        }
    }

    /**
     * Device id sent as dev_id with each captcha request.
     */
    protected String getDeviceUuid() {
        return new DeviceUuidFactory(getApplicationContext()).getDeviceUuid().toString();
    }

    private void handleLoginResult(LoginResult value) {
        Logger.e("dev handleResult: " + value);
        // A non-SUCC retcode shows the server message; SUCC replies are then sorted by msg.
        if (!"SUCC".equals(value.retcode)) {
            Utils.toast(this, value.message);
        } else {
            // Among SUCC replies, only BREAK and SMS_IP_MAXTIMES show a toast; IMGCAPTCHA_ERROR,
            // HAS_SEND and any other msg show nothing.
            if ("BREAK".equals(value.msg)) {
                // Dropping the cached key makes the next sendCaptcha fetch a fresh one through
                // get_cap_uk.
                userKey = null;
                Utils.toast(this, "验证码错误或已过期，请重试");
            } else if ("IMGCAPTCHA_ERROR".equals(value.msg)) {
            } else if ("HAS_SEND".equals(value.msg)) {
            } else if ("SMS_IP_MAXTIMES".equals(value.msg)) {
                Utils.toast(this, "操作已达上限，请联系客服");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a pending captcha request so its callbacks do not run against the destroyed
        // screen.
        if (disposable != null) {
            disposable.dispose();
        }
    }
}
