package com.alsatix.salestool.activity;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import com.alsatix.salestool.R;
import com.alsatix.salestool.activity.adapter.ProdutosAdapter;
import com.alsatix.salestool.activity.adapter.ProdutosFlipViewAdapter;
import com.alsatix.salestool.activity.adapter.ProdutosGridViewAdapter;
import com.alsatix.salestool.activity.adapter.ProdutosSimulationViewAdapter;
import com.alsatix.salestool.entity.Cliente;
import com.alsatix.salestool.entity.Pedido;
import com.alsatix.salestool.entity.PedidoItem;
import com.alsatix.salestool.entity.PedidoItemVariante;
import com.alsatix.salestool.entity.PedidoTipo;
import com.alsatix.salestool.entity.Produto;
import com.alsatix.salestool.entity.Tributacao;
import com.alsatix.salestool.entity.UnidadeQuantidade;
import com.alsatix.salestool.ui.ProgressLayout;
import com.alsatix.salestool.util.Preferences;
import com.alsatix.salestool.util.ProductViewLayout;
import com.alsatix.salestool.util.StringUtil;
import java.util.Iterator;
import java.util.List;

public class ProdutosActivity extends AppCompatActivity {

    private String action;

    private ProgressLayout progressLayout;
    private TextView tvTitle;

    private ProdutosAdapter adapter;
    private ProdutosGridViewAdapter adapterGridView;
    private ProdutosFlipViewAdapter adapterFlipView;
    private ProdutosSimulationViewAdapter adapterSimulationView;
    private ProductViewLayout viewLayout;

    private Preferences prefs;
    private boolean isFiltered;
    private Boolean isPromotionFiltered;
    private SearchView searchView;
    private MenuItem searchMenuItem;

    private List<PedidoItem> listaItens;
    private List<Produto> listProdutos;
    private Pedido pedido;
    private PedidoTipo pedidoTipoCustomizado;
    private PedidoItemVariante itemVariante;

    private Cliente cliente;
    private Tributacao trib;

    private Double devQtdDevolucao;
    private Double devQtdDevolucaoNota;
    private Double unitQtdCurrent;
    private List<UnidadeQuantidade> unitsQtdList;
    private Double variantesQtdDouble;

    public int paramRegimeTributario = 3;
    private Double descontoMedio = 0.00;

    /**
     * Maps the client's activity code to a position from 1 to 13. Codes 7, 11, 13, 14 and anything
     * not listed all fall to 13. The argument is overwritten and never read. A non-numeric code
     * throws NumberFormatException.
     */
    private int getRamoPosicaoArray(int ramoPosicaoArray) {

        Log.d("ramoAtividade", "getRamoPosicaoArray L2835............................ " + Integer.parseInt(cliente.getRamoAtividade().toString()));
        switch (Integer.parseInt(cliente.getRamoAtividade().toString())) {
            case 1:
                ramoPosicaoArray = 1;
                break;
            case 2:
                ramoPosicaoArray = 2;
                break;
            case 3:
                ramoPosicaoArray = 3;
                break;
            case 4:
                ramoPosicaoArray = 4;
                break;
            case 5:
                ramoPosicaoArray = 5;
                break;
            case 6:
                ramoPosicaoArray = 6;
                break;
            case 8:
                ramoPosicaoArray = 7;
                break;
            case 9:
                ramoPosicaoArray = 8;
                break;
            case 10:
                ramoPosicaoArray = 9;
                break;
            case 12:
                ramoPosicaoArray = 10;
                break;
            case 15:
                ramoPosicaoArray = 11;
                break;
            case 16:
                ramoPosicaoArray = 12;
                break;
            default:
                ramoPosicaoArray = 13;
                break;

        }
        Log.d("ramoPosicaoArray", " RETURN ramoPosicaoArray................. " + ramoPosicaoArray);

        return ramoPosicaoArray;
    }

    /**
     * Maps a product section to a group index. For section 23 the group code refines it, and since
     * the group checks are exact and distinct at most one applies. Unlisted sections get 12, the
     * same as section 999. The argument is overwritten. Both section and group must parse as
     * integers, because the log line parses the group for every product.
     */
    private int getGrupoSecao(int grupoSecao, Produto p) {


        Log.d("getSecao", "Integer.parseInt(p.getSecao()............................................ " + Integer.parseInt(p.getSecao()));
        Log.d("getGrupo", "p.getGrupo............................................ " + Integer.parseInt(p.getGrupo()));
        switch ((Integer.parseInt(p.getSecao()))) {
            case 23:
                grupoSecao = 1;

                if (p.getGrupo().equals("385")) {
                    grupoSecao = 5;
                }

                if (p.getGrupo().equals("127")) {
                    grupoSecao = 6;
                }

                if (p.getGrupo().equals("286")) {
                    grupoSecao = 7;
                }

                if (p.getGrupo().equals("923")) {
                    grupoSecao = 8;
                }

                if (p.getGrupo().equals("922")) {
                    grupoSecao = 9;
                }

                Log.d("yama", "grupoSecaoYama.................................... " + grupoSecao);
                break;
            case 13:
                grupoSecao = 2;
                break;
            case 100:
                grupoSecao = 3;
                break;
            case 82:
                grupoSecao = 4;
                break;
            case 385:
                grupoSecao = 5;
                break;
            case 127:
                grupoSecao = 6;
                break;
            case 286:
                grupoSecao = 7;
                break;
            case 920:
                grupoSecao = 11;
                break;
            case 999:
                grupoSecao = 12;
                break;
            case 924:
                grupoSecao = 13;
                break;
            case 6:
                grupoSecao = 10;
                break;
            case 938:
                grupoSecao = 14;
                break;
            default:
                grupoSecao = 12;
                break;

        }
        Log.d("ramoativi", "ramoatividade PARAMETRO..................................... " + cliente.getRamoAtividade());
        Log.e("secao", "grupoSecao PARAMETRO......................................... " + grupoSecao);
        return grupoSecao;
    }

    public void addItem(Produto p, PedidoItem pi, Double quantidade, String quantidadeUnidade, Double preco, Double desconto, Double custo, String obs) {

        if (prefs.getFlavorAppValue().equalsIgnoreCase("neosimportadora")) {
            paramRegimeTributario = 3;
        }

        Double icms = 0.00;
        Double baseCalc;
        Double ipi = 0.00;
        Double icmsSt = 0.00;
        double valorDesconto = 0.00;
        Double aliqInterestadual = 0.00;
        double total = 0.00;

        // Accumulates on every call, including calls that delete or skip the item.
        descontoMedio = descontoMedio + desconto;

        PedidoItem item = null;
        // Reuses the first item with the same product code, so a product is updated rather than
        // added twice.
        for (PedidoItem ent : listaItens) {
            if (ent.getCodigo().equals(p.getCodigo())) {
                item = ent;
                break;
            }
        }

        Log.e("DESCONTOMEDIO", "3481-DESCONTO MEDIO............ " + descontoMedio);
        Log.e("ITEMS", "3483-listaItens ............ " + listaItens.size());
        if (item == null)
            item = new PedidoItem(p, pedido);

        // A quantity above zero, or any quantity when update-from-client is enabled, creates or
        // updates the item. Otherwise a zero quantity deletes an item that was already saved, and
        // a negative one does nothing. A null quantity fails on unboxing here.
        if (quantidade > 0 || prefs.getEnableOrderUpdateFromClientFunctionality()) {

            if (prefs.getEnableOrderProductUnitAmountFunctionality() && !quantidadeUnidade.isEmpty()) {

                for (UnidadeQuantidade u : unitsQtdList) {

                    Log.i("PRODACTIVIL3666", "u.getCodigo()............ " + u.getCodigo());
                    Log.i("quantidadeUnidade", "quantidadeUnidade............ " + quantidadeUnidade);

                    String concatenado = u.getCodigo() + " - " + u.getQuantidade();
                    Log.i("concatenado", "u.getCodigo() - u.getQuantidade()............ " + concatenado);

                    // The unit is matched by the text "code - quantity", so quantidadeUnidade must
                    // use this exact format. With no match the item keeps its earlier unit fields.
                    if (quantidadeUnidade.equals(u.getCodigo() + " - " + u.getQuantidade())) {
                        item.setQuantidadeUnidade(UnidadeQuantidade.findById(u.getId().toString()).getQuantidade());
                        item.setQuantidadeUnidadeCodigo(u.getCodigo());
                        item.setIdUnidade(u.getId().toString());

                        break;
                    }
                }
            }

            double precoLista = getValorProdutoListaPreco(p.getCodigo());
            item.setPrecoLista(precoLista);

            item.setObs(obs);
            item.setPreco(preco);
            item.setDesconto(desconto);
            item.setQuantidade(quantidade);

            item.setIPI(0.00);
            item.setICMSST(0.00);

            if (prefs.getEnableProductProgressiveDiscountFunctionality()) {
                item.setDescontoProgressivo1(pi.getDescontoProgressivo1());
                item.setDescontoProgressivo2(pi.getDescontoProgressivo2());
                item.setDescontoProgressivo3(pi.getDescontoProgressivo3());
                item.setDescontoProgressivo4(pi.getDescontoProgressivo4());
                item.setDescontoProgressivo5(pi.getDescontoProgressivo5());
            }


            if (prefs.getEnableOrderUpdateFromClientFunctionality()) {
                if (devQtdDevolucao != null && devQtdDevolucao > 0.00) {
                    item.setQuantidadeDevolvida(devQtdDevolucao);
                } else {
                    item.setQuantidadeDevolvida(0.00);
                }

                if (devQtdDevolucaoNota != null && devQtdDevolucaoNota > 0.00) {
                    item.setQuantidadeDevolvidaNota(devQtdDevolucaoNota);
                } else {
                    item.setQuantidadeDevolvidaNota(0.00);
                }
            }

            if (prefs.getEnableOrderProductDivisionFunctionality() && variantesQtdDouble != null) {

                if (variantesQtdDouble > 0) {

                    if (item.getPreco() != null) {
                        if (item.getDesconto() > 0) {

                            // Recovers the undiscounted unit price from the discounted one, e.g.
                            // preco 90 with desconto 10 gives 90 * 100 / 90 = 100.
                            double price = (item.getPreco() * 100) / (100 - item.getDesconto());

                            // This reads the subtotal as it stands before the next line overwrites
                            // it, so total and subtotal come from different states of the item.
                            double discount = (item.getDesconto() / 100) * item.getSubTotal();

                            total = item.getSubTotal() - discount;

                            // Subtotal is variant count × current unit quantity × unit multiplier
                            // (1 when none) × price, e.g. 2 × 3 × 1 × 100 = 600.
                            item.setSubTotal(variantesQtdDouble * unitQtdCurrent * item.getQuantidadeUnidadeOu1() * price);

                            item.setTotal(total);
                        } else {

                            item.setSubTotal(variantesQtdDouble * unitQtdCurrent * item.getQuantidadeUnidadeOu1() * item.getPreco());

                            item.setTotal(item.getSubTotal());

                        }

                    }

                } else {
                    // A variant count of zero or less zeroes both subtotal and total.
                    item.setSubTotal(0.00);
                    item.setTotal(0.00);

                }

            }

            // trib is a field, so when the product has neither tax code the lookup is skipped and
            // the previous call's result stays in effect.
            if (!StringUtil.isNullOrEmpty(p.getCodProdutoTrib()) || !StringUtil.isNullOrEmpty(p.getCodRefTrib())) {
                trib = Tributacao.findByTributProduct(p.getCode(), p.getCodProdutoTrib(), p.getCodRefTrib(), cliente.getUf(), cliente.getCategoria());
            }


            Log.e("CHAMADA", "5 - CHAMADA L3638");
            if (trib != null) {

                // The discount percentage is derived from list price against the charged price,
                // and the value is taken over list price × total units.
                double percDesconto = calculoPercDesconto(precoLista, preco);

                valorDesconto = calculoValorDesconto(percDesconto,(quantidade * unitQtdCurrent) * precoLista);

                baseCalc = baseCalculo(quantidade * unitQtdCurrent, item.getPreco(), 0.00);

                Log.e("DESCONTOMEDIO", "3562-DESCONTO MEDIO............ " + descontoMedio);
                Log.e("quantidade", "3563-quantidade ............ " + quantidade);

                icms = calculoIcms(trib.getPercICMS(), baseCalc);

                Log.e("ICMS-L3572", "ICMS CALCULADO: " + icms);
                ipi = calculoIpi(trib.getPercIPI(), baseCalc);

                Log.e("IPI-L3573", "IPI CALCULADO: " + ipi);

                System.out.println("1 - METHOD: public void addItem(Produto p, PedidoItem pi, Double quantidade, String quantidadeUnidade, Double preco, Double desconto, Double custo, String obs)");

                // Only taken when the public field has been set to 33 elsewhere; the default and
                // the flavor reset above both give 3. In that case the interstate result replaces
                // ipi before ICMS-ST uses it.
                if (paramRegimeTributario == 33) {
                    aliqInterestadual = calculoTributacaoSimplesNacionalDiretoIcmsSt(baseCalc, icms, trib.getPercMVA(), trib.getAliquotaInterestadual());
                    ipi = aliqInterestadual;
                }
                Log.e("IPI-L3580", "IPI CALCULADO NEOS: " + ipi);
                // Must follow the ipi step, since ipi is an input to ICMS-ST.
                icmsSt = calculoIcmsSt(baseCalc, icms, ipi, trib.getPercMVA(), trib.getPercICMSDest());
                Log.e("ICMSST-L3584", "ICMSST CALCULADO: " + icmsSt);

                Log.e("ICM ICM", "ICM ICM VALOR:::::: " + icms + " trib perc_icms:: " + trib.getPercICMS() + "  aliqInterestadual....... " + aliqInterestadual);

                Log.e("PercIPI:", "PercIPI::::::::::::::::::::::: " + trib.getPercIPI());

                item.setPercIpi(trib.getPercIPI());
                Log.e("getPercIPI:", "item.getPercIPI::::::::::::::::::::::: " + item.getPercIpi());


                // Taxes are added on top of whatever total the item already carries, including a
                // total set by the variant split above.
                item.setTotal(item.getTotal() + ipi + icmsSt);

                item.setIPI(ipi);
                item.setICMSST(icmsSt);
                item.setValorDesconto(valorDesconto);
                item.setDesconto(percDesconto);
                item.setCostProd(custo);
                item.setPrecoLista(precoLista);
            } else {
                item.setTotal(item.getTotal());
                item.setCostProd(custo);
            }
            // The item is saved before the variant is linked to it.
            item.save();

            if (itemVariante != null && itemVariante.getQuantidade().intValue() > 0) {
                itemVariante.setPedidoItem(item);
                itemVariante.save();
            } else {
                // A variant with no quantity is dropped so the next addItem call does not attach
                // it.
                itemVariante = null;
            }
        } else if (quantidade == 0 && item.getId() != null) {
            item.delete();
        }

        // Reloads from the order so totals and adapters reflect what was saved or deleted, not the
        // local list.
        listaItens = pedido.getItems();

        updateLayoutTotal(listaItens);

        refreshAdapter();
    }


    /**
     * Lists are only replaced when the order has been saved. In ACTION_VIEW the product list
     * shrinks to the order's own products. All four adapters are notified either way. action must
     * not be null.
     */
    public void refreshAdapter() {
        if (pedido != null && pedido.getId() != null) {
            listaItens = pedido.getItems();
            if (action.equals("com.alsatix.salestool.activity.ProdutosActivity.ACTION_VIEW")) {
                List<Produto> listProdutos = pedido.getItemsListProduto();
                adapter.setLista(listProdutos, isPromotionFiltered);
                if (listProdutos.size() <= 0) {
                    tvTitle.setText("Nenhum item foi encontrado");
                    tvTitle.setVisibility(View.VISIBLE);
                } else {
                    tvTitle.setVisibility(View.GONE);
                }
            }

            adapter.setListaItens(listaItens);
            adapterGridView.setListaItens(listaItens);
            adapterFlipView.setListaItens(listaItens);
            adapterSimulationView.setListaItens(listaItens);
        }

        adapter.notifyDataSetChanged();
        adapterGridView.notifyDataSetChanged();
        adapterFlipView.notifyDataSetChanged();
        adapterSimulationView.notifyDataSetChanged();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.produtos, menu);

        if (pedidoTipoCustomizado != null && pedidoTipoCustomizado.getEsconderPromocao()) {
            MenuItem promotionMenuItem = menu.findItem(R.id.action_product_promotion);
            promotionMenuItem.setVisible(false);
        }

        searchMenuItem = menu.findItem(R.id.search);

        searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing the search view always clears the filter, even if no filter was set.
                isFiltered = false;
                Log.e("ERR", "onMenuItemActionCollapse................" + item.toString());
                filterProducts("");
                return true;
            }
        });

        // Pending delayed search, replaced on every keystroke
        final Runnable[] r = new Runnable[1];
        final Handler h = new Handler();

        searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(final String query) {

                Log.d("string ", "string busca onQueryTextSubmit......................................... " + query);

                // A submit cancels the pending delayed search and filters on the next pass of the
                // main loop without waiting.
                if (r[0] != null) {
                    h.removeCallbacks(r[0]);
                }

                h.post(new Runnable() {
                    @Override
                    public void run() {

                        Log.d("run()", "run()......................................... " + query);
                        filterProducts(query);
                    }
                });

                return true;
            }

            @Override
            public boolean onQueryTextChange(final String query) {

                Log.d("string ", "string busca onQueryTextChange......................................... " + query);

                // Clearing the text re-filters only if a typed search actually applied a filter,
                // which avoids a redundant reset.
                if (TextUtils.isEmpty(query)) {
                    if (isFiltered) {
                        isFiltered = false;
                        filterProducts("");
                    }

                } else {

                    progressLayout.showProgress();
                    if (r[0] != null) {
                        h.removeCallbacks(r[0]);
                    }

                    r[0] = new Runnable() {
                        public void run() {
                            isFiltered = true;
                            Log.d("Runnable ", "Runnable ......................................... " + query);
                            filterProducts(query);
                            progressLayout.showContent();
                        }
                    };

                    // Waits one second after the last keystroke, e.g. typing "abc" quickly runs
                    // one search for "abc" instead of three.
                    h.postDelayed(r[0], 1000);
                }

                return true;
            }
        });

        if (prefs != null && prefs.getEnableProductListDiscountFunctionality() && action.equals("com.alsatix.salestool.activity.ProdutosActivity.ACTION_SIMULATE")) {
        }

        // Simulation hides promotion and every layout switch, so the simulation layout cannot be
        // swapped from the menu.
        if (action.equals("com.alsatix.salestool.activity.ProdutosActivity.ACTION_SIMULATE")) {
            MenuItem actionMudanca = menu.findItem(R.id.action_product_promotion);
            actionMudanca.setVisible(false);
            MenuItem actionList = menu.findItem(R.id.action_list_layout);
            actionList.setVisible(false);
            MenuItem actionListLayout = menu.findItem(R.id.action_grid_layout);
            actionListLayout.setVisible(false);
            MenuItem actionMagazine = menu.findItem(R.id.action_magazine_layout);
            actionMagazine.setVisible(false);
        }

        return true;
    }

    /**
     * Only the adapter of the current layout is filtered. With no layout set, nothing happens. An
     * empty query is passed through to the filter, which is how the reset above restores the full
     * list.
     */
    public void filterProducts(String query) {

        if (viewLayout != null) {

            if (viewLayout == ProductViewLayout.GRID_VIEW && adapterGridView != null && adapterGridView.getFilter() != null) {
                Log.e("ERR.busca1", "busca1... " + query);
                adapterGridView.getFilter().filter(query);
                adapterGridView.notifyDataSetChanged();
            } else if (viewLayout == ProductViewLayout.LIST_VIEW && adapter != null && adapter.getFilter() != null) {
                Log.e("ERR.busca2", "busca2... " + query);

                adapter.getFilter().filter(query);
                adapter.notifyDataSetChanged();
            } else if (viewLayout == ProductViewLayout.FLIP_VIEW && adapterFlipView != null && adapterFlipView.getFilter() != null) {
                Log.e("ERR.busca3", "busca3... " + query);

                adapterFlipView.getFilter().filter(query);
                adapterFlipView.notifyDataSetChanged();
            } else if (viewLayout == ProductViewLayout.SIMULATION_VIEW && adapterSimulationView != null && adapterSimulationView.getFilter() != null) {
                Log.e("ERR.busca4", "busca4... " + query);

                adapterSimulationView.getFilter().filter(query);
                adapterSimulationView.notifyDataSetChanged();
            }
        }

    }

}
