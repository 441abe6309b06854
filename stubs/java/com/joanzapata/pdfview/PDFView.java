// Stand-in for joanzapata's PDFView (a PDF renderer): draws no page; shows the file's name and whether it is a PDF.
package com.joanzapata.pdfview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class PDFView extends TextView {

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public class Configurator {

        private final File file;
        private int defaultPage = 1;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        /** No minimap is drawn here. */
        public Configurator showMinimap(boolean showMinimap) {
            return this;
        }

        /** There are no drawn pages to swipe here. */
        public Configurator enableSwipe(boolean enableSwipe) {
            return this;
        }

        public void load() {
            byte[] header = new byte[5];
            int read;
            try (InputStream in = new FileInputStream(file)) {
                read = in.read(header);
            } catch (IOException e) {
                setText(file.getName() + ": " + e.getMessage());
                return;
            }
            // Only the first five bytes are compared with %PDF-, so a damaged file with that
            // header still shows as a PDF; the real PDFView decodes and draws the pages.
            boolean pdf = read == 5 && Arrays.equals(header, "%PDF-".getBytes(StandardCharsets.US_ASCII));
            setText(file.getName() + (pdf ? "\nPDF, page " + defaultPage : ": not a PDF file"));
        }
    }
}
