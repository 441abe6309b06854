/*
 * Drives the customer details screen under Robolectric. The setup opens the Clientes list in view
 * mode, with a synced session and the price-list flag on. visualiza then taps a customer, picks
 * the first option of its dialog, and builds ClienteDetalhesActivity from the intent Clientes
 * started. The tests read the screen's text views through texto, click its route and pendency
 * buttons, and check the intents it starts. They also feed a simulated GPS fix to get the
 * distance, and count location listeners across teardown. Each test must call visualiza first,
 * because visualiza is what sets tela and detalhes.
 */
package com.alsatix.salestool.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alsatix.salestool.R;
import com.alsatix.salestool.Session;
import com.alsatix.salestool.entity.Cliente;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

/** J10: a synced customer's details from Clientes' "Visualizar", with the route buttons and the map; J11 from its pendencies button. */
@RunWith(RobolectricTestRunner.class)
public class ClienteDetalhesActivityTest {

    private ClientesActivity clientes;
    /**
     * Kept as the controller, not just the activity, so a test can drive the lifecycle past setup
     * (pause, stop, destroy).
     */
    private ActivityController<ClienteDetalhesActivity> tela;
    private ClienteDetalhesActivity detalhes;

    @Before
    public void abreClientes() throws Exception {
        Session.synced();
        // the server's config flag that shows the customer's price list
        Session.prefs().setEnablePriceListCustomerFunctionality(true);
        Intent intent = new Intent().putExtra(ClientesActivity.ACTION, ClientesActivity.ACTION_VIEW);
        clientes = Robolectric.buildActivity(ClientesActivity.class, intent).setup().get();
        ListView lista = clientes.findViewById(R.id.clientesListView);
        // The list fills asynchronously, so the setup waits until the adapter holds as many rows
        // as the customer table before any test taps a row by name.
        Session.until(() -> lista.getAdapter().getCount() == Cliente.getAllFast().size());
    }

    @Test
    public void mostraOClienteTracaARotaEMedeADistancia() throws Exception {
        visualiza("Mercado Bom Preço Ltda");
        assertEquals("1", texto(R.id.clienteDetalhesTvCodigo));
        assertEquals("12.345.678/0001-95", texto(R.id.clienteDetalhesTvDocNacional));
        assertEquals("Avenida Paulista", texto(R.id.clienteDetalhesTvEndereco));
        assertEquals("Tabela Filial 100", texto(R.id.clienteDetalhesTvListaPreco));
        assertEquals("Vero\nBebidas do Vale\n", texto(R.id.clienteDetalhesTvRepresentadas));

        detalhes.findViewById(R.id.clienteDetalhesBtnGMaps).performClick();
        Intent maps = shadowOf(detalhes).getNextStartedActivity();
        // The coordinates go into the intent with six decimals, and the customer's name is
        // appended in parentheses as the destination label. The intent is also pinned to the maps
        // app's package, not left to a chooser.
        assertEquals("http://maps.google.com/maps?daddr=-23.561400,-46.655900(Mercado Bom Preço Ltda)", maps.getDataString());
        assertEquals("com.google.android.apps.maps", maps.getComponent().getPackageName());
        detalhes.findViewById(R.id.clienteDetalhesBtnWaze).performClick();
        assertEquals("waze://?ll=-23.561400,-46.655900&navigate=yes", shadowOf(detalhes).getNextStartedActivity().getDataString());

        // Until a fix arrives, the distance view shows a placeholder. The real value only appears
        // after the simulated location below reaches the screen's listener.
        assertEquals("Calculando distância...", texto(R.id.clienteDetalhesTvDistance));
        Location aqui = new Location(LocationManager.GPS_PROVIDER);
        aqui.setLatitude(-23.5505);
        aqui.setLongitude(-46.6333);
        // simulateLocation hands the fix to the listeners registered on the shadow
        // LocationManager. The wait that follows lets the screen compute and format the distance,
        // which is shown with two decimals and a km suffix.
        shadowOf((LocationManager) detalhes.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(aqui);
        Session.until(() -> texto(R.id.clienteDetalhesTvDistance).endsWith(" km"));
        assertEquals("Distância: 2.60 km", texto(R.id.clienteDetalhesTvDistance));

        detalhes.findViewById(R.id.clienteDetalhesBtnPendencias).performClick();
        // The pendency button opens a URL carrying the customer's code, which is 1 for this
        // customer, as its last query parameter.
        assertTrue(shadowOf(detalhes).getNextStartedActivity().getDataString().endsWith("&customer=1"));
    }

    @Test
    public void saindoAntesDaPrimeiraPosicaoDesligaOGps() throws Exception {
        visualiza("Mercado Bom Preço Ltda");
        ShadowLocationManager gps = shadowOf((LocationManager) detalhes.getSystemService(Context.LOCATION_SERVICE));
        int comATela = gps.getLocationUpdateListeners().size(); // the app's own tracking listens too
        // Tearing the screen down before any fix arrives must unregister exactly its own listener.
        // The count therefore drops by one, and the app's tracking listener stays.
        tela.pause().stop().destroy();
        assertEquals(comATela - 1, gps.getLocationUpdateListeners().size());
    }

    @Test
    public void semMapsInstaladoOfereceInstalarESemCoordenadasNemPendenciasEscondeOsBlocos() throws Exception {
        visualiza("José da Silva");
        // This customer has no coordinates and no pendencies, so the map container and the pending
        // block are both hidden instead of shown empty.
        assertEquals(View.GONE, detalhes.findViewById(R.id.clienteDatalhesMapViewContainer).getVisibility());
        assertEquals(View.GONE, detalhes.findViewById(R.id.clienteDetalhesLyPendingBlock).getVisibility());
        // With activity checking on, Robolectric fails a startActivity whose intent no installed
        // activity resolves. The maps button therefore takes its fallback path and shows the
        // install dialog.
        shadowOf((Application) RuntimeEnvironment.getApplication()).checkActivities(true);
        detalhes.findViewById(R.id.clienteDetalhesBtnGMaps).performClick();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Você não possui o Google Maps instalado"));
    }

    /**
     * Taps the row with that name, chooses the first item of the options dialog, and builds the
     * details activity from the intent Clientes then started. The result is stored in tela and
     * detalhes for the test.
     */
    private void visualiza(String nome) {
        PedidoActivityTest.tocar(clientes.findViewById(R.id.clientesListView), nome);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        tela = Robolectric.buildActivity(ClienteDetalhesActivity.class, shadowOf(clientes).getNextStartedActivity()).setup();
        detalhes = tela.get();
    }

    /**
     * Reads a text view on the details screen as a plain string, so assertions compare text rather
     * than spans.
     */
    private String texto(int id) {
        return ((TextView) detalhes.findViewById(id)).getText().toString();
    }
}
