/*
 * Lists stored catalogs in a grid and opens the one tapped. Image catalogs go to
 * CatalogFlipActivity. PDF catalogs are downloaded once into app-private storage and then opened
 * in PDFReaderActivity. A single progress dialog, built in onCreate and captured by the click
 * listener, shows the download percentage and is closed when the request finishes. The grid and an
 * empty-state text swap visibility depending on whether any catalog was loaded.
 */
package com.alsatix.salestool.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.alsatix.salestool.R;
import com.alsatix.salestool.activity.adapter.CatalogGridViewAdapter;
import com.alsatix.salestool.entity.Catalog;
import com.alsatix.salestool.service.SyncService;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.apache.http.Header;

public class CatalogListActivity extends AppCompatActivity {

    private GridView catalogGridView;
    private CatalogGridViewAdapter catalogGridViewAdapter;
    /**
     * Loaded once in onCreate; taps index into it by grid position, so it must stay in the same
     * order as the adapter's data.
     */
    private List<Catalog> lista;

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catalog_list);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // One client, one service and one dialog are shared by every tap on the grid.
        final AsyncHttpClient client = new AsyncHttpClient();
        final SyncService service = new SyncService(this );
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Aguarde, baixando catálogo...");
        progressDialog.setMessage(null);
        // Determinate horizontal bar; onProgress moves it from 0 to 100.
        progressDialog.setIndeterminate(false);
        // Not cancellable, so the dialog stays until onFinish dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        lista = Catalog.getAll();
        catalogGridViewAdapter = new CatalogGridViewAdapter(lista, this, this);
        catalogGridView = (GridView) findViewById(R.id.catalogListGridView);
        catalogGridView.setAdapter(catalogGridViewAdapter);
        catalogGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final Catalog c = lista.get(position);
                // Type strings are matched exactly; a catalog of any other type does nothing when
                // tapped.
                if (c.getType().equals("pdf")) {
                    // The file lives under getFilesDir with the catalog's file name. An existing
                    // regular file counts as already downloaded and is opened without a request.
                    final File f = new File(getFilesDir(), c.getFile());
                    if (!f.exists() || f.isDirectory()) {
                        progressDialog.show();
                        // getCatalogFile supplies the address for this catalog, and the whole
                        // response body arrives in onSuccess.
                        client.get(CatalogListActivity.this, service.getCatalogFile(c), new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                try {
                                    // The whole body is written in one go and closed before the
                                    // PDF is opened, so the reader sees the complete file.
                                    FileOutputStream fos = new FileOutputStream(f);
                                    fos.write(responseBody);
                                    fos.flush();
                                    fos.close();
                                    openPDF(c.getFile());
                                }
                                catch (Exception ex) {
                                    ex.printStackTrace();
                                    // A file left half written would be opened by the next tap
                                    // instead of being downloaded again.
                                    f.delete();
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                                // A failed download is only logged; the user sees the dialog close
                                // through onFinish, and nothing is written, so the next tap tries
                                // again.
                                throwable.printStackTrace();
                            }

                            @Override
                            public void onProgress(int bytesWritten, int totalSize) {
                                // Percent of bytes received: 250 of 1000 bytes gives 250*100/1000
                                // = 25. The integer division happens before Math.round, so the
                                // value is already truncated.
                                progressDialog.setProgress(Math.round(bytesWritten*100/totalSize));
                            }

                            @Override
                            public void onFinish() {
                                // An error while dismissing is logged rather than thrown.
                                try {
                                    progressDialog.dismiss();
                                }
                                catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                    }
                    else {
                        openPDF(c.getFile());
                    }
                }
                else if (c.getType().equals("image")) {
                    // Image catalogs pass only their id; CatalogFlipActivity loads the pages
                    // itself.
                    Intent intent = new Intent(CatalogListActivity.this, CatalogFlipActivity.class);
                    intent.putExtra(CatalogFlipActivity.CATALOG_ID, c.getId());
                    startActivity(intent);
                }
            }
        });
        TextView tv = (TextView) findViewById(R.id.catalogListTextView);
        // A null or empty list shows the text instead of the grid.
        if (lista != null && lista.size() > 0) {
            catalogGridView.setVisibility(View.VISIBLE);
            tv.setVisibility(View.GONE);
        }
        else {
            catalogGridView.setVisibility(View.GONE);
            tv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Passes only the file name, under PDFReaderActivity's FILENAME key.
     */
    public void openPDF(String filename) {
        Intent intent = new Intent(this, PDFReaderActivity.class);
        intent.putExtra(PDFReaderActivity.FILENAME, filename);
        startActivity(intent);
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

        if (id == R.id.action_settings) {
            // The settings item is consumed with no action.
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
