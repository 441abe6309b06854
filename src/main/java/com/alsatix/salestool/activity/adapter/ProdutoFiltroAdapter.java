/*
 * Shows a list of Grupo rows with striped backgrounds, highlights groups that are in the
 * selection, and narrows the rows by a text search. lista is what the rows read and is replaced by
 * each filter result, while listaToFilter keeps the full list that every search scans. setLista
 * resets both lists to one new list and replaces the selection. The Filter's publishResults swaps
 * lista and notifies the view, so it is the one place a search reaches the screen.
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
import com.alsatix.salestool.entity.Grupo;
import com.alsatix.salestool.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ProdutoFiltroAdapter extends ArrayAdapter<Grupo> implements Filterable {

	private Activity parent;
	/**
	 * lista is what getCount, getItem and getView read; listaToFilter stays the full list so each
	 * search starts from all items; listGrupoSelected holds the groups drawn highlighted.
	 */
	private List<Grupo> lista, listaToFilter, listGrupoSelected;
	private Context ctx;
	/**
	 * Striped background colors from a resource array, cycled by row position.
	 */
	private String [] colors;

	public ProdutoFiltroAdapter(List<Grupo> objects, Context ctx, Activity parent) {
		super(ctx, android.R.layout.simple_list_item_1, objects);
		lista = objects;
		listaToFilter = objects;
		this.ctx = ctx;
		this.parent = parent;
		this.colors = ctx.getResources().getStringArray(R.array.table_striped_colors);
		listGrupoSelected = new ArrayList<Grupo>();
	}

	@Override
	public int getCount() {
		return lista != null ? lista.size() : 0;
	}

	@Override
	public Grupo getItem(int index) {
		return lista != null ? lista.get(index) : null;
	}

	@Override
	public long getItemId(int position) {
		return lista != null ? lista.get(position).hashCode() : 0;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {

		GrupoViewHolder holder;

		// Inflate only when there is no recycled view; the holder kept in the tag spares later
		// binds the findViewById lookups.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			holder = new GrupoViewHolder();
			convertView = inflater.inflate(R.layout.list_item_grupo, null);

			holder.title = (TextView) convertView.findViewById(R.id.listItemGrupoTvTitle);
			convertView.setTag(holder);
		} else {
			holder = (GrupoViewHolder) convertView.getTag();
		}

		Grupo grp = lista.get(index);
		holder.title.setText(grp.getDescricao());

		boolean find = false;
		// Linear scan that compares codigo with equals, so a different Grupo instance with the
		// same code still counts as selected.
		for (Grupo item : listGrupoSelected) {
			if (item.getCodigo().equals(grp.getCodigo())) {
				find = true;
				break;
			}
		}

		if (!find) {
			// Example: with two colors, positions 0, 2 and 4 use colors[0] and positions 1 and 3
			// use colors[1].
			final int colorPos = index % colors.length;
			convertView.setBackgroundColor(Color.parseColor(colors[colorPos]));
		} else {
			convertView.setBackgroundColor(Color.parseColor("#d8fbc1"));
		}

		return convertView;
	}

	public List<Grupo> getLista() {
		return lista;
	}

	/**
	 * Both lists point at the same new list, which drops any active filter; nothing here calls
	 * notifyDataSetChanged, so the caller must refresh the view.
	 */
	public void setLista(List<Grupo> lista, List<Grupo> listGrupoSelected) {
		this.lista = lista;
		this.listaToFilter = lista;
		this.listGrupoSelected = listGrupoSelected;
	}

	@Override
	public Filter getFilter() {
		Filter filter = new Filter() {

			private FilterResults results;

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Filter delivers publishResults on the UI thread, so this is where lista is
				// safely replaced before the rows are redrawn.
				lista = (List<Grupo>)results.values;
				notifyDataSetChanged();
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				if (this.results == null) this.results = new Filter.FilterResults();

				ArrayList<Grupo> filteredList = new ArrayList<Grupo>();

				// The constraint is unaccented and lowercased like the item text. An empty
				// constraint matches every item.
				CharSequence constraintLower = StringUtil.unaccent(constraint.toString()).toLowerCase();

				// Scanning listaToFilter rather than lista lets a shorter search, such as going
				// from "ab" back to "a", bring back rows that an earlier search removed.
				for (Grupo c: listaToFilter) {
					if (StringUtil.unaccent(c.getDescricao()).toLowerCase().contains(constraintLower.toString())
							|| StringUtil.unaccent(c.getNivel()).toLowerCase().contains(constraintLower.toString())) {
						filteredList.add(c);
					}
				}
				this.results.count = filteredList.size();
				this.results.values = filteredList;

				return this.results;
			}
		};
		return filter;
	}

	static class GrupoViewHolder {
		TextView title;
		TextView subtitle;
		TextView total;
	}

}
