package com.galvizo.babygrowth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.galvizo.babygrowth.app.App;
import com.galvizo.babygrowth.network.responsebean.LoginResponse;
import com.galvizo.babygrowth.utils.LoginStore;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** Starts the stand-in server once and points the app at it; waits on the app's network calls. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final StubServer server;
    /**
     * Start point varies per run; incrementAndGet keeps numbers distinct within a run.
     */
    private static final AtomicInteger phones = new AtomicInteger((int) (System.nanoTime() % 1000000));

    static {
        try {
            // Port 0 lets the system pick a free port; this block runs once per JVM.
            server = StubServer.start(0);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        System.setProperty("babygrowth.server", server.baseUrl());
    }

    /** A mobile number no other test has used. */
    protected static String newMobile() {
        // 139 plus eight digits, 11 in all, e.g. counter 42 gives 13900000042; the modulo keeps it
        // within eight digits.
        return String.format("139%08d", phones.incrementAndGet() % 100000000);
    }

    /** Runs the main looper (the app's network replies arrive there) until cond holds. */
    protected static void waitUntil(BooleanSupplier cond) {
        // 15 s of wall-clock time.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // idle() runs what is queued on the main looper; the sleep below gives OkHttp's
            // threads time to post replies.
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            // The latest toast shows what the app last reported.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting; last toast: " + ShadowToast.getTextOfLatestToast());
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps a cell of the share sheet: 0 Moments, 1 friend. */
    protected static void shareTo(int cell) {
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.share_gridView);
        // The share cells appear only once the adapter has laid them out.
        waitUntil(() -> grid.getChildCount() == 2);
        grid.getChildAt(cell).performClick();
    }

    /** Waits for the next activity the given one starts. */
    protected static Intent nextStarted(Activity from) {
        final Intent[] next = new Intent[1];
        // getNextStartedActivity consumes the intent, so it is kept in next[0] as soon as it
        // appears.
        waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setClass replaces any component in the given intent; setup() takes the activity through
        // to resumed and visible.
        return Robolectric.buildActivity(type, intent == null ? new Intent(App.getContext(), type) : intent.setClass(App.getContext(), type)).setup().get();
    }

    /** Signs a new user in through the stand-in's SMS flow and stores the login as the app does. */
    protected static LoginResponse signIn() {
        String mobile = newMobile();
        call("POST", "captcha", null, "action", "login", "mobile", mobile);
        JsonObject check = call("POST", "captcha/validation", null, "action", "login", "captcha", server.latestSmsCode(mobile), "mobile", mobile).getAsJsonObject();
        LoginResponse login = new Gson().fromJson(call("POST", "auth/token", null, "type", "mobile", "openid", mobile,
                "token", check.get("token").getAsString(), "device", new HashMap<>()), LoginResponse.class);
        LoginStore.saveLoginResponse(App.getContext(), login);
        return login;
    }

    /** Calls the stand-in's API as the signed-in user (token may be null); key/value pairs make the JSON body. */
    protected static JsonElement call(String method, String path, String token, Object... body) {
        Map<String, Object> map = new HashMap<>();
        // Arguments alternate key, value; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < body.length; i += 2) map.put((String) body[i], body[i + 1]);
        // GET and DELETE with no pairs send no body, as OkHttp refuses one there; other methods
        // then get an empty body, as POST must have one.
        RequestBody json = body.length == 0 && (method.equals("GET") || method.equals("DELETE")) ? null
                : RequestBody.create(MediaType.parse("application/json"), body.length == 0 ? "" : new Gson().toJson(map));
        Request request = new Request.Builder().url(server.baseUrl() + "/api/" + path).method(method, json)
                .header("Authorization", "Bearer " + (token == null ? LoginStore.getLoginResponse().getAccess_token() : token)).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            String text = response.body().string();
            // Any 4xx or 5xx fails the test with status and body.
            if (response.code() >= 400) throw new AssertionError(response.code() + " " + text);
            // An empty reply gives null.
            return text.isEmpty() ? null : JsonParser.parseString(text);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Switches what the app's NetworkUtils sees: a connected Wi-Fi network, or none. */
    protected static void online(boolean on) {
        // A null active network reads as offline.
        shadowOf((ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(on
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** The texts of the visible TextViews under view, in order. */
    protected static String visibleText(View view) {
        StringBuilder text = new StringBuilder();
        collect(view, text);
        return text.toString().trim();
    }

    private static void collect(View view, StringBuilder text) {
        // A hidden view hides its whole subtree, so the subtree is skipped.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) text.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), text);
    }
}
