/*
 * Headless launcher run as a single Robolectric test. It walks the login screen's view tree depth
 * first, so the printed texts follow the layout order. The screen is rendered into an ARGB_8888
 * bitmap sized to the laid-out decor view.
 */
package com.alsatix.salestool;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsatix.salestool.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (mvn -q -Pstart test): starts the backend stand-in and GreenMail, opens the launcher,
 * LoginActivity, under Robolectric, prints the texts it shows, saves it as target/start/login.png, and stops.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Backend.start();
        Backend.mail();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() takes the activity through create, start and resume, so the decor view has been
        // measured and laid out. Without that, its width and height would be zero.
        View screen = Robolectric.buildActivity(LoginActivity.class, launcher).setup().get().getWindow().getDecorView();
        System.out.println("---- SalesTool: " + LoginActivity.class.getSimpleName());
        print(screen);
        Bitmap image = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // With GraphicsMode NATIVE, draw produces real pixels rather than an empty bitmap.
        screen.draw(new Canvas(image));
        File png = new File("target/start/login.png");
        // Creates target/start when it is missing. The boolean result is ignored.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 is ignored by compress.
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("---- screen saved as " + png);
        // Backend.mail() returns the instance started above, which is stopped here.
        Backend.mail().stop();
    }

    private static void print(View v) {
        // A view that is not VISIBLE is skipped together with all of its children.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // Prints the text when it has any. Otherwise it prints the hint in brackets, so an
            // empty field with hint "Password" prints "[Password]". A view with neither prints
            // nothing.
            String text = (t.getText().length() > 0 ? t.getText() : t.getHint() == null ? "" : "[" + t.getHint() + "]").toString();
            if (!text.isEmpty()) {
                System.out.println(text);
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
