/*
 * Pages through one catalog's images (CatalogImage), one page each. getView resets a recycled page
 * to a hidden image and a visible progress bar. It gets the image address from SyncService and
 * loads it with the Universal Image Loader singleton. The listener hides the bar and shows the
 * image after success, failure or cancellation. Display options are built once in the constructor
 * and reused for every page.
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
import android.widget.ProgressBar;

import com.alsatix.salestool.R;
import com.alsatix.salestool.entity.CatalogImage;
import com.alsatix.salestool.service.SyncService;
import com.alsatix.salestool.ui.TouchImageView;
import com.alsatix.salestool.util.Preferences;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class CatalogImageFlipViewAdapter extends ArrayAdapter<CatalogImage> {
	
	private List<CatalogImage> lista;
	@SuppressWarnings("unused")
	private Preferences prefs;
	private DisplayImageOptions imgOptions;
	private Context ctx;
	@SuppressWarnings("unused")
	private Activity parent;
	/**
	 * Created in the constructor from the adapter's context; it turns each CatalogImage into the
	 * address the loader fetches.
	 */
	private SyncService service;
	
	public CatalogImageFlipViewAdapter(List<CatalogImage> lista, Context ctx, Activity parent) {
		super(ctx, android.R.layout.simple_list_item_1, lista); //Required but unused
		this.lista = lista;
		this.ctx = ctx;
		this.parent = parent;
		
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
		
		service = new SyncService(ctx);
	}
	
	@Override
	public int getCount() {
		return lista != null ? lista.size() : 0;
	}
	
	@Override
	public CatalogImage getItem(int position) {
		return lista != null ? lista.get(position) : null;
	}
	
	@Override
	public long getItemId(int position) {
		// The id is the image entry's hashCode, so entries with equal hashes share an id.
		return lista != null ? lista.get(position).hashCode() : 0;
	}
	
	@Override
	public View getView(int position, View targetView, ViewGroup parent) {
		final FlipItemHolder holder;
		
		// Only new pages inflate and look up their views; recycled pages reuse the tagged holder.
		if(targetView == null) {
			LayoutInflater li = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			holder = new FlipItemHolder();
			targetView = li.inflate(R.layout.flip_item_image, null);
			holder.ivPicture = (TouchImageView)targetView.findViewById(R.id.flipItemImage);
			holder.progressBar = (ProgressBar)targetView.findViewById(R.id.flipItemProgressBar);
			targetView.setTag(holder);
		} else {
			holder = (FlipItemHolder)targetView.getTag();
		}
		
		// Read through getLista(), the same list getCount sizes, so the position indexes the shown
		// pages.
		CatalogImage ci = this.getLista().get(position);
		
		// Reset on every call, because a recycled page may still show an earlier image or a hidden
		// bar.
		targetView.setBackgroundColor(Color.WHITE);
		holder.ivPicture.setVisibility(View.INVISIBLE);
		holder.progressBar.setVisibility(View.VISIBLE);
		
		// A final copy, so the anonymous listener can reach this page's views.
		final FlipItemHolder itemHolder = holder;
		
		String imageUrl = service.getCatalogImageUrl(ci);
		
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
		return targetView;
	}
	
	
	public List<CatalogImage> getLista() {
		return lista;
	}
	
	/**
	 * Only swaps the reference; the pages refresh once notifyDataSetChanged is called.
	 */
	public void setLista(List<CatalogImage> lista) {
		this.lista = lista;
	}
	
	static class FlipItemHolder {
		TouchImageView ivPicture;
		ProgressBar progressBar;	
	}
}
