/*
 * Builds a TextWatcher that reformats an EditText after each edit. It keeps only the digits, lays
 * them into the mask and writes the result back with the cursor at the end.
 */
package com.alsatix.salestool.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class Mask {

    // formata os dígitos digitados na máscara: '#' é um dígito, o resto é literal
    public static TextWatcher insert(final String mask, final EditText field) {
        return new TextWatcher() {
            private boolean atualizando;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The setText below fires this callback again, and this flag makes that nested
                // call return at once.
                if (atualizando) {
                    return;
                }
                String digitos = s.toString().replaceAll("[^0-9]", "");
                StringBuilder texto = new StringBuilder();
                int i = 0;
                for (char m : mask.toCharArray()) {
                    // Stops at the first mask character after the digits run out, so no trailing
                    // literal is added and extra digits are dropped. With mask "##/##", the digits
                    // "123" give "12/3", and "12" gives "12" rather than "12/".
                    if (i >= digitos.length()) {
                        break;
                    }
                    texto.append(m == '#' ? digitos.charAt(i++) : m);
                }
                // Rewrites only when the text changed, so an already formatted text is not set
                // again.
                if (!texto.toString().equals(s.toString())) {
                    atualizando = true;
                    field.setText(texto);
                    field.setSelection(texto.length());
                    atualizando = false;
                }
            }
        };
    }
}
