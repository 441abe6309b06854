/*
 * Shows a two-button AlertDialog. The positive button calls the listener's onContinue, and the
 * negative button has no listener, so it only dismisses the dialog.
 */
package com.alsatix.salestool.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class CustomAlertDialog {

    /**
     * Runs when the positive button is tapped; cancel and back have no callback.
     */
    public interface OnContinueClickListener {
        void onContinue();
    }

    // caixa de diálogo com "continuar" (chama o listener) e "cancelar" (só fecha)
    public static void showCustomAlertDialog(Context ctx, String title, String message, String positiveLabel,
                                             String negativeLabel, final OnContinueClickListener listener) {
        new AlertDialog.Builder(ctx).setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onContinue();
                    }
                })
                .setNegativeButton(negativeLabel, null)
                .show();
    }
}
