/*
 * Form for creating or editing a Caixa record with a description, a date and notes. When the
 * intent carries an id, onCreate loads that record and copies its fields into the inputs.
 * Otherwise it prepares a new Caixa with status "offline" and fills the date field with today's
 * date. The save menu item runs saveCaixa, which checks that the required fields are filled,
 * copies the inputs back through uiToEntidade and saves. The activity finishes with RESULT_OK only
 * when the save returns a positive id.
 */
package com.alsatix.salestool.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.alsatix.salestool.R;
import com.alsatix.salestool.entity.Caixa;
import com.alsatix.salestool.service.SalestoolService;
import com.alsatix.salestool.util.DateUtil;
import com.alsatix.salestool.util.Mask;
import com.alsatix.salestool.util.Preferences;
import com.alsatix.salestool.util.SimpleAlert;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CaixaFormActivity extends AppCompatActivity {

    /**
     * Intent extra holding the long id of the caixa to edit; without it the form works in create
     * mode.
     */
    public static final String CAIXA_ID = "com.alsatix.salestool.activity.CaixaFormActivity.CAIXA_ID";

    private ProgressDialog progressDialog;

    private Preferences prefs;

    private EditText tfDescricao;

    private EditText tfData;

    private EditText tfObs;

    /**
     * Record being edited, set in onCreate either from the database or as a new instance;
     * uiToEntidade writes the inputs into it before saving.
     */
    private Caixa entidade;

    private SalestoolService service;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_caixa_form);

        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressDialog =new ProgressDialog(this);

        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Buscando...");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        service = new SalestoolService();
        prefs = new Preferences(this);

        tfDescricao = (EditText) findViewById(R.id.caixaFormTfDescricao);

        tfData = (EditText) findViewById(R.id.caixaFormTfData);
        // The mask pattern matches the dd/MM/yyyy format that uiToEntidade parses.
        tfData.addTextChangedListener(Mask.insert("##/##/####", tfData));

        tfObs = (EditText) findViewById(R.id.caixaFormTfObs);

        Intent intent = getIntent();
        long id = intent.getLongExtra(CAIXA_ID, -1);

        if (id != -1) {
            this.entidade = Caixa.getById(id);

            if (this.entidade != null) {
                this.entidadeToUi();
            } else {
                // When the id matches no record, the caller gets RESULT_CANCELED and the form
                // closes.
                SimpleAlert.showErrorAlert(this, this.getResources().getString(R.string.text_register_not_found));
                this.setResult(RESULT_CANCELED);
                CaixaFormActivity.this.finish();
            }
        } else {
            Date data = new Date();

            // New records start with today's date, formatted by DateUtil.
            tfData.setText(DateUtil.formataDate(data).toString());

            this.entidade = new Caixa();
            // Every newly created caixa starts with the status "offline".
            this.entidade.setStatus("offline");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.caixa_form, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean result;

        // The settings item is consumed without doing anything.
        if (id == R.id.action_settings) {
            result = true;
        } else if (id == android.R.id.home) {
            this.finish();
            result = true;
        } else if (id == R.id.action_save_caixa) {
            this.saveCaixa();
            result = super.onOptionsItemSelected(item);
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    public void saveCaixa() {
        boolean isValid = true;

        // Each field is checked in its own statement rather than in a short-circuit condition, so
        // both empty fields get an error marker at once.
        if (!this.checkEditText(this.tfDescricao)) {
            isValid = false;
        }

        if (!this.checkEditText(this.tfData)) {
            isValid = false;
        }

        // The && means uiToEntidade runs only when both required fields are filled.
        if (isValid && this.uiToEntidade()) {
            Long saveId = this.entidade.save();

            // A null, zero or negative id counts as a failed save, so the form stays open with the
            // entered data.
            if ( saveId == null || (saveId != null && saveId <= 0) ) {
                SimpleAlert.showErrorAlert(this, "Ocorreu um erro desconhecido ao salvar o caixa. Por favor, tente novamente mais tarde.");
            } else {
                this.setResult(RESULT_OK);
                this.finish();
            }
        }
    }

    /**
     * Marks an empty field with an error and returns false; a filled field has any earlier error
     * cleared. The text is not trimmed, so a field holding only spaces passes.
     */
    public boolean checkEditText(EditText field) {
        boolean result;

        if (field.getText().toString().isEmpty()) {
            field.setError(this.getResources().getString(R.string.text_validation_empty));
            result = false;
        } else {
            field.setError(null);
            result = true;
        }

        return result;
    }

    /**
     * Returns false, with an error on the date field, when the typed date does not parse; the
     * caixa is then not saved.
     */
    public boolean uiToEntidade() {
        // The description is written before the date is parsed, so a bad date leaves the new
        // description in the entity even though it is not saved.
        this.entidade.setDescricao(this.tfDescricao.getText().toString());

        String dtStart = tfData.getText().toString();
        // Parses the typed date in the specified format
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

        try {
            // The default lenient parser rolls invalid dates over, so "31/02/2020" becomes 2 March
            // 2020.
            Date date = sdf.parse(dtStart);

            this.entidade.setDataCaixa(date);
        } catch (ParseException e) {
            tfData.setError("Data inválida");
            return false;
        }

        // The notes are copied only after the date parses successfully.
        this.entidade.setObs(this.tfObs.getText().toString());
        return true;
    }

    public void entidadeToUi() {
        this.tfDescricao.setText(entidade.getDescricao());
        // The date is shown through getDataCaixaString instead of being formatted here.
        this.tfData.setText(entidade.getDataCaixaString());
        this.tfObs.setText(entidade.getObs());
    }
}
