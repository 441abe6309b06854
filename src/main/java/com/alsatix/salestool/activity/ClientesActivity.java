/*
 * Shows the customer list and serves two kinds of caller. With ACTION_SELECT, tapping a customer
 * returns its id as the activity result after status checks. With ACTION_VIEW, tapping opens a
 * menu of view, edit, remove or pending-debt options. loadData is the one path that reloads from
 * storage: on a worker thread it reads the checked radio option and any advanced-search criteria,
 * then hands the list to ClientesAdapter on the UI thread and resets isFiltered. The search box
 * filters the adapter in memory after a one-second pause, while the advanced dialog fills the
 * search fields for one reload only. New customers are added through ClienteFormActivity, and
 * pending debts can open in a browser with a freshly requested access token.
 */
package com.alsatix.salestool.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alsatix.salestool.R;
import com.alsatix.salestool.activity.adapter.ClientesAdapter;
import com.alsatix.salestool.entity.Cliente;
import com.alsatix.salestool.entity.Pedido;
import com.alsatix.salestool.entity.PedidoTipo;
import com.alsatix.salestool.entity.ProdutoEstoque;
import com.alsatix.salestool.entity.Representada;
import com.alsatix.salestool.entity.RepresentadaCliente;
import com.alsatix.salestool.service.SalestoolService;
import com.alsatix.salestool.ui.ProgressLayout;
import com.alsatix.salestool.util.CustomAlertDialog;
import com.alsatix.salestool.util.Preferences;
import com.alsatix.salestool.util.SimpleAlert;
import com.alsatix.salestool.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class ClientesActivity extends AppCompatActivity {

    /**
     * Intent extra key whose value, ACTION_SELECT or ACTION_VIEW, decides what a tap on the list
     * does; with no value or any other value, taps do nothing.
     */
    public static final String ACTION = "com.alsatix.salestool.activity.ClientesActivity.ACTION";
    public static final String ACTION_SELECT = "com.alsatix.salestool.activity.ClientesActivity.ACTION.SELECT";
    public static final String ACTION_VIEW = "com.alsatix.salestool.activity.ClientesActivity.ACTION.VIEW";
    /**
     * Result extra key that carries the chosen customer's id. It is set only in select mode, just
     * before finish.
     */
    public static final String CLIENTE_SELECTED = "com.alsatix.salestool.activity.ClientesActivity.CLIENTE_SELECTED";
    /**
     * Intent extra key holding a representada code. It is ignored while the preference that
     * disables customer-represented relations is on.
     */
    public static final String REPRESENTADA = "com.alsatix.salestool.activity.ClientesActivity.REPRESENTADA";

    /**
     * Request code used for ClienteFormActivity launches; a RESULT_OK reply under this code
     * triggers loadData.
     */
    public static final int CLIENTE_ADD_REQUEST = 9990;

    private String action;
    /**
     * Stays null unless it is resolved from the REPRESENTADA extra. When set, it is passed to the
     * adapter and to every query in loadData.
     */
    private Representada representada;

    private ListView listView;
    private ClientesAdapter adapter;
    private ProgressLayout progressLayout;
    private RadioGroup radioGroupFiltro;
    private TextView tvNoResults;

    private Preferences prefs;

    /**
     * True while the adapter shows an in-memory text filter. loadData clears it, and collapsing
     * the search view or clearing the query reloads only when it is true.
     */
    private boolean isFiltered;

    /**
     * Set by the advanced-search dialog. The next loadData uses the search fields once and then
     * calls clearAdvancedSearch, so any later reload shows the full list again.
     */
    private boolean isAdvancedFiltered;

    /**
     * Advanced-search criteria copied from the dialog. They are null before the first search and
     * empty strings after clearAdvancedSearch.
     */
    private String searchCPFCNPJ;
    private String searchNome;
    private String searchRazao;
    private String searchContato;
    private String searchRGIE;
    private String searchCEP;
    private String searchCidade;
    private String searchEstado;
    /**
     * Holds the warning text built for a flagged customer just before its confirm dialog is shown.
     */
    private String msg;

    /**
     * Created on the first online pending-debt lookup and reused on later lookups.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clientes);

        prefs = new Preferences(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        isFiltered = false;

        // Get the action param and representada param
        action = getIntent().getStringExtra(ACTION);

        // findByCodigo runs only when the extra is present and the relation feature is enabled.
        // Otherwise representada stays null and the adapter below is built without it.
        if(getIntent().hasExtra(REPRESENTADA) && prefs.getDisableCustomerRelationRepresentedFunctionality() == false){
            representada = Representada.findByCodigo(getIntent().getStringExtra(REPRESENTADA));
        }

        // Get the UI elements
        progressLayout = (ProgressLayout) findViewById(R.id.clientesProgressLayout);
        tvNoResults = (TextView) findViewById(R.id.clientesListTvNoResults);

        // Setting up the list view adapter
        if(representada != null){
            // Both adapters start empty; loadData fills them at the end of onCreate.
            adapter = new ClientesAdapter(new ArrayList<Cliente>(), this, this, representada);
        }
        else{
            adapter = new ClientesAdapter(new ArrayList<Cliente>(), this, this);
        }

        // If should show company name in list
        try {
            // Reading the resource is wrapped so that a lookup failure is only logged, leaving the
            // adapter's default list field in place.
            Boolean checkShowCustomerListCompanyName = this.getResources().getBoolean(R.bool.config_show_customer_list_company_name);
            if (checkShowCustomerListCompanyName) {
                adapter.setListField("companyName");
            }
        } catch (Exception e1) {
            Log.e("checkShowCLCompanyName", e1.getMessage());
        }

        // Configure the list view
        listView = (ListView) findViewById(R.id.clientesListView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Taps are ignored when the launcher passed no ACTION extra.
                if(action != null){
                    try {
                        if(action.equals(ACTION_SELECT)){
                            final Cliente c = (Cliente) parent.getItemAtPosition(position);
                            // A customer without a codigo has not been sent to the server yet, so
                            // selection stops here with a prompt. The continue callback is empty,
                            // so no customer is returned.
                            if(StringUtil.isNullOrEmpty(c.getCodigo())){
                                CustomAlertDialog.showCustomAlertDialog(ClientesActivity.this,"Atenção", "Envie o cadastro para fazer o primeiro pedido!",
                                        "Continuar", "Cancelar",
                                        new CustomAlertDialog.OnContinueClickListener() {
                                            @Override
                                            public void onContinue() {
                                            }
                                        });
                            }else{
                                if (c == null){
                                    new AlertDialog.Builder(ClientesActivity.this)
                                            .setTitle("Atenção")
                                            .setMessage("O cliente selecionado ainda não foi sincronizado!")
                                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            })
                                            .show();
                                }
                                else if(c.getBloqueado() != null && c.getBloqueado() && !prefs.getOrderCustomerBlocked()){
                                    // Reached when the customer is blocked and the preference
                                    // getOrderCustomerBlocked is false. A null bloqueado counts as
                                    // not blocked, and the activity stays open.
                                    new AlertDialog.Builder(ClientesActivity.this)
                                            .setTitle("Atenção")
                                            .setMessage("Você não pode vender para um cliente bloqueado!")
                                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            })
                                            .show();
                                }
                                else if(c.getAtivo() != null && !c.getAtivo() && !prefs.getOrderCustomerInactive()){
                                    // Same refusal for inactive customers unless
                                    // getOrderCustomerInactive allows it. A null ativo counts as
                                    // active.
                                    new AlertDialog.Builder(ClientesActivity.this)
                                            .setTitle("Atenção")
                                            .setMessage("Você não pode vender para um cliente inativo!")
                                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            })
                                            .show();
                                }
                                else {
                                    // Customers that passed the hard checks but are still blocked,
                                    // inactive or have pending debts get a warning first, and the
                                    // id is returned only from its confirm button. Example:
                                    // ativo=false, getOrderCustomerInactive true and pending null
                                    // land here with the inactive message.
                                    if((c.getBloqueado() != null && c.getBloqueado()) || (c.getAtivo() != null && !c.getAtivo()) || (c.getPending() != null && c.getPending())) {
                                        if (c.getPending() != null && c.getPending()) {
                                            // Pending debt takes priority in the message. Obs is
                                            // appended after a colon only when it is non-empty;
                                            // otherwise the sentence ends with an exclamation
                                            // mark.
                                            msg = "O cliente selecionado possui pendências financeiras" + (c.getObs() != null && !c.getObs().isEmpty() ? ":\nObs.: " + c.getObs() : "!");
                                        } else {
                                            // When a customer is both inactive and blocked, the
                                            // message says inactive.
                                            msg = "O cliente selecionado está com status " + (c.getAtivo() != null && !c.getAtivo() ? "inativo" : "bloqueado") + (c.getObs() != null && !c.getObs().isEmpty() ? ":\nObs.: " + c.getObs() : "!");
                                        }
                                        new AlertDialog.Builder(ClientesActivity.this)
                                                .setTitle("Atenção")
                                                .setMessage(msg)
                                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        Intent intent = new Intent();
                                                        intent.putExtra(CLIENTE_SELECTED, c.getId());
                                                        // For these two flavor values the confirm button
                                                        // only logs, so the activity stays open and no
                                                        // customer is returned.
                                                        if (prefs.getFlavorAppValue().equalsIgnoreCase("regiamar") || prefs.getFlavorAppValue().equalsIgnoreCase("devregiamar")) {
                                                            Log.d("PENDÊNCIA FINANCEIRA","NÃO PERMITIDO A VENDA PARA ESTE CLIENTE");
                                                        } else {
                                                            setResult(RESULT_OK, intent);
                                                            finish();
                                                        }
                                                    }
                                                })
                                                .show();
                                    } else {
                                        // Customer with no flags set: the id goes back to the
                                        // caller and the screen closes at once.
                                        Intent intent = new Intent();
                                        intent.putExtra(CLIENTE_SELECTED, c.getId());
                                        setResult(RESULT_OK, intent);
                                        finish();
                                    }
                                }
                            }
                        }else if(action.equals(ACTION_VIEW)){
                            // View mode: customers flagged online get the server-side options menu
                            // and all others get the local edit or remove menu. A null online flag
                            // counts as offline.
                            final Cliente c = (Cliente) parent.getAdapter().getItem(position);
                            if(c.getOnline() != null && c.getOnline()){
                                showOnlineCustomerOptionsDialog(c);
                            }
                            else{
                                showOfflineCustomerOptionsDialog(c);
                            }
                        }
                    }catch (Exception e){
                        // Any exception thrown while handling the tap is logged and shown as a
                        // generic support message, and the list stays open.
                        Log.e("ClienteOnItemClick", e.getMessage());
                        new AlertDialog.Builder(ClientesActivity.this)
                                .setTitle("Atenção")
                                .setMessage("Não foi possível selecionar o cliente! Contate o suporte técnico caso o problema persista.")
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }
                }
            }
        });

        // Configure the radio group filter changed listener
        radioGroupFiltro = (RadioGroup) findViewById(R.id.clienteListaRadioGroupOptions);
        radioGroupFiltro.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Switching between all and not-synced customers always reloads from storage,
                // which drops any text filter.
                loadData();
            }
        });

        // The first load uses whichever radio button the layout checks by default.
        loadData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.clientes, menu);

        MenuItem itemNewCustomer = menu.findItem(R.id.action_new_customer);

        // When order updating from the client is enabled, the new-customer action is hidden from
        // the menu.
        if (prefs.getEnableOrderUpdateFromClientFunctionality()) {
            itemNewCustomer.setVisible(false);
        }

        MenuItem searchItem = menu.findItem(R.id.search);
        // Expanding is always allowed. Collapsing reloads the full list only if a text filter was
        // applied, so an unused search costs no query.
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                if(isFiltered){
                    loadData();
                }
                return true;
            }
        });
        // will make sure that the query doesn't get executed too often by submitting it to the
        // message queue and cancelling the current one if necessary.
        final Runnable[] runs = new Runnable[1];
        // runs is a one-element array so the anonymous listener can swap the pending runnable even
        // though captured locals must be final. The handler is created here on the UI thread, so
        // every posted filter runs there.
        final Handler handler = new Handler();

        SearchView search = (SearchView) MenuItemCompat.getActionView(searchItem);
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(final String query) {
                // Submitting cancels any pending debounced filter and filters on the next message
                // loop turn, as that filter would have. It does not record its runnable in runs[0].
                if (runs[0] != null) handler.removeCallbacks(runs[0]);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        isFiltered = true;
                        adapter.getFilter().filter(query);
                        progressLayout.showContent();
                    }
                });
                return true;
            }

            @Override
            public boolean onQueryTextChange(final String query) {
                // Clearing the query undoes a filter by reloading from storage instead of
                // filtering with an empty string.
                if (TextUtils.isEmpty(query)) {
                    if (isFiltered) {
                        loadData();
                    }
                } else {

                    // The spinner stays up during the wait and is replaced with the content when
                    // the delayed filter runs.
                    progressLayout.showProgress();

                    // Removing the earlier runnable means that only the last change within one
                    // second filters. Example: typing "ana" quickly posts three runnables, but
                    // only the one for "ana" survives to run.
                    if (runs[0] != null) handler.removeCallbacks(runs[0]);

                    Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            isFiltered = true;
                            adapter.getFilter().filter(query);
                            progressLayout.showContent();
                        }
                    };

                    runs[0] = r;

                    handler.postDelayed(r, 1000);
                }
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Handled items return true; unknown ids go to the superclass.
        switch (id) {
            case R.id.action_custom_search:
                showBuscaAvancadaDialog();
                break;
            case R.id.action_new_customer:
                showTipoPessoaDialog();
                break;
            // The up arrow finishes without setting a result, so a select-mode caller receives
            // RESULT_CANCELED.
            case android.R.id.home:
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful customer creation reloads; a cancelled form leaves the current list
        // and filter untouched.
        if (requestCode == CLIENTE_ADD_REQUEST) {
            if (resultCode == RESULT_OK) {
                loadData();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Resets the advanced criteria to empty strings and turns the flag off. loadData calls this on
     * its worker thread right after using the criteria.
     */
    public void clearAdvancedSearch(){
        isAdvancedFiltered = false;
        searchCPFCNPJ = "";
        searchNome = "";
        searchRazao = "";
        searchContato = "";
        searchRGIE = "";
        searchCEP = "";
        searchCidade = "";
        searchEstado = "";
    }

    /**
     * Reloads the list from storage in an AsyncTask. onPreExecute clears isFiltered and shows the
     * spinner. doInBackground picks one of four queries from the radio option and the advanced
     * flag. onPostExecute shows the content again.
     */
    public void loadData(){

        //Based on sync option selected, the adapter will clear and message will change based on result set
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                isFiltered = false;
                progressLayout.showProgress();
            }

            @Override
            protected Boolean doInBackground(Void... params) {

                final List<Cliente> listClientes;

                // The not-synced option uses the offline queries, and any other checked option
                // uses the full ones. Both kinds of query take representada, which may be null.
                if (radioGroupFiltro.getCheckedRadioButtonId() == R.id.clienteListaRadioGroupNaoSincronizados) {
                    // call the non-synced cliente search
                    if(isAdvancedFiltered){
                        listClientes = Cliente.findByAdvancedSearchOffline(searchCPFCNPJ, searchNome, searchRazao, searchContato, searchRGIE, searchCEP, searchCidade, searchEstado, representada);
                        // Clearing right after the query makes the advanced search last for one
                        // load: the next radio change or reload returns the unfiltered list.
                        clearAdvancedSearch();
                    }
                    else{
                        listClientes = Cliente.getAllFastOffline(representada);
                    }
                }
                else{
                    if(isAdvancedFiltered){
                        // call the all the client filter
                        listClientes = Cliente.findByAdvancedSearch(searchCPFCNPJ, searchNome, searchRazao, searchContato, searchRGIE, searchCEP, searchCidade, searchEstado, representada);
                        clearAdvancedSearch();
                    }
                    else{
                        listClientes = Cliente.getAllFast(representada);
                    }
                }

                // The new list, the adapter refresh and the empty label are posted to the UI thread
                // because doInBackground runs on a worker thread. The empty text depends on which
                // radio option is checked.
                ClientesActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setLista(listClientes);
                        // Notify the adapter of the changes
                        adapter.notifyDataSetChanged();

                        // Change the label if the list is empty
                        if(adapter.getCount() <= 0){
                            // The empty message names the list that came back empty, reading the
                            // radio state again at this moment.
                            tvNoResults.setText(radioGroupFiltro.getCheckedRadioButtonId() == R.id.clienteListaRadioGroupNaoSincronizados ?
                                    "Nenhum cliente aguardando sincronização" : "Nenhum cliente cadastrado");
                            tvNoResults.setVisibility(View.VISIBLE);
                        }
                        else{
                            tvNoResults.setVisibility(View.GONE);
                        }
                    }
                });

                return true;
            }

            @Override
            protected void onPostExecute(Boolean status) {
                // The list update was posted to the UI thread's queue before this callback, so it
                // is normally applied before the content is shown.
                progressLayout.showContent();
            }
        };

        // The null arguments are ignored by doInBackground. An AsyncTask can run only once, so
        // each loadData call builds a fresh task.
        task.execute(null, null, null);
    }

    /**
     * Collects eight optional criteria and applies them only when Buscar is pressed. Closing the
     * dialog any other way leaves both the criteria and the list unchanged.
     */
    private void showBuscaAvancadaDialog() {
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        View dialogView = inflater.inflate(R.layout.dialog_busca_avancada, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);

        final EditText etCPFCNPJ = (EditText) dialogView.findViewById(R.id.etCPFCNPJ);
        final EditText etNome = (EditText) dialogView.findViewById(R.id.etNome);
        final EditText etRazao = (EditText) dialogView.findViewById(R.id.etRazao);
        final EditText etContato = (EditText) dialogView.findViewById(R.id.etContato);
        final EditText etRGIE = (EditText) dialogView.findViewById(R.id.etRGIE);
        final EditText etCEP = (EditText) dialogView.findViewById(R.id.etCEP);
        final EditText etCidade = (EditText) dialogView.findViewById(R.id.etCidade);
        final EditText etEstado = (EditText) dialogView.findViewById(R.id.etEstado);
        final AlertDialog dialog = builder.create();

        Button btBuscar = (Button) dialogView.findViewById(R.id.btnBuscar);
        btBuscar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Log.e("Buscando", "Buscando....." + etCidade.getText().toString());

                // Blank fields are stored as empty strings; how an empty criterion is treated is
                // up to the Cliente search methods.
                searchCPFCNPJ = etCPFCNPJ.getText().toString();
                searchNome = etNome.getText().toString();
                searchRazao = etRazao.getText().toString();
                searchContato = etContato.getText().toString();
                searchRGIE = etRGIE.getText().toString();
                searchCEP = etCEP.getText().toString();
                searchCidade = etCidade.getText().toString();
                searchEstado = etEstado.getText().toString();

                // The flag must be set before loadData, because its background task reads it.
                isAdvancedFiltered = true;
                dialog.dismiss();
                loadData();
            }
        });

        dialog.show();
    }

    /**
     * Asks whether to register a natural person or a legal entity, reusing the order-type dialog
     * layout and relabelling its two buttons. Each button launches ClienteFormActivity with pf or
     * pj under CLIENTE_ADD_REQUEST.
     */
    private void showTipoPessoaDialog() {

        final Intent intent = new Intent(this, ClienteFormActivity.class);

        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        View dialogView = inflater.inflate(R.layout.dialog_tipo_pedido, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        builder.setNegativeButton("Cancelar", null);
        final AlertDialog dialog = builder.create();
        // The buttons are configured after show; their views already exist because the layout was
        // inflated above.
        dialog.show();

        Button btPessoaFisica = (Button) dialogView.findViewById(R.id.dialogTipoPedidoBtPedido);
        // One flavor value changes the natural-person button's label, but the extra sent is still
        // pf.
        if (!prefs.getFlavorAppValue().equalsIgnoreCase("divinitenutricosmeticos")) {
            btPessoaFisica.setText("Pessoa Física");
        } else {
            btPessoaFisica.setText("Médico");
        }
        btPessoaFisica.setTextColor(Color.parseColor("#000000"));
        btPessoaFisica.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                intent.putExtra(ClienteFormActivity.CLIENTE_TIPO_PESSOA, "pf");
                startActivityForResult(intent, CLIENTE_ADD_REQUEST);
            }
        });

        Button btPessoaJuridica = (Button) dialogView.findViewById(R.id.dialogTipoPedidoBtProntaEntrega);
        btPessoaJuridica.setText("Pessoa Jurídica");
        btPessoaJuridica.setTextColor(Color.parseColor("#000000"));
        btPessoaJuridica.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                intent.putExtra(ClienteFormActivity.CLIENTE_TIPO_PESSOA, "pj");
                startActivityForResult(intent, CLIENTE_ADD_REQUEST);
            }
        });
    }

    /**
     * Menu for customers not flagged online: edit in ClienteFormActivity, or remove locally after
     * confirmation. Options are matched by their text, so the labels here and the checks below
     * must stay identical.
     */
    public void showOfflineCustomerOptionsDialog(final Cliente c) {

        final CharSequence[] options = new CharSequence[]{"Visualizar/Editar", "Remover"};

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Selecione a opção desejada");
        builder.setNegativeButton("Cancelar", null);
        builder.setItems(options, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (options[which].equals("Visualizar/Editar")) {
                    Intent intent = new Intent(ClientesActivity.this, ClienteFormActivity.class);
                    intent.putExtra(ClienteFormActivity.CLIENTE_ID, c.getId());
                    startActivity(intent);
                } else if (options[which].equals("Remover")) {
                    // onItemClick sends only customers not flagged online here, so this branch
                    // checks the same flag a second time.
                    if(c.getOnline() != null && c.getOnline()){
                        SimpleAlert.showErrorAlert(ClientesActivity.this,"Não é possível remover um cliente que já foi sincronizado");
                    }
                    else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ClientesActivity.this);
                        builder.setTitle("Atenção");
                        builder.setMessage("Tem certeza que deseja remover o cliente selecionado?");
                        builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // The customer's representada links are deleted before the
                                // customer itself. The list is then reloaded so the removed row
                                // disappears.
                                for (RepresentadaCliente rc : c.getRepresentadasCliente()) {
                                    rc.delete();
                                }

                                c.delete();

                                dialog.dismiss();
                                loadData();
                            }
                        });
                        builder.setNegativeButton("Não", null);
                        builder.create().show();
                    }
                }
            }
        });
        builder.show();
    }

    public void showOnlineCustomerOptionsDialog(final Cliente c) {

        final CharSequence[] options;

        // The pending-debt options are left out for the two flavors excluded at the end of the
        // condition. For the first flavor tested, they appear only when the customer has pending
        // debts. Example: that first flavor with pending=false shows only Visualizar, while any
        // other flavor that is not excluded shows all three options.
        if (((c.getPending() != null && c.getPending()) || !prefs.getFlavorAppValue().equals("ingaimport")) && !prefs.getFlavorAppValue().equals("neosimportadora") && !prefs.getFlavorAppValue().equals("canalverdep")) {

            options = new CharSequence[]{"Visualizar", "Consultar Pendências Online", "Consultar Pendências Offline"};

        }else{

            options = new CharSequence[]{"Visualizar"};
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Selecione a opção desejada");
        builder.setNegativeButton("Cancelar", null);
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Choices are matched by label text against the options array built above.
                if(options[which].equals("Visualizar")){
                    Intent intent = new Intent(ClientesActivity.this, ClienteDetalhesActivity.class);
                    intent.putExtra(ClienteDetalhesActivity.CLIENTE_ID, c.getId());
                    startActivity(intent);
                }
                else if(options[which].equals("Consultar Pendências Online")){
                    handlePendingListView(c);
                }
                else if(options[which].equals("Consultar Pendências Offline")){
                    // The offline pending screen's key has the same text as
                    // ClienteDetalhesActivity's CLIENTE_ID.
                    Intent intent = new Intent(ClientesActivity.this, PendenciaFinanceiraActivity.class);
                    intent.putExtra(PendenciaFinanceiraActivity.CLIENTE_ID, c.getId());
                    startActivity(intent);
                }
            }
        });
        builder.show();
    }

    /**
     * Dismisses only a dialog that exists and is showing, so the token callbacks and the catch
     * block can call it without checks of their own.
     */
    public void hideProgressDialog(){
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    /**
     * Opens the server's pending-debt page for the customer in a browser. It shows a wait dialog,
     * requests an access token asynchronously and, on success, builds the URL with the token and
     * the customer's codigo as query parameters.
     */
    private void handlePendingListView(final Cliente c) {
        try {
            // Reuses one dialog: it is created on first use, and later calls update its message
            // and show it again if it is hidden.
            if(progressDialog == null){
                progressDialog = ProgressDialog.show(this, null, "Aguarde...");
            }
            else if(progressDialog.isShowing()) {
                progressDialog.setMessage("Aguarde...");
            }
            else{
                progressDialog.setMessage("Aguarde...");
                progressDialog.show();
            }

            SalestoolService.requestAccessToken(SalestoolService.RequestType.ASYNC, new SalestoolService.AuthorizationResponseHandler() {
                @Override
                public void onSuccess(String token, long expiration) {

                    hideProgressDialog();

                    // Example: token abc and codigo 123 give the API path followed by
                    // ?access_token=abc&customer=123.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
                            .parse(SalestoolService.
                                    getAPIUrlForPath("/financial-pending/index").
                                    concat("?access_token=").concat(token).concat("&customer=").concat(c.getCodigo())));
                    startActivity(browserIntent);
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    throwable.printStackTrace();
                    // The wait dialog is hidden before the error alert so the alert is not
                    // covered.
                    hideProgressDialog();
                    showErrorAlert("Erro ao autenticar usuário. \n", i, headers, bytes, throwable);
                }

                @Override
                public void onFinish() {
                }
            });
        } catch (Exception ex){
            // Catches exceptions thrown while starting the request; failures reported by the
            // server arrive in onFailure instead.
            hideProgressDialog();
            ex.printStackTrace();
            SimpleAlert.showErrorAlert(this, ex.getLocalizedMessage());
        }
    }

    /**
     * Chooses the order type for a new draft. With custom order types enabled, it lists the synced
     * PedidoTipo descriptions. Otherwise it offers regular (p) or ready-delivery (v) only if some
     * product has stock in the default stock, and creates a regular order directly when none does.
     */
    private void showTipoPedidoDialog(final Cliente cliente){
        final List<ProdutoEstoque> listaEstoque = ProdutoEstoque.findAllWithStock(prefs.getDefaultEstoque());
        if (prefs.getEnableOrderTypeFunctionality()) {
            List<PedidoTipo> list = PedidoTipo.getAll();
            // getAll is used only to test for emptiness. The list shown comes from getAllFast, and
            // a chosen index maps back into that same list.
            if (list.size() == 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Nenhum Tipo de Pedido Customizado foi sincronizado!")
                        .setCancelable(false)
                        .setPositiveButton("OK", null);
                AlertDialog alert = builder.create();
                alert.show();
            } else {
                final List<PedidoTipo> listaPedidoTipoCustomizado = PedidoTipo.getAllFast();
                CharSequence[] options = new CharSequence[listaPedidoTipoCustomizado.size()];
                for (int i = 0; i < listaPedidoTipoCustomizado.size(); i++) {
                    options[i] = listaPedidoTipoCustomizado.get(i).getDescricao();
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Selecione um Tipo de Pedido");
                builder.setNegativeButton("Cancelar", null);
                builder.setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        PedidoTipo tipo = listaPedidoTipoCustomizado.get(which);
                        createPedidoRascunho(cliente, "p", tipo);
                    }
                });
                builder.create().show();
            }
        } else {
            if (listaEstoque.size() > 0) {

                LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
                View dialogView = inflater.inflate(R.layout.dialog_tipo_pedido, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setView(dialogView);
                builder.setNegativeButton("Cancelar", null);
                final AlertDialog dialog = builder.create();
                dialog.show();

                Button btPedido = (Button) dialogView.findViewById(R.id.dialogTipoPedidoBtPedido);
                btPedido.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        createPedidoRascunho(cliente, "p", null);
                    }
                });

                Button btProntaEntrega = (Button) dialogView.findViewById(R.id.dialogTipoPedidoBtProntaEntrega);

                // Ready-delivery orders take the default stock, so the button is disabled when
                // none is set.
                if (prefs.getDefaultEstoque() == null) {
                    btProntaEntrega.setEnabled(false);
                }
                btProntaEntrega.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        createPedidoRascunho(cliente, "v", null);
                    }
                });
            } else {
                // No stocked products: the choice is skipped and a regular order is created.
                createPedidoRascunho(cliente, "p", null);
            }
        }
    }

    /**
     * Builds and saves an offline draft Pedido with zero totals for the customer, then opens
     * ProdutosActivity in simulate mode with the saved id. Tipo v takes the default stock and its
     * description; tipo p records the description Principal.
     */
    private void createPedidoRascunho(Cliente cliente, String pedidoTipo, PedidoTipo pedidoTipoCustomizado) {
        Pedido pedido = new Pedido();
        pedido.setDataPedido(new Date());
        pedido.addCliente(cliente);
        // In integration mode the logged-in user's seller id is used; otherwise the configured
        // default user id.
        if(prefs.isIntegration()){
            pedido.setUsuarioId(prefs.getUser().getSellerId());
        }else {
            pedido.setUsuarioId(prefs.getDefaultUserId());
        }
        pedido.setUsuarioCodigo(prefs.getUser().getId());
        pedido.setUsuarioNome(prefs.getUser().getName());
        pedido.setStatus("offline");
        pedido.setTipo(pedidoTipo);
        // A custom type is recorded only when it is present and has a positive id.
        if (pedidoTipoCustomizado != null && pedidoTipoCustomizado.getId() > 0) {
            pedido.setTipoCustomizado(pedidoTipoCustomizado.getCodigo());
            pedido.setTipoCustomizadoDescricao(pedidoTipoCustomizado.getDescricao());
        }
        if(pedido.getTipo().equals("v")){
            pedido.setEstoque(prefs.getDefaultEstoque());
            pedido.setEstoqueDescription(prefs.getDefaultEstoqueDescription());
        }
        if(pedido.getTipo().equals("p")){
            pedido.setEstoqueDescription("Principal");
        }
        pedido.setDesconto(0.0);
        pedido.setSubTotal(0.0);
        pedido.setTotal(0.0);
        pedido.setRascunho(true);// Save as a draft order
        // save returns the new row id, which is passed to ProdutosActivity as PEDIDO_ID.
        Long id = pedido.save();
        Intent intent = new Intent(this,ProdutosActivity.class);
        intent.putExtra(ProdutosActivity.CLIENTE_ID, cliente.getId());
        intent.putExtra(ProdutosActivity.PEDIDO_ID, id);
        intent.putExtra(ProdutosActivity.ACTION, ProdutosActivity.ACTION_SIMULATE);
        startActivity(intent);
    }

    /**
     * Shows msg followed by the "message" field of the JSON response body. An empty body or any
     * parse failure falls back to the throwable's message. Example: the body {"message":"x"} shows
     * msg followed by x.
     */
    private void showErrorAlert(String msg, int statusCode, Header[] headers, byte[] body, Throwable error) {
        try {
            if(body != null && body.length > 0){
                JSONObject obj = new JSONObject(new String(body));
                SimpleAlert.showErrorAlert(this, msg + obj.getString("message"));
            }
            else {
                throw new Exception("Invalid response body");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            SimpleAlert.showErrorAlert(this, msg + error.getLocalizedMessage());
        }
    }
}
