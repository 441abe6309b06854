package com.alsatix.salestool.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.alsatix.salestool.R;
import com.alsatix.salestool.activity.adapter.ProdutosSimulationViewAdapter;
import com.alsatix.salestool.entity.Cliente;
import com.alsatix.salestool.entity.Grupo;
import com.alsatix.salestool.entity.Pedido;
import com.alsatix.salestool.entity.PedidoItem;
import com.alsatix.salestool.entity.PedidoItemVariante;
import com.alsatix.salestool.entity.PendenciaFinanceira;
import com.alsatix.salestool.entity.Produto;
import com.alsatix.salestool.entity.Representada;
import com.alsatix.salestool.entity.User;
import com.alsatix.salestool.service.SyncEntity;
import com.alsatix.salestool.service.SyncServiceResponseHandler;
import com.alsatix.salestool.ui.ProgressLayout;
import com.alsatix.salestool.util.NumberUtil;
import com.alsatix.salestool.util.Preferences;
import com.alsatix.salestool.util.ProductViewLayout;
import com.alsatix.salestool.util.SimpleAlert;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.json.JSONArray;

// Product list screen.
public class ProdutosActivity extends AppCompatActivity {

    private Cliente cliente;
    private Pedido pedido;

    private ProgressLayout progressLayout;
    private ProductViewLayout viewLayout;

    private String action;
    private Representada representada;

    private TextView tvTitle;

    private LinearLayout layoutTopTotal;
    private TextView layoutTopTotalTextView;

    private LinearLayout layoutTopTotalDesconto;
    private TextView layoutTopTotalDescontoTextView;

    private LinearLayout layoutTopTotalMarkup;
    private TextView layoutTopTotalMarkupTextView;

    private LinearLayout layoutTopDiscount;
    private EditText layoutTopDiscountEditText;
    private Button layoutTopDiscountButton;
    /**
     * List discount percentage, kept at or below 100. It starts at 0 in onCreate.
     */
    private Double listDiscountValue;

    private LinearLayout layoutTop;
    private TextView layoutTopTextView;
    private Button layoutTopButton;

    private LinearLayout layoutSimulationTop;
    private TextView layoutTopSimulationForTextView;
    private TextView layoutTopSimulationClientTextView;
    private Button layoutTopSimulationButton;
    private ProdutosSimulationViewAdapter adapterSimulationView;
    private JSONArray simulationProductData;
    /**
     * Multiplier applied to each suggested quantity when the simulation is turned into an order.
     */
    private Double unitQtdCurrent;

    private ProgressDialog progressDialog;

    private Preferences prefs;

    private boolean isFiltered;

    private User user;

    private List<PedidoItemVariante> listVariantes;

    private RadioGroup radioGroupFiltro;

    private Integer filterLevel;
    private List<Grupo> listaGrupos;
    private List<Grupo> listaGruposFilter;
    private Boolean isPromotionFiltered;

    private List<Produto> listProdutos;
    private List<PedidoItem> listaItens;
    private List<PendenciaFinanceira> listFinancialPending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_produtos_progress);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Log.d(ProdutosActivity.class.getSimpleName(), String.format("Running %s flavor on %s build type.", "sampleflavor", "debug"));

        if ("sampleflavor".equals("otherflavor")) {
            Log.d("FLAVOR: ", "IF FLAVOR: sampleflavor");
        } else {
            Log.d("FLAVOR: ", "ELSE FLAVOR: " + "sampleflavor".indexOf(0));
        }

        if ("debug".equalsIgnoreCase("otherflavor")) {
            Log.d("FLAVOR type: ", "IF FLAVOR: debug");
        } else {
            Log.d("FLAVOR type: ", "ELSE FLAVOR: sampleflavor");
        }

        Log.d("R.string ", "R.string.app_source_identifier ::::::::::::::::::::::::::::::::::::::::: " + getString(R.string.app_source_identifier));

        progressLayout = (ProgressLayout) findViewById(R.id.produtosProgressLayoutWraper);
        layoutTopTotalTextView = (TextView) findViewById(R.id.produtosListLayoutTotalTextViewValue);
        isFiltered = false;
        prefs = new Preferences(this);
        Log.d("PREFSX", "PREFS VALUE:::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::: " + prefs.getFlavorAppValue());
        isPromotionFiltered = false;

        listVariantes = new ArrayList<>();

        filterLevel = 1;

        listaGrupos = Grupo.getAll();
        listaGruposFilter = new ArrayList<>();
        createFilterDialog();

        // Receber dados do cliente
        long clienteId = getIntent().getLongExtra("com.alsatix.salestool.activity.ProdutosActivity.CLIENTE_ID", -1L);
        // -1 marks that no client id was passed.
        if(clienteId != -1) {
            cliente = Cliente.findById(clienteId);
        }
        // Receber dados do pedido
        long pedidoId = getIntent().getLongExtra("com.alsatix.salestool.activity.ProdutosActivity.PEDIDO_ID", -1L);
        // With an order id, its items and total are loaded. Without one, a new order starts as
        // type "p", status "online" and not a draft.
        if(pedidoId != -1) {
            pedido = Pedido.getById(pedidoId);
            listaItens = pedido.getItems();
            layoutTopTotalTextView.setText(NumberUtil.numberToCurrencyString(pedido.getTotal()));
        }else{
            pedido = new Pedido();
            pedido.setTipo("p");
            pedido.setStatus("online");
            pedido.setRascunho(false);
            listaItens = new ArrayList<>();
        }

        action = getIntent().getStringExtra("com.alsatix.salestool.activity.ProdutosActivity.ACTION");

        if (getIntent().hasExtra("com.alsatix.salestool.activity.ProdutosActivity.REPRESENTADA")) {
            representada = Representada.findByCodigo(getIntent().getStringExtra("com.alsatix.salestool.activity.ProdutosActivity.REPRESENTADA"));
        }

        tvTitle = (TextView) findViewById(R.id.produtosListTvTitleTop);
        listProdutos = new ArrayList<>();
        listFinancialPending = new ArrayList<>();

        listFinancialPending = PendenciaFinanceira.getAll();

        Log.e("tamanho", "tamanho financial................ "+listFinancialPending.size());
        for(PendenciaFinanceira pendenciaList : listFinancialPending){
            Log.e("PF", "Pendencia Financeira............................... "+pendenciaList.getCodigo()+"  /Descri... "+pendenciaList.getDescription() +"  /Date time... "+pendenciaList.getDateHoraString()+"  / Total... "+pendenciaList.getTotal()+"  /Status.... "+pendenciaList.getStatus());
        }

        Collections.sort(listProdutos);

        // Load the user
        prefs.getLastLoggedUserId();
        user = prefs.getLoggedUsr();

        // Simulation mode loads the client's previous purchase data before building the list
        if (action.equals("com.alsatix.salestool.activity.ProdutosActivity.ACTION_SIMULATE") && cliente != null) {

            viewLayout = ProductViewLayout.SIMULATION_VIEW;

            try{

                // A single progress dialog is reused. It is created on first use; after that its
                // message is reset, and it is shown again if hidden.
                if (progressDialog == null) {
                    progressDialog = ProgressDialog.show(this, null, "Aguarde...");
                }
                else {
                    if (progressDialog.isShowing()) {
                        progressDialog.setMessage("Aguarde...");
                    }
                    else {
                        progressDialog.setMessage("Aguarde...");
                        progressDialog.show();
                    }
                }
               getAsyncProductSimulationData(new SyncServiceResponseHandler() {
                    @Override
                    public void onStartOperation(SyncEntity entity) {
                        Log.d("SIMULATE_CHECK START",  "Entity: " + entity.toString());
                    }

                    @Override
                    public void onFinishOperation(SyncEntity entity, Boolean status) {
                        Log.d("SIMULATE_CHECK FINISHED",  "Entity: " + entity.toString() + " - Status: " + status.toString());

                        if (!status) {

                        }
                    }

                    @Override
                    public void onProgress(SyncEntity entity, int operations, int completed) {
                        Log.d("SIMULATE_CHECK PROGRESS",  "Entity: " + entity.toString());
                    }

                    @Override
                    public void onFinish() {
                        // onFinish may run off the main thread, so the dialog and list work are
                        // posted to the UI thread.
                        ProdutosActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ProdutosActivity.this.hideProgressDialog();

                                // simulationProductData being set means the client's previous
                                // orders were loaded. When it is null, the user can continue
                                // without them or go back to client selection.
                                if (ProdutosActivity.this.simulationProductData != null) {
                                    ProdutosActivity.this.onCreateList();
                                }
                                else {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ProdutosActivity.this);
                                    builder.setTitle("Atenção");
                                    builder.setMessage("Não foi possível recuperar os pedidos anteriores do cliente selecionado. Deseja continuar?");

                                    builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int arg1) {
                                            dialog.dismiss();
                                            ProdutosActivity.this.onCreateList();
                                        }
                                    });

                                    builder.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int arg1) {
                                            dialog.dismiss();
                                            // Usuario optou por cancelar a operacao e retornar a selecao de clientes
                                            Intent intent = new Intent(ProdutosActivity.this, ClientesActivity.class);
                                            intent.putExtra("com.alsatix.salestool.activity.ClientesActivity.ACTION", "com.alsatix.salestool.activity.ClientesActivity.ACTION.VIEW");
                                            ProdutosActivity.this.startActivity(intent);
                                            // finish() removes this screen, so Back from client
                                            // selection does not return to it.
                                            ProdutosActivity.this.finish();
                                        }
                                    });

                                    AlertDialog alert = builder.create();
                                    alert.show();
                                }
                            }
                        });
                    }
                });
            }
            catch (InterruptedException e) {

            }
        }
        else {
            // Carrega o conteudo da lista usando o adapte padrao.
            onCreateList();
        }

        // Hide the total when the order can't be edited, outside simulation
        layoutTopTotal = (LinearLayout) findViewById(R.id.produtosListLayoutTotal);
        // pedido is set on both branches above, so canEdit() can be called here.
        if (!pedido.canEdit() && !action.equals("com.alsatix.salestool.activity.ProdutosActivity.ACTION_SIMULATE")) {
            layoutTopTotal.setVisibility(LinearLayout.GONE);
        }

        // Hide the discount total when the order can't be edited, outside simulation
        layoutTopTotalDesconto = (LinearLayout) findViewById(R.id.produtosListLayoutTotalDesconto);
        layoutTopTotalDescontoTextView = (TextView) findViewById(R.id.produtosListLayoutTotalDescontoTextViewValue);
        if (!pedido.canEdit() && !action.equals("com.alsatix.salestool.activity.ProdutosActivity.ACTION_SIMULATE")) {
            layoutTopTotalDesconto.setVisibility(LinearLayout.GONE);
        }

        // The markup row and its value start hidden in every mode.
        layoutTopTotalMarkup = (LinearLayout) findViewById(R.id.produtosListLayoutTotalMarkup);
        layoutTopTotalMarkupTextView = (TextView) findViewById(R.id.produtosListLayoutTotalMarkupTextViewValue);
        layoutTopTotalMarkup.setVisibility(LinearLayout.GONE);
        layoutTopTotalMarkupTextView.setVisibility(LinearLayout.GONE);
        if (!pedido.canEdit() && !action.equals("com.alsatix.salestool.activity.ProdutosActivity.ACTION_SIMULATE")) {
            layoutTopTotalMarkup.setVisibility(LinearLayout.GONE);
        }

        layoutTop = (LinearLayout) findViewById(R.id.produtosListLayoutFilter);
        layoutTopTextView = (TextView) findViewById(R.id.produtosListLayoutFilterTextView);
        layoutTopButton = (Button) findViewById(R.id.produtosListLayoutFilterButton);
        layoutTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearFilter(1);
            }
        });

        layoutSimulationTop = (LinearLayout) findViewById(R.id.produtosListLayoutSimulation);
        layoutTopSimulationForTextView = (TextView) findViewById(R.id.produtosListLayoutSimulationForTextView);
        layoutTopSimulationClientTextView = (TextView) findViewById(R.id.produtosListLayoutSimulationClientTextView);
        if (cliente != null) {
            layoutTopSimulationClientTextView.setText(cliente.getNome());
        }
        layoutTopSimulationButton = (Button) findViewById(R.id.produtosListLayoutSimulationButton);
        layoutTopSimulationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new order is built only when at least one product was suggested.
                if (ProdutosActivity.this.adapterSimulationView.hasSugestions()) {
                    // Clean current pedido items list
                    for (PedidoItem pi : ProdutosActivity.this.pedido.getItems()) {
                        pi.delete();
                    }
                    List<PedidoItem> itemsList = ProdutosActivity.this.adapterSimulationView.getPedidoItens(ProdutosActivity.this.pedido);
                    // Apply unit quantity and current price to each suggested item
                    for(PedidoItem pi : itemsList) {
                        Produto p = pi.getProduto();

                        // Each suggested quantity is scaled by unitQtdCurrent, so 3 suggested with
                        // unitQtdCurrent 12 is saved as 36. The price is looked up again with
                        // getPrice(p, false). The discount is read before the setters run and
                        // written back after them, so the item keeps the discount it had.
                        Double i = pi.getQuantidade() * unitQtdCurrent;
                        Double price = getPrice(p, false);
                        Double desconto = pi.getDesconto();
                        pi.setPreco(price);
                        pi.setQuantidade(i);
                        pi.setDesconto(desconto);

                        pi.save();
                    }

                    // Calculate pedido data values
                    if (itemsList != null && itemsList.size() > 0) {
                        double totalItems = 0;
                        double subTotal = 0;
                        double desconto = 0;
                        // The order discount is the plain sum of the item discounts, not an
                        // average. Quantities are read after the unitQtdCurrent scaling above.
                        for (PedidoItem p : itemsList) {
                            totalItems += p.getQuantidade();
                            subTotal += p.getTotal();
                            desconto += p.getDesconto();
                        }
                        // descontoPercent is fixed at 0 here, so the branch below does not run and
                        // total equals subTotal. With 10 on a subtotal of 200 the formula would
                        // give 180.
                        double total = subTotal;
                        double descontoPercent = 0d;
                        if (descontoPercent > 0) {
                            Double p = descontoPercent / 100d;
                            double descontoValue = subTotal * p;
                            total = subTotal - descontoValue;
                        }
                        ProdutosActivity.this.pedido.setDesconto(desconto);
                        ProdutosActivity.this.pedido.setSubTotal(subTotal);
                        ProdutosActivity.this.pedido.setTotal(total);
                        ProdutosActivity.this.pedido.save();
                    }
                    else {
                        pedido.setDesconto(0.0);
                        pedido.setSubTotal(0.0);
                        pedido.setTotal(0.0);
                        pedido.save();
                    }
                    Log.e("INTENT","INTENT VOLTA PEDIDO....");
                    Intent intent = new Intent(ProdutosActivity.this, PedidoActivity.class);
                    // The order id is passed to PedidoActivity. This screen stays on the back
                    // stack.
                    intent.putExtra("com.alsatix.salestool.activity.PedidoActivity.PEDIDO_ID", ProdutosActivity.this.pedido.getId());
                    ProdutosActivity.this.startActivity(intent);

                }
                else {
                    SimpleAlert.showSimpleAlert(ProdutosActivity.this, "Atenção", "Você precisa sugerir um ou mais produtos para gerar um novo pedido.", "Continuar");
                }
            }
        });

        if (action.equals("com.alsatix.salestool.activity.ProdutosActivity.ACTION_SIMULATE")) {
            layoutSimulationTop.setVisibility(View.VISIBLE);
        }

        // Carrega valor de desconto para aplicar na lista de produtos
        listDiscountValue = 0d;
        // The discount views are looked up only when this preference is on. Otherwise
        // layoutTopDiscount stays null, which is why the radio listener checks it.
        if (prefs != null && prefs.getEnableProductListDiscountFunctionality()) {
            layoutTopDiscount = (LinearLayout) findViewById(R.id.produtosListLayoutDiscount);
            layoutTopDiscountEditText = (EditText) findViewById(R.id.produtosListLayoutDiscountEditText);
            layoutTopDiscountButton = (Button) findViewById(R.id.produtosListLayoutDiscountButton);
            layoutTopDiscountButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String valueString = layoutTopDiscountEditText.getText().toString();
                    if (!valueString.isEmpty()) {
                        // Double.valueOf throws NumberFormatException on text that is not a
                        // number. Values over 100 are capped at 100, and the capped value is
                        // written back to the field.
                        listDiscountValue = Double.valueOf(valueString);
                        if (listDiscountValue > 100d) {
                            listDiscountValue = 100d;
                        }
                        layoutTopDiscountEditText.setText(listDiscountValue.toString());

                        // radioGroupFiltro is read when the button is clicked, and it is assigned
                        // further down in onCreate, before any click can happen.
                        refreshList(radioGroupFiltro.getCheckedRadioButtonId());
                    }
                }
            });
        }

        radioGroupFiltro = (RadioGroup) findViewById(R.id.produtosListRadioGroupOptions);
        radioGroupFiltro.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Choosing the "selected" filter hides the list discount row.
                if (layoutTopDiscount != null && checkedId == R.id.produtosListRadioGroupSelected) {
                    layoutTopDiscount.setVisibility(LinearLayout.GONE);
                }
                // Totals are refreshed from listaItens before the list is rebuilt for the new
                // filter.
                updateLayoutTotal(listaItens);
                refreshList(checkedId);
            }
        });

        // The filter options are hidden for orders that can't be edited and when order update from
        // client is enabled.
        if (!pedido.canEdit() || prefs.getEnableOrderUpdateFromClientFunctionality()) {
            radioGroupFiltro.setVisibility(LinearLayout.GONE);
        }

        // In simulation the two filters read as all products and previously bought products.
        if (action.equals("com.alsatix.salestool.activity.ProdutosActivity.ACTION_SIMULATE")) {
            RadioButton radioGroupAll = (RadioButton) findViewById(R.id.produtosListRadioGroupAll);
            RadioButton radioGroupSelected = (RadioButton) findViewById(R.id.produtosListRadioGroupSelected);
            radioGroupAll.setText("Todos");
            radioGroupSelected.setText("Comprados");
        }
        updateLayoutTotal(listaItens);
    }


    public void updateLayoutTotal(List<PedidoItem> listaItens){
        // Totals are shown only when there is at least one item. listaItens must not be null,
        // since size() is called on it.
        if (pedido != null && listaItens.size() > 0) {
            Double sumPiv = 0d;
            Double sumDesconto =0d;
            Double mediaDesconto=0d;
            Double sumTotalPrecoLista = 0d;
            Double sumTotalPreco = 0d;
            Double sumIPI = 0d;
            Double sumICMSST = 0d;
            Double sumCusto = 0d;
            Double sumQtde = 0d;
            for (PedidoItem piv : listaItens) {
                sumIPI += piv.getIPI();
                sumICMSST += piv.getICMSST();
                sumPiv += piv.getTotal();
                double precoLista = getValorProdutoListaPreco(piv.getCodigo());
                Log.e("ProdutosActivity" , "L667::: "+precoLista);
                sumDesconto += calculoPercDesconto(precoLista,piv.getPreco());
                // Quantities are counted in units as quantidade × quantidadeUnidade. For example,
                // 3 packs of 12 at a list price of 2.50 add 36 units and 90.00 to the list total.
                sumTotalPrecoLista+= (piv.getQuantidade()*piv.getQuantidadeUnidade())*precoLista;
                sumTotalPreco += piv.getPreco() * (piv.getQuantidade()*piv.getQuantidadeUnidade());
                // mediaDesconto is recomputed from the running sums on every pass, so the value
                // shown comes from the totals over all items, weighted by units.
                mediaDesconto = calculoMediaDesconto(sumTotalPrecoLista, sumTotalPreco);
                sumQtde += piv.getQuantidade()*piv.getQuantidadeUnidade();
                calculoTotalMix(sumCusto, sumPiv);
            }

            layoutTopTotalTextView.setText(NumberUtil.numberToCurrencyString(sumPiv));
            // updateLayoutTotal is the last call in onCreate, so when items exist this shows the
            // total again even if the canEdit checks above hid it.
            layoutTopTotal.setVisibility(LinearLayout.VISIBLE);
            layoutTopTotalDescontoTextView.setText(NumberUtil.numberToStringIntPerc((mediaDesconto)) + "%");
            layoutTopTotalDesconto.setVisibility(LinearLayout.VISIBLE);
        }
        else if (!action.equals("com.alsatix.salestool.activity.ProdutosActivity.ACTION_SIMULATE")) {
            layoutTopTotal.setVisibility(LinearLayout.GONE);
            layoutTopTotalDesconto.setVisibility(LinearLayout.GONE);
            layoutTopTotalMarkup.setVisibility(LinearLayout.GONE);
        }
    }
}
