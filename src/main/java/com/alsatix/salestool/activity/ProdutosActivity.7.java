package com.alsatix.salestool.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.alsatix.salestool.R;
import com.alsatix.salestool.entity.Cliente;
import com.alsatix.salestool.entity.ListaPrecoProduto;
import com.alsatix.salestool.entity.Pedido;
import com.alsatix.salestool.entity.PedidoItem;
import com.alsatix.salestool.entity.PedidoItemVariante;
import com.alsatix.salestool.entity.PedidoTipo;
import com.alsatix.salestool.entity.Produto;
import com.alsatix.salestool.entity.ProdutoEstoque;
import com.alsatix.salestool.entity.Tributacao;
import com.alsatix.salestool.entity.UnidadeQuantidade;
import com.alsatix.salestool.entity.User;
import com.alsatix.salestool.service.SyncEntity;
import com.alsatix.salestool.service.SyncServiceResponseHandler;
import com.alsatix.salestool.util.NumberUtil;
import com.alsatix.salestool.util.Preferences;
import com.alsatix.salestool.util.ProgressiveDiscount;
import com.alsatix.salestool.util.SimpleAlert;
import com.alsatix.salestool.util.StringUtil;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class ProdutosActivity extends AppCompatActivity {

    public int paramRegimeTributario = 3;

    private Double icmsStTotal = 0.00;
    private Double ipiTotal = 0.00;
    private LinearLayout layoutHistoricCustomer;
    private TextView tvProdutoCustomerData;
    private Pedido pedido;
    private User user;
    private Preferences prefs;
    private Cliente cliente;
    private PedidoTipo pedidoTipoCustomizado;
    private String filialEscolhidaFlag;
    private List<ListaPrecoProduto> priceListProducts;
    private ProdutoEstoque selectedProdutoEstoque;
    private Double listDiscountValue;

    private Cliente cli;
    private UnidadeQuantidade uq;

    private List<UnidadeQuantidade> unitsQtdList;
    private List<PedidoItemVariante> listVariantes;
    private PedidoItemVariante itemVariante;
    private Double variantesQtdDouble;
    private Double unitQtdCurrent;
    private Produto dialogAddProduct;
    private Double devQtdOriginal;
    private Double devQtdDevolucao;
    private Double devQtdDevolucaoNota;
    private Tributacao trib;
    private Boolean flagDisablePrecoEvent;

    /**
     * Opens the modal for editing one order item's quantity, unit, price, discount and
     * observation. d is the dialog that called this one and is shown again on cancel. prefs, user,
     * pedido and the customer lookup result must be non-null, because they are dereferenced
     * without checks.
     */
    public void showPickerDialog(final PedidoItem item, final AlertDialog d) {
        final Produto p = item.getProduto();
        final Double price = getPrice(p, false);
        final Double productPrice;
        final Double productPriceMin;

        Log.e("ERR:FLAVOR", "FLAVOR price min... " + prefs.getFlavorAppValue());

        if (prefs.getFlavorAppValue().equalsIgnoreCase("regiamar") && prefs.getFlavorAppValue().equalsIgnoreCase("devregiamar")) {
            int ramo = cliente.getRamoAtividade();
            int grupo = getGrupoSecao(Integer.parseInt(p.getSecao()), p);
            Log.e("ERR:FLAVOR", "dentro if-else ramo... " + ramo);
            Log.e("ERR:FLAVOR", "dentro if-else grupo... " + grupo);

            getGrupoSecao(Integer.parseInt(p.getSecao()), p);
            Double priceNew = (double) selecionaDescontoDaTabelaRegiamarFinal(getRamoPosicaoArray(ramo), getGrupoSecao(Integer.parseInt(p.getSecao()), p));

            Log.e("priceNew", "priceNew....................... " + priceNew);
            Log.e("id", "codigo produto....................... " + p.getCodigo());

            Set<String> valores = new HashSet<>(Arrays.asList("1", "3", "4", "6", "8", "9", "10", "16"));

            Log.e("contains", "contains ramo................ " + valores.contains(String.valueOf(ramo)));
            Log.e("contains", "contains code................ " + p.getCodigo().equalsIgnoreCase("52712"));
            Log.e("priceNew", "desconto preco minimo " + priceNew);

            Double priceMin = price - ((price * priceNew) / 100);
            Log.d("gr", "Ramo... " + ramo + "  /Grupo... " + grupo + "  /Desc... " + selecionaDescontoDaTabelaRegiamarFinal(getRamoPosicaoArray(ramo), getGrupoSecao(Integer.parseInt(p.getSecao()), p)));
            Log.d("price", "price............................ " + price + "  /priceMin............." + priceMin);
            productPrice = price;

            NumberFormat formatter = new DecimalFormat("#0,00");
            Log.d("price", "price::::::::::::::::::::::::::::::: " + formatter.format(price));
            productPriceMin = Double.parseDouble(String.format(Locale.US, "%.2f", Math.floor(priceMin)));
            Log.d("productPriceMin", "productPriceMin::::::::::::::::::::::::::::::: " + productPriceMin);
        } else {
            productPriceMin = getPrice(p, true);
            productPrice = price;
            Log.e("ERR:FLAVOR", "dentro if pricemin... " + productPriceMin);
            Log.e("ERR:FLAVOR", "dentro if productPrice... " + productPrice);
            Log.e("ERR:FLAVOR", "dentro if productoPriceMin... " + productPriceMin);
        }

        flagDisablePrecoEvent = false;
        // unitQtdCurrent is a field shared with the listeners below. It is reset on each open so a
        // unit chosen in an earlier dialog does not scale this item's totals.
        unitQtdCurrent = item.getQuantidadeUnidadeOu1();

        LayoutInflater li = LayoutInflater.from(this);
        final View dialogView = li.inflate(R.layout.dialog_produto_qtd, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);

        // The remote product fetch runs only when both the order's customer code and the product
        // code are present. dialogAddProduct and the two customer-history views are assigned only
        // in that case.
        if (pedido != null && pedido.getClienteCodigo() != null && !pedido.getClienteCodigo().isEmpty() &&
                p.getCodigo() != null && !p.getCodigo().isEmpty()) {
            dialogAddProduct = p;
            tvProdutoCustomerData = (TextView) dialogView.findViewById(R.id.dialogProdutoCustomerDataTv);
            layoutHistoricCustomer = (LinearLayout) dialogView.findViewById(R.id.dialogHistoricCustomer);

            try {
                // These callbacks only log. Nothing in this method reads the fetched data.
                getAsyncProductData(new SyncServiceResponseHandler() {

                    @Override
                    public void onFinish() {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                            }
                        });
                    }

                    @Override
                    public void onFinishOperation(SyncEntity entity, Boolean status) {
                        Log.d("PRODUCT_CHECK FINISHED", "Entity: " + entity.toString() + " - Status: " + status.toString());
                    }

                    @Override
                    public void onStartOperation(SyncEntity entity) {
                        Log.d("PRODUCT_CHECK START", "Entity: " + entity.toString());
                    }

                    @Override
                    public void onProgress(SyncEntity entity, int operations, int completed) {
                        Log.d("PRODUCT_CHECK PROGRESS", "Entity: " + entity.toString());
                    }
                });
            } catch (InterruptedException e) {
            }
        }

        final TextView tvPrecoTitle = (TextView) dialogView.findViewById(R.id.dialogProdutoTfPrecoTitle);
        final EditText tfPreco = (EditText) dialogView.findViewById(R.id.dialogProdutoTfPreco);

        // The price field is read-only for these flavors, so the price changes only through the
        // discount field.
        if (prefs.getFlavorAppValue().equalsIgnoreCase("regiamar") || prefs.getFlavorAppValue().equalsIgnoreCase("devregiamar")) {
            tfPreco.setEnabled(false);
        }

        // This is the same view as tfPreco, found by the same id.
        final EditText tfPrecoAux = (EditText) dialogView.findViewById(R.id.dialogProdutoTfPreco);

        tfPreco.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    tfPreco.callOnClick();
            }
        });

        // aux alternates on each call, so odd calls copy the text and even calls only log. Gaining
        // focus counts as a call through callOnClick.
        tfPreco.setOnClickListener(new View.OnClickListener() {
            String aux = "0";

            @Override
            public void onClick(View v) {

                if (aux.equals("0")) {
                    tfPrecoAux.setText(tfPreco.getText());
                    Log.i("salestool CLICADO 0", "CLICADO  0 - Preço Min: " +
                            String.valueOf(productPriceMin) + " | Preço Norm" + String.valueOf(productPrice));
                    aux = "1";
                } else {
                    Log.i("salestool CLICADO 1", "CLICADO  1 - Preço Norm: " + tfPreco.getText());
                    aux = "0";
                }
            }

        });
        final TextView tvDesconto = (TextView) dialogView.findViewById(R.id.dialogProdutoTfDescontoTitle);
        final EditText tfDesconto = (EditText) dialogView.findViewById(R.id.dialogProdutoTfDesconto);
        final TextView tvProduto = (TextView) dialogView.findViewById(R.id.dialogProdutoTvProduto);
        final TextView tvPercIcms = (TextView) dialogView.findViewById(R.id.dialogProdutoTvPercIcms);
        final TextView tvPercIpi = (TextView) dialogView.findViewById(R.id.dialogProdutoTvPercIpi);
        final TextView tvPercMva = (TextView) dialogView.findViewById(R.id.dialogProdutoTvPercMva);
        final TextView tvPercIcmsDest = (TextView) dialogView.findViewById(R.id.dialogProdutoTvPercIcmsDest);
        final TextView tvCusto = (TextView) dialogView.findViewById(R.id.dialogProdutoTvCusto);

        final TextView tvIcmsStLb = (TextView) dialogView.findViewById(R.id.clienteDetalhesTvICMSST);
        final TextView tvIpiLb = (TextView) dialogView.findViewById(R.id.clienteDetalhesTvIPI);

        final LinearLayout lyUnidadeQtd = (LinearLayout) dialogView.findViewById(R.id.dialogProdutoTfUnidadeQuantidadeBlock);
        final EditText tfUnidadeQtd = (EditText) dialogView.findViewById(R.id.dialogProdutoTfUnidadeQuantidade);

        final LinearLayout lyQtd = (LinearLayout) dialogView.findViewById(R.id.dialogProdutoLyQuantidade);
        final LinearLayout lyQtdDevolucao = (LinearLayout) dialogView.findViewById(R.id.dialogProdutoLyQuantidadeDevolucao);
        final LinearLayout lyQtdDevolucaoNota = (LinearLayout) dialogView.findViewById(R.id.dialogProdutoLyQuantidadeDevolucaoNota);
        final LinearLayout lyPrecoInform = (LinearLayout) dialogView.findViewById(R.id.dialogProdutoLyPrecoInform);
        final LinearLayout lyTotalInform = (LinearLayout) dialogView.findViewById(R.id.dialogProdutoLyTotalInform);
        final LinearLayout lyTotalDescontoInform = (LinearLayout) dialogView.findViewById(R.id.dialogProdutoLyTotalDescontoInform);
        final LinearLayout lyTotalMarkup = (LinearLayout) dialogView.findViewById(R.id.dialogProdutoLyTotalMarkupInform);
        final EditText tfPrecoMinimo = (EditText) dialogView.findViewById(R.id.dialogProdutoPrecoMinimo);

        EditText tfQtd = (EditText) dialogView.findViewById(R.id.dialogProdutoTfQuantidade);
        final EditText tfQtdDevolucao = (EditText) dialogView.findViewById(R.id.dialogProdutoTfQuantidadeDevolucao);
        final EditText tfQtdDevolucaoNota = (EditText) dialogView.findViewById(R.id.dialogProdutoTfQuantidadeDevolucaoNota);

        final TextView tvPrecoTitleView = (TextView) dialogView.findViewById(R.id.dialogProdutoTvPrecoTitle);
        final TextView tvPreco = (TextView) dialogView.findViewById(R.id.dialogProdutoTvPreco);
        final TextView tvQuantidadeSug = (TextView) dialogView.findViewById(R.id.dialogProdutoTvQtdSugerida);
        final TextView tvQuantidade = (TextView) dialogView.findViewById(R.id.dialogProdutoTvQtd);
        final ImageView imgPromocao = (ImageView) dialogView.findViewById(R.id.dialoImgPromocao);

        final TextView tvCodigo = (TextView) dialogView.findViewById(R.id.dialogProdutoTvCodigo);
        final TextView tvReferencia = (TextView) dialogView.findViewById(R.id.dialogProdutoTvReferencia);
        final TextView tvTotal = (TextView) dialogView.findViewById(R.id.dialogProdutoTvTotal);
        final TextView tvDescontoPerc = (TextView) dialogView.findViewById(R.id.dialogProdutoTvDesconto);
        final TextView tvMarkup = (TextView) dialogView.findViewById(R.id.dialogProdutoTvMarkup);

        final TextView tvIPI = (TextView) dialogView.findViewById(R.id.dialogProdutoTvIPI);
        final TextView tvICMSST = (TextView) dialogView.findViewById(R.id.dialogProdutoTvICMSST);

        final TextView tvTitleEstoque = (TextView) dialogView.findViewById(R.id.dialogProdutoTvTitleEstoque);
        final TextView tvEstoque = (TextView) dialogView.findViewById(R.id.dialogProdutoTvEstoque);
        TextView tvObs = (TextView) dialogView.findViewById(R.id.dialogProdutoTvObs);
        EditText tfObs = (EditText) dialogView.findViewById(R.id.dialogProdutoTfObs);

        ImageButton btnAdd = (ImageButton) dialogView.findViewById(R.id.dialogProdutoBtAdd);
        ImageButton btnRemove = (ImageButton) dialogView.findViewById(R.id.dialogProdutoBtRemove);
        ImageButton btnAddDevolucao = (ImageButton) dialogView.findViewById(R.id.dialogProdutoBtAddDevolucao);
        ImageButton btnRemoveDevolucao = (ImageButton) dialogView.findViewById(R.id.dialogProdutoBtRemoveDevolucao);
        ImageButton btnAddDevolucaoNota = (ImageButton) dialogView.findViewById(R.id.dialogProdutoBtAddDevolucaoNota);
        ImageButton btnRemoveDevolucaoNota = (ImageButton) dialogView.findViewById(R.id.dialogProdutoBtRemoveDevolucaoNota);

        //Allow or not the margin display.
        lyTotalMarkup.setVisibility(View.GONE);

        //Show product cost if there is a registered cost and if the user is admin
        if (user.getAdmin()) {
            if (p.getCostProd() != null) {
                tvCusto.setText("Custo: " + NumberUtil.numberToCurrencyString(p.getCostProd()));
            } else {
                tvCusto.setText("Custo: R$0,00");
            }
        } else {
            tvCusto.setVisibility(View.GONE);
        }

        imgPromocao.setVisibility(View.GONE);

        // Without a positive minimum price, discount and price entry are disabled, so no minimum
        // check can be triggered by typing.
        if (productPriceMin == null || productPriceMin <= 0) {
            tfDesconto.setEnabled(false);
            tfDesconto.setVisibility(View.GONE);
            if (tvDesconto != null) tvDesconto.setVisibility(View.GONE);
            tfPreco.setEnabled(false);
        }

        // Inicializa o cliente pelo código do pedido ou, se vazio, pelo id
        Log.e("ped clicod", "pedido.getClienteCodigo()..... " + StringUtil.isNullOrEmpty(pedido.getClienteCodigo()));

        if (!StringUtil.isNullOrEmpty(pedido.getClienteCodigo())) {
            Log.e("ClienteCodigo", "ClienteCodigo........" + pedido.getClienteCodigo());

            cli = Cliente.findByCodigo(pedido.getClienteCodigo());
        } else {
            Log.e("ClienteId", "ClienteId........" + pedido.getClienteObjectId());

            cli = Cliente.findById(pedido.getId());
        }
        // The customer loaded here supplies the state and category for every tax lookup that
        // follows.
        cliente = cli;

        Log.e("trib", "1 - trib L2442:::: " + p.getCode());
        // The tax rule is looked up only when the product has at least one tax code.
        if (!StringUtil.isNullOrEmpty(p.getCodProdutoTrib()) || !StringUtil.isNullOrEmpty(p.getCodRefTrib())) {
            trib = Tributacao.findByTributProduct(p.getCode(), p.getCodProdutoTrib(), p.getCodRefTrib(), cliente.getUf(), cliente.getCategoria());
        }

        isNullObject(this.trib);
        Log.e("CHAMADA", "1 - CHAMADA L2445");
        if (this.trib != null) {

            tvProduto.setText(p.getDescricao());
            tvPercIcms.setText("Perc ICMS: " + trib.getPercICMS().toString());
            tvPercIpi.setText("Perc IPI: " + trib.getPercIPI().toString());
            tvPercMva.setText("Perc MVA: " + trib.getPercMVA().toString());
            tvPercIcmsDest.setText("Perc ICMS Dest: " + trib.getPercICMSDest().toString());

            tvCusto.setText("Custo: " + NumberUtil.numberToCurrencyString(p.getCostProd()));

            if (prefs.getFlavorAppValue().equals("neosimportadora")) {
                tvIcmsStLb.setText("IPI: ");
                tvIpiLb.setText("ICMSST: ");
            }

            System.out.println("p.getCodigo()>> " + p.getCodigo());
            System.out.println("p.getCode()>> " + p.getCode());
            System.out.println("p.getCodProdutoTrib()>> " + p.getCodProdutoTrib());
            System.out.println("p.getCodRefTrib()>> " + p.getCodRefTrib());
            System.out.println("cliente.getUf()>> " + cliente.getUf());
            System.out.println("cliente.getCategoria()>> " + cliente.getCategoria());

        } else {
            Log.e("ERRO1>>", "NÃO HA TRIBUTAÇÃO PARA ESTE PRODUTO E ESTADO.");
        }

        //Verifica se Foi cadastrado algum tipo de Pedido e valida seu funcionamento
        if (prefs.getEnableOrderTypeFunctionality() && pedido.getTipoCustomizado() != null && !pedido.getTipoCustomizado().isEmpty()) {

            //Instanciar tipo atraves do código existente em: pedido.getTipoCustomizado()
            PedidoTipo pedidoTipoCustomizado = PedidoTipo.getByCode(pedido.getTipoCustomizado());
            if (pedidoTipoCustomizado.getEsconderValor()) {
                tfPreco.setVisibility(View.GONE);
                if (tvPrecoTitle != null) tvPrecoTitle.setVisibility(View.GONE);
                if (lyPrecoInform != null) lyPrecoInform.setVisibility(View.GONE);
                if (lyTotalInform != null) lyTotalInform.setVisibility(View.GONE);
                if (lyTotalDescontoInform != null) lyTotalDescontoInform.setVisibility(View.GONE);
            }

            // Hiding values also hides the discount, since a discount only makes sense next to a
            // price.
            if (pedidoTipoCustomizado.getEsconderValor() || pedidoTipoCustomizado.getEsconderDesconto()) {
                tfDesconto.setVisibility(View.GONE);
                if (tvDesconto != null) tvDesconto.setVisibility(View.GONE);
            }

            if (pedidoTipoCustomizado.getEsconderObs()) {
                tfObs.setVisibility(View.GONE);
                if (tvObs != null) tvObs.setVisibility(View.GONE);
            }

        }

        //configura quantidade de devolucao
        if (prefs.getEnableOrderUpdateFromClientFunctionality()) {
            // These counters are zeroed here so the sums at 456 cannot unbox null while this mode
            // is on.
            devQtdOriginal = 0.0;
            devQtdDevolucao = 0.0;
            devQtdDevolucaoNota = 0.0;

            if (tvDesconto != null) tvDesconto.setVisibility(View.GONE);
            tfDesconto.setVisibility(View.GONE);

            if (tvPrecoTitle != null) tvPrecoTitle.setVisibility(View.GONE);
            tfPreco.setVisibility(View.GONE);

            btnAdd.setVisibility(View.GONE);
            btnRemove.setVisibility(View.GONE);

            addRemoveButtonListener(btnAddDevolucao, tfQtdDevolucao, "add");
            addRemoveButtonListener(btnRemoveDevolucao, tfQtdDevolucao, "remove");
            addRemoveButtonListener(btnAddDevolucaoNota, tfQtdDevolucaoNota, "add");
            addRemoveButtonListener(btnRemoveDevolucaoNota, tfQtdDevolucaoNota, "remove");

            if (item.getQuantidadeDevolvida() != null && item.getQuantidadeDevolvida() > 0) {
                tfQtdDevolucao.setText(item.getQuantidadeDevolvida().toString());
            }

            if (item.getQuantidadeDevolvidaNota() != null && item.getQuantidadeDevolvidaNota() > 0) {
                tfQtdDevolucaoNota.setText(item.getQuantidadeDevolvidaNota().toString());
            }

            // The last argument tells the listener which return counter the field feeds.
            qtdDevolucaoTextChangedListener(tfQtdDevolucao, tfQtd, tvQuantidade, "semnota");
            qtdDevolucaoTextChangedListener(tfQtdDevolucaoNota, tfQtd, tvQuantidade, "nota");

        } else {
            if (lyQtdDevolucao != null) lyQtdDevolucao.setVisibility(View.GONE);
            if (lyQtdDevolucaoNota != null) lyQtdDevolucaoNota.setVisibility(View.GONE);
            if (lyPrecoInform != null) lyPrecoInform.setVisibility(View.GONE);
        }


        //Configura Unidades dos Produtos
        if (!prefs.getEnableOrderProductUnitAmountFunctionality()) {
            lyUnidadeQtd.setVisibility(View.GONE);
        } else {
            // unitsQtdList is loaded only when the unit feature is on. The picker and the unit
            // watcher that read it are only reachable then, because the unit block is hidden
            // otherwise.
            unitsQtdList = UnidadeQuantidade.getAll();
            Log.e("L2577", "Print List to toString unitsQtdList:::::: " + unitsQtdList.toString());
            Log.e("L2578", "Print toString p.getCode():::::: " + p.getCode());

            // The guard tests the unit code, but the match uses the unit id. The first unit whose
            // id matches supplies the description.
            if (item.getQuantidadeUnidadeCodigo() != null && !item.getQuantidadeUnidadeCodigo().isEmpty()) {
                Log.e("if...", "item.getIdUnidade()::::::::::::::::::::: " + item.getIdUnidade());

                for (UnidadeQuantidade u : unitsQtdList) {
                    Log.e("if-for...", "u.getId()::::::::::::::::::::: " + u.getId());

                    if (String.valueOf(u.getId()).equals(item.getIdUnidade())) {

                        Log.e("getDesc", "u.getDescricao()::::::::::::::::::::: " + u.getDescricao());
                        tfUnidadeQtd.setText(u.getDescricao());
                        break;
                    }
                }
            }
        }

        // Quantity is typed only for a plain item outside return mode. Otherwise the quantity is
        // shown as read-only text.
        if (itemVariante == null && !prefs.getEnableOrderUpdateFromClientFunctionality()) {
            tvQuantidade.setVisibility(View.GONE);
            addRemoveButtonListener(btnAdd, tfQtd, "add");
            addRemoveButtonListener(btnRemove, tfQtd, "remove");
        } else {
            lyQtd.setVisibility(View.GONE);
            tfQtd.setEnabled(false);

            tvQuantidade.setText("Quantidade Total: " + item.getQuantidade().toString());

        }

        if (p.getQuantidadeMin() != null && p.getQuantidadeMin().intValue() > 0) {
            tvQuantidadeSug.setText("Quantidade Sugerida: " + p.getQuantidadeMin().toString());
        } else {
            tvQuantidadeSug.setVisibility(View.GONE);
        }

        // Types "p" and "a" hide stock. Type "v" shows it and needs selectedProdutoEstoque set.
        // Other types keep the layout's default.
        if (pedido.getTipo().equals("p") || pedido.getTipo().equals("a")) {
            tvTitleEstoque.setVisibility(View.GONE);
            tvEstoque.setVisibility(View.GONE);

        } else if (pedido.getTipo().equals("v")) {
            tvEstoque.setText(selectedProdutoEstoque.getQuantidadeString());
        }

        // item.getQuantidade() is unboxed here, so it must be non-null.
        if (item.getQuantidade() > 0) {
            tfQtd.setText(item.getQuantidade().toString());
            devQtdOriginal = item.getQuantidade();
        }

        if (item.getQuantidadeDevolvida() != null && item.getQuantidadeDevolvida() >= 0) {
            devQtdDevolucao = item.getQuantidadeDevolvida();
        }

        if (item.getQuantidadeDevolvidaNota() != null && item.getQuantidadeDevolvidaNota() >= 0) {
            devQtdDevolucaoNota = item.getQuantidadeDevolvidaNota();
        }

        // The stored item quantity excludes returns, so the returned amounts are added back to get
        // the original. Example: stored 8, returned 2 without invoice and 1 with invoice, gives
        // "Quantidade (11.0 - 3.0): 8.0". Both counters are null-checked because they are only
        // zeroed in return mode.
        if (devQtdDevolucao != null && devQtdDevolucaoNota != null && (devQtdDevolucao > 0 || devQtdDevolucaoNota > 0)) {
            devQtdOriginal = devQtdOriginal + (devQtdDevolucao + devQtdDevolucaoNota);

            tvQuantidade.setText("Quantidade (" + String.valueOf(devQtdOriginal) + " - " +
                    String.valueOf(devQtdDevolucao + devQtdDevolucaoNota) + "): " +
                    String.valueOf(devQtdOriginal - (devQtdDevolucao + devQtdDevolucaoNota)));
        }

        tvProduto.setText(p.getDescricao());
        tvCodigo.setText("Cod.: " + p.getCodigo());

        if (p.getReferencia() != null) {
            if (!p.getReferencia().isEmpty()) {
                tvReferencia.setVisibility(View.VISIBLE);
                tvReferencia.setText("Ref.: " + p.getReferencia());
            } else {
                tvReferencia.setVisibility(View.GONE);
            }
        } else {
            tvReferencia.setVisibility(View.GONE);
        }

        Log.e("PAL2669", "entrou.............................");
        // A new item, one without an id, starts at the product price. A saved item shows its
        // stored price.
        if (item == null || item.getId() == null) {
            tfPreco.setText(NumberUtil.numberToStringIntl(productPrice));
        } else {
            tfPreco.setText(NumberUtil.numberToStringIntl(item.getPreco()));

            // A stored discount wins. Otherwise the percentage is derived from the price
            // difference. Example: product 50 and item 40 give (10 × 100) / 50 = 20.
            if (item.getDesconto() != null && item.getDesconto() > 0) {
                tfDesconto.setText(NumberUtil.numberToStringIntl(item.getDesconto()));
            } else if (item.getPreco() < p.getPreco()) {
                Double percent = ((p.getPreco() - item.getPreco()) * 100) / p.getPreco();

                if (percent != null) {
                    tfDesconto.setText(NumberUtil.numberToStringIntl(percent));
                }
            }

        }

        tvPreco.setText(NumberUtil.numberToCurrencyString(Double.parseDouble(tfPreco.getText().toString())));
        tvPreco.setText(NumberUtil.numberToCurrencyString(Double.parseDouble("0.00")));

        // With the division feature, quantity and price come from the variants, so both fields are
        // locked.
        if (prefs.getEnableOrderProductDivisionFunctionality()) {

            //Desativando preco e quantidade para computar individualmente
            tfQtd.setEnabled(false);
            tfPreco.setEnabled(false);

            //Soma dos valores instanciados na lista para mostrar no modal em tempo real
            variantesQtdDouble = 0.00;

            // The total quantity is the sum of valorInicial × valorFinal over the variants where
            // both are non-null and not negative. Example: variants (2 × 3) and (1 × 4) give 10.
            // listVariantes must be non-null whenever the division feature is on.
            for (PedidoItemVariante iv : listVariantes) {
                if (iv.getValorInicial() != null && iv.getValorInicial() >= 0 && iv.getValorFinal() != null && iv.getValorFinal() >= 0) {
                    variantesQtdDouble = variantesQtdDouble + (iv.getValorInicial() * iv.getValorFinal());
                }
            }

            // A variant without an id is added on top of the list sum. Its two values are unboxed
            // without a null check, so both must be set.
            if (itemVariante != null && itemVariante.getId() == null) {
                variantesQtdDouble = variantesQtdDouble + (itemVariante.getValorInicial() * itemVariante.getValorFinal());
            }


            // String.format without a Locale uses the default one, so this prints "10,000" rather
            // than "10.000" when the device locale uses a comma.
            tvQuantidade.setText("Quantidade Total: " + String.format("%.3f", variantesQtdDouble));

            //Recebendo Preço
            double preco = Double.parseDouble(tfPreco.getText().toString());
            //Recebendo Desconto
            double percDesconto = calculoPercDesconto(getValorProdutoListaPreco(p.getCodigo()), preco);
            //Recebendo Custo
            double custo = p.getCostProd();
            //Recebendo Unidades/ Quantidade
            double quantidade = Double.parseDouble(tfQtd.getText().toString());
            //Recebendo Desconto
            double desconto = Double.parseDouble(tfDesconto.getText().toString());
            //Realizando o calculo do Mix
            double mix = calculoMix(custo, quantidade, preco, desconto);

            //Exibindo Total do Pedido
            tvTotal.setText(NumberUtil.numberToStringIntl(variantesQtdDouble * unitQtdCurrent * preco + ipiTotal * icmsStTotal));
            //Exibindo Desconto
            tvDescontoPerc.setText(NumberUtil.numberToStringIntPerc(percDesconto) + "%");
            //Exibindo Markup
            tvMarkup.setText(NumberUtil.numberToStringIntPerc(mix) + "%1");
            //Exibindo IPI
            tvIPI.setText(NumberUtil.numberToStringIntl(item.getIPI()));
            //Exibindo ICMSST
            tvICMSST.setText(NumberUtil.numberToStringIntl(item.getICMSST()));

        } else {
            tvTotal.setText(item.getTotalString()); //Atenção para visualização do valor total digitação no modal de produtos
            //Exibindo Desconto individual
            if (p.getPreco() == item.getPreco()) {
                tvDescontoPerc.setText("0.0%");
            } else {
                //Recebendo Preço
                double preco = Double.parseDouble(tfPreco.getText().toString());
                //Receber Preço de Lista
                double precoLista = getValorProdutoListaPreco(p.getCodigo());
                //Recebendo Desconto
                double percDesconto = calculoPercDesconto(precoLista, preco);

                // This is an exact double comparison, so a price that differs from the list price
                // only by rounding shows a non-zero discount.
                if (preco == precoLista) {
                    tvDescontoPerc.setText("0.00%");
                } else {
                    tvDescontoPerc.setText(NumberUtil.numberToStringIntPerc(percDesconto) + "%");
                }
            }
            //Exibindo IPI
            tvIPI.setText(NumberUtil.numberToStringIntl(item.getIPI()));
            //Exibindo ICMS ST
            tvICMSST.setText(NumberUtil.numberToStringIntl(item.getICMSST()));
            //Verifica se o custo do item é maior que zero.
            if (item.getCostProd() == null || item.getCostProd() <= 0) {

                tvMarkup.setText("0.0%2");

            } else {

                //Receber Custo Produto
                Double custo = p.getCostProd();
                //Recebendo Preço
                Double preco = Double.parseDouble(tfPreco.getText().toString());
                //Recebendo Unidades/ Quantidade
                Double qtd = Double.parseDouble(tfQtd.getText().toString());
                //Realizando o calculo do Mix
                double mix = calculoMix(custo, qtd, preco, 0.0);

                //Exibindo Markup
                tvMarkup.setText(NumberUtil.numberToStringIntPerc(mix) + "%3");
            }
        }

        tfObs.setText(item.getObs());

        // Dialog alert confirm/cancel button
        builder.setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Overridden after show() so the dialog only closes when the input is accepted
            }
        });

        // Cancelling shows the calling dialog again, if one was given.
        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (d != null) {
                    d.show();
                }
            }
        });

        // Creates the dialog
        final AlertDialog dialog = builder.create();

        // Keeps the keyboard hidden when the modal opens
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                // Inside this callback d is the dialog being shown, not the method parameter, so
                // the outer dialog is used to reach the window.
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        });

        // Displays dialog
        dialog.show();

        // getButton returns null until the dialog has been shown, so this listener is attached
        // after show(). Setting our own View.OnClickListener replaces the default handler that
        // would dismiss the dialog, so it closes only through the dismiss() call at the end, and
        // every early return leaves it open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Log.i("L3034", "Confirmou click button..................................");
                Log.i("L3035", "Stock é.................................. " + p.getStock());
                Log.i("L3036", "tfQtd é.................................. " + tfQtd.getText().toString());
                Log.i("L3037", "filialEscolhidaFlag é.................................. " + filialEscolhidaFlag);
                Log.i("L3038", "tipoFilial.getCodFilial é.................................. " + pedidoTipoCustomizado.getCodfilial());

                String qtdStr = tfQtd.getText().toString().trim();
                if (!qtdStr.isEmpty() && pedidoTipoCustomizado.getCodfilial().equals("100") || pedidoTipoCustomizado.getCodfilial().equals("300")) {
                    try {
                        double qtdDigitada = Double.parseDouble(qtdStr);
                        double estoque = p.getStock();

                        if (qtdDigitada > estoque) {
                            SimpleAlert.showSimpleAlert(ProdutosActivity.this, "Atenção", "Quantidade não permitida.", "OK");
                            return; // Bloqueia o fechamento do dialog
                        }
                    } catch (NumberFormatException e) {
                        SimpleAlert.showSimpleAlert(ProdutosActivity.this, "Erro", "Digite um valor válido.", "OK");
                    }
                }

                // Only the value 33 selects the alternate tax computation, and these flavors are
                // set to 3.
                if (prefs.getFlavorAppValue().equalsIgnoreCase("neosimportadora")) {
                    paramRegimeTributario = 3;
                } else if (prefs.getFlavorAppValue().equalsIgnoreCase("premiumtintas")) {
                    paramRegimeTributario = 3;
                }

                // Both fields must be non-empty and not a bare "." before parsing. Otherwise
                // addItem receives zero quantity, price, discount and cost with an empty unit and
                // observation, and the dialog still closes.
                if (!tfQtd.getText().toString().isEmpty() && !tfPreco.getText().toString().isEmpty() &&
                        !tfQtd.getText().toString().equals(".") && !tfPreco.getText().toString().equals(".")) {
                    Double desconto = 0.0;
                    String descontoStr = tfDesconto.getText().toString();
                    if (!descontoStr.isEmpty()) {
                        desconto = Double.parseDouble(descontoStr);
                    }

                    //Recebe Custo
                    Double custo = p.getCostProd();
                    //Recebe Preço
                    Double preco = Double.parseDouble(tfPreco.getText().toString());
                    //Recebe Qtd
                    Double qtd = Double.parseDouble(tfQtd.getText().toString());

                    // The taxes computed in this block are only logged. addItem does not receive
                    // them.
                    if (!StringUtil.isNullOrEmpty(p.getCodProdutoTrib()) || !StringUtil.isNullOrEmpty(p.getCodRefTrib())) {
                        trib = Tributacao.findByTributProduct(p.getCode(), p.getCodProdutoTrib(), p.getCodRefTrib(), cliente.getUf(), cliente.getCategoria());
                    }
                    Log.e("CHAMADA", "2 - CHAMADA L2756");
                    if (trib != null) {

                        // With a quantity of 1.0 this computes the taxes for a single unit.
                        Double baseCalc = baseCalculo(1.0, preco, 0.0);
                        Double icms = calculoIcms(trib.getPercICMS(), baseCalc);
                        Double ipi = calculoIpi(trib.getPercIPI(), baseCalc);
                        Double icmsSt = calculoIcmsSt(baseCalc, icms, ipi, trib.getPercMVA(), trib.getPercICMSDest());

                        System.out.println("dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()");

                        Log.e("icms-L2447", "icms calculado::: " + icms);
                        Log.e("ipi-L2448", "ipi calculado::: " + ipi);
                        Log.e("icmsSt-L2449", "icmsSt calculado::: " + icmsSt);

                    } else {
                        Log.e("ERRO2>>", "NÃO HA TRIBUTAÇÃO PARA ESTE PRODUTO E ESTADO.");
                    }

                    Double qtdInt = Double.valueOf(tfQtd.getText().toString());
                    String qtdUnit = tfUnidadeQtd.getText().toString();
                    String obs = tfObs.getText().toString();
                    calculoMix(p.getCostProd(), qtdInt, preco, desconto);
                    //Recebendo Preço de Lista
                    Double precoLista = getValorProdutoListaPreco(p.getCodigo());
                    //Recebendo Desconto
                    Double descontoPerc = calculoPercDesconto(precoLista, preco);

                    // The discount passed to addItem is derived from the list price and the
                    // entered price, not read from tfDesconto. For order types other than "v", "p"
                    // and "a", nothing is added but the dialog still closes.
                    if (pedido.getTipo().equals("v")) {


                        // Returning here keeps the dialog open with the error shown on the
                        // quantity field.
                        if (qtd > selectedProdutoEstoque.getQuantidade()) {
                            tfQtd.setError("Quantidade indisponível");
                            return;
                        } else {
                            tfQtd.setError(null);
                            addItem(p, item, qtdInt, qtdUnit, preco, descontoPerc, custo, obs);
                        }

                    } else if (pedido.getTipo().equals("p") || pedido.getTipo().equals("a")) {
                        addItem(p, item, qtdInt, qtdUnit, preco, descontoPerc, custo, obs);
                    }
                } else {
                    addItem(p, item, 0.0, "", 0.0,
                            0.0, 0.0, "");
                }

                dialog.dismiss();
            }
        });

        tfPreco.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                if (prefs.getFlavorAppValue().equalsIgnoreCase("neosimportadora")) {
                    paramRegimeTributario = 3;
                }

                if (prefs.getFlavorAppValue().equalsIgnoreCase("premiumtintas")) {
                    paramRegimeTributario = 3;
                }

                if (!text.toString().isEmpty() && !text.toString().equals(".")) {


                    double preco = Double.parseDouble(text.toString());
                    // A price of zero or below skips both the minimum check and the recalculation.
                    // The confirm button keeps whatever enabled state it had before.
                    if (preco > 0) {
                        // productPriceMin is unboxed here. Step 276 disables typing when it is
                        // null or not positive, but tfPreco can still be changed through setText
                        // from the discount watcher or the unit picker.
                        if (preco < productPriceMin) {
                            tfPreco.setError("Preço não permitido");
                            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                        } else {
                            tfPreco.setError(null);
                            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                        }

                        // variantesQtdDouble is only non-null once the division block at 499 has
                        // run.
                        if (prefs.getEnableOrderProductDivisionFunctionality()) {
                            if (variantesQtdDouble != null) {

                                //Recebendo Preço de Lista
                                Double precoLista = getValorProdutoListaPreco(p.getCodigo());
                                //Recebendo Desconto
                                Double descontoPerc = calculoPercDesconto(precoLista, preco);

                                //Receber Custo do Produto
                                double custo = p.getCostProd();
                                //Receber Quantidade Digitada
                                double quantidade = Double.parseDouble(tfQtd.getText().toString());
                                //Monta o Mix
                                double mix = calculoMix(custo, quantidade, preco, 0.0);

                                tvTotal.setText(NumberUtil.numberToStringIntl(variantesQtdDouble * unitQtdCurrent * preco + ipiTotal + icmsStTotal));
                                tvDescontoPerc.setText(NumberUtil.numberToStringIntPerc(descontoPerc) + "%");
                                tvMarkup.setText(NumberUtil.numberToStringIntPerc(mix));
                                tvIPI.setText(NumberUtil.numberToStringIntl(ipiTotal));
                                tvICMSST.setText(NumberUtil.numberToStringIntl(icmsStTotal));

                                // With variants, the total comes from the variant quantity and the
                                // per-keystroke tax lookup below is skipped.
                                return;
                            }
                        }

                        // The watcher reads tfQtd as well as the typed price, so both must hold a
                        // number here.
                        if (!tfQtd.getText().toString().isEmpty() && !tfPreco.getText().toString().equals(".") && !tfQtd.getText().toString().equals(".")) {

                            // The tax rule is looked up again on every price keystroke, and the
                            // result replaces the shared trib field that the quantity watcher
                            // uses.
                            trib = Tributacao.findByTributProduct(p.getCode(), p.getCodProdutoTrib(), p.getCodRefTrib(),
                                    cliente.getUf(), cliente.getCategoria());
                            Log.e("CHAMADA", "3 - CHAMADA L2856");
                            if (trib != null) {

                                //Recebendo Preço de Lista
                                Double precoLista = getValorProdutoListaPreco(p.getCodigo());
                                //Recebendo Desconto
                                Double descontoPerc = calculoPercDesconto(precoLista, preco);

                                //Calculos ICMS IPI ICMS ST
                                double baseCalc = baseCalculo(Double.parseDouble(tfQtd.getText().toString()) * unitQtdCurrent, preco, 0.0);
                                Double icms = calculoIcms(trib.getPercICMS(), baseCalc);
                                Double ipi = calculoIpi(trib.getPercIPI(), baseCalc);
                                Double icmsSt = calculoIcmsSt(baseCalc, icms, ipi, trib.getPercMVA(), trib.getPercICMSDest());

                                Log.e("ICMS-L2855", "ICMS CALCULADO: " + icms);
                                Log.e("IPI-L22856", "IPI CALCULADO: " + ipi);
                                Log.e("ICMSST-L2857", "ICMSST CALCULADO: " + icmsSt);


                                //Verificia se EH NEOS, segundo costumizacao
                                if (paramRegimeTributario == 33) {
                                    ipi = calculoTributacaoSimplesNacionalDiretoIcmsSt(baseCalc, icms, trib.getPercMVA(), trib.getAliquotaInterestadual());
                                }

                                Log.e("IPI-L2865", "IPI CALCULADO NEOS: " + ipi);
                                System.out.println("3 - tfPreco.addTextChangedListener(new TextWatcher() {");

                                Log.e("icms-L2867", "icms calculado::: " + icms);
                                Log.e("ipi-L2868", "ipi calculado::: " + ipi);
                                Log.e("icmsSt-L2869", "icmsSt calculado::: " + icmsSt);

                                //Receber Custo do Produto
                                double custo = p.getCostProd();
                                //Receber Quantidade Digitada
                                double quantidade = Double.parseDouble(tfQtd.getText().toString());
                                //Monta o Mix
                                double mix = calculoMix(custo, quantidade, preco, 0.0);

                                //Coloca o valor de ipi
                                tvIPI.setText(NumberUtil.numberToStringIntl(ipi));
                                tvICMSST.setText(NumberUtil.numberToStringIntl(icmsSt));

                                tvTotal.setText(NumberUtil.numberToStringIntl(Double.parseDouble(tfQtd.getText().toString()) * unitQtdCurrent * preco + ipiTotal +icmsSt));

                                Log.e("Total", "Total dos valores: " + tfQtd.getText() + " unitQtd - " + unitQtdCurrent + " preco - " + preco + " ipiTotal - " + ipiTotal + " Icmsst - " + icmsStTotal);


                                tvMarkup.setText(NumberUtil.numberToStringIntPerc(mix) + "%6");
                                //Verifica se o Preço digitado é igual ao Preço de Lista
                                if (preco == precoLista) {
                                    tvDescontoPerc.setText("0.00%");
                                }else {
                                    tvDescontoPerc.setText(NumberUtil.numberToStringIntPerc(descontoPerc) + "%");
                                }

                            } else { //sem tributação
                                //Recebendo Preço de Lista
                                Double precoLista = getValorProdutoListaPreco(p.getCodigo());
                                //Recebendo Desconto
                                Double descontoPerc = calculoPercDesconto(precoLista, preco);

                                //Receber Custo do Produto
                                double custo = p.getCostProd();
                                //Receber Quantidade Digitada
                                double quantidade = Double.parseDouble(tfQtd.getText().toString());
                                //Monta o Mix
                                double mix = calculoMix(custo, quantidade, preco, 0.0);

                                tvTotal.setText(NumberUtil.numberToStringIntl(Double.parseDouble(tfQtd.getText().toString()) * unitQtdCurrent * preco));
                                tvMarkup.setText(NumberUtil.numberToStringIntPerc(mix));

                                tvIPI.setText(NumberUtil.numberToStringIntl(item.getIPI()));
                                tvICMSST.setText(NumberUtil.numberToStringIntl(item.getICMSST()));

                                //Verifica se o Preço digitado é igual ao Preço de Lista
                                if (preco == precoLista) {
                                    tvDescontoPerc.setText("0.00%");
                                }else {
                                    tvDescontoPerc.setText(NumberUtil.numberToStringIntPerc(descontoPerc) + "%");
                                }


                            }
                        }
                    }
                } else {
                    tvTotal.setText(NumberUtil.numberToStringIntl(0.0));
                    tvDescontoPerc.setText(NumberUtil.numberToStringIntl(0.0));
                    tvMarkup.setText(NumberUtil.numberToStringIntl(0.0));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

        tfQtd.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {

                Log.i("METHOD...", "Clicado...............................................................");
                if (prefs.getFlavorAppValue().equalsIgnoreCase("neosimportadora")) {
                    paramRegimeTributario = 3;
                }

                if (prefs.getFlavorAppValue().equalsIgnoreCase("premiumtintas")) {
                    paramRegimeTributario = 3;
                }

                if (!text.toString().equals(".") && !text.toString().isEmpty()) {

                    // The typed quantity is rounded to two decimals in the default locale and
                    // converted back by swapping "," for ".". Example: "0.5" becomes ",50" in a
                    // comma locale because "#" allows no integer digit, then ".50", which parses
                    // to 0.5.
                    DecimalFormat decimalFormat = new DecimalFormat("#.00");

                    String qtdeNumberAsString = decimalFormat.format(Double.valueOf(text.toString()));
                    Double qtd = Double.valueOf(qtdeNumberAsString.replace(",", "."));

                    // A quantity of zero or below resets the total to 0 but still falls through to
                    // the tax block.
                    if (qtd > 0) {

                        // For sales type "v" the quantity is limited to the selected stock, and
                        // confirm stays disabled while it is exceeded.
                        if (pedido.getTipo().equals("v")) {
                            if (qtd > selectedProdutoEstoque.getQuantidade()) {
                                tfQtd.setError("Quantidade indisponível");
                                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                            } else {
                                tfQtd.setError(null);
                                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                            }
                        }

                        if (!tfPreco.getText().toString().isEmpty()) {
                            Double itemValue = Double.parseDouble(tfPreco.getText().toString());
                            System.out.println("itemValue................ " + itemValue);

                            // Example: 3 × unit 12 × 2.50 gives 90, before taxes are added at 979.
                            if (itemValue > 0) {
                                tvTotal.setText(NumberUtil.numberToStringIntl(
                                                qtd * unitQtdCurrent * itemValue)
                                );
                            }
                        }

                    } else {
                        tvTotal.setText(NumberUtil.numberToStringIntl(0.0));
                    }

                    String preco = tfPreco.getText().toString();
                    String desconto = tfDesconto.getText().toString();

                    if (desconto.isEmpty()) {
                    }

                    // For this flavor a unit must exist. uq is only filled at 1326, which needs
                    // the unit feature and a starting unit code. Clearing the field fires this
                    // watcher again with empty text, which resets the total to 0.
                    if (prefs.getFlavorAppValue().equalsIgnoreCase("bigbemfoods") && uq == null) {
                        SimpleAlert.showSimpleAlert(ProdutosActivity.this, "Atenção", "Produto não possuí Unidade cadastrada, cadastre no ERP.", "Continuar");
                        tfQtd.setText("");
                    } else {
                        if (prefs.getFlavorAppValue().equalsIgnoreCase("bigbemfoods")) {
                            // A unit quantity above the stock blocks the input before
                            // verifyQtdeAndStock runs. The return skips the tax recalculation.
                            if (uq.getQuantidade() > p.getStock()) {

                                SimpleAlert.showSimpleAlert(ProdutosActivity.this, "Atenção", "Saldo do produto menor do que sua unidade de peso.", "Continuar");
                                tfQtd.setText("");
                                return;
                            } else {

                                verifyQtdeAndStock(tfQtd, p, uq);
                            }

                        }

                        // trib is the shared field from the most recent lookup, made either at
                        // open or by the price or unit watchers. The tax block runs even when the
                        // quantity is 0, after the total has been reset.
                        if (trib != null && !preco.isEmpty()) {

                            //Recebendo Preço de Lista
                            Double precoLiquido = getValorProdutoListaPreco(p.getCodigo());
                            Double baseCalc = baseCalculo(qtd * unitQtdCurrent, Double.parseDouble(preco), 0.0);
                            Double icms = calculoIcms(trib.getPercICMS(), baseCalc);
                            Double ipi = calculoIpi(trib.getPercIPI(), baseCalc);
                            Double icmsSt = calculoIcmsSt(baseCalc, icms, ipi, trib.getPercMVA(), trib.getPercICMSDest());

                            Log.e("ICMS-L2964", "ICMS CALCULADO: " + icms);
                            Log.e("IPI-L2965", "IPI CALCULADO: " + ipi);
                            Log.e("ICMSST-L2966", "ICMSST CALCULADO: " + icmsSt);

                            //Verificia se EH NEOS, segundo costumizacao
                            if (paramRegimeTributario == 33) {
                                ipi = calculoTributacaoSimplesNacionalDiretoIcmsSt(baseCalc, icms, trib.getPercMVA(), trib.getAliquotaInterestadual());


                            }

                            Log.e("IPI-L2974", "IPI CALCULADO NEOS: " + ipi);
                            System.out.println("2 - tfQtd.addTextChangedListener(new TextWatcher() {");

                            Log.e("icms-L2979", "icms calculado::: " + icms);
                            Log.e("ipi-L2980", "ipi calculado::: " + ipi);
                            Log.e("icmsSt-L2981", "icmsSt calculado::: " + icmsSt);

                            // O texto pode vir com vírgula em vez de ponto
                            String precoRec = tfPreco.getText().toString();
                            Double precoDigitado = Double.parseDouble(precoRec.replace("R$", "").replace(",", "."));

                            String precoTotalizador = tvTotal.getText().toString();
                            // This reads back the total that was just written at 914 or 921 and
                            // adds the taxes to it. If the price is zero or below, 914 is skipped
                            // and the total left by the previous keystroke is reused. Because 914
                            // rewrites the base total before this runs, taxes are not added twice
                            // across keystrokes. Example: qty 2, unit 1, price 10 gives 20, then
                            // IPI 1 and ICMS ST 2.5 give 23.5. Stripping "R$" and swapping "," for
                            // "." only gives a parseable number when the shown text has at most
                            // one separator.
                            Double totalizador = Double.parseDouble(precoTotalizador.replace("R$", "").replace(",", "."));
                            totalizador = totalizador + ipi + icmsSt;


                            //Recebendo Desconto
                            Double descontoPerc = calculoPercDesconto(precoLiquido, precoDigitado);

                            //Receber Custo do Produto
                            double custo = p.getCostProd();
                            //Receber Quantidade Digitada
                            double quantidade = Double.parseDouble(tfQtd.getText().toString());
                            //Monta o Mix
                            double mix = calculoMix(custo, quantidade, Double.parseDouble(preco), 0.0);
                            tvMarkup.setText(NumberUtil.numberToStringIntPerc(mix) + "%7");

                            tvTotal.setText(NumberUtil.numberToStringIntl(totalizador));

                            tvIPI.setText(NumberUtil.numberToStringIntl(ipi));
                            tvICMSST.setText(NumberUtil.numberToStringIntl(icmsSt));

                            //Verifica se o preço liquido é <= ao preço digitado
                            if (precoLiquido <= precoDigitado) {
                                tvDescontoPerc.setText("0.00%");
                            } else {
                                tvDescontoPerc.setText(NumberUtil.numberToStringIntPerc(descontoPerc) + "%");
                            }
                        } else {
                            Log.e("ERRO3>>", "NÃO HA TRIBUTAÇÃO PARA ESTE PRODUTO E ESTADO.");
                        }
                    }
                } else {
                    tvTotal.setText(NumberUtil.numberToStringIntl(0.0));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

        // A long press opens the progressive discount editor. The quantity is truncated to an int,
        // so "2.9" counts as 2. The editor only opens when quantity and price are positive and the
        // price is not below the minimum.
        if (prefs.getEnableProductProgressiveDiscountFunctionality()) {
            tfDesconto.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Log.d("PERCENTUAL...", "PERCENTUAL EVENT...................................................");

                    int qtd = 0;
                    if (tfQtd != null && !tfQtd.getText().toString().isEmpty()) {
                        // A quantidade pode estar em formato decimal (ex.: "2.0")
                        qtd = (int) Double.parseDouble(tfQtd.getText().toString());
                    }

                    // This uses the price at open time, not the current text of tfPreco.
                    double price = productPrice;

                    if (qtd > 0 && price > 0 && productPriceMin != null && price >= productPriceMin) {
                        try {
                            // A temporary Pedido carries the item's five progressive discounts and
                            // its subtotal into ProgressiveDiscount. It is never attached to the
                            // current order.
                            Pedido pedidoAux = new Pedido();
                            pedidoAux.setDescontoProgressivo1(item.getDescontoProgressivo1());
                            pedidoAux.setDescontoProgressivo2(item.getDescontoProgressivo2());
                            pedidoAux.setDescontoProgressivo3(item.getDescontoProgressivo3());
                            pedidoAux.setDescontoProgressivo4(item.getDescontoProgressivo4());
                            pedidoAux.setDescontoProgressivo5(item.getDescontoProgressivo5());
                            pedidoAux.setSubTotal(item.getSubTotal());

                            new ProgressiveDiscount(ProdutosActivity.this, getResources(), tfDesconto, p.getDescricao(), pedidoAux, item);
                        } catch (Exception e) {
                        }
                    }
                    // Returning true consumes the long press, so no further long-click handling
                    // follows.
                    return true;
                }
            });
        }

        tfPreco.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                Log.e("ERR.Cod", "Produto Cód.... " + p.getCodigo());

                // priceListProducts must be non-null, because it is iterated on every price
                // change. This watcher only logs the entries whose product code matches the item.
                for (ListaPrecoProduto lpp : priceListProducts) {

                    if (lpp.getProduto().getCodigo().equals(item.getCodigo())) {
                        if (!lpp.getPreco().isNaN()) {
                            Log.d("DESC", "Cod Prod::::::" + "addItemREmoveAdd 4.4 " + lpp.getProduto().getCodigo() + " / " +
                                    "DESCRICAO::::::::   " + lpp.getProduto().getDescricao() + "   / " +
                                    "PRECO ORIGINAL lpp.getProduto().getPreco()::: " + lpp.getPreco()
                            );
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Turns a percentage into a price based on productPrice and writes it into tfPreco, which
        // fires the price watcher again and re-runs the minimum-price check there. Example:
        // productPrice 80 and discount 12.5 give 80 − 10 = 70, which is formatted as "70,00" or
        // "70.00", parsed back to 70.0 and set as "70.0". Clearing the field puts productPrice
        // back into tfPreco.
        tfDesconto.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {

                if (text != null && !text.toString().isEmpty() && productPrice != null) {


                    String descontoStr = tfDesconto.getText().toString();


                    // "," is accepted as a decimal separator by swapping it for "." before
                    // parsing.
                    if (descontoStr != null && !descontoStr.isEmpty() && !descontoStr.equals(".")) {
                        descontoStr = descontoStr.replace(",", ".");


                        Log.d("DESCONTOSTR", "DESCONTOSTR::::::::::::::::: " + descontoStr);



                        Log.d("PRODUCTPRICE", "PRODUCTPRICE::::::::::::::::: " + productPrice);


                        double descontoParse = Double.parseDouble(descontoStr);
                        double discount = (descontoParse / 100) * productPrice;

                        double price = productPrice - discount;

                        DecimalFormat decimalFormat = new DecimalFormat("#.00");
                        String d = decimalFormat.format(price).replace(",", ".");
                        price = Double.valueOf(d);
                        Log.d("priceformat", "price format new:::::::::::::::::::::::: " + price);


                        int grupoSecao = 999;
                        int ramoPosicaoArray = 999;
                        Log.d("FLAVOR", "FLAVOR VALUE::::::::::::::::::::::::::::::::: " + prefs.getFlavorAppValue());

                        if (prefs.getFlavorAppValue().equalsIgnoreCase("regiamar") || prefs.getFlavorAppValue().equalsIgnoreCase("devregiamar")) {

                            grupoSecao = getGrupoSecao(grupoSecao, p);
                            Log.d("grupoSecao", "grupoSecao............................... " + grupoSecao);
                            ramoPosicaoArray = getRamoPosicaoArray(ramoPosicaoArray);
                            Log.d("PARAM REG", " RAMO................. |  " + ramoPosicaoArray + " | GRUPO........................ " + grupoSecao);
                            Float descontoNovoRegiamar = selecionaDescontoDaTabelaRegiamar(ramoPosicaoArray, grupoSecao);
                            Log.e("descontonovoc", "descontoNovoRegiamar......... " + descontoNovoRegiamar + "   codigo..... " + p.getCodigo());

                            Log.d("DESCONTO::: ", "DESCONTO descontoStr :::: " + Float.parseFloat(descontoStr) + " / descontoNovoRegiamar::: " + descontoNovoRegiamar);
                            // A discount above the table value disables confirm and leaves tfPreco
                            // unchanged. Only an accepted discount rewrites the price.
                            if (Float.parseFloat(descontoStr) > descontoNovoRegiamar ) {
                                tfDesconto.setError("Desconto não permitido");
                                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                            }else {
                                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                                tfDesconto.setError(null);
                                Log.d("NAO ENTROU", "NÃO ENTROU E AI:::::::::: " + String.valueOf(price).toString());
                                tfPreco.setText(String.valueOf(price));
                            }
                        } else {
                            // Outside those flavors, a discount that would push the price below
                            // the minimum disables confirm and leaves tfPreco unchanged.
                            if (String.valueOf(price) != null && price < productPriceMin) {
                                tfDesconto.setError("Desconto não permitido");
                                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                            } else {
                                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                                tfDesconto.setError(null);
                                tfPreco.setText(String.valueOf(price));
                            }
                        }

                    }
                } else if (productPrice != null) {
                    tfPreco.setText(productPrice.toString());
                }

            }
                // Both arguments are 1-based: 1 reads index 0. A value of 0 or below, or one past
                // the table size, throws ArrayIndexOutOfBoundsException.
                public Float selecionaDescontoDaTabelaRegiamar(int grupo, int desconto){
                    int grupoIndex = grupo;
                    int descontoIndex = desconto;
                    return DESCONTO_MULTI[grupoIndex-1][descontoIndex-1];
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
            }
        });

        //produto com lista de desconto exclusivo
        if (prefs.getEnableProductListDiscountFunctionality()) {

            if (listDiscountValue != null && listDiscountValue > 0)
                tfDesconto.setText(listDiscountValue.toString());
        }

        // Picker rows are built as "codigo - quantidade", with "   R$" plus the EAN price appended
        // when that price is above zero. The selection handler at 1224 and the unit watcher at
        // 1260 find the unit by rebuilding the same text, so all three formats must change
        // together.
        tfUnidadeQtd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog.Builder builderSingle = new AlertDialog.Builder(ProdutosActivity.this);
                builderSingle.setTitle("Selecione uma unidade");

                final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(ProdutosActivity.this, android.R.layout.select_dialog_singlechoice);

                Log.e("L3326.", "p.getCode()...... " + p.getCode());
                Log.e("L3327.", "p.getUnidade()...... " + p.getUnidade());
                Log.e("L3328.", "p.getUnidadeCodigoInicio()...... " + p.getUnidadeCodigoInicio());
                Log.e("L3329.", "u.unitsQtdList...... " + unitsQtdList.size());

                for (UnidadeQuantidade u : unitsQtdList) {
                    Log.e("L3326.", "u.getDescricao...... " + u.getDescricao());
                }

                Log.e("FOR", " Depois do FOR L3359....................");

                for (UnidadeQuantidade u : unitsQtdList) {
                    // Units with a positive EAN price show it in the list so the user can see the
                    // price that will replace the typed one.
                    if (u.getEanPrice() != null && u.getEanPrice() > 0) {

                        Log.e("L3340.", "u.getDescricao...... " + u.getDescricao());

                        arrayAdapter.add(u.getCodigo() + " - " + u.getQuantidade() + "   R$" + u.getEanPrice());
                    } else {
                        arrayAdapter.add(u.getCodigo() + " - " + u.getQuantidade());
                        Log.e("CLICK", "SELECIONE UMA UNIDADE CLICADO...... " + u.getQuantidade());
                    }
                }

                builderSingle.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Log.e("L3360", "unitsQtdList.size().... " + unitsQtdList.size());

                        String strName = arrayAdapter.getItem(which);
                        for (UnidadeQuantidade u : unitsQtdList) {
                            if (strName.equals(u.getCodigo() + " - " + u.getQuantidade())
                                    || strName.equals(u.getCodigo() + " - " + u.getQuantidade() + "   R$" + u.getEanPrice())) {
                                // The quantity is re-read from storage by id rather than taken
                                // from the listed unit.
                                item.setQuantidadeUnidade(
                                        UnidadeQuantidade.findById(u.getId().toString()).getQuantidade());

                                item.setQuantidadeUnidadeCodigo(u.getCodigo());

                                item.setIdUnidade(u.getId().toString());

                                tfUnidadeQtd.setText(item.getQuantidadeUnidadeCodigo() + " - " + item.getQuantidadeUnidade());

                                // An EAN price replaces the typed price and shows the promotion
                                // icon. That setText fires the price watcher, which re-checks the
                                // minimum.
                                if (u.getEanPrice() != null && u.getEanPrice() > 0) {
                                    tfPreco.setText(u.getEanPrice().toString());
                                    imgPromocao.setVisibility(View.VISIBLE);
                                }

                                break;
                            }
                        }
                        dialog.dismiss();
                    }
                });
                builderSingle.show();

            }
        });

        tfUnidadeQtd.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                Log.e("METHOD...", "AO ENTRAR NO MODAL tfUnidadeQtd.addTextChangedListner...................... " + tfUnidadeQtd.getText());

                if (!text.toString().isEmpty()) {

                    for (UnidadeQuantidade u : unitsQtdList) {

                        // Only the plain "codigo - quantidade" form matches here. A row chosen
                        // with an EAN price suffix is written back at 1233 without the suffix, so
                        // it still matches.
                        if (text.toString().equals(u.getCodigo() + " - " + u.getQuantidade().toString())) {
                            unitQtdCurrent =
                                    UnidadeQuantidade.findById(u.getId().toString()).getQuantidade();

                            Log.i("INFO-L3448", "unitQtdCurrent.......................... " + unitQtdCurrent);
                            break;
                        }
                    }

                    Log.e("METHOD...-L3454", "unitQtdCurrent.......................... " + unitQtdCurrent);

                    UnidadeQuantidade uq2 = UnidadeQuantidade.findByCodigo(p.getCode());
                    unitQtdCurrent = uq2.getQuantidade();

                    if (unitQtdCurrent != null && unitQtdCurrent > 0 &&
                            !tfPreco.getText().toString().isEmpty() && !tfPreco.getText().toString().equals(".")) {

                        double preco = Double.parseDouble(tfPreco.getText().toString());

                        // With variants, the unit change recomputes the total from the variant
                        // quantity, without taxes.
                        if (prefs.getEnableOrderProductDivisionFunctionality() && variantesQtdDouble != null) {
                            tvTotal.setText(NumberUtil.numberToStringIntl(variantesQtdDouble * unitQtdCurrent * preco));
                        } else if (!tfQtd.getText().toString().isEmpty()) {

                            // The tax rule is refreshed here too, and the result replaces the
                            // shared trib field.
                            trib = Tributacao.findByTributProduct(p.getCode(), p.getCodProdutoTrib(), p.getCodRefTrib(),
                                    cliente.getUf(), cliente.getCategoria());
                            Log.e("CHAMADA", "4 - CHAMADA L3386");
                            if (trib != null) {

                                double baseCalc = baseCalculo(Double.parseDouble(tfQtd.getText().toString()) * unitQtdCurrent, preco, 0.0);
                                Double icms = calculoIcms(trib.getPercICMS(), baseCalc);
                                Double ipi = calculoIpi(trib.getPercIPI(), baseCalc);
                                Double icmsSt = calculoIcmsSt(baseCalc, icms, ipi, trib.getPercMVA(), trib.getPercICMSDest());

                                Log.e("ENTROU", "ENTROU");

                                // The total is quantity × unit × price plus IPI and ICMS ST.
                                // Example: 2 × 6 × 5 = 60, and with IPI 3 and ICMS ST 1.5 the
                                // total is 64.5.
                                tvTotal.setText(NumberUtil.numberToStringIntl(Double.parseDouble(tfQtd.getText().toString()) * unitQtdCurrent * preco + ipi + icmsSt));

                                tvIPI.setText(NumberUtil.numberToStringIntl(ipi));
                                tvICMSST.setText(NumberUtil.numberToStringIntl(icmsSt));
                            } else {
                                tvTotal.setText(NumberUtil.numberToStringIntl(Double.parseDouble(tfQtd.getText().toString()) * unitQtdCurrent * preco));
                            }
                        }

                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // The starting unit is set last, after every watcher is registered. The setText below
        // therefore fires the unit watcher and recomputes the totals with the unit multiplier in
        // place.
        try {
            if (prefs.getEnableOrderProductUnitAmountFunctionality() && p.getUnidadeCodigoInicio() != null) {
                Log.e("Quantidade", "QuantidadeInicio antes de buscar::: " + p.getUnidadeCodigoInicio());
                Log.e("Quantidade", "QuantidadeInicio antes de buscar p.getCode()::: " + p.getCode());
                Log.e("Stock", "Stock::::::::: " + p.getStock());


                uq = UnidadeQuantidade.findByCodigo(p.getCode());

                if (uq != null && uq.getDescricao() != null) {
                    tfUnidadeQtd.setText(uq.getCodigo() + " - " + uq.getQuantidade());

                    Log.e("IDUnid", "ID Unidade...................... " + item.getIdUnidade());
                    Log.e("IDfindBy", "uq.findById...................... " + UnidadeQuantidade.findById(item.getIdUnidade()).getQuantidade());

                    if (item.getIdUnidade() != null) {
                        tfUnidadeQtd.setText(uq.getCodigo() + " - " + uq.getQuantidade());
                    }
                }

            }


        } catch (Exception e) {
        }
    }
}
