/*
 * Robolectric tests that drive the product catalogue reached from Home after branch "100" is
 * picked. They cover the text search, the search by code, the grid and magazine layouts with image
 * zoom, the group filters (a dialog or a separate filter screen), promotions, a refresh run on a
 * worker thread, and barcode scanning that fills the search. Each test calls Session.synced() and
 * then open, which starts ProdutosActivity from the intent Home fires and waits for its adapter.
 * The search filters only one second after the last change, so waitForCount moves the paused main
 * looper forward that second before it polls for the expected row count. scan and answer work as a
 * pair: scan leaves the reader's request queued, and answer takes it and delivers the reader's
 * result back to the catalogue.
 */
package com.alsatix.salestool.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alsatix.salestool.R;
import com.alsatix.salestool.Session;
import com.alsatix.salestool.activity.adapter.ProdutoFiltroGridViewAdapter;
import com.alsatix.salestool.activity.adapter.ProdutosAdapter;
import com.alsatix.salestool.entity.Grupo;
import com.alsatix.salestool.entity.Produto;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.dm7.barcodescanner.zbar.Result;
import se.emilsjolander.flipview.FlipView;

/** J23 and J24: the product catalogue opened from Home for the picked branch, and the barcode search. */
@RunWith(RobolectricTestRunner.class)
public class ProdutosActivityCatalogueTest {

    @Test
    public void catalogueFromHome() throws Exception {
        Session.synced();
        ProdutosActivity p = open(Robolectric.buildActivity(HomeActivity.class).setup().get());
        ListView list = p.findViewById(R.id.produtosListView);
        // Before any search, the synced catalogue shows three products.
        assertEquals(3, list.getAdapter().getCount());

        SearchView search = Session.search(p);
        // Without submit, the new text only starts the one-second wait. The accented "café"
        // matches a single product.
        search.setQuery("café", false);
        waitForCount(list, 1);
        search.setQuery("", false);
        waitForCount(list, 3);

        // The custom search dialog looks products up by reference code, and "REF-004" leaves one
        // row.
        p.onOptionsItemSelected(new RoboMenuItem(R.id.action_custom_search));
        AlertDialog busca = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) busca.findViewById(R.id.etCodigo)).setText("REF-004");
        busca.findViewById(R.id.btnBuscar).performClick();
        waitForCount(list, 1);

        p.onOptionsItemSelected(new RoboMenuItem(R.id.action_grid_layout));
        GridView grid = p.findViewById(R.id.produtosGridView);
        // The grid lays out its cells after the switch, so the test waits for a child before it
        // clicks the first cell's zoom button.
        Session.until(() -> grid.getChildCount() > 0);
        grid.getChildAt(0).findViewById(R.id.gridItemProdutoBtZoom).performClick();
        Intent zoom = shadowOf(p).getNextStartedActivity();
        // Zoom starts ImageViewActivity with the product image URL as an extra, here ending in
        // product-image/1.
        assertTrue(zoom.getStringExtra(ImageViewActivity.IMAGEM_SELECIONADA).endsWith("/api/data/product-image/1"));
        ImageView image = Robolectric.buildActivity(ImageViewActivity.class, zoom).setup().get().findViewById(R.id.imageViewImagem);
        // The image loads asynchronously, so the test waits until the view holds a bitmap rather
        // than its initial drawable.
        Session.until(() -> image.getDrawable() instanceof BitmapDrawable);

        // Grid and magazine find the accented word; with price lists off the price shows in black,
        // and the first product's cell, recycled for one without an image, drops its load and zoom.
        Session.prefs().setEnablePriceListFunctionality(false);
        // Product "4" is the café product. Its image is blanked only on this object and is set
        // back to "cafe.png" once both layouts have been checked.
        Produto cafe = Produto.findByCodigo("4");
        cafe.setImagem("");
        search.setQuery("café", false);
        waitForCount(grid, 1);
        // The wait for exactly one child makes getChildAt(0) the café cell.
        Session.until(() -> grid.getChildCount() == 1);
        recycledForCafe(p, grid.getChildAt(0));

        p.onOptionsItemSelected(new RoboMenuItem(R.id.action_magazine_layout));
        FlipView flip = p.findViewById(R.id.flipView);
        assertTrue(flip.isShown());
        // Clearing the query and typing it again restarts the delayed search, so the flip view
        // rebuilds down to a single page.
        search.setQuery("", false);
        search.setQuery("café", false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Session.until(() -> flip.getPageCount() == 1);
        recycledForCafe(p, flip.getChildAt(0));
        // The image and the price-list setting are restored, and the query is cleared, so the
        // filter checks below start from all products.
        cafe.setImagem("cafe.png");
        Session.prefs().setEnablePriceListFunctionality(true);
        search.setQuery("", false);

        p.onOptionsItemSelected(new RoboMenuItem(R.id.action_list_layout));
        // With product levels off, the filter action opens a multi-choice group dialog. Choosing
        // only item 4 matches nothing, so the empty title shows.
        p.onOptionsItemSelected(new RoboMenuItem(R.id.action_product_filter));
        AlertDialog grupos = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(grupos).clickOnItem(4);
        grupos.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TextView empty = p.findViewById(R.id.produtosListTvTitleTop);
        Session.until(() -> empty.isShown());
        assertEquals("Nenhum item foi encontrado", empty.getText().toString());
        // The filter dialog held in grupos is clicked again. Item 4 is clicked a second time and
        // item 1 is added, and the banner then names only Bebidas, with one product.
        p.onOptionsItemSelected(new RoboMenuItem(R.id.action_product_filter));
        shadowOf(grupos).clickOnItem(4);
        shadowOf(grupos).clickOnItem(1);
        grupos.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TextView banner = p.findViewById(R.id.produtosListLayoutFilterTextView);
        Session.until(() -> banner.getText().toString().equals("Filtrando por: Bebidas"));
        assertEquals(1, list.getAdapter().getCount());

        // Once product levels are on, the same action starts ProdutoFiltroActivity for a result
        // instead of showing the dialog.
        Session.prefs().setEnableProductLevelFunctionality(true);
        p.onOptionsItemSelected(new RoboMenuItem(R.id.action_product_filter));
        Intent filtro = shadowOf(p).getNextStartedActivityForResult().intent;
        ProdutoFiltroActivity f = Robolectric.buildActivity(ProdutoFiltroActivity.class, filtro).setup().get();
        ListView secoes = f.findViewById(R.id.produtoFiltroListView);
        // The filter screen lists two sections once loaded.
        Session.until(() -> secoes.getChildCount() == 2);
        // The group search matches an accented name, in the list and in the grid; a tile recycled
        // for a group without an image drops the load it had.
        GridView grade = f.findViewById(R.id.produtoFiltroGridView);
        SearchView filtroBusca = Session.search(f);
        filtroBusca.setQuery("vestuário", false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Session.until(() -> secoes.getAdapter().getCount() == 1 && grade.getAdapter().getCount() == 1);
        // Both adapters filter together, but the list mode keeps the grid hidden.
        assertFalse(grade.isShown());
        ProdutoFiltroGridViewAdapter tileAdapter = (ProdutoFiltroGridViewAdapter) grade.getAdapter();
        // A group with code "0" and no image replaces the first tile's item and reuses that tile's
        // view. The load started for the old group must be gone.
        Grupo semImagem = new Grupo();
        semImagem.setCodigo("0");
        View tile = CatalogListActivityTest.recycled(tileAdapter, tileAdapter.getLista(), 0, semImagem, grade);
        assertNull(ImageLoader.getInstance().getLoadingUriForView((ImageView) tile.findViewById(R.id.gridItemProdutoPicture)));
        filtroBusca.setQuery("", false);
        Session.until(() -> secoes.getAdapter().getCount() == 2 && secoes.getChildCount() == 2);
        // A submitted query filters at once to one section and stays in list mode.
        filtroBusca.setQuery("merc", true);
        Session.until(() -> secoes.getAdapter().getCount() == 1 && secoes.isShown());
        assertFalse(grade.isShown());
        filtroBusca.setQuery("", false);
        Session.until(() -> secoes.getAdapter().getCount() == 2);
        // A shared helper checks that clearing "merc" within the second cancels the pending
        // search, so both sections remain.
        CaixasActivityTest.clearedWithinASecond(filtroBusca, "merc");
        assertTrue(secoes.isShown());
        Session.until(() -> secoes.getAdapter().getCount() == 2 && secoes.getChildCount() == 2);
        shadowOf(secoes).performItemClick(0);
        f.onOptionsItemSelected(new RoboMenuItem(R.id.action_filtrar));
        // The filter screen's result is delivered by hand with the intent that started it. Section
        // 0 is Mercearia, which gives two products.
        shadowOf(p).receiveResult(filtro, Activity.RESULT_OK, shadowOf(f).getResultIntent());
        Session.until(() -> banner.getText().toString().equals("Filtrando por: Mercearia"));
        assertEquals(2, list.getAdapter().getCount());

        p.onOptionsItemSelected(new RoboMenuItem(R.id.action_product_promotion));
        // The promotion action narrows the current list to the one promoted product.
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void refreshAndSearchOnTheMainThread() throws Exception {
        Session.synced();
        ProdutosActivity p = open(Robolectric.buildActivity(HomeActivity.class).setup().get());
        ListView list = p.findViewById(R.id.produtosListView);
        Session.until(() -> list.getAdapter().getCount() == 3);

        // A refresh hands its list to the adapter on the main thread, where the list view reads it.
        ExecutorService worker = Executors.newSingleThreadExecutor();
        // AsyncTask background work is routed to a real single-thread executor, so it runs off the
        // main looper.
        ShadowPausedAsyncTask.overrideExecutor(worker);
        List<Produto> before = ((ProdutosAdapter) list.getAdapter()).getLista();
        p.findViewById(R.id.produtosListRadioGroupSelected).performClick();
        // An empty task on the same single thread waits for the queued refresh to finish first.
        worker.submit(() -> { }).get();
        // The background work has finished, but the adapter still holds the old list object. The
        // new list reaches it only when the main thread runs the task's completion.
        assertSame(before, ((ProdutosAdapter) list.getAdapter()).getLista());
        Session.until(() -> list.getAdapter().getCount() == 0);
        p.findViewById(R.id.produtosListRadioGroupAll).performClick();
        Session.until(() -> list.getAdapter().getCount() == 3);

        // Text cleared within the second drops the search that was waiting for it.
        SearchView search = Session.search(p);
        search.setQuery("cola", false);
        search.setQuery("", false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The looper advance, the real sleep and the final idle give any search still pending a
        // chance to run and report back. The three rows show that none did.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(list.isShown());

        // A search submitted within the second filters, hides the progress, and clearing it shows all again.
        search.setQuery("cola", true);
        waitForCount(list, 1);
        assertTrue(list.isShown());
        search.setQuery("", false);
        waitForCount(list, 3);
    }

    @Test
    public void barcodeFillsTheSearch() throws Exception {
        Session.synced();
        ProdutosActivity p = open(Robolectric.buildActivity(HomeActivity.class).setup().get());
        ListView list = p.findViewById(R.id.produtosListView);

        BarcodeReaderActivity cancelled = scan(p);
        // Choosing Up on the reader cancels it. The answer it forwards leaves the search query
        // empty.
        cancelled.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        answer(p, cancelled);
        SearchView search = Session.search(p);
        assertEquals("", search.getQuery().toString());

        BarcodeReaderActivity reader = scan(p);
        Result read = new Result();
        read.setContents("7890000000028");
        // handleResult finishes the reader with the scanned contents. After the result is
        // forwarded, they become the search query and filter the list to one product.
        reader.handleResult(read);
        answer(p, reader);
        assertEquals("7890000000028", search.getQuery().toString());
        waitForCount(list, 1);
    }

    private static BarcodeReaderActivity scan(ProdutosActivity p) {
        p.onOptionsItemSelected(new RoboMenuItem(R.id.action_product_barcode_reader));
        // Peeking instead of taking leaves the request in the queue, so answer can later take it
        // and match the result to it.
        ShadowActivity.IntentForResult started = shadowOf(p).peekNextStartedActivityForResult();
        assertEquals(ProdutosActivity.CODE_READER_REQUEST, started.requestCode);
        return Robolectric.buildActivity(BarcodeReaderActivity.class, started.intent).setup().get();
    }

    private static void answer(ProdutosActivity p, BarcodeReaderActivity reader) {
        // The reader must have finished itself before its result code and data are passed back
        // with the original request intent.
        assertTrue(reader.isFinishing());
        Intent started = shadowOf(p).getNextStartedActivityForResult().intent;
        shadowOf(p).receiveResult(started, shadowOf(reader).getResultCode(), shadowOf(reader).getResultIntent());
    }

    /** Picks the first branch in Home's dialog, waits for its stock update, then opens the products. */
    private static ProdutosActivity open(HomeActivity home) throws Exception {
        Session.branch(home, "100");
        home.findViewById(R.id.homeBtProducts).performClick();
        ProdutosActivity p = Robolectric.buildActivity(ProdutosActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ListView list = p.findViewById(R.id.produtosListView);
        // The adapter appears only after the products load, so callers can read counts right away.
        Session.until(() -> list.getAdapter() != null);
        return p;
    }

    /**
     * Checks a cell reused for café after its image was cleared: description shown, price in black
     * with price lists off, no pending image load, and a zoom tap that starts no activity.
     */
    private static void recycledForCafe(ProdutosActivity p, View cell) {
        assertEquals("Café Torrado 500g", ((TextView) cell.findViewById(R.id.gridItemProdutoTvDescricao)).getText().toString());
        assertEquals(Color.BLACK, ((TextView) cell.findViewById(R.id.gridItemProdutoTvPreco)).getCurrentTextColor());
        assertNull(ImageLoader.getInstance().getLoadingUriForView((ImageView) cell.findViewById(R.id.gridItemProdutoPicture)));
        cell.findViewById(R.id.gridItemProdutoBtZoom).performClick();
        assertNull(shadowOf(p).getNextStartedActivity());
    }

    /** The search waits one second after the last change before it filters. */
    private static void waitForCount(AbsListView list, int count) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The count is polled afterwards because the filtered list may be delivered after the
        // looper advance.
        Session.until(() -> list.getAdapter().getCount() == count);
    }
}
