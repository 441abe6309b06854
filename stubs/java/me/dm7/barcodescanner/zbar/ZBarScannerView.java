// Stand-in for the zbar scanner's camera view (me.dm7; a camera, a device): there is no camera here, so it never reads a code.
package me.dm7.barcodescanner.zbar;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import java.util.List;

public class ZBarScannerView extends TextView {

    public interface ResultHandler {
        void handleResult(Result result);
    }

    public ZBarScannerView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.BLACK);
        setTextColor(Color.WHITE);
        setText("No camera");
    }

    /** Nothing is scanned here, so the formats change nothing. */
    public void setFormats(List<BarcodeFormat> formats) {
    }

    /** No result ever comes from this view; a scan is given to the handler directly. */
    public void setResultHandler(ResultHandler handler) {
    }

    public void startCamera() {
    }

    public void stopCamera() {
    }
}
