/*
 * Lists stored Caixa records and lets the user open, edit, remove or send each one to the server.
 * loadData reads either all records (getAllDesc) or only those with status "offline", depending on
 * the radio group. It reads them on a background thread and swaps them into the adapter on the UI
 * thread. Filter changes, a successful add, deletes and syncs all reload through loadData. A
 * SearchView narrows the loaded list through the adapter's filter, debounced by one second, and
 * isFiltered records whether that filter is in effect, so clearing the search reloads only once.
 * Records that are not online get an action menu, while online ones open straight to their items.
 */
package com.alsatix.salestool.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alsatix.salestool.R;
import com.alsatix.salestool.activity.adapter.CaixasAdapter;
import com.alsatix.salestool.entity.Caixa;
import com.alsatix.salestool.entity.CaixaItem;
import com.alsatix.salestool.entity.User;
import com.alsatix.salestool.service.SyncService;
import com.alsatix.salestool.ui.ProgressLayout;
import com.alsatix.salestool.util.Preferences;
import com.alsatix.salestool.util.SimpleAlert;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class CaixasActivity extends AppCompatActivity {

    /**
     * Intent extra key; onCreate stores its string value in action.
     */
    public final static String ACTION = "com.alsatix.salestool.activity.CaixasActivity.ACTION";
    /**
     * Request code for the new-record form; onActivityResult reloads the list only when that form
     * returns with this code and RESULT_OK.
     */
    public final static int CAIXA_ADD_REQUEST = 9990;

    private ListView listView;
    private TextView tvNoResults;
    private CaixasAdapter adapter;
    private ProgressLayout progressLayout;
    private Preferences prefs;
    private String action;
    /**
     * True once the search filter has been applied to the adapter. loadData resets it, and the
     * search callbacks reload only while it is set, so a cleared search restores the full list
     * without extra reloads.
     */
    private boolean isFiltered;
    /**
     * Chooses the data source: when caixaListaRadioGroupNaoSincronizados is checked, loadData
     * fetches only offline records, and any other checked id fetches all records.
     */
    private RadioGroup radioGroupFiltro;
    /**
     * Written by refresh with the radio id it was given.
     */
    private int lastAbaId;
    /**
     * Shared between the sync confirmation, which shows it, and hideProgressDialog, which
     * dismisses it if it is still showing.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_caixas);
        prefs = new Preferences(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        isFiltered = false;
        action = getIntent().getStringExtra(ACTION);
        progressLayout = (ProgressLayout) findViewById(R.id.caixasProgressLayout);
        tvNoResults = (TextView) findViewById(R.id.caixasListTvNoResults);
        // The adapter starts empty; the loadData call at the end of onCreate fills it.
        adapter = new CaixasAdapter(new ArrayList<Caixa>(), this, this);
        listView = (ListView) findViewById(R.id.caixasListView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    final Caixa c = (Caixa) parent.getAdapter().getItem(position);
                    // Records whose isOnline is false get the four-action menu; all others go
                    // straight to CaixaItensActivity in the else branch.
                    if (!c.isOnline()) {
                        final CharSequence[] options = {"Abrir", "Editar", "Remover", "Sincronizar"};
                        AlertDialog.Builder builder = new AlertDialog.Builder(CaixasActivity.this);
                        builder.setTitle("Selecione a opção desejada");
                        builder.setNegativeButton("Cancelar", null);
                        builder.setItems(options, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Options are matched by their label text, so renaming an entry in
                                // options means changing the matching branch as well.
                                if (options[which].equals("Abrir")) {
                                    Intent intent = new Intent(CaixasActivity.this, CaixaItensActivity.class);
                                    intent.putExtra(CaixaItensActivity.CAIXA_ID, c.getId());
                                    startActivity(intent);
                                } else if (options[which].equals("Editar")) {
                                    Intent intent = new Intent(CaixasActivity.this, CaixaFormActivity.class);
                                    intent.putExtra(CaixaFormActivity.CAIXA_ID, c.getId());
                                    startActivity(intent);
                                } else if (options[which].equals("Remover")) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(CaixasActivity.this);
                                    builder.setTitle("Atenção");
                                    builder.setMessage("Tem certeza que deseja remover o caixa selecionado?");
                                    builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Items are deleted one by one before the record
                                            // itself, so none of its items remain after removal.
                                            for (CaixaItem ci : c.getItems()) {
                                                ci.delete();
                                            }
                                            c.delete();
                                            dialog.dismiss();
                                            // Reloads with the current filter so the removed row
                                            // disappears from the list.
                                            refresh(radioGroupFiltro.getCheckedRadioButtonId());
                                        }
                                    });
                                    builder.setNegativeButton("Não", null);
                                    builder.create().show();
                                } else if (options[which].equals("Sincronizar")) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(CaixasActivity.this);
                                    builder.setTitle("Atenção");
                                    builder.setMessage("Tem certeza que sincronizar o caixa selecionado? Note que você não poderá alterar o caixa novamente.");
                                    builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Assigned to the field so the HTTP callbacks and the
                                            // catch block can close it through hideProgressDialog.
                                            progressDialog = ProgressDialog.show(CaixasActivity.this, null, "Enviando...");
                                            try {
                                                Preferences prefs = new Preferences(CaixasActivity.this);
                                                // The user stored in preferences is sent to the
                                                // server along with the record.
                                                User u = prefs.getUser();
                                                SyncService service = new SyncService(CaixasActivity.this);
                                                // The response handler runs later, when the request
                                                // finishes: onSuccess or onFailure closes the
                                                // progress dialog and shows the outcome.
                                                service.sendCaixa(c, u, new AsyncHttpResponseHandler() {
                                                    @Override
                                                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                                        hideProgressDialog();
                                                        SimpleAlert.showSimpleAlert(CaixasActivity.this, "Sucesso!", "O Caixa foi sincronizado com sucesso!", "Fechar");
                                                        // Reloads after success so the record's new state
                                                        // shows in the list.
                                                        refresh(radioGroupFiltro.getCheckedRadioButtonId());
                                                    }

                                                    @Override
                                                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable ex) {
                                                        // The error is logged under the CaixaSyncError tag,
                                                        // and the user sees only a generic message.
                                                        Log.e("CaixaSyncError", ex.getMessage() + " - " + ex.getLocalizedMessage());
                                                        hideProgressDialog();
                                                        SimpleAlert.showErrorAlert(
                                                                CaixasActivity.this
                                                                , "Ocorreu um erro ao sincronizar o caixa. Entre em contato com o suporte."
                                                        );
                                                    }
                                                });
                                            } catch (Exception e) {
                                                // Covers failures before the request is issued, such
                                                // as reading the user or building the service; the
                                                // dialog is closed here because no callback will
                                                // run.
                                                hideProgressDialog();
                                                SimpleAlert.showErrorAlert(
                                                        CaixasActivity.this
                                                        , "Ocorreu um erro ao sincronizar o caixa. Entre em contato com o suporte."
                                                );
                                            }
                                            // Runs as soon as the request is issued; onSuccess
                                            // reloads the list again once the server answers.
                                            dialog.dismiss();
                                            refresh(radioGroupFiltro.getCheckedRadioButtonId());
                                        }
                                    });
                                    builder.setNegativeButton("Não", null);
                                    builder.create().show();
                                }
                            }
                        });
                        builder.show();
                    } else {
                        // Online records can only be viewed, so the tap opens their items
                        // directly.
                        Intent intent = new Intent(CaixasActivity.this, CaixaItensActivity.class);
                        intent.putExtra(CaixaItensActivity.CAIXA_ID, c.getId());
                        startActivity(intent);
                    }
                } catch (Exception ex) {
                    // Any exception while handling the tap, including while building the dialogs,
                    // is shown as an alert with its message.
                    SimpleAlert.showErrorAlert(CaixasActivity.this, ex.getLocalizedMessage());
                }
            }
        });
        radioGroupFiltro = (RadioGroup) findViewById(R.id.caixaListaRadioGroupOptions);
        // Switching the filter reloads from storage; loadData reads the newly checked id itself.
        radioGroupFiltro.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final RadioGroup radioGroup, int checkedId) {
                loadData();
            }
        });
        // First load, with whichever radio button the layout checks initially.
        loadData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.caixas, menu);
        MenuItem item = menu.findItem(R.id.search);
        // Collapsing the search view reloads the full list only if a filter had been applied.
        item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                if (isFiltered) {
                    loadData();
                }
                return true;
            }
        });
        // The one-slot array holds the pending debounced filter so the anonymous listener can
        // replace it. The Handler is created here on the UI thread, so the runnables it posts run
        // on that thread.
        final Runnable[] runs = new Runnable[1];
        final android.os.Handler handler = new android.os.Handler();
        SearchView search = (SearchView) MenuItemCompat.getActionView(item);
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(final String query) {
                // Drops any search still waiting from typing, so a submit filters right away and
                // not twice, and then does what that search would have done.
                if (runs[0] != null) {
                    handler.removeCallbacks(runs[0]);
                }
                // Posted rather than run inline, so it executes after the current callback, still
                // on the UI thread.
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
                // Each change cancels the pending filter, so clearing the box drops a search still
                // waiting. Reloads only when a filter was applied, so clearing an already cleared
                // box does not hit storage again.
                if (runs[0] != null) {
                    handler.removeCallbacks(runs[0]);
                }
                if (TextUtils.isEmpty(query)) {
                    // Search text is empty so restore data
                    progressLayout.showContent();
                    if (isFiltered) {
                        loadData();
                    }
                } else {
                    // Debounce: each keystroke schedules a new filter 1000 ms later. Typing "abc"
                    // quickly therefore filters once, for "abc".
                    progressLayout.showProgress();
                    Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            isFiltered = true;
                            adapter.getFilter().filter(query);
                            progressLayout.showContent();
                        }
                    };

                    // Stored so the next keystroke or a submit can cancel it before it fires.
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
        switch (id) {
            case R.id.action_new_caixa:
                Intent intent = new Intent(this, CaixaFormActivity.class);
                // Started for a result so onActivityResult can reload when the form reports
                // RESULT_OK.
                startActivityForResult(intent, CAIXA_ADD_REQUEST);
                break;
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
        // Other request codes, and a form closed without RESULT_OK, leave the list as it is.
        if (requestCode == CAIXA_ADD_REQUEST && resultCode == RESULT_OK) {
            loadData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reloads the list for the checked filter. It first clears isFiltered and shows the spinner,
     * then queries storage in the background, and finally hands the list to the adapter on the UI
     * thread, hiding the spinner in onPostExecute.
     */
    public void loadData() {
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                isFiltered = false;
                progressLayout.showProgress();
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                final List<Caixa> listCaixas;
                // The radio group is read when the task runs, so the list matches whichever filter
                // is checked at that moment.
                if (radioGroupFiltro.getCheckedRadioButtonId() == R.id.caixaListaRadioGroupNaoSincronizados) {
                    listCaixas = Caixa.findByStatus("offline");
                } else {
                    listCaixas = Caixa.getAllDesc();
                }
                // The adapter's data is replaced and the view notified on the UI thread, because
                // the list reads that data there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setLista(listCaixas);
                        adapter.notifyDataSetChanged();
                        // With no rows, the message names the checked filter; otherwise the
                        // message is hidden so the list shows.
                        if (adapter.getCount() <= 0) {
                            tvNoResults.setText(
                                    radioGroupFiltro.getCheckedRadioButtonId()
                                            == R.id.caixaListaRadioGroupNaoSincronizados ?
                                            "Nenhum caixa aguardando sincronização" : "Nenhum caixa cadastrado"
                            );
                            tvNoResults.setVisibility(View.VISIBLE);
                        } else {
                            tvNoResults.setVisibility(View.GONE);
                        }
                    }
                });
                // The result is always true, and onPostExecute does not read it.
                return true;
            }

            @Override
            protected void onPostExecute(Boolean status) {
                progressLayout.showContent();
            }
        };
        // The three nulls fill the Void parameters and are never read.
        task.execute(null, null, null);
    }

    public void hideProgressDialog()
    {
        // Null or already-closed dialogs are skipped, so this can be called more than once for one
        // sync.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * loadData reads the radio group itself, so the id only updates lastAbaId.
     */
    public void refresh(int id) {
        lastAbaId = id;
        loadData();
    }

}
