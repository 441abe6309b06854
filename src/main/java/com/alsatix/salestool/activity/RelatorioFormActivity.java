/*
 * Lets the user pick a report from a list that depends on the app flavor, shows only the filter
 * fields that report uses, and opens the report URL in another app. onCreate finds the widgets and
 * wires the listeners. Picking a report sets both report and hasRelatorio, and hasRelatorio gates
 * the client picker and the filter button. handleReportView checks the inputs for the chosen
 * report and fills uri and params, then asks SalestoolService for an access token; on success it
 * builds the full URL and fires an ACTION_VIEW intent. The selected Cliente comes back from
 * ClientesActivity through onActivityResult.
 */
package com.alsatix.salestool.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsatix.salestool.R;
import com.alsatix.salestool.entity.Cliente;
import com.alsatix.salestool.service.SalestoolService;
import com.alsatix.salestool.util.Preferences;
import com.alsatix.salestool.util.SimpleAlert;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;

public class RelatorioFormActivity extends AppCompatActivity {

    /**
     * Key of the intent extra that onCreate reads into the action field.
     */
    public static final String ACTION = "com.alsatix.salestool.activity.RelatorioFormActivity.ACTION";
    private ProgressDialog progressDialog;
    private SimpleDateFormat dateFormatter;
    private DatePickerDialog fromDatePickerDialog;
    private DatePickerDialog toDatePickerDialog;
    private String action;

    /**
     * Label of the chosen report, which handleReportView matches against the REPORT_ constants
     * with equals. It is null until the user picks a report from the dialog.
     */
    private String report;
    /**
     * API path for the chosen report. handleReportView resets it to an empty string on each run,
     * then sets it in the branch for the report, and onSuccess reads it later.
     */
    private String uri;
    /**
     * Client returned by ClientesActivity. It is null until one is picked, and it goes back to
     * null when a report selection clears it.
     */
    private Cliente cliente;
    /**
     * Boxed flag, set to false in onCreate so that the listeners can auto-unbox it without meeting
     * null. It only turns true once a report has been picked.
     */
    private Boolean hasRelatorio;
    private EditText relFormEtDatahoraIni;
    private EditText relFormEtDatahoraFim;
    private EditText relFormEtDiasSemCompra;
    private TextView relTvRelatorio;
    private TextView relTvCliente;
    private TextView relTvRelatorioDetalhes;
    private TextView relTvClienteDetalhes;
    private EditText relClienteCpfCnpj;
    /**
     * Query parameters for the report request. handleReportView rebuilds the list on each run, and
     * the onSuccess callback reads it after the token arrives.
     */
    private List<KeyValue> params;
    private Preferences prefs;

    /**
     * Request code that onActivityResult checks to recognise the client-selection result.
     */
    private static final int CLIENTE_REQUEST = 9000;

    /**
     * Each label is both the text shown in the picker and the key compared in the visibility logic
     * and in handleReportView. Editing a label therefore changes both places at once. RMOV514,
     * RMOV528 and RMOV529 share the text after their code, but equals compares the whole string,
     * so the code prefix keeps them distinct.
     */
    public static final String REPORT_RREC000 = "RREC000 - Vendas por Clientes";
    public static final String REPORT_RREC020 = "RREC020 - Títulos por Cliente e Data Emissão";
    public static final String REPORT_RRECCLI1 = "RRECCLI1 - Relatório Consulta Cliente";
    public static final String REPORT_RMOV038 = "RMOV038 - Saídas por Cliente";
    public static final String REPORT_RMOV107 = "RMOV107 - Relatório de vendas por período";
    public static final String REPORT_RMOV116 = "RMOV116 - Crédito e Débito por Vendedor";
    public static final String REPORT_RMOV528 = "RMOV528 - Relatório de vendas gerais, mês e Cliente";
    public static final String REPORT_RMOV514 = "RMOV514 - Relatório de vendas gerais, mês e Cliente";
    public static final String REPORT_RMOV529 = "RMOV529 - Relatório de vendas gerais, mês e Cliente";
    public static final String REPORT_RMOV548 = "RMOV548 - Bonificação por Vendedor";
    public static final String REPORT_RMOV554 = "RMOV554 - Relatório de Clientes que não compram no período 45 dias";
    public static final String REPORT_RMOV558 = "RMOV558 - Pedidos por Última Compra";
    public static final String REPORT_RMOV520 = "RMOV520 - Relatório de desconto Cliente e Produtos";
    public static final String REPORT_RMOV550 = "RMOV550 - Relatório de Análise CRM";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_relatorio_form);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        prefs = new Preferences(this);

        this.hasRelatorio = false;
        // Fixed dd/MM/yyyy format with Locale.US. The picked dates are shown and sent as date_ini
        // and date_end in exactly this form.
        this.dateFormatter = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

        Intent intent = getIntent();
        this.action = intent.getStringExtra(RelatorioFormActivity.ACTION);
        LinearLayout layoutRelatorio = (LinearLayout) findViewById(R.id.relFormLlReport);
        this.relTvRelatorio = (TextView) findViewById(R.id.relTvRelatorio);
        this.relTvRelatorioDetalhes = (TextView) findViewById(R.id.relTvRelatorioDetalhes);
        LinearLayout layoutCliente = (LinearLayout) findViewById(R.id.relFormLlCliente);
        this.relTvCliente = (TextView) findViewById(R.id.relTvCliente);
        this.relTvClienteDetalhes = (TextView) findViewById(R.id.relTvClienteDetalhes);

        this.relFormEtDatahoraIni = (EditText) findViewById(R.id.relFormEtDatahoraIni);
        this.relFormEtDatahoraFim = (EditText) findViewById(R.id.relFormEtDatahoraFim);
        this.relFormEtDiasSemCompra = (EditText) findViewById(R.id.relFormEtDiasSemCompra);
        this.relClienteCpfCnpj = (EditText) findViewById(R.id.relClienteCpfCnpj);
        Button btnFilter = (Button) findViewById(R.id.btnFilter);

        // Must run after the date EditTexts are looked up, because it sets their input type and
        // click listeners.
        setDateTimeField();

        layoutRelatorio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builderSingle = new AlertDialog.Builder(RelatorioFormActivity.this);
                builderSingle.setTitle("Selecione um relatório");
                // Built fresh on every tap, so the list always reflects the current flavor
                // preference.
                final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(RelatorioFormActivity.this, android.R.layout.select_dialog_singlechoice);


                // The flavor preference decides which reports the dialog lists. Two flavor values
                // get five reports, a third gets RMOV514 alone, and any other value leaves the
                // list empty. With an empty list no report can be picked, so the client picker and
                // the filter button keep showing the "select a report" alert.
                if(prefs.getFlavorAppValue().equalsIgnoreCase("verodistribuidora") || prefs.getFlavorAppValue().equalsIgnoreCase("bigbemfoods"))
                {
                    arrayAdapter.add(REPORT_RREC020);
                    arrayAdapter.add(REPORT_RMOV107);
                    arrayAdapter.add(REPORT_RMOV558);
                    arrayAdapter.add(REPORT_RMOV038);
                    arrayAdapter.add(REPORT_RMOV548);
                }
                if(prefs.getFlavorAppValue().equalsIgnoreCase("pontodoborracheiromga"))
                {
                    arrayAdapter.add(REPORT_RMOV514);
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
                        // which is the tapped position in the adapter, so getItem returns that
                        // report's label.
                        String strName = arrayAdapter.getItem(which);

                        relTvRelatorio.setText(strName);
                        report = strName;

                        // Set in the same step as report, so handleReportView, which only runs
                        // when this flag is true, never sees a null report.
                        RelatorioFormActivity.this.hasRelatorio = true;
                        // The visibility blocks below run in sequence, and later blocks override
                        // earlier ones, so their order matters. Tracing RREC020: the client row
                        // becomes visible, CPF/CNPJ is hidden and the dates are shown, the days
                        // field is hidden and emptied, then the RMOV528 and RMOV529 else branches
                        // empty both dates and the client. The result is an empty date range and
                        // no client, ready to fill in.
                        if (strName != null && (strName.equals(REPORT_RREC020) || strName.equals(REPORT_RMOV038))) {
                            layoutCliente.setVisibility(View.VISIBLE);
                        } else {
                            layoutCliente.setVisibility(View.GONE);
                            cliente = null;
                            relTvCliente.setText(String.valueOf("Selecione um cliente"));
                        }

                        if (strName != null && strName.equals(REPORT_RREC020)) {
                            relClienteCpfCnpj.setVisibility(View.GONE);
                            relFormEtDatahoraIni.setVisibility(View.VISIBLE);
                            relFormEtDatahoraFim.setVisibility(View.VISIBLE);
                        }
                        else if (strName != null && strName.equals(REPORT_RRECCLI1)) {
                            relClienteCpfCnpj.setVisibility(View.VISIBLE);
                            relFormEtDatahoraIni.setVisibility(View.GONE);
                            relFormEtDatahoraFim.setVisibility(View.GONE);
                        } else {
                            relFormEtDatahoraIni.setVisibility(View.GONE);
                            relFormEtDatahoraFim.setVisibility(View.GONE);
                            relFormEtDatahoraIni.setText("");
                            relFormEtDatahoraFim.setText("");
                        }

                        if (strName != null && strName.equals(REPORT_RMOV558)) {
                            relFormEtDiasSemCompra.setVisibility(View.VISIBLE);
                            // The days-without-purchase field defaults to 30 when RMOV558 is
                            // chosen, and the user can edit it.
                            relFormEtDiasSemCompra.setText(String.valueOf(30));
                        } else {
                            relFormEtDiasSemCompra.setVisibility(View.GONE);
                            relFormEtDiasSemCompra.setText("");
                        }
                        if (strName != null && strName.equals(REPORT_RREC000)) {
                            layoutCliente.setVisibility(View.VISIBLE);
                            relFormEtDatahoraIni.setVisibility(View.VISIBLE);
                            relFormEtDatahoraFim.setVisibility(View.VISIBLE);
                        }
                        if (strName != null && strName.equals(REPORT_RMOV520)) {
                            layoutCliente.setVisibility(View.VISIBLE);
                            relFormEtDatahoraIni.setVisibility(View.GONE);
                            relFormEtDatahoraFim.setVisibility(View.GONE);
                        }
                        if (strName != null && strName.equals(REPORT_RMOV550)) {
                            layoutCliente.setVisibility(View.VISIBLE);
                            relFormEtDatahoraIni.setVisibility(View.GONE);
                            relFormEtDatahoraFim.setVisibility(View.GONE);
                        }
                        if (strName != null && strName.equals(REPORT_RMOV554)) {
                            layoutCliente.setVisibility(View.GONE);
                            relFormEtDatahoraIni.setVisibility(View.GONE);
                            relFormEtDatahoraFim.setVisibility(View.GONE);
                        }
                        if (strName != null && strName.equals(REPORT_RMOV107)) {
                            relFormEtDatahoraIni.setVisibility(View.VISIBLE);
                            relFormEtDatahoraFim.setVisibility(View.VISIBLE);
                        }

                        if (strName != null && strName.equals(REPORT_RMOV514)) {
                            layoutCliente.setVisibility(View.VISIBLE);
                            relFormEtDatahoraIni.setVisibility(View.VISIBLE);
                            relFormEtDatahoraFim.setVisibility(View.VISIBLE);
                        }


                        // This else branch runs for every report except RMOV528. It empties both
                        // dates and drops any picked client, so switching reports never carries an
                        // old client or date range into a new one.
                        if (strName != null && strName.equals(REPORT_RMOV528)) {
                            layoutCliente.setVisibility(View.VISIBLE);
                            relFormEtDatahoraIni.setVisibility(View.VISIBLE);
                            relFormEtDatahoraFim.setVisibility(View.VISIBLE);
                        } else {
                            relFormEtDatahoraIni.setText("");
                            relFormEtDatahoraFim.setText("");
                            cliente = null;
                            relTvCliente.setText(String.valueOf("Selecione um cliente"));
                        }
                        if (strName != null && strName.equals(REPORT_RMOV529)) {
                            relFormEtDatahoraIni.setVisibility(View.VISIBLE);
                            relFormEtDatahoraFim.setVisibility(View.VISIBLE);

                        } else {
                            relFormEtDatahoraIni.setText("");
                            relFormEtDatahoraFim.setText("");
                        }
                        dialog.dismiss();
                    }
                });
                builderSingle.show();
            }
        });

        layoutCliente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The client list opens only after a report is chosen, so the later report
                // selection cannot silently reset a client the user just picked without the user
                // seeing it first.
                if (RelatorioFormActivity.this.hasRelatorio) {
                    Intent intent = new Intent(RelatorioFormActivity.this, ClientesActivity.class);
                    intent.putExtra(ClientesActivity.ACTION,
                            ClientesActivity.ACTION_SELECT);

                    // The result arrives in onActivityResult, matched by CLIENTE_REQUEST and
                    // RESULT_OK.
                    startActivityForResult(intent, CLIENTE_REQUEST);
                }
                else
                {
                    showErrorAlert("Selecione um relatório para continuar.");
                }
            }
        });

        btnFilter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0)
            {
                if(RelatorioFormActivity.this.hasRelatorio)
                {
                    handleReportView();
                }
                else
                {
                    showErrorAlert("Selecione um relatório para continuar.");
                }
            }
        });
    }

    private void setDateTimeField() {
        // TYPE_NULL keeps the soft keyboard away, so dates can only enter these fields through the
        // pickers and always follow dateFormatter's pattern.
        this.relFormEtDatahoraIni.setInputType(InputType.TYPE_NULL);
        this.relFormEtDatahoraFim.setInputType(InputType.TYPE_NULL);

        // Both pickers open at the date when setDateTimeField ran. They are created once and
        // reused on every tap.
        Calendar newCalendar = Calendar.getInstance();
        fromDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                // DatePicker's monthOfYear is zero-based, the same as Calendar, so it is passed on
                // unchanged. The time of day comes from now, but the dd/MM/yyyy pattern drops it.
                newDate.set(year, monthOfYear, dayOfMonth);
                relFormEtDatahoraIni.setText(dateFormatter.format(newDate.getTime()));
            }

        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));


        toDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                // Same as the start picker, but it writes the end-date field.
                newDate.set(year, monthOfYear, dayOfMonth);
                relFormEtDatahoraFim.setText(dateFormatter.format(newDate.getTime()));
            }

        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

        this.relFormEtDatahoraIni.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fromDatePickerDialog.show();
            }
        });
        this.relFormEtDatahoraFim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toDatePickerDialog.show();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.relatorio_form, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // The action-bar up arrow closes this screen. Any other item goes to the superclass, and
        // its result is returned.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CLIENTE_REQUEST && resultCode == Activity.RESULT_OK) {
            // -1 is the default when the extra is absent, and the check below treats it as "no
            // client".
            long id = data.getLongExtra(ClientesActivity.CLIENTE_SELECTED, -1);
            if (id != -1) {
                // The selected record is fetched by id, then its name replaces the "Selecione um
                // cliente" prompt.
                Cliente c = Cliente.findById(id);
                this.cliente = c;
                relTvCliente.setText(c.getNome());
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void hideProgressDialog() {
        // The null check is needed because handleReportView creates the dialog lazily, so it may
        // not exist yet.
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }

    private void handleReportView() {
        try {
            // All four fields are read whatever the report. Hidden fields were emptied on
            // selection, so they read as empty strings.
            String dataIni = this.relFormEtDatahoraIni.getText().toString();
            String dataEnd = this.relFormEtDatahoraFim.getText().toString();
            String cnpjCpf = this.relClienteCpfCnpj.getText().toString();
            String daysWithoutBuy = this.relFormEtDiasSemCompra.getText().toString();

            // Reset at the start of each run, so a previous report's path and parameters cannot
            // reach this request.
            this.uri = "";
            params = new ArrayList<>();


            // RREC020 is tested in its own if, and the chain below starts with RMOV514, so an
            // RREC020 run passes through the chain without matching any branch. The client is
            // checked before the start date. Only the start date must be non-empty, so date_end
            // may be sent empty.
            if (report.equals(REPORT_RREC020)) {
                if (cliente == null) {
                    showErrorAlert("Selecione um cliente.");
                    return;
                }
                if (dataIni.trim().length() == 0) {
                    showErrorAlert("Selecione a data inicial.");
                    return;
                }
                this.uri = "/custom/atual/report/client-debt";
                System.out.println("URI do Relatório:::::::::::::::::::::::::::::::::::::::::::::::: " + this.uri);
                params.add(new KeyValue("customer", cliente.getCodigo()));
                params.add(new KeyValue("date_ini", dataIni));
                params.add(new KeyValue("date_end", dataEnd));
            }

            // The emptiness check trims the text, but the value sent is the untrimmed field text.
            if (report.equals(REPORT_RRECCLI1)) {

                if (cnpjCpf.trim().length() == 0) {
                    showErrorAlert("Digite o CPF/CNPJ.");
                    return;
                }
                this.uri = "/custom/atual/report/client-cli1";
                System.out.println("URI do Relatório:::::::::::::::::::::::::::::::::::::::::::::::: " + this.uri);
                params.add(new KeyValue("cpf_cnpj", this.relClienteCpfCnpj.getText().toString()));
            }
            // The reports from here on form one else-if chain, so at most one of these branches
            // sets uri and params.
            if (report.equals(REPORT_RMOV514)) {
                if (cliente == null) {
                    showErrorAlert("Selecione um cliente.");
                    return;
                }
                if (dataIni.trim().length() == 0) {
                    showErrorAlert("Selecione a data inicial.");
                    return;
                }
                this.uri = "/custom/atual/report/client-rmov514";
                System.out.println("URI do Relatório:::::::::::::::::::::::::::::::::::::::::::::::: " + this.uri);
                params.add(new KeyValue("customer", cliente.getCodigo()));
                params.add(new KeyValue("date_ini", dataIni));
                params.add(new KeyValue("date_end", dataEnd));
            } else if (report.equals(REPORT_RMOV038)) {
                if (cliente == null) {
                    showErrorAlert("Selecione um cliente.");
                    return;
                }
                this.uri = "/custom/atual/report/client-outputs";
                params.add(new KeyValue("customer", cliente.getCodigo()));
            } else if (report.equals(REPORT_RMOV116)) {
                // RMOV116, RMOV548 and RMOV554 send no parameters beyond the access token.
                this.uri = "/custom/atual/report/user-credit-debit";
            } else if (report.equals(REPORT_RMOV548)) {
                this.uri = "/custom/atual/report/user-changes";
            } else if (report.equals(REPORT_RMOV558)) {
                if (daysWithoutBuy.trim().length() == 0) {
                    showErrorAlert("Selecione a quantidade de dias.");
                    return;
                }
                this.uri = "/custom/atual/report/client-last-orders";
                // The day count is sent as typed; only its emptiness is checked here.
                params.add(new KeyValue("days_before", daysWithoutBuy));
            } else if (report.equals(REPORT_RREC000)) {
                if (cliente == null) {
                    showErrorAlert("Selecione um cliente.");
                    return;
                }
                if (dataIni.trim().length() == 0) {
                    showErrorAlert("Selecione a data inicial.");
                    return;
                }
                this.uri = "/custom/atual/report/client-debt00";
                System.out.println("URI do Relatório:::::::::::::::::::::::::::::::::::::::::::::::: " + this.uri);
                params.add(new KeyValue("customer", cliente.getCodigo()));
                params.add(new KeyValue("date_ini", dataIni));
                params.add(new KeyValue("date_end", dataEnd));
            }
            else if (report.equals(REPORT_RMOV520)) {
                if (cliente == null) {
                    showErrorAlert("Selecione um cliente.");
                    return;
                }
                Log.d("REPORT_RMOV520","REPORT_RMOV520 cliente.getCodigo:::::::::::::::::::  "+cliente.getCodigo());
                this.uri = "/custom/atual/report/client-descrmov520";
                System.out.println("URI do Relatório:::::::::::::::::::::::::::::::::::::::::::::::: " + this.uri);
                params.add(new KeyValue("customer", cliente.getCodigo()));
            }
            else if (report.equals(REPORT_RMOV550)) {
                if (cliente == null) {
                    showErrorAlert("Selecione um cliente.");
                    return;
                }
                Log.d("REPORT_RMOV550","REPORT_RMOV550 cliente.getCodigo:::::::::::::::::::  "+cliente.getCodigo());
                this.uri = "/custom/atual/report/client-descrmov550";
                System.out.println("URI do Relatório:::::::::::::::::::::::::::::::::::::::::::::::: " + this.uri);
                params.add(new KeyValue("customer", cliente.getCodigo()));
            }
            else if (report.equals(REPORT_RMOV554))
            {
                this.uri = "/custom/atual/report/client-rmov554";

            }
            else if(report.equals(REPORT_RMOV107))
            {
                // RMOV107 and RMOV529 need only a start date and send no customer.
                if (dataIni.trim().length() == 0) {
                    showErrorAlert("Selecione a data inicial.");
                    return;
                }
                this.uri = "/custom/atual/report/client-rmov107";
                System.out.println("URI do Relatório rmov554 :::::::::::::::::::::::::::::::::::::::::::::::: " + this.uri);
                params.add(new KeyValue("date_ini", dataIni));
                params.add(new KeyValue("date_end", dataEnd));
            }
            else if(report.equals(REPORT_RMOV528))
            {
                // RMOV528 validates the start date and adds parameters only when a client has been
                // picked.
                if (cliente != null)
                {
                    if (dataIni.trim().length() == 0) {
                        showErrorAlert("Selecione a data inicial.");
                        return;
                    }
                    this.uri = "/custom/atual/report/client-rmov528";
                    System.out.println("URI do Relatório:::::::::::::::::::::::::::::::::::::::::::::::: " + this.uri);
                    params.add(new KeyValue("customer", cliente.getCodigo()));
                    params.add(new KeyValue("date_ini", dataIni));
                    params.add(new KeyValue("date_end", dataEnd));
                }

            }
            else if(report.equals(REPORT_RMOV529))
            {
                if (dataIni.trim().length() == 0) {
                    showErrorAlert("Selecione a data inicial.");
                    return;
                }
                this.uri = "/custom/atual/report/client-rmov529";
                System.out.println("URI do Relatório:::::::::::::::::::::::::::::::::::::::::::::::: " + this.uri);
                params.add(new KeyValue("date_ini", dataIni));
                params.add(new KeyValue("date_end", dataEnd));
            }

            // There are three cases: on first use the dialog is created and shown; if it is
            // already showing, only the text is refreshed; otherwise the existing dialog is reused
            // and shown again.
            if (this.progressDialog == null) {
                this.progressDialog = ProgressDialog.show(this, null, "Aguarde...");
            } else if (this.progressDialog.isShowing()) {
                this.progressDialog.setMessage("Aguarde...");
            } else {
                this.progressDialog.setMessage("Aguarde...");
                this.progressDialog.show();
            }

            // The progress dialog stays up until onSuccess or onFailure hides it. uri and params
            // are fields so these callbacks can read them after this method returns.
            SalestoolService.requestAccessToken(SalestoolService.RequestType.ASYNC, new SalestoolService.AuthorizationResponseHandler() {
                @Override
                public void onFinish() {

                }

                @Override
                public void onSuccess(String token, long expiration) {
                    hideProgressDialog();

                    // The URL is the API base for uri, then the token, then the parameters. For
                    // example, RMOV558 with 30 days gives the path plus "?access_token=" plus the
                    // token plus "&days_before=30".
                    String uriFull = SalestoolService.getAPIUrlForPath(uri).concat("?access_token=").concat(token);
                    // Log without the access token
                    System.out.println("URI do Relatório:::::::::::::::::::::::::::::::::::::::::::::::: " + SalestoolService.getAPIUrlForPath(uri));
                    if (params.size() > 0) {
                        for (KeyValue kv : params) {
                            // Keys are appended raw, while values go through Uri.encode. A
                            // dd/MM/yyyy date therefore has its slashes sent as %2F.
                            uriFull = uriFull.concat("&" + kv.k + "=").concat(Uri.encode(kv.v));
                        }
                    }
                    // The token is masked by string replacement, so the log shows access_token=***
                    // instead.
                    Log.d("uriFull","uriFull::::::::::::::::::::::: "+uriFull.replace("access_token=" + token, "access_token=***"));
                    // ACTION_VIEW hands the finished URL to whichever installed app handles it, so
                    // the report opens outside this activity.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriFull));
                    startActivity(browserIntent);
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    // The status code, headers and body are ignored; the user only sees a generic
                    // authentication error.
                    throwable.printStackTrace();
                    hideProgressDialog();
                    showErrorAlert("Erro ao autenticar usuário.");
                }
            });

        } catch (Exception ex) {
            // Covers exceptions thrown while the request is being prepared. It hides the dialog
            // that may already be showing before reporting the message.
            hideProgressDialog();
            ex.printStackTrace();
            SimpleAlert.showErrorAlert(this, ex.getLocalizedMessage());
        }
    }

    /**
     * Wraps SimpleAlert. If showing the alert throws, it tries once more with the exception
     * message appended to the text.
     */
    private void showErrorAlert(String msg) {
        try {
            SimpleAlert.showErrorAlert(this, msg);
        } catch (Exception ex) {
            ex.printStackTrace();
            SimpleAlert.showErrorAlert(this, msg + ex.getMessage());
        }
    }


    /**
     * Inner, non-static pair class, so each instance is tied to this activity. handleReportView
     * fills the list with these pairs, and onSuccess reads the public fields to build the query
     * string.
     */
    public class KeyValue {
        public String k;
        public String v;

        public KeyValue(String k, String v) {
            this.k = k;
            this.v = v;
        }
    }
}
