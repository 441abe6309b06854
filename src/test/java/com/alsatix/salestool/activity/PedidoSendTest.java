/*
 * Covers PedidoActivity's send, e-mail and print buttons and the customer payment-methods row,
 * each on a fresh draft from a synced base. cliente() picks the first represented company and
 * returns customer 1 as the selection screen would. preencher() saves an item for product 1004
 * straight onto the draft, answers each visible header row with its first option and accepts the
 * default delivery date. Outcomes are read from the latest alert, from orders.json under
 * Backend.DIR, from Backend.mail()'s received messages or from the rendered print HTML.
 */
package com.alsatix.salestool.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.alsatix.salestool.Backend;
import com.alsatix.salestool.R;
import com.alsatix.salestool.Session;
import com.alsatix.salestool.entity.Cliente;
import com.alsatix.salestool.entity.Pedido;
import com.alsatix.salestool.entity.PedidoItem;
import com.alsatix.salestool.entity.Produto;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

import javax.mail.internet.MimeMessage;

/** Sending, e-mailing and printing an order from PedidoActivity's buttons, and the customer's payment methods. */
@RunWith(RobolectricTestRunner.class)
public class PedidoSendTest {

    @Test
    public void saveAndSendStopsOnAStockShortageThenSendsTheOrder() throws Exception {
        ActivityController<PedidoActivity> c = novoPedido("Bonificação"); // the first type, code "1", is an Orçamento, which is never sent
        PedidoItem item = preencher(c, 3); // branch 100 holds 2 of product 1004

        // With 3 units requested, the send stops with a stock alert and the order stays offline.
        enviar(c.get());
        Session.until(() -> message().startsWith("Estoque Insuficiente!"));
        // The order is reloaded by id, so its status is whatever the send stored.
        Pedido pedido = Pedido.getById(item.getPedido().getId());
        assertEquals("offline", pedido.getStatus());

        item.setQuantidade(2.0); // lowered in the product picker
        item.save();
        // At 2 units the send succeeds. The order turns online, and the last entry in orders.json
        // has the order's code as its id and the lowered quantity.
        enviar(c.get());
        Session.until(() -> "Pedido sincronizado com sucesso!".equals(message()));
        pedido = Pedido.getById(pedido.getId());
        assertEquals("online", pedido.getStatus());
        JSONArray orders = new JSONArray(Files.readString(Backend.DIR.resolve("orders.json")));
        JSONObject sent = orders.getJSONObject(orders.length() - 1);
        assertEquals(sent.getString("id"), pedido.getCodigo());
        assertEquals(2.0, sent.getJSONArray("produtos").getJSONObject(0).getDouble("quantidade"), 0);
    }

    @Test
    public void mailSendsTheOrderWithItsItemsAndRefusesAnInvalidAddress() throws Exception {
        // The sender account is set on Backend.mail() before anything is sent.
        Backend.mail().setUser("no-reply@mail.example", "no-reply@mail.example", "MAIL_PASSWORD");
        ActivityController<PedidoActivity> c = novoPedido("Orçamento");
        preencher(c, 2);
        c.get().findViewById(R.id.btnSendmail).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText email = dialog.findViewById(R.id.dialogSendmailTfEmail);

        // The first address lacks a domain suffix and is refused on add, with an error on the
        // field. The second is added, and the positive button sends.
        email.setText("compras@bompreco");
        dialog.findViewById(R.id.dialogSendmailBtnAdicionar).performClick();
        assertEquals("E-mail inválido", String.valueOf(email.getError()));
        email.setText("compras@bompreco.example");
        dialog.findViewById(R.id.dialogSendmailBtnAdicionar).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Session.until(() -> "E-mail enviado com sucesso!".equals(message()));
        // The newest received message is checked: its first recipient, and an HTML body that lists
        // the item.
        MimeMessage[] received = Backend.mail().getReceivedMessages();
        MimeMessage mail = received[received.length - 1];
        assertEquals("compras@bompreco.example", mail.getAllRecipients()[0].toString());
        assertTrue(((String) mail.getContent()).contains("<td>Café Torrado 500g</td>"));
    }

    @Test
    public void printRendersTheOrderAndHandsItToThePrintManager() throws Exception {
        ActivityController<PedidoActivity> c = novoPedido("Orçamento");
        // Printing before a customer is chosen only raises an alert.
        c.get().findViewById(R.id.btnPrint).performClick();
        assertEquals("Nenhum cliente selecionado.", message());

        preencher(c, 2);
        c.get().findViewById(R.id.btnPrint).performClick();
        // The confirmation's work is posted, so the looper is idled before the HTML in the files
        // directory is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String html = Files.readString(new File(c.get().getFilesDir(), "pedidoPrintable.html").toPath());
        assertTrue(html.contains("<td>Café Torrado 500g</td>"));
        // R$ 30,00 is 2 units at 15.0 each.
        assertTrue(html.contains("<th>Total</th><td class=\"num\">R$ 30,00</td>"));

        WebviewActivity webview = Robolectric.buildActivity(WebviewActivity.class, shadowOf(c.get()).getNextStartedActivity()).setup().get();
        WebView web = webview.findViewById(R.id.defaultWebview);
        // The WebView received the page as Base64 data, and decoding it must give back exactly the
        // file's contents.
        assertEquals(html, new String(Base64.decode(shadowOf(web).getLastLoadData().data, Base64.NO_PADDING)));
        shadowOf(web).getWebViewClient().onPageFinished(web, null); // the host's WebView has loaded the page
        // Robolectric has no print service: PrintManager.print logs that, which shows the job reached it.
        assertFalse(ShadowLog.getLogsForTag("PrintManager").isEmpty());
    }

    @Test
    public void customerPaymentMethodsRowIsHiddenForThisFlavorAndListsThem() throws Exception {
        ActivityController<PedidoActivity> c = novoPedido("Orçamento");
        View row = c.get().findViewById(R.id.linearLayoutPagamentoCobrancaCli);
        assertEquals(View.GONE, row.getVisibility()); // shown only for premiumtintas and pontodoborracheiromga

        // The row's own listener, run here although this flavor hides it.
        row.performClick();
        assertEquals("Por favor, selecione um Cliente. ", message());
        // Once customer 1 is chosen, the row lists that customer's permitted payment methods, one
        // per line with an index.
        cliente(c);
        row.performClick();
        Session.until(() -> message().startsWith("Permitidas para este Cliente!"));
        assertEquals("Permitidas para este Cliente!\n0 - Boleto\n1 - Cartão de crédito", message());
    }

    /** Home after the first download: branch 100, then "Novo pedido" and this order type. */
    private static ActivityController<PedidoActivity> novoPedido(String tipo) throws Exception {
        Session.synced();
        return PedidoActivityTest.novoPedido(Robolectric.buildActivity(HomeActivity.class).setup().get(), tipo);
    }

    /** The represented company and customer 1, as ClientesActivity returns it. */
    private static void cliente(ActivityController<PedidoActivity> c) {
        PedidoActivity a = c.get();
        // The represented company is chosen before the customer row is tapped, so that tap starts
        // the selection screen.
        escolher(a, R.id.linearLayoutRepresentada);
        a.findViewById(R.id.linearLayoutCustomer).performClick();
        // The result carries customer 1's id under ClientesActivity's extra key, skipping the
        // list, and the pause and resume make the screen show it.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putExtra("com.alsatix.salestool.activity.ClientesActivity.CLIENTE_SELECTED", Cliente.findByCodigo("1").getId()));
        c.pause().resume();
    }

    /** Product 1004 as the picker saves it, back on the order; then the header's choices and a delivery date. */
    private static PedidoItem preencher(ActivityController<PedidoActivity> c, double quantidade) {
        PedidoActivity a = c.get();
        cliente(c);
        // The item is saved directly on the current draft at 15.0 a unit, and the resume makes the
        // screen load it.
        PedidoItem item = new PedidoItem(Produto.findByCode("1004"), Pedido.findPedidoRascunho());
        item.setPrecoLista(15.0);
        item.setPreco(15.0);
        item.setQuantidade(quantidade);
        item.save();
        c.pause().resume();
        for (int row : new int[] {R.id.linearLayoutPaymentMethod, R.id.linearLayoutPaymentCondition,
                R.id.linearLayoutClassificacao, R.id.linearLayoutClienteTipo}) {
            // Only rows shown for this order type are answered.
            if (a.findViewById(row).isShown()) {
                escolher(a, row);
            }
        }
        // The date picker comes up through the looper and is accepted as shown, so the draft gets
        // a delivery date without one being set.
        a.findViewById(R.id.linearLayoutDataEntrega2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        return item;
    }

    private static void enviar(PedidoActivity a) {
        a.findViewById(R.id.btnSaveAndSend).performClick();
        // Accepts the confirmation. Callers then wait on the alert the send produces.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void escolher(Activity a, int row) {
        a.findViewById(row).performClick();
        // This always takes the first option of the dialog.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    }

    private static String message() {
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
