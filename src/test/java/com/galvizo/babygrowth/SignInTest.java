package com.galvizo.babygrowth;

import android.Manifest;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.galvizo.babygrowth.activity.GuideActivity;
import com.galvizo.babygrowth.activity.HomeActivity;
import com.galvizo.babygrowth.activity.LoginActivity;
import com.galvizo.babygrowth.activity.RegisterActivity;
import com.galvizo.babygrowth.activity.WebViewActivity;
import com.galvizo.babygrowth.network.responsebean.LoginResponse;
import com.galvizo.babygrowth.utils.LoginStore;
import com.galvizo.babygrowth.utils.SpUtils;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import cn.sharesdk.framework.ShareSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in from the login screen: by phone and SMS code, by WeChat, and the privacy link. */
public class SignInTest extends AppTestBase {

    /**
     * "login_other" opens the register screen and finishes the login screen.
     */
    private static RegisterActivity openRegister() {
        LoginActivity login = launch(LoginActivity.class, null);
        login.findViewById(R.id.login_other).performClick();
        RegisterActivity register = launch(RegisterActivity.class, nextStarted(login));
        assertTrue(login.isFinishing());
        return register;
    }

    /**
     * Appends one character at a time so the field's text watchers see each keystroke, as typing
     * would; one setText would be a single change.
     */
    private static void type(EditText edit, String text) {
        for (char c : text.toCharArray()) edit.append(String.valueOf(c));
    }

    @Test
    public void phoneSignInSendsTheCodeChecksItAndGoesHome() {
        // The user and a baby are created through the API first, so sign-in finds a baby and goes
        // to Home with its id.
        String mobile = newMobile(); // a user who already has a baby
        call("POST", "captcha", "", "action", "login", "mobile", mobile);
        String check = call("POST", "captcha/validation", "", "action", "login", "captcha", server.latestSmsCode(mobile), "mobile", mobile)
                .getAsJsonObject().get("token").getAsString();
        JsonObject user = call("POST", "auth/token", "", "type", "mobile", "openid", mobile, "token", check, "device", new HashMap<>()).getAsJsonObject();
        int babyId = call("POST", "babys", user.get("access_token").getAsString(), "name", "糖糖", "gender", "f", "birthday", "2023-02-03")
                .getAsJsonObject().get("id").getAsInt();
        // Phone state is granted so no permission screen starts before Home.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);

        RegisterActivity register = openRegister();
        EditText phone = register.findViewById(R.id.register_phone_number), code = register.findViewById(R.id.register_verification_code);
        Button send = register.findViewById(R.id.register_countdown), signIn = register.findViewById(R.id.register_register_login);
        // Ten digits keep the send button disabled; the eleventh enables it.
        type(phone, mobile.substring(0, 10));
        assertFalse(send.isEnabled());
        type(phone, mobile.substring(10));
        // The typed number is shown grouped 3-4-4 with spaces, e.g. "131 2345 6789".
        assertEquals(mobile.substring(0, 3) + " " + mobile.substring(3, 7) + " " + mobile.substring(7), phone.getText().toString());
        assertTrue(send.isEnabled());

        send.performClick();
        waitUntil(() -> "发送成功".equals(toast()));
        // One second into the countdown the label reads 58 and the button stays disabled.
        idleFor(1000);
        assertEquals("58秒后重新获取", send.getText().toString());
        assertFalse(send.isEnabled());

        String sms = server.latestSmsCode(mobile);
        // Only the first digit is changed, '0' to '1' and anything else to '0', so the code surely
        // differs. Five characters keep sign-in disabled.
        type(code, (sms.charAt(0) == '0' ? "1" : "0") + sms.substring(1, 5));
        assertFalse(signIn.isEnabled());
        type(code, sms.substring(5));
        assertTrue(signIn.isEnabled());
        signIn.performClick();
        waitUntil(() -> "验证码错误".equals(toast()));

        code.setText(sms);
        signIn.performClick();
        Intent next = nextStarted(register);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(ShadowToast.showedToast("登录成功"));
        assertEquals(babyId, SpUtils.getBabyId());
        LoginResponse stored = LoginStore.getLoginResponse();
        assertEquals(user.get("user_id").getAsString(), stored.getUser_id());
        // The stored access token must work for a request on the stored user.
        call("GET", "users/" + stored.getUser_id(), stored.getAccess_token());
    }

    @Test
    public void sendingTheCodeShowsTheHourlyLimitAndOtherServerErrors() {
        String mobile = newMobile();
        // Five sends beforehand reach the server's hourly limit, so the screen's send gets the
        // limit message.
        for (int i = 0; i < 5; i++) call("POST", "captcha", "", "action", "login", "mobile", mobile);
        RegisterActivity register = openRegister();
        EditText phone = register.findViewById(R.id.register_phone_number);
        Button send = register.findViewById(R.id.register_countdown);
        type(phone, mobile);
        send.performClick();
        waitUntil(() -> ShadowToast.showedToast("短信发送超额，请过一小时再来"));

        // The number is cut short during the countdown; at its end the button comes back anyway.
        phone.getText().delete(phone.length() - 1, phone.length());
        assertFalse(send.isEnabled());
        // 61 s outlasts the countdown, so the label returns to its idle text.
        idleFor(61000);
        assertEquals("重新获取", send.getText().toString());
        send.performClick();
        // Sending the shortened number gets a 422; the screen shows a prefixed toast and then the
        // server's message.
        waitUntil(() -> ShadowToast.showedToast("422请联系工作人员") && "手机号格式不正确".equals(toast()));
    }

    @Test
    public void aFailedBabyListAfterSignInShowsItsMessage() {
        String mobile = newMobile();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        RegisterActivity register = openRegister();
        type(register.findViewById(R.id.register_phone_number), mobile);
        register.findViewById(R.id.register_countdown).performClick();
        waitUntil(() -> server.latestSmsCode(mobile) != null);
        ((EditText) register.findViewById(R.id.register_verification_code)).setText(server.latestSmsCode(mobile));
        server.setTokenLifetime(-3600); // the new logins' tokens are already expired, so their baby lists fail
        ShareSDK.setWechatClient("wx" + mobile, "wx-access");
        try {
            register.findViewById(R.id.register_register_login).performClick();
            waitUntil(() -> "Unauthenticated.".equals(toast()));
            // Clears the first toast so the second wait can only match the WeChat path's own
            // message.
            ShadowToast.reset();
            launch(LoginActivity.class, null).findViewById(R.id.login_register_wechat).performClick();
            waitUntil(() -> "Unauthenticated.".equals(toast()));
        } finally {
            server.setTokenLifetime(7 * 24 * 3600);
            ShareSDK.clearWechatClient();
        }
    }

    @Test
    public void wechatSignInNeedsTheClientThenSignsInThroughTheServer() {
        ShareSDK.clearWechatClient(); // no WeChat client installed
        LoginActivity login = launch(LoginActivity.class, null);
        login.findViewById(R.id.login_register_wechat).performClick();
        assertEquals("请安装或升级微信版本！", toast());

        // The openid is built from a fresh mobile, so each run creates a new WeChat user.
        String openid = "wx" + newMobile();
        ShareSDK.setWechatClient(openid, "wx-access");
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
            login.findViewById(R.id.login_register_wechat).performClick();
            Intent next = nextStarted(login);
            // The new WeChat user has no baby and is sent to the guide screen, while the phone
            // user with a baby went to Home.
            assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(ShadowToast.showedToast("登录成功"));
            String userId = LoginStore.getLoginResponse().getUser_id();
            assertEquals("微信用户", call("GET", "users/" + userId, null).getAsJsonObject().get("name").getAsString());
            // the server knows this WeChat account as that user
            assertEquals(userId, call("POST", "auth/token", "", "type", "wechat", "openid", openid, "token", "wx-access")
                    .getAsJsonObject().get("user_id").getAsString());
        } finally {
            ShareSDK.clearWechatClient();
        }
    }

    @Test
    public void privacyLinkOpensThePolicyPage() {
        LoginActivity login = launch(LoginActivity.class, null);
        login.findViewById(R.id.login_protocol).performClick();
        WebViewActivity web = launch(WebViewActivity.class, nextStarted(login));
        assertEquals("隐私协议", web.headerTitle.getText().toString());
        assertEquals("http://app.example/privacy.html", shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }
}
