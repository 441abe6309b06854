/*
 * Takes PedidoActivity from a new draft to a saved or discarded order under Robolectric. The flow
 * covers picking branch and type in HomeActivity, filling header rows through list dialogs,
 * choosing a customer in ClientesActivity, setting the delivery date, entering the order discount
 * with its progressive dialog, and saving. The static helpers find dialogs by the latest one
 * shown, so each must come right after the tap that opens its dialog. PedidoListaActivityTest and
 * PedidoSendTest reuse them. Each test first requires Session.synced() to return an empty list.
 */
package com.alsatix.salestool.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alsatix.salestool.R;
import com.alsatix.salestool.Session;
import com.alsatix.salestool.entity.Cliente;
import com.alsatix.salestool.entity.Pedido;
import com.alsatix.salestool.entity.Produto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

/** New order (J12), its header (J13), the order discount (J15), saving or discarding it (J16). */
@RunWith(RobolectricTestRunner.class)
public class PedidoActivityTest {

    @Test
    public void novoPedidoPedeFilialETipoEDescartaORascunho() throws Exception {
        assertEquals(Collections.emptyList(), Session.synced());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        PedidoActivity pa = novoPedido(home, "Bonificação").get();
        // The draft exists once the screen is built. For this type it stores custom type 2 and
        // user 1, and the payments layout is hidden.
        Pedido rascunho = Pedido.findPedidoRascunho();
        assertEquals("2", rascunho.getTipoCustomizado());
        assertEquals("1", rascunho.getUsuarioId());
        assertEquals("Bonificação", texto(pa, R.id.pedidoTvTipoPedido));
        assertEquals(View.GONE, pa.findViewById(R.id.linearLayoutPayments).getVisibility());

        // Back asks for confirmation, and sim() accepts it. After that the screen finishes and no
        // draft remains.
        pa.onBackPressed();
        sim();
        assertTrue(pa.isFinishing());
        assertNull(Pedido.findPedidoRascunho());
    }

    @Test
    public void cabecalhoDescontoESalvar() throws Exception {
        assertEquals(Collections.emptyList(), Session.synced());
        // The progressive discount feature is switched on before the screen is built, so the long
        // click below opens its dialog.
        Session.prefs().setEnableProductProgressiveDiscountFunctionality(true);
        ActivityController<PedidoActivity> tela = novoPedido(Robolectric.buildActivity(HomeActivity.class).setup().get(), "Orçamento");
        PedidoActivity pa = tela.get();
        // Until a represented company is chosen, tapping the customer row starts nothing.
        pa.findViewById(R.id.linearLayoutCustomer).performClick();
        assertNull(shadowOf(pa).getNextStartedActivity());
        escolher(pa, R.id.linearLayoutRepresentada, "Vero");

        // Customer 2 is saved as inactive before the selection list opens.
        Cliente inativo = Cliente.findByCodigo("2");
        inativo.setAtivo(false);
        inativo.save();
        pa.findViewById(R.id.linearLayoutCustomer).performClick();
        Intent selecao = shadowOf(pa).getNextStartedActivity();
        ClientesActivity clientes = Robolectric.buildActivity(ClientesActivity.class, selecao).setup().get();
        ListView lista = clientes.findViewById(R.id.clientesListView);
        // The list fills in the background, so the taps start only once all three rows are
        // present.
        Session.until(() -> lista.getAdapter().getCount() == 3);
        // Blocked and inactive customers are refused with an alert. A customer with pending
        // payments gets a warning, which sim() accepts, and the list's result intent then holds
        // that choice.
        tocar(lista, "José da Silva");
        assertEquals("Você não pode vender para um cliente bloqueado!", mensagem());
        tocar(lista, "Armazém Minas Gerais Ltda");
        assertEquals("Você não pode vender para um cliente inativo!", mensagem());
        tocar(lista, "Mercado Bom Preço Ltda");
        assertTrue(mensagem().startsWith("O cliente selecionado possui pendências financeiras"));
        sim();
        // The result is delivered by hand, and the screen is paused and resumed before the header
        // shows the chosen customer.
        shadowOf(pa).receiveResult(selecao, Activity.RESULT_OK, shadowOf(clientes).getResultIntent());
        tela.pause().resume();
        assertEquals("Mercado Bom Preço Ltda", texto(pa, R.id.pedidoTvCliente));

        // Saving with no items is refused even though the payment rows are still empty.
        pa.findViewById(R.id.btnSave).performClick();
        assertEquals("É necessário adicionar pelo menos um item ao pedido para salvar.", mensagem());

        escolher(pa, R.id.linearLayoutPaymentMethod, "Boleto");
        escolher(pa, R.id.linearLayoutPaymentCondition, "30 dias");
        escolher(pa, R.id.linearLayoutClassificacao, "Urgente");
        escolher(pa, R.id.linearLayoutClienteTipo, "Revenda");
        escolher(pa, R.id.linearLayoutTransportadora, "Transportes Rápido Ltda");
        escolher(pa, R.id.linearLayoutTipoTransportadora, "Frete pago pelo destinatário");
        assertEquals("Vendedor Teste", texto(pa, R.id.pedidoTvUsuario));
        ((EditText) pa.findViewById(R.id.pedidoTfObs)).setText("Entregar pela manhã");
        // Two units of one product are added through the product picker, and saving then stops on
        // the missing delivery date.
        ProdutosActivityOrderTest.adicionar(tela, "Café Torrado 500g", "2");
        pa.findViewById(R.id.btnSave).performClick();
        assertEquals("Selecione a data de entrega!!!", mensagem());
        pa.findViewById(R.id.linearLayoutDataEntrega2).performClick();
        // The date picker shows up through the looper, so the test waits for it to be the latest
        // dialog.
        Session.until(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog data = (DatePickerDialog) ShadowDialog.getLatestDialog();
        data.updateDate(2030, 0, 15);
        data.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // The positive button's work is posted, so the looper is idled before the field is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("15/01/2030", texto(pa, R.id.tvDataEntrega)); // as the save reads it back

        // The order discount is checked against the server's maxDiscount (10%); the progressive
        // dialog compounds its steps into that field.
        EditText desconto = pa.findViewById(R.id.pedidoTfDesconto);
        // A lone dot leaves no error. 12 exceeds the 10% limit and is flagged.
        desconto.setText(".");
        assertNull(desconto.getError());
        desconto.setText("12");
        assertEquals("Desconto não permitido", String.valueOf(desconto.getError()));
        desconto.performLongClick();
        AlertDialog progressivo = ShadowAlertDialog.getLatestAlertDialog();
        // Steps compound on what remains: 5% then 3% gives 1 − 0.95 × 0.97 = 0.0785, written as
        // 7.85. That is under 10%, so the error clears.
        passo(progressivo, "5");
        passo(progressivo, "3");
        progressivo.findViewById(R.id.btnFinalizarDescontoProgressivo).performClick();
        assertEquals("7.85", desconto.getText().toString());
        assertNull(desconto.getError());

        // With every requirement met, the save shows a toast, finishes the screen and stores a
        // non-draft offline order for user 1.
        pa.findViewById(R.id.btnSave).performClick();
        assertEquals("Pedido salvo com sucesso!", ShadowToast.getTextOfLatestToast());
        assertTrue(pa.isFinishing());
        Pedido salvo = Pedido.findByStatus("offline", "1").get(0);
        assertFalse(salvo.getRascunho());
        assertEquals("1", salvo.getClienteCodigo());
        assertEquals("1", salvo.getRepresentadaCodigo());
        // Each option chosen in its dialog is saved as its code, listed here in the same order as
        // the getters.
        assertEquals(Arrays.asList("1", "2", "2", "1", "1", "2"), Arrays.asList(salvo.getFormaPagamentoCodigo(),
                salvo.getCondicaoPagamentoCodigo(), salvo.getClassificacao(), salvo.getClienteTipo(), salvo.getTransportadora(),
                salvo.getTipotransportadora()));
        assertEquals("Entregar pela manhã", salvo.getObs());
        assertNotNull(salvo.getData_entrega());
        assertEquals(5.0, salvo.getDescontoProgressivo1(), 0);
        assertEquals(3.0, salvo.getDescontoProgressivo2(), 0);
        // The total is compared within 0.01 because it comes from floating-point discount
        // arithmetic.
        assertEquals(300.0, salvo.getTotal(), 0.01);
    }

    /** Picks branch 100 in Home, then Novo pedido and the order type: the screen of the new draft. */
    static ActivityController<PedidoActivity> novoPedido(HomeActivity home, String tipo) throws InterruptedException {
        Session.branch(home, "100");
        escolher(home, R.id.homeBtNovoPedido, tipo);
        // The controller is returned rather than the activity, so callers can later pause and
        // resume the screen to make it reload.
        return Robolectric.buildActivity(PedidoActivity.class, shadowOf(home).getNextStartedActivity()).setup();
    }

    /** Taps the view, then the option in the list dialog it opens. */
    static void escolher(Activity a, int id, String opcao) {
        a.findViewById(id).performClick();
        opcao(opcao);
    }

    static void opcao(String opcao) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The option is found by its text among the dialog's items, and its index is clicked.
        shadowOf(d).clickOnItem(Arrays.asList(shadowOf(d).getItems()).indexOf(opcao));
    }

    /** Taps the row of the customer, product or order with this name. */
    static void tocar(ListView lista, String nome) {
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            Object o = lista.getAdapter().getItem(i);
            // A row's name is the customer's name, the product's description, or otherwise the
            // order's customer name. Any other item type fails the cast.
            String n = o instanceof Cliente ? ((Cliente) o).getNome() : o instanceof Produto ? ((Produto) o).getDescricao() : ((Pedido) o).getClienteNome();
            if (n.equals(nome)) {
                // The position is passed both as the position and as the row id, with no view.
                lista.performItemClick(null, i, i);
                return;
            }
        }
        // A name that is not in the adapter fails the test instead of tapping nothing.
        throw new AssertionError(nome + " não está na lista");
    }

    /** Confirms the latest alert; its listener runs from the main looper. */
    static void sim() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String mensagem() {
        // This reads the latest alert, so it must follow the action that opened the alert meant.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void passo(AlertDialog progressivo, String percentual) {
        ((EditText) progressivo.findViewById(R.id.eTPorcentagemDescontoProgressivo)).setText(percentual);
        // Each click adds the typed percentage as one more step in the dialog.
        progressivo.findViewById(R.id.btnAdicionarDescontoProgressivo).performClick();
    }
}
