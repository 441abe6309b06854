package com.alsatix.salestool.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.alsatix.salestool.R;
import com.alsatix.salestool.activity.adapter.ProdutosAdapter;
import com.alsatix.salestool.activity.adapter.ProdutosFlipViewAdapter;
import com.alsatix.salestool.activity.adapter.ProdutosGridViewAdapter;
import com.alsatix.salestool.activity.adapter.ProdutosSimulationViewAdapter;
import com.alsatix.salestool.entity.Grupo;
import com.alsatix.salestool.entity.ListaPrecoProduto;
import com.alsatix.salestool.entity.Pedido;
import com.alsatix.salestool.entity.PedidoItem;
import com.alsatix.salestool.entity.Produto;
import com.alsatix.salestool.entity.ProdutoEstoque;
import com.alsatix.salestool.entity.Representada;
import com.alsatix.salestool.ui.ProgressLayout;
import com.alsatix.salestool.util.Preferences;
import com.alsatix.salestool.util.SimpleAlert;
import java.util.ArrayList;
import java.util.List;

/**
 * Product list screen. The action string decides the mode: order editing, viewing, or
 * ACTION_SIMULATE for the quantity simulator.
 */
public class ProdutosActivity extends AppCompatActivity {
    private String action;
    private TextView tvTitle;
    private Preferences prefs;
    private ProdutosAdapter adapter;
    private ProdutosGridViewAdapter adapterGridView;
    private ProdutosFlipViewAdapter adapterFlipView;
    private ProdutosSimulationViewAdapter adapterSimulationView;
    private RadioGroup radioGroupFiltro;
    private ProgressLayout progressLayout;
    private List<Grupo> listaGruposFilter;
    private Pedido pedido;
    private List<PedidoItem> listaItens;
    private LinearLayout layoutTop;
    private TextView layoutTopTextView;
    private List<ListaPrecoProduto> priceListProducts;
    private List<Integer> simulationProductId;
    private Representada representada;
    private Boolean isPromotionFiltered;
    private Double listDiscountValue;
    private ProdutoEstoque selectedProdutoEstoque;
    private Double unitQtdCurrent;

    /**
     * Reloads the products for the given radio option off the main thread and pushes the result
     * into all four adapters, showing progress meanwhile.
     */
    public void refreshList(int currentRadioOption) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                progressLayout.showProgress();
            }
            @Override
            protected Boolean doInBackground(Void... args) {
                Log.e("doInBackground", "doInBackground run................. ");
                try {
                    List<Produto> lista = new ArrayList<Produto>();
                    List<Produto> listPriceList = new ArrayList<Produto>();
                    List<Produto> listSimulationData = new ArrayList<Produto>();
                    List<Produto> listAdvSearch = new ArrayList<Produto>();
                    boolean getAll = false;
                    // direct access to simulator list
                    if(currentRadioOption == R.id.produtosListRadioGroupSelected && action.equals("com.alsatix.salestool.activity.ProdutosActivity.ACTION_SIMULATE") && simulationProductId != null && simulationProductId.size() > 0){
                        getAll = true;
                    }
                    else if(ProdutosActivity.this.pedido != null && currentRadioOption == R.id.produtosListRadioGroupSelected || pedido != null && pedido.getTotal() != null && ProdutosActivity.this.action.equals("com.alsatix.salestool.activity.ProdutosActivity.ACTION_VIEW")) {
                        lista = ProdutosActivity.this.pedido.getItemsListProduto();
                    } else if(currentRadioOption == R.id.produtosListRadioGroupAll && ProdutosActivity.this.pedido != null && ProdutosActivity.this.pedido.getTipo() != null) {
                        // For the "all" tab, type "p" lists the whole catalogue and type "v" only
                        // products in stock in the default stock. Any other type leaves the list
                        // empty.
                        if(ProdutosActivity.this.pedido.getTipo().equals("p")) {
                            getAll = true;

                        } else if(ProdutosActivity.this.pedido.getTipo().equals("v")) {
                            lista = Produto.getAllInStock(ProdutosActivity.this.prefs.getDefaultEstoque(), listaGruposFilter, representada);
                        }
                    } else {
                        getAll = true;
                    }

                    if(getAll) {
                        Log.e("L1266", "if (getAll)............................ ");
                        lista = Produto.getAll(listaGruposFilter, ProdutosActivity.this.prefs.getEnableProductLevelFunctionality(), ProdutosActivity.this.representada);
                    }
                    // obtem todos os produtos da lista de preços
                    if(ProdutosActivity.this.priceListProducts != null && ProdutosActivity.this.priceListProducts.size() >0){
                        List<String> listProdutosCodigo = new ArrayList<>();
                        Log.e("L1275", "if listProdutosCodigo............................ ");
                        for(ListaPrecoProduto lpp : ProdutosActivity.this.priceListProducts){
                            listProdutosCodigo.add(lpp.getProduto().getCodigo());
                            Log.e("L1278", "for cod_produto............... " + lpp.getProduto().getCode() + " - Stock: " + lpp.getProduto().getStock());
                        }

                        for(Produto p : lista){
                            if(listProdutosCodigo.contains(p.getCodigo())){
                                listPriceList.add(p);
                            }
                        }
                    }else{
                        Log.e("L1192", "else listProdutosCodigo............................ ");
                        listPriceList = lista;
                    }
                    Log.e("L1196", "listProdutosCodigo............................ ");
                    // This must stay the same test as the simulation branch above. Otherwise the
                    // catalogue loaded there would reach the adapters unfiltered.
                    if(currentRadioOption == R.id.produtosListRadioGroupSelected && action.equals("com.alsatix.salestool.activity.ProdutosActivity.ACTION_SIMULATE") && simulationProductId != null && simulationProductId.size() > 0) {
                        for(Produto p : listPriceList) {
                            // Codes are compared as integers, so "0123" matches id 123. A code
                            // that is not numeric throws, the catch below returns false, and the
                            // adapters keep their previous lists.
                            Integer cod = Integer.valueOf(p.getCodigo());
                            boolean contains = simulationProductId.contains(cod);
                            if(contains) {
                                listSimulationData.add(p);
                            }
                         }
                    } else {
                        listSimulationData = listPriceList;
                    }

                    listAdvSearch = listSimulationData;

                    Log.d("Buscando", "Buscando.............................. ");
                    // All four adapters get the same list, so switching between list, grid, flip
                    // and simulation views shows the same products.
                    adapter.setLista(listAdvSearch, isPromotionFiltered);
                    adapterGridView.setLista(listAdvSearch, isPromotionFiltered);
                    adapterFlipView.setLista(listAdvSearch, isPromotionFiltered);
                    adapterSimulationView.setLista(listAdvSearch, isPromotionFiltered);

                    // The general discount is pushed only when the preference is on. Otherwise
                    // setGeneralDiscount is not called at all.
                    if(prefs != null && prefs.getEnableProductListDiscountFunctionality()) {
                        adapter.setGeneralDiscount(listDiscountValue);
                        adapterGridView.setGeneralDiscount(listDiscountValue);
                        adapterFlipView.setGeneralDiscount(listDiscountValue);
                        adapterSimulationView.setGeneralDiscount(listDiscountValue);
                    }
                    // Order items are attached only for an order that already has an id.
                    if ((pedido != null) && (pedido.getId() != null)) {
                        adapter.setListaItens(pedido.getItems());
                        adapterGridView.setListaItens(pedido.getItems());
                        adapterFlipView.setListaItens(pedido.getItems());
                        adapterSimulationView.setListaItens(pedido.getItems());
                    }
                    // doInBackground runs off the main thread, so the view changes are posted to
                    // the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ProdutosActivity.this.refreshAdapter();
                            // The empty message depends on what the list adapter holds after the
                            // refresh, not on the local lists.
                            if(ProdutosActivity.this.adapter.getLista().size() <= 0) {
                                ProdutosActivity.this.tvTitle.setText("Nenhum item foi encontrado");
                                tvTitle.setVisibility(View.VISIBLE);
                            } else {
                                tvTitle.setVisibility(View.GONE);
                            }
                            // Builds the filter banner, e.g. groups A and B give "Filtrando por:
                            // A, B". With no groups the banner is hidden.
                            if(listaGruposFilter.size() > 0) {
                                layoutTop.setVisibility(View.VISIBLE);

                                StringBuilder builder = new StringBuilder();
                                builder.append("Filtrando por: ");
                                boolean first = true;
                                for(Grupo g : listaGruposFilter) {
                                    if(first) {
                                        first = false;
                                        builder.append(g.getDescricao());
                                    } else {
                                        builder.append(", " + g.getDescricao());
                                    }
                                }

                                layoutTopTextView.setText(builder.toString());
                            } else {
                                layoutTop.setVisibility(View.GONE);
                            }
                        }
                    });
                    return true;
                } catch(Exception e) {
                    Log.e("ProdutosActivity1", e.getMessage());
                    return false;
                }
            }
            @Override
            protected void onPostExecute(Boolean returnValue) {
                // Content is shown again whether the load succeeded or failed.
                progressLayout.showContent();
            }
        }.execute((Void) null,(Void) null,(Void) null);
    }

    /**
     * With no radio button checked, -1 is returned and the "selected" tab is assumed. Simulation
     * always edits. The "selected" tab offers Editar/Excluir, and every other tab edits directly.
     */
    public void itemSelect(final BaseAdapter adapter, final View view, final int position) {
        try{
            int currentRadioOption = R.id.produtosListRadioGroupSelected;

            if(radioGroupFiltro.getCheckedRadioButtonId() != -1) {
                currentRadioOption = radioGroupFiltro.getCheckedRadioButtonId();
            }

            if(action.equals("com.alsatix.salestool.activity.ProdutosActivity.ACTION_SIMULATE")) {
                itemEdit(adapter, view, position);
            } else if(currentRadioOption == R.id.produtosListRadioGroupSelected) {
                final CharSequence[] options = {"Editar", "Excluir"};
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Selecione uma Ação");
                builder.setNegativeButton("Cancelar", null);
                builder.setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        switch (i) {
                            case 0:
                                ProdutosActivity.this.itemEdit(adapter, view, position);
                                break;
                            case 1:

                                final Produto pFinal = (Produto) adapter.getItem(position);
                                PedidoItem pi = null;

                                // Takes the first order item with the product's code. If none
                                // matches, pi stays null and null is passed on.
                                for (PedidoItem ent : listaItens) {
                                    if (ent.getCodigo().equals(pFinal.getCodigo())) {
                                        pi = ent;
                                        break;
                                    }
                                }

                                final PedidoItem piFinal = pi;
                                AlertDialog.Builder builder = new AlertDialog.Builder(ProdutosActivity.this);
                                builder.setTitle("Atenção");
                                builder.setMessage("Tem certeza que deseja remover o item selecionado?");
                                builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int arg1) {
                                        // Removal passes the product, its matching item and zero
                                        // values with empty texts to addItem.
                                        ProdutosActivity.this.addItem(pFinal, piFinal, 0.0, "", 0.0, 0.0, 0.0, "");
                                        dialog.dismiss();
                                    }
                                });
                                builder.setNegativeButton("Não", null);

                                builder.create().show();
                                break;
                            default:
                                break;
                        }
                    }
                });

                AlertDialog listSelectedProductsOptions = builder.create();

                listSelectedProductsOptions.show();
            } else {
                itemEdit(adapter, view, position);
            }
        }catch(Exception e){
        }

    }

    public void itemEdit(final BaseAdapter adapter, final View view, final int position) {
        // pedido.canEdit() is evaluated first, so pedido must be non-null even when simulating.
        if(pedido.canEdit() || action.equals("com.alsatix.salestool.activity.ProdutosActivity.ACTION_SIMULATE")) {

            final Produto p = (Produto) adapter.getItem(position);

            if(action.equals("com.alsatix.salestool.activity.ProdutosActivity.ACTION_SIMULATE")) {
                showSimulatorType(p);
            } else {
                // Type "v" needs a default stock, a stock record for the product and a quantity
                // above zero. Each failure is shown as an error alert with its message. Types "p"
                // and "a" open the variants dialog directly, and any other type does nothing.
                if(pedido.getTipo().equals("v")) {
                    try {
                        if(prefs.getDefaultEstoque() == null) {
                            throw new Exception("Nenhum estoque definido no dispositivo. Entre em contato com o suporte técnico.");
                        }

                        // Stored in a field, so it is set before showVariantesDialog runs.
                        selectedProdutoEstoque = ProdutoEstoque.find(p.getCodigo(), prefs.getDefaultEstoque());

                        if(selectedProdutoEstoque == null) {
                            throw new Exception("Estoque não encontrado para este produto");
                        }

                        if(selectedProdutoEstoque.getQuantidade() <= 0) {
                            throw new Exception("Produto indisponível (sem estoque)");
                        }

                        showVariantesDialog(p);
                    } catch (Exception ex) {
                        SimpleAlert.showErrorAlert(this, ex.getLocalizedMessage());
                        ex.printStackTrace();
                    }
                } else if(pedido.getTipo().equals("p") || pedido.getTipo().equals("a")) {
                    showVariantesDialog(p);
                }
            }
        }
    }

    public void showSimulatorType(final Produto p) {
        final CharSequence[] options = {"Quantidade Estoque", "Quantidade Sugerida"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Selecione uma opção para inserir a quantidade");
        builder.setNegativeButton("Cancelar", null);
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The option is matched by its label, so the labels here and in options must stay
                // identical. The key "sugeria" must match the checks in showSimulatorDialog, where
                // any other key counts as stock quantity.
                if(options[which].equals("Quantidade Estoque")) {
                    showSimulatorDialog(p, "estoque");
                }else if(options[which].equals("Quantidade Sugerida")){
                    showSimulatorDialog(p, "sugeria");
                }
            }
        });
        builder.show();
    }

    public void showSimulatorDialog(final Produto p, final String type) {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_simulator_qtd, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);

        final TextView tvProduto = (TextView) dialogView.findViewById(R.id.dialogProdutoTvProduto);
        final TextView tvDescricao = (TextView) dialogView.findViewById(R.id.dialogSimulatorTvQtdEstoque);

        final LinearLayout layout = (LinearLayout) dialogView.findViewById(R.id.dialogProdutoLyQuantidade);
        final EditText tfQtd = (EditText) dialogView.findViewById(R.id.dialogProdutoTfQuantidade);
        final TextView tvCodigo = (TextView) dialogView.findViewById(R.id.dialogProdutoTvCodigo);
        final TextView tvReferencia = (TextView) dialogView.findViewById(R.id.dialogProdutoTvReferencia);
        final TextView tvPercIcms = (TextView) dialogView.findViewById(R.id.dialogProdutoTvPercIcms);
        final TextView tvPercIpi = (TextView) dialogView.findViewById(R.id.dialogProdutoTvPercIpi);
        final TextView tvPercMva = (TextView) dialogView.findViewById(R.id.dialogProdutoTvPercMva);
        final TextView tvPercIcmsDest = (TextView) dialogView.findViewById(R.id.dialogProdutoTvPercIcmsDest);
        final TextView tvCusto = (TextView) dialogView.findViewById(R.id.dialogProdutoTvCusto);

        final ImageButton btnAdd = (ImageButton) dialogView.findViewById(R.id.dialogProdutoBtAdd);
        final ImageButton btnRemove = (ImageButton) dialogView.findViewById(R.id.dialogProdutoBtRemove);

        if(type.equals("sugeria")){
            tvDescricao.setText("Apresente abaixo a quantidade sugerida do produto:");
            tfQtd.setHint("Quantidade Sugerida");
        }
        // Both buttons change the same quantity field, one by adding and one by removing.
        addRemoveButtonListener(btnAdd, tfQtd, "add");

        addRemoveButtonListener(btnRemove, tfQtd, "remove");

        Log.e("METHOD...", "dialogProdutoBtAdd............................");



        tvProduto.setText(p.getDescricao());
        tvCodigo.setText("Cod.: " + p.getCodigo());


        // The reference line shows only for a non-null, non-empty reference.
        if(p.getReferencia() != null) {
            if (!p.getReferencia().isEmpty()) {
                tvReferencia.setVisibility(View.VISIBLE);
                tvReferencia.setText("Ref.: " + p.getReferencia());
            } else {
                tvReferencia.setVisibility(View.GONE);
            }
        } else {
            tvReferencia.setVisibility((View.GONE));
        }

        // Empty listeners only make the buttons exist. The positive one is replaced after show(),
        // when getButton no longer returns null, so the dialog closes only through the explicit
        // dismiss.
        builder.setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                Log.i("InfoL1370-1", "Clicado botão cancelar...");
                // Keeps the soft keyboard hidden when the dialog opens.
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        });
        dialog.show();

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty text counts as quantity zero.
                double qtdInt =0;
                Log.e("tfQtde", "tfQtd.getText()..... "  + tfQtd.getText());
                if (!tfQtd.getText().toString().isEmpty()){
                    qtdInt = Double.parseDouble(tfQtd.getText().toString());
                }

                //atualizar o campo do item selecionado (estoque ou sugerido)
                if(type.equals("sugeria")){
                    adapterSimulationView.setProductSugestionQtd(p, qtdInt);
                } else{
                    adapterSimulationView.setProductStockQtd(p, qtdInt);
                }

                // After the quantity changes, every simulated item is repriced with getPrice and
                // the totals are recomputed from that list.
                List<PedidoItem> itemsList = adapterSimulationView.getPedidoItens(pedido);

                for(PedidoItem pi : itemsList){
                    Produto p = pi.getProduto();
                    Log.e("quantidade", "quantidade..... " + pi.getQuantidade() + String.valueOf(unitQtdCurrent));
                    Double i = pi.getQuantidade();
                    Double price =  getPrice(p, false);
                    pi.setPreco(price);
                    pi.setQuantidade(i);
                }
                updateLayoutTotal(itemsList);
                adapterSimulationView.notifyDataSetChanged();
                dialog.dismiss();
            }
        });
        tfQtd.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,int count) {
                if(!s.toString().isEmpty()){
                    // The typed value is floored only for logging, e.g. "2.7" gives 2.0. The
                    // field's text is not changed.
                    Double qtd = Double.parseDouble(String.valueOf(Math.floor(Double.parseDouble(s.toString()))));
                    if (qtd > 0){
                        Log.e("ERR>> qtd", "qtde event  > 0......... " +  qtd);
                    }else{
                        Log.e("ERR>> qtd", "qtde event  < 0......... " +  qtd);
                    }


                    }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

}
