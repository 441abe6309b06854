/*
 * Screen that only inflates its payment-collection layout and holds no state or logic of its own.
 */
package com.alsatix.salestool.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.alsatix.salestool.R;

public class PagamentoCobrancaCliente extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pagamento_cobranca_cliente);
    }
}
