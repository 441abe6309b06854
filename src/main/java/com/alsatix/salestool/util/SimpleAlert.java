/*
 * Static helpers that show a one-button AlertDialog; the warning and error variants use the fixed
 * titles "Atenção" and "Erro" and an OK button with no action. Each call catches any exception
 * thrown while building or showing the dialog and ends silently, so the caller never sees it.
 */
package com.alsatix.salestool.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class SimpleAlert {

    // mostra uma caixa de dialogo simplificada
    public static void showSimpleAlert(Context ctx, String title, String message,
                                       String positiveButtonMessage,
                                       DialogInterface.OnClickListener positiveClickListener) {
        try {
            // A null context, a null or empty title, or a null message shows nothing. An empty
            // message with a valid title is still shown.
            if (ctx != null && title != null && !title.isEmpty() && message != null) {
                new AlertDialog.Builder(ctx).setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(positiveButtonMessage, positiveClickListener)
                        .show();
            }
        } catch (Exception ex) { }
    }

    // mostra uma caixa de dialogo simplificada (com apenas um botão, sem ação associada)
    public static void showSimpleAlert(Context ctx, String title, String message, String positiveButtonMessage) {
        // Same checks as the overload above; the null listener makes the button simply close the
        // dialog.
        try {
            if (ctx != null && title != null && !title.isEmpty() && message != null) {
                new AlertDialog.Builder(ctx).setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(positiveButtonMessage, null)
                        .show();
            }
        } catch (Exception ex) { }
    }

    // mostra uma mensagem de alerta (warning)
    public static void showWarningAlert(Context ctx, String message) {
        try {
            if (ctx != null && message != null && !message.isEmpty()) {
                // The message is checked for empty here because the overload it calls would still
                // show an empty message.
                showSimpleAlert(ctx, "Atenção", message, "OK", null);
            }
        } catch (Exception ex) { }
    }

    // mostra uma mensagem de erro
    public static void showErrorAlert(Context ctx, String message) {
        try {
            if (ctx != null && message != null && !message.isEmpty()) {
                showSimpleAlert(ctx, "Erro", message, "OK", null);
            }
        } catch (Exception ex) { }
    }
}
