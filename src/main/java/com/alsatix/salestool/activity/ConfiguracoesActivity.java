/*
 * Settings screen. It fills the host field and the WS type radio buttons from Preferences, writes
 * both back when Save is pressed, and closes. Going back with Up leaves both settings untouched.
 */
package com.alsatix.salestool.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.alsatix.salestool.R;
import com.alsatix.salestool.util.Preferences;

/**
 * Edits the two settings the QR code sets at login: the sync host and the WS type, "regular" or
 * "integration". Saving stores both and closes the screen.
 */
public class ConfiguracoesActivity extends AppCompatActivity {

    private Preferences prefs;
    private EditText etHost;
    private RadioGroup radioGroupWsType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuracoes);
        prefs = new Preferences(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        etHost = (EditText) findViewById(R.id.configuracoesEtHost);
        radioGroupWsType = (RadioGroup) findViewById(R.id.configuracoesRadioGroupWsType);

        etHost.setText(prefs.getDefaultSyncHost());
        // Like isIntegration(), an unset or unknown type counts as "regular".
        radioGroupWsType.check(prefs.isIntegration() ? R.id.configuracoesRadioGroupIntegration : R.id.configuracoesRadioGroupRegular);

        Button btSalvar = (Button) findViewById(R.id.configuracoesBtSalvar);
        btSalvar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The host is stored trimmed, so spaces left by typing or pasting are dropped. An
                // empty field is saved as an empty host.
                prefs.setDefaultSyncHost(etHost.getText().toString().trim());
                // Any checked button other than integration, including none checked, stores
                // "regular".
                prefs.setDefaultWsType(radioGroupWsType.getCheckedRadioButtonId() == R.id.configuracoesRadioGroupIntegration ? "integration" : "regular");
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
