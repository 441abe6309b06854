/*
 * Shows either a web address or an HTML file from the app's private files directory in a WebView,
 * chosen by the TYPE extra of the starting intent. A caller sets TYPE to TYPE_URL together with
 * URL, or to TYPE_FILE together with FILE. Setting PRINT to true sends the page to the Android
 * print framework once it has loaded. The inner WebViewClient keeps link navigation inside the
 * view and toggles the window's indeterminate progress indicator.
 */
package com.alsatix.salestool.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.alsatix.salestool.R;
import com.alsatix.salestool.util.SimpleAlert;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class WebviewActivity extends AppCompatActivity {

    /**
     * TYPE_URL and TYPE_FILE are the two values of the TYPE extra; the remaining constants are
     * intent extra keys.
     */
    public static final String TYPE_URL = "com.alsatix.salestool.activity.WebviewActivity.TYPE_URL";
    public static final String TYPE_FILE = "com.alsatix.salestool.activity.WebviewActivity.TYPE_FILE";

    public static final String TYPE = "com.alsatix.salestool.activity.WebviewActivity.TYPE";
    public static final String URL = "com.alsatix.salestool.activity.WebviewActivity.URL";
    public static final String FILE = "com.alsatix.salestool.activity.WebviewActivity.FILENAME";
    public static final String PRINT = "com.alsatix.salestool.activity.WebviewActivity.PRINT";

    /**
     * filename is set only in file mode; in URL mode it stays null and the print job name falls
     * back to a default.
     */
    private boolean sendToPrint;
    private String filename;
    private WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        setContentView(R.layout.activity_webview);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String type = getIntent().getStringExtra(WebviewActivity.TYPE);
        sendToPrint = getIntent().getBooleanExtra(WebviewActivity.PRINT, false);

        webview = (WebView) findViewById(R.id.defaultWebview);

        webview.setWebViewClient(new RPWebViewClient());
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDefaultTextEncodingName("utf-8");
        webview.getSettings().setBuiltInZoomControls(true);
        webview.getSettings().setDisplayZoomControls(false);

        // A missing TYPE extra leaves type null and throws here; a value matching neither constant
        // leaves the WebView blank.
        if (type.equals(WebviewActivity.TYPE_URL)) {
            String url = getIntent().getStringExtra(URL);

            // A missing or empty address shows a toast and closes the activity before anything
            // loads.
            if (url == null || (url != null && url.isEmpty())) {
                Toast.makeText(getApplicationContext(), "A URL informada é inválida", Toast.LENGTH_LONG).show();
                finish();
                return;
            }

            webview.loadUrl(url);
        } else if (type.equals(WebviewActivity.TYPE_FILE)) {
            filename = getIntent().getStringExtra(FILE);

            if (filename == null || (filename != null && filename.isEmpty())) {
                Toast.makeText(getApplicationContext(), "Nome de arquivo inválido", Toast.LENGTH_LONG).show();
                finish();
                return;
            }

            // The name is resolved against getFilesDir, so the file must already have been written
            // to the app's internal storage.
            File htmlFile = new File(getFilesDir(), filename);
            String htmlData = "";

            try {
                BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(htmlFile), "UTF8"));
                StringBuilder sb = new StringBuilder();

                // readLine drops line terminators, so each line gets its "\n" back.
                String line = br.readLine();
                while (line != null) {
                    sb.append(line).append("\n");
                    line = br.readLine();
                }

                htmlData = sb.toString();
                br.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // With the "base64" encoding argument, loadData takes the markup verbatim, so
            // characters such as '#' or '%' in the HTML are not parsed as URL syntax.
            String encodedHtml = Base64.encodeToString(htmlData.getBytes(), Base64.NO_PADDING);
            webview.getSettings().setJavaScriptEnabled(true);
            webview.loadData(encodedHtml, "text/html", "base64");
        }
    }

    /**
     * Print support starts at API 19; older devices get an error alert instead of a print job.
     */
    @TargetApi(19)
    private void createWebPrintJob(WebView webView, String filename) {

        if (Build.VERSION.SDK_INT < 19) {
            SimpleAlert
                    .showErrorAlert(
                            this,
                            "A funcionalidade de impressão está disponível apenas para Android versão 4.4 ou superior");
        } else {
            // In URL mode filename is null, so the job is named "filePrintable.html".
            if (filename == null) {
                filename = "filePrintable.html";
            }

            //Get a PrintManager instance
            PrintManager printManager = (PrintManager) this.getSystemService(Context.PRINT_SERVICE);

            // Get a print adapter instance
            PrintDocumentAdapter printAdapter = null;
            // Create a print job with name and adapter instance

            String jobName = filename;

            printAdapter = webView.createPrintDocumentAdapter();
            printManager.print(jobName, printAdapter, new PrintAttributes.Builder()
                    .setMinMargins(PrintAttributes.Margins.NO_MARGINS).build());
        }

    }

    private class RPWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the address in the same view and returning true keeps followed links in this
            // WebView instead of handing them to a browser.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            setProgressBarIndeterminateVisibility(false);


            // This runs after every finished page load, so with PRINT set each loaded page,
            // followed links included, opens a print job.
            if (sendToPrint) {
                createWebPrintJob(webview, filename);
            }

            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            setProgressBarIndeterminateVisibility(true);
            super.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_webview, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        // The up arrow closes the screen, and the event is still passed to the superclass.
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
