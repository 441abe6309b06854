/*
 * Runs a chained sync that starts when the sync button is pressed and a network connection is
 * found. The device is registered first with syncDevice. Each order with status "offline" is then
 * sent, then each client returned by Cliente.findByOnline(false), and finally getData pulls the
 * server data. Every step's callback starts the next step, and a failed order or client send is
 * passed over rather than stopping the chain. The two queue fields carry the pending items between
 * callbacks. stopSync undoes what start put on screen and refreshes the last-sync label.
 */
package com.alsatix.salestool.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alsatix.salestool.R;
import com.alsatix.salestool.entity.Cliente;
import com.alsatix.salestool.entity.Pedido;
import com.alsatix.salestool.service.SyncEntity;
import com.alsatix.salestool.service.SyncService;
import com.alsatix.salestool.service.SyncServiceResponseHandler;
import com.alsatix.salestool.util.DateUtil;
import com.alsatix.salestool.util.NetworkUtil;
import com.alsatix.salestool.util.Preferences;
import com.alsatix.salestool.util.SimpleAlert;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.apache.http.Header;

public class SyncActivity extends AppCompatActivity {

	private ProgressBar progressBar;

	private SyncService syncService;
	private ProgressDialog progressDialog;

	private TextView tvLastSync;
	private TextView tvNome;
	private TextView tvUsuario;

	/**
	 * Stays null until nextCliente first runs, which fills it from the database once; after that
	 * it is only polled, so clients saved later are not picked up by this activity instance.
	 */
	private Queue<Cliente> filaClientes;
	private Queue<Pedido> filaPedidos;

	private Preferences prefs;
	
	private Map<SyncEntity, Boolean> mapSync;
	
	private Button btSync;
	
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sync);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Impede a tela do celular de ficar sem luz enquanto a activity de
		// sincronização está ativa
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Controla a flag indicando se uma entidade já foi sincronizada.
		mapSync = new HashMap<SyncEntity, Boolean>();
		
		mapSync.put(SyncEntity.CLIENTES, false);
		mapSync.put(SyncEntity.CONFIG, false);
		mapSync.put(SyncEntity.ESTOQUES, false);
		mapSync.put(SyncEntity.PRODUTOS, false);
		mapSync.put(SyncEntity.USUARIOS, false);

		// Objetos
		prefs = new Preferences(this);
		syncService = new SyncService(this);

		// TextView
		tvLastSync = (TextView) findViewById(R.id.syncTextViewLastSync);
		tvNome = (TextView) findViewById(R.id.syncTextViewNome);

		tvUsuario = (TextView) findViewById(R.id.syncTextViewUsuario);

		// prefs.getUser() must return a user whose username and name are non-null here, or the
		// toString calls throw during onCreate.
		tvUsuario.setText(prefs.getUser().getUsername().toString());

		tvNome.setText(prefs.getUser().getName().toString());

		// ProgressBar
		progressBar = (ProgressBar) findViewById(R.id.syncProgressBar);

		refreshSyncLabel();

		// Carrega os pedidos na fila
		filaPedidos = new LinkedList<Pedido>();
		// The order queue is built once, when the activity is created, so only orders that were
		// offline at that moment are sent.
		List<Pedido> lista = Pedido.findByStatus("offline");
		if (lista.size() > 0) {
			filaPedidos.addAll(lista);
		}
		
		// Inicializa o botão
		btSync = (Button) findViewById(R.id.syncButtonSync);
		
		btSync.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {

				// Network availability is checked only here; any later connection loss surfaces
				// through the response handlers' onFailure.
				if (!NetworkUtil.haveNetworkConnection(SyncActivity.this)) {

					SimpleAlert
							.showErrorAlert(
									SyncActivity.this,
									"Parece não haver conexão com a internet. Por favor, verifique sua conexão e tente novamente.");
				}

				else {
					start();
				}
				
			}
		});
		
	}
	
	/**
	 * Shows a blocking progress dialog and swaps the button for the progress bar, then starts the
	 * chain: device, then orders, then clients, then syncData.
	 */
	public void start() {
		
		progressDialog = ProgressDialog.show(this, null,
				"Sincronizando dados...");

		btSync.setVisibility( View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		
		try {
			syncService.syncDevice(new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					try {
 						
						// Orders go out before clients; with an empty order queue the chain jumps
						// straight to the clients.
						if (filaPedidos != null && filaPedidos.size() > 0) {							
							syncPedido(filaPedidos.poll());
						}
						else {
							nextCliente();
						}
					} catch (Exception ex) {
						
						// stopSync runs before the alert so the button is visible again and the
						// user can retry.
						stopSync();
						SimpleAlert.showErrorAlert(SyncActivity.this,"Ocorreu um erro ao sincronizar os dados: "+ ex.getLocalizedMessage());
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
					stopSync();
					SimpleAlert.showErrorAlert(SyncActivity.this,
							"Ocorreu um erro ao sincronizar o dispositivo: "+ error.getLocalizedMessage());
				}
			});
		} catch (Exception e) {
			stopSync();
			SimpleAlert.showErrorAlert(SyncActivity.this,
					"Ocorreu um erro ao sincronizar os dados: "+ e.getLocalizedMessage());
			e.printStackTrace();
		}

		
	}

	/**
	 * progressDialog is null until start has run, hence the null check before dismissing.
	 */
	private void stopSync() {
		if(progressDialog!=null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
			
		progressBar.setVisibility(View.GONE);
		btSync.setVisibility(View.VISIBLE);
		
		refreshSyncLabel();
	}

	private void syncPedido(Pedido pedido) throws InterruptedException {
		try {
			
			Boolean itemCanBeSync = true;	

			// Orders whose tipoCustomizado is "1" are skipped without sending any request.
			if (pedido.getTipoCustomizado() != null && pedido.getTipoCustomizado().equals("1")) {
				itemCanBeSync = false;
			}
			
			if(!itemCanBeSync)
				nextPedido();
			else{
				// Success and failure both move on, so a rejected order is dropped for this run
				// and is not re-queued; with three orders where the second fails, the first and
				// third are still sent, then the clients.
				syncService.sendPedido(pedido, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						nextPedido();
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {						
						nextPedido();
					}
				});
			}
			
		} catch (Exception ex) {
			nextPedido();
			ex.printStackTrace();
		}
	}
	
	/**
	 * Drains the order queue one poll per call, then hands over to the client stage once it is
	 * empty.
	 */
	private void nextPedido(){
		try{
			if (filaPedidos != null && filaPedidos.size() > 0) {
				syncPedido(filaPedidos.poll());
			}
			else {
				nextCliente();
			}
		}catch(Exception ex){
			ex.printStackTrace();
			SimpleAlert.showErrorAlert(SyncActivity.this, "Ocorreu um erro ao sincronizar os dados. Entre em contato com o suporte.");
		}
	}

	/**
	 * Final stage: only onFinish drives the flow; the other callbacks log or ignore progress.
	 */
	private void syncData() throws InterruptedException {

		syncService.getData(new SyncServiceResponseHandler() {
			@Override
			public void onFinish() {
				// The date is saved before stopSync runs, so refreshSyncLabel inside it already
				// shows the new date.
				prefs.setLastSyncDate(new Date());

				// View changes and the dialog are posted to the UI thread because this callback
				// comes from the sync service.
				runOnUiThread(new Runnable() {
					public void run() {
						stopSync();

						AlertDialog dialog = new AlertDialog.Builder(
								SyncActivity.this)
								.setTitle("Concluído")
								.setMessage("Sincronização concluída!")
								.setPositiveButton("Continuar", null).create();

						dialog.show();
					}
				});
			}

			public String dataAgora() {
				SimpleDateFormat data = new SimpleDateFormat("dd/MM/yyyy");
				return data.format(new Date());
			}

			@Override
			public void onFinishOperation(SyncEntity sync, Boolean success) {
				// A failed entity is only logged; it neither stops the sync nor changes the
				// completion dialog.
				Log.d("OPERATION_FINISH", "Entity: " + sync.toString()
						+ " - Status: " + success.toString());
			}

			@Override
			public void onStartOperation(SyncEntity entity) {
			}

			@Override
			public void onProgress(SyncEntity entity, int actualCount,
					int total) {
			}
		});
	}

	/**
	 * Shows the saved date formatted by DateUtil, or "N/D" when none is stored; it is called on
	 * creation and on every stopSync.
	 */
	public void refreshSyncLabel() {

		if (prefs.getLastSyncDate() != null)
			tvLastSync.setText("Última Sincronização: "
					+ DateUtil.formataDateTime(prefs.getLastSyncDate()));

		else
			tvLastSync.setText("Última Sincronização: N/D");

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.sync, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result = true;

		int id = item.getItemId();

		// Settings opens ConfiguracoesActivity, the up arrow closes this screen, and any other
		// item goes to the superclass.
		switch (id) {
		case R.id.action_settings:

			startActivity(new Intent(SyncActivity.this,
					ConfiguracoesActivity.class));

			break;

		case android.R.id.home:
			finish();

			break;

		default:

			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	/**
	 * Mirrors syncPedido: whatever the outcome of sending the client, the handler continues with
	 * the next one.
	 */
	private void syncCliente(Cliente cliente) throws InterruptedException {
		try {
			syncService.sendCliente(cliente, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					nextCliente();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					nextCliente();
				}
			});
		} catch (Exception ex) {
			nextCliente();
			ex.printStackTrace();
		}
	}
	
	private void nextCliente(){
		try{
			// Lazy one-time load of the clients not yet online, done only when the order stage
			// finishes.
			if (filaClientes == null) {
				filaClientes = new LinkedList<Cliente>();
				List<Cliente> listaClientes = Cliente.findByOnline(false);

				if (listaClientes.size() > 0) {
					filaClientes.addAll(listaClientes);
				}
			}

			// Once the client queue is empty, control passes to syncData, the last stage.
			if (filaClientes != null && filaClientes.size() > 0) {
				syncCliente(filaClientes.poll());
			}
			else {
				syncData();
			}
		}catch(Exception ex){
			ex.printStackTrace();
			SimpleAlert.showErrorAlert(SyncActivity.this, "Ocorreu um erro ao sincronizar os dados. Entre em contato com o suporte.");
		}
	}
}
