/*
 * Renders products in an Android list for an order screen and filters them by a typed query. For
 * each row, the adapter finds the order item with the same codigo. It picks a base price from the
 * promotional price, the price-list entry or the product price, then applies the customer and
 * general percentage discounts. It colors the row by stock, stripe position or order state. The
 * adapter shows `lista`, while `listaToFilter` holds the unfiltered source. A filter pass fills
 * `lista` from that source, and `setLista` resets both lists together.
 */
package com.alsatix.salestool.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.alsatix.salestool.R;
import com.alsatix.salestool.entity.ListaPrecoProduto;
import com.alsatix.salestool.entity.PedidoItem;
import com.alsatix.salestool.entity.PedidoItemVariante;
import com.alsatix.salestool.entity.PedidoTipo;
import com.alsatix.salestool.entity.Produto;
import com.alsatix.salestool.entity.ProdutoEstoque;
import com.alsatix.salestool.entity.User;
import com.alsatix.salestool.util.NumberUtil;
import com.alsatix.salestool.util.Preferences;
import com.alsatix.salestool.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ProdutosAdapter extends ArrayAdapter<Produto> implements Filterable {
    /**
     * Rows shown right now. After a filter pass this is the filtered subset. getCount, getItem and
     * getView all read this list, not the list handed to the superclass.
     */
    private List<Produto> lista;
    /**
     * Unfiltered source that every filter pass searches, so narrowing and then widening a query
     * can bring back earlier rows.
     */
    private List<Produto> listaToFilter;
    private List<PedidoItem> listaItens;
    private Context ctx;
    private Activity parent;
    private Preferences prefs;
    private User user;

    /**
     * Stock location id, read from Preferences only once, in the constructor. It is used to look
     * up per-product stock for order type "v".
     */
    private String estoque;
    private String tipoPedido;
    /**
     * Stays null until setLista is called. getView treats null like false, so promotional pricing
     * is off.
     */
    private Boolean promotional;

    /**
     * Percentages, so 10.0 means ten percent. getView applies them only when the matching
     * preference is enabled and the value is above zero.
     */
    private Double customerDiscount;
    private Double generalDiscount;

    /**
     * Stripe colors from resources, chosen by row position modulo the array length.
     */
    private String[] colors;

    private List<ListaPrecoProduto> priceListProducts;
    private PedidoTipo tipoPedidoCustomizado;

    /**
     * Both list fields start as the same reference. The discounts start at 0.0 so the comparisons
     * in getView never unbox a null.
     */
    public ProdutosAdapter(List<Produto> lista, List<PedidoItem> listaItens, Context ctx, Activity parent, String tipo, List<ListaPrecoProduto> priceListProd, PedidoTipo pedidoTipo) {
        super(ctx, android.R.layout.simple_list_item_1, lista);
        this.lista = lista;
        this.listaToFilter = lista;
        this.listaItens = listaItens;
        this.ctx = ctx;
        this.parent = parent;
        this.prefs = new Preferences(this.ctx);
        this.estoque = this.prefs.getDefaultEstoque();
        this.tipoPedido = tipo;
        this.colors = this.ctx.getResources().getStringArray(R.array.table_striped_colors);
        this.priceListProducts = priceListProd;
        this.tipoPedidoCustomizado = pedidoTipo;

        this.setCustomerDiscount(0.0);
        this.setGeneralDiscount(0.0);

    }



    @Override
    public int getCount() {

        return this.lista != null ? this.lista.size() : 0;
    }

    @Override
    public Produto getItem(int position) {
        return this.lista != null ? this.lista.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the product's hashCode, so two products with equal hash codes share an id.
        return this.lista != null ? this.lista.get(position).hashCode() : 0L;
    }

    @Override
    /**
     * Infla a view e preenche o item com os dados
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ProdutoViewHolder holder;

        // View holder pattern: a new row is inflated and its child views are cached in the tag,
        // while a recycled row reuses the cached holder.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            holder = new ProdutoViewHolder();

            convertView = inflater.inflate(R.layout.list_item_produto, null);
            holder.tvCodigo = (TextView) convertView.findViewById(R.id.listItemProdutoTvCodigo);
            holder.tvReferencia = (TextView) convertView.findViewById(R.id.listItemProdutoTvReferencia);
            holder.tvDescricao = (TextView) convertView.findViewById(R.id.listItemProdutoTvDescricao);
            holder.vwPromocao = convertView.findViewById(R.id.listItemProdutoVwPromocao);
            holder.tvEstoque = (TextView) convertView.findViewById(R.id.listItemProdutoTvEstoque);
            holder.tvPreco = (TextView) convertView.findViewById(R.id.listItemProdutoTvPreco);
            holder.tvTotal = (TextView) convertView.findViewById(R.id.listItemProdutoTvTotal);
            holder.tvStock = (TextView) convertView.findViewById(R.id.listItemProdutoTfStock);
            holder.tvFiliais = (TextView) convertView.findViewById(R.id.listItemProdutoTvFiliais);
            holder.tvDesconto = (TextView) convertView.findViewById(R.id.listItemProdutoTvDesconto);

            convertView.setTag(holder);
        } else {
            holder = (ProdutoViewHolder) convertView.getTag();
        }

        // The logged-in user is read from preferences again for every row rendered. It is needed
        // later for the admin check.
        this.user = prefs.getLoggedUsr();

        Produto p = this.lista.get(position);

        PedidoItem pi = null;

        // Linear search for the first order item whose codigo equals the product's. Items or
        // products with a null codigo never match, and pi stays null when nothing matches.
        for (PedidoItem obj : this.listaItens)
            if (obj.getCodigo() != null && p.getCodigo() != null && obj.getCodigo().equals(p.getCodigo())) {
                pi = obj;
                break;
            }

        holder.tvCodigo.setText("Código: " + p.getCodigo().toString());

        if (p.getReferencia() != null)
            holder.tvReferencia.setText("Ref: " + p.getCode() + "-" + p.getReferencia());

        Log.e("getStock","ProdutosAdapter getStock..... "+p.getStock());

        Produto pid = Produto.findById(p.getId());

        Log.e("getStock pid","ProdutosAdapter getStock pid.getStock..... "+pid.getStock());

        if (p.getStock() != null) {
            holder.tvStock.setText("Estoque:::: " + p.getStock());
        } else {
            holder.tvStock.setText("");
        }

        holder.tvDescricao.setText(p.getDescricao());

        // priceAux is the price printed on the row. priceToCompare is the reference used for the
        // promotion badge and the discount line. daysChangePriceAlert stays 0 unless a past
        // price-change date is found, and 0 still counts as under 30.
        Double priceToCompare = 0.0;
        Double priceAux = 0.0;
        long daysChangePriceAlert = 0;

        // Price source order: a promotional price above zero when promotional mode is on (shown in
        // red), otherwise the price-list entry when that feature is enabled, otherwise the
        // product's own price.
        if (this.promotional != null && this.promotional && p.getPrecoPromocional() != null &&
                p.getPrecoPromocional() > 0) {
            priceAux = p.getPrecoPromocional();
            holder.tvPreco.setTextColor(Color.parseColor("#ff0000"));
            priceToCompare = p.getPrecoPromocional();
        } else  {
            if (this.prefs.getEnablePriceListFunctionality()) {
                Boolean find = false;

                if (this.priceListProducts != null && this.priceListProducts.size() > 0) {

                    for (ListaPrecoProduto lpp : this.priceListProducts) {
                        if (lpp.getProduto().getCodigo().equals(p.getCodigo())) {
                            priceAux = lpp.getPreco();
                            priceToCompare = lpp.getPreco();
                            find = true;

                            // Only change dates already in the past are counted. The product's
                            // minimum price is overwritten from the entry, and the elapsed time is
                            // truncated to whole days: a change 3 days ago gives 3, while 45 days
                            // gives 45.
                            if (lpp.getDataAlteracaoPreco() != null && lpp.getDataAlteracaoPreco().before(new Date())) {
                                try {
                                    p.setPrecoMin(lpp.getPrecoMin());
                                    Date date1 = lpp.getDataAlteracaoPreco();
                                    Date date2 = new Date();

                                    long diff = date2.getTime() - date1.getTime();

                                    daysChangePriceAlert = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
                                } catch (Exception e) {

                                }
                            }

                            break;
                        }
                    }
                }

                // With the price list enabled but no entry for this product, the displayed price
                // stays 0.0.
                if (!find) {
                    priceAux = 0.0;
                }

                // Under 30 days since the price change paints the price green and, below, appends
                // the day count. For example, 3 days gives a green price with " (3 dias)", while
                // 45 days gives a black price with no suffix.
                if (daysChangePriceAlert < 30)
                    holder.tvPreco.setTextColor(Color.parseColor("#95d13c"));
                else
                    holder.tvPreco.setTextColor(Color.parseColor("#000000"));
            } else {
                priceAux = p.getPreco();
                holder.tvPreco.setTextColor(Color.parseColor("#000000"));

                priceToCompare = p.getPreco();
            }
        }

        // The two discounts compound rather than add. A price of 100 with a 10% customer discount
        // becomes 90, and then a 5% general discount makes it 85.5.
        if (this.prefs.getEnableCustomerAutoDiscountFunctionality() && this.getCustomerDiscount() > 0.0) {
            priceAux -= priceAux * (this.getCustomerDiscount() / 100.0);
            priceToCompare -= priceToCompare * (this.getCustomerDiscount() / 100.0);
        }

        if (this.prefs.getEnableProductListDiscountFunctionality() && this.getGeneralDiscount() > 0.0) {
            priceAux -= priceAux * (this.getGeneralDiscount() / 100.0);
            priceToCompare -= priceToCompare * (this.getGeneralDiscount() / 100.0);
        }

        Log.e("Adapter","ProdutosAdapter L249 priceAux.................................. "+priceAux+" - Cod_produto: "+p.getCode()+" - Stock:::"+p.getStock()+" - ID: "+p.getId());
        // Placeholder text for a product not yet in the order. It is overwritten further down when
        // an order item matched.
        holder.tvPreco.setText("0 x " + NumberUtil.numberToCurrencyString(priceAux) + (daysChangePriceAlert < 30 ? " (" + String.valueOf(daysChangePriceAlert) + " dias)" : ""));

        // Order type "v" shows stock from the default estoque. A missing stock record or a
        // quantity at or below zero paints the row pink; other rows get the stripe.
        if (this.tipoPedido.equals("v")) {
            if (this.estoque != null) {
                ProdutoEstoque pe = ProdutoEstoque.find(p.getCodigo(), this.estoque);
                if (pe != null) {

                    if (pe.getQuantidade() <= 0)
                        convertView.setBackgroundColor(Color.parseColor("#ffe1e1"));
                    else
                        this.setRowColor(convertView, position);

                    Log.e("Adapter","Entrou no if p.getCode.................................. "+pe.getId());
                    holder.tvEstoque.setText("Estoque: " + pe.getQuantidadeString() + " " + p.getUnidade());
                } else {
                    convertView.setBackgroundColor(Color.parseColor("#ffe1e1"));
                    holder.tvEstoque.setText("Estoque: N/D");
                }
            } else {
                this.setRowColor(convertView, position);
                holder.tvEstoque.setText("Estoque: nenhum estoque definido");
            }

            holder.tvEstoque.setVisibility(View.VISIBLE);

        } else
        if (pi != null && pi.getDesconto() > 0) {
            // Rounds the item discount to two decimals: 12.345 × 100 = 1234.5, which rounds to
            // 1235 and gives 12.35.
            Double discount = Math.round(pi.getDesconto() * 100) / 100.0;

            this.setRowColor(convertView, position);

            Log.d("p.getPreco()", "p.getPreco()::::::::::::::::::::: "+ p.getPreco());
            // Shows the reference price, the rounded discount and the item's own price string, for
            // example "R$ 100,00 c/ 12.35% = …".
            holder.tvEstoque.setText(NumberUtil.numberToCurrencyString(priceToCompare) +
                    " c/ " + discount.toString() + "% = " + pi.getPrecoString());

            holder.tvEstoque.setVisibility(View.VISIBLE);
        } else {

            this.setRowColor(convertView, position);

            holder.tvEstoque.setVisibility(View.GONE);
        }

        // The promotion badge appears only when the promotional price is below the discounted
        // reference price and values are not hidden. In promotional mode the reference starts at
        // the promotional price itself, so the badge shows there only once a discount has lowered
        // that reference below it.
        if (p.getPrecoPromocional() != null && p.getPrecoPromocional() > 0 && p.getPrecoPromocional() < priceToCompare && (tipoPedidoCustomizado == null || !tipoPedidoCustomizado.getEsconderValor()))
            holder.vwPromocao.setVisibility(View.VISIBLE);
        else
            holder.vwPromocao.setVisibility(View.GONE);


        // Admins see the product cost in the stock line, which replaces any stock or discount text
        // set above.
        if(this.user.getAdmin()){
            holder.tvEstoque.setVisibility(View.VISIBLE);
            holder.tvEstoque.setText(NumberUtil.numberToCurrencyString(p.getCostProd()));
        }

        // These fields are reset on every bind so a recycled row does not keep the totals of
        // another product.
        holder.tvTotal.setText("R$ 0,00");
        holder.tvDesconto.setText("0.00%");

        // Because && binds tighter than ||, the row turns green in two cases: the product is in
        // the order and updates from the client are disabled, or the product is in the order with
        // a returned quantity (either field) of zero or more. The green replaces the earlier
        // background.
        if(pi != null && !this.prefs.getEnableOrderUpdateFromClientFunctionality() || (pi != null && ((pi.getQuantidadeDevolvida() != null && pi.getQuantidadeDevolvida() >= 0) || (pi.getQuantidadeDevolvidaNota() != null && pi.getQuantidadeDevolvidaNota() >= 0)))){
            convertView.setBackgroundColor(Color.parseColor("#d8fbc1"));
        }

        if (pi != null) {
            String qtdUnitStr = "";
            String qtdStr;
            // With product division enabled, the quantity is the sum of initial × final over
            // variants whose values are both present and non-negative. For variants (2, 1.5) and
            // (3, 2) that is 3 + 6 = 9, formatted to three decimals in the default locale.
            if (this.prefs.getEnableOrderProductDivisionFunctionality()) {
                Double variantesQtdDouble = 0.0;
                for (PedidoItemVariante iv : pi.getVariantes()) {
                    if (iv.getValorInicial() != null && iv.getValorInicial() >= 0
                            && iv.getValorFinal() != null && iv.getValorFinal() >= 0) {
                        variantesQtdDouble += (iv.getValorInicial() * iv.getValorFinal());
                    }
                }
                qtdStr = String.format("%.3f", variantesQtdDouble);
            }
            else
                qtdStr = Double.valueOf(pi.getQuantidade()).toString();

            // When the item has a unit quantity above zero, the unit code is inserted between the
            // quantity and the price.
            if (pi.getQuantidadeUnidade() != null && pi.getQuantidadeUnidade() > 0) {
                qtdUnitStr = pi.getQuantidadeUnidadeCodigo();
                qtdUnitStr += " x ";
            }

            holder.tvPreco.setText(qtdStr + " x " + qtdUnitStr + NumberUtil.numberToCurrencyString(pi.getPreco()) + (daysChangePriceAlert < 30 ? " (" + String.valueOf(daysChangePriceAlert) + " dias)" : ""));
            holder.tvTotal.setText(NumberUtil.numberToCurrencyString(pi.getTotal()));
            holder.tvDesconto.setText(NumberUtil.numberToStringIntPerc(pi.getDesconto()) + "%");
        }

        // An order type that hides values overrides every price, total and discount written above.
        if (this.tipoPedidoCustomizado != null && this.tipoPedidoCustomizado.getEsconderValor()) {
            holder.tvPreco.setText("0 x 0,00");
            holder.tvTotal.setText("R$ 0,00");
            holder.tvDesconto.setText("0.00%");
        }

        // The codigo text is set above, but this view is always hidden.
        holder.tvCodigo.setVisibility(View.GONE);

        return convertView;
    }

    /**
     * Returns the current, possibly filtered, list rather than the unfiltered source.
     */
    public List<Produto> getLista() {
        return lista;
    }


    /**
     * Replaces both the shown list and the filter source, and sets the promotional flag that
     * getView reads.
     */
    public void setLista(List<Produto> lista, Boolean promo) {
        this.lista = lista;
        this.listaToFilter = lista;
        this.promotional = promo;
    }

    public void setPedidoTipo(PedidoTipo tipo) {
        this.tipoPedidoCustomizado = tipo;
    }


    public List<PedidoItem> getListaItens() {
        return listaItens;
    }

    public void setListaItens(List<PedidoItem> listaItens) {
        this.listaItens = listaItens;
    }

    public Double getCustomerDiscount() {
        return customerDiscount;
    }

    public void setCustomerDiscount(Double discount) {
        this.customerDiscount = discount;
    }

    public Double getGeneralDiscount() {
        return generalDiscount;
    }

    public void setGeneralDiscount(Double discount) {
        this.generalDiscount = discount;
    }

    /**
     * Returns true only when the index is in range and the element is not empty, because any
     * exception, such as an out-of-range index, yields false. "ab#".split("#") gives ["ab"] since
     * trailing empty parts are dropped, so keys 1 and 2 are false. "#cafe" gives ["", "cafe"], so
     * key 0 is false.
     */
    private Boolean keyExists(String[] list, Integer key) {
        Boolean b;

        try {
            b = !list[key].isEmpty();
        } catch (Exception e) {
            b = false;
        }

        return b;
    }

    @Override
    public Filter getFilter() {
        // Each call builds a new Filter. Its FilterResults object is created on first use and then
        // reused across that filter's passes.
        return new Filter() {
            private FilterResults results;

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                Log.e("DEBUG.Adapter", "Dados retornados: " + results.values.toString());
                // Only the shown list is replaced, and listaToFilter stays intact for the next
                // query. notifyDataSetChanged then rebinds the rows through getView.
                lista = (List<Produto>) results.values;

                for (Produto produto : lista){

                    Log.d("DEBUG.Adapter", "Produto: \n" +
                            "ID: " + produto.getId() + "\n" +
                            "Code: " + produto.getCode() + "\n" +
                            "Stock: " + produto.getStock());
                }

                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                Log.e("filter","protected FilterResults performFiltering(CharSequence constraint).... ");
                if (results == null) {
                    results = new FilterResults();
                }

                ArrayList<Produto> filteredList = new ArrayList<>();

                // The query is lowercased, and unaccented where it meets a description.
                // Descriptions are unaccented and lowercased before comparing, while referencia is
                // only lowercased.
                constraint = constraint.toString().toLowerCase();

                // "referencia#descricao#descricao": each present part must match
                if (constraint.toString().contains("#")) {
                    String[] strs = constraint.toString().split("#");
                    // The description parts are unaccented once, like the descriptions they meet.
                    for (int i = 1; i < strs.length; i++) strs[i] = StringUtil.unaccent(strs[i]);
                    for (Produto c : listaToFilter) {

                        Log.e("ProdAdapter"," if for L443 Cod_produto..."+c.getCode());
                        // A product is kept only when every present part matches. For
                        // "ab#parafuso", the referencia must start with "ab" and the unaccented
                        // description must contain "parafuso". An empty part, such as the first
                        // part of "#cafe", is skipped.
                        if ((keyExists(strs, 0) && !c.getReferencia().toLowerCase().startsWith(strs[0]))
                                || (keyExists(strs, 1) && !StringUtil.unaccent(c.getDescricao()).toLowerCase().contains(strs[1]))
                                || (keyExists(strs, 2) && !StringUtil.unaccent(c.getDescricao()).toLowerCase().contains(strs[2]))) {
                            continue;
                        } else
                            filteredList.add(c);
                    }
                } else {
                    // The query is unaccented once for the description check. The referencia
                    // prefix check and the barcode check use the lowercased query as it is.
                    String semAcento = StringUtil.unaccent(constraint.toString());
                    for (Produto c : listaToFilter) {
Log.e("else for","else for ProdutosAdapter L456...... "+c.getCode());

                        // Any one of the three matches keeps the product. The barcode is not
                        // lowercased, so letters in a barcode match only lowercase queries. An
                        // empty query matches every product, since every string starts with and
                        // contains "".
                        if (c.getReferencia().toLowerCase().startsWith(constraint.toString())
                                ||
                                StringUtil.unaccent(c.getDescricao()).toLowerCase().contains(semAcento)
                                ||
                                c.getCodigoBarras().contains(constraint.toString())
                                ) {
                            filteredList.add(c);
                        }
                    }
                }

                results.count = filteredList.size();
                results.values = filteredList;

                return results;
            }
        };
    }


    /**
     * Alternates backgrounds by position: with two colors, position 5 takes colors[1].
     */
    private void setRowColor(View v, int position) {
        int colorPos = position % this.colors.length;
        v.setBackgroundColor(Color.parseColor(this.colors[colorPos]));
    }


    /**
     * Caches the child views of a row so that rebinding a recycled row skips the findViewById
     * lookups.
     */
    static class ProdutoViewHolder {
        TextView tvCodigo;
        TextView tvReferencia;
        TextView tvDescricao;
        View vwPromocao;
        TextView tvEstoque;
        TextView tvPreco;
        TextView tvTotal;
        TextView tvStock;
        TextView tvFiliais;
        TextView tvDesconto;
        EditText tfQuantidade;

    }

}
