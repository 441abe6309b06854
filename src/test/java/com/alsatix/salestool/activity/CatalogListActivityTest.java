/*
 * Tests the catalog list reached from Home. Before any sync, the empty message shows and the grid
 * is hidden. After a sync, the grid lists two catalogs. The first is a PDF, downloaded into the
 * app's files directory and opened in PDFReaderActivity. The second is an image catalog, opened in
 * CatalogFlipActivity and swiped to its second page. Last, a grid cell rebound to a catalog
 * without images is checked. The static recycled helper simulates the adapter reusing a view.
 */
package com.alsatix.salestool.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatix.salestool.R;
import com.alsatix.salestool.Session;
import com.alsatix.salestool.activity.adapter.CatalogGridViewAdapter;
import com.alsatix.salestool.entity.Catalog;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** J25: the synced catalogs from Home; a PDF downloaded once and read, an image catalog turned page by page. */
@RunWith(RobolectricTestRunner.class)
public class CatalogListActivityTest {

    @Test
    public void catalogsFromHome() throws Exception {
        // Activated but not yet synced, so there is no local catalog yet.
        Session.activated();
        CatalogListActivity none = open();
        assertTrue(none.findViewById(R.id.catalogListTextView).isShown());
        assertFalse(none.findViewById(R.id.catalogListGridView).isShown());

        Session.synced();
        CatalogListActivity list = open();
        GridView grid = list.findViewById(R.id.catalogListGridView);
        assertEquals(2, grid.getAdapter().getCount());

        shadowOf(grid).performItemClick(0);
        // The first tap downloads the PDF in the background. The reader starts only after that, so
        // the test waits for the started intent.
        Session.until(() -> shadowOf(list).peekNextStartedActivity() != null);
        File pdf = new File(list.getFilesDir(), "catalogo-geral-2024.pdf");
        // Checks that the file begins with the five-byte "%PDF-" header a PDF file starts with.
        assertEquals("%PDF-", new String(Files.readAllBytes(pdf.toPath()), 0, 5));
        PDFReaderActivity reader = Robolectric.buildActivity(PDFReaderActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("catalogo-geral-2024.pdf\nPDF, page 1", ((TextView) reader.findViewById(R.id.pdfReaderPdfView)).getText().toString());
        shadowOf(grid).performItemClick(0);
        // A second tap starts the reader without waiting, because the file is already on disk.
        assertNotNull(shadowOf(list).getNextStartedActivity());

        shadowOf(grid).performItemClick(1);
        CatalogFlipActivity pages = Robolectric.buildActivity(CatalogFlipActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        View flip = pages.findViewById(R.id.catalogFlipView);
        assertTrue(flip.isShown());
        assertEquals("Catálogo - Página 1 de 3", pages.getTitle().toString());
        ImageView page = flip.findViewById(R.id.flipItemImage);
        // Page images load in the background, so the test waits until the shown page holds a
        // bitmap.
        Session.until(() -> page.isShown() && page.getDrawable() instanceof BitmapDrawable);
        long t = SystemClock.uptimeMillis();
        // A right-to-left swipe at y 200, from x 300 through 200 to 20 over 40 ms, turns to page 2
        // of 3.
        flip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
        flip.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 200, 0));
        flip.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 20, 200, 0));
        assertEquals("Catálogo - Página 2 de 3", pages.getTitle().toString());

        // A cell recycled for a catalog with no thumbnail drops the load it had (not yet in memory).
        ImageLoader.getInstance().clearMemoryCache();
        CatalogGridViewAdapter adapter = (CatalogGridViewAdapter) grid.getAdapter();
        Catalog semImagens = new Catalog();
        semImagens.setType("image");
        // Binds row 1 into a new cell, then rebinds that same cell to the imageless catalog
        // appended at the end.
        View cell = recycled(adapter, adapter.getList(), 1, semImagens, grid);
        ImageView thumb = cell.findViewById(R.id.gridItemCatalogPicture);
        // Rebinding must cancel row 1's pending thumbnail load, so the view has no loading URI
        // left.
        assertNull(ImageLoader.getInstance().getLoadingUriForView(thumb));
        assertEquals(View.VISIBLE, thumb.getVisibility());
        // The thumbnail stays visible, and the progress bar is hidden.
        assertEquals(View.GONE, cell.findViewById(R.id.gridItemCatalogProgressbar).getVisibility());
    }

    /** Binds the row at position to a new view, then binds that view to item, added at the end. */
    static <T> View recycled(ArrayAdapter<T> adapter, List<T> list, int position, T item, ViewGroup parent) {
        // A null convertView makes the adapter inflate a new view.
        View view = adapter.getView(position, null, parent);
        // list must be the adapter's own backing list, so that the new item gets the last
        // position.
        list.add(item);
        // Passing the earlier view as convertView reproduces the reuse of a scrolled-off cell.
        adapter.getView(list.size() - 1, view, parent);
        return view;
    }

    private static CatalogListActivity open() throws Exception {
        // Each call builds a new Home and follows its catalog button to the started list activity.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.homeBtCatalog).performClick();
        return Robolectric.buildActivity(CatalogListActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }
}
