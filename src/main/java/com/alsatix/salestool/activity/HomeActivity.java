/*
 * Drives the app's home screen: onCreate fills the user, date and last-sync labels, configures
 * Velocity and Crashlytics, and wires buttons that open other screens or start dialogs. A branch
 * picked in showFilialDialog is kept in filialEscolhida, filialSelecionada and filialFlag. The
 * new-order and product buttons refuse to proceed until filialFlag is above zero. Picking a branch
 * also starts SyncUpdateStock, which fetches remote stock rows in the background and saves changed
 * product stock locally. The sync dialog first asks SyncService to authorize the device, then runs
 * an upload, a download, both in sequence, or a stock refresh, with orientation locked and the
 * screen kept on until the run ends.
 */
package com.alsatix.salestool.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.alsatix.salestool.ApplicationManager;
import com.alsatix.salestool.R;
import com.alsatix.salestool.entity.Filial;
import com.alsatix.salestool.entity.FilialVendedor;
import com.alsatix.salestool.entity.Pedido;
import com.alsatix.salestool.entity.PedidoTipo;
import com.alsatix.salestool.entity.Produto;
import com.alsatix.salestool.entity.ProdutoEstoque;
import com.alsatix.salestool.entity.User;
import com.alsatix.salestool.service.HttpHandler;
import com.alsatix.salestool.service.SyncEntity;
import com.alsatix.salestool.service.SyncService;
import com.alsatix.salestool.service.SyncServiceResponseHandler;
import com.alsatix.salestool.util.DateUtil;
import com.alsatix.salestool.util.DeviceUtil;
import com.alsatix.salestool.util.Preferences;
import com.alsatix.salestool.util.SimpleAlert;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.parse.ParseAnalytics;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.apache.velocity.app.Velocity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All selection state lives in plain fields and savedInstanceState is not read, so a recreated
 * instance starts with no branch chosen and filialFlag at zero.
 */
public class HomeActivity extends AppCompatActivity  {
    private Preferences prefs;
    private TextView tvTitle;
    private TextView tvDate;
    private TextView tvLastSync;
    private TableRow trCaixa;
	/**
	 * Names of SyncEntity values whose download step reported failure. A fresh list is made at the
	 * start of each download, so errors from an earlier run do not carry over.
	 */
	private ArrayList<String> syncStatusErrorList;
    /**
     * Custom order types offered in the last order-type dialog, kept as a field so the index the
     * item click receives maps back to the same PedidoTipo.
     */
    private List<PedidoTipo> listaPedidoTipoCustomizado;

    /**
     * Numeric form of the chosen branch code, parsed in showFilialDialog and sent as the
     * cod_filial query value by SyncUpdateStock.
     */
    private int filialSelecionada;

    /**
     * Zero until a branch is picked, then set to 1 by filialFlagMethod. The order, product and
     * stock actions each check for a value above zero.
     */
    private int filialFlag;
    /**
     * Parenthesized, comma-separated branch list built in showTipoPedidoDialog and handed to
     * PedidoTipo.getByCodeFilial.
     */
    private StringBuilder builders;

    private Button btFilial;
    /**
     * Branch code the user chose, as text. It is cleared when the branch dialog opens and filled
     * when an item is tapped, then read by the product list, the order-type filter and the order
     * intent.
     */
    private StringBuilder filialEscolhida = new StringBuilder();


    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
        Button bt = (Button) findViewById(R.id.homeBtRelatorio);
        setupVelocity();

        ApplicationManager.getInstance().checkLocationServiceForLoggedUser();

        // Analytics failures are printed and swallowed, so they cannot stop the home screen from
        // opening.
        try {
            ParseAnalytics.trackAppOpenedInBackground(getIntent());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        prefs = new Preferences(this);
        // The stored user is read without a null check, so this screen expects a user to have been
        // saved at login.
        User loggedUser = prefs.getUser();
        tvTitle = (TextView) findViewById(R.id.homeTvTitle);
        tvTitle.setText("Usuário: " + loggedUser.getName());

        tvDate = (TextView) findViewById(R.id.homeTvDate);

        tvDate.setText("Data: " + DateUtil.parseFromDate(new Date(), "dd/MM/yyyy"));

        tvLastSync = (TextView) findViewById(R.id.homeTvLastSync);

        // Shows the stored last sync time, or N/D when none is stored. onResume repeats this so
        // the label catches up after a sync.
        if (prefs.getLastSyncDate() != null){
            tvLastSync.setText("Última Sincronização: " + DateUtil.formataDateTime(prefs.getLastSyncDate()));
        } else {
            tvLastSync.setText("Última Sincronização: N/D");
        }

        String userIdentifier = loggedUser.getUsername();
        
        // Crash reports are tagged with the username alone, or as username@hostname when a default
        // hostname is configured, e.g. u1@host1 for user u1.
        if (Preferences.getDefaultHostname() != null) {
        	userIdentifier += "@" + Preferences.getDefaultHostname();
        }
        
        Crashlytics.setUserIdentifier(userIdentifier);

        Button btClientes = (Button) findViewById(R.id.homeBtClientes);
        btClientes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(HomeActivity.this, ClientesActivity.class);
				// The ACTION extra tells ClientesActivity to open in its view mode.
				intent.putExtra(ClientesActivity.ACTION,
						ClientesActivity.ACTION_VIEW);
				startActivity(intent);
			}
        });

        Button btNovoPedido = (Button) findViewById(R.id.homeBtNovoPedido);
        Log.e("L122","btNovoPedido CLICADO.");
        btNovoPedido.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {

                    // Checks run in order. A branch must be chosen, and creating orders must not
                    // be blocked by the order-update-from-client setting. Integrated accounts then
                    // go straight to a plain order, while others choose a type.
                    if(filialFlag <= 0){
                        SimpleAlert.showSimpleAlert(HomeActivity.this, "Atenção", "Filial não Selecionada! ", "Continuar");
                    }else{
                        System.out.println("===================================> HomeActivit L111" + prefs.getEnableOrderUpdateFromClientFunctionality()) ;
                        if (prefs.getEnableOrderUpdateFromClientFunctionality()){

                            SimpleAlert.showSimpleAlert(HomeActivity.this, "Atenção!", "Você não pode criar novos pedidos.", "Continuar");

                        }else{
                            if (prefs.isIntegration()) {

                                Intent intent = new Intent(HomeActivity.this, PedidoActivity.class);
                                // Type p is the plain order; the dialog path in
                                // showTipoPedidoDialog can also send v.
                                intent.putExtra(PedidoActivity.TIPO_PEDIDO, "p");

                                startActivity(intent);
                            } else {

                                showTipoPedidoDialog();

                            }
                        }


                    }
				}
		});

        btFilial = (Button) findViewById(R.id.homeBtFilial);

        btFilial.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
                System.out.println("===================================> HomeActivit L154 BTFILIAL " + prefs.getEnableOrderUpdateFromClientFunctionality());
                // Opening the branch list also clears the previous choice; see showFilialDialog.
                showFilialDialog();
			}
		});

        Button btSync = (Button) findViewById(R.id.homeBtSincronizar);
        btSync.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
                // Sync is offered only when an active network reports connected, since the dialog
                // begins with a device authorization request.
                if (!isNetworkAvailable()) {
                    SimpleAlert.showSimpleAlert(HomeActivity.this, "Atenção", "Sem Conexão", "Continuar");
                } else {
                    showTipoSyncDialog();
                }
			}
		});

        Button btPedidos = (Button) findViewById(R.id.homeBtPedidos);
        btPedidos.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(HomeActivity.this, PedidoListaActivity.class);
				startActivity(intent);
			}
		});
        Button btProducts = (Button) findViewById(R.id.homeBtProducts);
        btProducts.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {

                // Products are listed for the chosen branch, whose code text is passed as the
                // filialEscolhida extra.
                if(filialFlag <= 0){
                    SimpleAlert.showSimpleAlert(HomeActivity.this, "Atenção", "Filial não Selecionada! ", "Continuar");
                }else{
                    Log.e("Intent", "Produto Lista Filial Escolhida: " + String.valueOf(filialEscolhida));
                    Intent intent = new Intent(HomeActivity.this, ProdutosActivity.class);
                    intent.putExtra(ProdutosActivity.ACTION,
                            ProdutosActivity.ACTION_LIST);
                    intent.putExtra("filialEscolhida", "" +  String.valueOf(filialEscolhida));
                    startActivity(intent);
                }
			}
		});

        Button btCatalog = (Button) findViewById(R.id.homeBtCatalog);
        btCatalog.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this, CatalogListActivity.class);
                startActivity(intent);
            }
        });

        Button btCaixa = (Button) findViewById(R.id.homeBtCaixa);

        btCaixa.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                    Intent intent = new Intent(HomeActivity.this, CaixasActivity.class);
                    startActivity(intent);
            }
        });

        Button btReports = (Button) findViewById(R.id.homeBtRelatorio);
        // The report button is wired only when the current layout contains it.
        if (btReports != null) {
        	btReports.setOnClickListener(new OnClickListener() {
        		@Override
        		public void onClick(View v) {
        			Intent intent = new Intent(HomeActivity.this, RelatorioFormActivity.class);
        			startActivity(intent);
        		}
        	});
        }



        // The cashier button is hidden unless the cashier feature is enabled in preferences.
        if (!prefs.getEnableCashierFunctionality()) {
            btCaixa.setVisibility(View.GONE);
        }
	}



    /**
     * Returns true only when an active network exists and reports connected; a missing active
     * network counts as offline.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

	/**
	 * Refreshes the last-sync label. Sync callbacks store a new date in preferences but do not
	 * touch the label themselves.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if (prefs.getLastSyncDate() != null){
            tvLastSync.setText("Última Sincronização: " + DateUtil.formataDateTime(prefs.getLastSyncDate()));
        } else {
            tvLastSync.setText("Última Sincronização: N/D");
        }
    }

    /**
     * Starts PedidoActivity by one of three routes. With the order-type feature on, the user picks
     * a custom PedidoTipo filtered by the chosen branch. Otherwise, if the default warehouse has
     * products with stock, a dialog offers plain (p) or ready-delivery (v) orders. With no such
     * stock, a plain order starts at once. One intent serves every route, and its extras are added
     * just before each start.
     */
    private void showTipoPedidoDialog() {
        final Intent intent = new Intent(HomeActivity.this, PedidoActivity.class);

        // Stock rows are loaded up front, but they are only consulted in the non-custom branch
        // below.
        List<ProdutoEstoque> listaEstoque = ProdutoEstoque.findAllWithStock(prefs.getDefaultEstoque());

        if (prefs.getEnableOrderTypeFunctionality()) {

            List<PedidoTipo> list = PedidoTipo.getAll();


            // With no custom types stored locally, only a notice is shown and no order starts.
            if(list.size() == 0) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Nenhum Tipo de Pedido Customizado foi sincronizado!")
                        .setCancelable(false)
                        .setPositiveButton("OK", null);
                AlertDialog alert = builder.create();

                alert.show();

            } else {

                List<FilialVendedor> listFilialVendedor = new ArrayList<>();

                Log.e("prefsUser"," prefsUser.................................... " + prefs.getUser().getUsername());
                String userName = prefs.getUser().getUsername();
                // Seller-branch rows are looked up by the logged user's username, the same query
                // showFilialDialog uses.
                listFilialVendedor = FilialVendedor.getAllFilialsVend(userName);

                // Builds "(cod)" with the branch codes of the seller that match the selected branch
                builders = new StringBuilder();
                builders.append("(");

                // ii counts the codes written so far, so commas go only between codes. With seller
                // codes 3, 5, 3 and chosen branch 3 the result is (3,3). With no match it is ().
                int ii = 0;
                for (FilialVendedor fv : listFilialVendedor) {
                    if(filialEscolhida.toString().equals(fv.getCod_filial())) {
                        String codFilial = fv.getCod_filial();

                        // An empty code can match only when no branch text is set; skipping it
                        // keeps the list at ().
                        if (!codFilial.isEmpty()) {
                            if (ii == 0) {
                                builders.append(codFilial);
                            } else {
                                builders.append("," + codFilial);
                            }
                            ii++;
                        }
                    }
                }

                builders.append(")");
                Log.e("builder","builder.............. " + builders.toString());
                Log.e("filialEscolhida","filialEscolhida.............. " + filialEscolhida);

                // Options are built in the same order as the returned list, so the index i given
                // to the click listener selects the matching PedidoTipo.
                listaPedidoTipoCustomizado = PedidoTipo.getByCodeFilial(builders);
                CharSequence[] options = new CharSequence[listaPedidoTipoCustomizado.size()];
                for (int i = 0; i < listaPedidoTipoCustomizado.size(); i++) {
                    options[i] = listaPedidoTipoCustomizado.get(i).getDescricao();
                }

                AlertDialog.Builder builder3 = new AlertDialog.Builder(this);

                builder3.setTitle("Selecione um Tipo de Pedido")
                        .setNegativeButton("Cancelar", null)
                        .setItems(options, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                PedidoTipo r = listaPedidoTipoCustomizado.get(i);
                                // PedidoActivity receives the custom type code and the branch text
                                // instead of the p/v TIPO_PEDIDO extra.
                                intent.putExtra(PedidoActivity.TIPO_PEDIDO_CUSTOMIZADO, r.getCodigo());

                                intent.putExtra(PedidoActivity.FILIAL, filialEscolhida.toString());

                                startActivity(intent);
                            }
                        });

                builder3.create().show();

            }

        } else {

            // Ready-delivery is offered only when the default warehouse has at least one product
            // with stock.
            if (listaEstoque.size() > 0) {
                LayoutInflater li = LayoutInflater.from(getApplicationContext());
                View dialogView = li.inflate(R.layout.dialog_tipo_pedido, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setView(dialogView);
                builder.setNegativeButton("Cancelar", null);

                // The dialog is created before the buttons are wired, so each button can dismiss
                // it before starting the order.
                final AlertDialog dialog = builder.create();
                dialog.show();

                Button btPedido = (Button) dialogView.findViewById(R.id.dialogTipoPedidoBtPedido);
                btPedido.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                        intent.putExtra(PedidoActivity.TIPO_PEDIDO, "p");
                        startActivity(intent);
                    }
                });

                Button btProntaEntrega = (Button) dialogView.findViewById(R.id.dialogTipoPedidoBtProntaEntrega);
                // Without a default warehouse, which the sync authorization stores, the
                // ready-delivery button is disabled and only plain orders can be chosen.
                if (prefs.getDefaultEstoque() == null) {
                	btProntaEntrega.setEnabled(false);
                }
                btProntaEntrega.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                        intent.putExtra(PedidoActivity.TIPO_PEDIDO, "v");
                        startActivity(intent);
                    }
                });
            } else {
                // With no stocked product, the plain type is used without asking.
                intent.putExtra(PedidoActivity.TIPO_PEDIDO, "p");
                startActivity(intent);
            }
        }
    }


    //Sync update stock.

    private class SyncUpdateStock extends AsyncTask<String, Void, String>{

        /**
         * Background refresh of local product stock for the branch in filialSelecionada. success
         * is written in doInBackground and read in onPostExecute, which AsyncTask runs afterwards
         * on the UI thread.
         */
        boolean success = false;

        /**
         * Created with the task, so the dialog shown in onPreExecute is the one dismissed in
         * onPostExecute.
         */
        final ProgressDialog progressDialog = new ProgressDialog(HomeActivity.this);


        @Override
        protected void onPreExecute() {
            super.onPreExecute();


            progressDialog.setCanceledOnTouchOutside(false);
            // Back can cancel the spinner but a touch outside cannot. Cancelling only hides it,
            // and the task keeps running.
            progressDialog.setCancelable(true);
            progressDialog.setMessage("Atualizando estoque...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setProgress(0);
            progressDialog.show();

        }

        @Override
        protected String doInBackground(String... urls) {
            // Stays null unless the branch check or a full parse sets it; onPostExecute treats
            // null as the generic failure.
            String resp = null;

            // Creating service handler class instance
            HttpHandler sh = new HttpHandler();


            StringBuilder builder = new StringBuilder();
            // The branch number becomes the query value, e.g. filialSelecionada 12 gives
            // cod_filial=12.
            builder.append(filialSelecionada+"");

            // Without a chosen branch, no request is made and a marker text is returned that
            // onPostExecute recognizes.
            if (filialFlag <= 0){
                resp = "Filial não Selecionada";
            } else {

                Log.e("URL-STOCK", "URL UPDATE STOCK::: " + "https://" + prefs.getFlavorAppValue() + ".stock-server.example/API/android/app/connection_amazon/curlStockPrice.php?cod_filial=" + builder);

                // Making a request to url and getting response
                String jsonStr = sh.makeServiceCall("https://" + prefs.getFlavorAppValue() + ".stock-server.example/API/android/app/connection_amazon/curlStockPrice.php?cod_filial=" + builder);

                // A null body leaves resp null and success false, so onPostExecute shows the
                // generic failure alert.
                if (jsonStr != null) {
                    try {
                        // The body must be a JSON array of objects. Rows without cod_produto, or
                        // with a null one, are skipped.
                        JSONArray listStockPrice = new JSONArray(jsonStr);

                        for (int i = 0; i < listStockPrice.length(); i++) {
                            JSONObject obj = listStockPrice.getJSONObject(i);

                            if (obj.has("cod_produto") && !obj.isNull("cod_produto")) {

                                // Products not found locally are ignored, and only products whose
                                // stored stock differs from the remote value are saved.
                                Produto prod = Produto.findByCode(String.valueOf(obj.getString("cod_produto")));

                                // Remote stock may use a decimal comma: 12,5 becomes 12.5 before
                                // parsing. A row with no stock field raises JSONException, caught
                                // below, so rows saved before it stay saved while success stays
                                // false.
                                if (prod != null && prod.getStock() != Double.valueOf(obj.getString("stock").replace(",", "."))) {
                                    Log.i("ATUALIZADO", "cod::: " + prod.getCode() + "  stcok SQLITE: " + prod.getStock() + " - STOCK ONLINE: " + Double.valueOf(obj.getString("stock").replace(",", ".")));
                                    prod.setStock(Double.valueOf(obj.getString("stock").replace(",", ".")));
                                    prod.save();
                                }
                            }
                        }

                        success = true;
                        // The returned text only matters to onPostExecute through success; the
                        // array content itself is not shown.
                        resp = listStockPrice.toString();

                    } catch (final JSONException e) {
                        success = false;
                        e.printStackTrace();
                    }
                }
            }
            return resp;
        }

        @Override
        protected void onPostExecute(String result) {


            // There are three outcomes: saved, no branch chosen (the marker text from
            // doInBackground), or any other failure. Each one dismisses the spinner before its
            // alert.
            if(success) {
                progressDialog.dismiss();

                SimpleAlert.showSimpleAlert(HomeActivity.this, "Concluído", "Sincronização concluída!", "Continuar");

            } else if("Filial não Selecionada".equals(result)) {
                progressDialog.dismiss();

                SimpleAlert.showSimpleAlert(HomeActivity.this, "Atenção", "Filial não Selecionada! ", "Continuar");
            } else {
                progressDialog.dismiss();

                SimpleAlert.showSimpleAlert(HomeActivity.this, "Incompleto", "Algo de errado aconteceu, tente novamente ou contate o suporte para mais informações!", "Continuar");
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Lists the branches this user may sell for and records the choice. Each FilialVendedor row
     * for the username is matched against Filial rows with the same code, so a branch appears only
     * if it exists in both tables, once per seller row naming it. Tapping a branch stores it,
     * marks a branch as chosen and immediately starts a stock refresh for it.
     */
    private void showFilialDialog() {

        filialEscolhida.capacity();
        // The previous choice is cleared before the list shows. Cancelling therefore leaves the
        // chosen text empty while filialFlag keeps any earlier value.
        filialEscolhida.delete(0, filialEscolhida.length());

        List<Filial> listaFilial = new ArrayList<>();
        List<FilialVendedor> listFilialVendedor = new ArrayList<>();



        Log.e("prefsUser"," prefsUser.................................... " + prefs.getUser().getUsername());
        String userName = prefs.getUser().getUsername();
        listFilialVendedor = FilialVendedor.getAllFilialsVend(userName);

        for (FilialVendedor fv :listFilialVendedor) {
            String fvStr = fv.getCod_filial();
            Log.e("fvStr"," fvStr.................................... " + fvStr);

                List<Filial> listF = Filial.getAllFilials(fvStr);

                for (Filial f : listF) {
                    // Only exact code matches are kept from the rows getAllFilials returns for
                    // this code.
                    if (fv.getCod_filial().equals(f.getCod_filial())) {

                        Log.e("FOR", "FILIAL F.getCod_filial(): " +  f.getCod_filial());
                        listaFilial.add(f);
                    }
                }
        }
        Log.e("Filial","list.............................. " + listaFilial.toString());

        // When no branch is in both tables, only a notice appears and the chosen branch stays
        // cleared.
        if(listaFilial.size() == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Nenhum Tipo de Filial sincronizado!")
                    .setCancelable(false)
                    .setPositiveButton("OK", null);
            AlertDialog alert = builder.create();

            alert.show();
        } else {




            // The list shows branch codes, not names, and the tapped code text is what every later
            // step uses.
            CharSequence[] options = new CharSequence[listaFilial.size()];
            for (int i = 0; i < listaFilial.size(); i++) {
                options[i] = listaFilial.get(i).getCod_filial();
            }

            AlertDialog.Builder builder2 = new AlertDialog.Builder(this);

                builder2.setTitle("Selecione A Filial")
                    .setNegativeButton("Cancelar", null)
                    .setItems(options, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Appending to the just-cleared builder makes it hold exactly the
                            // tapped code.
                            filialEscolhida.append(options[i]);
                            btFilial.setText("Selecionado Filial: " + options[i]);

                            // The code must be numeric. Code 12 becomes 12, while a code with
                            // letters makes parseInt throw NumberFormatException here.
                            filialSelecionada = Integer.parseInt(options[i].toString());
                            filialFlagMethod();

                            //Atualiza estoque
                            Log.e("1-Estoque.","Atualizando Estoque............................");
                            // An AsyncTask instance can execute only once, so a new task is
                            // created for each branch choice.
                            SyncUpdateStock syncUpdateStock = new SyncUpdateStock();
                            syncUpdateStock.execute();
                        }
                    });
                    AlertDialog listaFilialDialog = builder2.create();
                    listaFilialDialog.show();
        }
}


	/**
	 * Shows the app version and device ID. Any failure, such as the package lookup throwing, is
	 * shown as an error alert instead of the dialog.
	 */
	public void showAboutDialog() {
		try {
			View dialogView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_about, null);
	
			AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
			builder.setView(dialogView);
	
			TextView tvVersion = (TextView) dialogView.findViewById(R.id.dialogAboutTvVersion);
			TextView tvDeviceId = (TextView) dialogView.findViewById(R.id.dialogAboutTvDeviceId);
	
			PackageInfo pInfo = HomeActivity.this.getPackageManager().getPackageInfo(getPackageName(), 0);
	
			tvDeviceId.setText("ID: " + DeviceUtil.getDeviceID(this));
			tvVersion.setText("Versão: " + pInfo.versionName);

			builder.setPositiveButton("Fechar", null);

            AlertDialog dialog = builder.create();
            dialog.show();
		} catch (Exception ex) {
			SimpleAlert.showErrorAlert(HomeActivity.this, "Erro ao abrir dialog: " + ex.getLocalizedMessage());
		}
	}

	/**
	 * After the user confirms, opens the store details page for this package name through a
	 * market: URI.
	 */
	public void showUpdateDialog() {
        final String appName = getPackageName();

        AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
        builder.setTitle("Atualização");
        builder.setMessage("Tem certeza que deseja verificar se o aplicativo possui atualização?");
        builder.setPositiveButton("Verificar", new DialogInterface.OnClickListener() {
  	      	public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName)));
  	      		dialog.dismiss();
  	      	}
        });

        builder.setNegativeButton("Cancelar", null);

        AlertDialog dialog = builder.create();
        dialog.show();
	}

    /**
     * Offers upload, download, full sync and stock refresh through one shared listener. Every
     * choice first calls setSyncFlags and asks SyncService.syncDevice whether this device is
     * authorized. Only an authorized answer runs the chosen action, and the warehouse it returns
     * becomes the default stock location. An unauthorized answer logs the user out.
     */
    private void showTipoSyncDialog() {

        // One SyncService serves the authorization call and whichever sync follows it.
        final SyncService service = new SyncService(this);

        View dialogView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_tipo_sync, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
        builder.setView(dialogView);
        builder.setNegativeButton("Cancelar", null);

        final AlertDialog dialog = builder.create();
        dialog.show();

        final Button btnUpload = (Button) dialogView.findViewById(R.id.dialogTipoSyncBtUpload);
        final Button btnSync = (Button) dialogView.findViewById(R.id.dialogTipoSyncBtSync);
        final Button btnDownload = (Button) dialogView.findViewById(R.id.dialogTipoSyncBtDownload);

        // This button is found through the dialog, whose content exists once show() has run above,
        // while the other three come from the inflated view.
        final Button btnUpdate = (Button) dialog.findViewById(R.id.dialogTipoSyncBtSyncSotck);
        
        OnClickListener buttonClickListener = new OnClickListener() {
			@Override
			public void onClick(final View view) {
				dialog.dismiss();

                // Orientation is locked and the screen kept on before any network work; the sync
                // methods call unsetSyncFlags when they finish.
                setSyncFlags();

                // Download alone is refused while unsent offline orders of type v exist for this
                // user. The alert points to sending them or using the full sync, and no
                // authorization request is made.
                if (view.equals(btnDownload)) {
                    String userID = null;

                    // Integrated accounts look up orders by seller id; others use the default user
                    // id from preferences.
                    if (prefs.isIntegration()) {
                        userID = prefs.getUser().getSellerId();
                    } else {
                        userID = prefs.getDefaultUserId();
                    }


                    
                    List<Pedido> l = Pedido.findByStatus("offline", userID);
                    
                    for (Pedido p : l) {
                    	if (p.getTipo().equals("v")) {
                    		SimpleAlert.showSimpleAlert(HomeActivity.this, "Atenção", "Existem pedidos do tipo 'Pronta Entrega' que ainda não foram enviados. "
                    				+ "Para continuar com esta opção é necessário enviar estes pedidos ou selecione a opção 'Enviar e Receber' "
                    				+ "para sincronizar todas as informações.", "Continuar");
                    		return;
                    	}
                    }
                }

				// This progress dialog covers only the authorization call, and each outcome below
				// dismisses it before moving on.
				final ProgressDialog pgDialog = ProgressDialog.show(HomeActivity.this, "Verificando...", "");

				service.syncDevice(new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] response) {
						try {
							JSONObject obj = new JSONObject(new String(response));
							Log.d("DATA", obj.toString());

                            // A missing or false authorized field counts as not authorized. The
                            // warehouse field is required: if it is absent, getString throws and
                            // the catch below reports error (1).
                            if (!obj.isNull("authorized") && obj.getBoolean("authorized")) {
								pgDialog.dismiss();

                                prefs.setDefaultEstoque(obj.getString("warehouse"));

								// The tapped view decides the action, since the same listener
								// object serves all four buttons.
								if (view.equals(btnUpload)) {
									syncUpload(service);
								} else if (view.equals(btnDownload)) {
                                    syncDownload(service);
                                    Log.e("btnDownload","btnDownload.....................");
								} else if (view.equals(btnSync)) {
									syncAll(service);
								} else if (view.equals(btnUpdate)) {
                                    Log.e("Estoque.","Estoque............................");

									// One flavor refreshes stock with SyncUpdateStockFilial, which
									// filters by the logged user's branch. Every other flavor uses
									// SyncUpdateStock with the branch chosen on this screen.
									if (!prefs.getFlavorAppValue().equals("neosimportadora")) {
                                        Log.e("1-Estoque.","Atualizando Estoque............................");
										SyncUpdateStock syncUpdateStock = new SyncUpdateStock();
                                        syncUpdateStock.execute();

									} else {
                                        Log.e("2-Estoque.","Atualizando Estoque............................");

										SyncUpdateStockFilial syncUpdateStockFilial = new SyncUpdateStockFilial();
                                        syncUpdateStockFilial.execute();

									}
                                }
                            } else {
								pgDialog.dismiss();
								
								SimpleAlert.showErrorAlert(HomeActivity.this, "Este dispositivo ainda está inativo. Entre em contato com o administrador do sistema.");
								
								// The stored user is cleared and this screen finished before login
								// opens, so back does not return here.
								prefs.clearUser();
								finish();
								
                                startActivity(new Intent(HomeActivity.this, LoginActivity.class));
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
							pgDialog.dismiss();
							
							SimpleAlert.showErrorAlert(HomeActivity.this, "Erro ao verificar dispositivo (1). \n" + ex.getLocalizedMessage());
                        }
                    }

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
						error.printStackTrace();
						pgDialog.dismiss();
						
						// The failure body is read as JSON for a message field. A null or non-JSON
						// body lands in the catch, which reports no connection (4).
						try {
							JSONObject obj = new JSONObject(new String(response));
							
							if (obj.has("message")) {
								SimpleAlert.showErrorAlert(HomeActivity.this, "Erro ao verificar dispositivo (2). \n" + obj.getString("message"));
							} else {
								SimpleAlert.showErrorAlert(HomeActivity.this, "Erro ao verificar dispositivo (3). \n" + error.getLocalizedMessage());
							}
						} catch (Exception ex) {
							ex.printStackTrace();
							SimpleAlert.showErrorAlert(HomeActivity.this, "Sem conexão no dispositivo (4). \n");
						}
					}
				});
			}
		};
		
		btnUpload.setOnClickListener(buttonClickListener);
		btnDownload.setOnClickListener(buttonClickListener);
		btnSync.setOnClickListener(buttonClickListener);
        btnUpdate.setOnClickListener(buttonClickListener);
    }

    /**
     * Locks portrait and keeps the screen on, so a rotation does not recreate the activity while
     * sync callbacks still refer to this instance.
     */
    public void setSyncFlags() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Undoes setSyncFlags: orientation follows the sensor again and the screen may turn off.
     */
    public void unsetSyncFlags() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.home, menu);

        // The settings item is always hidden. The update item is hidden when the
        // config_show_button_version resource is false.
        MenuItem itemSettings = menu.findItem(R.id.action_settings);
        itemSettings.setVisible(false);

        try{
            Boolean checkShowUpdateButton = getResources().getBoolean(R.bool.config_show_button_version);

            if(!checkShowUpdateButton){
                MenuItem itemUpdate = menu.findItem(R.id.action_update);

                itemUpdate.setVisible(false);
            }

        } catch (Exception e){
            // A failed resource lookup is logged, and the menu is still shown.
            Log.e("checkShowUpdateButton", e.getMessage());
        }
        return true;
    }

	/**
	 * Handled items return true, and unknown ids go to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_settings) {
            Intent intent = new Intent(HomeActivity.this, ConfiguracoesActivity.class);
            startActivity(intent);
        } else if (id == R.id.action_sair) {
        	logout();
        } else if (id == R.id.action_sobre) {
        	showAboutDialog();
        } else if (id == R.id.action_update) {
        	showUpdateDialog();
        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
	}

    /**
     * Makes Velocity load templates from Android resources through AndroidResourceLoader, giving
     * it the Resources object and the package name. init() comes last because the properties are
     * read at initialization.
     */
    private void setupVelocity() {
        Velocity.setProperty("resource.loader", "android");
        Velocity.setProperty("android.resource.loader.class", "com.alsatix.salestool.velocity.AndroidResourceLoader");
        Velocity.setProperty("android.content.res.Resources", getResources());
        Velocity.setProperty("packageName", "com.alsatix.salestool");

        Velocity.init();
    }

	/**
	 * Uploads in two steps. uploadVerifyStock runs first, and only when its onFinish finds
	 * flagNoStock() false does upload send clients and orders. When the flag is true, nothing is
	 * sent and the user is told an order holds a product without stock.
	 */
	public void syncUpload(final SyncService service) {
		try {
            final ProgressDialog progressDialog = new ProgressDialog(HomeActivity.this);
            
            service.uploadVerifyStock(new SyncServiceResponseHandler() {

                @Override
                public void onFinish() {

                    Log.e("ERRFLAG...", "service.flagNoStock()............... " + service.flagNoStock());
                    // flagNoStock is read after verification finishes, so it reflects that run.
                    if(service.flagNoStock() != true) {

                        service.upload(new SyncServiceResponseHandler() {
                            @Override
                            public void onFinish() {
                                SimpleAlert.showSimpleAlert(HomeActivity.this, "Concluído", "Sincronização concluída!", "Continuar");
                                progressDialog.dismiss();
                                unsetSyncFlags();
                            }

                            @Override
                            public void onStartOperation(SyncEntity entity) {
                                switch (entity) {
                                    case UPLOAD_CLIENTES:
                                        // Message changes are posted with runOnUiThread, so they
                                        // reach the dialog from whatever thread calls this
                                        // handler.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                progressDialog.setMessage("Enviando clientes...");
                                            }
                                        });

                                        break;
                                    case UPLOAD_PEDIDOS:
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                progressDialog.setMessage("Enviando pedidos...");
                                            }
                                        });

                                        break;
                                }
                            }

                            @Override
                            public void onProgress(SyncEntity entity, int operations, int completed) {
                                // Integer math happens before the float conversion: 3 of 8 done
                                // gives 300 / 8 = 37, so progress is a whole percent rounded down.
                                float progress = (completed * 100) / operations;

                                progressDialog.setProgress(Math.round(progress));
                            }

                            @Override
                            public void onFinishOperation(SyncEntity entity, Boolean status) {

                            }
                        });

                    } else {

                        SimpleAlert.showSimpleAlert(HomeActivity.this, "Não enviado", "Produto em pedido sem estoque!", "Revisar pedido");
                        progressDialog.dismiss();

                    }
                }

                // The verification handler's step callbacks only dismiss the dialog; the decision
                // is made in onFinish.
                @Override
                public void onStartOperation(SyncEntity entity) {
                    Log.e("Teste", "Teste onStartOperation: " );
                    progressDialog.dismiss();
                }

                @Override
                public void onProgress(SyncEntity entity, int operations, int completed) {
                    Log.e("Teste", "Teste onProgress: " );
                    progressDialog.dismiss();
                }

                @Override
                public void onFinishOperation(SyncEntity entity, Boolean status) {
                    Log.e("Teste", "Teste onFinishOperation: " );
                    progressDialog.dismiss();
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
	}

	/**
	 * Downloads every entity through getData, which declares InterruptedException. Each finished
	 * entity adds a fixed step to the bar, and failed ones are named. onFinish saves the last sync
	 * date whether or not some entities failed, then shows errors or success on the UI thread.
	 */
	public void syncDownload(final SyncService service) {
        
        try {
            
            final ProgressDialog progressDialog = new ProgressDialog(HomeActivity.this);
            progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setTitle("Recebendo dados...");
			progressDialog.setIndeterminate(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

            progressDialog.setCanceledOnTouchOutside(false);

			progressDialog.show();

			syncStatusErrorList = new ArrayList<String>();

            service.getData(new SyncServiceResponseHandler() {
                @Override
                public void onStartOperation(SyncEntity entity) {
                    // no need to call
                }

                @Override
                public void onProgress(SyncEntity entity, int operations, int completed) {
                    // no need do override
                }

                @Override
                public void onFinishOperation(SyncEntity entity, Boolean status) {
                    
                    if (!status) {
						syncStatusErrorList.add(entity.name());
					}

                    // The step size depends on the account type: integrated accounts add 11 per
                    // entity, others 8. For example, nine steps of 11 reach 99.
                    int progressVar = 0;

                    if (prefs.isIntegration()) {
                        progressVar = 11;
                    } else {
                        progressVar = 8;
                    }

                    progressDialog.setProgress(progressDialog.getProgress() + progressVar);
                    
                }

                @Override
                public void onFinish() {
                    prefs.setLastSyncDate(new Date());

					HomeActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
						progressDialog.dismiss();

                        String listErrors = "";

                            if (syncStatusErrorList.size() > 0) {
                                for (String s : syncStatusErrorList) {
                                    // Names are joined with commas: failures A and B give A, B.
                                    listErrors += (!listErrors.isEmpty() ? ", " : "") + s;
                                }
                            }

                            if (!listErrors.isEmpty()) {
                                SimpleAlert.showSimpleAlert(HomeActivity.this, "Incompleto", "A sincronia não foi realizada totalmente para " + listErrors + ". Tente novamente!", "Fechar");
                            } else {
                                // For one flavor, an error-free download is followed by a branch
                                // stock refresh through SyncUpdateStockFilial.
                                if (prefs.getFlavorAppValue().equals("neosimportadora")) {
                                    SyncUpdateStockFilial syncUpdateStockFilial = new SyncUpdateStockFilial();
                                    syncUpdateStockFilial.execute();
                                }

                                SimpleAlert.showSimpleAlert(HomeActivity.this, "Concluído", "Dados recebidos com sucesso!!!", "Continuar");
                            }

                            // Flags are restored here after the result alert, whether or not
                            // errors were reported.
                            unsetSyncFlags();
				}
			});
                }
            });
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
	}

	/**
	 * Sends and then receives on one progress dialog: the upload's onFinish starts getData.
	 * Download steps add 20 each to the bar, so five entities fill it, and the last sync date is
	 * saved when the download finishes.
	 */
	public void syncAll(final SyncService service) {
        try {
            final ProgressDialog progressDialog = new ProgressDialog(HomeActivity.this);
            progressDialog.setCanceledOnTouchOutside(false);

			progressDialog.setTitle("Enviando dados...");
			progressDialog.setMessage("Aguarde...");
			progressDialog.setIndeterminate(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

			progressDialog.show();
            
            service.upload(new SyncServiceResponseHandler() {
				@Override
				public void onStartOperation(SyncEntity entity) {
					switch (entity) {
					case UPLOAD_CLIENTES:
						progressDialog.setMessage("Enviando clientes..." );
						break;
					case UPLOAD_PEDIDOS:
						progressDialog.setMessage("Enviando pedidos..." );
						break;
					}
				}

				@Override
				public void onProgress(SyncEntity entity, int operations, int completed) {
					// Same whole-percent math as in syncUpload.
					float progress = (completed * 100) / operations;

					progressDialog.setProgress(Math.round(progress));
				}

				@Override
				public void onFinishOperation(SyncEntity entity, Boolean status) {
				}

				@Override
				public void onFinish() {
					// Upload finished: the same dialog now follows the download
					progressDialog.setTitle("Recebendo dados...");
					progressDialog.setMessage("Aguarde...");

					try {
            // The error list is reset just before the download, so only its failures are reported.
            syncStatusErrorList = new ArrayList<String>();

						service.getData(new SyncServiceResponseHandler() {
							@Override
							public void onStartOperation(SyncEntity entity) {
								// no need to call
							}

							@Override
							public void onProgress(SyncEntity entity, int operations, int completed) {
								// no need do override
							}

							@Override
							public void onFinishOperation(SyncEntity entity, Boolean status) {
								if (!status) {
                                    syncStatusErrorList.add(entity.name());
								}
								
								progressDialog.setProgress(progressDialog.getProgress() + 20);
							}

							@Override
							public void onFinish() {
								prefs.setLastSyncDate(new Date());

                                HomeActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                        
                        // Exceptions while showing the result are printed and ignored; in that
                        // case unsetSyncFlags is not reached.
                        try {
									progressDialog.dismiss();
									
									String listErrors = "";
									
                                    if (syncStatusErrorList.size() > 0) {
                                        for (String s : syncStatusErrorList) {
                                            listErrors += (!listErrors.isEmpty() ? ", " : "") + s;
										}
										}
										
									if (!listErrors.isEmpty()) {
										SimpleAlert.showSimpleAlert(HomeActivity.this, "Incompleto", "A sincronia não foi realizada totalmente para " + listErrors + ". Tente novamente!", "Fechar");
									} else {
										SimpleAlert.showSimpleAlert(HomeActivity.this, "Concluído", "Sincronização concluída!", "Continuar");
									}
									Log.d("Concluído em: ", "Concluído em............................... " + DateUtil.parseFromDate(new Date(), "dd/MM/yyyy") + " | getLasSyncDate" + DateUtil.formataDateTime(prefs.getLastSyncDate()) );
                                    unsetSyncFlags();

                        } catch (Exception ex) {
									ex.printStackTrace();
								}
                                    }
								});
							}
						});
					} catch (Exception ex) {
						
						ex.printStackTrace();
					}

				}
			});
        } catch (Exception ex) {
            ex.printStackTrace();
        }
	}

	/**
	 * Clears the stored user, finishes this screen and opens login, the same sequence used when
	 * the device is unauthorized.
	 */
	public void logout() {
        prefs.clearUser();
        finish();
        startActivity(new Intent(this, LoginActivity.class));
    }

    /**
     * Marks a branch as chosen after each pick; nothing shown here sets the flag back to zero.
     */
    public void filialFlagMethod() {
        filialFlag = 1;
    System.out.println("filialFlag:::::::::: " + filialFlag);
    }

    private class SyncUpdateStockFilial extends AsyncTask<String, Void, String>{

        /**
         * Like SyncUpdateStock, but it requests all rows without a branch parameter and keeps only
         * rows whose cod_filial equals the logged user's branch code.
         */
        boolean success = false;

        final ProgressDialog progressDialog = new ProgressDialog(HomeActivity.this);


        @Override
        protected void onPreExecute() {
            super.onPreExecute();


            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(true);
            progressDialog.setMessage("Atualizando estoque...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setProgress(0);
            progressDialog.show();

        }

        @Override
        protected String doInBackground(String... urls) {

            // Creating service handler class instance
            HttpHandler sh = new HttpHandler();

            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall("https://" + prefs.getFlavorAppValue() + ".stock-server.example/API/android/app/connection_amazon/curlStockPrice.php");

            // prefs is replaced on this background thread with a new Preferences built from the
            // application context before the user is read.
            prefs = new Preferences(getApplicationContext());
            final User loggedUser =  prefs.getUser();

            Log.e("LOGGEDUSER", "LOGGEDUSER GETFILIAL::: " + loggedUser.getCodFilial());

            Log.e("URL-STOCK", "URL UPDATE STOCK::: " + "https://" + prefs.getFlavorAppValue() + ".stock-server.example/API/android/app/connection_amazon/curlStockPrice.php");

            // A null body skips parsing and returns null, leaving success false.
            if (jsonStr != null) {
                try {

                    final JSONArray listStockPrice = new JSONArray(jsonStr);

                    for (int i = 0; i < listStockPrice.length(); i++) {
                        final JSONObject obj = listStockPrice.getJSONObject(i);


                        Log.e("userGetFilial", "userGetFilial::: " + loggedUser.getCodFilial());
                        Log.e("jsonGetURLFilial", "jsonGetURLFilial:::: " + obj.getString("cod_filial"));

                        // Every row must have cod_filial. A row without it throws JSONException,
                        // caught below, which ends the update with earlier saves kept.
                        if (loggedUser.getCodFilial().equals(obj.getString("cod_filial"))){
                            if(obj.has("cod_produto") && !obj.isNull("cod_produto")) {

                                Produto prod = Produto.findByCode(String.valueOf(obj.getString("cod_produto")));

                                // Stock is compared and saved as in SyncUpdateStock, with decimal
                                // commas replaced before parsing.
                                if (prod != null && prod.getStock() != Double.valueOf(obj.getString("stock").replace(",","."))) {
                                    Log.i("ATUALIZADO", "cod::: " + prod.getCode() + "  stcok SQLITE: " + prod.getStock() + " - STOCK ONLINE: " + Double.valueOf(obj.getString("stock").replace(",",".")));
                                    prod.setStock(Double.valueOf(obj.getString("stock").replace(",",".")));
                                    prod.save();
                                }
                            }
                        }
                    }

                    success = true;
                    return listStockPrice.toString();

                } catch (final JSONException e) {
                    success = false;
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {


            // There is no branch-marker case here, since this task does not read the branch chosen
            // on this screen.
            if(success) {
                progressDialog.dismiss();

                SimpleAlert.showSimpleAlert(HomeActivity.this, "Concluído", "Sincronização de estoque concluída!", "Continuar");

            } else {
                progressDialog.dismiss();

                SimpleAlert.showSimpleAlert(HomeActivity.this, "Incompleto", "Algo de errado aconteceu, tente novamente ou contate o suporte para mais informações!", "Continuar");
            }
            super.onPostExecute(result);
        }
    }


}
