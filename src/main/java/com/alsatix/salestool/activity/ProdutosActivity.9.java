package com.alsatix.salestool.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Toast;
import com.alsatix.salestool.R;
import com.alsatix.salestool.activity.adapter.ProdutosAdapter;
import com.alsatix.salestool.activity.adapter.ProdutosFlipViewAdapter;
import com.alsatix.salestool.activity.adapter.ProdutosGridViewAdapter;
import com.alsatix.salestool.activity.adapter.ProdutosSimulationViewAdapter;
import com.alsatix.salestool.entity.Grupo;
import com.alsatix.salestool.entity.Pedido;
import com.alsatix.salestool.entity.PedidoItem;
import com.alsatix.salestool.entity.Produto;
import com.alsatix.salestool.entity.ProdutoCor;
import com.alsatix.salestool.entity.ProdutoTamanho;
import com.alsatix.salestool.entity.Representada;
import com.alsatix.salestool.entity.Usuario;
import com.alsatix.salestool.ui.ProgressLayout;
import com.alsatix.salestool.util.Preferences;
import com.alsatix.salestool.util.ProductViewLayout;
import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.flipview.FlipView;

/**
 * Product catalogue screen that shows the same products as a list, a grid or a flip "magazine",
 * and filters them by group, promotion, barcode or advanced search.
 */
public class ProdutosActivity extends AppCompatActivity {
    private List<Grupo> listaGrupos;
    private List<Grupo> listaGruposFilter;
    private List<ProdutoCor> listaProdutoCores;
    private List<ProdutoTamanho> listaProdutoTamanhos;

    private AlertDialog dialogFilter;
    private String[] listaGruposDialog;
    private RadioGroup radioGroupFiltro;
    private ListView listView;
    private GridView gridView;
    private FlipView flipView;
    private LinearLayout flipViewContainer;
    private ProdutosAdapter adapter;
    private ProdutosGridViewAdapter adapterGridView;
    private ProdutosFlipViewAdapter adapterFlipView;
    private ProdutosSimulationViewAdapter adapterSimulationView;
    private ProgressDialog progressDialog;
    private SearchView searchView;
    private MenuItem searchMenuItem;
    private ProductViewLayout viewLayout;
    private boolean isAdvancedFiltered;
    private Pedido pedido;
    private String action;
    private Representada representada;
    private Preferences prefs;
    private ProgressLayout progressLayout;
    private String SearchNome;
    private String SearchDescricao;
    private Boolean isPromotionFiltered;

    private Double icmsStTotal = 0.0;
    private Double ipiTotal = 0.0;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.action_product_barcode_reader) {
            Intent i = new Intent(ProdutosActivity.this, BarcodeReaderActivity.class);
            startActivityForResult(i, 9990);
        } else if (id == R.id.action_product_filter) {
            // Use the filter screen when enabled, otherwise fall back to the dialog pop-up
            if (prefs.getEnableProductLevelFunctionality()) {
                Intent i = new Intent(ProdutosActivity.this, ProdutoFiltroActivity.class);
                startActivityForResult(i, 9990);
            } else {
                showFilterDialog();
            }
        } else if (id == R.id.action_custom_search) {
            showBuscaAvancadaDialog();
            return true;
        } else if (id == R.id.action_list_layout) {
            // The layout switches only when all three views exist. Otherwise the item falls
            // through to the superclass.
            if (listView != null && gridView != null && flipView != null) {
                // The chosen layout is saved as the default, as well as applied to this screen.
                prefs.setDefaultProductViewLayout(ProductViewLayout.LIST_VIEW);
                viewLayout = ProductViewLayout.LIST_VIEW;
                gridView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                flipView.setVisibility(View.GONE);
                flipViewContainer.setVisibility(View.GONE);
                return true;
            }
        } else if (id == R.id.action_grid_layout) {
            if (listView != null && gridView != null && flipView != null) {
                prefs.setDefaultProductViewLayout(ProductViewLayout.GRID_VIEW);
                viewLayout = ProductViewLayout.GRID_VIEW;
                gridView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                flipView.setVisibility(View.GONE);
                flipViewContainer.setVisibility(View.GONE);
                return true;
            }
        } else if (id == R.id.action_magazine_layout) {
            if (listView != null && gridView != null && flipView != null) {
                prefs.setDefaultProductViewLayout(ProductViewLayout.FLIP_VIEW);
                viewLayout = ProductViewLayout.FLIP_VIEW;
                gridView.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                flipView.setVisibility(View.VISIBLE);
                flipViewContainer.setVisibility(View.VISIBLE);
                return true;
            }
        } else if (id == R.id.action_product_promotion) {
            if (listView != null && gridView != null && flipView != null) {
                // Under the view-only action the promotion toggle changes nothing, and the item
                // falls through to the superclass.
                if (!action.equals("com.alsatix.salestool.activity.ProdutosActivity.ACTION_VIEW")) {
                    List<Produto> listProducts = new ArrayList<Produto>();

                    // isPromotionFiltered is a Boolean that is unboxed here, so it must be set
                    // before this item is used.
                    if (isPromotionFiltered) {
                        isPromotionFiltered = false;
                        item.setTitle("Promoções");
                        listProducts = Produto.getAll(representada);
                        // All four adapters get the same list and flag, so switching layouts
                        // always shows the same products.
                        adapter.setLista(listProducts, isPromotionFiltered);
                        adapterGridView.setLista(listProducts, isPromotionFiltered);
                        adapterFlipView.setLista(listProducts, isPromotionFiltered);
                        adapterSimulationView.setLista(listProducts, isPromotionFiltered);
                    } else {
                        isPromotionFiltered = true;
                        item.setTitle("Fechar Promoções");

                        listProducts = Produto.findByPromotion(representada);
                        List<Produto> listProductsFiltered = new ArrayList<Produto>();

                        // Hide promotional products already ordered at a price above the promotional one
                        if (prefs.getEnableProductPromotionalHideFunctionality()
                                && pedido != null && pedido.getId() != null) {
                            List<PedidoItem> pedidoItens = pedido.getItems();

                            if (pedidoItens.size() > 0) {
                                // A promotional product is hidden when an item of the order has
                                // the same codigo, the product has a promotional price above zero,
                                // and the item's price is higher than that promotional price. With
                                // a promotional price of 8.0, an item ordered at 10.0 hides the
                                // product, and one ordered at 8.0 keeps it.
                                for (Produto itemOfProductList : listProducts) {
                                    boolean remove = false;

                                    for (PedidoItem itemOfPedidoList : pedidoItens) {
                                        boolean checkEquals = itemOfPedidoList.getCodigo()
                                                .equals(itemOfProductList.getCodigo());
                                        if (checkEquals && itemOfProductList.getPrecoPromocional() != null &&
                                                itemOfProductList.getPrecoPromocional() > 0 &&
                                                itemOfPedidoList.getPreco() > itemOfProductList.getPrecoPromocional()) {
                                            remove = true;
                                            break;
                                        }
                                    }

                                    if (!remove) {
                                        listProductsFiltered.add(itemOfProductList);
                                    }
                                }
                            } else {
                                // An order with no items, the feature turned off, or an unsaved
                                // order (null id) shows every promotional product unfiltered.
                                listProductsFiltered = listProducts;
                            }
                        } else {
                            listProductsFiltered = listProducts;
                        }

                        adapter.setLista(listProductsFiltered, isPromotionFiltered);
                        adapterGridView.setLista(listProductsFiltered, isPromotionFiltered);
                        adapterFlipView.setLista(listProductsFiltered, isPromotionFiltered);
                        adapterSimulationView.setLista(listProductsFiltered, isPromotionFiltered);
                    }

                    // Both branches rebuild the lists, so every adapter is refreshed afterwards,
                    // including those whose view is hidden.
                    adapter.notifyDataSetChanged();
                    adapterGridView.notifyDataSetChanged();
                    adapterFlipView.notifyDataSetChanged();
                    adapterSimulationView.notifyDataSetChanged();
                }
            }
        }

        // The barcode, filter and promotion items, and a layout item whose views are missing,
        // reach this call instead of returning true.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            // Request code 9990 is shared by the barcode reader and the filter screen, so the
            // extras decide which one answered. A non-empty group list wins over a barcode, and a
            // result with neither just reloads the list.
            if (requestCode == 9990 && resultCode == RESULT_OK && data != null) {
                String barcodeContent = data.getStringExtra("com.alsatix.salestool.activity.CodebarReaderActivity.RESULT");
                ArrayList<String> groupsCodes = data
                        .getStringArrayListExtra("com.alsatix.salestool.activity.ProdutosActivity.FILTER_GRUPOS");

                if ((groupsCodes != null) && groupsCodes.size() > 0) {
                    listaGruposFilter = Grupo.findByCodeList(groupsCodes);

                    // -1 means no radio button is checked, so the list falls back to the
                    // selected-products option.
                    if (radioGroupFiltro.getCheckedRadioButtonId() != -1) {
                        refreshList(radioGroupFiltro.getCheckedRadioButtonId());
                    } else {
                        refreshList(R.id.produtosListRadioGroupSelected);
                    }
                } else if (barcodeContent != null && !barcodeContent.isEmpty()) {
                    searchMenuItem.expandActionView();
                    searchView.setQuery(barcodeContent, false);
                    searchView.clearFocus();
                } else {
                    if (radioGroupFiltro.getCheckedRadioButtonId() != -1) {
                        refreshList(radioGroupFiltro.getCheckedRadioButtonId());
                    } else {
                        refreshList(R.id.produtosListRadioGroupSelected);
                    }
                }
            }
        } catch (Exception ex) {
            Toast.makeText(ProdutosActivity.this, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void createFilterDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // With no groups the label array keeps its previous value, so the dialog is built from
        // whatever it held before.
        if (listaGrupos.size() > 0) {
            listaGruposDialog = new String[listaGrupos.size()];

            for (int i = 0; i < listaGrupos.size(); i++) {
                final Grupo grupo = listaGrupos.get(i);
                listaGruposDialog[i] = listaGrupos.get(i).getDescricao();
            }
        }

        builder.setTitle("Selecione um Grupo").setMultiChoiceItems(listaGruposDialog, null,
                new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which,
                                        boolean isChecked) {
                        // which indexes listaGrupos directly, because the dialog labels are built
                        // from that list in the same order.
                        Grupo selectedGrupo = listaGrupos.get(which);

                        if (isChecked) {
                            listaGruposFilter.add(selectedGrupo);
                        } else if (listaGruposFilter.contains(selectedGrupo)) {
                            listaGruposFilter.remove(selectedGrupo);
                        }
                    }
                }).setPositiveButton("Filtrar", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (radioGroupFiltro.getCheckedRadioButtonId() != -1) {
                    refreshList(radioGroupFiltro.getCheckedRadioButtonId());
                } else {
                    refreshList(R.id.produtosListRadioGroupSelected);
                }
            }
        }).setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        dialogFilter = builder.create();
    }

    private void showFilterDialog() {
        dialogFilter.show();
    }

    /**
     * Unchecks every row of the dialog so its checkmarks match the emptied filter, then reloads
     * with whichever radio button is checked.
     */
    private void clearFilter(final Integer nivel) {
        listaGruposFilter.clear();

        for (int i = 0; i < listaGrupos.size(); i++) {
            dialogFilter.getListView().setItemChecked(i, false);
        }

        refreshList(radioGroupFiltro.getCheckedRadioButtonId());
    }

    private void showBuscaAvancadaDialog() {
        View dialogView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_busca_avancada_produto, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);

        final EditText etCodigo = (EditText) dialogView.findViewById(R.id.etCodigo);
        final EditText etNome = (EditText) dialogView.findViewById(R.id.etNome);
        final EditText etDescricao = (EditText) dialogView.findViewById(R.id.etDescricao);

        final AlertDialog dialog = builder.create();

        Button btPessoaFisica = (Button) dialogView.findViewById(R.id.btnBuscar);
        btPessoaFisica.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressLayout.showProgress();
                isAdvancedFiltered = true;
                dialog.dismiss();

                // Search terms are joined as "codigo#nome#descricao" and run after a short delay
                final Runnable[] runs = new Runnable[1];
                Handler handler = new Handler();
                if (runs[0] != null)
                    handler.removeCallbacks(runs[0]);
                runs[0] = new Runnable() {
                    @Override
                    public void run() {
                        // Example: codigo "10", an empty nome and descricao "azul" give
                        // "10##azul".
                        filterProducts(etCodigo.getText().toString() + "#" + etNome.getText().toString() + "#" + etDescricao.getText().toString());
                        progressLayout.showContent();
                    }
                };
                // The handler posts to the main thread, so the filter runs there one second later,
                // after the progress view has had a chance to draw.
                handler.postDelayed(runs[0], 1000);
            }
        });

        dialog.show();

    }

    /**
     * Clears only the advanced-search flag and the nome and descricao terms. The list is not
     * reloaded here.
     */
    public void clearAdvancedSearch() {
        isAdvancedFiltered = false;
        SearchNome = "";
        SearchDescricao = "";
    }

    /**
     * The last matching entry wins. An empty string is returned when the list is empty or no color
     * matches. codigo must not be null.
     */
    public String getCor(String codigo) {
        String description = "";

        if (listaProdutoCores.size() > 0) {
            for (ProdutoCor c : listaProdutoCores) {
                if (codigo.equals(c.getCor().getCodigo())) {
                    description = c.getCor().getDescricao();
                }
            }
        }
        return description;
    }

    /**
     * The last matching entry wins. An empty string is returned when the list is empty or no size
     * matches. codigo must not be null.
     */
    public String getTamamho(String codigo) {
        String description = "";

        if (listaProdutoTamanhos.size() > 0) {
            for (ProdutoTamanho t : listaProdutoTamanhos) {
                if (codigo.equals(t.getTamanho().getCodigo())) {
                    description = t.getTamanho().getDescricao();
                }
            }
        }

        return description;
    }

    /**
     * Does nothing when no dialog exists or none is showing.
     */
    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in; the user still has to place the
     * call.
     */
    public void showDialogTest(final String phone) throws Exception {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Ligar: " + phone);
        builder.setPositiveButton("Ligar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:" + phone));
                startActivity(callIntent);
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("Fechar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();
    }


    // GET USUARIO
    public Usuario getUsuario(String codigo) {
        return Usuario.findByCodigo(codigo);
    }

    /**
     * Always returns false, whatever the ramo.
     */
    public boolean quimidroDesconto(String ramo) {
        boolean permissao = false;

        return permissao;

    }

    //BASE CALCULO
    public Double baseCalculo(Double quantidadeProduto, Double valorUnitProduto, Double descontoProduto) {
        Double baseCalculo = 0.0;

        if (descontoProduto != 0.0) {
            descontoProduto = descontoProduto / 100;
        }

        Log.e("ERR>>BCalc ", "Base Calculo QUANTIDADEPRODUUTO... " + quantidadeProduto + "  /valoRUnitProdu::: " + valorUnitProduto +
                "  /desconto perc::: " + descontoProduto);

        if (quantidadeProduto != null) {
            baseCalculo = ((quantidadeProduto * valorUnitProduto ) - descontoProduto);
        }

        return baseCalculo;
    }

    /**
     * A null percentage gives 0.0. Example: base 200 at 18% gives 36.0.
     */
    public Double calculoIcms(Double percIcms, Double baseCalculo) {
        Double icms = 0.0;

        Log.e("ERR>>calculoIcms", "METHOD calculoIcms percIcms.. " + percIcms + "  baseCalculo... " +baseCalculo);

        if (percIcms != null) {
            icms = baseCalculo * (percIcms / 100);
        }

        System.out.println("Class ProdutosActivity L4191 MEthodo calculoIcms return.. " + icms);

        return icms;
    }

    /**
     * ipiTotal is overwritten with this call's value and does not accumulate. Example: base 200 at
     * 10% gives 20.0. percIpi must not be null.
     */
    public Double calculoIpi(Double percIpi, Double baseCalculo) {
        Double ipi = 0.0;

        ipi = baseCalculo * (percIpi / 100);
        ipiTotal = ipi;

        return ipi;
    }

    //icmsSt  ( (baseCalculo+ipi) + ((baseCalculo+ipi)*(percMVA/100)) ) * percIcmsSt/100 - icms
    public Double calculoIcmsSt(Double baseCalculo, Double icms, Double ipi, Double percMva, Double percIcmsSt) {
        Double icmsSt = 0.0;

        System.out.println("baseCalculo..... " +baseCalculo );
        System.out.println("METHOD calculoIcmsSt base calc... " +baseCalculo + "  icms... " +icms+  "  ipi.. " +ipi+  "  percMVA... " +percMva+  "  percIcmsSt... " +percIcmsSt);

        if (percMva != 0.0 && percIcmsSt != 0.0) {
            icmsSt = ( (baseCalculo + ipi) + ((baseCalculo + ipi) * (percMva / 100))) * percIcmsSt / 100 - icms;
            icmsStTotal = icmsSt;
        }

        System.out.println("produtosactivity L4215 calculoIcmsSt return icmsSt..... " +icmsSt);

        return icmsSt;
    }

    //TRIBUTACAO SIMPLES NACIONAL
    public  Double calculoTributacaoSimplesNacionalDireto( Double baseCalculo, Double valorIcms, Double percMva, Double aliqInterestadual) {

        Double calculoBaseIcmsSt = 0.0;
        Double baseIcmsStAliqInterestadual = 0.0;
        Double baseCalcAliqInterMenosValorIcms = 0.0;
        Double totalTributacaoSimplesNacional = 0.0;

        calculoBaseIcmsSt = baseCalculo + (baseCalculo * (percMva /100));
        Log.e("REGIMETRIB", "calculoBaseIcmsSt...... " +calculoBaseIcmsSt);

        baseIcmsStAliqInterestadual = (calculoBaseIcmsSt * (aliqInterestadual / 100));
        Log.e("PASSO3", "baseIcmsStAliqInterestadual...... " +baseIcmsStAliqInterestadual);

        baseCalcAliqInterMenosValorIcms = baseIcmsStAliqInterestadual - valorIcms;
        Log.e("PASSO4", "baseCalcAliqInterMenosValorIcms...... " +baseCalcAliqInterMenosValorIcms);

        totalTributacaoSimplesNacional  = baseCalculo + baseCalcAliqInterMenosValorIcms;
        Log.e("TOTALGERAL", "totalTributacaoSimplesNacional...... " +totalTributacaoSimplesNacional);

        return totalTributacaoSimplesNacional;
    }

    /**
     * Same steps as calculoTributacaoSimplesNacionalDireto but returns only the ST part: 9.8 with
     * the same numbers, without the base added back.
     */
    public Double calculoTributacaoSimplesNacionalDiretoIcmsSt( Double baseCalculo, Double valorIcms, Double percMva, Double aliqInterestadual) {

        Double calculoBaseIcmsSt = 0.0;
        Double baseIcmsStAliqInterestadual = 0.0;
        Double baseCalcAliqInterMenosValorIcms = 0.0;

        calculoBaseIcmsSt = baseCalculo + (baseCalculo * (percMva /100));
        Log.e("REGIMETRIB", "calculoBaseIcmsSt...... " +calculoBaseIcmsSt);

        baseIcmsStAliqInterestadual = (calculoBaseIcmsSt * (aliqInterestadual / 100));
        Log.e("PASSO3", "baseIcmsStAliqInterestadual...... " +baseIcmsStAliqInterestadual);

        baseCalcAliqInterMenosValorIcms = baseIcmsStAliqInterestadual - valorIcms;
        Log.e("PASSO4", "baseCalcAliqInterMenosValorIcms...... " +baseCalcAliqInterMenosValorIcms);


        return baseCalcAliqInterMenosValorIcms;
    }

}
