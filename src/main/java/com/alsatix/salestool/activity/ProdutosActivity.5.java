package com.alsatix.salestool.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.alsatix.salestool.R;
import com.alsatix.salestool.activity.adapter.ProdutosVariantesAdapter;
import com.alsatix.salestool.entity.Pedido;
import com.alsatix.salestool.entity.PedidoItem;
import com.alsatix.salestool.entity.PedidoItemVariante;
import com.alsatix.salestool.entity.Produto;
import com.alsatix.salestool.entity.ProdutoCor;
import com.alsatix.salestool.entity.ProdutoTamanho;
import com.alsatix.salestool.util.NumberUtil;
import com.alsatix.salestool.util.Preferences;
import com.alsatix.salestool.util.SimpleAlert;
import java.util.ArrayList;
import java.util.List;

/**
 * Dialogs for adding a product to the order as variants. When the product-division preference is
 * off, these are color/size combinations. When it is on, they are free-form subproducts with their
 * own size, price and total.
 */
public class ProdutosActivity extends AppCompatActivity {

    // region Atributos

    // region Produtos
    private ProdutosVariantesAdapter adapterVariantes;
    private PedidoItemVariante itemVariante;
    private Button btnVariantesAdicionar, btnVariantesFechar;
    private ListView listViewVariantes;
    private List<PedidoItemVariante> listVariantes;
    private List<ProdutoCor> listaProdutoCores;
    private List<ProdutoTamanho> listaProdutoTamanhos;
    private List<PedidoItem> listaItens;
    // endregion

    // region Pedido
    private Pedido pedido;
    // endregion

    private Preferences prefs;

    // endregion

    public void showVariantesDialog(final Produto p){

        PedidoItem pi = null;
        // Cleared on every opening; it is set again only when the quantity form is confirmed.
        itemVariante = null;

        // The first order item with the same product code is reused and its saved variants loaded.
        // Otherwise a new item starts with an empty list.
        for(PedidoItem ent : listaItens){
            if(ent.getCodigo().equals(p.getCodigo())){
                pi = ent;
                break;
            }
        }

        if(pi == null) {
            pi = new PedidoItem(p, pedido);
            listVariantes = new ArrayList<>();
        }else{
            listVariantes = PedidoItemVariante.getByPedidoItem(pi);
        }

        final PedidoItem item = pi;

        // Criar combinações possíveis de variantes
        final List<PedidoItemVariante> listVariantesTemp = new ArrayList<>();
        final List<ProdutoCor> produtoCores;
        // In division mode colors and sizes are not loaded, so the list shows subproducts only.
        if(!prefs.getEnableOrderProductDivisionFunctionality())
            produtoCores = ProdutoCor.findByProduto(p);
        else
            produtoCores = new ArrayList<>();
        final List<ProdutoTamanho> produtoTamanhos;
        if(!prefs.getEnableOrderProductDivisionFunctionality())
            produtoTamanhos = ProdutoTamanho.findByProduto(p);
        else
            produtoTamanhos = new ArrayList<>();

        if(!prefs.getEnableOrderProductDivisionFunctionality()){
            listaProdutoCores = produtoCores;
            listaProdutoTamanhos = produtoTamanhos;

            // One variant per color and size pair. Example: 2 colors × 3 sizes give 6 variants.
            // With only colors or only sizes, there is one per value.
            if(produtoCores.size() > 0 && produtoTamanhos.size() > 0) {
                // Criar uma variante para cada produto, combinando
                // as cores e tamanhos.
                for (ProdutoCor pc : produtoCores) {

                    for (ProdutoTamanho pt : produtoTamanhos) {
                        PedidoItemVariante piv = new PedidoItemVariante(item, pc.getCor(), pt.getTamanho());
                        listVariantesTemp.add(piv);
                    }

                }
            }else if(produtoCores.size() > 0){
                for(ProdutoCor pc : produtoCores){
                    PedidoItemVariante piv = new PedidoItemVariante(item, pc.getCor());
                    listVariantesTemp.add(piv);
                }
            }else if(produtoTamanhos.size() > 0){
                for(ProdutoTamanho pt : produtoTamanhos){
                    PedidoItemVariante piv = new PedidoItemVariante(item, pt.getTamanho());
                    listVariantesTemp.add(piv);
                }
            }

            // A product with no colors or sizes skips the list dialog and goes straight to the
            // picker, with no list to return to.
            if(listVariantesTemp.size() == 0) {
                showPickerDialog(item, null);
                return;
            }
        }

        LayoutInflater li = LayoutInflater.from(this);
        View dialogView = li.inflate(R.layout.dialog_produto_variante_list, null);

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setView(dialogView);

        final AlertDialog dialogVariantes = builder.create();

        btnVariantesAdicionar = (Button) dialogView.findViewById(R.id.btnVariantesAdicionar);

        if(prefs.getEnableOrderProductDivisionFunctionality()) {
            btnVariantesAdicionar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hidden rather than dismissed so the form's Cancel can show this same list
                    // again.
                    dialogVariantes.hide();
                    // Iniciar o formulário vazio
                    PedidoItemVariante variante = new PedidoItemVariante();
                    showVarianteFormDialog(item, variante, dialogVariantes);
                }
            });
            TextView tvDialogVariants = (TextView) dialogView.findViewById(R.id.tvBuscaAvancadaTitle);
            tvDialogVariants.setText("Subprodutos");
        }else {
            btnVariantesAdicionar.setVisibility(View.GONE);
        }

        btnVariantesFechar = (Button) dialogView.findViewById(R.id.btnVariantesFechar);

        btnVariantesFechar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogVariantes.hide();
            }
        });

        listViewVariantes = (ListView) dialogView.findViewById(R.id.listProdutoVariantes);

        adapterVariantes = new ProdutosVariantesAdapter(listVariantesTemp, listVariantes, produtoCores, produtoTamanhos, this, this);

        listViewVariantes.setAdapter(adapterVariantes);

        adapterVariantes.notifyDataSetChanged();

        listViewVariantes.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id){

                PedidoItemVariante variante;

                // In division mode the rows are the saved subproducts. Otherwise they are the
                // generated combinations, so position indexes the matching list.
                if(prefs.getEnableOrderProductDivisionFunctionality())
                    variante = listVariantes.get(position);
                else
                    variante = listVariantesTemp.get(position);

                dialogVariantes.hide();

                showVarianteFormDialog(item, variante, dialogVariantes);

            }

        });

        dialogVariantes.show();

    }


    public void showVarianteFormDialog(final PedidoItem item, PedidoItemVariante itemV, final AlertDialog dialogVariantes){

        final Produto p = item.getProduto();

        // Verificar se teste item já existe em suas variações
        if(listVariantes.size() > 0 && !prefs.getEnableOrderProductDivisionFunctionality()) {
            for (PedidoItemVariante v : listVariantes) {
                if (itemV.getCor() != null && !itemV.getCor().equals(v.getCor()))
                    continue;

                if (itemV.getTamanho() != null && !itemV.getTamanho().equals(v.getTamanho()))
                    continue;

                itemV = v;
                break;
            }
        }

        final PedidoItemVariante variante = itemV;

        // In division mode the price is refreshed from getPrice each time the form opens.
        if(prefs.getEnableOrderProductDivisionFunctionality())
            variante.setPreco(getPrice(p,false));

        LayoutInflater li = LayoutInflater.from(this);
        View dialogView = li.inflate(R.layout.dialog_produto_variante_qtd, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setView(dialogView);

        TextView tvTitle = (TextView) dialogView.findViewById(R.id.textViewVariantQtdTitle);

        final EditText tfQtd = (EditText) dialogView.findViewById(R.id.dialogProdutoVariantQtdTfQuantidade);
        TextView tvProduto = (TextView) dialogView.findViewById(R.id.dialogProdutoVariantQtdTvProduto);
        TextView tvCodigo = (TextView) dialogView.findViewById(R.id.dialogProdutoVariantQtdTvCodigo);
        TextView tvReferencia = (TextView) dialogView.findViewById(R.id.dialogProdutoVariantQtdTvReferencia);

        final LinearLayout layout = (LinearLayout) dialogView.findViewById(R.id.dialogProdutoVariantQtdLyVariante);
        TextView tvCor = (TextView) dialogView.findViewById(R.id.dialogProdutoVariantQtdTvCor);
        TextView tvTamanho = (TextView) dialogView.findViewById(R.id.dialogProdutoVariantQtdTvTamanho);
        final ImageButton btnAdd = (ImageButton) dialogView.findViewById(R.id.dialogProdutoVariantQtdBtAdd);
        final ImageButton btnRemove = (ImageButton) dialogView.findViewById(R.id.dialogProdutoVariantQtdBtRemove);
        final LinearLayout lyTamanho = (LinearLayout) dialogView.findViewById(R.id.dialogProdutoVariantLyTamanho);
        final EditText tfTamanho = (EditText) dialogView.findViewById(R.id.dialogProdutoVariantTfTamanho);
        final LinearLayout lyPreco = (LinearLayout) dialogView.findViewById(R.id.dialogProdutoVariantLyPrecoInform);
        final TextView tvPrecoTitle = (TextView) dialogView.findViewById(R.id.dialogProdutoVariantTvPrecoTitle);
        final TextView tvPreco = (TextView) dialogView.findViewById(R.id.dialogProdutoVariantTvPreco);
        final LinearLayout lyTotal = (LinearLayout) dialogView.findViewById(R.id.dialogProdutoVariantLyTotalInform);
        final TextView tvTotalTitle = (TextView) dialogView.findViewById(R.id.dialogProdutoVariantTvTotalTitle);
        final TextView tvTotal = (TextView) dialogView.findViewById(R.id.dialogProdutoVariantTvTotal);
        final TextView tvMarkup = (TextView) dialogView.findViewById(R.id.dialogProdutoTvMarkup);

        // Division mode shows size, price and total and hides color and size labels; the other
        // mode does the reverse.
        if(prefs.getEnableOrderProductDivisionFunctionality()) {
            tvTitle.setText("Subproduto");
            tvCor.setVisibility(View.GONE);
            tvTamanho.setVisibility(View.GONE);
        }else{
            lyTamanho.setVisibility(View.GONE);
            lyPreco.setVisibility(View.GONE);
            lyTotal.setVisibility(View.GONE);
        }

        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("METHOD...", "Clicado Botão verde.");
                if(tfQtd.getText() == null || (tfQtd.getText() != null && tfQtd.getText().toString().isEmpty()))
                    tfQtd.setText("1");
                else {
                    // Total is quantity × size × price, using the already incremented quantity.
                    // Example: 3 × 2.5 × 10.0 = 30.0 × 2.5 = 75.0.
                    Long qtde = Long.parseLong(tfQtd.getText().toString());
                    if(qtde >= 0)
                        tfQtd.setText((++qtde).toString());
                    if(qtde > 0)
                        if (!tfTamanho.getText().toString().isEmpty() && Double.parseDouble(tfTamanho.getText().toString()) > 0)
                            if (variante.getPreco() != null && variante.getPreco() >= 0) {
                                tvTotal.setText(NumberUtil.numberToCurrencyString(qtde * Double.parseDouble(tfTamanho.getText().toString()) * variante.getPreco()));
                            }
                }
            }
        });

        btnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(tfQtd.getText() != null && (tfQtd.getText() == null || !tfQtd.getText().toString().isEmpty())) {
                    Long qtde = Long.parseLong(tfQtd.getText().toString());
                    // Quantity never goes below zero; the total is only redrawn while it stays
                    // positive.
                    if(qtde > 0)
                        tfQtd.setText((--qtde).toString());
                    if(qtde > 0)
                        if (!tfTamanho.getText().toString().isEmpty() && Double.parseDouble(tfTamanho.getText().toString()) > 0) {
                            if (variante.getPreco() != null && variante.getPreco() >= 0) {
                                tvTotal.setText(NumberUtil.numberToCurrencyString(qtde * Double.parseDouble(tfTamanho.getText().toString()) * variante.getPreco()));
                            }
                        }
                }
            }
        });

        tfTamanho.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence text, int i, int i1, int i2) {
                if(!text.toString().isEmpty()){
                    Long qtde = null;
                    Double size = 0.0;
                    // Text that does not parse leaves the quantity null, which skips the update.
                    // It leaves the size at 0.0, which shows a zero total.
                    try{
                        qtde = Long.parseLong(tfQtd.getText().toString());
                        size = Double.parseDouble(text.toString());
                    }catch(Exception ex){

                    }
                    if(qtde != null && qtde >= 0 && size >= 0)
                        if (variante.getPreco() != null && variante.getPreco() >= 0) {
                            tvTotal.setText(NumberUtil.numberToCurrencyString(qtde * size * variante.getPreco()));
                        }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        if(variante != null){

            // Products not valued by weight use a fixed hidden size of 1, so total equals quantity
            // × price and the saved size is 1.
            if(!p.getClassificaValorPeso()) {
                variante.setValorFinal(1.0);
                tfTamanho.setVisibility(View.GONE);
                tfTamanho.setText(String.valueOf(1));
            }else
                tfTamanho.setVisibility(View.VISIBLE);

            // Reopening a saved variant pre-fills its quantity, and in division mode its price,
            // size and total.
            if(variante.getQuantidade() != null && variante.getQuantidade() >= 0)
                    tfQtd.setText(variante.getQuantidade().toString());

            if(variante.getPreco() != null && variante.getPreco() >= 0)
                if(prefs.getEnableOrderProductDivisionFunctionality())
                    tvPreco.setText(variante.getPrecoString());
            if(variante.getValorFinal() != null && variante.getValorFinal() >= 0)
                if(prefs.getEnableOrderProductDivisionFunctionality()) {
                    tfTamanho.setText(variante.getValorFinal().toString());
                    if(variante.getQuantidade() != null && variante.getQuantidade() > 0 )
                        if (!tfTamanho.getText().toString().isEmpty() && Double.parseDouble(tfTamanho.getText().toString()) > 0)
                            if (variante.getPreco() != null && variante.getPreco() > 0) {
                                tvTotal.setText(NumberUtil.numberToCurrencyString(variante.getQuantidade() * Double.parseDouble(tfTamanho.getText().toString()) * variante.getPreco()));
                            }
                }
        }

        tvProduto.setText(p.getDescricao());

        tvCodigo.setText("Cod.: " + p.getCodigo());

        if(p.getReferencia() != null)
        {
            if(!p.getReferencia().isEmpty()){
                tvReferencia.setVisibility(View.VISIBLE);
                tvReferencia.setText("Ref.: " + p.getReferencia());
            }else
                tvReferencia.setVisibility(View.GONE);
        }else
            tvReferencia.setVisibility(View.GONE);

        if(variante != null && !prefs.getEnableOrderProductDivisionFunctionality()) {
            if(variante.getCor() != null)
                tvCor.setText("Cor.: " + getCor(variante.getCor()));

            if(variante.getTamanho() != null)
                tvTamanho.setText("Tamanho.: " + getTamamho(variante.getTamanho()));
        }

        /** Definir botões no diálogo **/
        builder.setPositiveButton("Continuar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if(dialogVariantes != null) dialogVariantes.show();
            }
        });

        final AlertDialog dialogVariantQtd = builder.create();

        dialogVariantQtd.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface d) {

                // Keeps the soft keyboard closed when the form appears, since quantity is usually
                // changed with the buttons.
                dialogVariantQtd.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }

        });

        dialogVariantQtd.show();

        // getButton only returns the button once the dialog is shown, so this must follow show().
        dialogVariantQtd.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Double qtdFloat = 0.0;
                int qtdInt = 0;
                Double sizeFloat = 0.0;

                // An empty quantity field leaves the quantity at zero, which leads to the delete
                // or return branches below.
                if(!tfQtd.getText().toString().isEmpty()) {
                    qtdFloat = Double.parseDouble(tfQtd.getText().toString());
                    qtdInt = Integer.parseInt(tfQtd.getText().toString());
                }

                if(!tfTamanho.getText().toString().isEmpty())
                    sizeFloat = Double.parseDouble(tfTamanho.getText().toString());

                if(prefs.getEnableOrderProductDivisionFunctionality()) {
                    // Division mode requires a size above zero before anything is stored. Quantity
                    // goes to valorInicial and size to valorFinal.
                    if(sizeFloat <= 0){
                        SimpleAlert.showErrorAlert(ProdutosActivity.this, "Você precisa digitar um tamanho válido para continuar.");
                        return;
                    }
                    variante.setValorInicial(qtdFloat);
                    variante.setValorFinal(sizeFloat);
                }

                if(variante != null && qtdInt > 0){
                    variante.setQuantidade(qtdInt);

                    Double variantesQuantidade = 0.0;
                    Double variantesQtdTamanho = 0.0;

                    for(PedidoItemVariante iv : listVariantes){
                        if(iv.getQuantidade() > 0) {
                            variantesQuantidade += iv.getQuantidade();

                            if(prefs.getEnableOrderProductDivisionFunctionality())
                                if(iv.getValorInicial() != null && iv.getValorInicial() >= 0)
                                    if(iv.getValorFinal() != null && iv.getValorFinal() >= 0)
                                    variantesQtdTamanho += (iv.getValorInicial() * iv.getValorFinal());
                        }
                    }

                    item.setQuantidade(variantesQuantidade);

                    // A new variant (no id yet) joins the list only after the sum above, so its
                    // quantity is added exactly once. Example: saved variants 2 + 3, new one 4,
                    // item quantity 9.0.
                    if(variante.getId() == null){
                        listVariantes.add(variante);
                        Double addQuantidade = item.getQuantidade();
                        item.setQuantidade(addQuantidade + variante.getQuantidade());
                    }

                    // In division mode the item quantity becomes total measure instead of piece
                    // count. Example: 2 × 1.5 plus a new 3 × 2.0 gives 9.0.
                    if(prefs.getEnableOrderProductDivisionFunctionality()){
                        if(variante.getId() == null)
                            variantesQtdTamanho += (variante.getValorInicial() * variante.getValorFinal());
                        item.setQuantidade(variantesQtdTamanho);
                    }

                    variante.save();

                }else if(variante != null && variante.getId() != null && variante.getId() > 0){
                    Integer qtdItemVariante = variante.getQuantidade();
                    if(qtdItemVariante > 0){
                        Double qtdItem = item.getQuantidade();
                        item.setQuantidade(qtdItem - qtdItemVariante);
                    }

                    variante.delete();

                    // Zeroing it keeps later sums over the variant list from counting it again,
                    // since it stays in that list.
                    variante.setQuantidade(0);
                }else{
                    // Zero quantity on an unsaved variant with nothing saved yet returns to the
                    // variant list without opening the picker.
                    if(listVariantes.size() == 0){
                        dialogVariantQtd.hide();
                        dialogVariantQtd.dismiss();
                        dialogVariantes.show();
                        return;
                    }else{
                        variante.setQuantidade(0);
                    }
                }

                // Kept on the activity as the variant the picker will apply to.
                itemVariante = variante;

                /** Exibir tipificação a ser aplicada **/
                showPickerDialog(item, dialogVariantes);

                // Closed only after the picker has been opened, so the flow moves on without
                // returning to this form.
                dialogVariantQtd.dismiss();
            }

        });

    }

    /**
     * Steps a numeric field by one after flooring it. "add" raises any value from zero up; any
     * other action lowers it only while above zero, so it never goes negative.
     */
    private void addRemoveButtonListener(ImageButton btn, final EditText field, final String action){
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Double qtde;
                // An empty field becomes "1" on add and stays empty otherwise.
                if(field.getText() == null || (field.getText() != null && field.getText().toString().isEmpty())) {
                    if(action.equals("add"))
                        field.setText("1");
                } else {
                    // The result is written as a decimal string. Example: "2.7" floors to 2.0, and
                    // add writes "3.0".
                    qtde = Double.parseDouble(String.valueOf(Math.floor(Double.parseDouble(field.getText().toString()))));
                    if((qtde >= 0 && action.equals("add")) || qtde > 0) {
                        if(action.equals("add"))
                            qtde += 1d;
                        else
                            qtde -= 1d;
                        field.setText(qtde.toString());
                    }
                }
            }
        });
    }
}
