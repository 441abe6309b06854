/*
 * Robolectric tests of ProdutosActivity used as the product picker of an order: adding, editing
 * and removing items, colour and size variants, a sale from warehouse stock, item, list and
 * progressive discounts, tax and unit, subproducts sized by division, missing price lists or
 * customer, products without cost or minimum price, and returns on a delivered order. Most tests
 * build a draft Orçamento order through pedidoDoCliente and open the picker with produtos, which
 * waits for rows. The assertions read the stored draft back through pedido and item, so each check
 * depends on the picker saving on confirm. Every dialog step uses
 * ShadowAlertDialog.getLatestAlertDialog, so the order of taps decides which dialog is acted on.
 * voltar finishes the picker and walks the order screen through its return lifecycle. The shared
 * helpers imported from PedidoActivityTest are used for taps, answers and messages.
 */
package com.alsatix.salestool.activity;

import static com.alsatix.salestool.activity.PedidoActivityTest.escolher;
import static com.alsatix.salestool.activity.PedidoActivityTest.mensagem;
import static com.alsatix.salestool.activity.PedidoActivityTest.opcao;
import static com.alsatix.salestool.activity.PedidoActivityTest.passo;
import static com.alsatix.salestool.activity.PedidoActivityTest.sim;
import static com.alsatix.salestool.activity.PedidoActivityTest.texto;
import static com.alsatix.salestool.activity.PedidoActivityTest.tocar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alsatix.salestool.R;
import com.alsatix.salestool.Session;
import com.alsatix.salestool.activity.adapter.ProdutosAdapter;
import com.alsatix.salestool.entity.Cliente;
import com.alsatix.salestool.entity.ListaPreco;
import com.alsatix.salestool.entity.ListaPrecoProduto;
import com.alsatix.salestool.entity.Pedido;
import com.alsatix.salestool.entity.PedidoItem;
import com.alsatix.salestool.entity.PedidoItemVariante;
import com.alsatix.salestool.entity.Produto;
import com.alsatix.salestool.entity.Tributacao;
import com.alsatix.salestool.entity.UnidadeQuantidade;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

/** The product picker of an order: items (J14), item and list discounts (J15), returns (J22). */
@RunWith(RobolectricTestRunner.class)
public class ProdutosActivityOrderTest {

    @Test
    public void adicionaEditaERemoveItens() throws Exception {
        ProdutosActivity produtos = produtos(pedidoDoCliente().get());
        ListView lista = produtos.findViewById(R.id.produtosListView);

        tocar(lista, "Café Torrado 500g");
        AlertDialog item = ShadowAlertDialog.getLatestAlertDialog();
        // The unit field starts on box 1004, shown as code and amount, with 10.0 per box.
        assertEquals("1004 - 10.0", campo(item, R.id.dialogProdutoTfUnidadeQuantidade).getText().toString());
        for (int i = 0; i < 3; i++) {
            item.findViewById(R.id.dialogProdutoBtAdd).performClick();
        }
        item.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Three taps on + give a quantity the confirm refuses, and the refusal message shows.
        assertEquals("Quantidade não permitida.", mensagem());
        campo(item, R.id.dialogProdutoTfQuantidade).setText("2");
        item.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Two boxes of 10 at 15.0 each: 2 × 10 × 15 = 300.0.
        assertEquals(300.0, item("4").getTotal(), 0.01);

        // A product with colours and sizes: one row per pair, each with its own quantity.
        tocar(lista, "Camiseta Promocional");
        AlertDialog variantes = ShadowAlertDialog.getLatestAlertDialog();
        ListView linhas = variantes.findViewById(R.id.listProdutoVariantes);
        // Six rows, one for each colour and size pair.
        assertEquals(6, linhas.getAdapter().getCount());
        // Tapping row 1 opens its quantity dialog. Two taps on + and the confirm store 2 pieces,
        // and sim answers the follow-up question.
        linhas.performItemClick(null, 1, 1);
        AlertDialog variante = ShadowAlertDialog.getLatestAlertDialog();
        variante.findViewById(R.id.dialogProdutoVariantQtdBtAdd).performClick();
        variante.findViewById(R.id.dialogProdutoVariantQtdBtAdd).performClick();
        variante.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        sim();
        // A recycled row of the chosen variant loses its highlight when it shows another one.
        View escolhida = linhas.getAdapter().getView(1, null, linhas);
        assertEquals(0xFFD8FBC1, fundo(escolhida));
        assertEquals(Color.TRANSPARENT, fundo(linhas.getAdapter().getView(0, escolhida, linhas)));
        PedidoItem camiseta = item("1");
        assertEquals(2.0, camiseta.getQuantidade(), 0);
        List<PedidoItemVariante> salvas = PedidoItemVariante.getByPedidoItem(camiseta);
        // Row 1 is stored as colour "1", size "2", with quantity 2.
        assertEquals("1", salvas.get(0).getCor());
        assertEquals("2", salvas.get(0).getTamanho());
        assertEquals(2, salvas.get(0).getQuantidade().intValue());
        // The footer must equal the sum of the stored item totals, formatted as currency by
        // total().
        assertEquals(total(), texto(produtos, R.id.produtosListLayoutTotalTextViewValue));

        // The selected items: edit one, remove the other.
        produtos.findViewById(R.id.produtosListRadioGroupSelected).performClick();
        // The Selected filter lists only the two ordered products.
        Session.until(() -> lista.getAdapter().getCount() == 2);
        tocar(lista, "Café Torrado 500g");
        // Tapping an ordered product in this view offers Editar and Excluir instead of opening the
        // item dialog.
        opcao("Editar");
        item = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("2.0", campo(item, R.id.dialogProdutoTfQuantidade).getText().toString());
        campo(item, R.id.dialogProdutoTfQuantidade).setText("1");
        item.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The quantity drops from 2 to 1, so the total halves from 300.0 to 150.0.
        assertEquals(150.0, item("4").getTotal(), 0.01);
        tocar(lista, "Camiseta Promocional");
        opcao("Excluir");
        sim();
        assertEquals(1, pedido().getItems().size());
        assertEquals(total(), texto(produtos, R.id.produtosListLayoutTotalTextViewValue));
    }

    @Test
    public void prontaEntregaVendeDoEstoqueDoDeposito() throws Exception {
        assertEquals(Collections.emptyList(), Session.synced());
        // Without custom order types the choice is between a plain order and a sale from stock.
        Session.prefs().setEnableOrderTypeFunctionality(false);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Session.branch(home, "100");
        home.findViewById(R.id.homeBtNovoPedido).performClick();
        // Without custom order types, the ready-delivery button creates an order of type "v" that
        // draws on the picked branch's warehouse "100".
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialogTipoPedidoBtProntaEntrega).performClick();
        ActivityController<PedidoActivity> tela = Robolectric.buildActivity(PedidoActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        assertEquals("v", pedido().getTipo());
        assertEquals("100", pedido().getEstoque());
        cliente(tela, "Armazém Minas Gerais Ltda");
        ProdutosActivity produtos = produtos(tela.get());
        ListView lista = produtos.findViewById(R.id.produtosListView);

        // Back on all products, the list holds Vero's products in stock in warehouse 100.
        produtos.findViewById(R.id.produtosListRadioGroupSelected).performClick();
        // Switching to Selected and back to All reloads the full list, which for this stock order
        // has two products.
        produtos.findViewById(R.id.produtosListRadioGroupAll).performClick();
        Session.until(() -> lista.getAdapter().getCount() == 2);
        tocar(lista, "Café Torrado 500g");
        AlertDialog item = ShadowAlertDialog.getLatestAlertDialog();
        campo(item, R.id.dialogProdutoTfQuantidade).setText("3");
        item.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Three exceeds the warehouse stock. The field gets an error and no item is saved until 2
        // is entered.
        assertEquals("Quantidade indisponível", String.valueOf(campo(item, R.id.dialogProdutoTfQuantidade).getError()));
        campo(item, R.id.dialogProdutoTfQuantidade).setText("2");
        item.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(2.0, item("4").getQuantidade(), 0);

        // The ordered (green) row, recycled for a product in stock with no stock value, takes
        // that row's stripe and shows no stock text.
        ProdutosAdapter linhas = (ProdutosAdapter) lista.getAdapter();
        // Café sits at position 1, and its view is green because it is ordered.
        assertEquals("Café Torrado 500g", linhas.getItem(1).getDescricao());
        View verde = linhas.getView(1, null, lista);
        assertEquals(0xFFD8FBC1, fundo(verde));
        // Product 0 loses its stock value before the green view is reused for row 0. The reused
        // row must take the first striped colour and an empty stock text.
        linhas.getItem(0).setStock(null);
        linhas.getItem(0).save();
        View reciclada = linhas.getView(0, verde, lista);
        String cor = produtos.getResources().getStringArray(R.array.table_striped_colors)[0];
        assertEquals(Color.parseColor(cor), fundo(reciclada));
        assertEquals("", ((TextView) reciclada.findViewById(R.id.listItemProdutoTfStock)).getText().toString());
    }

    @Test
    public void descontosDoItemEDaLista() throws Exception {
        ProdutosActivity produtos = produtos(pedidoDoCliente().get());
        ListView lista = produtos.findViewById(R.id.produtosListView);
        // A lone separator is ignored like an empty field.
        ((EditText) produtos.findViewById(R.id.produtosListLayoutDiscountEditText)).setText(".");
        // The lone separator is applied as no discount, then 5 sets a 5% list discount for the
        // items opened afterwards.
        produtos.findViewById(R.id.produtosListLayoutDiscountButton).performClick();
        ((EditText) produtos.findViewById(R.id.produtosListLayoutDiscountEditText)).setText("5");
        produtos.findViewById(R.id.produtosListLayoutDiscountButton).performClick();

        tocar(lista, "Café Torrado 500g");
        AlertDialog item = ShadowAlertDialog.getLatestAlertDialog();
        EditText desconto = campo(item, R.id.dialogProdutoTfDesconto);
        assertEquals("5.0", desconto.getText().toString());
        // The item dialog starts with the list discount of 5.0 and the price 15 × 0.95 = 14.25.
        assertEquals("14.25", campo(item, R.id.dialogProdutoTfPreco).getText().toString());
        // Below the minimum price (13.50) the discount is refused.
        desconto.setText("15");
        // A 15% discount gives 15 × 0.85 = 12.75, below the 13.50 minimum, so the field shows an
        // error and the confirm button is disabled.
        assertEquals("Desconto não permitido", String.valueOf(desconto.getError()));
        assertFalse(item.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        desconto.setText("5");
        campo(item, R.id.dialogProdutoTfQuantidade).setText("2");
        item.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(14.25, item("4").getPreco(), 0);
        // The item stores the discounted unit price and the discount percentage.
        assertEquals(5.0, item("4").getDesconto(), 0.01);

        // The progressive discount compounds its steps on the item's subtotal.
        tocar(lista, "Café Torrado 500g");
        item = ShadowAlertDialog.getLatestAlertDialog();
        desconto = campo(item, R.id.dialogProdutoTfDesconto);
        // A long press opens the progressive discount dialog. Two 5% steps compound: 1 − 0.95 ×
        // 0.95 = 0.0975, shown as 9.75.
        desconto.performLongClick();
        AlertDialog progressivo = ShadowAlertDialog.getLatestAlertDialog();
        passo(progressivo, "5");
        passo(progressivo, "5");
        progressivo.findViewById(R.id.btnFinalizarDescontoProgressivo).performClick();
        assertEquals("9.75", desconto.getText().toString());
        item.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        PedidoItem cafe = item("4");
        // 15 × 0.9025 = 13.5375, stored as 13.54 and still above the 13.50 minimum. Each step is
        // kept in its own field.
        assertEquals(13.54, cafe.getPreco(), 0);
        assertEquals(5.0, cafe.getDescontoProgressivo1(), 0);
        assertEquals(5.0, cafe.getDescontoProgressivo2(), 0);
    }

    @Test
    public void tributacaoEUnidadeDoItem() throws Exception {
        ActivityController<PedidoActivity> tela = pedidoDoCliente();
        // The unit choice is off while the first items are added and turned on for the last check.
        Session.prefs().setEnableOrderProductUnitAmountFunctionality(false);
        Produto cafe = Produto.findByCodigo("4");
        // Removing both tax codes leaves café with no tax rule.
        cafe.setCodProdutoTrib(null);
        cafe.setCodRefTrib(null);
        cafe.save();
        ListView lista = produtos(tela.get()).findViewById(R.id.produtosListView);

        // A product without tax codes, added after one with 5% IPI, carries no IPI.
        tocar(lista, "Camiseta Promocional");
        ((ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listProdutoVariantes)).performItemClick(null, 1, 1);
        AlertDialog variante = ShadowAlertDialog.getLatestAlertDialog();
        variante.findViewById(R.id.dialogProdutoVariantQtdBtAdd).performClick();
        variante.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        sim();
        // The T-shirt, with one piece of row 1, does carry IPI. Adding café right after it checks
        // that café does not pick up that IPI.
        assertTrue(item("1").getIPI() > 0);
        tocar(lista, "Café Torrado 500g");
        AlertDialog item = ShadowAlertDialog.getLatestAlertDialog();
        campo(item, R.id.dialogProdutoTfQuantidade).setText("2");
        item.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(0.0, item("4").getIPI(), 0);

        // The totals take the unit picked, not the product's own.
        Session.prefs().setEnableOrderProductUnitAmountFunctionality(true);
        tocar(lista, "Café Torrado 500g");
        item = ShadowAlertDialog.getLatestAlertDialog();
        item.findViewById(R.id.dialogProdutoTfUnidadeQuantidade).performClick();
        // Item 1 of the unit chooser is 1002 with 6.0 per unit. The shown total, 180.00, matches 2
        // × 6.0 × 15.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("1002 - 6.0", campo(item, R.id.dialogProdutoTfUnidadeQuantidade).getText().toString());
        assertEquals("180.00", ((TextView) item.findViewById(R.id.dialogProdutoTvTotal)).getText().toString());
    }

    @Test
    public void subprodutosNaDivisao() throws Exception {
        ActivityController<PedidoActivity> tela = pedidoDoCliente();
        // With division on and café priced by weight and without a cost, tapping café opens the
        // subproduct dialog.
        Session.prefs().setEnableOrderProductDivisionFunctionality(true);
        Produto cafe = Produto.findByCodigo("4");
        cafe.setClassificaValorPeso(true);
        cafe.setCostProd(null);
        cafe.save();
        ListView lista = produtos(tela.get()).findViewById(R.id.produtosListView);

        // 1 piece of 1.5 (a lone separator as size is refused), 5% off in the item dialog.
        tocar(lista, "Café Torrado 500g");
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnVariantesAdicionar).performClick();
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        // A size of "." is refused with a message, and the form stays open for the second try.
        continuar(form, "1", ".");
        assertEquals("Você precisa digitar um tamanho válido para continuar.", mensagem());
        continuar(form, "1", "1.5");
        AlertDialog item = ShadowAlertDialog.getLatestAlertDialog();
        campo(item, R.id.dialogProdutoTfDesconto).setText("5");
        item.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        PedidoItem cafeItem = item("4");
        assertEquals(1.5, cafeItem.getQuantidade(), 0);
        // One piece of 1.5 gives quantity 1.5 and a subtotal of 1.5 × 10 × 15 = 225. The 5%
        // discount leaves a total of 213.75.
        assertEquals(1.5 * 10 * 15, cafeItem.getSubTotal(), 0.01);
        assertEquals(cafeItem.getSubTotal() * 0.95, cafeItem.getTotal(), 0.01);

        // A second one, 1 piece of 0.5, stays with the item when the item dialog is cancelled.
        tocar(lista, "Café Torrado 500g");
        AlertDialog subprodutos = ShadowAlertDialog.getLatestAlertDialog();
        subprodutos.findViewById(R.id.btnVariantesAdicionar).performClick();
        continuar(ShadowAlertDialog.getLatestAlertDialog(), "1", "0.5");
        // The item dialog is cancelled and the subproduct dialog closed. Reopening café still
        // shows two rows, so the new piece was kept.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        subprodutos.findViewById(R.id.btnVariantesFechar).performClick();
        tocar(lista, "Café Torrado 500g");
        ListView linhas = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listProdutoVariantes);
        assertEquals(2, linhas.getAdapter().getCount());

        // Zeroing the first takes its 1 × 1.5 off the item.
        linhas.performItemClick(null, 0, 0);
        // Row 0 set to 0 pieces takes its 1.5 away, leaving only the 0.5 piece.
        continuar(ShadowAlertDialog.getLatestAlertDialog(), "0", "1.5");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(0.5, item("4").getQuantidade(), 0);
    }

    @Test
    public void listaDePrecoOuClienteQueFaltam() throws Exception {
        ActivityController<PedidoActivity> tela = pedidoDoCliente();
        // With customer price lists on, the picker looks up the customer's list when it opens.
        Session.prefs().setEnablePriceListCustomerFunctionality(true);
        // The customer's price list is not stored: the products load from the fallback list.
        Cliente armazem = Cliente.findByCodigo("2");
        armazem.setListaPreco(99);
        armazem.save();
        // Each case must still load at least one row, because produtos waits for a non-empty list.
        // voltar then resets the order screen for the next case.
        voltar(tela, produtos(tela.get()));
        // The list the order type points to is not stored.
        armazem.setListaPreco(91);
        armazem.save();
        ListaPreco.getByCodigo("90").delete();
        voltar(tela, produtos(tela.get()));
        // The order's customer is not stored.
        armazem.delete();
        // With the customer deleted, the picker must still open and fill its list.
        produtos(tela.get());
    }

    @Test
    public void produtoSemCusto() throws Exception {
        ActivityController<PedidoActivity> tela = pedidoDoCliente();
        // A product the server sent without a cost: quantity and price typed, with and without a tax rule.
        Produto cafe = Produto.findByCodigo("4");
        cafe.setCostProd(null);
        cafe.save();
        ProdutosActivity produtos = produtos(tela.get());
        tocar(produtos.findViewById(R.id.produtosListView), "Café Torrado 500g");
        AlertDialog item = ShadowAlertDialog.getLatestAlertDialog();
        // A lone separator in the quantity, then +, starts it at 1.
        campo(item, R.id.dialogProdutoTfQuantidade).setText(".");
        item.findViewById(R.id.dialogProdutoBtAdd).performClick();
        // A "." in the quantity counts as empty, so + starts the quantity at 1.
        assertEquals("1", campo(item, R.id.dialogProdutoTfQuantidade).getText().toString());
        campo(item, R.id.dialogProdutoTfQuantidade).setText("2");
        campo(item, R.id.dialogProdutoTfPreco).setText("14");
        // The price watcher looks the tax rule up on each change; now there is none.
        Tributacao.deleteAll();
        campo(item, R.id.dialogProdutoTfPreco).setText("14.5");
        item.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // 2 boxes × 10 × 14.5 = 290.0, reached after every tax rule was deleted between the two
        // price edits.
        assertEquals(290.0, item("4").getTotal(), 0.01);
    }

    @Test
    public void produtoSemPrecoMinimo() throws Exception {
        ActivityController<PedidoActivity> tela = pedidoDoCliente();
        // Café's price list entries came without priceMinimum; its box has a price of its own.
        for (ListaPrecoProduto lpp : ListaPrecoProduto.findByProduto(Produto.findByCodigo("4"))) {
            lpp.setPrecoMin(null);
            lpp.save();
        }
        UnidadeQuantidade caixa = UnidadeQuantidade.findByCodigo("1004");
        // Box 1004 gets a price of its own, 14.0, which its chooser entry shows.
        caixa.setEanPrice(14.0);
        caixa.save();
        ProdutosActivity produtos = produtos(tela.get());
        ((EditText) produtos.findViewById(R.id.produtosListLayoutDiscountEditText)).setText("5");
        produtos.findViewById(R.id.produtosListLayoutDiscountButton).performClick();

        // Without a minimum, the list discount and then the unit's own price are taken.
        tocar(produtos.findViewById(R.id.produtosListView), "Café Torrado 500g");
        AlertDialog item = ShadowAlertDialog.getLatestAlertDialog();
        // With no minimum to check against, the 5% list discount applies: 15 × 0.95 = 14.25.
        assertEquals("14.25", campo(item, R.id.dialogProdutoTfPreco).getText().toString());
        item.findViewById(R.id.dialogProdutoTfUnidadeQuantidade).performClick();
        opcao("1004 - 10.0   R$14.0");
        // Picking the box replaces the price with the box's own 14.0, and that price is what the
        // item stores.
        assertEquals("14.0", campo(item, R.id.dialogProdutoTfPreco).getText().toString());
        campo(item, R.id.dialogProdutoTfQuantidade).setText("1");
        item.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(14.0, item("4").getPreco(), 0);
    }

    @Test
    public void devolucaoNoPedidoBaixado() throws Exception {
        // The tests sync as the "entregador" user, and that profile allows updating orders from
        // the client.
        assertEquals(Collections.emptyList(), Session.synced("entregador", Session.PASSWORD));
        assertTrue(Session.prefs().getEnableOrderUpdateFromClientFunctionality());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Session.branch(home, "100");
        home.findViewById(R.id.homeBtNovoPedido).performClick();
        // This user may not create orders, so new orders are refused with a message and the
        // existing one is opened from the order list.
        assertEquals("Você não pode criar novos pedidos.", mensagem());
        home.findViewById(R.id.homeBtPedidos).performClick();
        PedidoListaActivity pedidos = Robolectric.buildActivity(PedidoListaActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ListView lista = pedidos.findViewById(R.id.pedidosListView);
        tocar(lista, "Mercado Bom Preço Ltda");
        ActivityController<PedidoActivity> tela = Robolectric.buildActivity(PedidoActivity.class, shadowOf(pedidos).getNextStartedActivity()).setup();
        // On a delivered order the save button reads Finalizar.
        assertEquals("Finalizar", texto(tela.get(), R.id.btnSaveAndSend));

        ProdutosActivity produtos = produtos(tela.get());
        tocar(produtos.findViewById(R.id.produtosListView), "Arroz Tipo 1 5kg");
        AlertDialog item = ShadowAlertDialog.getLatestAlertDialog();
        // Two taps on the return button count 2 units returned, stored as getQuantidadeDevolvida.
        item.findViewById(R.id.dialogProdutoBtAddDevolucao).performClick();
        item.findViewById(R.id.dialogProdutoBtAddDevolucao).performClick();
        // A lone separator, the start of a decimal, counts as nothing returned yet.
        campo(item, R.id.dialogProdutoTfQuantidadeDevolucaoNota).setText(".");
        // More than was delivered is cut back to what is left.
        campo(item, R.id.dialogProdutoTfQuantidadeDevolucaoNota).setText("15");
        // The over-large return of 15 is cut to 10.0.
        assertEquals("10.0", campo(item, R.id.dialogProdutoTfQuantidadeDevolucaoNota).getText().toString());
        campo(item, R.id.dialogProdutoTfQuantidadeDevolucaoNota).setText("3");
        item.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        voltar(tela, produtos);

        tela.get().findViewById(R.id.btnSaveAndSend).performClick();
        sim();
        // Finalizing order 502 marks it "updated" and stores its carrier type, its remaining
        // quantity and both return counts.
        assertEquals("Pedido finalizado com sucesso!", ShadowToast.getTextOfLatestToast());
        Pedido finalizado = Pedido.getByCodigo("502");
        assertEquals("updated", finalizado.getStatus());
        assertEquals("2", finalizado.getTipotransportadora());
        PedidoItem arroz = finalizado.getItems().get(0);
        assertEquals(7.0, arroz.getQuantidade(), 0);
        assertEquals(2.0, arroz.getQuantidadeDevolvida(), 0);
        assertEquals(3.0, arroz.getQuantidadeDevolvidaNota(), 0);
    }

    /** A new order of type Orçamento in branch 100, for Vero, to customer Armazém Minas Gerais. */
    private static ActivityController<PedidoActivity> pedidoDoCliente() throws Exception {
        // The order needs the list discount and the progressive discount turned on, because the
        // discount tests use both controls on the picker.
        assertEquals(Collections.emptyList(), Session.synced());
        Session.prefs().setEnableProductListDiscountFunctionality(true);
        Session.prefs().setEnableProductProgressiveDiscountFunctionality(true);
        // PedidoActivityTest.novoPedido starts the order from a fresh Home with the type named
        // "Orçamento".
        ActivityController<PedidoActivity> tela = PedidoActivityTest.novoPedido(Robolectric.buildActivity(HomeActivity.class).setup().get(), "Orçamento");
        cliente(tela, "Armazém Minas Gerais Ltda");
        return tela;
    }

    /** Picks Vero, then the customer in Clientes (select mode). */
    private static void cliente(ActivityController<PedidoActivity> tela, String nome) throws Exception {
        escolher(tela.get(), R.id.linearLayoutRepresentada, "Vero");
        tela.get().findViewById(R.id.linearLayoutCustomer).performClick();
        Intent selecao = shadowOf(tela.get()).getNextStartedActivity();
        ClientesActivity clientes = Robolectric.buildActivity(ClientesActivity.class, selecao).setup().get();
        ListView lista = clientes.findViewById(R.id.clientesListView);
        Session.until(() -> lista.getAdapter().getCount() > 0);
        tocar(lista, nome);
        // The selected customer comes back only through receiveResult with the intent that started
        // the selection. The pause and resume then let the order screen take it in.
        shadowOf(tela.get()).receiveResult(selecao, android.app.Activity.RESULT_OK, shadowOf(clientes).getResultIntent());
        tela.pause().resume();
    }

    /** The order's product picker (linearLayoutProduct), once its list is loaded. */
    static ProdutosActivity produtos(PedidoActivity pa) throws Exception {
        pa.findViewById(R.id.linearLayoutProduct).performClick();
        ProdutosActivity produtos = Robolectric.buildActivity(ProdutosActivity.class, shadowOf(pa).getNextStartedActivity()).setup().get();
        ListView lista = produtos.findViewById(R.id.produtosListView);
        // The wait covers both the adapter being set and at least one row, so callers can tap a
        // product right away.
        Session.until(() -> lista.getAdapter() != null && lista.getAdapter().getCount() > 0);
        return produtos;
    }

    /** Adds the product with this quantity through the picker and returns to the order. */
    static void adicionar(ActivityController<PedidoActivity> tela, String produto, String quantidade) throws Exception {
        ProdutosActivity produtos = produtos(tela.get());
        tocar(produtos.findViewById(R.id.produtosListView), produto);
        AlertDialog item = ShadowAlertDialog.getLatestAlertDialog();
        campo(item, R.id.dialogProdutoTfQuantidade).setText(quantidade);
        // The confirm saves the item before voltar closes the picker.
        item.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        voltar(tela, produtos);
    }

    private static void voltar(ActivityController<PedidoActivity> tela, ProdutosActivity produtos) {
        produtos.finish();
        // The order screen goes through the same steps it would on returning from the finished
        // picker, so its restart and resume code runs.
        tela.pause().stop().restart().start().resume();
    }

    /** Fills the subproduct form with its pieces and size and taps Continuar. */
    private static void continuar(AlertDialog form, String pecas, String tamanho) {
        campo(form, R.id.dialogProdutoVariantQtdTfQuantidade).setText(pecas);
        campo(form, R.id.dialogProdutoVariantTfTamanho).setText(tamanho);
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static int fundo(View v) {
        // The cast assumes rows paint a plain ColorDrawable background, which the colour checks
        // compare as ARGB ints.
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    private static EditText campo(AlertDialog d, int id) {
        return d.findViewById(id);
    }

    private static Pedido pedido() {
        // Every check reads the stored draft order again, so it sees what the picker saved.
        return Pedido.findPedidoRascunho();
    }

    private static PedidoItem item(String codigo) {
        for (PedidoItem i : pedido().getItems()) {
            if (i.getCodigo().equals(codigo)) {
                return i;
            }
        }
        // A missing product code fails the test and names the code.
        throw new AssertionError("sem item " + codigo);
    }

    private static String total() {
        double total = 0;
        for (PedidoItem i : pedido().getItems()) {
            total += i.getTotal();
        }
        // The sum uses the same currency formatter as the picker's footer, so the two strings can
        // be compared exactly.
        return com.alsatix.salestool.util.NumberUtil.numberToCurrencyString(total);
    }
}
