/*
 * Drives LoginActivity under Robolectric through its main paths: a first launch against one with a
 * stored user, a QR setup code read by BarcodeReaderActivity, the settings screen, and online and
 * offline login. Each test builds a fresh activity with open() and fills the form with login(). It
 * then reads the outcome from Session.prefs(), from the latest toast or alert, or from the next
 * activity the shadow recorded. The encrypt helper builds setup codes in the form the activity
 * accepts, so the QR test can hand it real ciphertext.
 */
package com.alsatix.salestool.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.alsatix.salestool.ApplicationManager;
import com.alsatix.salestool.R;
import com.alsatix.salestool.Session;
import com.alsatix.salestool.util.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import me.dm7.barcodescanner.zbar.BarcodeFormat;
import me.dm7.barcodescanner.zbar.Result;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * setup() takes the activity through create, start and resume, so its launch checks have
     * already run when it is returned.
     */
    private static LoginActivity open() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Both fields are filled before the click because the button reads them when pressed. Nothing
     * here waits for work the click starts.
     */
    private static void login(LoginActivity activity, String user, String password) {
        ((EditText) activity.findViewById(R.id.loginEditTextUser)).setText(user);
        ((EditText) activity.findViewById(R.id.loginEditTextPassword)).setText(password);
        activity.findViewById(R.id.loginButtonLogin).performClick();
    }

    @Test
    public void freshInstallShowsTheLoginFormAndAStoredUserGoesHome() {
        // With no stored user, the form is shown, setup is hidden, there is no action bar, the
        // default sync host is in place and no other screen is started.
        LoginActivity fresh = open();
        assertEquals(View.VISIBLE, fresh.findViewById(R.id.layoutFields).getVisibility());
        assertEquals(View.GONE, fresh.findViewById(R.id.layoutSetup).getVisibility());
        assertNull(fresh.getSupportActionBar());
        assertEquals("http://verodistribuidora.erp-sync.example", Session.prefs().getDefaultSyncHost());
        assertNull(shadowOf(fresh).getNextStartedActivity());

        // With a user id and a last sync date stored, the next launch skips the form, starts
        // HomeActivity and finishes itself.
        Preferences prefs = Session.prefs();
        prefs.setDefaultUserId("1");
        prefs.setLastSyncDate(new Date());
        LoginActivity stored = open();
        assertEquals(HomeActivity.class.getName(), shadowOf(stored).getNextStartedActivity().getComponent().getClassName());
        assertTrue(stored.isFinishing());
    }

    @Test
    public void qrCodeStoresHostTypeAndUserAndABadCodeChangesNothing() throws Exception {
        // The read-code button starts the scanner for a result and asks for QR codes only through
        // the CODE_FORMAT extra.
        LoginActivity login = open();
        login.findViewById(R.id.btnReadCode).performClick();
        Intent scan = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(BarcodeFormat.QRCODE.getId(), scan.getIntExtra(BarcodeReaderActivity.CODE_FORMAT, -1));

        // The scanner hands the code's text back to its caller.
        BarcodeReaderActivity reader = Robolectric.buildActivity(BarcodeReaderActivity.class, scan).setup().get();
        // The contents are encrypted JSON with host, type and user. handleResult returns them to
        // the caller with RESULT_OK and then finishes the scanner.
        Result code = new Result();
        code.setContents(encrypt("{\"host\":\"http://erp.example\",\"type\":\"integration\",\"user\":\"vendedor\"}"));
        reader.handleResult(code);
        assertTrue(reader.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(reader).getResultCode());

        // Passing the scanner's result intent back to LoginActivity stores the host and the
        // integration type and fills in the user field.
        shadowOf(login).receiveResult(scan, Activity.RESULT_OK, shadowOf(reader).getResultIntent());
        assertEquals("http://erp.example", Session.prefs().getDefaultSyncHost());
        assertTrue(Session.prefs().isIntegration());
        assertEquals("vendedor", ((EditText) login.findViewById(R.id.loginEditTextUser)).getText().toString());

        // A code whose JSON holds only a type is rejected with a toast, and the host and type from
        // the earlier code are kept.
        shadowOf(login).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra(BarcodeReaderActivity.RESULT, encrypt("{\"type\":\"regular\"}")));
        assertEquals("QRCode inválido", ShadowToast.getTextOfLatestToast());
        assertEquals("http://erp.example", Session.prefs().getDefaultSyncHost());
        assertTrue(Session.prefs().isIntegration());
    }

    @Test
    public void settingsScreenChangesHostAndType() {
        // The config button starts ConfiguracoesActivity, and that intent is used to build the
        // settings screen directly.
        LoginActivity login = open();
        login.findViewById(R.id.loginImageButtonConfig).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        ConfiguracoesActivity settings = Robolectric.buildActivity(ConfiguracoesActivity.class, intent).setup().get();
        ((EditText) settings.findViewById(R.id.configuracoesEtHost)).setText(" http://outro.example ");
        ((RadioButton) settings.findViewById(R.id.configuracoesRadioGroupIntegration)).setChecked(true);
        // Saving stores the host without its surrounding spaces, sets integration from the checked
        // radio button and finishes the screen.
        settings.findViewById(R.id.configuracoesBtSalvar).performClick();

        assertTrue(settings.isFinishing());
        assertEquals("http://outro.example", Session.prefs().getDefaultSyncHost());
        assertTrue(Session.prefs().isIntegration());
    }

    @Test
    public void onlineLoginStopsAtTheDeviceActivationAndAWrongPasswordShowsTheServerMessage() throws Exception {
        // Session.installed() is called before the activity opens, so this login goes to the
        // server. Each outcome is read from Session.alert() only after Session.until has been
        // given the condition that an alert exists.
        Session.installed();
        LoginActivity login = open();
        login(login, Session.USER, "errada");
        Session.until(() -> Session.alert() != null);
        // A wrong password shows the server's reason on a second line, after the fixed
        // authentication-error prefix.
        assertEquals("Erro ao autenticar usuário. \nUsuário ou senha inválidos.", Session.alert());

        // Correct credentials pass, but the flow stops at device activation. The stock and a
        // positive device code are stored, yet no user id is kept and HomeActivity is not started.
        login(login, Session.USER, Session.PASSWORD);
        Session.until(() -> Session.alert() != null);
        assertEquals("Este dispositivo ainda não foi ativado. Entre em contato com o administrador do sistema.", Session.alert());
        Preferences prefs = Session.prefs();
        assertEquals("100", prefs.getDefaultEstoque());
        assertTrue(Integer.parseInt(prefs.getDeviceCodigo()) > 0);
        assertNull(prefs.getDefaultUserId());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void offlineLoginChecksTheStoredPasswordHash() throws Exception {
        // The stored user is cleared and the active network set to null, so the login below is
        // checked against the local base rather than the server.
        Session.synced();
        Session.prefs().clearUser();
        ConnectivityManager cm = (ConnectivityManager) ApplicationManager.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        LoginActivity login = open();
        login(login, Session.USER, "errada");
        // Offline, the alert is read straight after the click, with no Session.until.
        assertEquals("Ocorreu um erro ao autenticar o usuário na base local. Entre em contato com o suporte.", Session.alert());
        assertNull(shadowOf(login).getNextStartedActivity());

        // The right password starts HomeActivity and stores the user again.
        login(login, Session.USER, Session.PASSWORD);
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Session.USER, Session.prefs().getUser().getUsername());
    }

    /** A setup code as the company makes it: Base64 of a random IV followed by the AES/CBC ciphertext. */
    private static String encrypt(String json) throws Exception {
        // A fresh random 16-byte IV on each call makes two codes for the same JSON differ. The IV
        // is placed first, so the first 16 decoded bytes are the IV and the rest is ciphertext.
        byte[] iv = new byte[16];
        new java.security.SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("alsatix-qrconfig".getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(iv));
        byte[] data = cipher.doFinal(json.getBytes(StandardCharsets.UTF_8));
        // Example: a 60-byte JSON pads to 64 bytes of ciphertext under PKCS5. The combined array
        // is then 80 bytes and its Base64 text 108 characters.
        byte[] all = new byte[16 + data.length];
        System.arraycopy(iv, 0, all, 0, 16);
        System.arraycopy(data, 0, all, 16, data.length);
        return Base64.getEncoder().encodeToString(all);
    }
}
