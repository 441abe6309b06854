/*
 * Lets the user pinch-zoom and drag the picture of an ImageView by keeping its own Matrix. Until
 * the first touch the view uses FIT_CENTER. The first touch copies the matrix currently drawn and
 * switches to MATRIX, and after that the scale listener and the move handler both post changes
 * onto that same matrix. Setting a new drawable returns the view to FIT_CENTER, so the next touch
 * starts again from the fitted image.
 */
package com.alsatix.salestool.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView com zoom (pinça) e arraste da imagem.
 */
public class TouchImageView extends ImageView {

    private final Matrix matrix = new Matrix();
    private ScaleGestureDetector scaleDetector;
    private float lastX, lastY;
    /**
     * Set when one finger of several lifts, so that the next move skips translating instead of
     * jumping by the gap between the stored position and the remaining finger.
     */
    private boolean reiniciarArraste;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    // imagem nova: volta a caber na view, sem zoom
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        setScaleType(ScaleType.FIT_CENTER);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getScaleType() != ScaleType.MATRIX) {
            // parte da imagem como ela está desenhada agora
            matrix.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
            setImageMatrix(matrix);
        }
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_UP:
                reiniciarArraste = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!reiniciarArraste && event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    // Deltas are in view pixels, measured from the first pointer of the previous
                    // event. For example, a move from (100,200) to (110,195) shifts the image by
                    // (10,-5).
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    setImageMatrix(matrix);
                }
                reiniciarArraste = false;
                break;
        }
        lastX = event.getX();
        lastY = event.getY();
        // Always consumes the event, so the later moves of the gesture keep arriving here.
        return true;
    }
}
