/*
 * Full-screen viewer. It reads an image URL from the launching intent and has Universal Image
 * Loader fetch it into a zoomable TouchImageView, using the memory and disk caches.
 */
package com.alsatix.salestool.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.alsatix.salestool.R;
import com.alsatix.salestool.ui.TouchImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows one product image full screen, zoomable. The product adapters' zoom buttons open it with
 * the image URL under IMAGEM_SELECIONADA.
 */
public class ImageViewActivity extends AppCompatActivity {

    /**
     * Extra key for the URL string. A caller that omits it passes null, which the loader treats as
     * an empty URI, so the placeholder is shown.
     */
    public static final String IMAGEM_SELECIONADA = "com.alsatix.salestool.activity.ImageViewActivity.IMAGEM_SELECIONADA";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Loaded as the adapters load their thumbnails, so a missing image shows no_img.
        DisplayImageOptions imgOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.no_img)
                .showImageForEmptyUri(R.drawable.no_img)
                .showImageOnFail(R.drawable.no_img)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // The layout must hold a TouchImageView under this id, or the cast fails.
        TouchImageView ivImagem = (TouchImageView) findViewById(R.id.imageViewImagem);
        ImageLoader.getInstance().displayImage(getIntent().getStringExtra(IMAGEM_SELECIONADA), ivImagem, imgOptions);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes this screen and returns to the one that opened it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
