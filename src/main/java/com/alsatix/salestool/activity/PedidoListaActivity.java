package com.alsatix.salestool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alsatix.salestool.R;
import com.alsatix.salestool.activity.adapter.PedidosAdapter;
import com.alsatix.salestool.entity.Pedido;
import com.alsatix.salestool.util.Preferences;

import java.util.ArrayList;

/**
 * Lists the user's orders. The radio group picks the orders still waiting to be sent or those
 * already sent, and the search box filters them through the adapter. A tap opens the order in
 * PedidoActivity, which decides whether it can still be edited.
 */
public class PedidoListaActivity extends AppCompatActivity {

    private ListView listView;
    private TextView tvNoResults;
    private RadioGroup radioGroupFiltro;
    private PedidosAdapter adapter;
    private Filter filter;
    private Preferences prefs;
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pedido_lista);
        prefs = new Preferences(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Integration users are identified by their seller id, as in HomeActivity's download.
        userId = prefs.isIntegration() ? prefs.getUser().getSellerId() : prefs.getDefaultUserId();

        tvNoResults = (TextView) findViewById(R.id.pedidosListTvNoResults);
        radioGroupFiltro = (RadioGroup) findViewById(R.id.pedidoListaRadioGroupOptions);
        adapter = new PedidosAdapter(new ArrayList<Pedido>(), isOnline(), userId, this, this);
        // One filter for the screen, so each keystroke cancels the search still waiting.
        filter = adapter.getFilter();
        listView = (ListView) findViewById(R.id.pedidosListView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Pedido p = adapter.getItem(position);
                Intent intent = new Intent(PedidoListaActivity.this, PedidoActivity.class);
                intent.putExtra(PedidoActivity.PEDIDO_ID, p.getId());
                startActivity(intent);
            }
        });
        radioGroupFiltro.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                loadData();
            }
        });
    }

    /**
     * Reloads on every return, so an order edited or sent from PedidoActivity shows its new state.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.pedido_lista, menu);
        MenuItem item = menu.findItem(R.id.search);
        SearchView search = (SearchView) MenuItemCompat.getActionView(item);
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The typed text is already filtered; false lets the view close the keyboard.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Clearing the box (also done by collapsing it) reloads the whole list from the
                // database.
                if (TextUtils.isEmpty(query)) {
                    loadData();
                } else {
                    filter.filter(query);
                }
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private boolean isOnline() {
        return radioGroupFiltro.getCheckedRadioButtonId() == R.id.pedidoListaRadioGroupEnviados;
    }

    /**
     * Reads the orders of the checked tab. The statuses follow the adapter's search: sent orders
     * are "online" ("updated" with order update from client), unsent ones "offline" ("toupdate").
     */
    public void loadData() {
        boolean online = isOnline();
        String status;
        if (prefs.getEnableOrderUpdateFromClientFunctionality()) {
            status = online ? "updated" : "toupdate";
        } else {
            status = online ? "online" : "offline";
        }
        adapter.setOnline(online);
        adapter.setLista(Pedido.findByStatus(status, userId));
        adapter.notifyDataSetChanged();
        if (adapter.getCount() <= 0) {
            tvNoResults.setText(online ? "Nenhum pedido enviado" : "Nenhum pedido aguardando envio");
            tvNoResults.setVisibility(View.VISIBLE);
        } else {
            tvNoResults.setVisibility(View.GONE);
        }
    }
}
