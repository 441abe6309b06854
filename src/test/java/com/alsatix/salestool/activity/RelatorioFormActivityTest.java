/*
 * Drives the report form end to end under Robolectric. It starts the form from Home's report
 * button and picks the first report, then checks that filtering without a customer only raises an
 * alert and starts nothing. It picks a customer through the customers screen and hands that result
 * back to the form, then sets the start date. Finally it checks the view intent the form starts:
 * its path and query parameters are asserted, and the page it names is fetched to check its
 * content.
 */
package com.alsatix.salestool.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.alsatix.salestool.R;
import com.alsatix.salestool.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** J28: a report chosen on Home's report form opens the stand-in's page in the browser, with the form's parameters. */
@RunWith(RobolectricTestRunner.class)
public class RelatorioFormActivityTest {

    @Test
    public void reportOpensTheServersPage() throws Exception {
        // Runs the sync first, since the customer picker below needs rows to click; the list it
        // returns is not checked here.
        Session.synced();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.homeBtRelatorio).performClick();
        // The click on Home only records the intent, because Robolectric does not launch started
        // activities itself, so the form is built from that recorded intent.
        RelatorioFormActivity form = Robolectric.buildActivity(RelatorioFormActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();

        form.findViewById(R.id.relFormLlReport).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(RelatorioFormActivity.REPORT_RREC020, ((TextView) form.findViewById(R.id.relTvRelatorio)).getText().toString());
        // No customer has been chosen yet, so filtering must only set the alert and must not queue
        // any activity.
        form.findViewById(R.id.btnFilter).performClick();
        assertEquals("Selecione um cliente.", Session.alert());
        assertNull(shadowOf(form).getNextStartedActivity());

        form.findViewById(R.id.relFormLlCliente).performClick();
        Intent pick = shadowOf(form).getNextStartedActivity();
        // The picker is a separate activity built from the form's own intent. Its list fills
        // asynchronously, hence the wait before clicking row 0. Its result code and intent are
        // then handed to the form by hand, as onActivityResult would receive them.
        ClientesActivity clientes = Robolectric.buildActivity(ClientesActivity.class, pick).setup().get();
        ListView lista = clientes.findViewById(R.id.clientesListView);
        Session.until(() -> lista.getAdapter().getCount() > 0);
        shadowOf(lista).performItemClick(0);
        shadowOf(form).receiveResult(pick, shadowOf(clientes).getResultCode(), shadowOf(clientes).getResultIntent());
        assertEquals("Armazém Minas Gerais Ltda", ((TextView) form.findViewById(R.id.relTvCliente)).getText().toString());

        form.findViewById(R.id.relFormEtDatahoraIni).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 2024, 2, 1 is the first of March, which the form
        // sends below as 01/03/2024 (day/month/year).
        date.updateDate(2024, 2, 1);
        date.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog delivers its button click as a message on the main looper, so idling it lets
        // the date listener run before filtering.
        shadowOf(Looper.getMainLooper()).idle();
        form.findViewById(R.id.btnFilter).performClick();
        // The browser intent is started asynchronously. Peeking waits for it without taking it off
        // the queue, so getNextStartedActivity still gets it.
        Session.until(() -> shadowOf(form).peekNextStartedActivity() != null);
        Intent browser = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        Uri page = browser.getData();
        assertEquals("/api/custom/atual/report/client-debt", page.getPath());
        assertEquals("2", page.getQueryParameter("customer"));
        assertEquals("01/03/2024", page.getQueryParameter("date_ini"));
        // Fetches the very URL the intent carries and checks that the returned page lists a
        // duplicate row for the chosen customer.
        try (InputStream in = new URL(page.toString()).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<td>Duplicata 1498/1</td>"));
        }
    }
}
