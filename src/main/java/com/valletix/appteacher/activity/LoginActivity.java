/*
 * Signs a teacher in with phone and password, prefilling the phone saved by the last successful
 * login. onLogin checks the password and blocks rapid repeat taps before sending the request;
 * onResult stores the session details and opens MainActivity at the returned index address, or
 * shows the server's message.
 */
package com.valletix.appteacher.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.valletix.appteacher.R;
import com.valletix.appteacher.base.BaseActivity;
import com.valletix.appteacher.util.ClickUtil;
import com.valletix.appteacher.util.ListJoiner;
import com.valletix.appteacher.model.ApiResponse;
import com.valletix.appteacher.model.LoginData;
import com.namibox.tools.LoggerUtil;
import com.namibox.util.PreferenceUtil;
import com.namibox.util.Utils;

public class LoginActivity extends BaseActivity {
    private final String TAG = "LoginActivity";

    private EditText usernameInput;
    private EditText passwordInput;

    @Override
    protected void initView() {
        initListener();
        setDarkStatusIcon(false);
        getTitleView().setVisibility(View.GONE);
        usernameInput = findViewById(R.id.et_user);
        passwordInput = findViewById(R.id.et_pwd);
    }

    @Override
    protected void initData() {
        // Nothing is set when no phone has been stored.
        String phone = PreferenceUtil.getPhone(this);
        if (!TextUtils.isEmpty(phone)) {
            usernameInput.setText(phone);
        }
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }


    public void onLogin(View view) {
        // Validation runs before the fast-click check, so an invalid password is reported even on
        // quick repeated taps; only the password is checked.
        if (!validatePassword()) {
            return;
        }
        if(ClickUtil.isFastClick()){
            return;
        }
        showLoading();
        LoginData.request(this, usernameInput.getText().toString(), passwordInput.getText().toString(), "", "");
    }

    @Override
    public void onResult(String tag, ApiResponse response, String extra) {
        hideLoading();
        // On SUCC the phone, session id, user id and, when present, the menu items joined with
        // commas are saved before MainActivity starts and this screen finishes, so Back does not
        // return to login.
        if(TextUtils.equals("SUCC", response.retcode)) {
            LoginData data = (LoginData) response.data;
            PreferenceUtil.setPhone(this, data.phonenum);
            PreferenceUtil.setSessionId(this, data.session_id);
            LoggerUtil.e("dev data.session_id received");
            PreferenceUtil.setLongLoginUserId(this, Long.valueOf(data.userid));
            if (data.menu != null) {
                String menuStr = ListJoiner.join(data.menu, ",");
                LoggerUtil.e("dev menuStr = " + menuStr);
                PreferenceUtil.setTeacherTabMenu(this, menuStr);
            }
            Utils.toast(this, "登录成功");
            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
            intent.putExtra("url", data.index_url);
            startActivity(intent);
            finish();
        } else {
            Utils.toast(this, response.description);
        }
    }

    private boolean validatePassword() {
        // Length is measured after trimming, e.g. "  abc123 " counts 6 and passes; 6 to 12
        // characters inclusive are accepted, while onLogin sends the text as typed.
        if (TextUtils.isEmpty(passwordInput.getText().toString().trim())) {
            Utils.toast(this, "请输入您的密码");
            return false;
        }
        int pwdLength = passwordInput.getText().toString().trim().length();
        if (pwdLength < 6 || pwdLength > 12) {
            Utils.toast(this, "密码长度应不少于6位或不超过12位");
            return false;
        }
        return true;
    }

}
