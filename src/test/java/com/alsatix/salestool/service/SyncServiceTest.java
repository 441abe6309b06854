/*
 * Checks syncing against the server: a first sync fills the local tables, and an expired access
 * token is renewed. The token helper reads the token right after requestAccessToken returns, so it
 * relies on the callback having run by then. expireToken reaches the service's private static
 * preferences by reflection and zeroes the stored expiration, so the next request must renew. The
 * second test then breaks the stored password so the renewal fails. It checks that getData still
 * calls onFinish exactly once, on the main thread, and that the rows from the earlier sync stay in
 * place.
 */
package com.alsatix.salestool.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.content.SharedPreferences;
import android.os.Looper;

import com.alsatix.salestool.ApplicationManager;
import com.alsatix.salestool.Session;
import com.alsatix.salestool.entity.Cliente;
import com.alsatix.salestool.entity.PendenciaFinanceira;
import com.alsatix.salestool.entity.Produto;
import com.alsatix.salestool.entity.Tributacao;
import com.alsatix.salestool.entity.User;
import com.alsatix.salestool.entity.Usuario;
import com.alsatix.salestool.util.Hashes;

import org.apache.http.Header;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {

    @Test
    public void downloadFillsEveryTableFromTheServer() throws Exception {
        assertEquals(Collections.emptyList(), Session.synced());
        assertFalse(Usuario.getAll().isEmpty());
        assertFalse(Produto.getAll().isEmpty());
        assertFalse(Cliente.getAllFast(null).isEmpty());
        // each of the stand-in's three open pendencies, once
        assertEquals(3, PendenciaFinanceira.getAll().size());
        // the taxation of the customers' states that have one (SP, MG), asked for by state
        assertEquals(2, Tributacao.getAllFastUf().size());
        // the config's price-list change time, stored as a number, reads back
        assertEquals("0", Session.prefs().getPriceListChangeTime());
    }

    @Test
    public void anExpiredTokenIsRenewedAndADownloadWhoseRenewalIsRefusedKeepsTheDataAndFinishesOnce() throws Exception {
        Session.synced();
        // old is the token held after the sync; once it is expired, the next request has to
        // produce a new, different token.
        String old = token();
        expireToken();
        String renewed = token();
        assertNotNull(renewed);
        assertNotEquals(old, renewed);

        // the password changed on the server: the renewal is refused
        User user = Session.prefs().getUser();
        // Only the locally stored hash changes, so the next token request sends a password that no
        // longer matches the server's.
        user.setPasswordHashed(Hashes.sha256("outra"));
        Session.prefs().setUser(user);
        expireToken();
        // A thread-safe list is used because onFinish may run on a worker thread. Each call adds
        // one element telling whether it came on the main looper, so a second call would show up
        // as a second element.
        final List<Boolean> finishedOnMainThread = new CopyOnWriteArrayList<>();
        new SyncService(ApplicationManager.getContext()).getData(new SyncServiceResponseHandler() {
            public void onStartOperation(SyncEntity e) {
            }

            public void onFinishOperation(SyncEntity e, Boolean success) {
            }

            public void onProgress(SyncEntity e, int current, int length) {
            }

            public void onFinish() {
                finishedOnMainThread.add(Looper.myLooper() == Looper.getMainLooper());
            }
        });
        Session.until(() -> !finishedOnMainThread.isEmpty());
        // Comparing with singletonList(true) checks both that onFinish ran exactly once and that
        // it ran on the main thread.
        assertEquals(Collections.singletonList(true), finishedOnMainThread);
        assertFalse(Produto.getAll().isEmpty());
        assertFalse(Cliente.getAllFast(null).isEmpty());
    }

    private static String token() throws Exception {
        // A one-element array lets the anonymous handler write the value the method returns; the
        // method returns null if the callback has not run yet.
        final String[] token = new String[1];
        SalestoolService.requestAccessToken(SalestoolService.RequestType.SYNC, new SalestoolService.AuthorizationResponseHandler() {
            public void onSuccess(String accessToken, long tokenExpiration) {
                token[0] = accessToken;
            }

            public void onFinish() {
            }

            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
        return token[0];
    }

    /** Dates the stored token's expiration in the past (SalestoolService keeps it in the preferences it opened first). */
    private static void expireToken() throws Exception {
        // sharedPreferences is a private static field of SalestoolService, so it is read without
        // an instance. Writing 0 to authExpirationDate dates the expiry at the epoch. commit
        // writes it at once, so the very next token request sees it.
        Field storage = SalestoolService.class.getDeclaredField("sharedPreferences");
        storage.setAccessible(true);
        ((SharedPreferences) storage.get(null)).edit().putLong("authExpirationDate", 0).commit();
    }
}
