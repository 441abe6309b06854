/*
 * Shows the images of one stored catalog in a FlipView, one page per image, with the title
 * tracking the current page. The catalog id arrives as an Intent extra, the catalog is looked up
 * by that id, and its images, fetched in order, feed the adapter. The page count is read once
 * after the adapter is set and reused by the flip listener.
 */
package com.alsatix.salestool.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.alsatix.salestool.R;
import com.alsatix.salestool.activity.adapter.CatalogImageFlipViewAdapter;
import com.alsatix.salestool.entity.Catalog;
import com.alsatix.salestool.entity.CatalogImage;

import java.util.List;

import se.emilsjolander.flipview.FlipView;

public class CatalogFlipActivity extends AppCompatActivity {

    /**
     * Intent extra key for the catalog id; CatalogListActivity sets it when an image catalog is
     * tapped.
     */
    public static final String CATALOG_ID = "com.alsatix.salestool.activity.CatalogFlipActivity.CATALOG_ID";
    private FlipView flipView;
    private CatalogImageFlipViewAdapter adapterFlipView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catalog);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // -1 is the default when the extra is absent and is treated as having no catalog.
        Long catalogId = getIntent().getLongExtra(CATALOG_ID, -1L);
        if (catalogId == -1L) {
            finish();
        }
        Catalog c = Catalog.findById(catalogId);
        if (c == null) {
            finish();
        }
        // Images come back in the order findByCatalogOrdered returns them and become pages 1
        // through n.
        List<CatalogImage> lista = CatalogImage.findByCatalogOrdered(c);
        adapterFlipView = new CatalogImageFlipViewAdapter(lista, this, this);
        flipView = (FlipView) findViewById(R.id.catalogFlipView);
        flipView.setAdapter(adapterFlipView);
        flipView.peakNext(false);
        // Captured by the listener below, so the total in the title stays fixed after setup.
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
