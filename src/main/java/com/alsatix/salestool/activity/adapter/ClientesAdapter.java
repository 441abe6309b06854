/*
 * Shows a list of clients, one row each, with reference, tax document, address, payment terms,
 * status and an icon for how long ago the client last bought, and colours each row by the client's
 * state. The adapter reads rows from its own list field rather than the list handed to the
 * superclass, so getCount, getItem, getItemId and getView all follow whatever that field holds.
 * The filter from getFilter queries clients through Cliente, then replaces that field and asks the
 * list to redraw, so a search swaps the rows shown. Several labels and colours depend on the app
 * flavor stored in Preferences.
 */
package com.alsatix.salestool.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatix.salestool.R;
import com.alsatix.salestool.entity.Cliente;
import com.alsatix.salestool.entity.Representada;
import com.alsatix.salestool.util.Preferences;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ClientesAdapter extends ArrayAdapter<Cliente> implements Filterable {

    /**
     * Rows currently shown. setLista and the filter's publishResults replace this field, and a
     * null value makes the list show no rows.
     */
    private List<Cliente> lista;
    private List<Cliente> listaToFilter;

    private Representada representada;

    private String[] colors;
    private Activity parent;
    private Context ctx;
    private String listField;
    private Preferences prefs;

    /**
     * Builds the adapter with no represented company, so an empty search calls getAllFast with a
     * null argument and findByFast without a company.
     */
    public ClientesAdapter(List<Cliente> list, Context context, Activity mainActivity) {
        super(context, android.R.layout.simple_list_item_1, list);
        this.lista = list;
        this.ctx = context;
        this.parent = mainActivity;
        this.colors = ctx.getResources().getStringArray(R.array.table_striped_colors);
        this.listField = "name";
        this.prefs = new Preferences(context);
    }

    /**
     * Same as the other constructor, but keeps a represented company that the filter passes to
     * findByFast and getAllFast.
     */
    public ClientesAdapter(List<Cliente> list, Context context, Activity mainActivity, Representada representada) {
        super(context, android.R.layout.simple_list_item_1, list);
        this.lista = list;
        this.ctx = context;
        this.parent = mainActivity;
        this.colors = ctx.getResources().getStringArray(R.array.table_striped_colors);
        this.representada = representada;
        this.listField = "name";
        this.prefs = new Preferences(context);
    }

    /**
     * Holds the row's child views in the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    static class ClienteViewHolder {
        TextView title;
        TextView subtitle;
        TextView address;
        TextView status;
        TextView categoria;

        ImageView pending;
        ImageView time;
        ImageView tipoPessoa;
        TextView ramoAtividade ;
        TextView condicaopgto;
        TextView metodopgto;
    }

    @Override
    public int getCount() {
        int mCount = 0;
        if (lista != null){
            System.out.println("class ClientesAdapter L57 getCount()===================================================================> " + lista.size());
            mCount = lista.size();
        }
        return mCount;
    }

    @Override
    public Cliente getItem(int position) {
        Cliente item = null;
        if (lista != null)
            item = lista.get(position);
        return item;
    }

    /**
     * The id is the client's hashCode, so whether ids are unique depends on how Cliente defines
     * hashCode.
     */
    @Override
    public long getItemId(int position) {
        long id = 0;
        if (lista != null)
            id = lista.get(position).hashCode();
        return id;
    }

    /**
     * Fills the row for the client at this position in the current list, reusing convertView when
     * the list recycles one. Most checks set the widget in both branches because a recycled row
     * still shows the previous client's texts, icons and background.
     */
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View v = convertView;
        ClienteViewHolder vh;

        if (v == null) {
            LayoutInflater vi = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vh = new ClienteViewHolder();
            // Inflated with a null root, so the row's top-level layout params are not resolved
            // against a parent.
            v = vi.inflate(R.layout.list_item_cliente, null);
            vh.title = (TextView) v.findViewById(R.id.listItemClienteTvTitle);
            vh.subtitle = (TextView) v.findViewById(R.id.listItemClienteTvSubtitle);
            vh.address = (TextView) v.findViewById(R.id.listItemClienteTvAddress);
            vh.status = (TextView) v.findViewById(R.id.listItemClienteTvStatus);
            vh.pending = (ImageView) v.findViewById(R.id.listItemClienteIvPendencia);

            vh.time = (ImageView) v.findViewById(R.id.listItemClienteIvTimeOrder);

            vh.ramoAtividade  =(TextView) v.findViewById(R.id.listItemClienteTvRamoAtividade);
            vh.tipoPessoa = (ImageView) v.findViewById(R.id.listItemClienteIvTipoPessoa);

            vh.categoria = (TextView) v.findViewById(R.id.listItemClienteTvCategoria);


            vh.condicaopgto  = (TextView) v.findViewById(R.id.listItemClienteTvCondicaopgto);
            vh.metodopgto  = (TextView) v.findViewById(R.id.listItemClienteTvMetodopgto);

            v.setTag(vh);
        }
        else {
            vh = (ClienteViewHolder) v.getTag();
        }

        // Any exception while binding is caught below and ignored, and the view is returned as far
        // as it was filled.
        try
        {
            Cliente c = lista.get(position);

            // subtítulo: referência e documento do cliente
            String subTitle = "";
            // Builds text such as "REF: 123 # CPF: 456". A client with a reference but no document
            // keeps the trailing " # ".
            if (c.getReferencia() != null && !TextUtils.isEmpty(c.getReferencia())) {
                subTitle += "REF: " + c.getReferencia() + " # ";
            }

            if (c.getTipoPessoa() != null && c.getCnpj() != null && !c.getCnpj().isEmpty()) {
                // The label depends only on the stored flavor. For one flavor value a "pf"
                // client's document is labelled CRM instead of CPF, and any type other than "pf"
                // is labelled CNPJ.
                if (!prefs.getFlavorAppValue().equalsIgnoreCase("divinitenutricosmeticos"))
                {
                    subTitle += (c.getTipoPessoa().equals("pf")) ? "CPF: " + c.getCnpj() : "CNPJ: " + c.getCnpj();
                }
                else {
                    subTitle += (c.getTipoPessoa().equals("pf")) ? "CRM: " + c.getCnpj() : "CNPJ: " + c.getCnpj();

                }
            }
            // With a corporate name, the title joins that name and the client name with a space
            // and allows up to three lines.
            if (c.getRazaoSocial() != null) {
                vh.title.setText(c.getRazaoSocial() + " " + c.getNome());
                vh.title.setMaxLines(3);
            }

            else {
                vh.title.setText(c.getNome());

            }

            Log.d("ramo atividade:", " ramo:::::::::::::::::::::::::::: " + c.getRamoAtividade()  );

        // Unitrama e UnitramaSC ocultam o ramo de atividade
        if (prefs.getFlavorAppValue().equalsIgnoreCase("unitrama") || prefs.getFlavorAppValue().equalsIgnoreCase("unitramasc")){
            vh.ramoAtividade.setVisibility(View.GONE);
        }
        else
        {
            if (c.getRamoAtividade() != null) {
                vh.ramoAtividade.setText("Ramo Atividade: " + c.getRamoAtividade());
                vh.categoria.setText("Categoria: " + c.getCategoria() );
            }
            else {
                vh.ramoAtividade.setText("");
                vh.categoria.setText("");
            }
        }
            // These labels have no null checks, so a missing value appears as the text "null"
            // after the label.
            vh.condicaopgto.setText("Condição Pgto: "+ c.getCondicaopgto());
            vh.metodopgto.setText("Metodo Pgto: "+c.getMetodopgto());
            Log.e("Condicao:", "Condicao:::: "+c.getCondicaopgto()+ " Código Cli: "+c.getReferencia());
            vh.subtitle.setText(subTitle);

            // Joins the non-empty parts with " - ". For example, an empty street, city C and state
            // S give "C - S". The separator is only set after a part has been added, so no leading
            // dash appears.
            String address = "";
            String separator = "";

            if (c.getEndereco() != null && !c.getEndereco().isEmpty()) {
                address += (separator+c.getEndereco());
                separator = " - ";
            }
            if (c.getCidade() != null && !c.getCidade().isEmpty()) {
                address += (separator+c.getCidade());
                separator = " - ";
            }
            if (c.getEstado() != null && !c.getEstado().isEmpty()) {
                address += (separator+c.getEstado());
            }

            // An empty address hides the line instead of leaving a blank gap.
            if (!address.isEmpty()) {
                vh.address.setText(address);
                vh.address.setVisibility(View.VISIBLE);
            }
            else {
                vh.address.setVisibility(View.GONE);
            }

            if (c.getPending() != null && c.getPending()) {
                vh.pending.setVisibility(View.VISIBLE);
            }
            else {
                vh.pending.setVisibility(View.GONE);
            }

            // With no last purchase date, the clock icon is hidden.
            if(c.getDataUltimaCompra() != null){


                // Any failure while working out the age hides the icon rather than leaving a
                // recycled one visible.
                try
                {
                    Date date1 = c.getDataUltimaCompra();
                    Log.d("code", "EMOTIONS nome cli::::::::::::::::::::::: " +""+ c.getNome()+" EMOTIONS code cli::::::::::::::::::::::: " + c.getCodigo() +" ID::::   "+c.getId()+"  REF;:::::::::::::::::   "+c.getReferencia());
                    Log.d("date1","EMOTIONS date1::::::::::::::::::::::: "+date1);
                    Date date2 = new Date();
                    long diff  =  date2.getTime() - date1.getTime();
                    // TimeUnit.DAYS.convert truncates, so 59 days and 23 hours counts as 59 and
                    // gets the 30-day icon. Fewer than 30 days, or a future date that gives a
                    // negative count, hides the icon.
                    long   daysSinceLastPurchase  = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
                    Log.d("EMOTION","EMOTIONS daysChangePriceAlert::::::::::::::::::::::: "+String.valueOf(daysSinceLastPurchase));
                    vh.time.setVisibility(View.VISIBLE);

                    if(daysSinceLastPurchase >= 30 && daysSinceLastPurchase < 60 )
                    {
                        vh.time.setImageResource(R.drawable.ic_customer_date_30_32);

                    }
                    else if(daysSinceLastPurchase >= 60 && daysSinceLastPurchase < 90 )
                    {
                        vh.time.setImageResource(R.drawable.ic_customer_date_60_32);

                    } else if (daysSinceLastPurchase>=90) {
                        vh.time.setImageResource(R.drawable.ic_customer_date_90_32);

                    }
                    else
                    {
                        vh.time.setVisibility(View.GONE);
                    }

                } catch (Exception e) {

                    vh.time.setVisibility(View.GONE);
                }
            }
            else {
                vh.time.setVisibility(View.GONE);
            }

            // Definição de status: bloqueado, inativo ou ativo
            if(c.getBloqueado() != null && c.getBloqueado())
            {
                vh.status.setText("Bloqueado");
            }
            else if (c.getAtivo() != null && !c.getAtivo()){
                vh.status.setText("Inativo");
            }
            else {
                // Also reached when both flags are null, so a client without flag data is shown as
                // active.
                vh.status.setText("Ativo");
            }


            // Background uses the same precedence as the status text. Blocked comes first, then
            // inactive, then online clients get the striped palette, and all others get a fixed
            // colour.
            if(c.getBloqueado() !=null && c.getBloqueado() )
            {
                // cliente bloqueado: cor vermelha
                v.setBackgroundColor(Color.parseColor("#E08283"));
            }
            // cliente inativo: cor vermelha clara
            else if(c.getAtivo() != null && !c.getAtivo())
            {
                v.setBackgroundColor(Color.parseColor("#F1A9A0"));
            }
            else if ((c.getOnline() != null) && c.getOnline()) {

                try
                {
                    // Stripes cycle through table_striped_colors by position; with two colours,
                    // position 5 uses colors[1]. An unparsable entry, or an empty array that makes
                    // the modulo throw, falls back to the fixed colour.
                    int colorPos = position % colors.length;
                    String colorString = colors[colorPos];

                    v.setBackgroundColor(Color.parseColor(colorString));
                }
                catch (Exception ex)
                {
                    v.setBackgroundColor(Color.parseColor("#fffbc9"));
                }

            }
            else
            {
                v.setBackgroundColor(Color.parseColor
                        ("#fffbc9"));
            }



        // For one flavor value, the person type overrides the background set above and picks the
        // type icon. "pf" and "pj" each get their own icon and colour, and any other type gets
        // white with the icon hidden.
        if(prefs.getFlavorAppValue().equalsIgnoreCase("divinitenutricosmeticos") )
        {

            Log.e("ERR.> ", "Tipo Pessoa"+c.getTipoPessoa() +"!");
            if (c.getTipoPessoa() != null && c.getTipoPessoa().equals("pf") & prefs.getFlavorAppValue().equalsIgnoreCase("divinitenutricosmeticos")){
                vh.tipoPessoa.setImageResource(R.drawable.ic_type_person_date_30_32);

                v.setBackgroundColor(Color.parseColor("#96d9d9"));


            }else if (c.getTipoPessoa() != null && c.getTipoPessoa().equals("pj") & prefs.getFlavorAppValue().equalsIgnoreCase("divinitenutricosmeticos")){
                vh.tipoPessoa.setImageResource(R.drawable.ic_partner_date_30_32);

                v.setBackgroundColor(Color.parseColor("#f7f890"));

            }else{
                v.setBackgroundColor(Color.parseColor("#ffffff"));
                vh.tipoPessoa.setVisibility(View.GONE);
            }
        }
    }

        catch(Exception ex)
        {
        }
        return v;
}

    public List<Cliente> getLista() {
        return lista;
    }

    /**
     * Replaces the shown rows without calling notifyDataSetChanged, so the caller must trigger the
     * redraw.
     */
    public void setLista(List<Cliente> lista){
        this.lista = lista;
    }

    public void setListField(String field) { this.listField = field;  }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            private Filter.FilterResults results;
            @SuppressWarnings("unchecked")

            @Override
            protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
                // Swaps in the query result as the shown list. getCount and getView read this
                // field, so the redraw shows only these clients.
                lista = (List<Cliente>) results.values;

                ClientesAdapter.this.notifyDataSetChanged();
            }
            @Override
            protected Filter.FilterResults performFiltering(CharSequence constraint) {
                // One FilterResults object is created per Filter instance and reused by later
                // searches through the same filter.
                if (results == null) {
                    results = new Filter.FilterResults();
                }
                List<Cliente> filteredList = null;
                // Non-empty text is passed as both arguments of findByFast, and empty text gives
                // every client, each scoped to the represented company when one is set.
                if (!constraint.toString().isEmpty()) {
                    if (representada != null) {
                        filteredList = Cliente.findByFast(constraint.toString(), constraint.toString(), representada);
                    }
                    else {
                        filteredList = Cliente.findByFast(constraint.toString(), constraint.toString());
                    }
                }
                else {
                    filteredList = Cliente.getAllFast(representada);
                }
                results.count = filteredList.size();
                results.values = filteredList;
                return results;
            }
        };
        return filter;
    }

}
