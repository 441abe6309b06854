/*
 * Exercises the customer form from the Clientes list. The setup turns on the document rules:
 * required, validated, and checked for duplicates. novo opens the new-customer menu, picks a
 * person-type button and builds ClienteFormActivity from the started intent. Tests fill fields
 * through campo, run the CEP and CNPJ look-ups, choose a represented company with
 * escolheRepresentada, and save with salva. They then check the stored Cliente rows. One test also
 * hands the form's result back to Clientes and reopens the saved customer for editing, which must
 * update the same unsent row rather than add another.
 */
package com.alsatix.salestool.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.alsatix.salestool.R;
import com.alsatix.salestool.Session;
import com.alsatix.salestool.entity.Cliente;
import com.alsatix.salestool.entity.Representada;
import com.alsatix.salestool.util.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.List;

/** J8: a new customer from Clientes' menu, PF and PJ, with the CEP and CNPJ look-ups, and an unsent one edited again. */
@RunWith(RobolectricTestRunner.class)
public class ClienteFormActivityTest {

    private ClientesActivity clientes;
    private ClienteFormActivity form;

    @Before
    public void abreClientes() throws Exception {
        Session.synced();
        // what LoginActivity switches on at the first start, before any sync
        Preferences prefs = Session.prefs();
        // These three flags make an empty, invalid or already-registered document block the save.
        // Both tests rely on that to see the field errors.
        prefs.setParamCustomerDocumentRequired(true);
        prefs.setParamCustomerDocumentValidate(true);
        prefs.setParamCustomerDocumentExistsCheck(true);
        Intent intent = new Intent().putExtra(ClientesActivity.ACTION, ClientesActivity.ACTION_VIEW);
        clientes = Robolectric.buildActivity(ClientesActivity.class, intent).setup().get();
    }

    @Test
    public void cadastraPessoaFisicaComOCepEEditaDepois() throws Exception {
        // The order-type dialog's first button is the person path here; the saved customer's
        // tipoPessoa is asserted as pf below.
        novo(R.id.dialogTipoPedidoBtPedido);
        campo(R.id.clienteFormTfNome).setText("Maria Souza");
        campo(R.id.clienteFormTfDocNacional).setText("529.982.247-26");
        campo(R.id.clienteFormTfCep).setText("01310100");
        campo(R.id.clienteFormTfNumero).setText("10");
        // The document fails validation, so the save stops with an error on that field and the
        // form stays open.
        salva();
        assertEquals("CPF inválido", campo(R.id.clienteFormTfDocNacional).getError().toString());
        assertFalse(form.isFinishing());

        campo(R.id.clienteFormTfDocNacional).setText("529.982.247-25");
        // The CEP look-up runs asynchronously. The test waits until the street field is filled
        // before checking street, city and state.
        form.findViewById(R.id.btnSearchAddress).performClick();
        Session.until(() -> campo(R.id.clienteFormTfEndereco).length() > 0);
        assertEquals("Avenida Paulista", campo(R.id.clienteFormTfEndereco).getText().toString());
        assertEquals("São Paulo", campo(R.id.clienteFormTfCidade).getText().toString());
        assertEquals("SP", campo(R.id.clienteFormTfEstado).getText().toString());
        // Position 1 in the represented-company dialog is the one with code 2, as the assertion on
        // getRepresentadas confirms.
        escolheRepresentada(1);
        salva();
        Cliente c = Cliente.findByDocNacional("529.982.247-25");
        // A customer created on the device is stored with online false until an upload sends it.
        assertEquals(Boolean.FALSE, c.getOnline());
        assertEquals("pf", c.getTipoPessoa());
        assertEquals("SP", c.getUf());
        assertEquals(Integer.valueOf(90), c.getListaPreco());
        assertEquals(Collections.singletonList(Representada.findByCodigo("2")), c.getRepresentadas());
        // Returns the form's RESULT_OK to Clientes, so the list then reloads to match the table.
        voltaParaClientes();

        ListView lista = clientes.findViewById(R.id.clientesListView);
        Session.until(() -> lista.getAdapter().getCount() == Cliente.getAllFast().size());
        PedidoActivityTest.tocar(lista, "Maria Souza");
        // The first option on an unsent customer's dialog reopens the form, this time loaded with
        // the stored fields.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        form = Robolectric.buildActivity(ClienteFormActivity.class, shadowOf(clientes).getNextStartedActivity()).setup().get();
        assertEquals("Avenida Paulista", campo(R.id.clienteFormTfEndereco).getText().toString());
        campo(R.id.clienteFormTfNumero).setText("20");
        salva();
        // Editing must not create a second row. Exactly one unsent customer remains, with the new
        // number and its represented company unchanged.
        List<Cliente> naoEnviados = Cliente.findByOnline(false);
        assertEquals(1, naoEnviados.size());
        assertEquals("20", naoEnviados.get(0).getNumero());
        assertEquals(Collections.singletonList(Representada.findByCodigo("2")), naoEnviados.get(0).getRepresentadas());
    }

    @Test
    public void cadastraPessoaJuridicaPeloCnpjERecusaDocumentoRepetido() throws Exception {
        // The second type button yields a pj customer, which enables the CNPJ look-up button.
        novo(R.id.dialogTipoPedidoBtProntaEntrega);
        campo(R.id.clienteFormTfDocNacional).setText("33.000.167/0001-01");
        // The CNPJ look-up is asynchronous. The name field filling is the signal that company
        // name, CEP and state were filled as well.
        form.findViewById(R.id.btnSearchNome).performClick();
        Session.until(() -> campo(R.id.clienteFormTfNome).length() > 0);
        assertEquals("Distribuidora Paraná Ltda", campo(R.id.clienteFormTfRazaoSocial).getText().toString());
        assertEquals("86975-000", campo(R.id.clienteFormTfCep).getText().toString());
        assertEquals("PR", campo(R.id.clienteFormTfEstado).getText().toString());

        // This document already belongs to a synced customer. The duplicate check refuses the
        // save, and no unsent row is written.
        campo(R.id.clienteFormTfDocNacional).setText("12.345.678/0001-95");
        salva();
        assertEquals("Documento já cadastrado", campo(R.id.clienteFormTfDocNacional).getError().toString());
        assertTrue(Cliente.findByOnline(false).isEmpty());

        campo(R.id.clienteFormTfDocNacional).setText("33.000.167/0001-01");
        // Position 0 is the represented company with code 1.
        escolheRepresentada(0);
        salva();
        Cliente c = Cliente.findByDocNacional("33.000.167/0001-01");
        assertEquals(Boolean.FALSE, c.getOnline());
        assertEquals("pj", c.getTipoPessoa());
        assertEquals("Mandaguari", c.getCidade());
        assertEquals(Collections.singletonList(Representada.findByCodigo("1")), c.getRepresentadas());
    }

    /**
     * Opens the new-customer menu and clicks the given button in the type dialog. It then builds
     * the form from the intent Clientes started, replacing form.
     */
    private void novo(int botaoTipoPessoa) {
        shadowOf(clientes).clickMenuItem(R.id.action_new_customer);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(botaoTipoPessoa).performClick();
        form = Robolectric.buildActivity(ClienteFormActivity.class, shadowOf(clientes).getNextStartedActivity()).setup().get();
    }

    private EditText campo(int id) {
        return form.findViewById(id);
    }

    /**
     * Opens the represented-company dialog, clicks the item at that position and confirms with the
     * positive button. Without the confirm, the choice is not applied to the form.
     */
    private void escolheRepresentada(int posicao) {
        form.findViewById(R.id.clienteFormButtonAddRepresentada).performClick();
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        dialogo.getListView().performItemClick(null, posicao, posicao);
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /**
     * Clicks the save menu item, then drains the main looper. This lets posted work, such as field
     * errors, finishing and setting the result, run before the test asserts.
     */
    private void salva() {
        shadowOf(form).clickMenuItem(R.id.action_save_customer);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The two activities are built separately, so Robolectric does not route the form's result to
     * Clientes. The test checks the form finished with RESULT_OK and delivers that result itself
     * through receiveResult.
     */
    private void voltaParaClientes() {
        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        shadowOf(clientes).receiveResult(new Intent(clientes, ClienteFormActivity.class), Activity.RESULT_OK, null);
    }
}
