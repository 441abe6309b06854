package com.alsatix.salestool;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;

import com.alsatix.salestool.entity.User;
import com.alsatix.salestool.service.SalestoolService;
import com.alsatix.salestool.service.SyncEntity;
import com.alsatix.salestool.service.SyncService;
import com.alsatix.salestool.service.SyncServiceResponseHandler;
import com.alsatix.salestool.util.Hashes;
import com.alsatix.salestool.util.Preferences;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Puts the app where a device stands once the server has activated it. The stand-in never activates a
 * device, so the tests begin behind that check: the seed seller is authenticated, the device registered
 * (which stores its warehouse), and the profile stored as LoginActivity does after "authorized".
 */
public final class Session {

    public static final String USER = "vendedor";
    public static final String PASSWORD = "1234";
    public static final String DEVICE_ID = "5e1e5700d3v1ce01";

    private Session() {
    }

    public static Preferences prefs() {
        return new Preferences(ApplicationManager.getContext());
    }

    /** The host and WS type that LoginActivity stores on a fresh install, on a device that has an id (Robolectric's has none). */
    public static Preferences installed() throws Exception {
        Backend.start();
        Context ctx = ApplicationManager.getContext();
        Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        Preferences prefs = prefs();
        prefs.setDefaultSyncHost(ctx.getString(R.string.default_sync_host));
        prefs.setDefaultWsType(ctx.getString(R.string.default_ws_type));
        return prefs;
    }

    public static Preferences activated() throws Exception {
        return activated(USER, PASSWORD);
    }

    public static Preferences activated(String user, String password) throws Exception {
        final Preferences prefs = installed();
        final String pwd = Hashes.sha256(password);
        SalestoolService.authenticate(SalestoolService.RequestType.SYNC, user, pwd, new SalestoolService.AuthorizationResponseHandler() {
            public void onSuccess(String accessToken, long tokenExpiration) {
            }

            public void onFinish() {
            }

            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                throw new AssertionError("login refused", error);
            }
        });
        SalestoolService.syncDevice(SalestoolService.RequestType.SYNC, new JsonHttpResponseHandler());
        SalestoolService.me(SalestoolService.RequestType.SYNC, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    User u = new User(response);
                    u.setPasswordHashed(pwd);
                    prefs.setUser(u);
                    prefs.setDefaultUserId(u.getId());
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        });
        return prefs;
    }

    /** An activated device after its first download (SyncService.getData); returns the entities that failed. */
    public static List<SyncEntity> synced() throws Exception {
        return synced(USER, PASSWORD);
    }

    public static List<SyncEntity> synced(String user, String password) throws Exception {
        Preferences prefs = activated(user, password);
        final List<SyncEntity> failed = new ArrayList<>();
        final boolean[] done = {false};
        new SyncService(ApplicationManager.getContext()).getData(new SyncServiceResponseHandler() {
            public void onStartOperation(SyncEntity e) {
            }

            public void onFinishOperation(SyncEntity e, Boolean success) {
                if (!success) {
                    failed.add(e);
                }
            }

            public void onProgress(SyncEntity e, int current, int length) {
            }

            public void onFinish() {
                done[0] = true;
            }
        });
        until(() -> done[0]);
        prefs.setLastSyncDate(new Date());
        return failed;
    }

    /** The message of the alert on top (not a progress dialog), or null. */
    public static String alert() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null || d instanceof ProgressDialog || !d.isShowing() ? null : shadowOf(d).getMessage().toString();
    }

    /** Picks the branch in Home's dialog and waits for the stock refresh that the choice starts. */
    public static void branch(Activity home, String filial) throws InterruptedException {
        home.findViewById(R.id.homeBtFilial).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(d).clickOnItem(Arrays.asList(shadowOf(d).getItems()).indexOf(filial));
        until(() -> "Sincronização concluída!".equals(alert()));
    }

    /** Runs the main looper until the condition holds (background tasks and HTTP answers post to it). */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 3000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** Taps the screen's search menu item (R.id.search) and returns the SearchView it expands to. */
    public static SearchView search(Activity activity) {
        activity.findViewById(R.id.search).performClick();
        return find(activity.getWindow().getDecorView());
    }

    private static SearchView find(View view) {
        if (view instanceof SearchView) {
            return (SearchView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            SearchView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
