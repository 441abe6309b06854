/*
 * Shows a list of products for an order simulation, one row per product with its last three dated
 * quantities, its stock, a suggested quantity, a price, a total and a background color. The
 * simulation data is a JSON array held by the adapter, with one entry per product code; it has
 * past "items" (amount and orderDate) and either a "sugestion" or a "stock" value. getView reads
 * that array on every bind, and setProductStockQtd and setProductSugestionQtd rewrite it, so the
 * row changes on its next redraw. getPedidoItens turns the same entries into order items, using
 * the mean rule that getView applies. The filter narrows lista from listaToFilter, which setLista
 * replaces.
 */
package com.alsatix.salestool.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.alsatix.salestool.R;
import com.alsatix.salestool.entity.ListaPrecoProduto;
import com.alsatix.salestool.entity.Pedido;
import com.alsatix.salestool.entity.PedidoItem;
import com.alsatix.salestool.entity.PedidoTipo;
import com.alsatix.salestool.entity.Produto;
import com.alsatix.salestool.entity.ProdutoEstoque;
import com.alsatix.salestool.util.NumberUtil;
import com.alsatix.salestool.util.Preferences;
import com.alsatix.salestool.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProdutosSimulationViewAdapter extends ArrayAdapter<Produto> implements Filterable {

    /**
     * Rows shown now; the filter swaps this for its result, and getCount and getItem read it.
     */
    private List<Produto> lista;
    private Preferences prefs;
    private String estoque;
    private String[] colors;
    private Context ctx;
    private Activity parent;
    private String tipoPedido;
    private List<PedidoItem> listaItens;
    /**
     * Full list the filter always searches, so each new constraint starts from every product and
     * not from the last result.
     */
    private List<Produto> listaToFilter;
    private List<ListaPrecoProduto> priceListProducts;
    private PedidoTipo tipoPedidoCustomizado;
    private Double customerDiscount;
    private Double generalDiscount;
    /**
     * A null here counts as false, so promotional prices are used only after setLista passes true.
     */
    private Boolean promotional;
    /**
     * Array of objects keyed by integer "product", each with "items" (amount, orderDate), and
     * "sugestion" or "stock"; getView, hasSugestions and getPedidoItens all read it.
     */
    private JSONArray simulationProductData;

    public ProdutosSimulationViewAdapter(List<Produto> lista, List<PedidoItem> listaItens, Context ctx, Activity parent, String tipoPedido, List<ListaPrecoProduto> priceListProducts, PedidoTipo pedidoTipo) {
        super(ctx, android.R.layout.simple_list_item_1, lista);
        this.lista = lista;
        this.listaToFilter = lista;
        this.listaItens = listaItens;
        this.ctx = ctx;
        this.parent = parent;
        this.prefs = new Preferences(ctx);
        this.estoque = prefs.getDefaultEstoque();
        this.tipoPedido = tipoPedido;
        this.colors = ctx.getResources().getStringArray(R.array.table_striped_colors);
        this.priceListProducts = priceListProducts;
        this.tipoPedidoCustomizado = pedidoTipo;
        // Starting both discounts at zero keeps the comparisons in getView from unboxing a null.
        setCustomerDiscount(0.0);
        setGeneralDiscount(0.0);
    }

    @Override
    public int getCount() {
        return lista != null ? lista.size() : 0;
    }

    @Override
    public Produto getItem(int position) {
        return lista != null ? lista.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the product's hashCode, so two equal products share an id.
        return lista != null ? lista.get(position).hashCode() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProdutoViewHolder holder;
        // A recycled view keeps its holder in the tag, so the lookups run only once per inflated
        // row.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            holder = new ProdutoViewHolder();
            convertView = inflater.inflate(R.layout.list_item_produto_simular, null);
            holder.tvDescricao = (TextView) convertView.findViewById(R.id.listItemProdutoTvDescricao);
            holder.tvQtdData1 = (TextView) convertView.findViewById(R.id.qtdTvDate1);
            holder.tvQtdData2 = (TextView) convertView.findViewById(R.id.qtdTvDate2);
            holder.tvQtdData3 = (TextView) convertView.findViewById(R.id.qtdTvDate3);
            holder.tvQtdEstoque = (TextView) convertView.findViewById(R.id.qtdTvEstoque);
            holder.tvQtdSugerida = (TextView) convertView.findViewById(R.id.qtdTvSugerida);
            holder.tvPreco = (TextView) convertView.findViewById(R.id.listItemProdutoTvPreco);
            holder.tvTotal = (TextView) convertView.findViewById(R.id.listItemProdutoTvTotal);
            convertView.setTag(holder);
        } else {
            holder = (ProdutoViewHolder) convertView.getTag();
        }
        Produto p = lista.get(position);
        PedidoItem pi = null;
        // Finds the order item with the same product code; codes that are null on either side
        // never match.
        for (PedidoItem obj : this.listaItens) {
            if (obj.getCodigo() != null && p.getCodigo() != null) {
                if (obj.getCodigo().equals(p.getCodigo())) {
                    pi = obj;
                    break;
                }
            }
        }
        Integer qtdSugestion = 0;
        Integer sumSimulationProductData = 0;
        Integer countSimulationProductData = 0;
        // Recycled rows still hold the previous product's texts, so every quantity field is reset
        // before the JSON lookup fills it.
        holder.tvQtdData1.setText("00/00/0000: 0 itens");
        holder.tvQtdData2.setText("00/00/0000: 0 itens");
        holder.tvQtdData3.setText("00/00/0000: 0 itens");
        holder.tvQtdSugerida.setText("0 itens");
        holder.tvQtdEstoque.setText("0 itens");

        if(this.simulationProductData != null) {
            try {
                // A product code that is not an integer throws here; the catch below leaves the
                // default texts in place.
                Integer productCode = Integer.valueOf(p.getCodigo());
                JSONObject obj;
                for (int i = 0; i < this.simulationProductData.length(); i++) {
                    obj = this.simulationProductData.getJSONObject(i);
                    Integer productId = obj.getInt("product");
                    if (productId.equals(productCode)) {
                        JSONArray items = obj.getJSONArray("items");
                        // Every amount goes into the sum, but only positive ones are counted, so
                        // the mean below runs over days with sales. Only the first three items
                        // reach the date fields; later ones just join the sum.
                        for (int j = 0; j < items.length(); j++) {
                            JSONObject item = items.getJSONObject(j);
                            Integer amount = item.getInt("amount");
                            sumSimulationProductData += amount;
                            if(amount > 0) {
                                countSimulationProductData ++;
                            }
                            String orderDate = item.getString("orderDate");
                            if(j == 0) {
                                holder.tvQtdData1.setText(orderDate + ": " + String.valueOf(amount) + (amount == 1 ? " item" : " itens"));
                            } else if(j == 1) {
                                holder.tvQtdData2.setText(orderDate + ": " + String.valueOf(amount) + (amount == 1 ? " item" : " itens"));
                            } else if(j == 2) {
                                holder.tvQtdData3.setText(orderDate + ": " + String.valueOf(amount) + (amount == 1 ? " item" : " itens"));
                            }
                        }
                        // A non-null suggestion wins over stock: its value is shown and the stock
                        // field shows zero. The two setters below keep only one of these keys in
                        // an entry.
                        if(obj.has("sugestion") && !obj.isNull("sugestion")) {
                            // getInt truncates a stored double, so a suggestion of 2.7 shows as 2
                            // and one of 0.5 counts as 0.
                            qtdSugestion = obj.getInt("sugestion");
                            String qtdDiffStr = "0";
                            if(qtdSugestion > 0) {
                                qtdDiffStr = String.valueOf(qtdSugestion);
                            }
                            holder.tvQtdSugerida.setText(qtdDiffStr + (qtdSugestion == 1 ? " item" : " itens"));
                            holder.tvQtdEstoque.setText("0 itens");
                            break;
                        } else if(obj.has("stock") && !obj.isNull("stock")) {
                            Integer qtdStock = obj.getInt("stock");
                            String qtdStockStr = String.valueOf(qtdStock);
                            holder.tvQtdEstoque.setText(qtdStockStr + (qtdStock == 1 ? " item" : " itens"));
                            if (countSimulationProductData > 0 && sumSimulationProductData > 0) {
                                // The division is on integers, so the mean is truncated before the
                                // cast. For amounts 5, 0, 4 and stock 1: sum 9, count 2, mean 4.0,
                                // suggestion 3.
                                Double med = (double)(sumSimulationProductData / countSimulationProductData);
                                Double qtdDiff = med - (double)Double.valueOf(qtdStock);
                                qtdSugestion = qtdDiff.intValue();
                                String qtdDiffStr = "0";
                                if (qtdSugestion > 0) {
                                    qtdDiffStr = String.valueOf(qtdSugestion);
                                }
                                holder.tvQtdSugerida.setText(qtdDiffStr + (qtdSugestion == 1 ? " item" : " itens"));
                            } else {
                                holder.tvQtdSugerida.setText("0 itens");
                            }
                        }
                        break;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        holder.tvDescricao.setText(p.getDescricao());
        Double priceAux = 0d;
        long daysChangePriceAlert = 0;
        // A promotional price is used only when the flag is on and the product has a positive one;
        // it is shown in red.
        if (promotional != null && promotional && p.getPrecoPromocional() != null && p.getPrecoPromocional() > 0) {
            priceAux = p.getPrecoPromocional();
            holder.tvPreco.setTextColor(Color.parseColor("#ff0000"));
        } else {
            if (prefs.getEnablePriceListFunctionality()) {
                Boolean find = false;
                // The first price-list entry with the same product code gives the price; the day
                // count is filled only when its change date is already past.
                if(priceListProducts != null && priceListProducts.size() > 0) {
                    for (ListaPrecoProduto lpp : priceListProducts) {
                        if (lpp.getProduto().getCodigo().equals(p.getCodigo())) {
                            priceAux = lpp.getPreco();
                            find = true;
                            if (lpp.getDataAlteracaoPreco() != null && lpp.getDataAlteracaoPreco().before(new Date())) {
                                try {
                                    Date date1 = lpp.getDataAlteracaoPreco();
                                    Date date2 = new Date();
                                    long diff = date2.getTime() - date1.getTime();
                                    // DAYS.convert truncates, so a change made 47 hours ago counts
                                    // as 1 day.
                                    daysChangePriceAlert = (TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS));
                                } catch (Exception ex) {
                                    //Ignore...
                                }
                            }
                            break;
                        }
                    }
                }
                // A product with no price-list entry shows a price of zero instead of falling back
                // to its own price.
                if (!find) {
                    priceAux = 0.0;
                }
                // daysChangePriceAlert stays 0 unless a past change date was found, so rows
                // without one also take the green color here.
                if(daysChangePriceAlert < 30L) {
                    holder.tvPreco.setTextColor(Color.parseColor("#95d13c"));
                } else {
                    holder.tvPreco.setTextColor(Color.parseColor("#000000"));
                }
            } else {
                priceAux = p.getPreco();
                holder.tvPreco.setTextColor(Color.parseColor("#000000"));
            }
        }
        // The two discounts compound: a price of 100 with 10% customer and 5% general discount
        // gives 90, then 85.5.
        if (prefs.getEnableCustomerAutoDiscountFunctionality()) {
            if(getCustomerDiscount() > 0) {
                priceAux -= priceAux * (getCustomerDiscount() / 100);
            }
        }
        if (prefs.getEnableProductListDiscountFunctionality()) {
            if(getGeneralDiscount() > 0) {
                priceAux -= priceAux * (getGeneralDiscount() / 100);
            }
        }
        // The text is "quantity x price", followed by "(N dias)" whenever the day count is below
        // 30, which includes a count of 0 from every branch above.
        holder.tvPreco.setText(String.valueOf(qtdSugestion) + " x " + NumberUtil.numberToCurrencyString(priceAux) + (daysChangePriceAlert < 30L ? (" (" + String.valueOf(daysChangePriceAlert) + " dias)") : ""));
        // For order type "v", the row turns red when the default stock has no record or has
        // quantity at or below zero, and takes the stripe otherwise.
        if (tipoPedido.equals("v")) {
            if (estoque != null) {
                ProdutoEstoque pe = ProdutoEstoque.find(p.getCodigo(), estoque);
                if (pe != null) {
                    if (pe.getQuantidade() <= 0) {
                        convertView.setBackgroundColor(Color.parseColor("#ffe1e1"));
                    } else {
                        setRowColor(convertView, position);
                    }
                } else {
                    convertView.setBackgroundColor(Color.parseColor("#ffe1e1"));
                }
            } else {
                setRowColor(convertView, position);
            }
        } else {
            if (pi != null && pi.getDesconto() > 0) {
                setRowColor(convertView, position);
            } else {
                setRowColor(convertView, position);
            }
        }
        // The total is the suggested quantity times the discounted price, and is zero when the
        // suggestion is not positive.
        holder.tvTotal.setText(qtdSugestion > 0 ? NumberUtil.numberToCurrencyString(qtdSugestion * priceAux) : "R$ 0,00");

        // This runs after the row color is chosen, so any row with a positive suggestion turns
        // green over the stripe or the red stock color.
        if (qtdSugestion > 0) {
            convertView.setBackgroundColor(Color.parseColor("#d8fbc1"));
        }

        // An order type that hides values overrides the price and total texts last, after they
        // were computed.
        if (tipoPedidoCustomizado != null && tipoPedidoCustomizado.getEsconderValor()) {
            holder.tvPreco.setText("0 x 0,00");
            holder.tvTotal.setText("R$ 0,00");
        }

        return convertView;
    }

    public List<Produto> getLista() {
        return lista;
    }

    /**
     * Resets the filter source as well, so a later filter searches the new list; the promo flag
     * given here controls promotional pricing in getView.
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

    public void setCustomerDiscount(Double customerDiscount) {
        this.customerDiscount = customerDiscount;
    }

    public Double getGeneralDiscount() {
        return generalDiscount;
    }

    public void setGeneralDiscount(Double generalDiscount) {
        this.generalDiscount = generalDiscount;
    }

    public JSONArray getSimulationProductData(){
        return this.simulationProductData;
    }

    public void setSimulationProductData(JSONArray d){
        this.simulationProductData = d;
    }

    /**
     * Sets stock for one product and drops its suggestion, so getView and getPedidoItens switch to
     * the mean-minus-stock rule. A non-integer code throws before anything changes, and the catch
     * only logs it.
     */
    public void setProductStockQtd(Produto p, double qtd){
        try {
            Integer productCode = Integer.valueOf(p.getCodigo());
            if(this.simulationProductData != null) {
                JSONObject obj;
                for (int i = 0; i < this.simulationProductData.length(); i++) {
                    obj = this.simulationProductData.getJSONObject(i);
                    Integer productId = obj.getInt("product");
                    if (productId.equals(productCode)) {
                        if(obj.has("sugestion")){
                            // In org.json, putting null removes the key, so has("sugestion") is
                            // false afterwards.
                            obj.put("sugestion", null);
                        }
                        obj.put("stock", qtd);
                        return;
                    }
                }
            } else {
                this.simulationProductData = new JSONArray();
            }
            // No entry for this product yet, so one is appended with no past items; the mean rule
            // then finds a count of zero and the suggestion stays 0.
            JSONObject obj = new JSONObject();
            obj.put("product", productCode);
            obj.put("items", new JSONArray());
            obj.put("sugestion", null);
            obj.put("stock", qtd);
            this.simulationProductData.put(obj);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Mirror of setProductStockQtd: stores a fixed suggestion and removes stock, so the stored
     * value is used as is instead of the mean.
     */
    public void setProductSugestionQtd(Produto p, double qtd){
        try {
            Integer productCode = Integer.valueOf(p.getCodigo());
            if(this.simulationProductData != null) {
                JSONObject obj;
                for (int i = 0; i < this.simulationProductData.length(); i++) {
                    obj = this.simulationProductData.getJSONObject(i);
                    Integer productId = obj.getInt("product");
                    if (productId.equals(productCode)) {
                        if(obj.has("stock")){
                            obj.put("stock", null);
                        }
                        obj.put("sugestion", qtd);
                        return;
                    }
                }
            } else {
                this.simulationProductData = new JSONArray();
            }
            JSONObject obj = new JSONObject();
            obj.put("product", productCode);
            obj.put("items", new JSONArray());
            obj.put("sugestion", qtd);
            obj.put("stock", null);
            this.simulationProductData.put(obj);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * True when any entry has a suggestion whose truncated integer is above zero; 0.5 does not
     * count. With no simulation data the loop throws, the catch logs it and the result is false.
     */
    public boolean hasSugestions() {
        try {
            for (int i = 0; i < this.simulationProductData.length(); i++) {
                JSONObject obj = this.simulationProductData.getJSONObject(i);
                if(obj.has("sugestion") && !obj.isNull("sugestion") && obj.getInt("sugestion") > 0) {
                    return true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Builds one order item per entry whose suggested quantity is positive, with all discounts,
     * subtotal and total set to zero. The product comes from the entry's "product" code.
     */
    public List<PedidoItem> getPedidoItens(Pedido pedido){
        List<PedidoItem> itens;
        try {
            itens = new ArrayList<>();
            // With null simulation data this throws at once, and the catch returns an empty list.
            for (int i = 0; i < this.simulationProductData.length(); i++) {
                JSONObject obj = this.simulationProductData.getJSONObject(i);
                Integer productId = obj.getInt("product");
                // An entry becomes an order item when it has a positive suggestion, or a stock
                // value below the mean of its past amounts. A positive suggestion is read as a
                // double, so fractions are kept.
                if((obj.has("sugestion") && !obj.isNull("sugestion") && obj.getInt("sugestion") > 0)
                    || (obj.has("stock") && !obj.isNull("stock"))) {
                    Double qtdSugestion = 0d;
                    if (obj.has("sugestion") && !obj.isNull("sugestion") && obj.getInt("sugestion") > 0) {
                        qtdSugestion = obj.getDouble("sugestion");
                    } else {
                        Integer sumSimulationProductData = 0;
                        Integer countSimulationProductData = 0;
                        Integer qtdStock = 0;
                        JSONArray items = obj.getJSONArray("items");
                        for (int j = 0; j < items.length(); j++) {
                            JSONObject item = items.getJSONObject(j);
                            Integer amount = item.getInt("amount");
                            sumSimulationProductData += amount;
                            if(amount > 0) {
                                countSimulationProductData++;
                            }
                        }
                        // Only reached when "stock" is present and not null, so getInt does not
                        // fail on a missing key here.
                        qtdStock = obj.getInt("stock");
                        if (countSimulationProductData > 0 && sumSimulationProductData > 0) {
                            // This is the same truncating mean as in getView.
                            Double med = (double) (sumSimulationProductData / countSimulationProductData);
                            Double qtdDiff = med - (double) Double.valueOf(qtdStock);
                            qtdSugestion = qtdDiff;
                        }
                    }
                    // A zero or negative suggestion shows as 0 on the row and makes no item.
                    if (qtdSugestion <= 0) {
                        continue;
                    }
                    // The item takes a fractional quantity from a stored suggestion, but a
                    // whole-number difference from the mean rule, because that mean is truncated.
                    PedidoItem newItem = new PedidoItem(Produto.findByCodigo(String.valueOf(productId)), pedido);
                    newItem.setDesconto(0d);
                    newItem.setDescontoProgressivo1(0d);
                    newItem.setDescontoProgressivo2(0d);
                    newItem.setDescontoProgressivo3(0d);
                    newItem.setDescontoProgressivo4(0d);
                    newItem.setDescontoProgressivo5(0d);
                    newItem.setQuantidade(qtdSugestion);
                    newItem.setSubTotal(0d);
                    newItem.setTotal(0d);
                    itens.add(newItem);
                }
            }
        } catch (Exception ex) {
            // One bad entry discards every item built so far, and the caller gets an empty list.
            ex.printStackTrace();
            itens = new ArrayList<>();
        }
        return itens;
    }

    /**
     * True only when the index exists and its part is not empty; an index out of range throws and
     * gives false. Splitting "abc#" gives one part, so index 1 is false.
     */
    private Boolean keyExists(String[] list, Integer key) {
        Boolean b = false;
        try {
            b = !list[key].isEmpty();
        } catch (Exception e) {
            //Ignore...
        }
        return b;
    }

    @Override
    public Filter getFilter() {
        // A new Filter is built on each call; it searches listaToFilter and publishes into lista.
        return new Filter() {

            // One FilterResults object is kept and refilled on each run of this Filter instance.
            private Filter.FilterResults results;

            @Override
            protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
                // Only the shown list changes, never listaToFilter, so clearing the constraint
                // brings back every product.
                lista = (List<Produto>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected Filter.FilterResults performFiltering(CharSequence constraint) {
                if (results == null) {
                    results = new Filter.FilterResults();
                }
                List<Produto> filteredList = new ArrayList<>();
                String[] strs;
                CharSequence sequence = constraint.toString().toLowerCase();
                // With "#" the constraint is "code#word#word". The first part must be in the
                // reference or code, and the second and third must both be in the description.
                // Empty parts are skipped.
                if (sequence.toString().contains("#")) {
                    strs = sequence.toString().split("#");
                    for(Produto c : listaToFilter){
                        // Example "12#bolt#steel" keeps products whose reference or code contains
                        // "12" and whose lowercased description contains both "bolt" and "steel";
                        // "#bolt" skips the code test. Accents are not removed in this form.
                        if ((keyExists(strs, 0) && !c.getReferencia().toLowerCase().contains(strs[0]) &&
                                !c.getCodigo().toLowerCase().contains(strs[0])) ||
                                (keyExists(strs, 1) && !c.getDescricao().toLowerCase().contains(strs[1])) ||
                                (keyExists(strs, 2) && !c.getDescricao().toLowerCase().contains(strs[2]))) {
                            continue;
                        }
                        filteredList.add(c);
                    }
                } else {
                    // The constraint is unaccented once here, instead of once per product.
                    String semAcento = StringUtil.unaccent(sequence.toString());
                    for(Produto c : listaToFilter){
                        // Without "#": prefix match on reference, substring match on the
                        // unaccented description, and substring match on the barcode. The
                        // constraint is lowercased, and unaccented for the description. The
                        // barcode is compared without lowercasing.
                        if (c.getReferencia().toLowerCase().startsWith(sequence.toString()) ||
                                StringUtil.unaccent(c.getDescricao()).toLowerCase().contains(semAcento) ||
                                c.getCodigoBarras().contains(sequence.toString())) {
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
     * Stripes rows by position: with two colors, even rows take colors[0] and odd rows take
     * colors[1].
     */
    private void setRowColor(View v, int position){
        int colorPos = position % colors.length;
        v.setBackgroundColor(Color.parseColor(colors[colorPos]));
    }

    /**
     * Holds a row's text views so getView fills a recycled row without looking them up again.
     */
    static class ProdutoViewHolder {
        TextView tvDescricao;
        TextView tvPreco;
        TextView tvTotal;
        TextView tvQtdData1;
        TextView tvQtdData2;
        TextView tvQtdData3;
        TextView tvQtdEstoque;
        TextView tvQtdSugerida;
    }

}
