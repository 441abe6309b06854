/*
 * Lists a customer's financial pendencies as plain text rows. onCreate reads the customer id from
 * the CLIENTE_ID extra and loads the Cliente. It then fetches that customer's pendencies by code
 * and formats each one into a multi-line string. The strings are bound to a ListView through a
 * simple ArrayAdapter. Up navigation behaves like back.
 */
package com.alsatix.salestool.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alsatix.salestool.R;
import com.alsatix.salestool.entity.Cliente;
import com.alsatix.salestool.entity.PendenciaFinanceira;
import com.alsatix.salestool.util.DateUtil;
import com.alsatix.salestool.util.NumberUtil;
import com.alsatix.salestool.util.Preferences;

import java.util.ArrayList;
import java.util.List;

public class PendenciaFinanceiraActivity extends AppCompatActivity {

    public static final String CLIENTE_ID = "com.alsatix.salestool.activity.ClienteDetalhesActivity.CLIENTE_ID";

    private static final long LOCATION_REFRESH_TIME = 1;
    private static final long LOCATION_REFRESH_DISTANCE = 1;

    private Preferences prefs;
    private Cliente entidade;
    private List<PendenciaFinanceira> listFinancialPending;
    private ListView listaViewFinancialPending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pendencia_financeira);

        listaViewFinancialPending = (ListView) findViewById(R.id.list_pendencias_financeiras);

        List<PendenciaFinanceira> financialPendings = new ArrayList<PendenciaFinanceira>();
        String[] values = new String[] {"1", "2", "3"};
        List<String> list_pending = new ArrayList<>();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // -1 is the default when the extra is absent, and the customer lookup is skipped in that
        // case.
        long id = getIntent().getLongExtra(PendenciaFinanceiraActivity.CLIENTE_ID, -1);

        if (id != -1) {
            entidade = Cliente.findById(id);
        }

        Log.e("id", " id parametro.... " + String.valueOf(id));

        listFinancialPending = new ArrayList<>();
        // Pendencies are looked up by the customer's code, not by the database id passed in the
        // intent. This result replaces the list created just above.
        listFinancialPending = PendenciaFinanceira.getPendingFinancial(entidade.getCodigo());

        for(PendenciaFinanceira pendencia : listFinancialPending ) {

            // Each row joins five labelled fields with newlines, so simple_list_item_1 shows one
            // pendency as a five-line item. The date goes through DateUtil and the total through
            // NumberUtil's currency formatting.
            String addValue = "Código: "+pendencia.getCodigo()+" \nChave: "+pendencia.getDescription()+" \nData: "+DateUtil.formataDateTime(pendencia.getDate()).toString()+" \nValor: "+ NumberUtil.numberToCurrencyString(pendencia.getTotal())+" \nStatus: "+pendencia.getStatus();

            list_pending.add( addValue );
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, list_pending);

        listaViewFinancialPending.setAdapter(adapter);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up in the action bar acts like the back button, and returning true marks the navigation
        // as handled.
        onBackPressed();
        return true;
    }
}
