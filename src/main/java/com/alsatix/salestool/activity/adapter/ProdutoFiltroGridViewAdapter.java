/*
 * Shows Grupo tiles in a grid, each with its description and the picture of the first product in
 * the group that has an image. Universal Image Loader fetches that picture asynchronously while a
 * progress bar takes its place. Selected groups, matched by codigo, get a highlight color and the
 * others stay white. lista is what the tiles read and is replaced by each filter result, while
 * listaToFilter keeps the full list that every search scans, as set by the constructor and
 * setLista.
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
import com.alsatix.salestool.entity.Grupo;
import com.alsatix.salestool.entity.Produto;
import com.alsatix.salestool.service.SyncService;
import com.alsatix.salestool.util.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class ProdutoFiltroGridViewAdapter extends ArrayAdapter<Grupo> implements Filterable {

	private Activity parent;
	/**
	 * lista is replaced by each filter result; listaToFilter keeps the full list so searches do
	 * not stack; listGrupoSelected decides which tiles are highlighted.
	 */
	private List<Grupo> lista, listaToFilter, listGrupoSelected;
	private Context ctx;
	private String [] colors;
	private SyncService syncService;
	/**
	 * no_img is shown while loading, for an empty URI and on failure; images are cached in memory
	 * and on disk, and RGB_565 uses two bytes per pixel where ARGB_8888 uses four.
	 */
	private DisplayImageOptions imgOptions;
	
	public ProdutoFiltroGridViewAdapter(List<Grupo> objects, Context ctx, Activity parent) {
		super(ctx, android.R.layout.simple_list_item_1, objects);
		lista = objects;
		listaToFilter = objects;
		this.ctx = ctx;
		this.parent = parent;
		this.colors = ctx.getResources().getStringArray(R.array.table_striped_colors);
		this.listGrupoSelected = new ArrayList<Grupo>();
		// Used here only to turn a Produto into the URL its image is loaded from.
		this.syncService = new SyncService(ctx);		
		imgOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.no_img)
				.showImageForEmptyUri(R.drawable.no_img)
				.showImageOnFail(R.drawable.no_img)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();		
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

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			holder = new GrupoViewHolder();
			convertView = inflater.inflate(R.layout.grid_item_produto_filtro, null);
						
			holder.btZoom = (ImageButton) convertView.findViewById(R.id.gridItemProdutoBtZoom);
			// The zoom button starts hidden when the tile is inflated.
			holder.btZoom.setVisibility(View.GONE);			
			holder.ivPicture = (ImageView) convertView.findViewById(R.id.gridItemProdutoPicture);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.gridItemProdutoProgressBar);
			holder.title = (TextView) convertView.findViewById(R.id.gridItemGroupTvDescricao);			
			
			convertView.setTag(holder);
		} else {
			holder = (GrupoViewHolder) convertView.getTag();
		}

		Grupo grp = lista.get(index);		
		holder.title.setText(grp.getDescricao());
		
		/*
		 * Carregando imagens
		 */
		
		Produto p = null;
		try {
			// The lookup runs on every bind; any exception is swallowed and leaves p null, which
			// takes the placeholder branch below.
			p = Produto.getFirstByGroupWithImage(grp.getCodigo());			
		} catch (Exception e) {}
						
		// A load starts only when the product has a non-empty image value; otherwise the tile
		// shows no_img.
		if (p != null && p.getImagem() != null && !p.getImagem().isEmpty()) {			
			// The picture stays hidden behind the spinner until one of the listener callbacks
			// restores it.
			holder.ivPicture.setVisibility(View.INVISIBLE);
			holder.progressBar.setVisibility(View.VISIBLE);
			final String imageUrl = this.syncService.getImageUrl(p);
			// holder is assigned in both branches above, so it is not effectively final; the
			// anonymous listener needs this final copy.
			final GrupoViewHolder holderRef = holder;			
			ImageLoader.getInstance().displayImage(imageUrl, holder.ivPicture, imgOptions, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {
					
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {					
					// On failure the placeholder is also set explicitly before the picture is
					// shown again.
					holderRef.progressBar.setVisibility(View.GONE);
					holderRef.ivPicture.setImageResource(R.drawable.no_img);
					holderRef.ivPicture.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {					
					holderRef.progressBar.setVisibility(View.GONE);
					holderRef.ivPicture.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					holderRef.progressBar.setVisibility(View.GONE);
					holderRef.ivPicture.setVisibility(View.VISIBLE);
				}					
			});			
						
			// A focusable child in a grid item can keep the grid from receiving item clicks, so
			// the button is made non-focusable.
			holder.btZoom.setFocusable(false);
			holder.btZoom.setFocusableInTouchMode(false);
			holder.btZoom.setClickable(false);
			holder.btZoom.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// imageUrl is captured from this bind, so a click opens the image of the group
					// the tile shows now.
					showImageViewActivity(imageUrl);
				}				
			});									
		} else {
			// A recycled tile's pending load is cancelled, so it cannot show another group's picture.
			ImageLoader.getInstance().cancelDisplayTask(holder.ivPicture);
			holder.progressBar.setVisibility(View.GONE);
			holder.ivPicture.setVisibility(View.VISIBLE);
			holder.ivPicture.setImageResource(R.drawable.no_img);
		}

		boolean find = false;
		for (Grupo item : listGrupoSelected) {
			if (item.getCodigo().equals(grp.getCodigo())) {
				find = true;
				break;
			}
		}

		if (!find) {								
			// Unlike the list adapter there is no striping: unselected tiles are white and
			// selected ones get the fixed highlight color.
			convertView.setBackgroundColor(Color.parseColor("#ffffff"));
		} else {
			convertView.setBackgroundColor(Color.parseColor("#d8fbc1"));
		}

		return convertView;
	}

	/**
	 * Starts ImageViewActivity from the adapter's context, passing the image URL under the extra
	 * key that activity reads.
	 */
	public void showImageViewActivity(String image) {
		Intent intent = new Intent(this.ctx, ImageViewActivity.class);
		intent.putExtra("com.alsatix.salestool.activity.ImageViewActivity.IMAGEM_SELECIONADA", image);
		this.ctx.startActivity(intent);
	}

	public List<Grupo> getLista() {
		return lista;
	}

	/**
	 * Both lists point at the same new list, which drops any active filter; the caller must call
	 * notifyDataSetChanged to redraw.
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
				// Filter delivers publishResults on the UI thread; swapping lista and notifying
				// here is how search results reach the grid.
				lista = (List<Grupo>)results.values;
				notifyDataSetChanged();
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				if (this.results == null) this.results = new Filter.FilterResults();

				ArrayList<Grupo> filteredList = new ArrayList<Grupo>();

				// The constraint is unaccented and lowercased like descricao and nivel. An empty
				// constraint keeps every item.
				CharSequence constraintLower = StringUtil.unaccent(constraint.toString()).toLowerCase();

				// Scanning listaToFilter, not lista, means a shorter search brings back tiles that
				// an earlier search had removed.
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
		ImageView ivPicture;
		ImageButton btZoom;
		ProgressBar progressBar;
	}

}
