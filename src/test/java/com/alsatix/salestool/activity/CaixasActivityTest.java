package com.alsatix.salestool.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alsatix.salestool.Backend;
import com.alsatix.salestool.R;
import com.alsatix.salestool.Session;
import com.alsatix.salestool.entity.Caixa;
import com.alsatix.salestool.entity.CaixaItem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.time.Duration;

/** J26 and J27: the cash registers from Home (create, search, edit, remove, send) and their entries with the totals. */
@RunWith(RobolectricTestRunner.class)
public class CaixasActivityTest {

    @Test
    public void cashRegistersFromHome() throws Exception {
        Session.synced();
        CaixasActivity caixas = open();
        ListView list = caixas.findViewById(R.id.caixasListView);
        CaixaFormActivity form = newCaixa(caixas);
        // Saving with an empty description keeps the form open and puts the error on that field.
        form.onOptionsItemSelected(new RoboMenuItem(R.id.action_save_caixa));
        assertFalse(form.isFinishing());
        assertEquals("Campo obrigatório", ((EditText) form.findViewById(R.id.caixaFormTfDescricao)).getError().toString());
        EditText data = form.findViewById(R.id.caixaFormTfData);
        // "12/03" has no year, so it is rejected with "Data inválida" even though the description
        // is filled.
        data.setText("12/03");
        ((EditText) form.findViewById(R.id.caixaFormTfDescricao)).setText("Caixa da manhã");
        form.onOptionsItemSelected(new RoboMenuItem(R.id.action_save_caixa));
        assertFalse(form.isFinishing());
        assertEquals("Data inválida", data.getError().toString());
        data.setText("12/03/2024");
        // save types the description again, asserts the form finishes, and hands its result to the
        // list.
        save(caixas, form, "Caixa da manhã");
        save(caixas, newCaixa(caixas), "Caixa da tarde");
        Session.until(() -> list.getAdapter().getCount() == 2);

        SearchView search = Session.search(caixas);
        search(search, list, "manhã", 1);
        search(search, list, "", 2);
        // submit=true filters without the typing delay. The wait also requires the list to be
        // shown again.
        search.setQuery("tarde", true);
        Session.until(() -> list.getAdapter().getCount() == 1 && list.isShown());
        search(search, list, "", 2);
        // Typing "tarde" and clearing it before the delay ends must leave all 2 rows listed, not
        // the filtered one.
        clearedWithinASecond(search, "tarde");
        assertTrue(list.isShown());
        assertEquals(2, list.getAdapter().getCount());

        // Row 1 holds the morning register, as the edit form's description confirms below.
        Caixa manha = (Caixa) list.getAdapter().getItem(1);
        choose(list, 1, "Editar");
        CaixaFormActivity edit = Robolectric.buildActivity(CaixaFormActivity.class, shadowOf(caixas).getNextStartedActivity()).setup().get();
        EditText descricao = edit.findViewById(R.id.caixaFormTfDescricao);
        assertEquals("Caixa da manhã", descricao.getText().toString());
        descricao.setText("Caixa da manhã - loja");
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.action_save_caixa));
        // The edit is written to the database, which is checked by reloading the register by id.
        assertEquals("Caixa da manhã - loja", Caixa.getById(manha.getId()).getDescricao());

        // back on the list, not reloaded since the edit
        JSONObject sent = sync(list, 1);
        assertEquals("Caixa da manhã - loja", sent.getString("descricao"));
        assertEquals("1", sent.getString("usuario"));
        assertEquals(sent.getString("id"), Caixa.getById(manha.getId()).getCodigo());
        assertEquals("Caixa da manhã - loja", Caixa.getById(manha.getId()).getDescricao());

        // Gives the row 0 register an ENTRADA item, so that removing the register also shows its
        // items are deleted.
        CaixaItem entrada = new CaixaItem((Caixa) list.getAdapter().getItem(0));
        entrada.setTipo(CaixaItem.ENTRADA);
        entrada.save();
        choose(list, 0, "Remover");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Session.until(() -> list.getAdapter().getCount() == 1);
        // Only that one item existed, so an empty table means removing the register deleted its
        // items.
        assertTrue(CaixaItem.getAll().isEmpty());
        // A plain tap on the remaining row must start CaixaItensActivity.
        shadowOf(list).performItemClick(0);
        assertEquals(CaixaItensActivity.class.getName(), shadowOf(caixas).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void entriesMoveTheTotals() throws Exception {
        Session.synced();
        CaixasActivity caixas = open();
        save(caixas, newCaixa(caixas), "Caixa da manhã");
        ListView list = caixas.findViewById(R.id.caixasListView);
        Session.until(() -> list.getAdapter().getCount() == 1);
        Caixa caixa = (Caixa) list.getAdapter().getItem(0);
        choose(list, 0, "Abrir");
        CaixaItensActivity itens = Robolectric.buildActivity(CaixaItensActivity.class, shadowOf(caixas).getNextStartedActivity()).setup().get();

        // First entry is a plain ENTRADA of 100.
        AlertDialog entrada = entry(itens, R.id.dialogCaixaItemBtEntrada);
        ((EditText) entrada.findViewById(R.id.dialogCaixaItemTfDescricao)).setText("Troco inicial");
        ((EditText) entrada.findViewById(R.id.dialogCaixaItemTfPreco)).setText("100");
        entrada.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        AlertDialog cliente = entry(itens, R.id.dialogCaixaItemBtEntradaCliente);
        cliente.findViewById(R.id.dialogCaixaItemTfCliente).performClick();
        // Picks the first client offered in the client list dialog.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ((EditText) cliente.findViewById(R.id.dialogCaixaItemTfPreco)).setText("50");
        // Add raises the quantity. The later check expects quantity 2 and total 100.0, that is 2 ×
        // 50, which makes the entries 100 + 100 = 200.
        cliente.findViewById(R.id.dialogCaixaItemBtAdd).performClick();
        cliente.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        AlertDialog saida = entry(itens, R.id.dialogCaixaItemBtSaida);
        ((EditText) saida.findViewById(R.id.dialogCaixaItemTfDescricao)).setText("Combustível");
        // A SAÍDA without a price is refused, and the dialog stays open.
        saida.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(saida.isShowing());

        ((EditText) saida.findViewById(R.id.dialogCaixaItemTfPreco)).setText(",");
        // A price made of only a comma, after Add and Remove, is still refused.
        saida.findViewById(R.id.dialogCaixaItemBtAdd).performClick();
        saida.findViewById(R.id.dialogCaixaItemBtRemove).performClick();
        saida.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(saida.isShowing());
        ((EditText) saida.findViewById(R.id.dialogCaixaItemTfPreco)).setText("30");
        ((EditText) saida.findViewById(R.id.dialogCaixaItemTfDatahora)).setText("12/03");
        saida.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A date without a year raises a "Data inválida" alert. The alert is dismissed before the
        // next try.
        assertEquals("Data inválida", Session.alert());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        ((EditText) saida.findViewById(R.id.dialogCaixaItemTfDatahora)).setText("12/03/2024");
        saida.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // With price 30 and a full date, the dialog accepts the entry and closes.
        assertFalse(saida.isShowing());

        ListView rows = itens.findViewById(R.id.caixaItensListView);
        SearchView search = Session.search(itens);
        search.setQuery("Troco", true);
        Session.until(() -> rows.getAdapter().getCount() == 1);
        // Clearing the query with submit=false brings back all three rows after the delay.
        search.setQuery("", false);
        Session.until(() -> rows.getAdapter().getCount() == 3);
        clearedWithinASecond(search, "Troco");
        assertEquals(3, rows.getAdapter().getCount());

        TextView total = itens.findViewById(R.id.caixaItensListLayoutResumeTvCaixaValue);
        // 200 in entries − 30 out = 170, shown in Brazilian currency format as "R$170,00".
        assertEquals("R$170,00", total.getText().toString());
        assertTotals(caixa, 200.0, 30.0);
        // Item index 1 is the client entry, with type code "ec", quantity 2 and total 100.0.
        CaixaItem cli = Caixa.getById(caixa.getId()).getItems().get(1);
        assertEquals("ec Armazém MG 2 100.0", cli.getTipo() + " " + cli.getDescricao() + " " + cli.getQuantidade() + " " + cli.getTotal());
        assertEquals("Armazém Minas Gerais Ltda", cli.getCliente().getNome());
        // Looks up the list and the search view again and searches accent-sensitively for
        // "combustível".
        ListView linhas = itens.findViewById(R.id.caixaItensListView);
        SearchView busca = Session.search(itens);
        search(busca, linhas, "combustível", 1);
        search(busca, linhas, "", 3);

        // Row 2 is the SAÍDA. Remove and then OK in its dialog take its 30 out of the totals, so
        // the total becomes 200 − 0 = 200.
        shadowOf(linhas).performItemClick(2);
        AlertDialog remover = ShadowAlertDialog.getLatestAlertDialog();
        remover.findViewById(R.id.dialogCaixaItemBtRemove).performClick();
        remover.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("R$200,00", total.getText().toString());
        assertTotals(caixa, 200.0, 0.0);

        // Syncs from the register list, which is still the one behind the items screen.
        JSONObject sent = sync(list, 0);
        assertEquals("200.0 0.0 200.0", sent.getDouble("totalEntrada") + " " + sent.getDouble("totalSaida") + " " + sent.getDouble("total"));
        assertTotals(caixa, 200.0, 0.0);
    }

    /** Types the query and clears it within the search's one-second wait; what the wait then did has landed. */
    static void clearedWithinASecond(SearchView search, String query) throws Exception {
        // Both queries are set before the looper moves, so only the cleared query is pending when
        // the delay ends.
        search.setQuery(query, false);
        search.setQuery("", false);
        // Advances one simulated second so the delayed search fires. It then sleeps in real time
        // for any background work that search started, and idles again to run what that work
        // posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sincronizar on the row: what the stand-in received. */
    private static JSONObject sync(ListView list, int position) throws Exception {
        choose(list, position, "Sincronizar");
        // Confirms the sync and waits until the latest dialog's title is "Sucesso!".
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Session.until(() -> "Sucesso!".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        // cashiers.json is read as a JSON array, and its last element is taken as the record just
        // sent.
        JSONArray sent = new JSONArray(Files.readString(Backend.DIR.resolve("cashiers.json")));
        return sent.getJSONObject(sent.length() - 1);
    }

    /**
     * Reloads the register by id and compares within 0.001. The total must equal entradas −
     * saidas.
     */
    private static void assertTotals(Caixa caixa, double entradas, double saidas) {
        Caixa c = Caixa.getById(caixa.getId());
        assertEquals(entradas, c.getTotalEntrada(), 0.001);
        assertEquals(saidas, c.getTotalSaida(), 0.001);
        assertEquals(entradas - saidas, c.getTotal(), 0.001);
    }

    private static AlertDialog entry(CaixaItensActivity itens, int type) {
        // Opens the new-item dialog, taps the entry-type button, and returns whichever dialog is
        // showing after that tap.
        itens.onOptionsItemSelected(new RoboMenuItem(R.id.action_new_caixa_item));
        ShadowAlertDialog.getLatestAlertDialog().findViewById(type).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static CaixasActivity open() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View bt = home.findViewById(R.id.homeBtCaixa);
        // Home shows the cash register button only in the synced state reached here.
        assertTrue(bt.isShown());
        bt.performClick();
        return Robolectric.buildActivity(CaixasActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    private static CaixaFormActivity newCaixa(CaixasActivity caixas) {
        caixas.onOptionsItemSelected(new RoboMenuItem(R.id.action_new_caixa));
        // peek leaves the start request queued. save later consumes it with
        // getNextStartedActivityForResult to deliver the result.
        return Robolectric.buildActivity(CaixaFormActivity.class, shadowOf(caixas).peekNextStartedActivityForResult().intent).setup().get();
    }

    private static void save(CaixasActivity caixas, CaixaFormActivity form, String descricao) {
        ((EditText) form.findViewById(R.id.caixaFormTfDescricao)).setText(descricao);
        form.onOptionsItemSelected(new RoboMenuItem(R.id.action_save_caixa));
        assertTrue(form.isFinishing());
        // Delivers the form's result code to the list, as onActivityResult would after the form
        // closes.
        shadowOf(caixas).receiveResult(shadowOf(caixas).getNextStartedActivityForResult().intent, shadowOf(form).getResultCode(), null);
    }

    /** Taps the row and picks the option of that name in the dialog it opens. */
    private static void choose(ListView list, int position, String option) {
        shadowOf(list).performItemClick(position);
        PedidoActivityTest.opcao(option);
    }

    /** Types the query, lets the search's one-second delay pass and waits for count rows. */
    private static void search(SearchView search, ListView list, String query, int count) throws InterruptedException {
        // submit=false relies on the search's own delay. Idling one simulated second lets it fire
        // before waiting for the row count.
        search.setQuery(query, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Session.until(() -> list.getAdapter().getCount() == count);
    }
}
