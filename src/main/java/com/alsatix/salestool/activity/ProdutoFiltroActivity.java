/*
 * Lets the user pick product hierarchy entries (seção, grupo, subgrupo) and returns their codes to
 * the caller as a filter. onCreate collects the level codes used by products into listGrupo, gives
 * a list and a grid the same toggle-selection handler, and calls loadData(). loadData() builds the
 * entries for the tab checked in the radio group in the background. The grupo and subgrupo tabs
 * are derived from the products found for the seções and grupos already selected, so choices
 * narrow from level to level. The search field filters both adapters after a delay, and the filter
 * menu item puts the selected codes in the result intent.
 */
package com.alsatix.salestool.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alsatix.salestool.R;
import com.alsatix.salestool.activity.adapter.ProdutoFiltroAdapter;
import com.alsatix.salestool.activity.adapter.ProdutoFiltroGridViewAdapter;
import com.alsatix.salestool.entity.Grupo;
import com.alsatix.salestool.entity.Produto;
import com.alsatix.salestool.ui.ProgressLayout;
import com.alsatix.salestool.util.Preferences;
import com.alsatix.salestool.util.SimpleAlert;

import java.util.ArrayList;
import java.util.List;

public class ProdutoFiltroActivity extends AppCompatActivity {
    public static final String ACTION = "com.alsatix.salestool.activity.ProdutoFiltroActivity.ACTION";
    /**
     * Boolean extra set to true in both result intents, from the filter item and from up
     * navigation.
     */
    public static final String RESULT = "com.alsatix.salestool.activity.ProdutoFiltroActivity.RESULT";
    private ListView listView;
    private GridView gridView;
    private TextView tvNoResults;
    private ProgressLayout progressLayout;
    private ProdutoFiltroAdapter adapter;
    private ProdutoFiltroGridViewAdapter adapterGridView;
    /**
     * Every Grupo whose code appears as a seção, grupo or linha of some product. Only the seção
     * tab reads it directly.
     */
    private List<Grupo> listGrupo;
    /**
     * Groups the user has toggled on, across all tabs. It survives tab changes, which lets a lower
     * tab build on the selections made in a higher one, and its codes become the filter result.
     */
    private List<Grupo> listGrupoSelected;
    /**
     * Striped row backgrounds. A deselected item gets colors[position % length] back; with two
     * colors, position 5 gets index 1.
     */
    private String[] colors;
    /**
     * True once a search filter has run. loadData() clears it, and collapsing the search field or
     * clearing the query reloads only while it is true.
     */
    private boolean isFiltered;
    private Preferences prefs;
    private String action;
    /**
     * 1 while the list is shown, 2 while the grid is. showContent() uses it to keep the other view
     * hidden.
     */
    private int lastTypeId;
    private int lastAbaId;

    private RadioGroup radioGroupFiltro;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_produto_filtro);

        prefs = new Preferences(this);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ArrayList<String> listGruposCode = new ArrayList<String>();

        // Each product contributes its seção, grupo and linha codes. Empty codes are skipped, and
        // the same code may be added many times before findByCodeList.
        List<Produto> gruposProduto = Produto.getAllGroups();

        for(int i=0; i< gruposProduto.size(); i++) {
            if(gruposProduto.get(i).getSecao().isEmpty() == false) {
                listGruposCode.add(gruposProduto.get(i).getSecao());
            }
            if(gruposProduto.get(i).getGrupo().isEmpty() == false) {
                listGruposCode.add(gruposProduto.get(i).getGrupo());
            }
            if(gruposProduto.get(i).getLinha().isEmpty() == false){
                listGruposCode.add(gruposProduto.get(i).getLinha());
            }
        }

        listGrupo = Grupo.findByCodeList(listGruposCode);
        listGrupoSelected = new ArrayList<>();

        colors = getResources().getStringArray(R.array.table_striped_colors);
        isFiltered = false;
        action = getIntent().getStringExtra(ProdutoFiltroActivity.ACTION);
        progressLayout = (ProgressLayout) findViewById(R.id.produtoFiltroProgressLayout);
        tvNoResults = (TextView) findViewById(R.id.produtoFiltroTvNoResults);

        // Grid View
        adapterGridView = new ProdutoFiltroGridViewAdapter(new ArrayList<Grupo>(), this, this);
        // Both adapters start empty. loadData() fills them through setLista once the background
        // work finishes.
        gridView = (GridView) findViewById(R.id.produtoFiltroGridView);
        gridView.setAdapter(adapterGridView);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
                try {
                    Grupo grp = (Grupo) parent.getAdapter().getItem(position);
                    boolean find = false;
                    // Tapping a group already in the selection (matched by code) removes it and
                    // restores its stripe color. Otherwise it is added and highlighted green, so
                    // tapping the same cell twice toggles it.
                    for (Grupo item : listGrupoSelected) {
                        if (item.getCodigo().equals(grp.getCodigo())) {
                            int colorPos = position % colors.length;
                            view.setBackgroundColor(Color.parseColor(colors[colorPos]));
                            listGrupoSelected.remove(grp);
                            find = true;
                            break;
                        }
                    }
                    if (!find) {
                        listGrupoSelected.add(grp);
                        view.setBackgroundColor(Color.parseColor("#d8fbc1"));
                    }
                } catch (Exception ex) {
                    // Any failure while toggling is shown to the user in an alert instead of
                    // crashing the activity.
                    SimpleAlert.showErrorAlert(ProdutoFiltroActivity.this, ex.getLocalizedMessage());
                }
            }
        });

        // The list layout is the starting one, so the grid begins hidden and lastTypeId is set to
        // 1 below.
        gridView.setVisibility(View.GONE);

        // List View
        adapter = new ProdutoFiltroAdapter(new ArrayList<Grupo>(), this, this);
        listView = (ListView) findViewById(R.id.produtoFiltroListView);
        listView.setAdapter(adapter);
        // Same toggle logic as the grid. Both views share listGrupoSelected, so a choice made in
        // one layout is kept after switching to the other.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
                try {
                    Grupo grp = (Grupo) parent.getAdapter().getItem(position);
                    boolean find = false;
                    for (Grupo item : listGrupoSelected) {
                        if (item.getCodigo().equals(grp.getCodigo())) {
                            int colorPos = position % colors.length;
                            view.setBackgroundColor(Color.parseColor(colors[colorPos]));
                            listGrupoSelected.remove(grp);
                            find = true;
                            break;
                        }
                    }
                    if (!find) {
                        listGrupoSelected.add(grp);
                        view.setBackgroundColor(Color.parseColor("#d8fbc1"));
                    }
                } catch (Exception ex) {
                    SimpleAlert.showErrorAlert(ProdutoFiltroActivity.this, ex.getLocalizedMessage());
                }
            }
        });

        lastTypeId = 1;

        // In two-level mode the seção tab is hidden and grupo is checked instead. The change
        // listener is attached only afterwards, so this fires no refresh, and the loadData() at
        // the end of onCreate loads the grupo tab.
        if (prefs.getEnableProductTwoLevelFunctionality()) {
            RadioButton rdbS = (RadioButton) findViewById(R.id.produtoFiltroRadioGroupSecao);
            rdbS.setVisibility(View.GONE);
            RadioButton rdbG = (RadioButton) findViewById(R.id.produtoFiltroRadioGroupGrupo);
            rdbG.setChecked(true);
        }

        // listener para mudanca no abas Secao, Grupo e Linha
        radioGroupFiltro = (RadioGroup) findViewById(R.id.produtoFiltroRadioGroupOptions);
        radioGroupFiltro.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Every tab change reloads entries for the newly checked tab; i is the id of the
                // checked radio button.
                refresh(i);
            }
        });

        loadData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.produto_filtro, menu);
        MenuItem item = menu.findItem(R.id.search);
        // Collapsing the search field restores the unfiltered entries when a filter has been
        // applied. Expanding needs no extra work.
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

        // A one-element array lets the anonymous listener replace the pending runnable, since
        // captured locals must be final. The Handler is created here on the UI thread, so its
        // runnables run there too.
        final Runnable[] runs = new Runnable[1];
        final Handler handler = new Handler();
        SearchView search = (SearchView) MenuItemCompat.getActionView(item);
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(final String str) {
                // Submitting cancels any pending delayed filter and filters at once, as that filter
                // would have. This runnable is not stored in runs[0].
                if (runs[0] != null) {
                    handler.removeCallbacks(runs[0]);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        isFiltered = true;
                        adapter.getFilter().filter(str);
                        adapterGridView.getFilter().filter(str);
                        showContent();
                    }
                });

                return true;
            }

            @Override
            public boolean onQueryTextChange(final String str) {
                // Each change cancels the previous runnable, so clearing the query drops a filter
                // still waiting. Clearing reloads only when a filter is in effect. loadData()
                // resets isFiltered to false.
                if (runs[0] != null) {
                    handler.removeCallbacks(runs[0]);
                }
                if (TextUtils.isEmpty(str)) {
                    showContent();
                    if (isFiltered) {
                        loadData();
                    }
                } else {
                    // Debounce: each change waits 1000 ms. Typing "abc" quickly filters once, with
                    // "abc". The spinner stays up until that run, which shows the active layout
                    // alone.
                    progressLayout.showProgress();
                    Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            isFiltered = true;
                            adapter.getFilter().filter(str);
                            adapterGridView.getFilter().filter(str);
                            showContent();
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
        boolean retorno = true;

        switch (id) {
            case R.id.action_filtrar:
                // Collects the codes of all selected groups from every tab, not only the current
                // one.
                List<String> grupos = new ArrayList<>();
                for (Grupo grp : listGrupoSelected) {
                    grupos.add(grp.getCodigo());
                }
                Intent intent = new Intent();
                // The result is tagged with ACTION_FILTER_LEVEL. The cast is valid because grupos
                // was built as an ArrayList, which lets the list be stored as a Serializable
                // extra.
                intent.putExtra(ProdutosActivity.ACTION,
                        ProdutosActivity.ACTION_FILTER_LEVEL);
                intent.putExtra(ProdutosActivity.FILTER_GRUPOS,
                        (ArrayList<String>) grupos);
                intent.putExtra(ProdutoFiltroActivity.RESULT, true);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.action_grid_layout:
                // Switching layout only swaps visibility. Both adapters already hold the same
                // entries and the same filter, so nothing is reloaded.
                listView.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
                lastTypeId = 2;
                break;
            case R.id.action_list_layout:
                listView.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.GONE);
                lastTypeId = 1;
                break;
            case android.R.id.home:
                // Up navigation also returns RESULT_OK, but with no action or group list, so the
                // caller gets only the RESULT flag.
                Intent intentHome = new Intent();
                intentHome.putExtra(ProdutoFiltroActivity.RESULT, true);
                setResult(RESULT_OK, intentHome);
                finish();
                break;
            default:
                retorno = super.onOptionsItemSelected(item);
                break;
        }

        return retorno;
    }

    /**
     * Picks, from the current selection rather than from all groups, the entries whose nivel
     * equals type; entries with a null nivel are skipped. It returns a new list, so callers may
     * add to it.
     */
    private List<Grupo> getGroupsBy(String type) {

        List<Grupo> list = new ArrayList<>();
        for (Grupo g : listGrupoSelected) {
            if (g.getNivel() != null && g.getNivel().equals(type)) {
                list.add(g);
            }
        }

        return list;
    }

    /**
     * Hides the progress. The view for the inactive layout is skipped, so showing content does not
     * make it visible.
     */
    private void showContent() {
        List<Integer> skipIds = new ArrayList<>();
        // With the list active (lastTypeId 1), the grid is the view skipped, and the reverse for
        // the grid.
        if (lastTypeId == 1) {
            skipIds.add(gridView.getId());
        } else {
            skipIds.add(listView.getId());
        }

        progressLayout.showContent(skipIds);
    }

    /**
     * Rebuilds the entries for the checked tab. onPreExecute clears the filter flag and shows the
     * spinner. doInBackground computes the list and hands it to the adapters. onPostExecute hides
     * the spinner and shows the empty-state text when there are no rows.
     */
    public void loadData() {

        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected void onPreExecute() {

                // A reload always shows unfiltered entries, so the filter flag is cleared before
                // it starts.
                isFiltered = false;
                progressLayout.showProgress();
            }

            @Override
            protected Boolean doInBackground(Void... params) {

                final List<Grupo> listGrupos;

                // Subgrupo tab: the linha codes of the products Produto.getAll finds for the
                // selected seções and grupos. If one seção is selected and its products carry
                // linhas L1 and L2, the tab lists the groups with codes L1 and L2.
                if (radioGroupFiltro.getCheckedRadioButtonId() == R.id.produtoFiltroRadioGroupSubgrupo) {

                    List<Grupo> groupParents = getGroupsBy("secao");
                    groupParents.addAll(getGroupsBy("grupo"));

                    ArrayList<String> groups = new ArrayList<String>();

                    List<Produto> prods = Produto.getAll(groupParents, true, null);

                    if (prods.size() > 0) {
                        for (Produto p : prods) {
                            if (p.getLinha().isEmpty() == false) {
                                groups.add(p.getLinha());
                            }
                        }
                    }

                    listGrupos = Grupo.findByCodeList(groups);

                } else if (radioGroupFiltro.getCheckedRadioButtonId() == R.id.produtoFiltroRadioGroupGrupo) {

                    // Grupo tab: the grupo codes of the products found for the selected seções
                    // only; selected grupos are not used as parents here.
                    List<Grupo> groupParents = getGroupsBy("secao");

                    ArrayList<String> groups = new ArrayList<String>();

                    List<Produto> prods = Produto.getAll(groupParents, true, null);

                    if (prods.size() > 0) {
                        for (Produto p : prods) {
                            if (p.getGrupo().isEmpty() == false) {
                                groups.add(p.getGrupo());
                            }
                        }
                    }

                    listGrupos = Grupo.findByCodeList(groups);

                } else {
                    // Seção tab: no product query, just the seção-level entries of listGrupo, so
                    // it does not depend on earlier selections.
                    listGrupos = new ArrayList<>();
                    for (Grupo g : listGrupo) {
                        if (g.getNivel() != null && g.getNivel().equals("secao")) {
                            listGrupos.add(g);
                        }
                    }
                }

                // The adapters' data is replaced and the views notified on the UI thread, because
                // doInBackground runs off it. The selection list is passed along so the adapters
                // can show which entries are already chosen.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Both adapters get the same list, so switching layout later needs no
                        // reload.
                        adapter.setLista(listGrupos, listGrupoSelected);
                        adapterGridView.setLista(listGrupos, listGrupoSelected);
                        adapter.notifyDataSetChanged();
                        adapterGridView.notifyDataSetChanged();
                    }
                });

                return true;
            }

            @Override
            protected void onPostExecute(Boolean status) {

                showContent();

                // Only the list adapter's count decides the empty state. The message names the
                // checked tab: subgrupo, then seção, and grupo otherwise.
                if (adapter.getCount() <= 0) {
                    tvNoResults.setText((radioGroupFiltro.getCheckedRadioButtonId() == R.id.produtoFiltroRadioGroupSubgrupo ?
                            "Nenhum subgrupo foi encontrado" :
                            (radioGroupFiltro.getCheckedRadioButtonId() == R.id.produtoFiltroRadioGroupSecao ?
                                    "Nenhuma seção foi encontrada" : "Nenhum grupo foi encontrado")));
                    tvNoResults.setVisibility(View.VISIBLE);
                } else {
                    tvNoResults.setVisibility(View.GONE);
                }
            }
        }.execute(null, null, null);
    }

    public void refresh(int id) {

        // Records the tab id, then reloads. The radio group listener calls this on every change.
        lastAbaId = id;
        loadData();
    }
}
