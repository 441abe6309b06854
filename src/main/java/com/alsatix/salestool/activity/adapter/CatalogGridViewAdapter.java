/*
 * Shows catalogs as grid cells with a description and a thumbnail. For each catalog, getView
 * decides whether a thumbnail exists: an "image" catalog with at least one image, or any "pdf"
 * catalog. If one exists, it gets the thumbnail address from SyncService, loads it through the
 * Universal Image Loader singleton and lets the listener swap the progress bar for the image.
 * Otherwise it cancels any pending load on the recycled cell and shows no_img. Image options are
 * built once and shared by every load.
 */
package com.alsatix.salestool.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alsatix.salestool.R;
import com.alsatix.salestool.entity.Catalog;
import com.alsatix.salestool.service.SyncService;
import com.alsatix.salestool.util.Preferences;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class CatalogGridViewAdapter extends ArrayAdapter<Catalog> {
	
	private List<Catalog> list;
	@SuppressWarnings("unused")
	private Activity parent;
	private Context ctx;
	private Preferences prefs;
	/**
	 * Built from the adapter's context in the constructor; it turns a catalog into its thumbnail
	 * address.
	 */
	private SyncService syncService;
	private DisplayImageOptions imgOptions;
	
	public CatalogGridViewAdapter(List<Catalog> lista, Context ctx, Activity parent) {
		super(ctx, android.R.layout.simple_list_item_1, lista); //Required but unused
		this.list = lista;
		this.ctx = ctx;
		this.parent = parent;
		prefs = new Preferences(ctx);
		syncService = new SyncService(ctx);
		
		// Uses no_img while loading, for an empty URI and on failure, caches in memory and on
		// disk, follows EXIF orientation and decodes to two-byte RGB_565 pixels.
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
		return list != null ? list.size() : 0;
	}
	
	@Override
	public Catalog getItem(int position) {
		return list != null ? list.get(position) : null;
	}
	
	@Override
	public long getItemId(int position) {
		// The id is the catalog's hashCode, so catalogs with equal hashes share an id.
		return list != null ? list.get(position).hashCode() : 0;
	}
	
	@Override
	public View getView(int position, View targetView, ViewGroup parent) {
		final CatalogViewHolder holder;
		
		// Only new cells inflate and look up their views; recycled cells reuse the tagged holder.
		if(targetView == null) {
			LayoutInflater li = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			holder = new CatalogViewHolder();
			targetView = li.inflate(R.layout.grid_item_catalog, null);
			holder.ivPicture = (ImageView)targetView.findViewById(R.id.gridItemCatalogPicture);
			holder.tvDescription = (TextView)targetView.findViewById(R.id.gridItemCatalogTvDescription);
			holder.progressBar = (ProgressBar)targetView.findViewById(R.id.gridItemCatalogProgressbar);
			targetView.setTag(holder);
		} else {
			holder = (CatalogViewHolder)targetView.getTag();
		}
		
		final Catalog ent = list.get(position);
		// Cells are recycled, so the background and description are set on every call.
		targetView.setBackgroundColor(Color.WHITE);
		holder.tvDescription.setText(ent.getDescription());
		
		// For example, an "image" catalog with an empty or null image list falls to the else
		// branch, while a "pdf" catalog always loads, whatever its images are.
		if( (ent.getType().equals("image") && ent.getImages() != null && ent.getImages().size() > 0) || (ent.getType().equals("pdf"))){
			
			// The image stays hidden behind the progress bar until a listener callback fires.
			holder.ivPicture.setVisibility(View.INVISIBLE);
			holder.progressBar.setVisibility(View.VISIBLE);
			
			final CatalogViewHolder itemHolder = holder;
			
			String imageUrl = syncService.getCatalogThumb(ent);
			ImageLoader.getInstance().displayImage(imageUrl, holder.ivPicture, imgOptions, new ImageLoadingListener(){
				@Override
				public void onLoadingStarted(String imageUri, View view) {}
				
				// On failure no_img is set explicitly and revealed in place of the progress bar.
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					itemHolder.progressBar.setVisibility(View.GONE);
					itemHolder.ivPicture.setImageResource(R.drawable.no_img);
					itemHolder.ivPicture.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					itemHolder.progressBar.setVisibility(View.GONE);
					itemHolder.ivPicture.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					itemHolder.progressBar.setVisibility(View.GONE);
					itemHolder.ivPicture.setVisibility(View.VISIBLE);
				}
			});
			
			
			
		} else {
			// A recycled cell's pending load is cancelled, so it cannot show another catalog's thumbnail.
			ImageLoader.getInstance().cancelDisplayTask(holder.ivPicture);
			holder.progressBar.setVisibility(View.GONE);
			holder.ivPicture.setVisibility(View.VISIBLE);
			holder.ivPicture.setImageResource(R.drawable.no_img); //Fallback if no photo is found
		}
		
		return targetView;
	}
	
	
	public List<Catalog> getList() {
		return list;
	}
	
	/**
	 * Only swaps the reference; the grid refreshes once notifyDataSetChanged is called.
	 */
	public void setList(List<Catalog> lista) {
		this.list = lista;
	}
	
	
	
	static class CatalogViewHolder {
		TextView tvDescription;
		ImageView ivPicture;
		ProgressBar progressBar;	
	}
}
