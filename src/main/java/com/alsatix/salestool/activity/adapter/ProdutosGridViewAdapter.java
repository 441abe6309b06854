/*
 * Binds a list of products to grid cells for an order screen. Each cell shows the description,
 * reference, an image loaded asynchronously, a price, a stock or item-discount line and, when the
 * product already has an order item, its quantity and total. The price comes from the promotional
 * price, a price-list entry or the base price, and then gets the customer and general discounts.
 * The order item is found by product code in listaItens each time a cell is bound. Filtering reads
 * listaToFilter and swaps the result into lista, which getCount, getItem and getView read, while
 * setLista resets both lists.
 */
package com.alsatix.salestool.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alsatix.salestool.R;
import com.alsatix.salestool.activity.ImageViewActivity;
import com.alsatix.salestool.entity.ListaPrecoProduto;
import com.alsatix.salestool.entity.PedidoItem;
import com.alsatix.salestool.entity.PedidoItemVariante;
import com.alsatix.salestool.entity.PedidoTipo;
import com.alsatix.salestool.entity.Produto;
import com.alsatix.salestool.entity.ProdutoEstoque;
import com.alsatix.salestool.service.SyncService;
import com.alsatix.salestool.util.NumberUtil;
import com.alsatix.salestool.util.Preferences;
import com.alsatix.salestool.util.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ProdutosGridViewAdapter extends ArrayAdapter<Produto> implements Filterable{
	/**
	 * Holds the views of one inflated cell so a recycled cell skips findViewById; it is stored as
	 * the cell's tag.
	 */
	static class ProdutoViewHolder {
	    TextView tvCodigo;
	    public TextView tvDescricao, tvReferencia, tvPreco, tvEstoque, tvTotal;
		public ImageView ivPicture;
		public View vwPromocao;
		public ImageButton btZoom;
		public ProgressBar progressBar;
	}
	
	private Context ctx;
	private Activity parent;
	/**
	 * lista is what the grid shows and may be a filtered subset; listaToFilter stays the full set
	 * that each filter pass searches.
	 */
	private List<Produto> lista, listaToFilter;	
	Preferences prefs;
	
	private List<PedidoItem> listaItens;
	private String estoque, tipoPedido;
	private Double customerDiscount;
    private Double generalDiscount;
    /**
     * Set only through setLista; while it is null or false the promotional price is ignored in
     * pricing.
     */
    private Boolean promotional;
	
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
	
	private List<ListaPrecoProduto> priceListProducts;
	private PedidoTipo tipoPedidoCustomizado;
	
	private OnItemClickListener onItemClickListener;
	
	private DisplayImageOptions imgOptions;
	
	private SyncService syncService;
	
	public ProdutosGridViewAdapter(List<Produto> produtos, List<PedidoItem> itens,
			Context context, Activity parent, String tipoPedido, List<ListaPrecoProduto> priceListProd, PedidoTipo pedidoTipo) {
		// The layout passed here is not used for cells, because getView inflates its own layout.
		super(context, android.R.layout.simple_list_item_1, produtos);
		
		this.lista = produtos;
		// Both fields start as the same list, so an empty filter result is the first moment they
		// differ.
		this.listaToFilter = produtos;
		this.listaItens = itens;
		this.ctx = context;
		this.parent = parent;
		this.prefs = new Preferences(context);
				
		this.estoque = prefs.getDefaultEstoque();
		this.tipoPedido = tipoPedido;
		this.syncService = new SyncService(context);
		this.imgOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.no_img)
					.showImageForEmptyUri(R.drawable.no_img)
					.showImageOnFail(R.drawable.no_img)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		this.priceListProducts = priceListProd;
		this.tipoPedidoCustomizado = pedidoTipo;
		// Discounts start at zero, so no discount applies until a caller sets a positive
		// percentage.
		this.setCustomerDiscount(0.0);
		this.setGeneralDiscount(0.0);
	}
	
	@Override
    public int getCount() {
        // With no list the grid is simply empty.
        return lista != null ? lista.size() : 0;
    }

    @Override
    public Produto getItem(int position) {
        return lista != null ? lista.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the product's hash code, so equal products share an id.
        return lista != null ? lista.get(position).hashCode() : 0;
    }
    
    @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ProdutoViewHolder viewHolder;
		
	    if (convertView == null) {
	    	LayoutInflater inflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    	
	    	viewHolder = new ProdutoViewHolder();
	    	
	        convertView = inflater.inflate(R.layout.grid_item_produto, null);
	        
	        viewHolder.btZoom = (ImageButton) convertView.findViewById(R.id.gridItemProdutoBtZoom);
	        viewHolder.ivPicture = (ImageView) convertView.findViewById(R.id.gridItemProdutoPicture);
	        viewHolder.tvDescricao = (TextView) convertView.findViewById(R.id.gridItemProdutoTvDescricao);
	        viewHolder.vwPromocao = convertView.findViewById(R.id.gridItemProdutoVwPromocao);
	        viewHolder.tvReferencia = (TextView) convertView.findViewById(R.id.gridItemProdutoTvReferencia);
	        viewHolder.tvCodigo = (TextView) convertView.findViewById(R.id.gridItemProdutoTvCodigo);
	        viewHolder.tvEstoque = (TextView) convertView.findViewById(R.id.gridItemProdutoTvEstoque);
	        viewHolder.tvPreco = (TextView) convertView.findViewById(R.id.gridItemProdutoTvPreco);
	        viewHolder.tvTotal = (TextView) convertView.findViewById(R.id.gridItemProdutoTvTotal);
	        viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.gridItemProdutoProgressBar);
	        
	        convertView.setTag(viewHolder);
	    } else {
	        viewHolder = (ProdutoViewHolder) convertView.getTag();
	    }
	    
	    Produto p = this.lista.get(position);
	    
	    PedidoItem pi = null;
	    // Linear search for the first order item with the same code; a null code on either side
	    // never matches, so pi stays null.
	    for(PedidoItem obj : this.listaItens) {
	    	if(obj.getCodigo() != null && p.getCodigo() != null
	    			&& obj.getCodigo().equals(p.getCodigo())) {
	    		pi = obj;
	    		break;
	    	}
	    }
	    
	    
	    // The background is reset first, because a recycled cell may carry a highlight from
	    // another product.
	    convertView.setBackgroundColor(Color.WHITE);

	    viewHolder.tvCodigo.setText("Código: " + p.getCodigo().toString());
	    
	    if(p.getReferencia() != null) {
	    	viewHolder.tvReferencia.setText("Ref: " + p.getReferencia().toString());
	    }
	    
	    // The placeholder is used only outside integration mode when the product has no image
	    // name; in integration mode the URL from SyncService is always requested.
	    if(!prefs.isIntegration() && 
	    		( p.getImagem() == null 
	    			|| (p.getImagem() != null && p.getImagem().isEmpty()) ) ) {
	    	// A recycled cell's pending load and zoom are dropped, so neither shows another
	    	// product's image.
	    	ImageLoader.getInstance().cancelDisplayTask(viewHolder.ivPicture);
	    	viewHolder.progressBar.setVisibility(View.GONE);
	    	viewHolder.ivPicture.setVisibility(View.VISIBLE);
	    	viewHolder.btZoom.setOnClickListener(null);
	    	viewHolder.ivPicture.setImageResource(R.drawable.no_img);
	    } else {
	    	// The image stays hidden behind the progress bar until one of the listener callbacks
	    	// makes it visible again.
	    	viewHolder.ivPicture.setVisibility(View.INVISIBLE);
	    	viewHolder.progressBar.setVisibility(View.VISIBLE);
	    	
	    	final String imageUrl = syncService.getImageUrl(p);
	    	ImageLoader.getInstance()
	    		.displayImage(imageUrl, viewHolder.ivPicture, imgOptions, new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						viewHolder.progressBar.setVisibility(View.GONE);
						viewHolder.ivPicture.setImageResource(R.drawable.no_img);
						viewHolder.ivPicture.setVisibility(View.VISIBLE);
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						viewHolder.progressBar.setVisibility(View.GONE);
						viewHolder.ivPicture.setVisibility(View.VISIBLE);
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						viewHolder.progressBar.setVisibility(View.GONE);
						viewHolder.ivPicture.setVisibility(View.VISIBLE);
					}
				});
	    	
	    	// The zoom button is kept non-focusable so it does not take focus away from the grid
	    	// cell; setting the listener below makes it clickable anyway.
	    	viewHolder.btZoom.setFocusable(false);
	    	viewHolder.btZoom.setFocusableInTouchMode(false);
	    	viewHolder.btZoom.setClickable(false);
	    	viewHolder.btZoom.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	showImageViewActivity(imageUrl);
	            }
	        }); 
	    }
	    
	    viewHolder.tvDescricao.setText(p.getDescricao());
	    
	    // priceAux is the price shown in the cell; priceToCompare feeds the promotion badge and
	    // the item-discount line.
	    Double priceToCompare = 0.0, priceAux = 0.0;

	    Long daysChangePriceAlert = 0L;
	    // The promotional price wins only when setLista enabled promotions and the price is
	    // positive.
	    if(promotional != null && promotional && p.getPrecoPromocional() != null && p.getPrecoPromocional() > 0) {
	    	priceAux = p.getPrecoPromocional();
	    	
	    	viewHolder.tvPreco.setTextColor(Color.parseColor("#ff0000"));
	    	
	    	priceToCompare = p.getPrecoPromocional();
	    } else {
	    	// With price lists on, the first entry whose product code matches gives the price;
	    	// with no match the shown price becomes 0.
	    	if(prefs.getEnablePriceListFunctionality()) {
	    		Boolean find = false;
	    		
			    if(this.priceListProducts != null && this.priceListProducts.size() > 0) {
			    	for(ListaPrecoProduto lpp : this.priceListProducts) {
			    		if(lpp.getProduto().getCodigo().equals(p.getCodigo())) {
			    			priceAux = lpp.getPreco();
					    	priceToCompare = lpp.getPreco();
					    	find = true;
					    	// Only a change date in the past is counted; TimeUnit.convert
					    	// truncates, so 36 hours gives 1 day.
					    	if(lpp.getDataAlteracaoPreco() != null && lpp.getDataAlteracaoPreco().before(new Date())) {
					    		try {
					    			Date date1 = lpp.getDataAlteracaoPreco();
					    			// time difference in milliseconds
					    			long diff = new Date().getTime() - date1.getTime();
					    			daysChangePriceAlert = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
					    		} catch (Exception e) {
					            }
					    	}
					    	break;
			    		}
			    	}
			    }
			    if(!find) priceAux = 0.0;
			    
			    // daysChangePriceAlert is still 0 unless a dated entry matched, so this branch is
			    // taken in that case as well.
			    if(daysChangePriceAlert < 30) {
			    	viewHolder.tvPreco.setTextColor(Color.parseColor("#95d13c"));
			    } else {
			    	viewHolder.tvPreco.setTextColor(Color.parseColor("#000000"));
			    }
	    	} else {
	    		priceAux = p.getPreco();
		    	viewHolder.tvPreco.setTextColor(Color.parseColor("#000000"));
		    	priceToCompare = p.getPreco();
	    	}
	    }
	    
	    // The discounts compound: a price of 100 with 10% customer and 5% general gives 90 and
	    // then 85.5.
	    if(prefs.getEnableCustomerAutoDiscountFunctionality() && getCustomerDiscount() > 0) {
	    	priceAux -= priceAux * (getCustomerDiscount() / 100);
	    	priceToCompare -= priceToCompare * (getCustomerDiscount() / 100);
	    }
	    if(prefs.getEnableProductListDiscountFunctionality() && getGeneralDiscount() > 0) {
	    	priceAux -= priceAux * (getGeneralDiscount() / 100);
	    	priceToCompare -= priceToCompare * (getGeneralDiscount() / 100);
	    }
	    
	    // With no order item the quantity shows as 0, and for a price changed 10 days ago the text
	    // ends in " (10 dias)"; at 30 days or more no suffix is added.
	    viewHolder.tvPreco.setText("0 x " + NumberUtil.numberToCurrencyString(priceAux)
	    		+ (daysChangePriceAlert < 30 ? " (" + String.valueOf(daysChangePriceAlert) + " dias)" : "")
	    );
	    
	    // For order type "v" the cell shows stock from the default stock; for other types it shows
	    // the item's discount line instead.
	    if(this.tipoPedido.equals("v")) {
	    	viewHolder.tvEstoque.setVisibility(View.VISIBLE);
	    	if(this.estoque != null) {
	    		ProdutoEstoque pe = ProdutoEstoque.find(p.getCodigo(), this.estoque);
	    		if(pe != null) {
			    	// The highlight background marks zero or negative stock, and also a missing
			    	// stock record below.
			    	if(pe.getQuantidade() <= 0) {
			    		convertView.setBackgroundColor(Color.parseColor("#ffe1e1"));
			    	}
			    	viewHolder.tvEstoque.setText("Estoque: " + pe.getQuantidadeString() + " " + p.getUnidade());
	    		} else {
	    			convertView.setBackgroundColor(Color.parseColor("#ffe1e1"));
	    			viewHolder.tvEstoque.setText("Estoque: N/D");
		    	}
	    	} else {
	    		convertView.setBackgroundColor(Color.parseColor("#FFFFFF"));
	    		viewHolder.tvEstoque.setText("Estoque: nenhum estoque definido");
	    	}
	    } else {
	    	if(pi != null && pi.getDesconto() > 0) {
		    		// Rounds the discount to two decimals: 12.345 becomes Math.round(1234.5) /
		    		// 100.0 = 12.35.
		    		Double discount = Math.round(pi.getDesconto() * 100) / 100.0d;

		    		convertView.setBackgroundColor(Color.parseColor("#FFFFFF"));
		    		viewHolder.tvEstoque.setText(NumberUtil.numberToCurrencyString(priceToCompare) 
		    				+ " c/ " + discount.toString() + "% = " +  pi.getPrecoString());
		    		viewHolder.tvEstoque.setVisibility(View.VISIBLE);
	    	} else {
	    		convertView.setBackgroundColor(Color.parseColor("#FFFFFF"));
	    		viewHolder.tvEstoque.setVisibility(View.GONE);
	    	}
	    }
	    
	    // The promotion badge compares against the price after discounts, so a promotional price
	    // of 80 against a list price of 100 with a 25% discount (75) shows no badge.
	    if(p.getPrecoPromocional() != null && p.getPrecoPromocional() > 0 && p.getPrecoPromocional() < priceToCompare
	    		&& (this.tipoPedidoCustomizado == null || !this.tipoPedidoCustomizado.getEsconderValor())  ) {
	    	viewHolder.vwPromocao.setVisibility(View.VISIBLE);
	    } else {
	    	viewHolder.vwPromocao.setVisibility(View.GONE);
	    }
	    
	    // Default total, overwritten below when the product has an order item.
	    viewHolder.tvTotal.setText("R$ 0,00");
	    
	    //Colorir produtos com devolução!
		if((pi !=null && !prefs.getEnableOrderUpdateFromClientFunctionality())
    		|| (pi !=null && ((pi.getQuantidadeDevolvida() != null && pi.getQuantidadeDevolvida() >= 0)
			|| pi.getQuantidadeDevolvidaNota() != null && pi.getQuantidadeDevolvidaNota() >= 0))
    	){
    		convertView.setBackgroundColor(Color.parseColor("#d8fbc1"));
    	}
		
	    if(pi != null) {
	    	String qtdStr =  "";
	    	// With product division on, the quantity is the sum of start value times end value
	    	// over the variants, skipping null or negative values; variants (2,3) and (1,4) give
	    	// 10 formatted with three decimals in the default locale.
	    	if(prefs.getEnableOrderProductDivisionFunctionality()){
	    		Double variantesQtdDouble = 0.0;
	    		for(PedidoItemVariante iv : pi.getVariantes()){
	    			if(iv.getValorInicial() != null && iv.getValorInicial() >= 0
	    					&& iv.getValorFinal() != null && iv.getValorFinal() >= 0){
	    				variantesQtdDouble += (iv.getValorInicial() * iv.getValorFinal());
	    			}
	    		}
	    		qtdStr = String.format("%.3f", variantesQtdDouble);
	    	}else{
	    		qtdStr = pi.getQuantidade().toString();
	    	}
	    	String qtdUnitStr =  "";
	    	// A unit count above zero puts its unit code in front of the price, as in "5 x CX x
	    	// <price>".
	    	if(pi.getQuantidadeUnidade() != null && pi.getQuantidadeUnidade() > 0) {
	    		qtdUnitStr = pi.getQuantidadeUnidadeCodigo();
	    		qtdUnitStr = qtdUnitStr + " x ";
	    	}
	    	
	    	viewHolder.tvPreco.setText( qtdStr + " x " + qtdUnitStr + NumberUtil.numberToCurrencyString(pi.getPreco()) );
	    	viewHolder.tvTotal.setText(NumberUtil.numberToCurrencyString(pi.getTotal()));
	    }
	    
	    // Hidden values override every price and total written above, including the order item's.
	    if(this.tipoPedidoCustomizado != null && this.tipoPedidoCustomizado.getEsconderValor()) {
	    	viewHolder.tvPreco.setText("0 x 0,00");
	    	viewHolder.tvTotal.setText("R$ 0,00");
	    }
	    	
	    // The code text is set above but the view is always hidden.
	    viewHolder.tvCodigo.setVisibility(View.GONE);
	    
	    final View parentView = convertView;
	    final int pos = position;
	    
	    // The click handler is attached only when a listener is set at bind time; the position is
	    // captured so the callback reports the cell's index in the current lista.
	    if(this.onItemClickListener != null) {
	    	convertView.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	if(onItemClickListener != null) {
	            		onItemClickListener.onItemClick(ProdutosGridViewAdapter.this, parentView, pos);
	            	}
	            }
	        });
	    }
	    
	    return convertView;
	}
	
	public List<Produto> getLista() {
		return lista;
	}
	/**
	 * Resets the filter base as well, so an earlier filter is dropped; it does not notify the
	 * grid, so the caller must do that.
	 */
	public void setLista(List<Produto> produtos, Boolean promotional) {
		this.lista = produtos;
		this.listaToFilter = produtos;
		this.promotional = promotional;
	}	
	public void setPedidoTipo(PedidoTipo tipoPedidoCustomizado) {
		this.tipoPedidoCustomizado = tipoPedidoCustomizado;
	}
	
	public List<PedidoItem> getListaItens() {
		return listaItens;
	}
	/**
	 * Prices and totals read this list during getView, so the new items show only after the grid
	 * redraws.
	 */
	public void setListaItens(List<PedidoItem> listaItens) {
		this.listaItens = listaItens;
	}
	
	public OnItemClickListener getOnItemClickListener() {
		return onItemClickListener;
	}
	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}
	
	///VISUALIZAR IMAGEM DO PRODUTO SELECIONADO ///
    public void showImageViewActivity(String img) {
    	// The image URL is handed to ImageViewActivity under this extra key, which that activity
    	// must read with the same string.
    	Intent i = new Intent(ctx, ImageViewActivity.class);
    	i.putExtra("com.alsatix.salestool.activity.ImageViewActivity.IMAGEM_SELECIONADA", img);
    	ctx.startActivity(i);
    }
    
    
  /////FILTRO DE PRODUTOS ///
    private Boolean keyExists(String[] list, Integer key) {
    	Boolean b  = false;
    	try {
    		b = !list[key].isEmpty();
    	} catch (Exception e) {
    	}
    	return b;
    }
	@Override
	public Filter getFilter() {
		return new Filter(){
		    // The same FilterResults object is reused across filter passes of this Filter
		    // instance.
		    private Filter.FilterResults results;

		    @Override
		    protected void publishResults(CharSequence constraint, FilterResults results) {
		            // Filter calls publishResults on the UI thread after performFiltering runs in
		            // the background, so lista is replaced there before the redraw.
		            lista = (List<Produto>) results.values;
		            notifyDataSetChanged();
		    }

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				if(results == null) {
					results = new Filter.FilterResults();
				}
				final List<Produto> filteredList = new ArrayList<Produto>();
		        // Matching is case-insensitive: the constraint is lowercased here and the product
		        // fields before comparing.
		        constraint = constraint.toString().toLowerCase();
		        if(constraint.toString().contains("#")) {
		        	// "ref#word1#word2" means the reference starts with ref and the unaccented
		        	// description contains both words; empty parts are skipped, so "#azul" matches
		        	// by description only, and split drops trailing empties, so "ab#" filters by
		        	// reference alone.
		        	String[] strs = constraint.toString().split("#");
		        	// The description parts are unaccented once, like the descriptions they meet.
		        	for (int i = 1; i < strs.length; i++) strs[i] = StringUtil.unaccent(strs[i]);
		        	for (final Produto c : listaToFilter) {
		                // A product is skipped as soon as any present part fails to match, so all
		                // given parts must hold.
		                if((keyExists(strs, 0) && !c.getReferencia().toLowerCase().startsWith(strs[0]))
		                    || (keyExists(strs, 1) && !StringUtil.unaccent(c.getDescricao()).toLowerCase().contains(strs[1]))
		                    || (keyExists(strs, 2) && !StringUtil.unaccent(c.getDescricao()).toLowerCase().contains(strs[2]) ) ) {
		                    continue;
		                }
		                filteredList.add(c);
		            }
		        } else {
		        	// Without "#", a product matches on reference prefix, unaccented description
		        	// substring, or barcode substring.
		        	String semAcento = StringUtil.unaccent(constraint.toString());
		        	for (final Produto c : listaToFilter) {
		                if(c.getReferencia().toLowerCase().startsWith(constraint.toString()) || 
		                		StringUtil.unaccent(c.getDescricao()).toLowerCase().contains(semAcento) ||
		                		c.getCodigoBarras().contains(constraint.toString()) ) {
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
	
	//CUSTOM ON ITEM CLICK LISTENER
	public interface OnItemClickListener {
        /**
         * The position is an index into the current, possibly filtered, lista, as used by getItem.
         */
        void onItemClick(ProdutosGridViewAdapter adapter, View view, int position);
     }
}
