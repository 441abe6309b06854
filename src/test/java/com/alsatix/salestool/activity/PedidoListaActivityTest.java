/*
 * Checks PedidoListaActivity's two lists and its search, starting from a synced base plus one
 * unsent order that the test saves itself. The list is opened through HomeActivity's orders
 * button. The sent and not-sent radio buttons switch the contents of the same ListView, and the
 * search view is taken from a menu built by hand. Tapping a row starts PedidoActivity, which opens
 * read-only or editable depending on which list the order came from.
 */
package com.alsatix.salestool.activity;

import static com.alsatix.salestool.activity.PedidoActivityTest.mensagem;
import static com.alsatix.salestool.activity.PedidoActivityTest.tocar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alsatix.salestool.R;
import com.alsatix.salestool.Session;
import com.alsatix.salestool.entity.Cliente;
import com.alsatix.salestool.entity.Pedido;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Date;

/** The order list (J21): orders not sent yet and those sent, the search, reopening an order. */
@RunWith(RobolectricTestRunner.class)
public class PedidoListaActivityTest {

    @Test
    public void listaBuscaEReabrePedidos() throws Exception {
        assertEquals(Collections.emptyList(), Session.synced());
        Pedido salvo = new Pedido();
        salvo.setDataPedido(new Date());
        salvo.setUsuarioId("1");
        salvo.setStatus("offline");
        salvo.setTipo("p");
        salvo.setRascunho(false);
        salvo.setTipotransportadora("2");
        // Subtotal 10.3 against total 10.0 yields the R$ 0,30 shown in the row, while desconto
        // itself is 0.0.
        salvo.setSubTotal(10.3);
        salvo.setDesconto(0.0);
        salvo.setTotal(10.0);
        // Customer 2 is attached, and its name is the one tapped later in the unsent list.
        salvo.addCliente(Cliente.findByCodigo("2"));
        salvo.save();

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.homeBtPedidos).performClick();
        PedidoListaActivity pedidos = Robolectric.buildActivity(PedidoListaActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ListView lista = pedidos.findViewById(R.id.pedidosListView);
        assertEquals(1, lista.getAdapter().getCount());
        assertEquals(salvo.getId(), ((Pedido) lista.getAdapter().getItem(0)).getId());
        // getView is called directly, with no recycled view, to read the formatted discount text.
        assertEquals("R$ 0,30", ((TextView) lista.getAdapter().getView(0, null, lista).findViewById(R.id.listItemPedidoTvDesconto)).getText().toString());

        // Sent: the order the server already had, downloaded by the sync.
        pedidos.findViewById(R.id.pedidoListaRadioGroupEnviados).performClick();
        assertEquals(1, lista.getAdapter().getCount());
        assertEquals("501", ((Pedido) lista.getAdapter().getItem(0)).getCodigo());
        // onCreateOptionsMenu is called on a MenuBuilder so the search view can be taken from its
        // search item.
        MenuBuilder menu = new MenuBuilder(pedidos);
        pedidos.onCreateOptionsMenu(menu);
        SearchView busca = (SearchView) menu.findItem(R.id.search).getActionView();
        // Filtering finishes in the background. A query that matches no sent order empties the
        // list, and the next one brings the one order back.
        busca.setQuery("armazém", false);
        Session.until(() -> lista.getAdapter().getCount() == 0);
        busca.setQuery("mercado", false);
        Session.until(() -> lista.getAdapter().getCount() == 1);

        // A sent order opens read-only.
        tocar(lista, "Mercado Bom Preço Ltda");
        // Opened from the sent list, the order hides its buttons, disables the notes field and
        // refuses header changes with an alert.
        PedidoActivity enviado = Robolectric.buildActivity(PedidoActivity.class, shadowOf(pedidos).getNextStartedActivity()).setup().get();
        assertEquals(View.GONE, enviado.findViewById(R.id.layoutButtons).getVisibility());
        assertFalse(enviado.findViewById(R.id.pedidoTfObs).isEnabled());
        enviado.findViewById(R.id.linearLayoutPaymentMethod).performClick();
        assertEquals("Não é mais possível alterar a forma de pagamento do Pedido", mensagem());

        pedidos.findViewById(R.id.pedidoListaRadioGroupNaoEnviados).performClick();
        tocar(lista, "Armazém Minas Gerais Ltda");
        // Opened from the unsent list, the same screen shows its buttons and leaves the notes
        // editable.
        PedidoActivity naoEnviado = Robolectric.buildActivity(PedidoActivity.class, shadowOf(pedidos).getNextStartedActivity()).setup().get();
        assertEquals(View.VISIBLE, naoEnviado.findViewById(R.id.layoutButtons).getVisibility());
        assertTrue(naoEnviado.findViewById(R.id.pedidoTfObs).isEnabled());
        // The reopened unsent order can still be saved from its screen.
        naoEnviado.findViewById(R.id.btnSave).performClick();
        assertEquals("2", salvo.getTipotransportadora());
    }
}
