/*
 * Lists cash registers (Caixa) with description, date and total, and filters them by text. getView
 * paints an online register's row with a stripe colour taken from a resource array and any other
 * row with one fixed colour. getFilter searches listaToFilter, and publishResults replaces lista,
 * which getCount, getItem and getView read. setLista resets both lists, so a later search starts
 * from the new full list.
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
import com.alsatix.salestool.entity.Caixa;
import com.alsatix.salestool.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class CaixasAdapter extends ArrayAdapter<Caixa> implements Filterable{

	/**
	 * Rows currently shown; each published filter result replaces it.
	 */
	private List<Caixa> lista;
	/**
	 * Unfiltered source for every search; only the constructor and setLista assign it.
	 */
	private List<Caixa> listaToFilter;
	private Context ctx;
	private String colors[];
	@SuppressWarnings("unused")
	private Activity parent;
	
	public CaixasAdapter(List<Caixa> lista, Context ctx, Activity parent) {
		super(ctx, android.R.layout.simple_list_item_1, lista); //Required but unused
		this.lista = lista;
		this.listaToFilter = lista;
		this.ctx = ctx;
		this.parent = parent;
		colors = ctx.getResources().getStringArray(R.array.table_striped_colors);
	}
	
	@Override
	public int getCount() {
		return lista != null ? lista.size() : 0;
	}
	
	@Override
	public Caixa getItem(int position) {
		return lista != null ? lista.get(position) : null;
	}
	
	@Override
	public long getItemId(int position) {
		// The id is the register's hashCode, so registers with equal hashes share an id.
		return lista != null ? lista.get(position).hashCode() : 0;
	}
	
	@Override
	public View getView(int position, View targetView, ViewGroup parent) {
		CaixaViewHolder holder;
		
		// Only new rows look up their views; recycled rows reuse the holder kept in the tag.
		if(targetView == null) {
			LayoutInflater li = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			holder = new CaixaViewHolder();
			targetView = li.inflate(R.layout.list_item_caixa, null);
			holder.title = (TextView)targetView.findViewById(R.id.listItemCaixaTvTitle);
			holder.subtitle = (TextView)targetView.findViewById(R.id.listItemCaixaTvSubtitle);
			holder.total = (TextView)targetView.findViewById(R.id.listItemCaixaItemTvTotal);
			targetView.setTag(holder);
		} else {
			holder = (CaixaViewHolder)targetView.getTag();
		}
				
		final Caixa c = lista.get(position);
		String subtitle = "";
		// The subtitle holds the date only when it is non-empty; otherwise it stays "".
		if(!c.getDataCaixaString().isEmpty()){
			subtitle += c.getDataCaixaString();
		}
		
		holder.title.setText(c.getDescricao());
		holder.subtitle.setText(subtitle);
		holder.total.setText(c.getTotalString());
		// The stripe index is the position modulo the colour count; for example, with three
		// colours position 4 uses colors[1]. Rows are recycled, so the background is set on every
		// call.
		if(c.isOnline()){
			int pos = position % colors.length;
			targetView.setBackgroundColor(Color.parseColor(colors[pos]));
		} else {
			targetView.setBackgroundColor(Color.parseColor("#fffbc9"));
		}
		
		return targetView;
	}
	
	
	public List<Caixa> getLista() {
		return lista;
	}
	
	/**
	 * Resets both the shown and the searchable list, dropping any active filter.
	 */
	public void setLista(List<Caixa> list) {
		this.lista = list;
		this.listaToFilter = list;
	}
	
	@Override
	public Filter getFilter() {
		Filter filter = new Filter(){
			private FilterResults oReturn;
			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				lista = (List<Caixa>)results.values;
				notifyDataSetChanged();
			}
			
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// Created on the first run only; each run overwrites its count and values.
				if(oReturn == null){
					oReturn = new FilterResults();
				}
								
				ArrayList<Caixa> filteredList = new ArrayList<Caixa>();
				
				// The constraint gets StringUtil.unaccent and then lower-casing, and every field
				// below gets the same treatment, so both sides of each contains test are
				// normalised alike.
				CharSequence sConstraint = StringUtil.unaccent(constraint.toString()).toLowerCase();
				for(Caixa caixa:listaToFilter){
					// A register matches when its description, date string or obs contains the
					// text, so an empty constraint keeps every register.
					if( StringUtil.unaccent(caixa.getDescricao()).toLowerCase().contains(sConstraint.toString()) || 
						StringUtil.unaccent(caixa.getDataCaixaString()).toLowerCase().contains(sConstraint.toString()) ||
						StringUtil.unaccent(caixa.getObs()).toLowerCase().contains(sConstraint.toString())){							
						filteredList.add(caixa);
					}
				}
				oReturn.count = filteredList.size();
				oReturn.values = filteredList;
				
				return oReturn;
			}
		}; return filter;
	}
	
	static class CaixaViewHolder {
		TextView title;
		TextView subtitle;
		TextView total;
	}
}
