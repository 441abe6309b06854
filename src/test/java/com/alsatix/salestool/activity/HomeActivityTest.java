/*
 * Tests the home screen and its sync paths under Robolectric. Each test first prepares the session
 * with Session.synced or Session.activated, then builds HomeActivity through open. Order fixtures
 * come from pedido, and location fixes come from fix. Tests click home buttons and menu items, or
 * call syncUpload, syncAll and syncDownload with a new SyncService. They then wait for the alert
 * that ends each sync. What reached the server is read back by received, from the JSON files under
 * Backend.DIR, so assertions cover both the device's tables and the data sent.
 */
package com.alsatix.salestool.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.alsatix.salestool.ApplicationManager;
import com.alsatix.salestool.Backend;
import com.alsatix.salestool.R;
import com.alsatix.salestool.Session;
import com.alsatix.salestool.entity.Cliente;
import com.alsatix.salestool.entity.Pedido;
import com.alsatix.salestool.entity.PedidoItem;
import com.alsatix.salestool.entity.Produto;
import com.alsatix.salestool.entity.UsuarioLocalizacao;
import com.alsatix.salestool.service.SyncService;
import com.alsatix.salestool.util.DateUtil;
import com.alsatix.salestool.util.Preferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * Builds HomeActivity and runs it through setup, giving a screen that is created, started and
     * resumed.
     */
    private static HomeActivity open() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private static String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsTheSellerAndTheChosenBranchRefreshesStockAndOpensOrdersAndProducts() throws Exception {
        Session.synced();
        HomeActivity home = open();
        assertEquals("Usuário: Vendedor Teste", text(home, R.id.homeTvTitle));
        assertEquals("Data: " + DateUtil.formataDate(new Date()), text(home, R.id.homeTvDate));
        assertEquals("Última Sincronização: " + DateUtil.formataDateTime(Session.prefs().getLastSyncDate()), text(home, R.id.homeTvLastSync));

        // With no branch chosen, new order only alerts and starts no activity.
        home.findViewById(R.id.homeBtNovoPedido).performClick();
        assertEquals("Filial não Selecionada! ", Session.alert());
        assertNull(shadowOf(home).getNextStartedActivity());

        // The product's stock before a branch is chosen. Picking branch 200, item 1 of the list,
        // runs a sync that replaces it with that branch's stock.
        assertEquals(40.0, Produto.findByCode("1001").getStock(), 0);
        home.findViewById(R.id.homeBtFilial).performClick();
        AlertDialog branches = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("[100, 200]", Arrays.toString(shadowOf(branches).getItems()));
        shadowOf(branches).clickOnItem(1);
        Session.until(() -> Session.alert() != null);
        assertEquals("Sincronização concluída!", Session.alert());
        assertEquals(10.0, Produto.findByCode("1001").getStock(), 0);

        home.findViewById(R.id.homeBtNovoPedido).performClick();
        AlertDialog types = ShadowAlertDialog.getLatestAlertDialog();
        // After the sync, only one order type is offered. Choosing it passes its code "3" to
        // PedidoActivity as the custom-type extra.
        assertEquals("[Venda Filial MG]", Arrays.toString(shadowOf(types).getItems()));
        shadowOf(types).clickOnItem(0);
        Intent order = shadowOf(home).getNextStartedActivity();
        assertEquals(PedidoActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("3", order.getStringExtra("com.alsatix.salestool.activity.PedidoActivity.TIPO_PEDIDO_CUSTOMIZADO"));

        home.findViewById(R.id.homeBtProducts).performClick();
        Intent products = shadowOf(home).getNextStartedActivity();
        assertEquals(ProdutosActivity.class.getName(), products.getComponent().getClassName());
        // The products screen receives the chosen branch code, so its stock view matches the
        // branch.
        assertEquals("200", products.getStringExtra("filialEscolhida"));
    }

    @Test
    public void syncDialogChecksTheDeviceAndTheRefusalLogsTheUserOut() throws Exception {
        Session.synced();
        HomeActivity home = open();
        // An unsent "v" order, the type the alert calls pronta entrega, makes the download-only
        // button refuse with a warning instead of syncing.
        pedido("v", 1, "pronta entrega");
        home.findViewById(R.id.homeBtSincronizar).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialogTipoSyncBtDownload).performClick();
        assertTrue(Session.alert().startsWith("Existem pedidos do tipo 'Pronta Entrega' que ainda não foram enviados."));

        home.findViewById(R.id.homeBtSincronizar).performClick();
        // The full sync reaches a server that reports the device as inactive. The app clears the
        // default user, finishes Home and returns to Login.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialogTipoSyncBtSync).performClick();
        Session.until(() -> Session.alert() != null);
        assertEquals("Este dispositivo ainda está inativo. Entre em contato com o administrador do sistema.", Session.alert());
        assertNull(Session.prefs().getDefaultUserId());
        assertTrue(home.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void uploadValidatesStockThenSendsOrdersAndCustomers() throws Exception {
        Session.synced();
        Pedido outro = pedido("p", 1, "upload, another order");
        // Quantity 1000 exceeds the product's stock. The first upload is refused with a stock
        // alert, and this order is not found on the server.
        Pedido pedido = pedido("p", 1000, "upload");
        Cliente novo = new Cliente();
        novo.setNome("Cliente novo");
        novo.setOnline(false);
        novo.save();
        HomeActivity home = open();

        home.syncUpload(new SyncService(home));
        Session.until(() -> Session.alert() != null);
        assertTrue(Session.alert().startsWith("Estoque Insuficiente!"));
        assertNull(received("orders", "obs", pedido.getObs()));

        PedidoItem item = pedido.getItems().get(0);
        // Lowering the quantity to 2 lets the upload pass validation. Both orders and the unsent
        // customer are then sent.
        item.setQuantidade(2D);
        item.save();
        home.syncUpload(new SyncService(home));
        Session.until(() -> "Sincronização concluída!".equals(Session.alert()));
        JSONObject sent = received("orders", "obs", pedido.getObs());
        assertEquals("SP", sent.getJSONObject("cliente").getString("estado"));
        assertEquals(2, sent.getJSONArray("produtos").getJSONObject(0).getInt("quantidade"));
        // A sent order is marked online, and the sent customer's online flag becomes true. A later
        // upload therefore does not send them again.
        assertEquals("online", Pedido.getById(pedido.getId()).getStatus());
        assertNotNull(received("orders", "obs", outro.getObs()));
        assertNotNull(received("customers", "nome", novo.getNome()));
        assertTrue(Cliente.findById(novo.getId()).getOnline());
    }

    @Test
    public void sendAndReceiveAndReceiveReportTheirResult() throws Exception {
        Session.synced();
        Pedido pedido = pedido("p", 1, "send and receive");
        // Clearing the last sync date shows that a completed syncAll, and then a syncDownload,
        // each record a new one.
        Session.prefs().setLastSyncDate(null);
        HomeActivity home = open();

        home.syncAll(new SyncService(home));
        Session.until(() -> Session.alert() != null);
        assertEquals("Sincronização concluída!", Session.alert());
        assertNotNull(received("orders", "obs", pedido.getObs()));
        assertNotNull(Session.prefs().getLastSyncDate());

        Session.prefs().setLastSyncDate(null);
        home.syncDownload(new SyncService(home));
        Session.until(() -> "Dados recebidos com sucesso!!!".equals(Session.alert()));
        assertNotNull(Session.prefs().getLastSyncDate());

        // An unreachable host makes the download fail partway. The alert names the entity it
        // stopped at.
        Session.prefs().setDefaultSyncHost("http://sem-rede.example");
        home.syncDownload(new SyncService(home));
        Session.until(() -> Session.alert() != null);
        assertTrue(Session.alert().startsWith("A sincronia não foi realizada totalmente para REPRESENTADA"));
    }

    @Test
    public void aFixReachesTheServerAndIsKeptWhileSendingFails() throws Exception {
        Preferences prefs = Session.activated();
        String host = prefs.getDefaultSyncHost();
        // With the host unreachable, the first fix cannot be sent, so it is kept in
        // UsuarioLocalizacao.
        prefs.setDefaultSyncHost("http://sem-rede.example");
        open();
        shadowOf(Looper.getMainLooper()).idle();
        LocationManager lm = (LocationManager) ApplicationManager.getContext().getSystemService(Context.LOCATION_SERVICE);

        shadowOf(lm).simulateLocation(fix(-23.111111, -46.111111));
        Session.until(() -> UsuarioLocalizacao.getAll().size() == 1);

        prefs.setDefaultSyncHost(host);
        // The host is restored and the main looper's clock advanced five minutes before the second
        // fix. The wait then expects the local table to empty once both fixes have been sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        shadowOf(lm).simulateLocation(fix(-23.222222, -46.222222));
        Session.until(() -> UsuarioLocalizacao.getAll().isEmpty());
        // The kept fix is sent with the logged-in user's id.
        assertEquals("1", received("locations", "latitude", "-23.111111").getString("user"));
        assertNotNull(received("locations", "latitude", "-23.222222"));
    }

    @Test
    public void menuShowsAboutOpensTheStoreAndLogsOut() throws Exception {
        Session.activated();
        HomeActivity home = open();

        shadowOf(home).clickMenuItem(R.id.action_sobre);
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        // The about dialog shows the app version and the device id.
        assertEquals("Versão: 10.67", ((TextView) about.findViewById(R.id.dialogAboutTvVersion)).getText().toString());
        assertEquals("ID: " + Session.DEVICE_ID, ((TextView) about.findViewById(R.id.dialogAboutTvDeviceId)).getText().toString());

        shadowOf(home).clickMenuItem(R.id.action_update);
        // Confirming the update dialog starts a VIEW intent for the store page of the app's own
        // package.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + home.getPackageName(), store.getDataString());

        // Logging out finishes Home, opens Login and clears the default user id.
        shadowOf(home).clickMenuItem(R.id.action_sair);
        assertTrue(home.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertNull(Session.prefs().getDefaultUserId());
    }

    /** An order saved as PedidoActivity saves it: the seller's, for the first customer, with one product. */
    private static Pedido pedido(String tipo, double quantidade, String obs) {
        Preferences prefs = Session.prefs();
        Pedido p = new Pedido();
        p.setDataPedido(new Date());
        p.setUsuarioId(prefs.getDefaultUserId());
        // Status offline with rascunho false marks the order as finished but not yet sent. The
        // upload tests expect such orders to reach the server.
        p.setStatus("offline");
        p.setTipo(tipo);
        p.addCliente(Cliente.findByCodigo("1"));
        p.setObs(obs);
        p.setRascunho(false);
        p.save();
        // One item of product 1001. Its quantity is what the upload's stock check compares against
        // the product's stock.
        PedidoItem item = new PedidoItem(Produto.findByCode("1001"), p);
        item.setPreco(29.9);
        item.setQuantidade(quantidade);
        item.save();
        return p;
    }

    /**
     * Builds a GPS fix at the given coordinates, stamped with the current wall time and elapsed
     * realtime, so it is as recent as a live reading.
     */
    private static Location fix(double latitude, double longitude) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(latitude);
        l.setLongitude(longitude);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return l;
    }

    /** The last entry the stand-in kept in target/server/{file}.json whose key has that value, or null. */
    private static JSONObject received(String file, String key, String value) throws Exception {
        Path path = Backend.DIR.resolve(file + ".json");
        // A missing file counts as an empty array. A lookup before anything was sent therefore
        // returns null instead of failing.
        JSONArray all = new JSONArray(Files.exists(path) ? new String(Files.readAllBytes(path), StandardCharsets.UTF_8) : "[]");
        // Scanning from the end returns the latest matching entry when the same value was sent
        // more than once.
        for (int i = all.length() - 1; i >= 0; i--) {
            if (value.equals(all.getJSONObject(i).optString(key))) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }
}
