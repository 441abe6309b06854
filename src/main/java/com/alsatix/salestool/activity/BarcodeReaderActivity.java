/*
 * Opens a full-screen ZBar camera scanner and returns the first decoded barcode text to the caller
 * as an activity result. The caller may limit scanning to one barcode format by passing its id in
 * the intent. The camera runs only while the activity is in the foreground, because it starts in
 * onResume and stops in onPause. Once onResume registers the activity as the result handler, the
 * scanner view calls handleResult with each decoded code.
 */
package com.alsatix.salestool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import me.dm7.barcodescanner.zbar.BarcodeFormat;
import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

public class BarcodeReaderActivity extends AppCompatActivity implements ZBarScannerView.ResultHandler{
    private static final String TAG = "com.alsatix.salestool.activity.CodebarReaderActivity";
    /**
     * Intent extra key for the format id; when it is absent the scanner keeps its default set of
     * formats.
     */
    public static final String CODE_FORMAT = "com.alsatix.salestool.activity.CodebarReaderActivity.CODE_FORMAT";
    public static final String RESULT = "com.alsatix.salestool.activity.CodebarReaderActivity.RESULT";

    private ZBarScannerView mScannerView;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        this.mScannerView = new ZBarScannerView(this);

        Intent intent = getIntent();
        // -1 marks "no format requested", so the setFormats block below is skipped.
        int formatId = intent.getIntExtra(CODE_FORMAT, -1);

        if (formatId != -1) {
            BarcodeFormat format = BarcodeFormat.getFormatById(formatId);
            // setFormats takes a list, so the single requested format is wrapped in a one-element
            // list.
            List<BarcodeFormat> listFormats = new ArrayList<BarcodeFormat>();
            listFormats.add(format);
            mScannerView.setFormats(listFormats);
        }

        setContentView(mScannerView);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
        mScannerView.startCamera();          // Start camera on resume
    }

    @Override
    public void onPause() {
        super.onPause();
        mScannerView.stopCamera();           // Stop camera on pause
    }

    @Override
    public void handleResult(Result rawResult) {
        try {
            Intent data = new Intent();
            // The caller reads the scanned text from the returned intent under the RESULT key.
            data.putExtra(RESULT, rawResult.getContents());
            setResult(RESULT_OK, data);
            finish();
        } catch (Exception e) {
            Toast.makeText(
                this,
                "Erro ao efetuar a leitura do código, por favor, tente novamente mais tarde.",
                Toast.LENGTH_SHORT).show();
            // On failure the activity stays open and the camera is started again so the user can
            // retry.
            mScannerView.startCamera();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean result;

        // The up arrow finishes without calling setResult, so the caller receives RESULT_CANCELED.
        if (id == android.R.id.home) {
            this.finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }
}
