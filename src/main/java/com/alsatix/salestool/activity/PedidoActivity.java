/*
 * Lets a user create, resume, view and submit one sales order. On creation it loads the order
 * named by the intent id, recovers a leftover draft, or builds and saves a new draft, then fills
 * the form and wires pickers that write straight into the shared `pedido` object. `refresh` totals
 * the order's items, copies the totals onto the order and saves it; it runs on resume and on every
 * edit of the discount field. `salvar` runs a chain of required-field checks before `saveOrder`
 * clears the draft flag, deducts stock for "v" orders and optionally uploads through
 * `SyncService`. Other paths email the order, render it to an HTML print file through a Velocity
 * template, store the last known location through Google Play services, and fetch the customer's
 * allowed payment forms in a background task.
 */
package com.alsatix.salestool.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alsatix.salestool.R;
import com.alsatix.salestool.entity.Cliente;
import com.alsatix.salestool.entity.CondicaoPagamento;
import com.alsatix.salestool.entity.FormaPagamento;
import com.alsatix.salestool.entity.Pedido;
import com.alsatix.salestool.entity.PedidoClassificacao;
import com.alsatix.salestool.entity.PedidoClienteTipo;
import com.alsatix.salestool.entity.PedidoItem;
import com.alsatix.salestool.entity.PedidoTipo;
import com.alsatix.salestool.entity.ProdutoEstoque;
import com.alsatix.salestool.entity.Representada;
import com.alsatix.salestool.entity.TipoTransportadora;
import com.alsatix.salestool.entity.Transportadora;
import com.alsatix.salestool.entity.Usuario;
import com.alsatix.salestool.service.HttpHandler;
import com.alsatix.salestool.service.Mail;
import com.alsatix.salestool.service.SyncEntity;
import com.alsatix.salestool.service.SyncService;
import com.alsatix.salestool.service.SyncServiceResponseHandler;
import com.alsatix.salestool.util.DatePickerFragment;
import com.alsatix.salestool.util.DateUtil;
import com.alsatix.salestool.util.NumberUtil;
import com.alsatix.salestool.util.Preferences;
import com.alsatix.salestool.util.ProgressiveDiscount;
import com.alsatix.salestool.util.SimpleAlert;
import com.alsatix.salestool.util.Valida;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the Google API client callbacks so `onConnected` can stamp the device location onto
 * the order. It also implements `OnDateSetListener`, whose `onDateSet` takes the delivery date
 * picked from the delivery-date row.
 */
public class PedidoActivity extends AppCompatActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, DatePickerDialog.OnDateSetListener {

    /**
     * Intent extra carrying the order's long id. `onCreate` reads it with a default of -1, and -1
     * selects the draft-recovery or new-order path instead of loading by id.
     */
    public static final String PEDIDO_ID = "com.alsatix.salestool.activity.PedidoActivity.PEDIDO_ID";
    public static final String TIPO_PEDIDO = "com.alsatix.salestool.activity.PedidoActivity.TIPO_PEDIDO";
    /**
     * Intent extra with the order type string for a new order. `onCreate` defaults the type to "p"
     * when the extra is absent, and a custom type below forces it back to "p" regardless of this
     * value.
     */
    public static final String FILIAL = "com.alsatix.salestool.activity.PedidoActivity.FILIAL";
    /**
     * Intent extra with a custom order type code. It is resolved through `PedidoTipo.getByCode`,
     * whose flags later hide form sections and waive the matching checks in `salvar`.
     */
    public static final String TIPO_PEDIDO_CUSTOMIZADO = "com.alsatix.salestool.activity.PedidoActivity.TIPO_PEDIDO_CUSTOMIZADO";

    /**
     * Request code for the customer picker started from the customer row, matched in
     * `onActivityResult` together with `RESULT_OK`.
     */
    private static final int CLIENTE_REQUEST = 9000;

    /**
     * The order being edited. Every picker listener writes into this object directly, and
     * `refresh` and `saveOrder` persist it.
     */
    private Pedido pedido;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Custom order type resolved from the intent or from the stored order; null when the order has
     * none or the lookup throws. Its Esconder flags drive which layouts are hidden and which
     * fields `salvar` stops requiring.
     */
    private PedidoTipo pedidoTipoCustomizado;

    private TextView tvEstoque;
    private TextView tvTipoPedido;
    private TextView tvData;
    private TextView tvCliente;
    private TextView tvClienteDetalhes;
    private TextView tvSubtotal;
    private TextView tvDesconto;
    private EditText tfDesconto;
    private TextView tvTotal;
    private TextView tvIPI;
    private TextView tvICMSST;
    private TextView tvUsuario;
    private TextView tvItens;
    private TextView tvItensDetalhes;
    private TextView tvRepresentada;
    private TextView tvRepresentadaDetalhes;
    private TextView tvClassificacao;
    private TextView tvClienteTipo;
    private TextView tvTipoTransportadora;
    private TextView tvFormaPagamento;
    private TextView tvCondicaoPagamento;
    private TextView tvTransportadora;

    private ImageButton btCliente;
    private ImageButton btItens;
    private ImageButton btItensView;

    private EditText tfObs;
    private Button btnSave;
    private Button btnSaveAndSend;
    private Button btnPrint;

    private LinearLayout layoutCliente;
    private LinearLayout layoutRepresentada;
    private LinearLayout layoutButtons;
    private LinearLayout layoutProduto;
    private LinearLayout layoutClienteTipo;
    private LinearLayout layoutClassificacao;
    private LinearLayout layoutTransportadora;
    private LinearLayout layoutTipoTransportadora;
    private LinearLayout layoutCondicaoPagamento;
    private LinearLayout layoutFormaPagamento;
    private LinearLayout layoutPagamentoDiscount;
    private LinearLayout layoutPagamentoValor;
    private View viewSeparadorPagamentoValor;
    private LinearLayout layoutPagamento;
    private LinearLayout layoutPagamentoCobrancaCli;

    private Preferences prefs;
    /**
     * Item list shown for the order. `refresh` replaces it from `pedido.getItems()`, and
     * `confirmFinish` deletes each entry when a draft is abandoned.
     */
    private List<PedidoItem> listaItens;
    /**
     * Formats the order date and the picked delivery date as day/month/year.
     */
    private SimpleDateFormat dateFormatter;

    private AlertDialog dialogMail;
    private AlertDialog dialogPrint;
    private Template t;
    /**
     * Sum of item IPI values, recomputed from zero each time the print dialog's positive button
     * runs.
     */
    private Double totalIPINovo;
    private Double descontoProgressivoSubtotal;
    private Integer descontoProgressivoPosition;
    /**
     * Carrier chosen through the carrier-by-payment-condition builder, which only fills it under
     * one flavor value.
     */
    private Transportadora transportadora;

    /**
     * Last delivery date text produced by `onDateSet`.
     */
    private String currentDateString;
    private TextView tvDataEntrega;
    private LinearLayout btnDataEntrega;
    ProdutosActivity produtosActivity = new ProdutosActivity();
    private LinearLayout llTransportadora, llTipoTransportadora = null;
    /**
     * Freight type code chosen in the freight picker or restored from a stored order. `salvar`
     * copies it into the order before validating, so it must hold the order's current value at
     * that point.
     */
    private String tipoTransportadorCifFob = null;

    private LinearLayout layoutClassificacaoTipo = null;

    /**
     * Recipient addresses collected with the mail dialog's Add button. They are turned into an
     * array when Enviar is pressed.
     */
    ArrayList<String> listaEmails = new ArrayList<>();

    /**
     * Builds the whole form in one pass. It binds views, then picks the order: an intent id loads
     * that order, else a surviving draft is resumed, else a new draft is created and saved. It
     * then fills the fields, applies the custom-type and flavor visibility rules, builds picker
     * dialogs, attaches click and text listeners, and finally starts the location client. The
     * discount `TextWatcher` is attached late, so the field text set while filling the form does
     * not trigger `refresh`.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pedido);

        ActionBar action = getSupportActionBar();
        action.setDisplayHomeAsUpEnabled(true);
        // Keeps the soft keyboard closed when the screen opens, even though the form starts with
        // editable fields such as the discount.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);


        dateFormatter = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

        prefs = new Preferences(this);
        // This local short-format date is only logged; it hides the field of the same name inside
        // this method.
        DateFormat dfShort = DateFormat.getDateInstance(DateFormat.SHORT);
        String currentDateString = dfShort.format(new Date());
        Log.e("Data: ", "Data Setada Agora: " + currentDateString );

        tvDataEntrega =
                (TextView) findViewById(R.id.tvDataEntrega);
        btnDataEntrega =
                (LinearLayout)findViewById(R.id.linearLayoutDataEntrega2);
        // The delivery-date row shows a `DatePickerFragment`, and the chosen date comes back
        // through `onDateSet` on this activity.
        btnDataEntrega.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("Clicado","Dentro do click");
                DialogFragment datePicker = new DatePickerFragment();
                datePicker.show(getSupportFragmentManager(), "date picker");
            }
        });

        //Identificar Inputs Text Field
        tfObs = (EditText) findViewById(R.id.pedidoTfObs);
        tvEstoque = (TextView) findViewById(R.id.pedidoTvEstoque);
        tvTipoPedido = (TextView) findViewById(R.id.pedidoTvTipoPedido);
        tvData = (TextView) findViewById(R.id.pedidoTvData);
        tvUsuario = (TextView) findViewById(R.id.pedidoTvUsuario);
        tvCliente = (TextView) findViewById(R.id.pedidoTvCliente);
        tvClienteDetalhes = (TextView) findViewById(R.id.pedidoTvClienteDetalhes);
        tvSubtotal = (TextView) findViewById(R.id.pedidoTvSubtotal);
        tvDesconto = (TextView) findViewById(R.id.pedidoTvDesconto);
        tfDesconto = (EditText) findViewById(R.id.pedidoTfDesconto);
        tvTotal = (TextView) findViewById(R.id.pedidoTvTotal);
        tvIPI = (TextView) findViewById(R.id.pedidoTvIPI);
        tvICMSST = (TextView) findViewById(R.id.pedidoTvICMSST);
        tvItens = (TextView) findViewById(R.id.pedidoTvItens);
        tvItensDetalhes = (TextView) findViewById(R.id.pedidoTvItensDetalhes);

        layoutButtons = (LinearLayout) findViewById(R.id.layoutButtons);

        layoutRepresentada = (LinearLayout) findViewById(R.id.linearLayoutRepresentada);
        tvRepresentada = (TextView) findViewById(R.id.pedidoTvRepresentada);
        tvRepresentadaDetalhes = (TextView) findViewById(R.id.pedidoTvRepresentadaDetalhes);

        layoutClassificacaoTipo = (LinearLayout) findViewById(R.id.linearLayoutClassType);
        layoutClassificacao = (LinearLayout) findViewById(R.id.linearLayoutClassificacao);
        tvClassificacao = (TextView) findViewById(R.id.pedidoTvClassificacao);
        layoutClienteTipo = (LinearLayout) findViewById(R.id.linearLayoutClienteTipo);
        layoutTransportadora = (LinearLayout) findViewById(R.id.linearLayoutTransportadora);
        layoutTipoTransportadora = (LinearLayout) findViewById(R.id.linearLayoutTipoTransportadora);

        //Identifica Campos para Informar Tipo do Cliente
        tvClienteTipo = (TextView) findViewById(R.id.pedidoTvClienteTipo);

        //Opcao Transportadora e Tipo
        llTransportadora = (LinearLayout) findViewById(R.id.linearLayoutTransportadora);
        llTipoTransportadora = (LinearLayout) findViewById(R.id.linearLayoutTipoTransportadora);
        tvTransportadora = (TextView) findViewById(R.id.pedidoTvTransportadora);
        tvTipoTransportadora = (TextView) findViewById(R.id.pedidoTvTipoTransportadora);

        // The freight-type row is made visible only for one flavor value; for all others it keeps
        // the visibility set in the layout.
        if(prefs.getFlavorAppValue().equals("verodistribuidora")){
            llTipoTransportadora.setVisibility(View.VISIBLE);
        }

        //Opcao Forma e Condição de Pagamento
        layoutPagamento = (LinearLayout) findViewById(R.id.linearLayoutPayments);
        layoutCondicaoPagamento = (LinearLayout) findViewById(R.id.linearLayoutPaymentCondition);
        layoutFormaPagamento = (LinearLayout) findViewById(R.id.linearLayoutPaymentMethod);
        layoutPagamentoDiscount = (LinearLayout) findViewById(R.id.linearLayoutOrderDiscount);
        tvFormaPagamento = (TextView) findViewById(R.id.pedidoTvPaymentMethod);
        tvCondicaoPagamento = (TextView) findViewById(R.id.pedidoTvPaymentCondition);
        layoutPagamentoValor = (LinearLayout) findViewById(R.id.linearLayoutOrderValue);
        viewSeparadorPagamentoValor = findViewById(R.id.viewSeparatorOrderValue);

        //Declarar botões
        btnSave = (Button) findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                salvar(false);
            }
        });

        btnSaveAndSend = (Button) findViewById(R.id.btnSaveAndSend);
        // In client-update mode the send button is relabelled, because `saveOrder` then marks an
        // order with status "toupdate" as "updated" locally instead of uploading it.
        if (prefs.getEnableOrderUpdateFromClientFunctionality()) {
            btnSaveAndSend.setText("Finalizar");
        }
        btnSaveAndSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // A custom type code of "1" blocks sync entirely; the alert calls that type
                // Orçamento. Any other code, or no custom type, goes through `salvar(true)` and
                // its checks.
                Boolean itemCanBeSync = true;
                if (pedido.getTipoCustomizado() != null && pedido.getTipoCustomizado().equals("1")) {
                    itemCanBeSync = false;
                }
                if(!itemCanBeSync){
                    SimpleAlert.showSimpleAlert(PedidoActivity.this, "Atenção", "Um pedido do tipo Orçamento não pode ser sincronizado.", "OK");
                }else{
                    salvar(true);
                }

            }
        });

        //Instancia Pedido para Criar um Objeto
        Long id = getIntent().getLongExtra(PEDIDO_ID, -1);

        Log.e("Criando Pedido",  "Criando pedido, ID é::: " + id + " PEDIDO_id::: " + PEDIDO_ID);

        //Validação de Rascunho Aberto
        Pedido pedidoAndamento = Pedido.findPedidoRascunho();

        // Drops drafts with nothing worth keeping: no customer and a null item list, or an item
        // list that exists but is empty. For example, a draft with a customer and zero items is
        // deleted by the second clause, since that clause checks only the items.
        if (pedidoAndamento != null && ((pedidoAndamento.getClienteObjectId() == null && pedidoAndamento.getItems() == null) ||
                (pedidoAndamento.getItems() != null && pedidoAndamento.getItems().size() <= 0))) {
            pedidoAndamento.delete();
            pedidoAndamento = null;
        }

        // A new order is built only when no id was passed and no draft survived. An explicit id
        // wins over a surviving draft because of the else-if order below.
        if (id == -1 && pedidoAndamento == null) {

            pedido = new Pedido();
            pedido.setDataPedido(new Date());

            // In integration mode the seller id of the logged-in user becomes the order's user id;
            // otherwise the default user id from preferences is used.
            if (prefs.isIntegration()) {
                pedido.setUsuarioId(prefs.getUser().getSellerId());
            } else {
                pedido.setUsuarioId(prefs.getDefaultUserId());
            }
            pedido.setUsuarioCodigo(prefs.getUser().getId());
            pedido.setUsuarioNome(prefs.getUser().getName());

            // A new order starts with status "offline" and type "p" unless the intent supplies a
            // type.
            pedido.setStatus("offline");

            pedido.setTipo("p");
            String tipo = getIntent().getStringExtra(TIPO_PEDIDO);
            if (tipo != null) {
                pedido.setTipo(tipo);
            }

            String tipoCustomizado = getIntent().getStringExtra(TIPO_PEDIDO_CUSTOMIZADO);
            // The custom type's code and description are copied only when the lookup returned a
            // positive id. The type is reset to "p" in both cases, overriding any `TIPO_PEDIDO`
            // value.
            if (tipoCustomizado != null) {
                pedidoTipoCustomizado = PedidoTipo.getByCode(tipoCustomizado);
                if (pedidoTipoCustomizado.getId() > 0) {
                    pedido.setTipoCustomizado(pedidoTipoCustomizado.getCodigo());
                    pedido.setTipoCustomizadoDescricao(pedidoTipoCustomizado.getDescricao());
                }
                pedido.setTipo("p");
            }

            //Verifica Estoque Modo Vendas
            if (pedido.getTipo().equals("v")) {
                pedido.setEstoque(prefs.getDefaultEstoque());
                pedido.setEstoqueDescription(prefs.getDefaultEstoqueDescription());
            }

            //Tipo de pedido Novo - Pedido
            if (pedido.getTipo().equals("p")) {
                tvEstoque.setText("Principal");
                pedido.setEstoqueDescription("Principal");
            } else { //Se nao for pedido ou seja Vendas e Estoque
                tvEstoque.setText(prefs.getDefaultEstoqueDescription());
            }

            tvData.setText(DateUtil.formataDate(new Date()));
            tvUsuario.setText(prefs.getUser().getName());

            //Seta DataEntrega Na Instanciação da classe Pedido
            SimpleDateFormat dateString = new SimpleDateFormat("dd/MM/yyyy");
            Date dateStringConvert = null;

            try {
                dateStringConvert = dateString.parse(tvDataEntrega.getText().toString());
            } catch (ParseException parseException) {
                parseException.printStackTrace();
            }
            pedido.setData_entrega(dateStringConvert);

            Log.e("TipoTranspor" , "TipoTRansportadora........" + tipoTransportadorCifFob);
            // For a new order the field is still null here, because it is only filled by the
            // freight picker or when restoring a stored order.
            pedido.setTipotransportadora(tipoTransportadorCifFob);
            // Saving the new order as a draft right away is what lets `findPedidoRascunho` recover
            // it after an unexpected shutdown.
            pedido.setRascunho(true);
            pedido.save();

            listaItens = new ArrayList<>();

        } else {
            if (id != -1) {
                // An explicit id loads the stored order. The order date is written again just
                // after this block, so this line and the one after it produce the same text.
                pedido = Pedido.getById(id);
                tvData.setText(dateFormatter.format(pedido.getDataPedido()));
            } else if (pedidoAndamento != null) {
                pedido = pedidoAndamento;
                SimpleAlert.showSimpleAlert(this, "Atenção", "O aplicativo foi encerrado de forma inesperada enquanto um pedido era feito. O pedido foi recuperado com sucesso.", "Continuar");
            }

            tvData.setText(dateFormatter.format(pedido.getDataPedido()));
            tvUsuario.setText(pedido.getUsuarioNome());
            if (pedido.getClienteCodigo() != null || pedido.getClienteObjectId() != null) {
                tvCliente.setText(pedido.getClienteNome());
                tvClienteDetalhes.setVisibility(View.VISIBLE);
                tvClienteDetalhes.setText(pedido.getClienteCidadeEstado());
             }
            tvDesconto.setText(pedido.getDescontoString());
            listaItens = pedido.getItems();
            tfObs.setText(pedido.getObs());



            // The percentage string may use a comma as decimal separator. It is converted to a dot
            // so the discount watcher can parse it later with `Double.parseDouble`.
            if (pedido.getDesconto() > 0.00) {
                tfDesconto.setText(pedido.getDescontoPorcentagemString().replace(",","."));
            }

            // Orders that can no longer be edited get read-only notes and discount fields.
            // `layoutButtons` is also hidden further down for the same condition.
            if (!pedido.canEdit()) {
                tfObs.setEnabled(false);
                tfDesconto.setEnabled(false);
                tfDesconto.setFocusable(false);
                tfDesconto.setFocusableInTouchMode(false);
            }

            if (pedido.getTipo().equals("p")) {
                tvEstoque.setText("Principal");
            } else {
                tvEstoque.setText(pedido.getEstoqueDescription());
            }

            if (pedido.getRepresentadaCodigo() != null) {
                tvRepresentada.setText(pedido.getRepresentadaNomeFantasia());
                tvRepresentadaDetalhes.setText(pedido.getRepresentadaRazaoSocial());
                tvRepresentadaDetalhes.setVisibility(View.VISIBLE);
            }

            if (pedido.getFormaPagamentoCodigo() != null) {
                tvFormaPagamento.setText(pedido.getFormaPagamentoDescricao());
            }

            if (pedido.getCondicaoPagamentoCodigo() != null) {
                tvCondicaoPagamento.setText(pedido.getCondicaoPagamentoDescricao());
            }

            //Carrega o tipo customizado do pedido
            if (pedido.getTipoCustomizado() != null && !pedido.getTipoCustomizado().isEmpty()) {
                // A failed lookup leaves the custom type null. No section is then hidden, and
                // `salvar` requires every field as if the order had no custom type.
                try {
                    pedidoTipoCustomizado = PedidoTipo.getByCode(pedido.getTipoCustomizado());
                } catch (Exception exception) {
                    Log.e("PedidoActivityPedidoTp", exception.getMessage());
                    pedidoTipoCustomizado = null;
                }
            }

            if (pedido.getClassificacao() != null) {
                tvClassificacao.setText(pedido.getClassificacaoDescricao());
            }

            if (pedido.getClienteTipo() != null) {
                tvClienteTipo.setText(pedido.getClienteTipoDescricao());
            }

            // Carrier and freight type are stored as codes, so their display names are looked up
            // again every time an existing order is opened.
            if(pedido.getTransportadora() != null){
                Transportadora t = Transportadora.getFindByCode(pedido.getTransportadora());
                tvTransportadora.setText(t.getNome());
            }

            if(pedido.getTipotransportadora() != null){
                TipoTransportadora t = TipoTransportadora.getFindByCode(pedido.getTipotransportadora());
                Log.e("TipoTransportadora", "TipoTransportadora................" + t.getNome());
                tvTipoTransportadora.setText(t.getDescricao());
                // Restoring the stored freight type into the field matters because `salvar`
                // overwrites the order's value with this field before validating.
                tipoTransportadorCifFob = pedido.getTipotransportadora();
            }
        }

        // When both the classification and customer-type flags are set, their common container is
        // hidden; otherwise each row is hidden on its own. The payment pair below follows the same
        // rule.
        if (pedidoTipoCustomizado != null) {
            if (pedidoTipoCustomizado.getEsconderClassificacao() && pedidoTipoCustomizado.getEsconderTipoCliente()) {
                layoutClassificacaoTipo.setVisibility(View.GONE);
            } else {
                if (pedidoTipoCustomizado.getEsconderClassificacao()) {
                    layoutClassificacao.setVisibility(View.GONE);
                }

                if (pedidoTipoCustomizado.getEsconderTipoCliente()) {
                    layoutClienteTipo.setVisibility(View.GONE);
                }
            }

            if (pedidoTipoCustomizado.getEsconderCondicaoPagamento() && pedidoTipoCustomizado.getEsconderMetodoPagamento()) {
                layoutPagamento.setVisibility(View.GONE);
            } else {
                if (pedidoTipoCustomizado.getEsconderCondicaoPagamento()) {
                    layoutCondicaoPagamento.setVisibility(View.GONE);
                }

                if (pedidoTipoCustomizado.getEsconderMetodoPagamento()) {
                    layoutFormaPagamento.setVisibility(View.GONE);
                }
            }

            // The value/discount block and its separator disappear only when both the value and
            // the discount flags are set; the discount row alone is handled further down.
            if (pedidoTipoCustomizado.getEsconderValor() && pedidoTipoCustomizado.getEsconderDesconto()) {
                layoutPagamentoValor.setVisibility(View.GONE);
                viewSeparadorPagamentoValor.setVisibility(View.GONE);
            }
        }

        //Logic to hide Cliente Tipo
        if(pedidoTipoCustomizado != null && pedidoTipoCustomizado.getEsconderTipoCliente()){
            layoutClienteTipo.setVisibility(View.GONE);
        }

        // Nome do Tipo de Pedido
        if (pedido.getTipoCustomizadoDescricao() != null &&  !pedido.getTipoCustomizadoDescricao().isEmpty()) {
            tvTipoPedido.setText(pedido.getTipoCustomizadoDescricao());
        } else {
            tvTipoPedido.setText(pedido.getTipoDescription());
        }

        // A maximum discount of zero or less turns the discount field off. Client-update mode or a
        // custom type that hides discounts disables it again further down.
        if (prefs.getMaxDiscount() <= 0.00) {
            tfDesconto.setEnabled(false);
        } else {
            tfDesconto.setEnabled(true);
        }

        if (listaItens != null && listaItens.size() <= 0) {
            tvItens.setText("Nenhum item adicionado");
        }

        layoutCliente = (LinearLayout) findViewById(R.id.linearLayoutCustomer);
        // Opens the customer picker only for editable orders outside client-update mode. When any
        // represented companies exist, one must be chosen first, and its code is passed on so the
        // picker can narrow the list.
        layoutCliente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!prefs.getEnableOrderUpdateFromClientFunctionality() && pedido.canEdit()) {

                    if (!Representada.isAvailable() || pedido.getRepresentadaCodigo() != null) {

                        Log.e("Customer.","Clicado Customer.......................");
                        Intent intent = new Intent(PedidoActivity.this, ClientesActivity.class);

                        if (pedido.getRepresentadaCodigo() != null) {
                            intent.putExtra(ClientesActivity.REPRESENTADA, pedido.getRepresentadaCodigo());
                        }

                        intent.putExtra(ClientesActivity.ACTION, ClientesActivity.ACTION_SELECT);
                        startActivityForResult(intent, CLIENTE_REQUEST);
                    }
                }
            }
        });

        //PAGAMENTO COBRANCA CLIENTES
        layoutPagamentoCobrancaCli = (LinearLayout) findViewById(R.id.linearLayoutPagamentoCobrancaCli);
        // The payment-collection row starts hidden and is shown only for two flavor values.
        layoutPagamentoCobrancaCli.setVisibility(View.GONE);

        if(prefs.getFlavorAppValue().equalsIgnoreCase("premiumtintas") || prefs.getFlavorAppValue().equalsIgnoreCase("pontodoborracheiromga")){
            layoutPagamentoCobrancaCli.setVisibility(View.VISIBLE);
        }

        layoutPagamentoCobrancaCli.setOnClickListener(new View.OnClickListener() {
            // Needs both the customer code and the customer object id before querying. Under one
            // flavor value the query is skipped with no message.
            @Override
            public void onClick(View v) {
                if (!prefs.getEnableOrderUpdateFromClientFunctionality() && pedido.canEdit()) {
                    Log.e("PagamentoCob.","Clicado Pagamento Cobranca Cliente.......................");
                    //SincronizarPagamento Cobranca
                    if(pedido.getClienteCodigo() != null && pedido.getClienteObjectId() != null){
                        if(!prefs.getFlavorAppValue().equals("neosimportadora")){
                            SyncFormaPagamentoCobrancaCli syncFormaPagamentoCobrancaCli = new SyncFormaPagamentoCobrancaCli();
                            syncFormaPagamentoCobrancaCli.execute();
                        }
                    }else{
                        SimpleAlert.showSimpleAlert(PedidoActivity.this, "Atenção","Por favor, selecione um Cliente. ", "Continuar");
                    }
                }
            }
        });

        layoutProduto = (LinearLayout) findViewById(R.id.linearLayoutProduct);
        // Opens the product screen once a customer is set. It uses view mode for read-only orders
        // or client-update mode, and add mode otherwise. In add mode a represented company must
        // already be chosen when any exist; if not, the click does nothing, while the rows stay
        // dimmed.
        layoutProduto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                //Verifica se o campo lista de preço está habilitado e se há um cliente setado ao pedido.
                if (prefs.getEnablePriceListChangeAlertFunctionality() && (pedido.getClienteNome() == null || pedido.getClienteNome().isEmpty())) {
                    SimpleAlert.showSimpleAlert(PedidoActivity.this, "Atenção", "Você precisa selecionar um cliente para continuar.", "OK");
                } else if (pedido.getClienteNome() != null && !pedido.getClienteNome().isEmpty()) {
                    Intent intent = new Intent(PedidoActivity.this, ProdutosActivity.class);
                    intent.putExtra(ProdutosActivity.PEDIDO_ID, pedido.getId());

                    if (!pedido.canEdit() || prefs.getEnableOrderUpdateFromClientFunctionality()) {
                        intent.putExtra(ProdutosActivity.ACTION, ProdutosActivity.ACTION_VIEW);
                    } else {
                        // Checks if a represented was selected
                        if (!Representada.isAvailable() || pedido.getRepresentadaCodigo() != null) {
                            intent.putExtra(ProdutosActivity.ACTION, ProdutosActivity.ACTION_ADD);
                        } else {
                            return;
                        }
                    }

                    if (pedido.getRepresentadaCodigo() != null) {
                        intent.putExtra(ProdutosActivity.REPRESENTADA, pedido.getRepresentadaCodigo());
                    }

                    startActivity(intent);
                } else {
                    SimpleAlert.showSimpleAlert(PedidoActivity.this, "Atenção", "Você precisa selecionar um cliente para continuar.", "OK");
                }
            }
        });

        // Verifica se é um pedido novo ou um pedido já sincronizado
        if (pedido.isOnline()) {

            // Enables the layoutRepresentada if the pedido has a represented we can use the same componente. It is not possible to edit.
            if (pedido.getRepresentadaCodigo() != null) {
                layoutRepresentada.setVisibility(View.VISIBLE);
            } else {
                layoutRepresentada.setVisibility(View.GONE);
            }

            if (!prefs.getEnableOrderClassificationFunctionality() || !PedidoClassificacao.isAvailable()) {
                layoutClassificacao.setVisibility(View.GONE);
                layoutClienteTipo.setVisibility(View.GONE);
            } else {
                layoutClassificacao.setVisibility(View.VISIBLE);
            }
        } else {
            // Check if a represented is available
            if (!Representada.isAvailable()) {
                layoutRepresentada.setVisibility(View.GONE);
            } else {
                // Get all the list of represented
                final List<Representada> listaRepresentadas = Representada.getAllFast();
                CharSequence[] options;
                options = new CharSequence[listaRepresentadas.size()];
                for (int i = 0; i < listaRepresentadas.size(); ++i) {
                    options[i] = listaRepresentadas.get(i).getNomeFantasia();
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Selecione a representada");
                builder.setNegativeButton("Cancelar", null);
                // Picking a represented company restores full opacity on the customer and product
                // rows dimmed at the end of `onCreate`, and copies its code, tax id and names into
                // the order.
                builder.setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Representada r = listaRepresentadas.get(i);
                        tvRepresentada.setText(r.getNomeFantasia());
                        tvRepresentadaDetalhes.setText(r.getRazaoSocial());
                        tvRepresentadaDetalhes.setVisibility(View.VISIBLE);

                        layoutCliente.setAlpha(1f);
                        layoutProduto.setAlpha(1f);

                        pedido.setRepresentadaCodigo(r.getCodigo());
                        pedido.setRepresentadaCnpj(r.getCnpj());
                        pedido.setRepresentadaRazaoSocial(r.getRazaoSocial());
                        pedido.setRepresentadaNomeFantasia(r.getNomeFantasia());
                    }
                });

                final AlertDialog alertRepresentada = builder.create();
                layoutRepresentada.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The represented company can change only on an offline draft with no
                        // customer and no items. Otherwise a warning explains why, and
                        // client-update mode ignores the tap.
                        if (!prefs.getEnableOrderUpdateFromClientFunctionality()) {
                            if (!pedido.isOnline() && pedido.getRascunho()) {
                                if (pedido.getClienteCodigo() == null && pedido.getClienteObjectId() == null && pedido.getItems().size() <= 0) {
                                    alertRepresentada.show();
                                } else {
                                    SimpleAlert.showWarningAlert(PedidoActivity.this, "Para alterar a representado é necessário que nenhum produto ou cliente sido selecionado.");
                                }
                            } else {
                                SimpleAlert.showWarningAlert(PedidoActivity.this, "Não é mais possível alterar a representada do Pedido");
                            }
                        }
                    }
                });
            }

            System.out.println("Prefs.Classificacao::::::" + prefs.getEnableOrderClassificationFunctionality());
            System.out.println("Classificacao::::::" + PedidoClassificacao.isAvailable());
            // The classification, customer-type, carrier and freight-type pickers are all built
            // only when classification is enabled and options exist. Without that, the
            // classification and customer-type rows are hidden and no picker listeners are
            // attached to them.
            if (prefs.getEnableOrderClassificationFunctionality() && PedidoClassificacao.isAvailable()) {
                layoutClassificacao.setVisibility(View.VISIBLE);

                //Inserir Classificação do Pedido e Tipo de Cliente
                final List<PedidoClassificacao> listaPedidoClassificacao = PedidoClassificacao.getAllFast();
                CharSequence[] options = new CharSequence[listaPedidoClassificacao.size()];

                for (int i = 0; i < listaPedidoClassificacao.size(); ++i) {

                    options[i] = listaPedidoClassificacao.get(i).getDescricao();
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Selecione o Tipo de Envio");
                builder.setNegativeButton("Cancelar", null);
                builder.setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        PedidoClassificacao r = listaPedidoClassificacao.get(i);
                        tvClassificacao.setText(r.getDescricao());
                        pedido.setClassificacao(r.getCodigo());
                        pedido.setClassificacaoDescricao(r.getDescricao());
                    }
                });

                final AlertDialog alertClassificacao = builder.create();
                layoutClassificacao.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    if (!prefs.getEnableOrderUpdateFromClientFunctionality()) {
                         alertClassificacao.show();
                    }
                    }
                });

                final List<PedidoClienteTipo> listaPedidoClienteTipo = PedidoClienteTipo.getAllFast();
                CharSequence[] optionsClienteTipo = new CharSequence[listaPedidoClienteTipo.size()];
                for (int i = 0; i <listaPedidoClienteTipo.size(); ++i) {
                    optionsClienteTipo[i] = listaPedidoClienteTipo.get(i).getDescricao();
                }

                final List<Transportadora> listaTransportadora = Transportadora.getAll();
                CharSequence[] optionsTransportadora = new CharSequence[listaTransportadora.size()];
                for (int i = 0; i <listaTransportadora.size(); ++i) {
                    optionsTransportadora[i] = listaTransportadora.get(i).getNome();
                }

                final List<TipoTransportadora> listaTipoTransportadora = TipoTransportadora.getAll();
                CharSequence[] optionsTipoTransportadora = new CharSequence[listaTipoTransportadora.size()];
                for (int i = 0; i < listaTipoTransportadora.size(); ++i) {
                    optionsTipoTransportadora[i] = listaTipoTransportadora.get(i).getDescricao();
                }

                final AlertDialog.Builder builderClienteTipo = new AlertDialog.Builder(this);
                final AlertDialog.Builder builderTransportadora = new AlertDialog.Builder(this);
                final AlertDialog.Builder builderTipoTranportadora = new AlertDialog.Builder(this);

                builderClienteTipo.setTitle("Selecione um tipo de cliente");
                builderTransportadora.setTitle("Selecione uma Transportadora");
                builderTipoTranportadora.setTitle("Selecione Tipo de Frete");

                builderClienteTipo.setNegativeButton("Cancelar", null);
                builderTransportadora.setNegativeButton("Cancelar", null);
                builderTipoTranportadora.setNegativeButton("Cancelar", null);


                builderClienteTipo.setItems(optionsClienteTipo, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        PedidoClienteTipo r = listaPedidoClienteTipo.get(i);

                        tvClienteTipo.setText(r.getDescricao());
                        pedido.setClienteTipo(r.getCodigo());
                        pedido.setClienteTipoDescricao(r.getDescricao());
                    }
                });

                // Choosing a carrier also writes its code into the order notes and puts the code
                // followed by "//C//" in the notes field. `saveOrder` copies the field back into
                // the notes, so the suffixed text is what gets stored. For example, code "12" is
                // saved as "12//C//".
                builderTransportadora.setItems(optionsTransportadora, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Transportadora t = listaTransportadora.get(i);

                        tvTransportadora.setText(t.getNome());
                        pedido.setObs(t.getCode());
                        tfObs.setText(t.getCode() + "//C//");

                        pedido.setTransportadora(t.getCode());
                    }
                });

                builderTipoTranportadora.setItems(optionsTipoTransportadora, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        TipoTransportadora t = listaTipoTransportadora.get(i);

                        tvTipoTransportadora.setText(t.getDescricao());
                        Log.e("TipoTransp","Tipo Transportador ao selecionar t.getDescrição.............. " +t.getCode());
                        // The freight type is kept in the field as well as on the order, because
                        // `salvar` copies the field into the order before validating.
                        tipoTransportadorCifFob = t.getCode().toString();

                        pedido.setTipotransportadora(t.getCode());
                    }
                });

                final AlertDialog alertClienteTipo = builderClienteTipo.create();
                layoutClienteTipo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!prefs.getEnableOrderUpdateFromClientFunctionality()) {
                            alertClienteTipo.show();
                        }
                    }
                });

                final AlertDialog alertTransportadora = builderTransportadora.create();
                layoutTransportadora.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertTransportadora.show();
                    }
                });

                final AlertDialog alertTipoTransportadora = builderTipoTranportadora.create();
                layoutTipoTransportadora.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertTipoTransportadora.show();
                    }
                });


            } else {
                layoutClassificacao.setVisibility(View.GONE);
                layoutClienteTipo.setVisibility(View.GONE);
            }
        }


        // Payment-method picker. When no methods exist, the row is dimmed and made non-clickable
        // instead of getting a dialog.
        final List<FormaPagamento> listaFormaPagamento = FormaPagamento.getAll();
        final List<CondicaoPagamento> listaCondicaoPagamento;
        final List<Transportadora> listaTransportadora;
        if (listaFormaPagamento.size() > 0) {
            CharSequence[] options = new CharSequence[listaFormaPagamento.size()];
            for (int i = 0; i <listaFormaPagamento.size(); ++i) {
                options[i] = listaFormaPagamento.get(i).getDescricao();
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Selecione a forma de pagamento");
            builder.setNegativeButton("Cancelar", null);
            builder.setItems(options, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    FormaPagamento ent = listaFormaPagamento.get(i);

                    tvFormaPagamento.setText(ent.getDescricao());
                    pedido.setFormaPagamentoCodigo(ent.getCodigo());
                    pedido.setFormaPagamentoDescricao(ent.getDescricao());
                }
            });

            final AlertDialog alertFormaPagamento = builder.create();
            layoutFormaPagamento.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Synced orders cannot change their payment method, and client-update mode
                    // ignores the tap.
                    if (!prefs.getEnableOrderUpdateFromClientFunctionality()) {
                        if (pedido.isOnline()) {
                            SimpleAlert.showWarningAlert(PedidoActivity.this, "Não é mais possível alterar a forma de pagamento do Pedido");
                        } else {
                            alertFormaPagamento.show();
                        }
                    }
                }
            });
        } else {
            layoutFormaPagamento.setClickable(false);
            layoutFormaPagamento.setAlpha(0.6f);
        }

        // Payment-condition picker, built the same way as the method picker. An empty list dims
        // the row and makes it non-clickable.
        listaCondicaoPagamento = CondicaoPagamento.getAll();
        listaTransportadora = Transportadora.getAll();

        if (listaCondicaoPagamento.size() > 0) {
            CharSequence[] options = new CharSequence[listaCondicaoPagamento.size()];
            for (int i = 0; i <listaCondicaoPagamento.size(); ++i) {
                options[i] = listaCondicaoPagamento.get(i).getDescricao();
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Selecione a condição de pagamento");
            builder.setNegativeButton("Cancelar", null);
            builder.setItems(options, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    CondicaoPagamento ent = listaCondicaoPagamento.get(i);

                    tvCondicaoPagamento.setText(ent.getDescricao());
                    pedido.setCondicaoPagamentoCodigo(ent.getCodigo());
                    pedido.setCondicaoPagamentoDescricao(ent.getDescricao());
                }
            });

             //Funcionalidade de transportadora na condição de pagamento (neosimportadora)
             AlertDialog.Builder builderTransportadora = new AlertDialog.Builder(this);
             builderTransportadora.setTitle("Selecione a condição de pagamento");
             builderTransportadora.setNegativeButton("Cancelar", null);
             builderTransportadora.setItems(options, new DialogInterface.OnClickListener() {
                 @Override
                 public void onClick(DialogInterface dialogInterface, int index) {
                     if(prefs.getFlavorAppValue().equals("neosimportadora")) {
                         transportadora = listaTransportadora.get(index);
                     }

                     if(prefs.getFlavorAppValue().equals("neosimportadora")) {
                         pedido.setTransportadora(transportadora.getCode());
                     }
                 }
             });


            final AlertDialog alertCondicaoPagamento = builder.create();
            layoutCondicaoPagamento.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!prefs.getEnableOrderUpdateFromClientFunctionality()) {
                        // Synced orders cannot change their payment condition; only offline orders
                        // open the list.
                        if (pedido.isOnline()) {
                            SimpleAlert.showWarningAlert(PedidoActivity.this, "Não é mais possível alterar a condição de pagamento do Pedido");
                        } else {
                            alertCondicaoPagamento.show();
                        }
                    }
                }
            });
        } else {
            layoutCondicaoPagamento.setClickable(false);
            layoutCondicaoPagamento.setAlpha(0.6f);
        }

        // With neither payment methods nor payment conditions available, the whole payment section
        // is hidden.
        if (listaFormaPagamento.size() <= 0 && listaCondicaoPagamento.size() <= 0) {
            layoutPagamento.setVisibility(View.GONE);
        }

        // Because `&&` binds tighter than `||`, client-update mode alone is enough to disable and
        // hide the discount, even with no custom type.
        if (pedidoTipoCustomizado != null && pedidoTipoCustomizado.getEsconderDesconto() || prefs.getEnableOrderUpdateFromClientFunctionality()) {
            tfDesconto.setEnabled(false);
            layoutPagamentoDiscount.setVisibility(View.GONE);
        }

        Log.d("PROGRESSIVE","PROGRESSIVE DISCOUNT:::::::::::::::::::: "+prefs.getEnableProductProgressiveDiscountFunctionality());

        if (prefs.getEnableProductProgressiveDiscountFunctionality()) {
            // A long press opens the progressive discount dialog only when the order already has a
            // subtotal and is not in client-update mode. Returning true consumes the long press
            // either way.
            tfDesconto.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Log.d("PROGRESSIVE","PROGRESSIVE ORDER FROM CLIENT:::::::::::::::::::: "+prefs.getEnableOrderUpdateFromClientFunctionality());
                    if (!prefs.getEnableOrderUpdateFromClientFunctionality() && pedido.getSubTotal() > 0) {
                        showProgressiveDiscountDialog();
                    }
                    return true;
                }
            });
        }

        tfDesconto.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                CharSequence text = charSequence;
                if(text.toString().equals("0,")){
                    text = "0";
                }

                if(text.toString().contains(",")) {
                   text = text.toString().replace(",", ".");
                }

                if (!text.toString().isEmpty()) {
                    Double valor;
                    try {
                        valor = Double.parseDouble(text.toString());
                    } catch (NumberFormatException e) {
                        // A lone "." or "-" is a number still being typed: no discount yet.
                        valor = 0.0;
                    }
                    if (valor > 0){
                        if (valor > prefs.getMaxDiscount()) {
                            tfDesconto.setError("Desconto não permitido");
                        } else {
                            tfDesconto.setError(null);
                        }
                    }
                } else {
                    tfDesconto.setError(null);
                    tvTotal.setText(NumberUtil.numberToCurrencyString(0.00));
                    tvIPI.setText(NumberUtil.numberToCurrencyString(0.00));
                    tvICMSST.setText(NumberUtil.numberToCurrencyString(0.00));
                }
                // Runs on every keystroke, and `refresh` saves the order each time, so the stored
                // order follows the field as it is typed.
                refresh();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        if (!pedido.canEdit()) {
            layoutButtons.setVisibility(View.GONE);
        }

        Button btnSendmail = (Button) findViewById(R.id.btnSendmail);
        btnSendmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mailing needs a selected customer and at least one item. The current notes text
                // is copied into the order first so the mail carries the latest notes.
                if (pedido.getClienteObjectId() == null) {
                    SimpleAlert.showErrorAlert(PedidoActivity.this, "Nenhum cliente selecionado.");
                } else if (pedido.getItems().size() <= 0) {
                    SimpleAlert.showErrorAlert(PedidoActivity.this, "É necessário adicionar pelo menos um item antes de enviar por e-mail.");
                } else {
                    pedido.setObs(tfObs.getText().toString().trim());
                    createMailDialog();
              }
            }
        });

        btnPrint = (Button) findViewById(R.id.btnPrint);
        btnPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            if (pedido.getClienteObjectId() == null) {
                SimpleAlert.showErrorAlert(PedidoActivity.this, "Nenhum cliente selecionado.");
            } else if (pedido.getItems().size() <= 0) {
                SimpleAlert.showErrorAlert(PedidoActivity.this, "É necessário adicionar pelo menos um item antes de enviar por e-mail.");
            } else {
                pedido.setObs(tfObs.getText().toString().trim());
                // The print dialog is created on first use and reused afterwards, so its checkbox
                // choices persist between prints while this activity lives.
                if (dialogPrint == null) {
                    createPrintDialog();
                }
                dialogPrint.show();
            }
            }
        });

        // Hide the print button on SDK versions below 19
        if (Build.VERSION.SDK_INT < 19) {
            // Below API level 19 the print button is hidden.
            btnPrint.setVisibility(View.GONE);
        }

        //Caso pedido for Integração pega o ID caso não pega o Código
        if (prefs.isIntegration()) {
            // The user picker is attached only in integration mode. It lets the order be
            // reassigned, setting the order's user id, code and name from the chosen user.
            tvUsuario.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final List<Usuario> listaUsuarios = Usuario.getAll();
                    CharSequence[] options = new CharSequence[listaUsuarios.size()];

                    for (int i = 0; i <listaUsuarios.size(); ++i) {
                        options[i] = listaUsuarios.get(i).getName();
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(PedidoActivity.this);
                    builder.setTitle("Selecione o usuário");
                    builder.setNegativeButton("Cancelar", null);
                    builder.setItems(options, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Usuario ent = listaUsuarios.get(i);
                            if (prefs.isIntegration()) {
                                pedido.setUsuarioId(ent.getSellerId());
                            } else {
                                pedido.setUsuarioId(ent.getCodigo());
                            }
                            pedido.setUsuarioCodigo(ent.getCodigo());
                            pedido.setUsuarioNome(ent.getName());

                            tvUsuario.setText(ent.getName().toString());
                        }
                    });

                    AlertDialog alertUser = builder.create();
                    alertUser.show();
                }
            });
        }

        // An offline draft without a represented company, when some exist, shows the customer and
        // product rows dimmed until one is picked.
        if (!pedido.isOnline() && Representada.isAvailable() && pedido.getRepresentadaCodigo() == null && pedido.getRascunho()) {
            layoutCliente.setAlpha(0.5f);
            layoutProduto.setAlpha(0.5f);
        }

        // Connecting starts the location lookup. The location lands on the order in memory and is
        // persisted by the next save.
        buildGoogleApiClient();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CLIENTE_REQUEST && resultCode == RESULT_OK) {
            long id = data.getLongExtra(ClientesActivity.CLIENTE_SELECTED, -1);
            if (id != -1) {
                Cliente c = Cliente.findById(id);
                Log.e("PedidoActivity", "Customer addCliente.... "+ c.getListaPreco());
                Log.e("c.setLi..." , "c.setListaPreco().... "+c.getListaPreco());
                pedido.addCliente(c);
                tvCliente.setText(c.getNome());

                tvClienteDetalhes.setVisibility(View.VISIBLE);
                tvClienteDetalhes.setText(pedido.getClienteCidadeEstado());
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!pedido.canEdit()) {
            return false;
        }
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.pedido, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        } else if (id == R.id.action_salvar) {
            salvar(false);
            return true;
        } else if (id == android.R.id.home) {
            confirmFinish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Back goes through the same confirmation as the action bar's home button, so a draft is never
     * left without asking.
     */
    @Override
    public void onBackPressed() {
        confirmFinish();
    }

    public void confirmFinish() {
        // Leaving a draft asks for confirmation and then deletes each item and the order itself. A
        // saved non-draft order just closes, keeping whatever was last stored.
        if (pedido.getRascunho()) {
            final AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle("Aviso")
                    .setMessage("Tem certeza que deseja sair da tela de pedido ? O pedido em andamento será perdido.")
                    .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (listaItens.size() > 0)  {
                                for (PedidoItem i : listaItens) {
                                    i.delete();
                                }
                            }
                            pedido.delete();
                            finish();
                        }
                    })
                    .setNegativeButton("Não", null)
                    .create();
            dialog.show();
        } else {
            finish();
        }
    }

    /**
     * Recomputes totals from the order's stored items, writes them onto the order and saves it in
     * both branches. Discount, subtotal and total come from summing the per-item values; the
     * discount field's text is not read here. With no items the totals are zeroed and saved.
     */
    public void refresh() {

        Log.e("Refresh L1293", "Refresh getClienteListaPreco()..... "+pedido.getClienteListaPreco());
        Log.e("Refresh L1294", "prefs.getUser().getUsername()..... "+prefs.getUser().getUsername());
        Log.e("Refresh L1295", "pedido.getTipoCustomizado()..... "+pedido.getTipoCustomizado());

        List<PedidoItem> lista = pedido.getItems();

        if (lista != null && lista.size() > 0) {
            listaItens = lista;

            double totalItems= 0.0;
            double subTotal = 0.0;
            double total = 0.0;
            double IPI = 0.0;
            double ICMSST = 0.0;
            double totalImposto = 0.0;
            double desconto = 0.0;


            for (PedidoItem p : listaItens) {

                Log.e("CODIGO::: ", "CODIGO:::: "+p.getCodigo());
                    // Accumulates, per item, the quantity, the line total, the discount value,
                    // IPI, ICMS-ST and the subtotal. The running tax total equals IPI plus ICMS-ST
                    // after the last item.
                    totalItems += p.getQuantidade();
                    total += p.getTotal();
                    desconto += p.getValorDesconto();
                    Log.e("desconto+=", "L1156-desconto......." + desconto);

                    Log.e("getDesconto", "1033-getDescontoPorcentagemString......." + pedido.getDescontoPorcentagemString().replace(",","."));
                    Log.e("getDescontoP.get", "1033-p.getPedido().getDescontoPorcentagemString()......." + p.getPedido().getDescontoPorcentagemString());

                IPI += p.getIPI();
                ICMSST += p.getICMSST();
                totalImposto = IPI + ICMSST;
                subTotal += p.getSubTotal();
            }

            Log.e("getDesconto",  "1040-getDescontoPorcentagemString......."+pedido.getDescontoPorcentagemString().replace(",","."));
            if(Double.parseDouble(pedido.getDescontoPorcentagemString().replace(",","."))>= 41){

            }

            // The order-level discount is the sum of the item discounts, so a discount only
            // reaches the order through its items.
            pedido.setDesconto(desconto);
            pedido.setSubTotal(subTotal);
            pedido.setTotal(total);

            tvItens.setText(listaItens.size() + " " + (listaItens.size() == 1 ? "produto selecionado" : "produtos selecionados"));
            tvItensDetalhes.setText(totalItems + " " + (totalItems == 1 ? "item adicionado" : "itens adicionados"));
            tvItensDetalhes.setVisibility(View.VISIBLE);

            tvDesconto.setText(pedido.getDescontoString());

            // The subtotal shown is the order total minus both taxes. For example, total 110 with
            // IPI 6 and ICMS-ST 4 shows 100.
            tvSubtotal.setText(NumberUtil.numberToCurrencyString(pedido.getTotal() - totalImposto));

            tvTotal.setText(pedido.getTotalString());
            tvIPI.setText(NumberUtil.numberToCurrencyString(IPI));
            tvICMSST.setText(NumberUtil.numberToCurrencyString(ICMSST));

            Log.e("ORL1330", "PedidoActivity: FLAVOR: " + prefs.getFlavorAppValue());
            //Atribui Data de Entrega Seleciona a Pedido
            if(prefs.getFlavorAppValue().equalsIgnoreCase("bigbemfoods")){
                Log.e("DataSave: ", "Data entrega Salvar/EnviarButton::: "+tvDataEntrega.getText().toString());

                SimpleDateFormat dateString = new SimpleDateFormat("dd/MM/yyyy");
                Date dateStringConvert = null;
                try {
                    dateStringConvert = dateString.parse(tvDataEntrega.getText().toString());
                } catch (ParseException parseException) {
                    parseException.printStackTrace();
                }

                pedido.setData_entrega(dateStringConvert);
            }

            pedido.save();

        } else {
            // With no items, zero totals are saved and the labels show zero amounts.
            pedido.setDesconto(0.00);
            pedido.setSubTotal(0.00);
            pedido.setTotal(0.00);
            pedido.save();

            tvItens.setText("Nenhum produto adicionado");
            tvItensDetalhes.setText("Nenhum item adicionados");
            tvItensDetalhes.setVisibility(View.GONE);

            tvSubtotal.setText("R$ 0,00");
            tvTotal.setText("R$ 0,00");
            tvIPI.setText("R$ 0,00");
            tvICMSST.setText("R$ 0,00");
            tvDesconto.setText("R$ 0,00");

        }
    }

    /**
     * Validates in a fixed order: customer, items, payment method, payment condition,
     * classification, delivery date, customer type, then maximum discount. Only the first failing
     * check shows an error. It then saves directly, or asks for confirmation first when syncing.
     */
    public void salvar(boolean sync) {
        if (pedido.getClienteObjectId() == null) {
            SimpleAlert.showErrorAlert(PedidoActivity.this, "Nenhum cliente foi selecionado.");
        } else {

            Log.e("TipoTransp","Botão Save And Sync TipoTransportadora"+tipoTransportadorCifFob);
            // Copies the freight type field into the order on every save attempt, including ones
            // that fail validation.
            pedido.setTipotransportadora(tipoTransportadorCifFob);

            if (pedido.getItems().size() <= 0) {
                SimpleAlert.showErrorAlert(PedidoActivity.this, "É necessário adicionar pelo menos um item ao pedido para salvar.");
            } else if ((pedidoTipoCustomizado != null && pedidoTipoCustomizado.getEsconderMetodoPagamento()) ||
                    !FormaPagamento.isAvailable() || (pedido.getFormaPagamentoCodigo() != null && !pedido.getFormaPagamentoCodigo().isEmpty())) {
                if ((pedidoTipoCustomizado != null && pedidoTipoCustomizado.getEsconderCondicaoPagamento()) ||
                        !CondicaoPagamento.isAvailable() || (pedido.getCondicaoPagamentoCodigo() != null && !pedido.getCondicaoPagamentoCodigo().isEmpty())) {
                    if ((pedidoTipoCustomizado != null && pedidoTipoCustomizado.getEsconderClassificacao()) || !prefs.getEnableOrderClassificationFunctionality() || !PedidoClassificacao.isAvailable() || (pedido.getClassificacao() != null && !pedido.getClassificacao().isEmpty())) {

                        //Valida data de Entrega e Permite Salvar ou nao.
                        if (!prefs.getFlavorAppValue().equalsIgnoreCase("vetscience") ) {

                            if(pedido.getData_entrega() == null){
                                SimpleAlert.showErrorAlert(PedidoActivity.this, "Selecione a data de entrega!!!");
                                return;
                            }

                        } else {
                            //Seta Data de Entrega para Agora
                            pedido.setData_entrega(new Date());
                        }

                        if ((pedidoTipoCustomizado != null && pedidoTipoCustomizado.getEsconderTipoCliente()) || !prefs.getEnableOrderCustomerTypeFunctionality() || !PedidoClienteTipo.isAvailable() || (pedido.getClienteTipo() != null && !pedido.getClienteTipo().isEmpty())) {
                            if (pedido.getDesconto() != null && pedido.getDesconto() > 0) {
                                Log.e("DESCONTO", "DESCONTOSTRING............. " + pedido.getDescontoString());
                                Log.e("DESCONTO", "DESCONTOS............. " + pedido.getDesconto());
                                Log.e("DESCONTO", "MAX DESCONTOS PERC%............. " + prefs.getMaxDiscount());
                                // Compares the order's discount percentage with the allowed
                                // maximum. The message truncates to two decimals with
                                // `RoundingMode.DOWN`, so 12.349 prints as 12.34.
                                if (pedido.getDescontoPorcentagem() > prefs.getMaxDiscount()) {
                                    DecimalFormat df = new DecimalFormat("0.##");
                                    df.setRoundingMode(RoundingMode.DOWN);
                                    SimpleAlert.showErrorAlert(PedidoActivity.this, "Desconto não permitido. \nSeu desconto de foi de " + df.format(pedido.getDescontoPorcentagem()) + "% \nExcede o percentual permitido de " + prefs.getMaxDiscount() + "%.");
                                    return;
                                }
                            }

                            if (sync) {
                                String msg;
                                // The confirmation text depends on whether this send only
                                // finalises an order awaiting update in client-update mode, or
                                // uploads it.
                                if (prefs.getEnableOrderUpdateFromClientFunctionality() && pedido.getStatus().equals("toupdate")) {
                                    msg = "Tem certeza que deseja finalizar o pedido? Você não poderá editá-lo novamente.";
                                } else {

                                    msg = "Seu pedido será salvo e sincronizado com o sistema, tem certeza que deseja sincronizá-lo agora?";

                                }
                                AlertDialog dialog = new AlertDialog.Builder(this)
                                        .setTitle("Atenção")
                                        .setMessage(msg)
                                        .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                saveOrder(true);
                                            }
                                        }).setNegativeButton("Não", null)
                                        .create();
                                dialog.show();
                            } else {
                                saveOrder(false);
                            }
                        } else {
                            SimpleAlert.showErrorAlert(PedidoActivity.this, "Nenhum tipo de cliente foi selecionado.");
                        }
                    } else {
                        SimpleAlert.showErrorAlert(PedidoActivity.this, "Nenhuma classificação foi selecionada.");
                    }
                } else {
                    SimpleAlert.showErrorAlert(PedidoActivity.this, "Nenhuma condição de pagamento foi selecionada.");
                }
            } else {
                SimpleAlert.showErrorAlert(PedidoActivity.this, "Nenhuma forma de pagamento foi selecionada.");
            }

        }
    }

    /**
     * Runs `refresh` first so totals and the stored items are current. It then takes the notes
     * from the field, clears the draft flag and saves. Stock deduction and sync come afterwards,
     * so the local save stands even when the upload fails.
     */
    public void saveOrder(boolean sync) {
        refresh();

        Log.e("ERR>>> ", "saveOrder..................... "+pedido.getClienteNome());

        pedido.setObs(tfObs.getText().toString().trim());
        pedido.setRascunho(false);

        Long id = pedido.save();

        // For "v" orders with a successful save id, each item's quantity is subtracted from the
        // default stock location. For example, 10 in stock and 3 ordered leaves 7. This happens
        // before any upload attempt.
        if (pedido.getTipo().equals("v")) {
            String defaultEstoque = prefs.getDefaultEstoque();
            if (id != -1) {
                for (PedidoItem pi : pedido.getItems()) {
                    ProdutoEstoque produtoEstoque = ProdutoEstoque.find(pi.getCodigo(), defaultEstoque);
                    produtoEstoque.setQuantidade(produtoEstoque.getQuantidade() - pi.getQuantidade());
                    produtoEstoque.save();
                }
            }
        }

        if (sync) {
            // In client-update mode an order awaiting update is finalised only locally, by
            // changing its status to "updated", with no upload.
            if (prefs.getEnableOrderUpdateFromClientFunctionality() && pedido.getStatus().equals("toupdate")) {
                pedido.setStatus("updated");
                pedido.save();
                Toast.makeText(PedidoActivity.this, "Pedido finalizado com sucesso!", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                // Locks portrait so a rotation cannot recreate the activity while the upload
                // callbacks that still reference it are pending.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                SyncService service = new SyncService(this);
                // First runs the stock-verification upload. When it finishes, a fresh
                // `SyncService` reports through `flagNoStock` whether to send the order. With the
                // flag set, the progress dialog is just dismissed and the order stays saved.
                service.uploadVerifyStockPostObject(pedido, new SyncServiceResponseHandler() {
                    @Override
                    public void onStartOperation(SyncEntity entity) {

                    }

                    @Override
                    public void onProgress(SyncEntity entity, int operations, int completed) {

                    }

                    @Override
                    public void onFinish() {
                        try {
                            final ProgressDialog progressDialog = ProgressDialog.show(PedidoActivity.this, null, "Enviando...");
                            SyncService service = new SyncService(PedidoActivity.this);
                            Log.e("ERRFLAG...", "service.flagNoStock()............... "+ service.flagNoStock());
                            if (!service.flagNoStock()) {

                                service.sendPedido(pedido, new AsyncHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                        progressDialog.dismiss();
                                        SimpleAlert.showSimpleAlert(PedidoActivity.this, "Sucesso!", "Pedido sincronizado com sucesso!", "Fechar", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                finish();
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
                                        progressDialog.dismiss();
                                        // On failure the order is already saved locally, so the
                                        // message tells the user to resend later.
                                        SimpleAlert.showErrorAlert(PedidoActivity.this, "O seu pedido foi salvo, no entanto ocorreu um erro ao enviar o pedido, por favor, tente envia-lo novamente mais tarde ou entre em contato com o suporte.");
                                    }
                                });

                            } else {
                                progressDialog.dismiss();
                            }
                        } catch (Exception e) {
                            SimpleAlert.showErrorAlert(PedidoActivity.this, "O seu pedido foi salvo, no entanto ocorreu um erro ao enviar o pedido, por favor, tente envia-lo novamente mais tarde ou entre em contato com o suporte.");
                        }
                    }

                    @Override
                    public void onFinishOperation(SyncEntity entity, Boolean status) {
                    }
                });
            }
        } else {
            Toast.makeText(PedidoActivity.this, "Pedido salvo com sucesso!", Toast.LENGTH_SHORT).show();
            finish();
        }

    }

    /**
     * Builds a new mail dialog on each use. Recipients are added one at a time with the Add
     * button, and Enviar passes them, the message and the three hide options to `sendMail`.
     */
    private void createMailDialog() {
        try {
            View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_sendmail, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialogView);

            TextView view1 = (TextView) dialogView.findViewById(R.id.dialogSendmailTagCloudView_placeholder);
            if (pedido.getClienteEmail() != null && Valida.isValidEmailAddress(pedido.getClienteEmail())) {
            }

            Button btnAdd = (Button) dialogView.findViewById(R.id.dialogSendmailBtnAdicionar);
            final EditText tfEmail = (EditText) dialogView.findViewById(R.id.dialogSendmailTfEmail);
            final EditText tfMessage = (EditText) dialogView.findViewById(R.id.dialogSendMailTfMensagem);
            final CheckBox cbHideCustomer = (CheckBox) dialogView.findViewById(R.id.cb_hide_customer);
            final CheckBox cbHideImages = (CheckBox) dialogView.findViewById(R.id.cb_hide_images);
            final CheckBox cbHideProductInfo = (CheckBox) dialogView.findViewById(R.id.cb_hide_product_info);

            btnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only addresses accepted by `Valida.email` are added; the field is cleared
                    // after each accepted one.
                    if (!Valida.email(tfEmail.getText().toString())) {
                        tfEmail.setError("E-mail inválido");
                    } else {
                        Log.e("E-mail", "Text Field E-mail..... " + tfEmail.getText());
                        listaEmails.add(tfEmail.getText().toString());
                        tfEmail.setError(null);
                        tfEmail.setText("");
                    }
                }
            });

            builder.setPositiveButton("Enviar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int pos) {
                    String[] listaArray = new String[listaEmails.size()];
                    listaEmails.toArray(listaArray);
                    sendMail(listaEmails.toArray(listaArray), pedido,
                            tfMessage.getText().toString(),
                            cbHideImages.isChecked(),
                            cbHideCustomer.isChecked(),
                            cbHideProductInfo.isChecked());
                    dialogMail.dismiss();
                }
            });

            builder.setNegativeButton("Fechar", null);

            dialogMail = builder.create();
            // Clears the message and address fields when the dialog appears. Addresses already
            // added stay in `listaEmails`.
            dialogMail.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    tfMessage.setText("");
                    tfEmail.setText("");
                }
            });

            dialogMail.show();
        } catch (Exception e) {
            SimpleAlert.showErrorAlert(PedidoActivity.this, "Erro ao abrir dialog: " + e.getLocalizedMessage());
        }
    }

    /**
     * Sends the order mail off the main thread behind a non-cancelable progress dialog. The sender
     * is built with the order's represented company when it has one. Values are hidden when the
     * custom type asks for it. Success and error alerts are posted back to the UI thread because
     * `doInBackground` cannot touch views.
     */
    private void sendMail(final String[] emailList, final Pedido ped, final String message, final Boolean hideImages, final Boolean hideCustomer, final Boolean hideProductObs) {
        try {
            new AsyncTask<Void, Void, Boolean>() {

                private ProgressDialog progressDialog;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    progressDialog = ProgressDialog.show(PedidoActivity.this, null, "Enviando...", true, false);
                }

                @Override
                protected void onPostExecute(Boolean s) {
                    super.onPostExecute(s);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }

                @Override
                protected Boolean doInBackground(Void... voids) {
                    try {
                        Mail mail;
                        if (pedido.getRepresentada() != null) {
                            mail = new Mail("no-reply@mail.example", "MAIL_PASSWORD", prefs.getUser(), pedido.getRepresentada());
                        } else {
                            mail = new Mail("no-reply@mail.example", "MAIL_PASSWORD", prefs.getUser());
                        }
                        Boolean hideValues = false;
                        if (pedidoTipoCustomizado != null && pedidoTipoCustomizado.getEsconderValor()) {
                            hideValues = true;
                        }
                        mail.send(emailList, ped, message, hideImages, hideCustomer, hideProductObs, hideValues);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                SimpleAlert.showSimpleAlert(PedidoActivity.this, "Enviado", "E-mail enviado com sucesso!", "OK");
                            }
                        });
                    } catch (final Exception ex) {
                        ex.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                SimpleAlert.showErrorAlert(PedidoActivity.this, "Erro ao enviar email: " + ex.getClass().getSimpleName() + " - " + ex.getLocalizedMessage());
                            }
                        });
                    }
                    // The result is not used for reporting; `onPostExecute` only dismisses the
                    // progress dialog, and the alerts come from `runOnUiThread`.
                    return true;
                }
            }.execute();
        } catch (Exception ex) {
            SimpleAlert.showErrorAlert(PedidoActivity.this, "Erro ao enviar email: " + ex.getLocalizedMessage());
        }
    }

    /**
     * Prepares the print dialog. Its positive button renders the Velocity print template with the
     * order, its items and the display flags into a file in the app's private files directory,
     * then opens that file in `WebviewActivity` with printing requested.
     */
    private void createPrintDialog() {
        try {
            View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_sendprint, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialogView);

            final CheckBox cbHideRepresentedLogo = (CheckBox) dialogView.findViewById(R.id.cb_hide_represented_company_logo);
            final CheckBox cbHideCustomer = (CheckBox) dialogView.findViewById(R.id.cb_hide_customer);
            final CheckBox cbHideImages = (CheckBox) dialogView.findViewById(R.id.cb_hide_images);

            builder.setPositiveButton("Imprimir", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int pos) {
                    try {
                        Boolean hideValues = false;
                        if (pedidoTipoCustomizado != null && pedidoTipoCustomizado.getEsconderValor()) {
                            hideValues = true;
                        }
                        // Footer column span: start at 2, add 1 when images are shown, add 2 when
                        // values are shown, then subtract 2. For example, images and values both
                        // shown gives 2+1+2-2 = 3, and both hidden gives 0.
                        Integer colspanFooter = 2;
                        if (!cbHideImages.isChecked()) {
                            ++colspanFooter;
                        }
                        if (!hideValues) {
                            colspanFooter += 2;
                        }
                        colspanFooter -= 2; //ajuste

                        t = Velocity.getTemplate("template/print/order.html", "UTF-8");
                        VelocityContext context = new VelocityContext();
                        context.put("order", pedido);
                        context.put("productList", pedido.getItems());
                        List<PedidoItem> itemsList = pedido.getItems();
                        // The IPI total is rebuilt from the items each time, so the printout
                        // matches the current item values.
                        totalIPINovo = 0.00;
                        for (PedidoItem pi: itemsList){
                            totalIPINovo += pi.getIPI();
                        }
                        context.put("totalIPINovo", (totalIPINovo != null ? NumberUtil.numberToCurrencyString(totalIPINovo) : ""));

                        //Setar cliente manualmente no contexto
                        Cliente c = Cliente.findById(pedido.getClienteObjectId());
                        if (c != null) {
                            context.put("clienteNome", c.getNome());
                        }

                        context.put("message", "");
                        context.put("user", prefs.getUser());
                        context.put("colspanFooter", colspanFooter);
                        context.put("hideDiscount", true);
                        context.put("hideImages", cbHideImages.isChecked());
                        context.put("hideCustomer", cbHideCustomer.isChecked());
                        context.put("hideProductCode", true);
                        context.put("hideProductObs", true);
                        context.put("hideValues", hideValues);

                        // Chooses the heading and number. With a custom type description, its name
                        // is used with the order code or else the local id. Otherwise an order
                        // with a code is headed "Pedido" with the external code or else the code.
                        // Anything else is headed "Orçamento" with the local id.
                        String customType, customPedidoId;
                        if (pedido.getTipoCustomizadoDescricao() != null && !pedido.getTipoCustomizadoDescricao().isEmpty()) {
                            customType = pedido.getTipoCustomizadoDescricao();
                            customPedidoId = ((pedido.getCodigo() != null && !pedido.getCodigo().isEmpty() ? pedido.getCodigo() : pedido.getId())).toString();
                        } else if (pedido.getCodigo() != null && !pedido.getCodigo().isEmpty()) {
                            customType = "Pedido";
                            customPedidoId = ((pedido.getCodigoExterno() != null && !pedido.getCodigoExterno().isEmpty() ? pedido.getCodigoExterno() : pedido.getCodigo())).toString();
                        } else {
                            customType = "Orçamento";
                            customPedidoId = pedido.getId().toString();
                        }
                        context.put("orderType", customType);
                        context.put("orderId", customPedidoId);

                        if (!cbHideRepresentedLogo.isChecked() && pedido.getRepresentada() != null) {
                            context.put("representedCompany", pedido.getRepresentada());
                        }

                        StringWriter writer = new StringWriter();
                        t.merge(context, writer);
                        // Always the same file name, so each print overwrites the previous
                        // rendering before the viewer opens it.
                        String filename = "pedidoPrintable.html";
                        File tempFile = new File(getFilesDir(), filename);
                        FileOutputStream fos = new FileOutputStream(tempFile);
                        fos.write(writer.toString().getBytes(Charset.forName("UTF8")));
                        fos.flush();
                        fos.close();
                        Intent intent = new Intent(PedidoActivity.this, WebviewActivity.class);
                        intent.putExtra(WebviewActivity.FILE, filename);
                        intent.putExtra(WebviewActivity.TYPE, WebviewActivity.TYPE_FILE);
                        intent.putExtra(WebviewActivity.PRINT, true);
                        startActivity(intent);
                    } catch (Exception ex) {
                        SimpleAlert.showErrorAlert(PedidoActivity.this, "Não foi possível gerar o arquivo para impressão. Entre em contato com o suporte.");
                        ex.printStackTrace();
                    }
                }
            });

            builder.setNegativeButton("Fechar", null);

            dialogPrint = builder.create();
            dialogPrint.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                }
            });

        } catch (Exception e) {
            SimpleAlert.showErrorAlert(this, "Erro ao abrir dialog: " + e.getLocalizedMessage());
        }
    }

    /**
     * Builds a client with the location API and connects at once; results arrive through
     * `onConnected` or `onConnectionFailed`.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        mGoogleApiClient.connect();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // The last known location can be null, for example with no recent fix; then the order
        // keeps whatever coordinates it had.
        Location location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

        if (location != null) {
            pedido.setLatitude(location.getLatitude());
            pedido.setLongitude(location.getLongitude());
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    public void showProgressiveDiscountDialog() {
        // Constructs `ProgressiveDiscount` with the discount field, the order's type description,
        // the order and a blank item. Nothing else is done with the instance here.
        PedidoItem pi = new PedidoItem();
        ProgressiveDiscount dialog = new ProgressiveDiscount(PedidoActivity.this, getResources(), tfDesconto, pedido.getTipoDescription(), pedido, pi);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        currentDateString = dateFormatter.format(c.getTime());

        TextView tvDataEntrega
                = (TextView) findViewById(R.id.tvDataEntrega);

        //SETA DATA DE ENTREGA
        pedido.setData_entrega(c.getTime());
        Log.i("infoL2038","pedido.getData_entrega()................... "+pedido.getData_entrega());
        tvDataEntrega.setText(currentDateString.toString());

    }



    //Sincronizacao de Pagamento Cobranca do Cliente
    private class SyncFormaPagamentoCobrancaCli extends AsyncTask<String, Void, String> {
        /**
         * Created with the task so both `onPreExecute` and `onPostExecute` share it. It can be
         * cancelled with back but not by touching outside.
         */
        final ProgressDialog progressDialog = new ProgressDialog(PedidoActivity.this);
        boolean success = false;

        /**
         * Collects one line per entry with a non-null "cod", filled in `doInBackground` and read
         * in `onPostExecute`.
         */
        StringBuilder pagamentoCobranca = new StringBuilder();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(true);
            progressDialog.setMessage("Consultando Forma de Pagamento/Cobrança do Cliente...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setProgress(0);
            progressDialog.show();

        }

        @Override
        protected String doInBackground(String... strings) {

            HttpHandler sh = new HttpHandler();

            Log.e("pedClienteId","pedClienteId............................. " +pedido.getClienteCodigo());
            // Finds the customer by the order's customer code and sends that customer's reference,
            // URL-encoded, as the query filter.
            Cliente c = Cliente.findByCodigo(pedido.getClienteCodigo());

            // Making a request to url and getting response
                String url = "http://" + prefs.getFlavorAppValue() + ".api.example/API/android/salestool/connection_amazon/curlPagamentoCobrancaCliente.php?filtro=" + encodeQueryValue(String.valueOf(c.getReferencia()));
                String jsonStr = sh.makeServiceCall(url);
                Log.e("URL-STOCK" , "URL UPDATE STOCK::: "+ url);

            // A null response skips parsing and leaves `success` false, which produces the error
            // alert.
            if (jsonStr != null) {
                try {
                    JSONArray listFormasPagamento = new JSONArray(jsonStr);
                    for (int i = 0; i < listFormasPagamento.length(); i++) {
                        JSONObject obj = listFormasPagamento.getJSONObject(i);
                        if (obj.has("cod") && !obj.isNull("cod")) {
                            // Lines are numbered with the array index, so skipped entries leave
                            // gaps. For example, valid entries at 0 and 2 give "0 - …" and "2 -
                            // …". Each line starts with a newline, so the list follows the alert
                            // text.
                            pagamentoCobranca.append("\n"+i + " - "+obj.getString("nomeforma"));
                        }
                    }
                    success = true;

                    return listFormasPagamento.toString();

                } catch (final JSONException jsonException) {
                    success = false;
                    jsonException.printStackTrace();


                }

            }


            return null;
        }

        /**
         * UTF-8 is always supported, so the checked exception is only rethrown as an unchecked
         * one.
         */
        private String encodeQueryValue(String value) {
            try {
                return URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        protected void onPostExecute(String s) {
            if (success) {
                progressDialog.dismiss();
                SimpleAlert.showSimpleAlert(PedidoActivity.this, "Forma Pagamento Cobrança","Permitidas para este Cliente!"+ pagamentoCobranca, "Continuar");
            }else{
                progressDialog.dismiss();
                SimpleAlert.showSimpleAlert(PedidoActivity.this, "Incompleto","Algo de errado aconteceu, tente novamente ou contate o suporte para mais informações!", "Continuar");
            }

            super.onPostExecute(s);
        }
    }
}
