/*
 * Shows cash-register entries (CaixaItem) as list rows and narrows them by typed text. getView
 * fills each row through a view holder kept in the row's tag. getFilter searches listaToFilter on
 * the Filter's worker thread, and publishResults swaps the matches into listaItens on the UI
 * thread; getCount, getItem and getView all read listaItens. The two list fields start as the same
 * reference and setLista resets both, so every search starts from the last full list, never from
 * an earlier result.
 */
package com.alsatix.salestool.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatix.salestool.R;
import com.alsatix.salestool.entity.CaixaItem;
import com.alsatix.salestool.util.Preferences;
import com.alsatix.salestool.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class CaixaItemAdapter extends ArrayAdapter<CaixaItem> implements Filterable{

	/**
	 * Rows currently shown; each published filter result replaces it.
	 */
	private List<CaixaItem> listaItens;
	/**
	 * Full source that every filter pass searches; only the constructor and setLista assign it.
	 */
	private List<CaixaItem> listaToFilter;
	private Preferences prefs;
	private Resources resources;
	private Context ctx;
	private String colors[];
	@SuppressWarnings("unused")
	private Activity parent;
	
	public CaixaItemAdapter(List<CaixaItem> lista, Resources resources, Context ctx, Activity parent) {
		super(ctx, android.R.layout.simple_list_item_1, lista); //Required but unused
		this.listaItens = lista;
		this.listaToFilter = lista;
		this.resources = resources;
		this.ctx = ctx;
		this.parent = parent;
		prefs = new Preferences(ctx);
		colors = ctx.getResources().getStringArray(R.array.table_striped_colors);
	}
	
	@Override
	public int getCount() {
		// A null list counts as zero rows, so the list view shows nothing instead of failing.
		return listaItens != null ? listaItens.size() : 0;
	}
	
	@Override
	public CaixaItem getItem(int position) {
		return listaItens != null ? listaItens.get(position) : null;
	}
	
	@Override
	public long getItemId(int position) {
		// The id is the item's hashCode, so two items with equal hashes report the same id.
		return listaItens != null ? listaItens.get(position).hashCode() : 0;
	}
	
	
	
	@Override
	public View getView(int position, View targetView, ViewGroup parent) {
		CaixaItemViewHolder holder;
		
		// Only a freshly inflated row looks up its child views; a recycled row reuses the holder
		// stored in its tag, which saves repeated findViewById calls.
		if(targetView == null) {
			LayoutInflater li = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			holder = new CaixaItemViewHolder();
			targetView = li.inflate(R.layout.list_item_caixa_item, null);
			holder.ivType = (ImageView)targetView.findViewById(R.id.listItemCaixaItemIvType);
			holder.tvDescricao = (TextView)targetView.findViewById(R.id.listItemCaixaItemTvDescricao);
			holder.tvPreco = (TextView)targetView.findViewById(R.id.listItemCaixaItemTvPreco);
			holder.tvTotal = (TextView)targetView.findViewById(R.id.listItemCaixaItemTvTotal);
			targetView.setTag(holder);
		} else {
			holder = (CaixaItemViewHolder)targetView.getTag();
		}
				
		final CaixaItem ci = listaItens.get(position);
		holder.tvDescricao.setText(ci.getDescricao());
		// Quantity, the literal " x ", then the formatted unit price; for example a quantity of 3
		// gives "3 x " followed by getPrecoString().
		holder.tvPreco.setText(ci.getQuantidade() + " x " + ci.getPrecoString());
		holder.tvTotal.setText(ci.getTotalString());
		
		//item type (entrada/saida)
		if(ci.getTipo().equals("s")){
			// Only type "s" gets the remove icon; every other type falls to the add icon below.
			holder.ivType.setImageDrawable(resources.getDrawable(R.drawable.ic_caixa_remove_32));
		} else {
			holder.ivType.setImageDrawable(resources.getDrawable(R.drawable.ic_caixa_add_32));
		}
		
		return targetView;
	}
	
	public List<CaixaItem> getLista() {
		return listaItens;
	}
	
	/**
	 * Replaces both the shown list and the searchable list, so any filter in effect is dropped
	 * until the filter runs again.
	 */
	public void setLista(List<CaixaItem> list) {
		this.listaItens = list;
		this.listaToFilter = list;
	}
	
	@Override
	public Filter getFilter() {
		Filter filter = new Filter(){
			private FilterResults oReturn;
			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				listaItens = (List<CaixaItem>)results.values;
				notifyDataSetChanged();
			}
			
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// Created on the first run of this Filter object only; later runs overwrite its
				// count and values.
				if(oReturn == null){
					oReturn = new FilterResults();
				}
				
				// With no source list the result goes back unchanged; on a first run it carries no
				// values, so publishResults sets listaItens to null and getCount reports zero
				// rows.
				if(listaToFilter == null){
					return oReturn;
				} else 
				{
					ArrayList<CaixaItem> filteredList = new ArrayList<CaixaItem>();
					
					// Lower-cased once; only the description test uses the unaccented copy, while
					// type description, code and date use this lower-case form.
					CharSequence sConstraint = constraint.toString().toLowerCase();
					String semAcento = StringUtil.unaccent(sConstraint.toString());
					for(CaixaItem item:listaToFilter){
						// An item matches when its type description or code starts with the text,
						// its unaccented description contains it, or its date string contains it;
						// null fields never match. The date string is not lower-cased. For example
						// "ab" keeps code "AB12" but not "XAB1", and an empty constraint keeps any
						// item with at least one of these fields set.
						if( (item.getTipoDescription() != null && item.getTipoDescription().toLowerCase().startsWith(sConstraint.toString())) ||
							(item.getCodigo() != null && item.getCodigo().toLowerCase().startsWith(sConstraint.toString())) ||
							(item.getDescricao() != null && StringUtil.unaccent(item.getDescricao()).toLowerCase().contains(semAcento)) || 
							(item.getDataHoraItemString() != null && item.getDataHoraItemString().contains(sConstraint.toString()))){							
							filteredList.add(item);
						}
					}
					oReturn.count = filteredList.size();
					oReturn.values = filteredList;
				}
				return oReturn;
			}
		}; return filter;
	}
	
	private void setRowColor(View row, int position){
		int pos = position % colors.length;
  		String color = colors[pos];
  		row.setBackgroundColor(Color.parseColor(color));
	}
	
	static class CaixaItemViewHolder {
		TextView tvDescricao;
		TextView tvPreco;
		TextView tvTotal;
		ImageView ivType;
	}
}
