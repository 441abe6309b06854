/*
 * Shows a PDF kept in the app's private files directory, named by the FILENAME intent extra, in a
 * swipeable viewer that opens at page 1 with no minimap. The action bar's up arrow closes the
 * screen, and every other menu item goes to the default handling.
 */
package com.alsatix.salestool.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.alsatix.salestool.R;
import com.joanzapata.pdfview.PDFView;

import java.io.File;

public class PDFReaderActivity extends AppCompatActivity {
    /**
     * Intent extra key. Its value is a bare file name, resolved against getFilesDir() rather than
     * used as a full path.
     */
    public static final String FILENAME = "com.alsatix.salestool.activity.PDFReaderActivity.FILENAME";
    private PDFView pdfView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pdf_reader);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Catálogo");

        pdfView = (PDFView) findViewById(R.id.pdfReaderPdfView);
        String filename = getIntent().getStringExtra(FILENAME);

        File f = new File(getFilesDir(), filename);

        pdfView.fromFile(f)
                .defaultPage(1)
                .showMinimap(false)
                .enableSwipe(true)
                .load();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.pdf_reader, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean status;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation only finishes this activity, which returns to whichever screen
                // started it, and reports the item as handled.
                finish();
                status = true;
                break;
            default:
                status = super.onOptionsItemSelected(item);
        }
        return status;
    }
}
