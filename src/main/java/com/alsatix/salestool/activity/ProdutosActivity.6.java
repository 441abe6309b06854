package com.alsatix.salestool.activity;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsatix.salestool.ApplicationManager;
import com.alsatix.salestool.entity.Cliente;
import com.alsatix.salestool.entity.ListaPrecoProduto;
import com.alsatix.salestool.entity.Pedido;
import com.alsatix.salestool.entity.Produto;
import com.alsatix.salestool.service.SalestoolService;
import com.alsatix.salestool.service.SyncEntity;
import com.alsatix.salestool.service.SyncServiceResponseHandler;
import com.alsatix.salestool.util.Preferences;
import com.alsatix.salestool.util.ZipUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ProdutosActivity extends AppCompatActivity {

    private LinearLayout layoutHistoricCustomer;
    private TextView tvProdutoCustomerData;
    private List<ListaPrecoProduto> priceListProducts;
    private JSONArray simulationProductData;
    private List<Integer> simulationProductId;
    private Boolean isPromotionFiltered;
    private Cliente cliente;
    private Pedido pedido;
    private String accessToken;
    private Double devQtdDevolucao;
    private Double devQtdDevolucaoNota;
    private Double devQtdOriginal;
    private Produto dialogAddProduct;
    private Double pedidoClienteDesconto;

    private Preferences prefs;

    private void qtdDevolucaoTextChangedListener(final EditText fieldToListener, final EditText fieldToChange, final TextView tvQuantidade, final String type){
        fieldToListener.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field counts as zero, so clearing one field still recomputes the
                // remainder from the other.
                String qtd = "0";
                if(s.length() > 0){
                    qtd = s.toString();
                }
                // Minus signs are dropped so quantities are never negative, and a decimal comma
                // becomes a dot so Double.valueOf can parse it.
                qtd = qtd.replace("-", "");
                qtd = qtd.replace(",", ".");

                if(type.equals("nota")){
                    devQtdDevolucaoNota = Double.valueOf(qtd);
                }else{
                    devQtdDevolucao = Double.valueOf(qtd);
                }

                // Example: original 10, devolução 4 and nota 8 give -2, so the field being typed
                // in is cut back by 2 (nota becomes 6) and the remainder shown is 0.
                // devQtdOriginal, devQtdDevolucao and devQtdDevolucaoNota must all be non-null
                // before typing starts, or unboxing them throws.
                Double eq = devQtdOriginal - (devQtdDevolucao + devQtdDevolucaoNota);

                // Limita a devolucao a quantidade original
                if(eq < 0){
                    Double x = Math.abs(eq);
                    eq = Double.valueOf(0);
                    if(type.equals("nota")){
                        devQtdDevolucaoNota = devQtdDevolucaoNota - x;
                        // setText here fires this watcher again. The second pass finds the sum
                        // equal to the original, gets eq 0, and does not recurse further.
                        fieldToListener.setText(String.valueOf(devQtdDevolucaoNota));
                    }else{
                        devQtdDevolucao = devQtdDevolucao - x;
                        fieldToListener.setText(String.valueOf(devQtdDevolucao));
                    }
                }

                fieldToChange.setText(String.valueOf(eq));
                tvQuantidade.setText("Quantidade (" + devQtdOriginal.toString() + " - " + (devQtdDevolucao + devQtdDevolucaoNota)
                        + "): " + eq);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public void getAsyncProductData(final SyncServiceResponseHandler handler) throws InterruptedException {

        final String baseUrl = prefs.getDefaultSyncHost() + "/api/data/";

        final com.loopj.android.http.SyncHttpClient client = new SyncHttpClient();
        // Timeouts are in milliseconds: 60 s to connect, 20 s to wait for a response.
        client.setConnectTimeout(60 * 1000);
        client.setResponseTimeout(20 * 1000);
        client.setTimeout(60 * 1000);

        new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPostExecute(String result) {
                handler.onFinish();
            }

            @Override
            protected String doInBackground(Void... params) {
                try {
                    SalestoolService.requestAccessToken(SalestoolService.RequestType.SYNC, new SalestoolService.AuthorizationResponseHandler() {
                        @Override
                        public void onSuccess(String token, long expiresIn) {
                            accessToken = token;
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                            error.printStackTrace();
                        }

                        @Override
                        public void onFinish() {
                        }

                    });
                } catch (Exception ignored) {
                }

                // accessToken is only ever assigned, never cleared, so a token from an earlier
                // call is reused when this request yields none.
                if (accessToken == null) {
                    handler.onFinish();
                    return null;
                }

                client.addHeader("Authorization", "Bearer " + accessToken);

                String urlProductCustomerData = baseUrl + "product-customer-data?zip=1&customer=" + pedido.getClienteCodigo() +
                        "&product=" + dialogAddProduct.getCodigo();

                client.get(urlProductCustomerData, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                        try {
                            // The request asks for zip=1, so the body must be unzipped before it
                            // is parsed as a JSON array.
                            JSONArray arr = new JSONArray(new String(ZipUtil.unzip(body).toByteArray()));
                            String productCustomerData = "";
                            String aux;

                            for(int i = 0; i < arr.length(); i++){
                                JSONObject obj;
                                obj = arr.getJSONObject(i);
                                // Each history entry becomes one line, "orderDate: amount x price
                                // = total".
                                aux = obj.getString("orderDate") + ": " + obj.getString("amount")+" x "+obj.getString("price")+" = "+obj.getString("total")+"\n";
                                productCustomerData += aux;
                            }

                            // An empty array hides the whole history panel instead of showing a
                            // blank text.
                            if(productCustomerData.isEmpty() || productCustomerData.equals("")){
                                layoutHistoricCustomer.setVisibility(View.GONE);
                            }else{
                                tvProdutoCustomerData.setText(productCustomerData.toLowerCase());
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Success is reported even when parsing threw, because the catch above
                        // only logs.
                        handler.onFinishOperation(SyncEntity.PRODUTO_CLIENTE_DADOS, true);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                        handler.onFinishOperation(SyncEntity.PRODUTO_CLIENTE_DADOS, false);
                    }
                });

                ApplicationManager.getInstance().checkLocationServiceForLoggedUser();

                return "";
            }
        }.execute(null, null, null);
    }

    public void getAsyncProductSimulationData(final SyncServiceResponseHandler handler) throws InterruptedException {

        final String baseUrl = prefs.getDefaultSyncHost() + "/api/data/";

        final com.loopj.android.http.SyncHttpClient client = new SyncHttpClient();
        client.setConnectTimeout(60 * 1000);
        client.setResponseTimeout(20 * 1000);
        client.setTimeout(60 * 1000);

        try {
            new AsyncTask<Void, Void, String>() {
                @Override
                protected void onPostExecute(String result) {
                    handler.onFinish();
                }

                @Override
                protected String doInBackground(Void... params) {
                    try {
                        SalestoolService.requestAccessToken(SalestoolService.RequestType.SYNC, new SalestoolService.AuthorizationResponseHandler() {
                            @Override
                            public void onSuccess(String token, long expiresIn) {
                                accessToken = token;
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                                error.printStackTrace();
                            }

                            @Override
                            public void onFinish() {
                            }

                        });
                    } catch (Exception ignored) {
                    }

                    if (accessToken == null) {
                        handler.onFinish();
                        return null;
                    }

                    client.addHeader("Authorization", "Bearer " + accessToken);

                    // Unlike getAsyncProductData, this asks for all products of the customer at
                    // once, keyed by cliente rather than pedido.
                    String urlProductCustomerData = baseUrl + "all-product-customer-data?zip=1&customer=" + cliente.getCodigo();

                    client.get(urlProductCustomerData, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                            try {
                                simulationProductData = new JSONArray(new String(ZipUtil.unzip(body).toByteArray()));

                                // The id list is rebuilt on every successful response, in the same
                                // order as simulationProductData.
                                simulationProductId = new ArrayList<Integer>();

                                if (simulationProductData != null){

                                    try {
                                        for (int i = 0; i < simulationProductData.length(); i++) {
                                            // Every entry needs an integer "product". The first
                                            // bad entry ends the loop and leaves the id list
                                            // holding only the earlier ids.
                                            int prodId = simulationProductData.getJSONObject(i).getInt("product");
                                            simulationProductId.add(prodId);
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }

                                handler.onFinishOperation(SyncEntity.PRODUTO_CLIENTE_DADOS, true);

                            } catch (Exception e) {
                                e.printStackTrace();
                                handler.onFinishOperation(SyncEntity.PRODUTO_CLIENTE_DADOS, false);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                            handler.onFinishOperation(SyncEntity.PRODUTO_CLIENTE_DADOS, false);
                        }
                    });

                    return "";
                }
            }.execute(null, null, null);
        } catch (Exception e1) {
            handler.onFinishOperation(SyncEntity.PRODUTO_CLIENTE_DADOS, false);
        }
    }

    /**
     * Returns the unit price, or the minimum price when min is true. A promotional price beats the
     * price list, and the price list beats the product's own price. The customer discount is
     * applied last.
     */
    public Double getPrice(Produto p, boolean min) {
        Double price = null;
        Double priceMin = null;

        Boolean findPriceListItem = false;

        // The price list is consulted only when the feature is on and the list has entries.
        // Otherwise the product's own prices are used.
        if (prefs.getEnablePriceListFunctionality() && priceListProducts != null && priceListProducts.size() > 0) {

            // Usa o primeiro item da lista de preco do produto com preco valido
            for (ListaPrecoProduto pr : priceListProducts) {
                if (pr.getProduto().getCodigo().equals(p.getCodigo())) {
                    if(!pr.getPreco().isNaN()) {
                        if (prefs.getFlavorAppValue().equalsIgnoreCase("regiamar")
                                || prefs.getFlavorAppValue().equalsIgnoreCase("devregiamar")) {
                            if (cliente.getRamoAtividade() == 10 && Integer.parseInt(p.getSecao()) != 23) { // Adiciona IPI
                                // Adds 6% IPI, for example 100.0 becomes 106.0.
                                price = pr.getPreco() + ((pr.getPreco() * 6) / 100);
                                Log.w("Price", "Price.........................." + price);
                            } else {
                                price = pr.getPreco();  // Não adiciona IPI
                            }
                        } else {
                            // Apenas utiliza o preço definido na lista de preço
                            price = pr.getPreco();
                            Log.w("Price", "Price 2.........................." + price);
                        }
                        priceMin = pr.getPrecoMin();
                        price = pr.getPreco();
                        findPriceListItem = true;
                        break;
                    }
                }
            }
        }

        // The promotion applies only when the filter is on and the promotional price is positive.
        // A zero or null promotional price falls through to the list or product price.
        if (isPromotionFiltered != null && isPromotionFiltered
                && p.getPrecoPromocional() != null && p.getPrecoPromocional() > 0) {
            price = p.getPrecoPromocional();
            priceMin = p.getPrecoPromocionalMin();
        } else if (!findPriceListItem) {
            price = p.getPreco();
            priceMin = p.getPrecoMin();
        }

        if (prefs.getEnableCustomerAutoDiscountFunctionality() && pedidoClienteDesconto != null && pedidoClienteDesconto > 0){
            // The discount is a percentage. With 5, a price of 100.0 becomes 95.0, and the minimum
            // price is reduced the same way.
            price = price  - (price * (pedidoClienteDesconto / 100));
            priceMin = priceMin - (priceMin * (pedidoClienteDesconto / 100));
        }

        if (!min) {
            return price;
        }

        return priceMin;
    }

    // Busca o desconto na tabela DESCONTO_MULTI (grupo e desconto iniciam em 1)
    public Float selecionaDescontoDaTabelaRegiamarFinal(int grupo, int desconto){
        // Both indexes start at 1, so grupo 1, desconto 1 reads [0][0]. Values below 1 or past the
        // table size throw ArrayIndexOutOfBoundsException.
        return DESCONTO_MULTI[grupo -1][desconto - 1];
    }
}
