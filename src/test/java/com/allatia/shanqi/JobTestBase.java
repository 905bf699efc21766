package com.allatia.shanqi;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.allatia.shanqi.common.util.StrUtils;
import com.allatia.shanqi.model.config.AppConfig;
import com.allatia.shanqi.model.constant.GlobalState;
import com.allatia.shanqi.ui.login.LoginActivity;
import com.allatia.shanqi.ui.login.PersonalNoLoginActivity;

import butterknife.internal.DebouncingOnClickListener;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import server.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the job tests: the backend stand-in runs in-process on a free port (one per JVM, named to the app
 * through shanqi.baseUrl before ApiUrls loads), the device location is given to Robolectric's LocationManager,
 * and the main looper is run while the app's requests travel.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class JobTestBase {

    /** The campus the stand-in's bikes stand around (stubs/server/backend-data.txt). */
    public static final double LAT = 30.2640, LNG = 120.1220;

    protected static String baseUrl;
    /** The backend stand-in this JVM started (its lastCode(phone) gives the SMS code "sent"). */
    protected static BackendServer server;

    @Before
    public void startBackend() throws Exception {
        synchronized (JobTestBase.class) {
            if (System.getProperty("shanqi.baseUrl") == null) {
                server = BackendServer.start(0);
                System.setProperty("shanqi.baseUrl", server.baseUrl());
            }
            baseUrl = System.getProperty("shanqi.baseUrl");
        }
        resetState(GlobalState.class);
        resetState(AppConfig.class);
        // ButterKnife's click debounce is re-enabled by a message on the main looper, which Robolectric drops
        // between tests: a test ending right after a bound click would leave every later bound click ignored.
        Field debounce = DebouncingOnClickListener.class.getDeclaredField("enabled");
        debounce.setAccessible(true);
        debounce.set(null, true);
        setLocation(LAT, LNG);
    }

    /** The first values of the app's static fields, taken before the first test of the sandbox changes them. */
    private static final Map<Field, Object> DEFAULTS = new HashMap<>();

    /** The app keeps its state in static fields, which outlive a test: each test starts from the defaults. */
    private static void resetState(Class<?> holder) throws Exception {
        for (Field f : holder.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())) continue;
            if (!DEFAULTS.containsKey(f)) DEFAULTS.put(f, f.get(null));
            f.set(null, DEFAULTS.get(f));
        }
    }

    /** Gives the device a GPS fix. */
    protected void setLocation(double lat, double lng) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(location);
    }

    /** Runs the main looper until the condition holds (requests to the stand-in answer on the main thread). */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Runs the main looper, its clock moving 100 ms a turn (for the screens' delayed messages), until the condition holds. */
    protected static void advanceUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; !condition.call(); i++) {
            assertTrue("timed out", i < 1500);
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    /** A well-formed identity number of its own for each test phone (the server refuses one number for two users). */
    protected static String validId(String phone) {
        String body = "3301061990" + phone.substring(phone.length() - 7);
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (body.charAt(i) - '0') * weights[i];
        }
        return body + "10X98765432".charAt(sum % 11);
    }

    /** Runs the main looper for a while, letting pending requests answer. */
    protected void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Logs in through the app's own screens: the not-logged-in centre's login button, then the phone, the code the
     * stand-in sent, and the login button; returns when the login screen has closed, leaving the app's state as its
     * login leaves it (the next step it opens, identity or deposit, is left started but not run).
     * Once per phone a minute: the stand-in refuses a second code within its smsInterval (60 s), as the app says
     * ("验证码一分钟内不能重复发送"). To see server-side changes after a login, open PersonalCenterActivity: its
     * user-info load refreshes identity, deposit and balance in GlobalState.
     */
    protected void loginAs(String phone) throws Exception {
        PersonalNoLoginActivity center = Robolectric.buildActivity(PersonalNoLoginActivity.class).setup().get();
        ViewGroup loginLayout = (ViewGroup) center.findViewById(R.id.login_layout);
        loginLayout.getChildAt(loginLayout.getChildCount() - 1).performClick(); // its login button (onClick loginClick)
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(center).getNextStartedActivity()).setup().get();
        ((EditText) login.findViewById(R.id.etPhoneNum)).setText(phone);
        final TextView getCode = (TextView) login.findViewById(R.id.tvGetCode);
        getCode.performClick();
        waitFor(() -> getCode.getText().toString().endsWith("s") || getCode.isEnabled());
        assertTrue("no code sent: " + ShadowToast.getTextOfLatestToast(), getCode.getText().toString().endsWith("s"));
        ((EditText) login.findViewById(R.id.etCode)).setText(server.lastCode(phone));
        login.findViewById(R.id.btStart).performClick();
        waitFor(() -> login.isFinishing());
        assertTrue("not logged in", GlobalState.isLogin);
    }

    /** Posts to the backend stand-in directly (signed as the app signs) and returns its answer. */
    protected static JSONObject api(String path, String... keyValues) throws Exception {
        List<String> signed = new ArrayList<String>();
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            signed.add(keyValues[i] + "=" + keyValues[i + 1]);
            body.append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8")).append('&');
        }
        body.append("sign=").append(StrUtils.signParams(signed));
        HttpURLConnection c = (HttpURLConnection) new URL(baseUrl + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = c.getOutputStream();
        out.write(body.toString().getBytes("UTF-8"));
        out.close();
        Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
        return new JSONObject(in.hasNext() ? in.next() : "{}");
    }

    protected static Object field(Object target, String name) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }
}
