package com.brimebex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.brimebex.constants.AppGlobal;
import com.brimebex.webservice.RestClient;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.ApiServer;

/**
 * Starts the stand-in server on a free local port and points the app at it; helpers to seed it,
 * to sign a user in as the app stores it, and to wait for answers on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected ApiServer server;
    protected final Context context = RuntimeEnvironment.getApplication();
    private final OkHttpClient http = new OkHttpClient();

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(0);
        System.setProperty(RestClient.BASE_URL_PROPERTY, server.baseUrl());
    }

    /** Screens that stay open at a test's end leave their static markers set; the next test starts clean. */
    @After
    public void stopServer() {
        server.stop();
        com.brimebex.activity.ChatActivity.activityChat = null;
        com.brimebex.activity.ChatMatchesActivity.activityChatMatches = null;
        com.brimebex.activity.NotificationChatActivity.activityChatMatches = null;
        com.brimebex.fragment.FragmentMessage.fragmentMessage = "";
        MainActivity.callGetMatched = null;
    }

    /** Posts a form to the server as another client would; fields are name, value pairs. */
    @SuppressWarnings("unchecked")
    protected Map<String, Object> post(String call, String token, String... fields) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < fields.length; i += 2) {
            form.add(fields[i], fields[i + 1]);
        }
        return send(call, token, form.build());
    }

    @SuppressWarnings("unchecked")
    protected Map<String, Object> send(String call, String token, RequestBody body) throws Exception {
        Request.Builder request = new Request.Builder().url(server.baseUrl() + call).post(body);
        if (token != null) {
            request.header("user_token", token);
        }
        return new Gson().fromJson(http.newCall(request.build()).execute().body().string(), Map.class);
    }

    /** Registers a user with the given profile; returns its result_data. */
    @SuppressWarnings("unchecked")
    protected Map<String, String> register(String name, String gender, String lookingFor, String dob, String lat, String lng) throws Exception {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("user_name", name)
                .addFormDataPart("user_email", name.toLowerCase() + "@mail.test")
                .addFormDataPart("user_password", "secret")
                .addFormDataPart("user_gender", gender)
                .addFormDataPart("user_prefered_gender", lookingFor)
                .addFormDataPart("user_dob", dob)
                .addFormDataPart("user_about", "About " + name)
                .addFormDataPart("user_latitude", lat)
                .addFormDataPart("user_longitude", lng)
                .addFormDataPart("user_device_token", "")
                .addFormDataPart("user_device_type", "1")
                .addFormDataPart("user_profile[]", name + ".png", RequestBody.create(MediaType.parse("image/png"), new byte[]{1, 2, 3}));
        return (Map<String, String>) send("user_master/registeration", null, body.build()).get("result_data");
    }

    /** Stores the user's session the way the app does after login. */
    protected void signIn(Map<String, String> user) {
        for (Map.Entry<String, String> entry : user.entrySet()) {
            AppGlobal.setStringPreference(context, entry.getValue(), entry.getKey());
        }
        AppGlobal.setStringPreference(context, user.get("user_auth"), "user_token");
    }

    /** Runs the main looper until the condition holds (network answers arrive from other threads). */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in time");
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Presses a button of the latest support AlertDialog and lets its click run. */
    protected static void press(int button) {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void settle() {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            sleep(10);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The next intent the activity started whose component class or action is match. */
    protected static Intent started(Activity activity, String match) {
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            Intent intent = next.intent;
            if (match.equals(intent.getAction()) || (intent.getComponent() != null && match.equals(intent.getComponent().getClassName()))) {
                return intent;
            }
        }
        throw new AssertionError("not started: " + match);
    }

    /** Runs the pull-to-refresh listener, as a pull down does. */
    protected static void refresh(SwipeRefreshLayout layout) {
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(layout, "mListener")).onRefresh();
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Every text shown under the view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return found;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            found.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }
}
