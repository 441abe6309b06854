/*
 * Builds and shows, from the constructor alone, a dialog where up to five percentage discounts are
 * chained on an order's subtotal, each applied to the amount left by the one before. Discounts
 * already saved on the Pedido prefill the rows. Add appends a row from the input field, and Clean
 * hides the rows and restarts from the subtotal. Finish turns the chain into one overall
 * percentage, writes it to the caller's discount field, and stores the row rates back on the
 * Pedido and, when one is given, the PedidoItem. The listeners share the running position and
 * remaining amount through instance fields.
 */
package com.alsatix.salestool.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsatix.salestool.R;
import com.alsatix.salestool.entity.Pedido;
import com.alsatix.salestool.entity.PedidoItem;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * Callers use no methods: constructing an instance opens the dialog, and the instance lives on
 * through the listeners that reference its fields.
 */
public class ProgressiveDiscount {

    private Pedido pedido;
    /**
     * Optional item that Finish copies the five rates onto; when null that copy is skipped.
     */
    private PedidoItem pedidoItem;
    /**
     * Number of the last filled row, 0 to 5. It is a field, not a local, because the anonymous
     * listeners change it and Java lets them capture only final locals.
     */
    private Integer descontoProgressivoPosition;
    /**
     * Amount left after applying every filled row in order; Finish compares it with the order
     * subtotal to get the overall percentage.
     */
    private Double descontoProgressivoSubtotal;

    // Construtor
    public ProgressiveDiscount(final Context ctx, final Resources resources, final EditText tfDesconto,
                               String pedidoDescription, Pedido entityPedido, PedidoItem entityPedidoItem) {

        // Final alias so the anonymous listeners below can capture the Pedido.
        final Pedido entity = entityPedido;
        this.pedido = entityPedido;
        this.pedidoItem = entityPedidoItem;

        LayoutInflater li = LayoutInflater.from(ctx);
        // Inflated without a parent; the builder attaches it as the dialog's content.
        View dialogView = li.inflate(R.layout.dialog_pedido_desconto_progressivo, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setView(dialogView);
        // Both fields start as null, so they are set before the prefill code unboxes them for
        // arithmetic and comparison.
        descontoProgressivoPosition = 0;
        descontoProgressivoSubtotal = 0d;

        final EditText etDesconto = (EditText) dialogView.findViewById(R.id.eTPorcentagemDescontoProgressivo);
        TextView tvPedido = (TextView) dialogView.findViewById(R.id.tvPedidoDescontoProgressivo);
        TextView tvSubtotal = (TextView) dialogView.findViewById(R.id.tvSubtotalDescontoProgressivo);

        ImageButton btnAdd = (ImageButton) dialogView.findViewById(R.id.btnAdicionarDescontoProgressivo);
        Button btnClean = (Button) dialogView.findViewById(R.id.btnLimparDescontoProgressivo);
        Button btnFinish = (Button) dialogView.findViewById(R.id.btnFinalizarDescontoProgressivo);

        // Maps row numbers 1 to 5 to their views so Add can look up the row after the current
        // position; every row starts hidden and is shown only once filled.
        final Map<Integer, DescProgItem> descontoList = new HashMap<Integer, DescProgItem>();
        final DescProgItem item1 = new DescProgItem();
        item1.itemLista = (LinearLayout) dialogView.findViewById(R.id.layoutItemListaDescontoProgressivo1);
        item1.desconto = (TextView) dialogView.findViewById(R.id.tvPorcentagemDescontoProgressivo1);
        item1.total = (TextView) dialogView.findViewById(R.id.tvTotalPorcentagemDescontoProgressivo1);
        item1.itemLista.setVisibility(View.GONE);
        descontoList.put(1, item1);

        final DescProgItem item2 = new DescProgItem();
        item2.itemLista = (LinearLayout) dialogView.findViewById(R.id.layoutItemListaDescontoProgressivo2);
        item2.desconto = (TextView) dialogView.findViewById(R.id.tvPorcentagemDescontoProgressivo2);
        item2.total = (TextView) dialogView.findViewById(R.id.tvTotalPorcentagemDescontoProgressivo2);
        item2.itemLista.setVisibility(View.GONE);
        descontoList.put(2, item2);

        final DescProgItem item3 = new DescProgItem();
        item3.itemLista = (LinearLayout) dialogView.findViewById(R.id.layoutItemListaDescontoProgressivo3);
        item3.desconto = (TextView) dialogView.findViewById(R.id.tvPorcentagemDescontoProgressivo3);
        item3.total = (TextView) dialogView.findViewById(R.id.tvTotalPorcentagemDescontoProgressivo3);
        item3.itemLista.setVisibility(View.GONE);
        descontoList.put(3, item3);

        final DescProgItem item4 = new DescProgItem();
        item4.itemLista = (LinearLayout) dialogView.findViewById(R.id.layoutItemListaDescontoProgressivo4);
        item4.desconto = (TextView) dialogView.findViewById(R.id.tvPorcentagemDescontoProgressivo4);
        item4.total = (TextView) dialogView.findViewById(R.id.tvTotalPorcentagemDescontoProgressivo4);
        item4.itemLista.setVisibility(View.GONE);
        descontoList.put(4, item4);

        final DescProgItem item5 = new DescProgItem();
        item5.itemLista = (LinearLayout) dialogView.findViewById(R.id.layoutItemListaDescontoProgressivo5);
        item5.desconto = (TextView) dialogView.findViewById(R.id.tvPorcentagemDescontoProgressivo5);
        item5.total = (TextView) dialogView.findViewById(R.id.tvTotalPorcentagemDescontoProgressivo5);
        item5.itemLista.setVisibility(View.GONE);
        descontoList.put(5, item5);


        tvPedido.setText(pedidoDescription);
        tvSubtotal.setText("Subtotal: " + entity.getSubTotalString());

        // The chain starts from the full subtotal, and each prefilled discount below reduces it in
        // turn.
        descontoProgressivoSubtotal = entity.getSubTotal();

        // Each saved rate that is non-null and positive fills its row and moves the position to
        // that row's number, so the position ends at the highest filled row. Example: subtotal 100
        // with rates 10 and 20 gives 100 - 10 = 90, then 90 - 18 = 72, with position 2.
        if (entity.getDescontoProgressivo1() != null && entity.getDescontoProgressivo1() > 0) {
            descontoProgressivoPosition = 1;
            item1.desconto.setText(entity.getDescontoProgressivo1().toString());
            descontoProgressivoSubtotal = descontoProgressivoSubtotal - (descontoProgressivoSubtotal * (entity.getDescontoProgressivo1() / 100));
            item1.total.setText(NumberUtil.numberToCurrencyString(descontoProgressivoSubtotal));
            item1.itemLista.setVisibility(View.VISIBLE);
        }
        if (entity.getDescontoProgressivo2() != null && entity.getDescontoProgressivo2() > 0) {
            descontoProgressivoPosition = 2;
            item2.desconto.setText(entity.getDescontoProgressivo2().toString());
            descontoProgressivoSubtotal = descontoProgressivoSubtotal - (descontoProgressivoSubtotal * (entity.getDescontoProgressivo2() / 100));
            item2.total.setText(NumberUtil.numberToCurrencyString(descontoProgressivoSubtotal));
            item2.itemLista.setVisibility(View.VISIBLE);
        }
        if (entity.getDescontoProgressivo3() != null && entity.getDescontoProgressivo3() > 0) {
            descontoProgressivoPosition = 3;
            item3.desconto.setText(entity.getDescontoProgressivo3().toString());
            descontoProgressivoSubtotal = descontoProgressivoSubtotal - (descontoProgressivoSubtotal * (entity.getDescontoProgressivo3() / 100));
            item3.total.setText(NumberUtil.numberToCurrencyString(descontoProgressivoSubtotal));
            item3.itemLista.setVisibility(View.VISIBLE);
        }
        if (entity.getDescontoProgressivo4() != null && entity.getDescontoProgressivo4() > 0) {
            descontoProgressivoPosition = 4;
            item4.desconto.setText(entity.getDescontoProgressivo4().toString());
            descontoProgressivoSubtotal = descontoProgressivoSubtotal - (descontoProgressivoSubtotal * (entity.getDescontoProgressivo4() / 100));
            item4.total.setText(NumberUtil.numberToCurrencyString(descontoProgressivoSubtotal));
            item4.itemLista.setVisibility(View.VISIBLE);
        }
        if (entity.getDescontoProgressivo5() != null && entity.getDescontoProgressivo5() > 0) {
            descontoProgressivoPosition = 5;
            item5.desconto.setText(entity.getDescontoProgressivo5().toString());
            descontoProgressivoSubtotal = descontoProgressivoSubtotal - (descontoProgressivoSubtotal * (entity.getDescontoProgressivo5() / 100));
            item5.total.setText(NumberUtil.numberToCurrencyString(descontoProgressivoSubtotal));
            item5.itemLista.setVisibility(View.VISIBLE);
        }

        // ação para o evento de click no botão adicionar
        btnAdd.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {

                        // Empty input only resets the field to 0. Otherwise the text must parse
                        // with Double.valueOf, which accepts a dot but not a comma as decimal
                        // separator, so "2,5" shows the validation error.
                        if (etDesconto.getText() != null && !etDesconto.getText().toString().isEmpty()) {
                            Double desconto = null;

                            try {
                                desconto = Double.valueOf(etDesconto.getText().toString());
                            } catch (Exception ex) {
                                SimpleAlert.showErrorAlert(ctx, resources.getString(R.string.text_validation_discount_valid));
                                return;
                            }

                            // validando se o desconto é na faixa de 0,1% e 100%
                            if (desconto < 0.1 || desconto > 100) {
                                SimpleAlert.showErrorAlert(ctx, resources.getString(R.string.text_validation_discount_valid));
                                return;
                            }

                            // limpando o campo do desconto
                            etDesconto.setText("0");

                            // atualizando a lista de descontos progressivos
                            if (descontoProgressivoPosition < 5) {

                                // Moves to the next row. Once the position is 5, a further valid
                                // add only clears the input field.
                                descontoProgressivoPosition++;
                                DescProgItem nextPosition = descontoList.get(descontoProgressivoPosition);

                                if (nextPosition != null) {

                                    // The new rate applies to what is left, not to the original
                                    // subtotal: 72 with 5% becomes 72 - 3.6 = 68.4.
                                    nextPosition.desconto.setText(desconto.toString());

                                    // guardando o novo total
                                    descontoProgressivoSubtotal = descontoProgressivoSubtotal - (descontoProgressivoSubtotal * (desconto / 100));
                                    nextPosition.total.setText(NumberUtil.numberToCurrencyString(descontoProgressivoSubtotal));
                                    nextPosition.itemLista.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            // limpando o campo do desconto
                            etDesconto.setText("0");
                        }
                    }
                });

        // create alert dialog
        final AlertDialog dialog = builder.create();
        // The dialog is shown before the Clean and Finish listeners are set; those listeners run
        // only on later clicks, and Finish needs this reference to dismiss it.
        dialog.show();

        // ação para o evento de clique no botão limpar
        btnClean.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only visibility is reset. Row texts stay until a later Add overwrites
                        // them row by row, and Finish reads only the rows up to the position.
                        item1.itemLista.setVisibility(View.GONE);
                        item2.itemLista.setVisibility(View.GONE);
                        item3.itemLista.setVisibility(View.GONE);
                        item4.itemLista.setVisibility(View.GONE);
                        item5.itemLista.setVisibility(View.GONE);

                        descontoProgressivoPosition = 0;
                        // Restarts the chain from the order's current subtotal.
                        descontoProgressivoSubtotal = entity.getSubTotal();
                    }
                });


        // ação para o evento de clique no botão finalizar
        btnFinish.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // só aplica quando os subtotais são positivos
                        if (entity.getSubTotal() > 0 && descontoProgressivoSubtotal > 0) {

                            // calculando o desconto total em %
                            Double desconto = 100 - ((descontoProgressivoSubtotal * 100) / entity.getSubTotal());

                            // The overall rate is 100 minus the remaining share. With subtotal 100
                            // and 72 remaining it is 100 - 72 = 28, the same as a single 28%
                            // discount, although the rows were 10 and 20.
                            if (desconto > 0) {
                                // getDoubleString uses the device locale, which may write a comma
                                // as decimal separator; the replace turns it into a dot. The rate
                                // here is above 0 and below 100, so no grouping separator appears.
                                tfDesconto.setText(getDoubleString(desconto).replace(",", "."));

                                // atualizando os campos dos descontos progressivos
                                if (descontoProgressivoPosition >= 1) {
                                    // Rows up to the position are read back from their text, with
                                    // a comma mapped to a dot. Rows past the position are set to
                                    // 0, so rates from an earlier, longer chain are not kept.
                                    entity.setDescontoProgressivo1(Double.valueOf(item1.desconto.getText().toString().replace(",", ".")));
                                } else {
                                    entity.setDescontoProgressivo1(0d);
                                }
                                if (descontoProgressivoPosition >= 2) {
                                    entity.setDescontoProgressivo2(Double.valueOf(item2.desconto.getText().toString().replace(",", ".")));
                                } else {
                                    entity.setDescontoProgressivo2(0d);
                                }
                                if (descontoProgressivoPosition >= 3) {
                                    entity.setDescontoProgressivo3(Double.valueOf(item3.desconto.getText().toString().replace(",", ".")));
                                } else {
                                    entity.setDescontoProgressivo3(0d);
                                }
                                if (descontoProgressivoPosition >= 4) {
                                    entity.setDescontoProgressivo4(Double.valueOf(item4.desconto.getText().toString().replace(",", ".")));
                                } else {
                                    entity.setDescontoProgressivo4(0d);
                                }
                                if (descontoProgressivoPosition == 5) {
                                    entity.setDescontoProgressivo5(Double.valueOf(item5.desconto.getText().toString().replace(",", ".")));
                                } else {
                                    entity.setDescontoProgressivo5(0d);
                                }
                            } else {
                                // No net discount, so the field and all five stored rates are
                                // cleared.
                                tfDesconto.setText("0.0");

                                entity.setDescontoProgressivo1(0d);
                                entity.setDescontoProgressivo2(0d);
                                entity.setDescontoProgressivo3(0d);
                                entity.setDescontoProgressivo4(0d);
                                entity.setDescontoProgressivo5(0d);
                            }

                            // fechando o modal box
                            dialog.dismiss();
                        }

                        // This copy runs on every Finish click, including when the positivity
                        // check fails and the dialog stays open; in that case the item gets the
                        // Pedido's unchanged values.
                        if (pedidoItem != null) {
                            pedidoItem.setDescontoProgressivo1(entity.getDescontoProgressivo1());
                            pedidoItem.setDescontoProgressivo2(entity.getDescontoProgressivo2());
                            pedidoItem.setDescontoProgressivo3(entity.getDescontoProgressivo3());
                            pedidoItem.setDescontoProgressivo4(entity.getDescontoProgressivo4());
                            pedidoItem.setDescontoProgressivo5(entity.getDescontoProgressivo5());
                        }
                    }
                });

    }

    /**
     * Formats with the default locale's separators, at most two decimals and none for whole
     * values: 28.0 gives "28" and 33.3333 gives "33.33" in a locale that uses a dot.
     */
    private String getDoubleString(Double val) {
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(2);
        nf.setMinimumFractionDigits(0);

        return nf.format(val);
    }

    // guarda os componentes da lista de descontos progressivos
    static class DescProgItem {
        /**
         * Views of one row: its container, whose visibility marks the row as filled, the rate
         * text, and the amount remaining after that rate.
         */
        LinearLayout itemLista;
        TextView desconto;
        TextView total;
    }
}
