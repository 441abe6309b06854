/*
 * Shows orders as rows with date, customer, subtotal, discount, total, a title built from type and
 * code, a coloured status button and the represented company, and highlights rows whose positions
 * the caller marked as selected. getCount, getItem and getView read a list field that the filter
 * replaces. A second field keeps the list last given to the constructor or setLista, so an empty
 * search can bring it back. A search does not scan the shown rows: it loads orders by a status
 * derived from the online flag and a preference, then keeps those whose text fields contain the
 * typed key. When order types are enabled, the types are loaded once at construction and used to
 * hide totals for types flagged that way.
 */
package com.alsatix.salestool.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsatix.salestool.R;
import com.alsatix.salestool.entity.Pedido;
import com.alsatix.salestool.entity.PedidoTipo;
import com.alsatix.salestool.util.NumberUtil;
import com.alsatix.salestool.util.Preferences;
import com.alsatix.salestool.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PedidosAdapter extends ArrayAdapter<Pedido> implements Filterable {

    /**
     * Rows currently shown. The filter's results replace this field.
     */
    private List<Pedido> lista;
    /**
     * Unfiltered list, returned as the result of an empty search.
     */
    private List<Pedido> listaToFilter;
    private String[] colors;
    private Activity parent;
    private Context ctx;
    /**
     * Chooses which stored order status a search queries: online or updated orders when true,
     * offline or toupdate when false.
     */
    private Boolean onlyOnlineData;
    private String userID;
    /**
     * Positions, not order ids, of rows drawn with the selection colour. They refer to positions
     * in whatever list is shown when the row is drawn.
     */
    private List<Integer> listPedidoSelected;
    private List<PedidoTipo> listaPedidoTipo;
    private Preferences prefs;

    /**
     * Both list fields start as the same list. The order-type list is loaded only if the
     * order-type preference is on at this moment.
     */
    public PedidosAdapter(List<Pedido> list, Boolean onlyOnlineData, String userID, Context context, Activity mainActivity) {
        super(context, android.R.layout.simple_list_item_1, list);
        this.prefs = new Preferences(context);
        this.lista = list;
        this.listaToFilter = list;
        this.ctx = context;
        this.parent = mainActivity;
        this.colors = ctx.getResources().getStringArray(R.array.table_striped_colors);
        this.onlyOnlineData = onlyOnlineData;
        this.userID = userID;
        this.listPedidoSelected = new ArrayList<Integer>();

        if (prefs.getEnableOrderTypeFunctionality()) {
            listaPedidoTipo = PedidoTipo.getAll();
        }
    }

    @Override
    public int getCount() {
        int mCount = 0;
        if (lista != null)
            mCount = lista.size();
        return mCount;
    }

    @Override
    public Pedido getItem(int position) {
        Pedido item = null;
        if (lista != null)
            item = lista.get(position);
        return item;
    }

    @Override
    public long getItemId(int position) {
        long id = 0;
        // The id is the order's hashCode, so whether ids are unique depends on how Pedido defines
        // hashCode.
        if (lista != null)
            id = lista.get(position).hashCode();
        return id;
    }

    /**
     * Binds the order at this position in the shown list, reusing the recycled row and its holder
     * when one is given.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        PedidoViewHolder vh;

        if (v == null) {
            LayoutInflater vi = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vh = new PedidoViewHolder();
            v = vi.inflate(R.layout.list_item_pedido, null);
            vh.tvTitle = (TextView) v.findViewById(R.id.listItemPedidoTvTitle);
            vh.tvData = (TextView) v.findViewById(R.id.listItemPedidoTvDate);
            vh.tvCliente = (TextView) v.findViewById(R.id.listItemPedidoTvCustomer);
            vh.tvSubtotal = (TextView) v.findViewById(R.id.listItemPedidoTvSubtotal);
            vh.tvDesconto = (TextView) v.findViewById(R.id.listItemPedidoTvDesconto);
            vh.tvTotal = (TextView) v.findViewById(R.id.listItemPedidoTvTotal);
            vh.tvRepresentada = (TextView) v.findViewById(R.id.listItemPedidoTvRepresentedCompany);
            vh.ivRepresentada = (ImageView) v.findViewById(R.id.imageViewRepresentedCompany);
            vh.viewDivider = v.findViewById(R.id.view1);
            vh.viewDividerTotal = v.findViewById(R.id.view2);
            vh.llyTotal = (LinearLayout) v.findViewById(R.id.layoutTotal);
            vh.statusPedido = (Button) v.findViewById(R.id.btnStatusPedido);
            v.setTag(vh);
        } else {
            vh = (PedidoViewHolder) v.getTag();
        }

        Pedido p = lista.get(position);
        vh.tvData.setText(p.getDataPedidoString());
        vh.tvSubtotal.setText(p.getSubTotalString());

        // The discount is subtotal minus total, formatted as money like the other amounts, e.g.
        // 100 and 90 give "R$ 10,00".
        double desc = p.getSubTotal() - p.getTotal();
        vh.tvDesconto.setText(NumberUtil.numberToCurrencyString(desc));

        vh.tvTotal.setText(p.getTotalString());

        if (p.getClienteRazaoSocial() != null) {
            vh.tvCliente.setText(p.getClienteRazaoSocial() + " - " + p.getClienteNome());
            vh.tvCliente.setMaxLines(3);
        }
        else {
            vh.tvCliente.setText(p.getClienteNome());
        }

        String orderType="";
        PedidoTipo pt;
        Boolean setHidden = false;
        // With order types on, the title starts from the custom type description, and the matching
        // type's hide-value flag decides whether the total block is hidden. Otherwise it starts
        // from the standard type description.
        if (prefs.getEnableOrderTypeFunctionality()) {
            orderType = p.getTipoCustomizadoDescricao();

            if (p.getTipoCustomizado() != null && !p.getTipoCustomizado().isEmpty() && listaPedidoTipo.size() > 0) {
                Iterator<PedidoTipo> iterator = listaPedidoTipo.iterator();

                while (iterator.hasNext())
                {
                    pt = iterator.next();
                    // The first type whose code equals the order's custom type decides; the loop
                    // stops there whether or not it hides the value.
                    if (pt.getCodigo().equals(p.getTipoCustomizado())) {
                        if (pt.getEsconderValor()) {
                            vh.viewDividerTotal.setVisibility(View.GONE);
                            vh.llyTotal.setVisibility(View.GONE);
                            setHidden = true;
                        }

                        break;
                    }
                }
            }
        }
        else {
            orderType = p.getTipoDescription();
        }

        // Shows the total block again when this order does not hide it, because an earlier order
        // may have hidden it in this recycled row.
        if (!setHidden) {
            vh.viewDividerTotal.setVisibility(View.VISIBLE);
            vh.llyTotal.setVisibility(View.VISIBLE);
        }

        // A null or empty status shows a fixed waiting text. Otherwise the first matching
        // substring in this order picks the colour, so a text containing both "PEDIDO FINALIZADO"
        // and "EXPEDICAO" gets the finished colour. An unknown status reuses the finished colour.
        if(StringUtil.isNullOrEmpty(p.getStatusorder())){
            vh.statusPedido.setWidth(550);
            vh.statusPedido.setBackgroundColor(0xFF0A38AE);
            vh.statusPedido.setText("Aguarde, pedido Sincronizado.");
        }else{

            if (p.getStatusorder().contains("PEDIDO FINALIZADO") ) {
                vh.statusPedido.setWidth(550);
                vh.statusPedido.setBackgroundColor(0xFF22B237);
                vh.statusPedido.setText(p.getStatusorder());
            }
            else if (p.getStatusorder().contains("EXPEDICAO")) {
                vh.statusPedido.setWidth(550);
                vh.statusPedido.setBackgroundColor(0xFF226AB2);
                vh.statusPedido.setText( p.getStatusorder());
            }
            else if (p.getStatusorder().contains("FATURAMENTO")) {
                vh.statusPedido.setWidth(550);
                vh.statusPedido.setBackgroundColor(0xFF8D00A2);
                vh.statusPedido.setText(p.getStatusorder());
            }
            else if (p.getStatusorder().contains("COLETADO")) {
                vh.statusPedido.setWidth(550);
                vh.statusPedido.setBackgroundColor(0xFF008CAB);
                vh.statusPedido.setText(p.getStatusorder());
            }
            else{
                vh.statusPedido.setWidth(550);
                vh.statusPedido.setBackgroundColor(0xFF22B237);
                vh.statusPedido.setText(p.getStatusorder());
            }

        }

        // Orders whose status is not "offline" get one identifier appended, chosen in this order:
        // reference, then external code, then code, for example "TYPE #Ref:77". An order with none
        // of these gets nothing appended.
        if (!p.getStatus().equals("offline")) {
            if (p.getReferencia() != null && !p.getReferencia().isEmpty()) {
                orderType += " #Ref:" + p.getReferencia();
            }
            else {
                if (p.getCodigoExterno() != null && !p.getCodigoExterno().isEmpty()) {
                    orderType += " #Cód.:" + p.getCodigoExterno();
                }
                else {
                    if (p.getCodigo() != null && !p.getCodigo().isEmpty()) {
                        orderType += " #Cód:" + p.getCodigo();
                    }
                }
            }
        }

        // Puts the local id on its own line above the type text, for example " Id: 12\nTYPE
        // #Ref:77".
        vh.tvTitle.setText(" Id: "+p.getId() + "\n" + orderType);

        // The company name, its icon and the divider show only when the order has a represented
        // company code.
        if (p.getRepresentadaCodigo() != null) {
            vh.tvRepresentada.setText(p.getRepresentadaNomeFantasia());
            vh.showRepresentada();
        }
        else {
            vh.hideRepresentada();
        }

        // Selected positions get a fixed highlight. Other rows cycle through the striped palette
        // by position; with three colours, position 4 uses colors[1].
        if (listPedidoSelected.size() > 0 && listPedidoSelected.contains(position)) {
            v.setBackgroundColor(Color.parseColor("#d8fbc1"));
        }
        else {
            int colorPos = position % colors.length;
            String colorString = colors[colorPos];

            v.setBackgroundColor(Color.parseColor(colorString));
        }

        return v;
    }

    public List<Pedido> getLista() {
        return lista;
    }

    /**
     * Resets both the shown list and the list an empty search restores. It does not notify the
     * list, so the caller must redraw.
     */
    public void setLista(List<Pedido> lista){
        this.lista = lista;
        this.listaToFilter = lista;
    }

    /**
     * Only affects later searches; rows already shown are not reloaded.
     */
    public void setOnline(Boolean isOnline) {
        this.onlyOnlineData = isOnline;
    }

    /**
     * Stores the caller's list object itself, so later changes to it show up on the next redraw.
     */
    public void setPedidosSelected(List<Integer> listPedidoSelectedParam) {
        this.listPedidoSelected = listPedidoSelectedParam;

    }

    static class PedidoViewHolder {
        TextView tvTitle;
        TextView tvData;
        TextView tvCliente;
        TextView tvTotal;
        TextView tvSubtotal;
        TextView tvDesconto;
        TextView tvRepresentada;

        ImageView ivRepresentada;
        View viewDivider;
        View viewDividerTotal;
        LinearLayout llyTotal;

        Button statusPedido;

        /**
         * Hides the company name, its icon and the divider together, so a row without a company
         * shows none of the three.
         */
        public void hideRepresentada() {
            tvRepresentada.setVisibility(View.GONE);
            ivRepresentada.setVisibility(View.GONE);
            // Oculta também o separador.
            viewDivider.setVisibility(View.GONE);
        }

        public void showRepresentada() {
            tvRepresentada.setVisibility(View.VISIBLE);
            ivRepresentada.setVisibility(View.VISIBLE);
            viewDivider.setVisibility(View.VISIBLE);
        }
    }

    public class PedidoSelected {
        public int position;
        public Drawable originalBackground;
    }
    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            private Filter.FilterResults results;
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
                // The shown list becomes the results. For an empty search that is listaToFilter
                // itself, not a copy.
                lista = (List<Pedido>) results.values;
                PedidosAdapter.this.notifyDataSetChanged();
            }
            @Override
            protected Filter.FilterResults performFiltering(CharSequence constraint) {
                if (results == null) {
                    results = new Filter.FilterResults();
                }
                // Empty text yields the list last given to setLista, so clearing the search shows
                // all its orders again.
                List<Pedido> filteredList = constraint.toString().isEmpty() ? listaToFilter : new ArrayList<Pedido>();
                if (!constraint.toString().isEmpty()) {
                    // The key is lowercased and trimmed, while each field is lowercased but not
                    // trimmed, so "  abc " matches a name containing "abc".
                    String key = constraint.toString().toLowerCase().trim();

                    String status;
                    // Status to query: online with client updates enabled gives "updated", online
                    // alone gives "online", offline with updates gives "toupdate", and otherwise
                    // "offline".
                    if (onlyOnlineData) {
                        if (prefs.getEnableOrderUpdateFromClientFunctionality()) {
                            status = "updated";
                        }
                        else {
                            status = "online";
                        }
                    }
                    else {
                        if (prefs.getEnableOrderUpdateFromClientFunctionality()) {
                            status = "toupdate";
                        }
                        else {
                            status = "offline";
                        }
                    }

                    // Loads every order of this status and user from storage rather than filtering
                    // the rows shown, so results can include orders that were not in the list
                    // before.
                    List<Pedido> pedListAll = Pedido.findByStatus(status, userID);
                    if (pedListAll.size() > 0) {
                        // An order is added once, at the first field that contains the key;
                        // continue skips the remaining fields, so no order is added twice.
                        for (Pedido p : pedListAll) {
                            if (p.getDataPedidoString() != null && p.getDataPedidoString().toLowerCase().contains(key)) {
                                filteredList.add(p);
                                continue;
                            }
                            if (p.getClienteNome() != null && p.getClienteNome().toLowerCase().contains(key)) {
                                filteredList.add(p);
                                continue;
                            }
                            if (p.getClienteRazaoSocial() != null && p.getClienteRazaoSocial().toLowerCase().contains(key)) {
                                filteredList.add(p);
                                continue;
                            }
                            if (p.getTipoDescription() != null && p.getTipoDescription().toLowerCase().contains(key)) {
                                filteredList.add(p);
                                continue;
                            }
                            if (p.getCodigo() != null && p.getCodigo().toLowerCase().contains(key)) {
                                filteredList.add(p);
                                continue;
                            }
                            if (p.getCodigoExterno() != null && p.getCodigoExterno().toLowerCase().contains(key)) {
                                filteredList.add(p);
                                continue;
                            }
                            if (p.getRepresentadaNomeFantasia() != null && p.getRepresentadaNomeFantasia().toLowerCase().contains(key)) {
                                filteredList.add(p);
                            }
                        }
                    }
                }
                results.count = filteredList.size();
                results.values = filteredList;
                return results;
            }
        };

        return filter;
    }
}
