/*
 * Lists the items of one Caixa, loaded by the id passed in the intent, and lets the user add, edit
 * or delete them through dialogs while keeping the Caixa's stored totals in step. A list click or
 * the menu's add action sets the shared caixaItem and caixaItemTipo fields, and showPickerDialog
 * reads both to build the form. Confirming calls addItem, which saves or deletes the item, and
 * then refreshAdapter reloads the list and setTotal recomputes and saves the totals. A Caixa
 * reporting isOnline is read-only: list clicks are ignored and the add action is hidden. The
 * search view filters the adapter after a one-second pause in typing.
 */
package com.alsatix.salestool.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alsatix.salestool.R;
import com.alsatix.salestool.activity.adapter.CaixaItemAdapter;
import com.alsatix.salestool.entity.Caixa;
import com.alsatix.salestool.entity.CaixaItem;
import com.alsatix.salestool.entity.Cliente;
import com.alsatix.salestool.entity.Pedido;
import com.alsatix.salestool.util.DateUtil;
import com.alsatix.salestool.util.Mask;
import com.alsatix.salestool.util.NumberUtil;
import com.alsatix.salestool.util.Preferences;
import com.alsatix.salestool.util.SimpleAlert;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CaixaItensActivity extends AppCompatActivity {

    /**
     * Public request code; the activity-result callback below only passes results on to the
     * superclass.
     */
    public static final int CODE_READER_REQUEST = 9990;

    /**
     * Intent extra keys. CAIXA_ID carries a long id, and onCreate reads a missing value as -1 and
     * closes the screen.
     */
    public static final String CAIXA_ID = "com.alsatix.salestool.activity.ProdutosActivity.PEDIDO_ID";
    public static final String ACTION = "com.alsatix.salestool.activity.ProdutosActivity.ACTION";
    public static final String ACTION_VIEW = "com.alsatix.salestool.activity.ProdutosActivity.ACTION_VIEW";
    public static final String ACTION_ADD = "com.alsatix.salestool.activity.ProdutosActivity.ACTION_ADD";
    public static final String ACTION_LIST = "com.alsatix.salestool.activity.ProdutosActivity.ACTION_LIST";

    private MenuItem addItem;
    private Preferences prefs;

    /**
     * Caixa whose items are listed; set once in onCreate and saved again on every setTotal call.
     */
    private Caixa caixa;
    /**
     * Item the picker dialog edits: a blank CaixaItem from the add action or the clicked list
     * item. addItem saves or deletes it.
     */
    private CaixaItem caixaItem;

    /**
     * Current items from caixa.getItems(); refreshAdapter replaces it after each save or delete,
     * and setTotal sums it.
     */
    private List<CaixaItem> listaItens;
    private CaixaItemAdapter adapter;
    private ListView listView;

    private RadioGroup radioGroupFiltro;
    private TextView tvTitle, tvFooterTxt, tvFooterValue;
    /**
     * True while a search query is applied to the adapter, so clearing the query refilters only
     * when needed.
     */
    private boolean isFiltered;
    /**
     * Item kind: "e" and "ec" are added to the total and "s" is subtracted; "ec" also switches the
     * picker to choosing a client.
     */
    private String caixaItemTipo;

    private MenuItem searchMenuItem;
    private SearchView searchView;

    private String action;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_caixa_itens);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        isFiltered = false;
        prefs= new Preferences(this);

        // The footer views must be found before setTotal runs below, since it writes the balance
        // into tvFooterValue.
        tvFooterTxt = findViewById(R.id.caixaItensListLayoutResumeTvCaixaTxt);
        tvFooterValue = findViewById(R.id.caixaItensListLayoutResumeTvCaixaValue);
        tvFooterTxt.setText(R.string.text_caixa_total);

        long caixaId = getIntent().getLongExtra(CAIXA_ID, -1);

        // Without a valid id there is nothing to list, so the activity finishes and returns before
        // the adapter and list are set up.
        if (caixaId != -1) {
            this.caixa = Caixa.getById(new Long(caixaId));
            this.listaItens = caixa.getItems();
            setTitle(this.caixa.getDescricao());
            // setTotal also saves the Caixa, so opening the screen rewrites its stored totals from
            // the current items.
            setTotal();
        } else {
            Log.e("CaixaItensActivity", "CAIXA_ID empty!");
            setResult(RESULT_OK);
            finish();
            return;
        }

        action = getIntent().getStringExtra(ACTION);
        this.adapter = new CaixaItemAdapter(listaItens, getResources(), this, this);
        this.listView = (ListView)findViewById(R.id.caixaItensListView);
        listView.setAdapter(this.adapter);
        tvTitle = findViewById(R.id.caixaItensListTvTitleTop);
        // An empty Caixa shows the title text in place of the list; refreshAdapter toggles the
        // same two views later.
        if (listaItens.size() <= 0) {
            listView.setVisibility(View.GONE);
            tvTitle.setText("Nenhum item adicionado");
            tvTitle.setVisibility(View.VISIBLE);
        } else {
            tvTitle.setVisibility(View.GONE);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Items of an online Caixa cannot be edited.
                if (caixa.isOnline()) return;
                caixaItem = (CaixaItem) adapterView.getAdapter().getItem(position);
                // Any type other than "e" or "ec" is treated as "s", so the picker always gets one
                // of the three kinds.
                CaixaItensActivity.this.caixaItemTipo = ((caixaItem.getTipo().equals("e")) ? "e" : ((caixaItem.getTipo().equals("ec")) ? "ec" : "s"));
                showPickerDialog();
            }
        });
    }

    /**
     * Asks for the kind of a new item. Each button stores its kind in caixaItemTipo and opens the
     * picker for the blank caixaItem that the add action prepared.
     */
    private void showTipoItemDialog() {
        View promptsView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_tipo_caixa_item, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(CaixaItensActivity.this);
        builder.setView(promptsView);
        builder.setNegativeButton("Cancelar", null);
        final AlertDialog dialog = builder.create();
        dialog.show();

        Button btEntrada = promptsView.findViewById(R.id.dialogCaixaItemBtEntrada);
        btEntrada.setText(R.string.text_caixa_entrada);
        btEntrada.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                caixaItemTipo = "e";
                showPickerDialog();
            }
        });

        Button btEntradaCliente = promptsView.findViewById(R.id.dialogCaixaItemBtEntradaCliente);
        btEntradaCliente.setText(R.string.text_caixa_entrada_cliente);
        btEntradaCliente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                caixaItemTipo = "ec";
                showPickerDialog();
            }
        });

        Button btSaida = promptsView.findViewById(R.id.dialogCaixaItemBtSaida);
        btSaida.setText(R.string.text_caixa_saida);
        btSaida.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                caixaItemTipo = "s";
                showPickerDialog();
            }
        });
    }

    /**
     * Dialog para adicionar ou editar um item do caixa.
     */
    public void showPickerDialog() {
        // Captured as final for the listeners below. caixaItem must already be set, since its id
        // is read further down to choose between edit and new.
        final CaixaItem item = caixaItem;

        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.dialog_caixa_item_qtd, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(promptsView);

        final ImageView ivTipo            = promptsView.findViewById(R.id.dialogCaixaItemIvTipo);
        final TextView tvTipo             = promptsView.findViewById(R.id.dialogCaixaItemTvTipo);
        final EditText tfDescricao        = promptsView.findViewById(R.id.dialogCaixaItemTfDescricao);
        final EditText tfCliente          = promptsView.findViewById(R.id.dialogCaixaItemTfCliente);
        final EditText tfPreco            = promptsView.findViewById(R.id.dialogCaixaItemTfPreco);
        final EditText tfDatahora         = promptsView.findViewById(R.id.dialogCaixaItemTfDatahora);
        final EditText tfQtd              = promptsView.findViewById(R.id.dialogCaixaItemTfQuantidade);
        final TextView tvTotal            = promptsView.findViewById(R.id.dialogCaixaItemTvTotal);
        final EditText tfObs              = promptsView.findViewById(R.id.dialogCaixaItemTfObs);

        ImageButton btnAdd                = promptsView.findViewById(R.id.dialogCaixaItemBtAdd);
        ImageButton btnRemove             = promptsView.findViewById(R.id.dialogCaixaItemBtRemove);

        // The header icon and label follow caixaItemTipo: outflow for "s", inflow for the other
        // two.
        if (caixaItemTipo.equals("s")) {
            ivTipo.setImageDrawable(getResources().getDrawable(R.drawable.ic_caixa_remove_32));
            tvTipo.setText(R.string.text_caixa_saida);
        } else {
            ivTipo.setImageDrawable(getResources().getDrawable(R.drawable.ic_caixa_add_32));
            tvTipo.setText((caixaItemTipo.equals("ec")) ? R.string.text_caixa_entrada_cliente : R.string.text_caixa_entrada);

        }

        // For "ec" the description field is hidden and the client field takes its place. Picking a
        // client writes the name into both, so the description check on confirm still passes and
        // the name becomes the saved description.
        if (!caixaItemTipo.equals("ec")) {
            tfCliente.setVisibility(View.GONE);
        } else {
            tfDescricao.setVisibility(View.GONE);
            List<String> listItems = new ArrayList<>();
            final List<Long> listIds = new ArrayList<>();
            // Depending on the preference, the client list comes either from customers found among
            // orders or from all Cliente rows. listItems and listIds are filled in step, so index
            // i of the chosen name matches its id.
            if ((prefs != null) && prefs.getEnableOrderUpdateFromClientFunctionality()) {
                List<Pedido> listClientes = Pedido.findCustomers();
                for (Pedido p : listClientes) {
                    // The trade name is shown when present; otherwise the plain name is used.
                    listItems.add(((p.getClienteNomeFantasia() == null || p.getClienteNomeFantasia().isEmpty()) ? p.getClienteNome() : p.getClienteNomeFantasia()));
                    listIds.add(p.getClienteObjectId());
                }
            } else {
                List<Cliente> listClientes = Cliente.getAllFast();
                for (Cliente c : listClientes) {
                    listItems.add(((c.getNomeFantasia() == null || c.getNomeFantasia().isEmpty()) ? c.getNome() : c.getNomeFantasia()));
                    listIds.add(c.getId());
                }
            }
            final CharSequence[] clientes = listItems.toArray(new CharSequence[listItems.size()]);

            AlertDialog.Builder builderClient = new AlertDialog.Builder(this);
            builderClient.setTitle("Selecione um cliente");
            builderClient.setNegativeButton("Cancelar", null);
            builderClient.setItems(clientes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    CharSequence selected = clientes[i];
                    tfCliente.setText(selected);
                    tfDescricao.setText(selected);
                    // This is the only place the client id is stored, directly on the captured
                    // item.
                    item.setCliente(listIds.get(i));
                }
            });

            final AlertDialog dialogClientes = builderClient.create();

            // The client field opens the chooser both on focus and on click, so it opens whether a
            // tap gives the field focus or arrives when it already has it.
            tfCliente.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus)
                        dialogClientes.show();
                }
            });

            tfCliente.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogClientes.show();
                }
            });

            // This filter lets text through only when it equals one of the client names exactly
            // and turns anything else into empty text. With the key listener removed next, the
            // field can hold only a listed name. Text set later through setText, such as the saved
            // description when editing, also passes through this filter.
            tfCliente.setFilters(new InputFilter[]{new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    for (CharSequence cs : clientes) {
                        if (cs.equals(source)) {
                            return source;
                        }
                    }
                    return "";
                }
            }
            });
            tfCliente.setKeyListener(null);
        }

        // The mask pattern matches the dd/MM/yyyy format that addItem parses.
        tfDatahora.addTextChangedListener(Mask.insert("##/##/####", tfDatahora));

        // An item with a positive id is being edited, so its stored values fill the form; a new
        // item starts with quantity 1 and the current date.
        if ((item.getId() != null) && (item.getId() > 0)) {
            tfDescricao.setText(item.getDescricao());
            tfCliente.setText(item.getDescricao());
            tfPreco.setText(item.getPreco().toString());
            tfDatahora.setText(item.getDataItemString());
            // A stored quantity of zero leaves the field empty.
            if (item.getQuantidade() > 0)
                tfQtd.setText(item.getQuantidade().toString());
            tvTotal.setText(item.getTotalString());
            tfObs.setText(item.getObs());
        } else {
            tfQtd.setText("1");
            tfDatahora.setText(DateUtil.formataDate(new Date(System.currentTimeMillis())).toString());
        }

        // Plus button: an empty field becomes 1; otherwise the number goes up by one, e.g. "4"
        // becomes "5". Negative numbers are left unchanged.
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((tfQtd.getText() != null) && ((tfQtd.getText() == null) || !(tfQtd.getText().toString().isEmpty()))) {
                    Long qtde = Long.parseLong(tfQtd.getText().toString());
                    if (qtde >= 0) {
                        qtde += 1L;
                        tfQtd.setText(qtde.toString());
                    }
                } else {
                    tfQtd.setText("1");
                }
            }
        });

        // Minus button stops at zero, e.g. "1" becomes "0", and an empty field stays empty.
        // Confirming with quantity 0 takes the delete path in addItem.
        btnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((tfQtd.getText() != null) && ((tfQtd.getText() == null) || !(tfQtd.getText().toString().isEmpty()))) {
                    Long qtde = Long.parseLong(tfQtd.getText().toString());
                    if (qtde > 0) {
                        qtde -= 1;
                        tfQtd.setText(qtde.toString());
                    }
                }
            }
        });

        // The empty listener only makes the button exist; its real handler is attached after show
        // below.
        builder.setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {}
        });

        final AlertDialog dialog = builder.create();

        // Keeps the soft keyboard hidden when the dialog opens.
        dialog.setOnShowListener(new DialogInterface.OnShowListener(){
            @Override
            public void onShow(DialogInterface d) {
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }

        });

        dialog.show();

        // Replacing the handler after show stops the dialog from closing by itself: invalid input
        // keeps it open with field errors, and only addItem dismisses it.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty quantity goes to addItem as quantity 0 with an empty type, which
                // deletes an already saved item or otherwise only refreshes the list and closes
                // the dialog.
                if (!tfQtd.getText().toString().isEmpty()) {
                    // A lone "." or "," would fail to parse, so it is cleared and fails the check as
                    // an empty price.
                    if (tfPreco.getText().toString().equals(".") || tfPreco.getText().toString().equals(",")) tfPreco.setText("");
                    // Because of &&, the price field gets its error mark only once the description
                    // passes.
                    if (checkEditText(tfDescricao) && checkEditText(tfPreco)) {
                        String descricao  = tfDescricao.getText().toString();
                        // A comma decimal separator is accepted by turning it into a point, e.g.
                        // "2,50" parses as 2.5.
                        Double preco = Double.parseDouble(tfPreco.getText().toString().replace(",", "."));
                        Integer qtdInt    = Integer.parseInt(tfQtd.getText().toString());
                        String obs        = tfObs.getText().toString();
                        String dataHora   = tfDatahora.getText().toString();
                        String type       = caixaItemTipo;

                        addItem(dialog, descricao, qtdInt, preco, obs, type, dataHora);
                    }
                } else {
                    addItem(dialog, "", 0, 0D, "", "", "");
                }
            }
        });

        // Preço
        tfPreco.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            // Recomputes the preview total as quantity times price when the price is positive and
            // a quantity is filled. For example, quantity 3 and price "2,50" show 7.5, formatted.
            // An empty price or a lone separator shows 0, and a price of zero leaves the button
            // and the total as they were.
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (!charSequence.toString().isEmpty() && !charSequence.toString().equals(".") && !charSequence.toString().equals(",")) {
                    double preco = Double.parseDouble(charSequence.toString().replace(",", "."));
                    if (preco > 0) {
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                        tfPreco.setError(null);
                        if (!tfQtd.getText().toString().isEmpty()) {
                            tvTotal.setText(NumberUtil.numberToStringIntl(((Integer.parseInt(tfQtd.getText().toString()))*preco)));
                        }
                    }
                } else {
                    tvTotal.setText(NumberUtil.numberToStringIntl(0D));
                }
            }
            @Override
            public void afterTextChanged(Editable editable) {}
        });

        // Quantidade
        tfQtd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            // An empty or zero quantity shows a total of 0 but does not disable Confirm, since
            // confirming with 0 is the delete path. A positive quantity refreshes the total from
            // the current price.
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (!charSequence.toString().isEmpty()) {
                    int qtd = Integer.parseInt(charSequence.toString());
                    if (qtd > 0) {
                        tfQtd.setError(null);
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                        // A lone "." or "," in the price is handled as in the price watcher.
                        if (!tfPreco.getText().toString().isEmpty() && !tfPreco.getText().toString().equals(".") && !tfPreco.getText().toString().equals(",")) {
                            tvTotal.setText(NumberUtil.numberToStringIntl((qtd*Double.parseDouble(tfPreco.getText().toString().replace(",", ".")))));
                        }
                    } else {
                        tvTotal.setText(NumberUtil.numberToStringIntl(0D));
                    }
                } else {
                    tvTotal.setText(NumberUtil.numberToStringIntl(0D));
                }
            }
            @Override
            public void afterTextChanged(Editable editable) {}
        });

        // Descrição
        tfDescricao.addTextChangedListener(new TextWatcher() {
            // The description watcher is the only one that disables Confirm: clearing the field
            // shows the required-field error and turns the button off until text returns.
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence != null && !charSequence.toString().isEmpty()) {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                    tfDescricao.setError(null);
                } else {
                    tfDescricao.setError(getResources().getString(R.string.text_caixa_erro_description));
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void afterTextChanged(Editable editable) {}
        });
    }

    /**
     * Saves, deletes or skips the current item, then always reloads the list and closes the
     * dialog, except when the date fails to parse. A positive quantity with a known type fills and
     * saves caixaItem, or a new CaixaItem for this Caixa when none is set. Quantity 0 deletes the
     * item only if it has an id, so an unsaved new item is simply dropped.
     */
    public void addItem(final AlertDialog dialog, String descricao, int quantidade,  Double preco, String obs, String type, String dataHora) {
        CaixaItem item = (this.caixaItem != null) ? this.caixaItem : new CaixaItem(caixa);
        if ((quantidade > 0) && ((type.equals("e") || type.equals("ec") || type.equals("s")))) {

            // Setting the Caixa here attaches items created by the add action, which are built
            // without one.
            item.setCaixa(this.caixa);
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            try {
                // Empty date text means now. Text that fails dd/MM/yyyy parsing saves nothing and
                // keeps the dialog open.
                Date date = (dataHora.isEmpty()) ? new Date(System.currentTimeMillis()) :  sdf.parse(dataHora);
                item.setDataItem(date);
            } catch (ParseException e) {
                SimpleAlert.showErrorAlert(this, "Data inválida");
                return;
            }
            item.setDescricao(descricao);
            item.setTipo(type);
            item.setObs(obs);
            item.setPreco(preco);
            item.setQuantidade(quantidade);
            // The list shows the saved state only after refreshAdapter reloads it from the Caixa.
            item.save();
        } else if ((quantidade == 0) && (item.getId() != null)) {
            item.delete();
        }
        refreshAdapter();
        dialog.dismiss();
    }

    /**
     * Reloads the items from the Caixa instead of patching the old list, hands them to the
     * adapter, recomputes the totals and switches between the list and the empty message. Does
     * nothing when the Caixa has no id.
     */
    public void refreshAdapter() {
        if (this.caixa == null || this.caixa.getId() == null) return;
        this.listaItens = caixa.getItems();
        adapter.setLista(listaItens);
        adapter.notifyDataSetChanged();
        setTotal();
        if (listaItens.size() <= 0) {
            tvTitle.setText("Nenhum item adicionado");
            tvTitle.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            tvTitle.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Totals every item: "s" items count as outflow and all other types as inflow, and the balance
     * is inflow minus outflow. For items totalling 50 ("e"), 30 ("ec") and 20 ("s"), inflow is 80,
     * outflow is 20 and the balance is 60. The footer is written only when there are items. The
     * three totals are stored on the Caixa and saved on each call, so with no items all three are
     * saved as 0.
     */
    public void setTotal() {
        Double sumAdd = new Double(0D), sumRemove = new Double(0D);
        if (listaItens.size() > 0) {
            for (CaixaItem ci : listaItens) {
                if (ci.getTipo().equals("s")) {
                    sumRemove += ci.getTotal();
                } else {
                    sumAdd += ci.getTotal();
                }
            }
            tvFooterValue.setText("R$" + NumberUtil.numberToString((sumAdd-sumRemove)));
        }
        this.caixa.setTotalEntrada(sumAdd);
        this.caixa.setTotalSaida(sumRemove);
        this.caixa.setTotal((sumAdd-sumRemove));
        this.caixa.save();
    }

    /**
     * Marks an empty field with the required-field error, clears the error otherwise, and returns
     * whether the field has text. Whitespace counts as text.
     */
    public boolean checkEditText(EditText field) {
        boolean valid = true;
        if (field.getText().toString().isEmpty()) {
            field.setError(getResources().getString(R.string.text_validation_empty));
            valid = false;
        } else {
            field.setError(null);
        }
        return valid;
    }

    /**
     * Builds the menu, hides the add action for an online Caixa and connects the search view to
     * the adapter's filter.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.caixa_itens, menu);

        addItem = menu.findItem(R.id.action_new_caixa_item);
        if (caixa.isOnline()) {
            addItem.setVisible(false);
        }

        searchMenuItem = menu.findItem(R.id.search);
        // Collapsing the search view drops any filter by filtering with empty text.
        searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;  // Return true to expand action view
            }
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                isFiltered = false;
                filterItens("");
                return true;  // Return true to collapse action view
            }
        });

        // A one-element array lets the anonymous listeners replace the pending search runnable,
        // which a plain local variable could not. The handler runs the searches on the main
        // thread.
        final Runnable[] runs = new Runnable[1];
        final Handler handler = new Handler();
        searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(final String query) {
                // Submitting cancels the delayed search and filters at once through the handler.
                if (runs[0] != null) {
                    handler.removeCallbacks(runs[0]);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        isFiltered = true;
                        filterItens(query);
                    }
                });
                return true;
            }

            @Override
            public boolean onQueryTextChange(final String query) {
                // Each change cancels the pending search, so clearing the query drops a search
                // still waiting. Clearing refilters only when a filter was applied, which avoids an
                // extra pass over the full list.
                if (runs[0] != null) {
                    handler.removeCallbacks(runs[0]);
                }
                if (TextUtils.isEmpty(query)) {
                    if (isFiltered) {
                        isFiltered = false;
                        filterItens("");
                    }
                } else {
                    // Each keystroke schedules a new search a second later, so only text left
                    // unchanged for one second is filtered.
                    Runnable searchRunnable = new Runnable() {
                        @Override
                        public void run() {
                            isFiltered = true;
                            filterItens(query);
                        }
                    };
                    runs[0] = searchRunnable;
                    handler.postDelayed(searchRunnable, 1 * 1000);
                }
                return true;
            }
        });
        return true;
    }

    /**
     * The adapter's Filter does the filtering asynchronously. An empty query shows every item
     * again.
     */
    public void filterItens(String query) {
        adapter.getFilter().filter(query);
        adapter.notifyDataSetChanged();
    }

    /**
     * Up returns by finishing. Unless the Caixa is online, the add action starts a blank CaixaItem
     * and asks for its kind; it is not marked handled, so the superclass also receives it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        int id = item.getItemId();
        if(id == android.R.id.home){
            finish();
            handled = true;
        } else if (id == R.id.action_new_caixa_item) {
            if (!caixa.isOnline()) {
                this.caixaItem = new CaixaItem();
                showTipoItemDialog();
            }
        }

        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Only passes results on to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
