/*
 * Shows a fixed set of bundled catalog pages in a FlipView and keeps the title at the current page
 * number out of the total. onCreate builds the file names and hands them to the adapter. The page
 * count is read once, after the adapter is set, and reused for every title update.
 */
package com.alsatix.salestool.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.alsatix.salestool.R;
import com.alsatix.salestool.activity.adapter.CatalogFlipViewAdapter;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.flipview.FlipView;

public class CatalogActivity extends AppCompatActivity {

    private FlipView flipView;
    private CatalogFlipViewAdapter adapterFlipView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catalog);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        List<String> listaArquivos = new ArrayList<String>();
        // Carrega as imagens do catálogo, exceto a 02
        for (int i = 1; i < 39; i++) {
            if (i == 2) continue;
            listaArquivos.add(String.format("%02d", i) + ".jpg");
        }
        adapterFlipView = new CatalogFlipViewAdapter(listaArquivos, this, this);
        flipView = (FlipView) findViewById(R.id.catalogFlipView);
        flipView.setVisibility(View.GONE);
        flipView.setAdapter(adapterFlipView);
        flipView.peakNext(false);
        // Read once, after setAdapter; the listener captures this value, so the total in the title
        // never changes.
        final int pageCount = flipView.getPageCount();
        flipView.setOnFlipListener(new FlipView.OnFlipListener() {
            @Override
            public void onFlippedToPage(FlipView flipView, int position, long id) {
                // Positions are zero-based, so position 0 shows as page 1.
                int pageNumber = position + 1;
                setTitle("Catálogo - Página "+pageNumber+" de "+pageCount);
            }
        });
        setTitle("Catálogo - Página 1 de "+pageCount);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_catalog, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed with no action.
        if (id == R.id.action_settings) {
            return true;
        }
        else if (id == android.R.id.home) {
            // The up button closes this screen.
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
