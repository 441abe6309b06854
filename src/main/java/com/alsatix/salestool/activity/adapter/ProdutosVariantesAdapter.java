/*
 * An ArrayAdapter that shows order-item variants as two-line list rows, with a preference flag
 * choosing which of its two lists backs the rows. With the flag on, rows come from listaAtual and
 * show the product description, quantity and final value. With the flag off, rows come from
 * listaTemp and are labelled with color and size descriptions looked up in the product color and
 * size lists. In that mode, a row whose variant was already chosen in listaAtual shows the chosen
 * one, highlighted green. getCount, getItem, getItemId and getView each re-read the flag, so they
 * agree on one list only while the preference stays unchanged.
 */
package com.alsatix.salestool.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alsatix.salestool.entity.PedidoItemVariante;
import com.alsatix.salestool.entity.ProdutoCor;
import com.alsatix.salestool.entity.ProdutoTamanho;
import com.alsatix.salestool.util.Preferences;

import java.util.List;

public class ProdutosVariantesAdapter extends ArrayAdapter<PedidoItemVariante> {

	/**
	 * Passed to the super constructor; backs the rows when the division flag is off.
	 */
	private List<PedidoItemVariante> listaTemp;
	/**
	 * Backs the rows when the flag is on; otherwise getView only searches it for variants already
	 * chosen.
	 */
	private List<PedidoItemVariante> listaAtual;
	private List<ProdutoCor> listaProdutoCores;
	private List<ProdutoTamanho> listaProdutoTamanhos;

	private Activity parent;
	private Context ctx;

	private Preferences prefs;

	public ProdutosVariantesAdapter(List<PedidoItemVariante> itens, List<PedidoItemVariante> listaAtual, List<ProdutoCor> listaProdutoCores, List<ProdutoTamanho> listaProdutoTamanhos, Context ctx, Activity parent) {
		super(ctx, android.R.layout.simple_list_item_1, itens);
		this.listaTemp = itens;
		this.listaAtual = listaAtual;
		this.listaProdutoCores = listaProdutoCores;
		this.listaProdutoTamanhos = listaProdutoTamanhos;

		this.ctx = ctx;
		this.parent = parent;

		prefs = new Preferences(ctx);
	}

	@Override
	public int getCount() {
		// Must pick the same list as getItem and getView, or positions could index past the end of
		// the shorter list.
		if(prefs.getEnableOrderProductDivisionFunctionality()){
			return (listaAtual != null ? listaAtual.size() : 0);
		} else {
			return (listaTemp != null ? listaTemp.size() : 0);
		}
	}

	/**
	 * Scans every color without breaking, so the last match wins; returns an empty string when no
	 * code matches. cor must be non-null, which getView checks before calling.
	 */
	public String getCor(String cor){
		String strCor = "";
		if(listaProdutoCores.size() > 0) {
			for(ProdutoCor p : listaProdutoCores) {
				if(cor.equals(p.getCor().getCodigo())) {
					strCor = p.getCor().getDescricao();
				}
			}
		}
		return strCor;
	}

	/**
	 * Same scan as getCor over the size list: last match wins, empty string when none matches,
	 * tamanho must be non-null.
	 */
	public String getTamamho(String tamanho){
		String strTamanho = "";
		if(listaProdutoTamanhos.size() > 0) {
			for(ProdutoTamanho p : listaProdutoTamanhos) {
				if(tamanho.equals(p.getTamanho().getCodigo())) {
					strTamanho = p.getTamanho().getDescricao();
				}
			}
		}
		return strTamanho;
	}

	@Override
	public PedidoItemVariante getItem(int position) {
		if(prefs.getEnableOrderProductDivisionFunctionality()){
			return (listaAtual != null ? listaAtual.get(position) : null);
		} else {
			return (listaTemp != null ? listaTemp.get(position) : null);
		}
	}

	@Override
	public long getItemId(int position) {
		if(prefs.getEnableOrderProductDivisionFunctionality()){
			// The id is the variant's hashCode, so ids are only as stable as
			// PedidoItemVariante.hashCode.
			return (listaAtual != null ? listaAtual.get(position).hashCode() : 0);
		} else {
			return (listaTemp != null ? listaTemp.get(position).hashCode() : 0);
		}
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		VarianteViewHolder holder = new VarianteViewHolder();

		// Inflates only when no recycled view is given; the holder is kept as the view's tag so
		// recycled rows skip findViewById.
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(android.R.layout.simple_list_item_2, null);

			holder.tvItem = (TextView) view.findViewById(android.R.id.text1);
			holder.tvQuantidade = (TextView) view.findViewById(android.R.id.text2);

			view.setTag(holder);
		}

		holder = (VarianteViewHolder) view.getTag();

		PedidoItemVariante iVarianteTemp;

		if(prefs.getEnableOrderProductDivisionFunctionality()){
			iVarianteTemp = listaAtual.get(position);
		} else {
			iVarianteTemp = listaTemp.get(position);
			// A recycled row loses the highlight of the variant it showed before.
			view.setBackgroundColor(Color.TRANSPARENT);
			if(listaAtual.size() > 0){
				// Replace with the already chosen variant (same item, color and size) and highlight it
				for(PedidoItemVariante iv : listaAtual) {
					// PedidoItem is compared by reference, and a null color or size on the listed
					// variant matches anything. For example, a variant with no color and size M
					// matches a chosen variant of the same item in any color with size M.
					if(iVarianteTemp.getPedidoItem() == iv.getPedidoItem() &&
							(iVarianteTemp.getCor() == null || iVarianteTemp.getCor().equals(iv.getCor())) &&
							(iVarianteTemp.getTamanho() == null || iVarianteTemp.getTamanho().equals(iv.getTamanho()))){
						iVarianteTemp = iv;
						view.setBackgroundColor(Color.parseColor("#d8fbc1"));
						break;
					}
				}
			}
		}

		// Final copy of whichever variant was picked above, after any replacement by a chosen one.
		final PedidoItemVariante iv = iVarianteTemp;

		String strItem = iv.getPedidoItem().getProduto().getDescricao();

		if(!prefs.getEnableOrderProductDivisionFunctionality()){
			String strCor = (iv.getCor() != null ? getCor(iv.getCor()) : "");
			String strTamanho = (iv.getTamanho() != null ? getTamamho(iv.getTamanho()) : "");

			// Description Camisa with color code described as Azul and size described as M gives
			// Camisa (Azul) (M); unknown or null codes leave the parentheses empty.
			strItem += " ("+strCor+") ("+strTamanho+")";
		}
		holder.tvItem.setText(strItem);
		holder.tvItem.setTextSize(14);

		String strTotal = "Qtd.: "+iv.getQuantidade().toString();
		// The final value is appended only in division mode and only when it is set.
		if(prefs.getEnableOrderProductDivisionFunctionality() && iv.getValorFinal() != null){
			strTotal += " Tamanho.: "+iv.getValorFinal().toString();
		}
		holder.tvQuantidade.setText(strTotal);
		holder.tvQuantidade.setTextSize(16);

		return view;
	}

	static class VarianteViewHolder {
		TextView tvItem;
		TextView tvQuantidade;
	}
}
