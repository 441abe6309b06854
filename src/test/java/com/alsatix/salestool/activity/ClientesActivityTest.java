/*
 * Tests the customer list reached from Home on a synced device that also holds one unsent
 * customer. The setup saves that customer, clicks the Clientes button and builds ClientesActivity
 * from the started intent. It waits until the adapter matches the customer table. The tests read
 * rows through linha, including with a recycled view, and compare visible names through nomes.
 * They also drive the filter radios, the debounced search and the advanced search. Other tests run
 * captured reload tasks on another thread to check that the list is only swapped on the main
 * thread. The remaining tests remove an unsent customer and open financial pendencies online and
 * offline.
 */
package com.alsatix.salestool.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alsatix.salestool.R;
import com.alsatix.salestool.Session;
import com.alsatix.salestool.entity.Cliente;
import com.alsatix.salestool.entity.Representada;
import com.alsatix.salestool.entity.RepresentadaCliente;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

/** J7 list and search, J9 remove, J11 financial pendencies: Home's Clientes on a synced device with one unsent customer. */
@RunWith(RobolectricTestRunner.class)
public class ClientesActivityTest {

    private ClientesActivity clientes;
    private ListView lista;

    @Before
    public void abreClientesDaHome() throws Exception {
        Session.synced();
        // This customer has no code and online false, so the not-synced filter must show exactly
        // it.
        Cliente naoEnviado = new Cliente();
        naoEnviado.setNome("Cliente Não Enviado");
        naoEnviado.setTipoPessoa("pf");
        naoEnviado.setOnline(false);
        naoEnviado.save();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.homeBtClientes).performClick();
        clientes = Robolectric.buildActivity(ClientesActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        lista = clientes.findViewById(R.id.clientesListView);
        // Loading is asynchronous. Every test starts only once the list holds one row per stored
        // customer.
        Session.until(() -> lista.getAdapter().getCount() == Cliente.getAllFast().size());
    }

    @Test
    public void listaFiltraEMarcaOsClientes() throws Exception {
        // Mercado has financial pendencies, so its row shows the pendency icon.
        assertEquals(View.VISIBLE, linha("Mercado Bom Preço Ltda").findViewById(R.id.listItemClienteIvPendencia).getVisibility());
        assertEquals("Bloqueado", status("José da Silva"));
        assertEquals("Inativo", status("Padaria Estrela Ltda"));
        assertEquals(View.VISIBLE, linha("Padaria Estrela Ltda").findViewById(R.id.listItemClienteIvTimeOrder).getVisibility());
        // A recycled row shows only what the new customer has.
        View reciclada = linha("Cliente Não Enviado", linha("Padaria Estrela Ltda"));
        assertEquals(View.GONE, reciclada.findViewById(R.id.listItemClienteIvTimeOrder).getVisibility());
        assertEquals("", ((TextView) reciclada.findViewById(R.id.listItemClienteTvRamoAtividade)).getText().toString());
        // Recycling back to Padaria must show the address again. This holds even though the unsent
        // customer's row left it in some other state.
        assertEquals(View.VISIBLE, linha("Padaria Estrela Ltda", reciclada).findViewById(R.id.listItemClienteTvAddress).getVisibility());

        // The not-synced radio reloads the list with only online false customers. The next radio
        // click restores the full list.
        clientes.findViewById(R.id.clienteListaRadioGroupNaoSincronizados).performClick();
        Session.until(() -> nomes().equals("[Cliente Não Enviado]"));
        clientes.findViewById(R.id.clienteListaRadioGroupTodos).performClick();
        Session.until(() -> lista.getAdapter().getCount() == Cliente.getAllFast().size());

        SearchView busca = Session.search(clientes);
        busca.setQuery("armaz", false);
        // The typed query is filtered after a delay. Advancing the main looper by one second lets
        // that delay elapse before the wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Session.until(() -> nomes().equals("[Armazém Minas Gerais Ltda]"));
        busca.setQuery("", false);
        Session.until(() -> lista.getAdapter().getCount() == Cliente.getAllFast().size());
        busca.setQuery("estrela", true); // submitted before the debounce's second
        // Submitting filters immediately. The list must stay visible while the results are shown.
        Session.until(() -> nomes().equals("[Padaria Estrela Ltda]"));
        assertEquals(View.VISIBLE, lista.getVisibility());
        busca.setQuery("", false);
        Session.until(() -> lista.getAdapter().getCount() == Cliente.getAllFast().size());

        buscaAvancadaPorCidade("Arapongas");
        Session.until(() -> nomes().equals("[Padaria Estrela Ltda]"));
        // A city with no customers empties the list. The empty-state text then becomes visible in
        // place of rows.
        buscaAvancadaPorCidade("Cidade Nenhuma");
        TextView nenhum = clientes.findViewById(R.id.clientesListTvNoResults);
        Session.until(() -> nenhum.getVisibility() == View.VISIBLE);
        assertEquals("Nenhum cliente cadastrado", nenhum.getText().toString());
    }

    @Test
    public void duasRecargasSeguidasTrocamAListaSoNoFioDaTela() throws Exception {
        List<Runnable> recargas = new ArrayList<>();
        // Each reload's background work is collected here instead of being run. The test then
        // decides when, and on which thread, each query finishes.
        ShadowPausedAsyncTask.overrideExecutor(recargas::add);
        clientes.findViewById(R.id.clienteListaRadioGroupNaoSincronizados).performClick();
        emOutroFio(recargas.get(0)); // its query ends as the user picks the other option
        clientes.findViewById(R.id.clienteListaRadioGroupTodos).performClick();
        // After the first reload's query ends on another thread, the list shows only the unsent
        // customer. The second reload's query is still held in recargas.
        Session.until(() -> nomes().equals("[Cliente Não Enviado]") && lista.getVisibility() == View.VISIBLE);
        // the list view measures itself, the second reload's query ends, then the same pass lays it out
        lista.forceLayout();
        // Measuring with an exact 480 by 800 makes the ListView record the adapter's item count
        // for this pass.
        lista.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        // The second query finishes between measure and layout. If it changed the adapter's data
        // directly, layout would find a count different from the measured one, and ListView would
        // throw. The swap must therefore wait for the main thread.
        emOutroFio(recargas.get(1));
        lista.layout(0, 0, 480, 800);
        Session.until(() -> lista.getAdapter().getCount() == Cliente.getAllFast().size());
    }

    @Test
    public void removeONaoEnviadoERecusaOSincronizado() throws Exception {
        Cliente naoEnviado = Cliente.findByOnline(false).get(0);
        // Linking the unsent customer to a represented company checks that removal also deletes
        // its RepresentadaCliente rows.
        RepresentadaCliente rc = new RepresentadaCliente();
        rc.setCliente(naoEnviado);
        rc.setRepresentada(Representada.findByCodigo("1"));
        rc.save();
        // On an unsent customer, option 1 is removal. The positive button of the confirm dialog
        // carries it out.
        shadowOf(toca("Cliente Não Enviado")).clickOnItem(1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Session.until(() -> lista.getAdapter().getCount() == Cliente.getAllFast().size());
        assertNull(Cliente.findById(naoEnviado.getId()));
        assertTrue(RepresentadaCliente.find(naoEnviado).isEmpty());

        // A synced customer's menu has no removal entry at all.
        assertFalse(Arrays.asList(shadowOf(toca("José da Silva")).getItems()).contains("Remover"));
        // Calling the offline options dialog directly with a synced customer reaches the removal
        // path. It is refused with a message, and the customer remains.
        clientes.showOfflineCustomerOptionsDialog(Cliente.findByCodigo("3"));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("Não é possível remover um cliente que já foi sincronizado",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNotNull(Cliente.findByCodigo("3"));
    }

    @Test
    public void abrePendenciasOnlineEOffline() throws Exception {
        // For a synced customer, option 1 opens the online pendencies page in a browser. The URL
        // carries an access token and the customer's code.
        shadowOf(toca("Mercado Bom Preço Ltda")).clickOnItem(1);
        Intent navegador = shadowOf(clientes).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navegador.getAction());
        String url = navegador.getDataString();
        assertTrue(url, url.matches("http://verodistribuidora\\.erp-sync\\.example/api/financial-pending/index\\?access_token=[^&]+&customer=1"));
        // The test fetches the page itself, so the server must answer with this customer's
        // pendency listing.
        try (InputStream in = new URL(url).openStream()) {
            String pagina = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(pagina, pagina.contains("Cliente: 1 - Mercado Bom Preço Ltda") && pagina.contains("Duplicata 1520/2"));
        }

        // Option 2 shows the pendencies stored on the device in PendenciaFinanceiraActivity.
        shadowOf(toca("Mercado Bom Preço Ltda")).clickOnItem(2);
        PendenciaFinanceiraActivity pendencias = Robolectric.buildActivity(PendenciaFinanceiraActivity.class,
                shadowOf(clientes).getNextStartedActivity()).setup().get();
        ListView linhas = pendencias.findViewById(R.id.list_pendencias_financeiras);
        TreeSet<String> chaves = new TreeSet<>();
        for (int i = 0; i < linhas.getAdapter().getCount(); i++) {
            // Each item's second line holds its key. The TreeSet sorts these keys so the
            // comparison does not depend on list order.
            chaves.add(linhas.getAdapter().getItem(i).toString().split("\n")[1]);
        }
        assertEquals("[Chave: Duplicata 1520/1 , Chave: Duplicata 1520/2 ]", chaves.toString());
    }

    /**
     * Runs the task on a new thread and joins it. The work is thus off the main thread, yet
     * finished before the next step.
     */
    private static void emOutroFio(Runnable r) throws InterruptedException {
        Thread t = new Thread(r);
        t.start();
        t.join();
    }

    private View linha(String nome) {
        return linha(nome, null);
    }

    /**
     * Finds the first row whose customer has that name and returns the adapter's view for it,
     * reusing reciclada when given. A missing name fails the test with an AssertionError naming
     * it.
     */
    private View linha(String nome, View reciclada) {
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            if (((Cliente) lista.getAdapter().getItem(i)).getNome().equals(nome)) {
                return lista.getAdapter().getView(i, reciclada, lista);
            }
        }
        throw new AssertionError(nome);
    }

    private String status(String nome) {
        return ((TextView) linha(nome).findViewById(R.id.listItemClienteTvStatus)).getText().toString();
    }

    /**
     * Builds the visible customers' names in adapter order as a list string, such as "[A, B]". The
     * waits compare it to an expected string.
     */
    private String nomes() {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            l.add(((Cliente) lista.getAdapter().getItem(i)).getNome());
        }
        return l.toString();
    }

    /**
     * Taps the named row and returns the options dialog that the tap opens.
     */
    private AlertDialog toca(String nome) {
        PedidoActivityTest.tocar(lista, nome);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Opens the advanced search from the menu, types the city and clicks search. The results
     * arrive asynchronously, so callers wait on the list.
     */
    private void buscaAvancadaPorCidade(String cidade) {
        shadowOf(clientes).clickMenuItem(R.id.action_custom_search);
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialogo.findViewById(R.id.etCidade)).setText(cidade);
        dialogo.findViewById(R.id.btnBuscar).performClick();
    }
}
