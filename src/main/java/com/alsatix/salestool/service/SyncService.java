/*
 * Mirrors a remote sales server into the local ActiveAndroid database and pushes locally created
 * orders, customers and cashier records back to it. getData clears the downloaded tables, then
 * fetches each entity set in a fixed order with a blocking client on a background task, so later
 * steps can resolve rows saved by earlier ones, such as representatives, colors, sizes, order
 * types and products. upload and the send methods post offline records and, on a reply without an
 * error flag, store the server id and mark the record online. The stock-check tasks share
 * listaItens, listItensScope and stockNegative with the send path and flagNoStock.
 */
package com.alsatix.salestool.service;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.activeandroid.ActiveAndroid;
import com.alsatix.salestool.ApplicationManager;
import com.alsatix.salestool.entity.Caixa;
import com.alsatix.salestool.entity.Catalog;
import com.alsatix.salestool.entity.CatalogImage;
import com.alsatix.salestool.entity.Cliente;
import com.alsatix.salestool.entity.CondicaoPagamento;
import com.alsatix.salestool.entity.Cor;
import com.alsatix.salestool.entity.Filial;
import com.alsatix.salestool.entity.FilialVendedor;
import com.alsatix.salestool.entity.FormaPagamento;
import com.alsatix.salestool.entity.Grupo;
import com.alsatix.salestool.entity.Linha;
import com.alsatix.salestool.entity.ListaPreco;
import com.alsatix.salestool.entity.ListaPrecoPedidoTipo;
import com.alsatix.salestool.entity.ListaPrecoProduto;
import com.alsatix.salestool.entity.Pedido;
import com.alsatix.salestool.entity.PedidoClassificacao;
import com.alsatix.salestool.entity.PedidoClienteTipo;
import com.alsatix.salestool.entity.PedidoItem;
import com.alsatix.salestool.entity.PedidoTipo;
import com.alsatix.salestool.entity.PendenciaFinanceira;
import com.alsatix.salestool.entity.Produto;
import com.alsatix.salestool.entity.ProdutoCor;
import com.alsatix.salestool.entity.ProdutoEstoque;
import com.alsatix.salestool.entity.ProdutoTamanho;
import com.alsatix.salestool.entity.Representada;
import com.alsatix.salestool.entity.RepresentadaCliente;
import com.alsatix.salestool.entity.RepresentadaProduto;
import com.alsatix.salestool.entity.Tamanho;
import com.alsatix.salestool.entity.TipoTransportadora;
import com.alsatix.salestool.entity.Transportadora;
import com.alsatix.salestool.entity.Tributacao;
import com.alsatix.salestool.entity.UnidadeQuantidade;
import com.alsatix.salestool.entity.User;
import com.alsatix.salestool.entity.Usuario;
import com.alsatix.salestool.util.DateUtil;
import com.alsatix.salestool.util.DeviceUtil;
import com.alsatix.salestool.util.Preferences;
import com.alsatix.salestool.util.SimpleAlert;
import com.alsatix.salestool.util.ZipUtil;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncService {
	public static final int COUNT_DOWNLOAD = 12;
	public static final int COUNT_DOWNLOAD_INTEGRATION = 9;
	/**
	 * Timeout in milliseconds for the clients in the send, auth, device, upload and stock-check
	 * methods; getData passes twice this value, 60000 ms, to its connect and general timeouts.
	 */
	public static final int MAX_TIMEOUT = 30000; //in milliseconds
	/**
	 * Path segment that replaces the /api/... prefixes whenever isIntegration() is true, giving
	 * URLs such as host + "/integracao/customer" instead of host + "/api/customer/send".
	 */
	public static final String INTEGRATION_PATH = "integracao";

	private Context ctx;
	/**
	 * Bearer token written by the token callbacks in getData and upload and read right after the
	 * token request in the same background task; the field keeps its last value between calls on
	 * one instance.
	 */
	private String accessToken;
	/**
	 * Set to true by SyncVerifyStock when an item quantity is above the returned stock; within
	 * this class nothing sets it back to false.
	 */
	private Boolean validateStock = false;
	/**
	 * Shortage marker: 0.0 at construction and set to -1.0 by either verify-stock task when an
	 * item exceeds stock; flagNoStock reports true for any value below zero.
	 */
	private Double stockNegative = 0.0;
	/**
	 * Order items for the stock checks: sendPedido stores the sent order's items here, and
	 * setListStockSearch replaces them with the items of every offline order of the default user.
	 */
	private List<PedidoItem> listaItens;
	/**
	 * Cut-off parsed from the taxation config response; when the current time is past it, getData
	 * rebuilds the whole Tributacao table, otherwise it only fills missing states. Stays null
	 * until a config response parses.
	 */
	private Date syncTaxationLimitDate;
	private Preferences prefs;

	/**
	 * Set by setListStockSearchById from the order id; uploadVerifyStockPostObject reloads the
	 * order itself inside its task.
	 */
	private Pedido pedidoLancamento;
	/**
	 * Items checked by the stock tasks; setListStockSearch fills it and makes listaItens point to
	 * the same list, while uploadVerifyStockPostObject replaces it with one order's items.
	 */
	private List<PedidoItem> listItensScope;
	private List<Produto> listProductNoStock;
	/**
	 * Order row id mapped to customer name for orders that failed the stock check; rebuilt on each
	 * check and read by onCancelled for the alert text, so a second short item of the same order
	 * writes the same key again.
	 */
	HashMap<Integer, String> hashMapCustomerOrderIdName;
	/**
	 * Product code mapped to the local stock value for each item found short; keyed by
	 * Integer.valueOf of the code, so product codes must be numeric on this path.
	 */
	HashMap<Integer, String> hashMapItemsNoStockMessage;

	/**
	 * Keeps the context for temp-file paths, the progress dialogs, the alert and the POST calls
	 * that take a context.
	 */
	public SyncService(Context ctx) {
		this.prefs = new Preferences(ctx);
		this.ctx = ctx;
	}
	
	/**
	 * Read from preferences on every call, so each URL choice follows the setting stored at that
	 * moment.
	 */
	public boolean isIntegration() {
		return prefs.isIntegration();
	}

	/**
	 * Downloads the full data set: requests a token, clears the local copy, then issues one
	 * request per entity and reports each through handler.onFinishOperation with its SyncEntity
	 * and a success flag, ending with handler.onFinish. SyncHttpClient runs each request on the
	 * calling thread and fires its callbacks before get or post returns, which is why later steps
	 * can read rows saved by earlier ones and why the order of the calls below matters.
	 */
	public void getData(final SyncServiceResponseHandler handler) throws InterruptedException {
		String baseUrl = prefs.getDefaultSyncHost() + "/api/data/";
		String baseUrlIntegracao = prefs.getDefaultSyncHost() + "/"+INTEGRATION_PATH+"/";
		final SyncHttpClient client = new SyncHttpClient();
		// Connect and general timeouts are 60000 ms, twice MAX_TIMEOUT, while the response timeout
		// is set separately to 20000 ms.
		client.setConnectTimeout(SyncService.MAX_TIMEOUT*2);
		client.setResponseTimeout(20000);
		client.setTimeout(SyncService.MAX_TIMEOUT*2);

		// Everything below runs in doInBackground; onPostExecute calls handler.onFinish on the UI
		// thread only after every blocking request in the chain has returned.
		new AsyncTask<Void, Void, String>()
		{
			@Override
			protected void onPostExecute(String result){
				handler.onFinish();
			}
			@Override 
			protected String doInBackground(Void... params)
			{
				try {
					// The SYNC request type is used here, and the check below reads accessToken
					// right after this call, so the token must have been stored by the time it
					// returns; a failure only prints the stack trace.
					SalestoolService.requestAccessToken(SalestoolService.RequestType.SYNC, new SalestoolService.AuthorizationResponseHandler() {
						@Override
						public void onSuccess(String token, long expiration) {
							accessToken = token;
						}
						@Override
						public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
							throwable.printStackTrace();
						}

						@Override
						public void onFinish() {
						}
					});
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				// Without a token nothing is deleted or downloaded and no onFinishOperation is
				// sent; onPostExecute still calls handler.onFinish with a null result.
				if(accessToken == null) {
					return null;
				} else {
					// Clears every downloaded table in one transaction before any request, so an
					// entity whose request later fails is left empty rather than stale.
					// Cliente.deleteAllOnline leaves offline customers in place, and orders,
					// cashier records and Tributacao are not cleared here.
					ActiveAndroid.beginTransaction();
					RepresentadaProduto.deleteAll();
					Cliente.deleteAllOnline();
					Linha.deleteAll();
					ProdutoCor.deleteAll();
					ProdutoTamanho.deleteAll();
					Produto.deleteAll();
					ProdutoEstoque.deleteAll();
					Usuario.deleteAll();
					Grupo.deleteAll();
					Representada.deleteAll();
					FormaPagamento.deleteAll();
					CondicaoPagamento.deleteAll();
					CatalogImage.deleteAll();
					Catalog.deleteAll();
					Cor.deleteAll();
					Tamanho.deleteAll();
					UnidadeQuantidade.deleteAll();
					PedidoClassificacao.deleteAll();
					PedidoTipo.deleteAll();
					ListaPrecoPedidoTipo.deleteAll();
					ListaPrecoProduto.deleteAll();
					ListaPreco.deleteAll();
					PedidoClienteTipo.deleteAll();
					PendenciaFinanceira.deleteAll();
					Transportadora.deleteAll();
					TipoTransportadora.deleteAll();
					Filial.deleteAll();
					FilialVendedor.deleteAll();
					ActiveAndroid.setTransactionSuccessful();
					ActiveAndroid.endTransaction();
					// Added once to this client, so every later request in this task, including
					// those to the flavor host for taxation and carriers, sends the same bearer
					// header.
					client.addHeader("Authorization", "Bearer "+accessToken);
					// Representatives come first because the customer and product steps resolve
					// their representedCompanies codes against the rows saved here.
					String urlRepresentada = (isIntegration() ? baseUrlIntegracao : baseUrl) + "represented-company"+"?zip=1";
					client.get(urlRepresentada,
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
								try {
									// Each zipped endpoint returns a compressed JSON array;
									// ZipUtil.unzip yields the raw bytes, which new String decodes
									// with the platform default charset before JSONArray parses
									// them.
									JSONArray arr = new JSONArray(new String(ZipUtil.unzip(responseBody).toByteArray()));
									for(int i = 0; i < arr.length(); i++) {
										Representada ent = new Representada(arr.getJSONObject(i));
										ent.save();
									}
								} catch (Exception ex) {
									ex.printStackTrace();
								}
								handler.onFinishOperation(SyncEntity.REPRESENTADA, true);
							}
							@Override
							public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
								handler.onFinishOperation(SyncEntity.REPRESENTADA, false);
							}
						}
					);

					// Read after the representative request has returned, so it holds the freshly
					// saved rows; codes in customer and product records that match none of them
					// are dropped.
					final List<Representada> listaRepresentadas = Representada.getAll();
					String urlCustomer = (isIntegration() ? baseUrlIntegracao : baseUrl) + "customer"+"?zip=1";
					Log.e("", "URL urlCustomer.................. "+urlCustomer);
					client.get(urlCustomer,
							new AsyncHttpResponseHandler() {
								@Override
								public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

									ActiveAndroid.beginTransaction();
									try {
										// The unzipped body goes to a file in the app files
										// directory and is streamed back with JsonReader, so
										// customers are read one object at a time instead of as a
										// whole JSONArray. The same file name is overwritten on
										// every sync.
										File tempFile = new File(ctx.getFilesDir(), SyncEntity.CLIENTES.toString()+"_temp.json");
										FileOutputStream fos = new FileOutputStream(tempFile);
										fos.write(ZipUtil.unzip(responseBody).toByteArray());
										fos.flush();
										fos.close();

										// JsonReader pulls tokens in order, so every value of
										// every key below must be consumed or skipped, or the next
										// nextName call fails.
										JsonReader reader = new JsonReader(new InputStreamReader(new FileInputStream(tempFile)));
										List<Representada> listaRepresentadasToSave = new ArrayList<Representada>();

										// The top level must be an array of customer objects;
										// anything else throws, which reports CLIENTES as failed
										// and rolls back every customer saved so far.
										reader.beginArray();
										while (reader.hasNext()) {
											// Cleared per customer so the representative links of
											// the previous record are not reused.
											listaRepresentadasToSave.clear();
											final Cliente obj = new Cliente();
											// Every downloaded customer is marked online;
											// sendCliente refuses customers whose online flag is
											// true.
											obj.setOnline(true);
											reader.beginObject();
											while (reader.hasNext()) {
												String keyName = reader.nextName();
												// id, reference and customerType are read with
												// nextString without a peek: a number is accepted as
												// its text, but a null throws and aborts the whole
												// customer import.
												if(keyName.equals("id")){
													obj.setCodigo(reader.nextString());
												} else if(keyName.equals("name")){
													// Optional string fields follow one pattern: a
													// string is stored, a null is consumed and leaves
													// the field unset, and any other token is skipped so
													// the reader stays aligned.
													if(reader.peek() == JsonToken.STRING) {
														obj.setNome(reader.nextString());
													}else if(reader.peek() == JsonToken.NULL) {
														reader.nextNull();
													}else {
														reader.skipValue();
													}
												} else if(keyName.equals("reference")){
													obj.setReferencia(reader.nextString());
												} else if(keyName.equals("payment_condition")){
													if(reader.peek() == JsonToken.STRING) {
														obj.setCondicaopgto(reader.nextString());
													}else if(reader.peek() == JsonToken.NULL) {
														reader.nextNull();
													}else {
														reader.skipValue();
													}
												}else if(keyName.equals("payment_method")){
													if(reader.peek() == JsonToken.STRING) {
														obj.setMetodopgto(reader.nextString());
													}else if(reader.peek() == JsonToken.NULL) {
														reader.nextNull();
													}else {
														reader.skipValue();
													}
												}else if(keyName.equals("categoria")){
													if(reader.peek() == JsonToken.STRING) {
														obj.setCategoria(reader.nextString());
													}else if(reader.peek() == JsonToken.NULL) {
														reader.nextNull();
													}else {
														reader.skipValue();
													}
												}else if(keyName.equals("ramoAtividade")){
													// Only a JSON number is taken, through nextInt; a
													// fractional value such as 2.5 makes nextInt throw
													// and ends the import.
													if(reader.peek() == JsonToken.NUMBER) {
														obj.setRamoAtividade(reader.nextInt());
													}else if(reader.peek() == JsonToken.NULL) {
														reader.nextNull();
													}else {
														reader.skipValue();
													}
												}else if(keyName.equals("state")){
													// A state string fills both uf and estado with the
													// same value; uf is what the taxation step groups
													// customers by.
													if(reader.peek() == JsonToken.STRING) {
														obj.setUf(reader.nextString());
														obj.setEstado(obj.getUf());
													}else if(reader.peek() == JsonToken.NULL) {
														reader.nextNull();
													}else {
														reader.skipValue();
													}
												}else if(keyName.equals("customerType")){
													obj.setTipoPessoa(reader.nextString());
												} else if(keyName.equals("companyName")){
													if(reader.peek() == JsonToken.STRING) {
														obj.setNomeFantasia(reader.nextString());
													}else if(reader.peek() == JsonToken.NULL) {
														reader.nextNull();
													}else {
														reader.skipValue();
													}
												} else if(keyName.equals("contact")){
													if(reader.peek() == JsonToken.STRING) {
														obj.setContato(reader.nextString());
													} else if(reader.peek() == JsonToken.NULL) {
														reader.nextNull();
													} else {
														reader.skipValue();
													}
												} else if(keyName.equals("documentNumber")){
													if(reader.peek() == JsonToken.STRING) {
														obj.setCnpj(reader.nextString());
													} else if(reader.peek() == JsonToken.NULL) {
														reader.nextNull();
													} else {
														reader.skipValue();
													}
												} else if(keyName.equals("secondaryDocumentNumber")){
													if(reader.peek() == JsonToken.STRING) {
														obj.setIe(reader.nextString());
													} else if(reader.peek() == JsonToken.NULL) {
														reader.nextNull();
													}else {
														reader.skipValue();
													}
												} else if(keyName.equals("zip")){
													if(reader.peek() == JsonToken.STRING) {
														obj.setCep(reader.nextString());
													} else if(reader.peek() == JsonToken.NULL) {
														reader.nextNull();
													} else {
														reader.skipValue();
													}
												} else if(keyName.equals("addressComplement")){
													if(reader.peek() == JsonToken.STRING) {
														obj.setComplemento(reader.nextString());
													} else if(reader.peek() == JsonToken.NULL) {
														reader.nextNull();
													} else {
															reader.skipValue();
													}
												} else if(keyName.equals("phonePrimary")){
													if(reader.peek() == JsonToken.STRING) {
														obj.setTelefonePrincipal(reader.nextString());
													} else if(reader.peek() == JsonToken.NULL) {
														reader.nextNull();
													} else {
														reader.skipValue();
													}
												} else if(keyName.equals("phoneSecondary")){
													if(reader.peek() == JsonToken.STRING) {
														obj.setTelefoneSecundario(reader.nextString());
													} else if(reader.peek() == JsonToken.NULL) {
														reader.nextNull();
													} else {
															reader.skipValue();
													}
												} else if(keyName.equals("email")){
													if(reader.peek() == JsonToken.STRING) {
														obj.setEmail(reader.nextString());
													} else if(reader.peek() == JsonToken.NULL) {
														reader.nextNull();
													} else {
															reader.skipValue();
													}
												} else if(keyName.equals("address")){
													if(reader.peek() == JsonToken.STRING) {
														obj.setEndereco(reader.nextString());
													} else if(reader.peek() == JsonToken.NULL) {
														reader.nextNull();
													} else {
															reader.skipValue();
													}
												} else if(keyName.equals("addressNumber")){
													if(reader.peek() == JsonToken.STRING) {
														obj.setNumero(reader.nextString());
													} else if(reader.peek() == JsonToken.NULL) {
														reader.nextNull();
													} else {
															reader.skipValue();
													}
												} else if(keyName.equals("city")){
													if(reader.peek() == JsonToken.STRING) {
														obj.setCidade(reader.nextString());
													} else if(reader.peek() == JsonToken.NULL) {
														reader.nextNull();
													} else {
															reader.skipValue();
													}
												} else if(keyName.equals("state")){
													if(reader.peek() == JsonToken.STRING) {
														obj.setEstado(reader.nextString());
													} else if(reader.peek() == JsonToken.NULL) {
														reader.nextNull();
													} else {
															reader.skipValue();
													}
												} else if(keyName.equals("neighbourhood")){
													if(reader.peek() == JsonToken.STRING) {
														obj.setBairro(reader.nextString());
													} else if(reader.peek() == JsonToken.NULL) {
														reader.nextNull();
													} else {
															reader.skipValue();
													}
												} else if(keyName.equals("info")){
													if(reader.peek() == JsonToken.STRING) {
														obj.setObs(reader.nextString());
													} else if(reader.peek() == JsonToken.NULL) {
														reader.nextNull();
													} else {
															reader.skipValue();
													}
												} else if(keyName.equals("latitude")){
														// Coordinates are accepted only as strings, for
														// example "-23.5" becomes -23.5; a numeric token is
														// skipped, and text that is not a number makes
														// parseDouble throw and ends the import.
														if(reader.peek() == JsonToken.STRING) {
															obj.setLatitude(Double.parseDouble(reader.nextString()));
														} else if(reader.peek() == JsonToken.NULL) {
															reader.nextNull();
														} else {
															reader.skipValue();
														}
												} else if(keyName.equals("longitude")){
													if(reader.peek() == JsonToken.STRING) {
														obj.setLongitude(Double.parseDouble(reader.nextString()));
													} else if(reader.peek() == JsonToken.NULL) {
														reader.nextNull();
													} else {
														reader.skipValue();
													}
												} else if(keyName.equals("discount")){
													// Discount is taken only as a JSON number; a string
													// value is skipped and leaves the customer's
													// default.
													if(reader.peek() == JsonToken.NUMBER) {
														obj.setDesconto(reader.nextDouble());
													} else if(reader.peek() == JsonToken.NULL) {
														reader.nextNull();
													} else {
														reader.skipValue();
													}
												} else if(keyName.equals("active")){
													// A null active flag counts as active, while an
													// absent key leaves whatever Cliente starts with.
													if(reader.peek() == JsonToken.BOOLEAN) {
														obj.setAtivo(reader.nextBoolean());
													} else if(reader.peek() == JsonToken.NULL) {
														obj.setAtivo(true);
														reader.nextNull();
													} else {
														reader.skipValue();
													}
												} else if(keyName.equals("blocked")){
													// A null blocked flag, like a null pending flag
													// below, is stored as false.
													if(reader.peek() == JsonToken.BOOLEAN) {
														obj.setBloqueado(reader.nextBoolean());
													} else if(reader.peek() == JsonToken.NULL) {
														obj.setBloqueado(false);
														reader.nextNull();
													} else {
														reader.skipValue();
													}
												} else if(keyName.equals("pending")){
													if(reader.peek() == JsonToken.BOOLEAN) {
														obj.setPending(reader.nextBoolean());
													} else if(reader.peek() == JsonToken.NULL) {
														obj.setPending(false);
														reader.nextNull();
													} else {
														reader.skipValue();
													}
												} else if(keyName.equals("lastOrderDate")){
													// A date string that DateUtil cannot parse is
													// ignored and leaves the last order date unset,
													// without failing the record.
													if (reader.peek() == JsonToken.STRING) {
														try {
															obj.setDataUltimaCompra(DateUtil.datetimeFromString(reader.nextString()));
														} catch (ParseException ex) {}
													} else if (reader.peek() == JsonToken.NULL) {
														reader.nextNull();
													} else {
														reader.skipValue();
													}
												} else if(keyName.equals("representedCompanies")){
													// Each code is matched by equals against the
													// preloaded representatives and the first match
													// kept; a code listed twice adds that representative
													// twice, giving two link rows.
													if (reader.peek() == JsonToken.BEGIN_ARRAY) {
														reader.beginArray();
														while (reader.hasNext()) {
															String codigo = reader.nextString();
															for (Representada rep: listaRepresentadas) {
																if (rep.getCodigo().equals(codigo)) {
																	listaRepresentadasToSave.add(rep);
																	break;
																}
															}
														}
														reader.endArray();
													} else if (reader.peek() == JsonToken.NULL) {
														reader.nextNull();
													} else{
														reader.skipValue();
													}
												} else if(keyName.equals("priceList")){
													if(reader.peek() == JsonToken.NUMBER){
														obj.setListaPreco(reader.nextInt());
													} else if(reader.peek() == JsonToken.NULL) {
														reader.nextNull();
													} else {
														reader.skipValue();
													}
												}
												else {
													reader.skipValue();
												}
											}
											reader.endObject();
											// The customer is saved before its links so that each
											// RepresentadaCliente refers to a stored row.
											obj.save();
											if (listaRepresentadasToSave.size() > 0) {
												for (Representada r: listaRepresentadasToSave) {
													RepresentadaCliente rc = new RepresentadaCliente();
													rc.setCliente(obj);
													rc.setRepresentada(r);
													rc.save();
												}
											}

										}

										reader.endArray();
										reader.close();
										// Marked successful only after the whole array is read;
										// the finally block ends the transaction either way, so
										// any exception rolls back all customers of this sync.
										ActiveAndroid.setTransactionSuccessful();
										handler.onFinishOperation(SyncEntity.CLIENTES, true);
									} catch(Exception ex) {
										handler.onFinishOperation(SyncEntity.CLIENTES, false);
										ex.printStackTrace();
									} finally {
										ActiveAndroid.endTransaction();
									}
								}
								@Override
								public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
									handler.onFinishOperation(SyncEntity.CLIENTES, false);
								}
							}
					);

					// Colors and sizes are downloaded only outside integration mode; their tables
					// were cleared above either way.
					if (!isIntegration()) {
						client.get(baseUrl + "color" + "?zip=1",
								new AsyncHttpResponseHandler() {
									@Override
									public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
										try {
											JSONArray arr = new JSONArray(new String(ZipUtil.unzip(responseBody).toByteArray()));
											for (int i = 0; i < arr.length(); i++) {
												JSONObject obj = arr.getJSONObject(i);
												Cor ent = new Cor(obj);
												ent.save();

											}
										} catch (Exception ex) {
											ex.printStackTrace();
										}
										handler.onFinishOperation(SyncEntity.CORES, true);
									}

									@Override
									public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
										handler.onFinishOperation(SyncEntity.CORES, false);
									}
								}
						);
						client.get(baseUrl + "size" + "?zip=1",
								new AsyncHttpResponseHandler() {
									@Override
									public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
										try {
											JSONArray arr = new JSONArray(new String(ZipUtil.unzip(responseBody).toByteArray()));
											for (int i = 0; i < arr.length(); i++) {
												JSONObject obj = arr.getJSONObject(i);
												Tamanho ent = new Tamanho(obj);
												ent.save();

											}
										} catch (Exception ex) {
											ex.printStackTrace();
										}
										handler.onFinishOperation(SyncEntity.TAMANHOS, true);
									}

									@Override
									public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
										handler.onFinishOperation(SyncEntity.TAMANHOS, false);
									}
								}
						);
					}

					// Loaded after the color and size requests so product parsing can match codes;
					// in integration mode both lists are empty, so no ProdutoCor or ProdutoTamanho
					// rows are created.
					final List<Cor> listaCores = Cor.getAll();
					final List<Tamanho> listaTamanhos = Tamanho.getAll();
					String urlProduct = (isIntegration() ? baseUrlIntegracao : baseUrl) + "product"+"?zip=1";
					Log.e("", "URL product.................. "+urlProduct);
					client.get(urlProduct,
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
																	
								ActiveAndroid.beginTransaction();
								try {
									File tempFile = new File(ctx.getFilesDir(), SyncEntity.PRODUTOS.toString()+"_temp.json");
									FileOutputStream fos = new FileOutputStream(tempFile);
									// Written and read back through 512-byte buffers; the temp
									// file is overwritten on every sync.
									BufferedOutputStream bos = new BufferedOutputStream(fos, 512);
									bos.write(ZipUtil.unzip(responseBody).toByteArray());
									bos.flush();
									bos.close();

									JsonReader reader = new JsonReader(new InputStreamReader(new BufferedInputStream(new FileInputStream(tempFile), 512)));
									List<Representada> listaRepresentadasToSave = new ArrayList<Representada>();
									List<Cor> listaCoresToSave = new ArrayList<Cor>();
									List<Tamanho> listaTamanhosToSave = new ArrayList<Tamanho>();



									reader.beginArray();
									while (reader.hasNext()) {
										// Products are streamed like customers, one object per
										// pass, with the three link lists cleared for each
										// product.
										listaRepresentadasToSave.clear();
										listaCoresToSave.clear();
										listaTamanhosToSave.clear();
										Produto p = new Produto();
										reader.beginObject();
										while (reader.hasNext()) {
											String keyName = reader.nextName();
											// id, reference, image, unit, name, barcode and
											// codFilial use nextString without peeking, so a null
											// in any of them throws and rolls back the whole
											// product import.
											if(keyName.equals("id")){
												p.setCodigo(reader.nextString());
											} else if(keyName.equals("reference")){
												p.setReferencia(reader.nextString());
											} else if(keyName.equals("active")){
												// active and useValueWeight must be JSON booleans;
												// nextBoolean throws on any other token.
												p.setAtivo(reader.nextBoolean());
											} else if(keyName.equals("useValueWeight")){
												p.setClassificaValorPeso(reader.nextBoolean());
											} else if(keyName.equals("groupPrimary")){
												// Group codes arrive as numbers or strings and are
												// always stored as text, so 12 becomes "12"; a
												// fractional number makes nextInt throw.
												if(reader.peek() == JsonToken.NUMBER) {
													p.setSecao(String.valueOf(reader.nextInt()));
												}else if(reader.peek() == JsonToken.STRING) {
													p.setSecao(reader.nextString());
												} else if (reader.peek() == JsonToken.NULL) {
													reader.nextNull();
												}else {
													reader.skipValue();
												}

											} else if(keyName.equals("code")){
												if(reader.peek() == JsonToken.NUMBER) {
													p.setCode(String.valueOf(reader.nextInt()));
												}else if(reader.peek() == JsonToken.STRING){
													p.setCode(reader.nextString());
												} else if (reader.peek() == JsonToken.NULL) {
													reader.nextNull();
												}else {
													reader.skipValue();
												}
											} else if(keyName.equals("groupSecondary")){
												if(reader.peek() == JsonToken.NUMBER){
													p.setGrupo(String.valueOf(reader.nextInt()));
												}else if(reader.peek() == JsonToken.STRING) {
													p.setGrupo(reader.nextString());
												} else if (reader.peek() == JsonToken.NULL) {
													reader.nextNull();
												}else {
													reader.skipValue();
												}
											} else if(keyName.equals("groupTertiary")){

												if(reader.peek() == JsonToken.NUMBER) {
													p.setLinha(String.valueOf(reader.nextInt()));
												}else if(reader.peek() == JsonToken.STRING){
													p.setLinha(reader.nextString());
												} else if (reader.peek() == JsonToken.NULL) {
													reader.nextNull();
												}else {
													reader.skipValue();
												}

											} else if(keyName.equals("image")){
												p.setImagem(reader.nextString());
											} else if(keyName.equals("unit")){
												p.setUnidade(reader.nextString());
											} else if(keyName.equals("amountMinimal")){
												// Minimum amount is read with nextInt, so a value
												// like 1.5 or a null throws.
												p.setQuantidadeMin(reader.nextInt());
												Log.e("amountMinimal", "amountMinimal.... "+p.getQuantidadeMin());
											} else if(keyName.equals("price")){
												// Price fields use nextDouble, which also accepts
												// numeric strings such as "9.90" but throws on null.
												p.setPreco(reader.nextDouble());
											} else if(keyName.equals("priceMin")){
												p.setPrecoMin(reader.nextDouble());
											} else if(keyName.equals("pricePromotional")){
												p.setPrecoPromocional(reader.nextDouble());
											} else if(keyName.equals("pricePromotionalMin")){
												p.setPrecoPromocionalMin(reader.nextDouble());
											} else if(keyName.equals("name")){
												p.setDescricao(reader.nextString());
											} else if(keyName.equals("barcode")){
												p.setCodigoBarras(reader.nextString());
											} else if(keyName.equals("codeUnitPrimary")){
												if(reader.peek() == JsonToken.NUMBER) {
													p.setUnidadeCodigoInicio(String.valueOf(reader.nextInt()));
												}else if(reader.peek() == JsonToken.STRING) {
													p.setUnidadeCodigoInicio(reader.nextString());
												} else if (reader.peek() == JsonToken.NULL) {
													reader.nextNull();
												}else {
													reader.skipValue();
												}
											} else if(keyName.equals("codProdutoTrib")){
												if(reader.peek() == JsonToken.NUMBER) {
													p.setCodProdutoTrib(String.valueOf(reader.nextInt()));
												}else if(reader.peek() == JsonToken.STRING) {
													p.setCodProdutoTrib(reader.nextString());
												} else if (reader.peek() == JsonToken.NULL) {
													reader.nextNull();
												}else {
													reader.skipValue();
												}
											}else if(keyName.equals("codRefTrib")){
												if(reader.peek() == JsonToken.NUMBER) {
													p.setCodRefTrib(String.valueOf(reader.nextInt()));
												}else if(reader.peek() == JsonToken.STRING) {
													p.setCodRefTrib(reader.nextString());
												} else if (reader.peek() == JsonToken.NULL) {
													reader.nextNull();
												}else {
													reader.skipValue();
												}
											} else if(keyName.equals("cost")){
												// Cost accepts a number or a string: an empty string
												// becomes 0.0, "12.5" becomes 12.5, and a comma
												// decimal such as "12,5" makes parseDouble throw.
												if(reader.peek() == JsonToken.NUMBER) {
													p.setCostProd(reader.nextDouble());
												}else if(reader.peek() == JsonToken.STRING) {

													String cost = reader.nextString();

													if (cost.equals("")){
														p.setCostProd(0.00);
													}else{
														p.setCostProd(Double.parseDouble(cost));
													}
												} else if (reader.peek() == JsonToken.NULL) {
													reader.nextNull();
												}else {
													reader.skipValue();
												}
											} else if(keyName.equals("stock")){
												//Trecho responsável por importar estoque
												if(reader.peek() == JsonToken.NUMBER) {
													// Stock follows the same rules as cost, so "" stores
													// 0.0 and a null leaves the product's default.
													p.setStock(reader.nextDouble());
												}else if(reader.peek() == JsonToken.STRING) {
													String stock = reader.nextString();
													if (stock.equals("")) {
														p.setStock(0.00);
													}else {
														p.setStock(Double.parseDouble(stock));
													}
												} else if (reader.peek() == JsonToken.NULL) {
													reader.nextNull();
												}else {
													reader.skipValue();
												}
											} else if(keyName.equals("codFilial")){
												p.setCodFilial(reader.nextString());
												
											} else if(keyName.equals("representedCompanies")){
												if (reader.peek() == JsonToken.BEGIN_ARRAY) {
													reader.beginArray();
													while (reader.hasNext()) {
														String codigo = reader.nextString();

														for (Representada rep: listaRepresentadas) {
															if (rep.getCodigo().equals(codigo)) {
																listaRepresentadasToSave.add(rep);
																break;
															}
														}
													}
													reader.endArray();
												} else if (reader.peek() == JsonToken.NULL) {
													reader.nextNull();
												} else{
													reader.skipValue();
												}
											} else if(keyName.equals("colors")){
												// Color and size codes are resolved against the
												// lists loaded before the product request; unmatched
												// codes produce no link.
												if (reader.peek() == JsonToken.BEGIN_ARRAY) {
													reader.beginArray();
													while (reader.hasNext()) {
														String codigo = reader.nextString();
														for (Cor cor: listaCores) {
															if (cor.getCodigo().equals(codigo)) {
																listaCoresToSave.add(cor);
																break;
															}
														}
													}
													reader.endArray();
												} else if (reader.peek() == JsonToken.NULL) {
													reader.nextNull();
												} else{
													reader.skipValue();
												}
											} else if(keyName.equals("sizes")){
												if (reader.peek() == JsonToken.BEGIN_ARRAY) {
													reader.beginArray();
													while (reader.hasNext()) {
														String codigo = reader.nextString();
														for (Tamanho tamanho: listaTamanhos) {
															if (tamanho.getCodigo().equals(codigo)) {
																listaTamanhosToSave.add(tamanho);
																break;
															}
														}
													}
													reader.endArray();
												} else if (reader.peek() == JsonToken.NULL) {
													reader.nextNull();
												} else{
													reader.skipValue();
												}
											} else {
												reader.skipValue();
											}
										}
										reader.endObject();

										// Saved before the representative, color and size links so
										// each link row points at the stored product.
										p.save();
										if (listaRepresentadasToSave.size() > 0) {
											for (Representada r: listaRepresentadasToSave) {
												RepresentadaProduto rp = new RepresentadaProduto();
												rp.setProduto(p);
												rp.setRepresentada(r);
												rp.save();
											}
										}
										
										if (listaCoresToSave.size() > 0) {
											for (Cor c: listaCoresToSave) {
												ProdutoCor pc = new ProdutoCor();
												pc.setProduto(p);
												pc.setCor(c);
												pc.save();
											}
										}
										if (listaTamanhosToSave.size() > 0) {
											for (Tamanho t: listaTamanhosToSave) {
												ProdutoTamanho pt = new ProdutoTamanho();
												pt.setProduto(p);
												pt.setTamanho(t);
												pt.save();
											}
										}
									}

									reader.endArray();
									reader.close();
									// Same all-or-nothing rule as the customer import: one bad
									// product rolls back every product and link saved in this
									// transaction.
									ActiveAndroid.setTransactionSuccessful();
									handler.onFinishOperation(SyncEntity.PRODUTOS, true);
								} catch(Exception ex) {
									handler.onFinishOperation(SyncEntity.PRODUTOS, false);
									ex.printStackTrace();
								} finally {
									ActiveAndroid.endTransaction();
								}
								
							}
							@Override
							public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
								handler.onFinishOperation(SyncEntity.PRODUTOS, false);
							}
						}
					);

					// Users always come from the /api/data/ path, even in integration mode, and
					// each is saved outside any explicit transaction.
					client.get(baseUrl+"user"+"?zip=1",
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
								try {
									JSONArray arr = new JSONArray(new String(ZipUtil.unzip(responseBody).toByteArray()));
									for(int i = 0; i < arr.length(); i++) {
										Usuario ent = new Usuario(arr.getJSONObject(i));
										ent.save();
									}
									handler.onFinishOperation(SyncEntity.USUARIOS, true);
									
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
							@Override
							public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
								handler.onFinishOperation(SyncEntity.USUARIOS, false);
							}
						}
					);
					client.get(baseUrl+"financialpending"+"?zip=1",
							new AsyncHttpResponseHandler() {
								@Override
								public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
									Log.e("pendencia","pendenciafinanceira sync..... "+baseUrl+"financialpending"+"?zip=1");
									try {
										JSONArray arr = new JSONArray(new String(ZipUtil.unzip(responseBody).toByteArray()));
										for(int i = 0; i < arr.length(); i++) {
											PendenciaFinanceira ent = new PendenciaFinanceira(arr.getJSONObject(i));
											// Nested fields are read from the raw element:
											// date.date with pattern yyyy-MM-dd HH:mm:ss, then
											// user.id and customer.id.
											JSONObject data = arr.getJSONObject(i);

											try{
												JSONObject date_cre = data.getJSONObject("date");
												String date_d = date_cre.getString("date");
												SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
												Date date = formatter.parse(date_d);
												ent.setDate(date);

												JSONObject user = data.getJSONObject("user");
												String usrId = user.getString("id");
												// The name, companyName and documentNumber reads are
												// discarded, but each still throws when its key is
												// missing, which skips the setters after it.
												user.getString("name");

												ent.setUsrId(usrId);

												JSONObject customer = data.getJSONObject("customer");
												String cliId = customer.getString("id");
												customer.getString("name");
												customer.getString("companyName");
												customer.getString("documentNumber");

												ent.setCliId(cliId);

											}catch (JSONException e1){
												e1.printStackTrace();
											}

											// Saved whether or not the nested reads succeeded,
											// with only the fields set so far.
											ent.save();
										}
										handler.onFinishOperation(SyncEntity.PENDENCIA_FINANCEIRA, true);

									} catch (Exception ex) {
										ex.printStackTrace();
									}
								}
								@Override
								public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
									handler.onFinishOperation(SyncEntity.PENDENCIA_FINANCEIRA, false);
								}
							}
					);

					//************* SYNC TRIBUTACAO********************/
					//pega data do celular agora
					String data = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
					// The formatted date is only logged; the taxation config call that follows
					// sets syncTaxationLimitDate before the date checks below read it.
					Log.e("ERR>DT", "Teste Data agora...... "+data);
					Log.e("ERR>LSD", "Teste Last Sync Date........  "+prefs.getLastSyncDate());
					Log.e("ERR>MAXDISC", "MAX DISCOUNT........  "+prefs.getMaxDiscount());
					Log.e("ERR>SYNC_TAX", "Teste SYNC TAXATION \tNEW........  "+prefs.getSyncTaxation());

					//camada de informação data e hora do servidor metodo: void - getDataSyncTaxationConfig
					getDataSyncTaxationConfig(client, handler);

					//Se já houve sync e a data atual não passou da data limite, busca só as UFs de clientes ainda sem tributação
					if(prefs.getLastSyncDate() != null && !getDateTimeCompare(new Date(), syncTaxationLimitDate)) {

						// Incremental branch, taken when an earlier sync exists and the current
						// time has not passed the limit: only states that have customers but no
						// tax rows are fetched.
						Log.e("ERRO>IF", " 2 - entrou neste ::: if(prefs.getLastSyncDate() != null && !getDateTimeCompare(new Date(), syncTaxationLimitDate)) {");

						List<Cliente> clientes = Cliente.getAllFastState();
						ArrayList<String> arraylistCli = new ArrayList<String>();
						
						for (Cliente cliente : clientes) {
							arraylistCli.add(cliente.getUf());
						}

						List<Tributacao> tributacoes = Tributacao.getAllFastUf();
						ArrayList<String> arraylistTrib = new ArrayList<String>();

						for (Tributacao tributacao : tributacoes) {
							arraylistTrib.add(tributacao.getUf());
						}

						// removeAll drops every occurrence of each taxed state: customer states
						// [SP, SP, RJ, MG] minus taxed [SP] leave [RJ, MG].
						arraylistCli.removeAll(arraylistTrib);
						
						Log.e("ERR>>", "2 - arraylistCli.toString() "+arraylistCli.toString()+"  - arraylistTrib.toString(): "+arraylistTrib.toString()+"  DIFERENTE>> "+arraylistCli);

						// One request per remaining entry; two customers in the same untaxed state
						// send two requests for it.
						for(int i = 0; i<arraylistCli.size(); i++) {
							syncTaxationNewStateAndCustomer(arraylistCli.get(i), client, handler);

						}
					}

					// Full rebuild once the current time is past the limit; a null limit, from a
					// failed config request, also lands here because getDateTimeCompare returns
					// true when the comparison throws.
					if(getDateTimeCompare(new Date(), syncTaxationLimitDate)) {
						syncTributationFull(client, handler);

					}
					//***************fim SYNC TRIBUTACAO********************/

					if (prefs.getFlavorAppValue().equals("verodistribuidora")) {
						// Carriers and carrier types are fetched only for one flavor value, from
						// the flavor host, and their bodies are plain JSON arrays rather than
						// zipped.
						client.get("http://" + prefs.getFlavorAppValue() + ".erp-sync.example/API/android/salestool/connection_amazon/GETTransportadora.php",
								new AsyncHttpResponseHandler() {
									@Override
									public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
										Log.e("TRANSPORTADORA","http://" + prefs.getFlavorAppValue() + ".erp-sync.example/API/android/salestool/connection_amazon/GETTransportadora.php");

										try {
											String body = new String(responseBody);

											JSONArray arr = new JSONArray(body);

											for (int i = 0; i < arr.length(); i++) {
												Transportadora ent = new Transportadora(arr.getJSONObject(i));
												ent.save();
											}
											handler.onFinishOperation(SyncEntity.TRANSPORTADORA, true);

										} catch (Exception ex) {
											ex.printStackTrace();
										}
									}

									@Override
									public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
										handler.onFinishOperation(SyncEntity.TRANSPORTADORA, false);
									}
								}
						);
						client.get("http://" + prefs.getFlavorAppValue() + ".erp-sync.example/API/android/salestool/connection_amazon/GETTipoTransportadora.php",
								new AsyncHttpResponseHandler() {
									@Override
									public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
										Log.e("TIPO TRANSPORTADORA","http://" + prefs.getFlavorAppValue() + ".erp-sync.example/API/android/salestool/connection_amazon/GETTipoTransportadora.php");

										try {
											String body = new String(responseBody);

											JSONArray arr = new JSONArray(body);

											for (int i = 0; i < arr.length(); i++) {
												TipoTransportadora ent = new TipoTransportadora(arr.getJSONObject(i));
												ent.save();
											}
											handler.onFinishOperation(SyncEntity.TIPOTRANSPORTADORA, true);

										} catch (Exception ex) {
											ex.printStackTrace();
										}
									}

									@Override
									public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
										handler.onFinishOperation(SyncEntity.TIPOTRANSPORTADORA, false);
									}
								}
						);
					}
					//Da uma chamada se estiver vazio porem é a primeira vez que faz sync
					if(prefs.getLastSyncDate() == null) {
						// On the first sync there is no last sync date, so the full taxation
						// download runs here as well.
						Log.e("ERR>>", "5 - if(prefs.getLastSyncDate() == null)>>> "+prefs.getLastSyncDate());
						syncTributationFull(client, handler);
					}
					if (!isIntegration()) {
						// Stock rows come from a POST carrying the warehouse id that syncDevice
						// stored in preferences; this step is skipped in integration mode.
						RequestParams params2 = new RequestParams();
						params2.put("id", prefs.getDefaultEstoque());

						client.post(baseUrl + "stock" + "?zip=1", params2,
								new AsyncHttpResponseHandler() {
									@Override
									public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
										try {
											JSONArray arr = new JSONArray(new String(ZipUtil.unzip(responseBody).toByteArray()));
											for (int i = 0; i < arr.length(); i++) {
												ProdutoEstoque ent = new ProdutoEstoque(arr.getJSONObject(i));
												ent.save();
											}
											handler.onFinishOperation(SyncEntity.ESTOQUES, true);
										} catch (Exception ex) {
											ex.printStackTrace();
										}
									}

									@Override
									public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
										handler.onFinishOperation(SyncEntity.ESTOQUES, false);
									}
								}
						);

					}
					
					// Groups, branches, seller branches, payment methods and payment conditions
					// share one pattern: integration or data path, unzip, save each element, then
					// report.
					String urlGroup = (isIntegration() ? baseUrlIntegracao : baseUrl) + "group"+"?zip=1";
					client.get(urlGroup,
							new AsyncHttpResponseHandler() {
								@Override
								public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
									try {
										JSONArray arr = new JSONArray(new String(ZipUtil.unzip(responseBody).toByteArray()));
										for(int i = 0; i < arr.length(); i++) {
											Grupo ent = new Grupo(arr.getJSONObject(i));
											ent.save();
										}
									} catch (Exception ex) {
										ex.printStackTrace();
									}
									handler.onFinishOperation(SyncEntity.GRUPOS, true);
								}
								@Override
								public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
									handler.onFinishOperation(SyncEntity.GRUPOS, false);
								}
							}
					);
					
					String urlFilial = (isIntegration() ? baseUrlIntegracao : baseUrl) + "filial"+"?zip=1";
					client.get(urlFilial,
							new AsyncHttpResponseHandler() {
								@Override
								public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
									try {
										JSONArray arr = new JSONArray(new String(ZipUtil.unzip(responseBody).toByteArray()));
										for(int i = 0; i < arr.length(); i++) {
											Filial ent = new Filial(arr.getJSONObject(i));
											ent.save();
										}
									} catch (Exception ex) {
										ex.printStackTrace();
									}
									handler.onFinishOperation(SyncEntity.FILIAL, true);
								}
								@Override
								public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
									handler.onFinishOperation(SyncEntity.FILIAL, false);
								}
							}
					);

                    String urlFilialVendedor = (isIntegration() ? baseUrlIntegracao : baseUrl) + "filialvendedor"+"?zip=1";
					Log.e("url", "urlFilialVendedor:::::::::::::::: "+urlFilialVendedor);
                    client.get(urlFilialVendedor,
                            new AsyncHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                    try {
                                        JSONArray arr = new JSONArray(new String(ZipUtil.unzip(responseBody).toByteArray()));
										Log.i("SALESTOOL", "Resposta do servidor:" + arr);
                                        for(int i = 0; i < arr.length(); i++) {
                                            FilialVendedor ent = new FilialVendedor(arr.getJSONObject(i));
                                            ent.save();
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    handler.onFinishOperation(SyncEntity.FILIALVENDEDOR, true);
                                }
                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                    handler.onFinishOperation(SyncEntity.FILIALVENDEDOR, false);
                                }
                            }
                    );

					String urlPaymentMethod = (isIntegration() ? baseUrlIntegracao : baseUrl) + "payment-method"+"?zip=1";
					client.get(urlPaymentMethod,
							new AsyncHttpResponseHandler() {
								@Override
								public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
									try {
										JSONArray arr = new JSONArray(new String(ZipUtil.unzip(responseBody).toByteArray()));
										for(int i = 0; i < arr.length(); i++) {
											FormaPagamento ent = new FormaPagamento(arr.getJSONObject(i));
											ent.save();
										}
									} catch (Exception ex) {
										ex.printStackTrace();
									}
									handler.onFinishOperation(SyncEntity.FORMA_PAGAMENTO, true);
								}
								@Override
								public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
									handler.onFinishOperation(SyncEntity.FORMA_PAGAMENTO, false);
								}
							}
					);
					
					String urlPaymentCondition = (isIntegration() ? baseUrlIntegracao : baseUrl) + "payment-condition"+"?zip=1";
					client.get(urlPaymentCondition,
							new AsyncHttpResponseHandler() {
								@Override
								public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
									try {
										JSONArray arr = new JSONArray(new String(ZipUtil.unzip(responseBody).toByteArray()));
										for(int i = 0; i < arr.length(); i++) {
											CondicaoPagamento ent = new CondicaoPagamento(arr.getJSONObject(i));
											ent.save();
										}
									} catch (Exception ex) {
										ex.printStackTrace();
									}
									handler.onFinishOperation(SyncEntity.CONDICAO_PAGAMENTO, true);
								}
								@Override
								public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
									handler.onFinishOperation(SyncEntity.CONDICAO_PAGAMENTO, false);
								}
							}
					);
					
					// Catalogs always use the /api/data/ path.
					String urlCatalogs = baseUrl + "catalog"+"?zip=1";
					client.get(urlCatalogs,
							new AsyncHttpResponseHandler() {
								@Override
								public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
									
									try {
										JSONArray arr = new JSONArray(new String(ZipUtil.unzip(responseBody).toByteArray()));
										for(int i = 0; i < arr.length(); i++) {
											JSONObject obj = arr.getJSONObject(i);
											final Catalog ent = new Catalog(obj);
											ent.save();
											
											// Only image catalogs carry a catalogImages array; the
											// catalog is saved first so each CatalogImage can
											// point to it. A missing array throws and ends the
											// loop for the remaining catalogs.
											if (ent.getType().equals("image")) {
												JSONArray catalogImagesArr = obj.getJSONArray("catalogImages");
												for (int j=0; j < catalogImagesArr.length(); j++) {
													final CatalogImage ci = new CatalogImage(catalogImagesArr.getJSONObject(j));
													ci.setCatalog(ent);
													ci.save();
												}
											}
										}
									} catch (Exception ex) {
										ex.printStackTrace();
									}
									handler.onFinishOperation(SyncEntity.CATALOGS, true);
								}
								@Override
								public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
									handler.onFinishOperation(SyncEntity.CATALOGS, false);
								}
							}
					);
					
					// Config is a single zipped object, not an array; the feature flags it stores
					// decide which of the follow-up requests inside this callback run.
					client.get(baseUrl + "config"+"?zip=1",
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
								try {
									JSONObject obj = new JSONObject(new String(ZipUtil.unzip(responseBody).toByteArray()));
									// Each getter throws when its key is missing, so a missing key
									// stops the remaining preferences from being updated while
									// keeping those already set.
									prefs.setMaxDiscount(obj.getDouble("maxDiscount"));
									prefs.setOrderCustomerInactive(obj.getBoolean("orderCustomerInactive"));
									prefs.setOrderCustomerBlocked(obj.getBoolean("orderCustomerBlocked"));
									prefs.setEnableCashierFunctionality(obj.getBoolean("enableCashierFunctionality"));
									prefs.setEnableOrderUpdateFromClientFunctionality(obj.getBoolean("enableOrderUpdateFromClientFunctionality"));
									prefs.setEnableOrderClassificationFunctionality(obj.getBoolean("enableOrderClassificationFunctionality"));
									prefs.setEnableOrderTypeFunctionality(obj.getBoolean("enableOrderTypeFunctionality"));
									prefs.setEnableOrderSearchFunctionality(obj.getBoolean("enableOrderSearchFunctionality"));
									prefs.setEnablePriceListFunctionality(obj.getBoolean("enablePriceListFunctionality"));
									prefs.setEnablePriceListChangeAlertFunctionality(obj.getBoolean("enablePriceListChangeAlertFunctionality"));
									prefs.setPriceListChangeTime(obj.getInt("priceListChangeTime"));
									prefs.setEnableOrderCustomerTypeFunctionality(obj.getBoolean("enableOrderCustomerTypeFunctionality"));
									prefs.setEnableCustomerRegisterFullCheckFunctionality(obj.getBoolean("enableCustomerRegisterFullCheckFunctionality"));
									prefs.setDisableCustomerRelationRepresentedFunctionality(obj.getBoolean("disableCustomerRelationRepresentedFunctionality"));
									prefs.setEnableProductProgressiveDiscountFunctionality(obj.getBoolean("enableProductProgressiveDiscountFunctionality"));
									prefs.setEnableProductLevelFunctionality(obj.getBoolean("enableProductLevelFunctionality"));
									prefs.setEnableProductTwoLevelFunctionality(obj.getBoolean("enableProductTwoLevelFunctionality"));
									prefs.setEnableOrderSyncFromTimeFunctionality(obj.getBoolean("enableOrderSyncFromTimeFunctionality"));
									prefs.setEnableCustomerAutoDiscountFunctionality(obj.getBoolean("enableCustomerAutoDiscountFunctionality"));
									prefs.setEnableProductListDiscountFunctionality(obj.getBoolean("enableProductListDiscountFunctionality"));
									prefs.setEnableOrderProductDivisionFunctionality(obj.getBoolean("enableOrderProductDivisionFunctionality"));
									prefs.setEnableOrderProductUnitAmountFunctionality(obj.getBoolean("enableOrderProductUnitAmountFunctionality"));
									prefs.setEnablePriceListCustomerFunctionality(obj.getBoolean("enablePriceListCustomerFunctionality"));
								} catch (Exception ex) {
									ex.printStackTrace();
								}
								handler.onFinishOperation(SyncEntity.CONFIG, true);

								// Orders are downloaded when either order flag is on; because this
								// runs inside the config callback, it uses the flags just stored.
								if (prefs.getEnableOrderUpdateFromClientFunctionality() || prefs.getEnableOrderSyncFromTimeFunctionality()) {
									final String urlOrders = baseUrl + "order"+"?zip=1";
									Log.e("url", "urlOrders sync:::::::::::::::: "+urlOrders);
									client.get(urlOrders,
											new AsyncHttpResponseHandler() {
												@Override
												public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

													try {
														JSONArray arr = new JSONArray(new String(ZipUtil.unzip(responseBody).toByteArray()));
														for(int i = 0; i < arr.length(); i++) {
															JSONObject obj = arr.getJSONObject(i);

															Pedido ent = null;

															// Orders are matched on the server id turned into
															// text, for example 42 becomes "42"; a lookup error
															// is swallowed and treated as not found.
															if (obj.has("id") && !obj.isNull("id")) {
																try {
																	ent = Pedido.getByCodigo(String.valueOf(obj.getInt("id")));
																} catch (Exception ex2) { }
															}

															// Unknown orders are created together with all their
															// items.
															if (ent == null) {

																ent = new Pedido(obj);
																// When only sync-from-time is on, downloaded orders
																// are stored as online with type "p".
																if (!prefs.getEnableOrderUpdateFromClientFunctionality() && prefs.getEnableOrderSyncFromTimeFunctionality()) {
																	ent.setStatus("online");
																	ent.setTipo("p");
																}
																ent.save();

																JSONArray orderProductsArr = obj.getJSONArray("orderProducts");

																for (int j =0; j < orderProductsArr.length(); j++) {
																	PedidoItem pi = new PedidoItem(orderProductsArr.getJSONObject(j), ent);
																	pi.setPedido(ent);
																	pi.save();
																}

															} else if (ent.getStatus().equals("toupdate") || (!prefs.getEnableOrderUpdateFromClientFunctionality() && prefs.getEnableOrderSyncFromTimeFunctionality())) {
																// An existing order is overwritten only when its
																// status is "toupdate" or in sync-from-time-only
																// mode; otherwise the local copy is kept as it is.
																ent.populate(obj);
																if (!prefs.getEnableOrderUpdateFromClientFunctionality() && prefs.getEnableOrderSyncFromTimeFunctionality()) {
																	ent.setStatus("online");
																	ent.setTipo("p");
																}
																ent.save();

																List<PedidoItem> listItens = ent.getItems();
																JSONArray orderProductsArr = obj.getJSONArray("orderProducts");

																for (int j =0; j < orderProductsArr.length(); j++) {
																	JSONObject entItem = orderProductsArr.getJSONObject(j);
																	PedidoItem pi = null;

																	// Items are matched by comparing the item codigo
																	// with the product field of each incoming item; a
																	// match is repopulated, otherwise a new item is
																	// added. Local items absent from the response are
																	// kept.
																	for (PedidoItem item: listItens) {
																		if (entItem.has("product") && !entItem.isNull("product") && item.getCodigo().equals(entItem.getString("product"))) {
																			pi = item;
																			break;
																		}
																	}

																	if (pi == null) {
																		pi = new PedidoItem(entItem, ent);
																	} else {
																		pi.populate(entItem, ent);
																	}

																	pi.save();
																}
															}


														}
													} catch (Exception ex) {
														ex.printStackTrace();
													}
													handler.onFinishOperation(SyncEntity.PEDIDOS, true);
												}
												@Override
												public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
													handler.onFinishOperation(SyncEntity.PEDIDOS, false);
												}
											}
									);
								} else {
									// Features that are turned off still report success, so the
									// caller receives a report for every entity it counts.
									handler.onFinishOperation(SyncEntity.PEDIDOS, true);
								}

								// Order classifications are stored only for elements with a
								// non-null id.
								if (prefs.getEnableOrderClassificationFunctionality()) {
									client.get(baseUrl + "order-classification" + "?zip=1",
											new AsyncHttpResponseHandler() {
												@Override
												public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
													try {
														JSONArray arr = new JSONArray(new String(ZipUtil.unzip(responseBody).toByteArray()));
														for (int i = 0; i < arr.length(); i++) {
															JSONObject obj = arr.getJSONObject(i);

															if (obj.has("id") && !obj.isNull("id")) {
																PedidoClassificacao ent = new PedidoClassificacao(obj);
																ent.save();
															}

														}
													} catch (Exception ex) {
														ex.printStackTrace();
													}
													handler.onFinishOperation(SyncEntity.PEDIDO_CLASSIFICACAO, true);
												}

												@Override
												public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
													handler.onFinishOperation(SyncEntity.PEDIDO_CLASSIFICACAO, false);
												}
											}
									);
								} else {
									handler.onFinishOperation(SyncEntity.PEDIDO_CLASSIFICACAO, true);
								}

								// Order types are fetched before price lists because the
								// price-list step resolves orderTypeId and orderTypes through
								// PedidoTipo.getByCode; with this feature off the table stays
								// empty after the clear above, so those links are skipped.
								if (prefs.getEnableOrderTypeFunctionality()) {
									client.get(baseUrl + "order-type" + "?zip=1",
											new AsyncHttpResponseHandler() {
												@Override
												public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
													Log.e("order-type", "URL order-type:::::::::  "+baseUrl + "order-type" + "?zip=1");
													try {
														JSONArray arr = new JSONArray(new String(ZipUtil.unzip(responseBody).toByteArray()));
														for (int i = 0; i < arr.length(); i++) {
															JSONObject obj = arr.getJSONObject(i);

															if (obj.has("id") && !obj.isNull("id")) {
																PedidoTipo ent = new PedidoTipo(obj);
																ent.save();
															}

														}
													} catch (Exception ex) {
														ex.printStackTrace();
													}
													handler.onFinishOperation(SyncEntity.PEDIDO_TIPO, true);
												}

												@Override
												public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
													handler.onFinishOperation(SyncEntity.PEDIDO_TIPO, false);
												}
											}
									);
								} else {
									handler.onFinishOperation(SyncEntity.PEDIDO_TIPO, true);
								}

								Log.e("", "LISTA PRECO getEnablePriceListFunctionality.................. "+prefs.getEnablePriceListFunctionality());

								// Price lists use the price-list-v2 endpoint and run after
								// products and order types, since both are looked up while saving
								// list entries.
								if (prefs.getEnablePriceListFunctionality()) {
									final String urlPriceLists = baseUrl + "price-list-v2"+"?zip=1";
									Log.e("", "URL Lista Preco.................. "+urlPriceLists);
									client.get(urlPriceLists,
											new AsyncHttpResponseHandler() {
												@Override
												public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

													try {
														JSONArray arr = new JSONArray(new String(ZipUtil.unzip(responseBody).toByteArray()));
														Log.i("SALESTOOL", "Resposta do servidor:" + arr);
														for (int i = 0; i < arr.length(); i++) {
															JSONObject obj = arr.getJSONObject(i);

															if (obj.has("id") && !obj.isNull("id")) {

																ListaPreco ent = new ListaPreco(obj);

																if (obj.has("orderTypeId") && !obj.isNull("orderTypeId")) {

																	Log.e("sync", "obj.getInt(orderTypeId)....................... "+obj.getInt("orderTypeId"));
																	// The list's own order type is set only when the
																	// code resolves; an unknown code leaves it unset.
																	PedidoTipo pedidoTipo = PedidoTipo.getByCode(String.valueOf(obj.getInt("orderTypeId")));

																	if (pedidoTipo != null) {
																		ent.setPedidoTipo(pedidoTipo);
																	}
																}

																ent.save();

																JSONArray typesArr = obj.getJSONArray("orderTypes");
																for (int j = 0; j < typesArr.length(); j++) {
																	// optInt returns 0 for a non-numeric entry, and only
																	// ids above zero are looked up.
																	Integer idType = typesArr.optInt(j);
																	if (idType != null && idType > 0) {

																		PedidoTipo pt = PedidoTipo.getByCode(String.valueOf(idType));
																		if (pt != null) {
																			ListaPrecoPedidoTipo lppt = new ListaPrecoPedidoTipo(ent, pt);
																			lppt.save();
																		}
																	}
																}

																JSONArray productsArr = obj.getJSONArray("products");
																for (int j = 0; j < productsArr.length(); j++) {
																	JSONObject json = productsArr.getJSONObject(j);
																	if (json.has("productId") && !json.isNull("productId")) {

																		Log.e("", ""+json.getInt("price"));

																		// Products were saved earlier in this sync, so codes
																		// resolve; a product code unknown locally gets no
																		// ListaPrecoProduto row.
																		Produto prod = Produto.findByCodigo(String.valueOf(json.getInt("productId")));
																		if (prod != null) {
																			ListaPrecoProduto lpp = new ListaPrecoProduto(json, ent, prod);
																			lpp.save();
																		}
																	}
																}
															}
														}
													} catch (Exception ex) {
														ex.printStackTrace();
													}
													handler.onFinishOperation(SyncEntity.LISTA_PRECO, true);
												}

												@Override
												public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
													handler.onFinishOperation(SyncEntity.LISTA_PRECO, false);
												}
											}
									);

								} else {
									handler.onFinishOperation(SyncEntity.LISTA_PRECO, true);
								}

								// Customer types follow the same rule as classifications: elements
								// without an id are skipped.
								if (prefs.getEnableOrderCustomerTypeFunctionality()) {
									client.get(baseUrl + "order-customer-type" + "?zip=1",
											new AsyncHttpResponseHandler() {
												@Override
												public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
													try {
														JSONArray arr = new JSONArray(new String(ZipUtil.unzip(responseBody).toByteArray()));
														for (int i = 0; i < arr.length(); i++) {
															JSONObject obj = arr.getJSONObject(i);

															if (obj.has("id") && !obj.isNull("id")) {
																PedidoClienteTipo ent = new PedidoClienteTipo(obj);
																ent.save();
															}

														}
													} catch (Exception ex) {
														ex.printStackTrace();
													}
													handler.onFinishOperation(SyncEntity.PEDIDO_CLIENTE_TIPO, true);
												}

												@Override
												public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
													handler.onFinishOperation(SyncEntity.PEDIDO_CLIENTE_TIPO, false);
												}
											}
									);
								} else {
									handler.onFinishOperation(SyncEntity.PEDIDO_CLIENTE_TIPO, true);
								}

								Log.e("Prefs Sync", "prefs.getEnableOrderProductUnitAmountFunctionality()........ "+prefs.getEnableOrderProductUnitAmountFunctionality() );

								// Unit amounts are downloaded only when the unit-amount feature is
								// on.
								if (prefs.getEnableOrderProductUnitAmountFunctionality()) {
									client.get(baseUrl + "unit-amount" + "?zip=1",
											new AsyncHttpResponseHandler() {
												@Override
												public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
													try {
														JSONArray arr = new JSONArray(new String(ZipUtil.unzip(responseBody).toByteArray()));
														for (int i = 0; i < arr.length(); i++) {
															JSONObject obj = arr.getJSONObject(i);

															UnidadeQuantidade ent = new UnidadeQuantidade(obj);
															Log.e("Desc", "Descricao json... "+ent.getDescricao()+ " - Codigo::: "+ent.getCodigo()+ " - Qtde::: "+ent.getQuantidadeString());

															ent.save();
														}
													} catch (Exception ex) {
														ex.printStackTrace();
													}
													handler.onFinishOperation(SyncEntity.UNIDADE_QUANTIDADE, true);
												}

												@Override
												public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
													handler.onFinishOperation(SyncEntity.UNIDADE_QUANTIDADE, false);
												}
											}
									);
								} else {
									handler.onFinishOperation(SyncEntity.UNIDADE_QUANTIDADE, true);
								}
							}
							@Override
							public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
								// If config itself fails, none of the dependent requests run and
								// their entities get no report.
								handler.onFinishOperation(SyncEntity.CONFIG, false);
							}
						}
					);
					// Runs after every download request has returned.
					ApplicationManager.getInstance().checkLocationServiceForLoggedUser();
				}
				// A non-null result; onPostExecute ignores the value either way.
				return "";
			}
		}.execute(null, null, null);
	}

	/**
	 * Clears Tributacao outside any transaction, then fetches tax rows with one request per
	 * customer returned by Cliente.getAllFastState, filtered by that customer's state. Each
	 * response is plain JSON and every row is saved; TRIBUTACAO is reported once per successful
	 * request.
	 */
	private void syncTributationFull(SyncHttpClient client, SyncServiceResponseHandler handler) {
		Log.e("ERR>>>>", "4 - private void syncTributationFull(SyncHttpClient client, final SyncServiceResponseHandler handler) { "+new Date());
		// Every tax row is deleted before the requests, so a failed request leaves its states
		// without rows until a later sync.
		Tributacao.deleteAll();

		List<Cliente> clientes = Cliente.getAllFastState();
		if (clientes != null) {
			Log.e("ERR> for naoVaz>>", "cliList.getNome().... ");
		} else {
			Log.e("ERR> for Vaz>>", "cliList.getNome().... NENHUM CLIENTE ");
		}
		// Customers in the same state each trigger their own request, so that state's rows are
		// fetched and saved once per customer.
		for (Cliente cliente : clientes) {
			String urlConnectionAmazon = "http://" + prefs.getFlavorAppValue() + ".erp-sync.example/API/android/salestool/connection_amazon/tributacaoFilter.php?filtro=" + filtroUf(cliente.getUf());
			Log.e("Teste", "urlConnectionAmazon: " + urlConnectionAmazon);
			client.get(urlConnectionAmazon,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							try {
								String body = new String(responseBody);

								JSONArray arr = new JSONArray(body);

								for (int i = 0; i < arr.length(); i++) {
									Tributacao ent = new Tributacao(arr.getJSONObject(i));
									Log.e("ERR", "ent.save() - getCode...." + ent.getCode() + " - getPErceIPI:" + ent.getPercIPI() + " - getPercICMS: " + ent.getPercICMS() + " getUf(): " +ent.getUf());

									ent.save();
								}
								handler.onFinishOperation(SyncEntity.TRIBUTACAO, true);

							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
							handler.onFinishOperation(SyncEntity.TRIBUTACAO, false);
						}
					}
			);
		}
	}

	/**
	 * Fetches the taxation cut-off and stores it in syncTaxationLimitDate; getData reads that
	 * field right after this call returns. The body is not zipped and must look like
	 * {"syncTaxation":{"date":"yyyy-MM-dd HH:mm:ss"}}.
	 */
	void getDataSyncTaxationConfig(SyncHttpClient client, final SyncServiceResponseHandler handler) {

		// The config host is built from the flavor value, separate from the sync host in
		// preferences.
		String urlConnectionConfig = "http://" + prefs.getFlavorAppValue() + ".erp-sync.example/api/data/config";

		Log.e("Teste", "urlConnectionConfig: " + urlConnectionConfig);

		client.get(urlConnectionConfig,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						Log.e("ERRDT>>getData", "1 - void getDataSyncTaxationConfig(SyncHttpClient client, final SyncServiceResponseHandler handler) { ");

						try {
							JSONObject dateJson = new JSONObject(new String(responseBody));
							String date_d = dateJson.getJSONObject("syncTaxation").getString("date");

							SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							// A parse error leaves the previous value, which is null on a new
							// instance.
							syncTaxationLimitDate = formatter.parse(date_d);

							// Success is reported as CONFIG, alongside the main config step, while
							// a request failure is reported as TRIBUTACAO.
							handler.onFinishOperation(SyncEntity.CONFIG, true);
						}catch (Exception ex) {
							ex.printStackTrace();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						handler.onFinishOperation(SyncEntity.TRIBUTACAO, false);
					}
				}
		);

	}

	//envio do pedido
	public void sendPedido(final Pedido p, final AsyncHttpResponseHandler handler) throws Exception {
		
		// Sends one order outside any sync: the body is serialized before the token request, so
		// edits made after this call are not sent. An error flag or a parse problem in the reply
		// goes to handler.sendFailureMessage; otherwise the order, and possibly its customer, are
		// stored as online.
		final AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(MAX_TIMEOUT);

		ByteArrayEntity entity = new ByteArrayEntity(p.getJSONObject().toString().getBytes("UTF-8"));

		SalestoolService.requestAccessToken(SalestoolService.RequestType.ASYNC, new SalestoolService.AuthorizationResponseHandler() {
			@Override
			public void onSuccess(String token, long expiration) {
				// Remembers the sent order's items for SyncVerifyStock, which checks listaItens.
				listaItens = p.getItems();
				client.addHeader("Authorization", "Bearer "+token);
				String url = prefs.getDefaultSyncHost() + "/api/order/send";
				Log.e("order/send", "api/order/send::: "+url);

				// Integration mode posts to the integration order path instead of /api/order/send.
				if (isIntegration()) {
					url = prefs.getDefaultSyncHost() + "/"+INTEGRATION_PATH+"/order";
				}
				client.post(ctx, url, entity, "application/json",
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
								ActiveAndroid.beginTransaction();
								try {
									JSONObject obj = new JSONObject(new String(responseBody));
									Log.e("JSON", "PEDIDO: "+obj);
									// A reply with error true becomes an exception carrying the
									// server message, so the transaction rolls back and the caller
									// gets a failure.
									if (obj.has("error") && obj.getBoolean("error")) {
										throw new Exception(obj.getString("message"));
									}
									// A customer created offline gets the server customer id and
									// is marked online in the same transaction as the order.
									if ((p.getClienteOnline() == null || (p.getClienteOnline() != null && !p.getClienteOnline())) && obj.has("customerId") && !obj.isNull("customerId")) {
										Cliente c = Cliente.findById(p.getClienteObjectId());
										c.setCodigo(obj.getString("customerId"));
										c.setOnline(true);
										c.save();
									}
									
									// getString throws when id is missing, which also rolls back
									// the customer update above.
									p.setCodigo(obj.getString("id"));
									p.setStatus("online");
									if (obj.has("customerId")) {
										p.setClienteCodigo(obj.getString("customerId"));
										p.setClienteOnline(true);
									}
									p.save();
									ActiveAndroid.setTransactionSuccessful();
									handler.sendSuccessMessage(statusCode, headers, responseBody);
									
								} catch(Exception ex) {
									ex.printStackTrace();
									handler.sendFailureMessage(statusCode, headers, responseBody, ex);
									return;
								} finally {
									ActiveAndroid.endTransaction();
								}
							}

							@Override
							public void onFailure(int statusCode,Header[] headers,byte[] responseBody,Throwable error) {
								error.printStackTrace();
								handler.sendFailureMessage(statusCode, headers, responseBody, error);
							}
						}
				);
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				handler.sendFailureMessage(i, headers, bytes, throwable);
			}

			@Override
			public void onFinish() {
			}
		});
	}

	/**
	 * Posts one cashier record built with the given user, with the same token, URL choice and
	 * transaction steps as sendPedido, but the server id is required in the reply.
	 */
	public void sendCaixa(final Caixa c, final User u, final AsyncHttpResponseHandler handler) throws Exception {
		
		final AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(MAX_TIMEOUT);

		ByteArrayEntity entity = new ByteArrayEntity(c.getJSONObject(u).toString().getBytes("UTF-8"));

		SalestoolService.requestAccessToken(SalestoolService.RequestType.ASYNC, new SalestoolService.AuthorizationResponseHandler() {
			@Override
			public void onSuccess(String token, long expiration) {
				client.addHeader("Authorization", "Bearer "+token);				
				String url = prefs.getDefaultSyncHost() + "/api/cashier/send";
				
				if (isIntegration()) {
					url = prefs.getDefaultSyncHost() + "/"+INTEGRATION_PATH+"/cashier";
				}
				
				client.post(ctx, url, entity, "application/json",
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
								ActiveAndroid.beginTransaction();
								try {
									JSONObject obj = new JSONObject(new String(responseBody));
									
									if (obj.has("error") && obj.getBoolean("error")) {
										throw new Exception(obj.getString("message"));
									}
				
									// A reply without an id, even with no error flag, is treated
									// as a failure with a message asking to check the server.
									if (obj.has("id") && !obj.isNull("id")) {
										c.setCodigo(obj.getString("id"));
									} else {
										throw new Exception("O envio foi realizado mas algo deu errado! Verifique no servidor se a sincronização foi realizada.");
									}
									
									c.setStatus("online");
									c.save();
									
									ActiveAndroid.setTransactionSuccessful();
									
									handler.sendSuccessMessage(statusCode, headers, responseBody);
								} catch(Exception ex) {
									ex.printStackTrace();
									handler.sendFailureMessage(statusCode, headers, responseBody, ex);
									return;
								} finally {
									ActiveAndroid.endTransaction();
								}
							}

							@Override
							public void onFailure(int statusCode,Header[] headers,byte[] responseBody,Throwable error) {
								error.printStackTrace();
								handler.sendFailureMessage(statusCode, headers, responseBody, error);
							}
						}
				);
			}
			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				handler.sendFailureMessage(i, headers, bytes, throwable);
			}
			@Override
			public void onFinish() {

			}
		});
	}

	//envio do cliente
	public void sendCliente(final Cliente c, final AsyncHttpResponseHandler handler) throws Exception {
		
		// Only a customer that is not yet online is sent; an online one throws on the calling
		// thread before any request.
		if (c.getOnline() == null || !c.getOnline()) {
			final AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(MAX_TIMEOUT);
			ByteArrayEntity entity = new ByteArrayEntity(c.getJSONObject().toString().getBytes("UTF-8"));
			
			SalestoolService.requestAccessToken(SalestoolService.RequestType.ASYNC, new SalestoolService.AuthorizationResponseHandler() {
				@Override
				public void onSuccess(String token, long expiration) {
					client.addHeader("Authorization", "Bearer "+token);
					String url = prefs.getDefaultSyncHost() + "/api/customer/send";
					Log.e("Teste", "Teste URL customer: " + url);

					if (isIntegration()) {
						url = prefs.getDefaultSyncHost() + "/"+INTEGRATION_PATH+"/customer";
					}

					client.post(ctx, url, entity, "application/json",
							new AsyncHttpResponseHandler() {
								@Override
								public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
									ActiveAndroid.beginTransaction();
									try {
										JSONObject obj = new JSONObject(new String(responseBody));
										if (obj.has("error") && obj.getBoolean("error")) {
											throw new Exception(obj.getString("message"));
										}
										// The server id becomes the local codigo and the customer
										// is marked online, so a later sendCliente for it throws.
										c.setCodigo(obj.getString("id"));
										c.setOnline(true);
										c.save();
										ActiveAndroid.setTransactionSuccessful();
										handler.sendSuccessMessage(statusCode, headers, responseBody);
									} catch (Exception ex) {
										ex.printStackTrace();
										handler.sendFailureMessage(statusCode, headers, responseBody, ex);
										return;
									} finally {
										ActiveAndroid.endTransaction();
									}
								}

								@Override
								public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
									error.printStackTrace();
									handler.sendFailureMessage(statusCode, headers, responseBody, error);
								}
							}
					);
				}
				@Override
				public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
					handler.sendFailureMessage(i, headers, bytes, throwable);
				}
				@Override
				public void onFinish() {

				}
			});

		} else {
			throw new Exception("Cliente já sincronizado");
		}
	}

	/**
	 * Posts username and password as form fields without a token; success needs a non-empty body
	 * whose success field is true, otherwise the body's message, or a fixed text for an empty
	 * body, goes to the failure callback.
	 */
	public void authenticateUser(String user, String pwd, final AsyncHttpResponseHandler handler) {
		
		RequestParams params = new RequestParams();
		params.add("username", user);
		params.add("password", pwd);
		String url = prefs.getDefaultSyncHost() + "/api/user/auth";
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(MAX_TIMEOUT);

		client.post(url, params,
			new AsyncHttpResponseHandler() {
				@Override
				public void onFinish() {
					// The finish message is forwarded after both success and failure.
					handler.sendFinishMessage();
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					try {
			     		if (responseBody.length > 0) {
			     			JSONObject obj = new JSONObject(new String(responseBody));
			     			if (obj.getBoolean("success")) {
			     				handler.sendSuccessMessage(statusCode, headers, responseBody);
			     			} else {
			     				throw new Exception(obj.getString("message"));
			     			}
			     		}
			     		else {
			     			throw new Exception("Erro ao contatar o serviço de autenticação.");
			     		}
					} catch (Exception ex) {
						handler.sendFailureMessage(statusCode, headers, responseBody, ex);
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					handler.sendFailureMessage(statusCode, headers, responseBody, error);
				}
			});
	}
	
	/**
	 * Registers this device by OS, model and device id and, when authorized, stores the device
	 * code and default warehouse in preferences for later syncs.
	 */
	public void syncDevice(final AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.add("os", "android");
		params.add("model", DeviceUtil.getDeviceName());
		params.add("uuid", DeviceUtil.getDeviceID(ctx));
		String url = prefs.getDefaultSyncHost() + "/api/device/sync";
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(MAX_TIMEOUT);

		client.post(url, params,
			new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					handler.sendStartMessage();
				}
				@Override
				public void onFinish() {
					handler.sendFinishMessage();
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					try {
			     		if (responseBody.length > 0) {
			     			JSONObject obj = new JSONObject(new String(responseBody));
			     			// Only a missing or null authorized field is treated as refusal; the
			     			// field's value itself is not inspected.
			     			if (!obj.isNull("authorized")) {
			     				prefs.setDeviceCodigo(obj.getInt("id"));
			     				// The warehouse id stored here is the id that getData posts to the
			     				// stock endpoint.
			     				prefs.setDefaultEstoque(obj.getString("warehouse"));
			     				prefs.setDefaultEstoqueDescription(obj.getString("warehouseDescription"));
			     				handler.sendSuccessMessage(statusCode, headers, responseBody);
			     			} else {
			     				throw new Exception("Dispositivo não autorizado, contate o administrador do sistema.");
			     			}
			     		}
			     		else {
			     			throw new Exception("O serviço retornou uma resposta inválida.");
			     		}
					} catch (Exception ex) {
						ex.printStackTrace();
						handler.sendFailureMessage(statusCode, headers, responseBody, ex);
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					error.printStackTrace();
					handler.sendFailureMessage(statusCode, headers, responseBody, error);
				}
			});
	}

	/**
	 * Integration mode addresses the image by product reference plus .jpg; otherwise by product
	 * codigo under the data path.
	 */
	public String getImageUrl(Produto p) {
		return isIntegration() ? prefs.getDefaultSyncHost()+"/"+INTEGRATION_PATH+"/image/"+p.getReferencia()+".jpg" : prefs.getDefaultSyncHost() + "/api/data/product-image/"+p.getCodigo();
	}
	
	public String getCatalogImageUrl(CatalogImage ci) {
		return getCatalogImageUrl(ci, false);
	}
	
	/**
	 * The thumb flag picks the image's thumb name instead of its file name; both go through
	 * getCatalogFile with the image's catalog.
	 */
	public String getCatalogImageUrl(CatalogImage ci, boolean thumb) {
		return thumb ? getCatalogFile(ci.getThumb(), ci.getCatalog()) : getCatalogFile(ci.getFile(), ci.getCatalog());
	}
	
	public String getCatalogFile(Catalog c) {
		return getCatalogFile(c.getFile(), c);
	}
	
	/**
	 * Builds the file URL with the catalog id as a query parameter; the file name is inserted
	 * without encoding.
	 */
	public String getCatalogFile(String file, Catalog c) {
		return prefs.getDefaultSyncHost() + "/api/data/catalog-file/"+file+"?catalog="+c.getCatalogId();
	}
	
	public String getCatalogThumb(Catalog c) {
		return prefs.getDefaultSyncHost() + "/api/data/catalog-thumb/"+c.getCatalogId();
	}

	/**
	 * Requests garbage collection through two equivalent calls; the runtime may ignore both.
	 */
	public void systemGc() {
		System.gc();
		Runtime.getRuntime().gc();
	}
	
	/**
	 * Pushes offline orders, then offline customers, on a background task with a blocking client,
	 * reporting start, per-record progress and finish for each entity; handler.onFinish follows on
	 * the UI thread. Replies are stored the same way as in sendPedido and sendCliente.
	 */
	public void upload(final SyncServiceResponseHandler handler) {
		String baseUrl = prefs.getDefaultSyncHost() + "/api/data/";
		String baseUrlIntegracao = prefs.getDefaultSyncHost() + "/"+INTEGRATION_PATH+"/";
		
		final SyncHttpClient client = new SyncHttpClient();
		client.setTimeout(MAX_TIMEOUT);
		
		new AsyncTask<Void, Void, String>()
		{
			@Override
			protected void onPostExecute(String result){
				handler.onFinish();
			}
			@Override 
			protected String doInBackground(Void... params)
			{
				try {
					SalestoolService.requestAccessToken(SalestoolService.RequestType.SYNC, new SalestoolService.AuthorizationResponseHandler() {
						@Override
						public void onSuccess(String token, long expiration) {
							accessToken = token;
						}
						@Override
						public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
							throwable.printStackTrace();
						}
						@Override
						public void onFinish() {
						}
					});
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				
				try {
					// Without a token both upload entities are reported as failed and nothing is
					// sent.
					if (accessToken == null) {
						handler.onFinishOperation(SyncEntity.UPLOAD_PEDIDOS, false);
						handler.onFinishOperation(SyncEntity.UPLOAD_CLIENTES, false);
					} else {
						client.addHeader("Authorization", "Bearer "+accessToken);
	
						String url;
						String userID;
	
						// Normal mode sends to the order endpoint for the default user;
						// integration mode uses the integration path and the logged user's seller
						// id to select orders.
						url = prefs.getDefaultSyncHost() + "/api/order/send";
						userID = prefs.getDefaultUserId();
	
						
						if (isIntegration()) {
							url = prefs.getDefaultSyncHost() + "/"+INTEGRATION_PATH+"/order";
							userID = prefs.getUser().getSellerId();
						}
	
						final List<Pedido> listaPedidos = Pedido.findByOffline(userID);
						
						
  						// An empty list sends neither a start nor a finish event for orders.
  						if (listaPedidos.size() > 0) {
							final int totalObjs = listaPedidos.size();
							// A one-element array so the anonymous callbacks can increment the
							// counter; each reply, success or failure, adds one and reports
							// progress against totalObjs.
							final int[] completed = {0};
							handler.onStartOperation(SyncEntity.UPLOAD_PEDIDOS);
							
							for (final Pedido pedidoObj: listaPedidos) {
								//Condicional para identificar pedido para venda customizado
								if (pedidoObj.getTipoCustomizado() != null && pedidoObj.getTipoCustomizado().equals("1")) {
									// Orders marked with custom type "1" are left out of the
									// upload.
									continue;
								}
								
								
								// Each order is serialized just before its own post.
								ByteArrayEntity entity = new ByteArrayEntity(pedidoObj.getJSONObject().toString().getBytes("UTF-8"));
	
								client.post(ctx, url, entity, "application/json",
									new AsyncHttpResponseHandler() {
										@Override
										public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
											ActiveAndroid.beginTransaction();
											try {
												JSONObject obj = new JSONObject(new String(responseBody));
												if (obj.has("error") && obj.getBoolean("error")) {
													throw new Exception(obj.getString("message"));
												}
												if ((pedidoObj.getClienteOnline() == null || (pedidoObj.getClienteOnline() != null && !pedidoObj.getClienteOnline())) && obj.has("customerId") && !obj.isNull("customerId")) {
													Cliente c = Cliente.findById(pedidoObj.getClienteObjectId());
													c.setCodigo(obj.getString("customerId"));
													c.setOnline(true);
													c.save();
												}
												pedidoObj.setCodigo(obj.getString("id"));
												pedidoObj.setStatus("online");
												if (obj.has("customerId")) {
													pedidoObj.setClienteCodigo(obj.getString("customerId"));
													pedidoObj.setClienteOnline(true);
												}
												
												pedidoObj.save();
												
												ActiveAndroid.setTransactionSuccessful();
												completed[0]++;
												handler.onProgress(SyncEntity.UPLOAD_PEDIDOS, totalObjs, completed[0]);
											} catch(Exception ex) {
												completed[0]++;
												handler.onProgress(SyncEntity.UPLOAD_PEDIDOS, totalObjs, completed[0]);
												ex.printStackTrace();
												return;
											} finally {
												ActiveAndroid.endTransaction();
											}
											
										}
										@Override
										public void onFailure(int statusCode,Header[] headers,byte[] responseBody,Throwable error) {
											error.printStackTrace();
											completed[0]++;
											handler.onProgress(SyncEntity.UPLOAD_PEDIDOS, totalObjs, completed[0]);
										}
									}
								);
							}
							
							// Reached only after every post has returned, because the blocking
							// client runs each callback before post returns; true means the loop
							// finished, not that every order was accepted.
							handler.onFinishOperation(SyncEntity.UPLOAD_PEDIDOS, true);
						}
						
						// Queried after the order loop, so it sees the online flags set by order
						// replies.
						final List<Cliente> listaClientes = Cliente.findByOnline(false);
						url = prefs.getDefaultSyncHost() + "/api/customer/send";
						
						if (isIntegration()) {
							url = prefs.getDefaultSyncHost() + "/"+INTEGRATION_PATH+"/customer";
						}
						
						if (listaClientes.size() > 0) {
							final int totalCustomers = listaClientes.size();
							final int[] completedCustomers = {0};
							handler.onStartOperation(SyncEntity.UPLOAD_CLIENTES);
							
							for(final Cliente clienteObj: listaClientes) {
								ByteArrayEntity entity = new ByteArrayEntity(clienteObj.getJSONObject().toString().getBytes("UTF-8"));
		
								client.post(ctx, url, entity, "application/json",
									new AsyncHttpResponseHandler() {
										@Override
										public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
											ActiveAndroid.beginTransaction();
											try {
												JSONObject obj = new JSONObject(new String(responseBody));
												if (obj.has("error") && obj.getBoolean("error")) {
													throw new Exception(obj.getString("message"));
												}
												clienteObj.setCodigo(obj.getString("id"));
												clienteObj.setOnline(true);
												clienteObj.save();
												
												ActiveAndroid.setTransactionSuccessful();
												completedCustomers[0]++;
												handler.onProgress(SyncEntity.UPLOAD_CLIENTES, totalCustomers, completedCustomers[0]);
											} catch(Exception ex) {
												completedCustomers[0]++;
												handler.onProgress(SyncEntity.UPLOAD_CLIENTES, totalCustomers, completedCustomers[0]);
												ex.printStackTrace();
												return;
											
											} finally {
												ActiveAndroid.endTransaction();
											}
											
										}
										@Override
										public void onFailure(int statusCode,Header[] headers,byte[] responseBody,Throwable error) {
											error.printStackTrace();
											completedCustomers[0]++;
											handler.onProgress(SyncEntity.UPLOAD_CLIENTES, totalCustomers, completedCustomers[0]);
										}
									}
								);
							}
	
							// Reported after all customer posts; individual failures show up only
							// through progress counts and logs.
							handler.onFinishOperation(SyncEntity.UPLOAD_CLIENTES, true);
						}
					}
				}catch (Exception ex) {
					ex.printStackTrace();
				}
				return null;
			}
		}.execute(null, null, null);
	}

	/**
	 * Checks every offline order of the default user against remote stock. Items are collected on
	 * the calling thread, the remote query runs in the background behind a progress dialog, and a
	 * shortage cancels the task so onCancelled shows an alert and handler.onFinish is not called.
	 * Without a shortage onPostExecute dismisses the dialog and calls handler.onFinish.
	 */
	public void uploadVerifyStock (final SyncServiceResponseHandler handler) {
		String baseUrl = prefs.getDefaultSyncHost() + "/api/data/";
		String baseUrlIntegracao = prefs.getDefaultSyncHost() + "/"+INTEGRATION_PATH+"/";
		
		final SyncHttpClient client = new SyncHttpClient();				
		final ProgressDialog progressDialog = new ProgressDialog(ctx);
		client.setTimeout(MAX_TIMEOUT);
		// Runs before the task starts, on the calling thread, filling listItensScope and
		// listaItens.
		setListStockSearch();
		//Chama a função para pegar a lista de produtos
		//Faz um for para passar na requisição
		new AsyncTask<Void, Void, String>()
		{
			@Override
			protected void onPreExecute() {
				progressDialog.setCanceledOnTouchOutside(false);;
				progressDialog.setTitle("Enviando dados...");
				progressDialog.setMessage("Aguarde...");
				progressDialog.setIndeterminate(false);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog.show();
				super.onPreExecute();
			}
			@Override
			protected void onPostExecute(String s){	
				//manter essa parte liberada para continuar enviando o pedido			
				Log.e("ERR:: onPostExecute", "onPostExecute OK");

				progressDialog.dismiss();
				handler.onFinish();
			}
			@Override
			protected  String doInBackground(Void... voids){
				HttpHandler sh = new HttpHandler();
				StringBuilder builder = new StringBuilder();
				String arquivo;

				if (listaItens != null) {
					//percorrer lista item pedido
					//verificar se o estoque possui determinada quantidade dentro daquele item pedido
					//marcar a flag caso uma condição dentro do estoque atenda a queda
					int cont = 0;
					String virgula = ",";
					// Builds a quoted, comma-separated code list: product codes 10, 20 and 30 give
					// '10','20','30', with no comma after the last; it is appended to the query
					// without URL encoding.
					for (PedidoItem pi: listaItens){
						cont ++;
						if (cont == listaItens.size()){
							arquivo = "'" + pi.getProduto().getCode() +"'";
						}else{
							arquivo = "'" + pi.getProduto().getCode() + "'" + virgula;

						}
						builder.append(arquivo);
					}
					System.out.println(builder.toString());
					String jsonStr = sh.makeServiceCall( "http://" + prefs.getFlavorAppValue() + ".erp-sync.example/API/android/salestool/connection_amazon/curlValidateStock.php?filtro="+ builder);
					// A null response skips the check, and the task finishes normally as if stock
					// were sufficient.
					if (jsonStr != null) {
						try{
							hashMapItemsNoStockMessage = new HashMap<>();
							hashMapCustomerOrderIdName = new HashMap<>();

							JSONArray listStockPrice = new JSONArray(jsonStr);
							for (int i = 0; i < listStockPrice.length(); i++){
								JSONObject obj = listStockPrice.getJSONObject(i);
								// Each returned element is expected to hold cod_produto and stock;
								// a missing cod_produto makes this getString throw a JSONException
								// that ends the check.
								Produto prod = Produto.findByCode(obj.getString("cod_produto"));

								Log.e("cod_produto", "2 - prod "+(prod != null ? prod.getCode() : null));
								Log.e("cod_produto", "2 - object "+obj.getString("cod_produto"));
								Log.e("Teste", "2 - Teste lista Pedido: "+ String.valueOf(listItensScope));
								if (obj.has("cod_produto") && !obj.isNull("cod_produto")) {

									for (PedidoItem pi: listaItens){
										Log.e("pedido_item code_prod", "2 - pi.getProduto().getCode()" +pi.getProduto().getCode());
										Log.e("cod_produto", "2 - object "+obj.getString("cod_produto"));

										// For one flavor value the comparison is skipped, so its
										// orders never fail this check.
										if (!prefs.getFlavorAppValue().equals("neosimportadora")){
											if (pi.getProduto().getCode().equals(obj.getString("cod_produto"))){
												Log.e("é igual?", "pi.getProduto().getCode():: "+pi.getProduto().getCode()+ "  | obj.getString(cod_produto):: "+obj.getString("cod_produto"));
												// The needed amount is quantity times units per
												// quantity, and stock text may use a decimal comma,
												// so "20,5" becomes 20.5. Example: 4 × 6 = 24
												// against 20.5 is short.
												if (pi.getQuantidade() * pi.getQuantidadeUnidade() > Double.valueOf(obj.getString("stock").replace(",","."))){
													Log.e("Teste", "2 - Teste stcok do produto: "+prod.getStock()+ " - Produto json: "+Double.valueOf(obj.getString("stock").replace(",",".")));
													if(prod != null){
														// The local stock is rewritten only when it already
														// equals the returned value.
														if (prod.getStock() == Double.valueOf(obj.getString("stock").replace(",","."))){
															prod.setStock(Double.valueOf(obj.getString("stock").replace(",",".")));
															prod.save();
														}
													}
													//Seta a chave e valor dados para o alerta no onCancelled.
													hashMapCustomerOrderIdName.put(pi.getPedido().getId().intValue(), pi.getPedido().getClienteNome());
													// Records the order and the short product for the
													// alert text.
													hashMapItemsNoStockMessage.put(Integer.valueOf(prod.getCode()), String.valueOf(prod.getStock()));

													// cancel does not stop the loop, so every short item
													// is still recorded, and stockNegative stays at -1.0
													// for flagNoStock.
													cancel(true);
													stockNegative = -1.0;
													Log.e("ERR>StockNegative", "2 - StockNegative............. "+String.valueOf(stockNegative));
												}
											}
										}
									}
								}

							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
				}
				return null;
			}

			@Override
			protected void onCancelled(){
				//parte cancelada para emitir notificação e bloquear o onpostExecute
				if(isCancelled()){
					// Runs on the UI thread instead of onPostExecute once the task was cancelled;
					// the alert lists both maps, and handler.onFinish is not called on this path.
					SimpleAlert.showSimpleAlert(ctx, "Alerta", "Estoque Insuficiente! \n" + "O pedido do cliente: "+hashMapCustomerOrderIdName+" \n"+hashMapItemsNoStockMessage.toString(), "Continuar");
					progressDialog.dismiss();

				}
				super.onCancelled();
			}
		}.execute(null, null, null);



	}

	/**
	 * Same stock check as uploadVerifyStock but for one order, reloaded by id inside the task and
	 * filtered by the logged user's branch code.
	 */
	public void uploadVerifyStockPostObject(final Pedido p, final SyncServiceResponseHandler handler) {
		String baseUrl = prefs.getDefaultSyncHost() + "/api/data/";
		String baseUrlIntegracao = prefs.getDefaultSyncHost() + "/"+INTEGRATION_PATH+"/";

		final SyncHttpClient client = new SyncHttpClient();
		final ProgressDialog progressDialog = new ProgressDialog(ctx);
		client.setTimeout(MAX_TIMEOUT);

		// Only stores the order in pedidoLancamento; the task reloads it on its own.
		setListStockSearchById(p.getId());
		//Chama a função para pegar a lista de produtos
		//Faz um for para passar na requisição
		new AsyncTask<Void, Void, String>()
		{
			@Override
			protected void onPreExecute() {
				progressDialog.setCanceledOnTouchOutside(false);;
				progressDialog.setTitle("Enviando dados...");
				progressDialog.setMessage("Aguarde...");
				progressDialog.setIndeterminate(false);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog.show();
				super.onPreExecute();
			}
			@Override
			protected void onPostExecute(String s){
				//manter essa parte liberada para continuar enviando o pedido
				Log.e("ERR:: onPostExecute", "onPostExecute OK");

				progressDialog.dismiss();
				handler.onFinish();
			}
			@Override
			protected  String doInBackground(Void... voids){
				HttpHandler sh = new HttpHandler();
				StringBuilder builder = new StringBuilder();
				String arquivo;

				// The order is reloaded by id on the background thread, and its items replace
				// listItensScope for this check.
				Pedido ped = Pedido.getById(p.getId());
				listItensScope = ped.getItems();

				if (listItensScope != null) {
					//percorrer lista item pedido
					//verificar se o estoque possui determinada quantidade dentro daquele item pedido
					//marcar a flag caso uma condição dentro do estoque atenda a queda
					int cont = 0;
					String virgula = ",";
					for (PedidoItem pi: listItensScope){
						cont ++;
							if (cont == listItensScope.size()){
								arquivo = "'" + pi.getProduto().getCode() +"'";
							}else{
								arquivo = "'" + pi.getProduto().getCode() + "'" + virgula;
							}
							builder.append(arquivo);
					}
					System.out.println(builder.toString());

					// A fresh Preferences object replaces the shared prefs field from the
					// background thread before the user and flavor are read.
					prefs = new Preferences(ctx);
					User loggedUser = prefs.getUser();
					Log.e("LOGGEDUSER", "LOGGEDUSER GETFILIAL::: "+loggedUser.getCodFilial());

					// Adds the logged user's branch code as cod_filial, so the remote stock is per
					// branch.
					String jsonStr = sh.makeServiceCall( "http://" + prefs.getFlavorAppValue() + ".erp-sync.example/API/android/salestool/connection_amazon/curlValidateStock.php?filtro="+ builder+"&cod_filial="+loggedUser.getCodFilial());
					Log.e("URL:", "URL:: 1-L2841 "+"http://" + prefs.getFlavorAppValue() + ".erp-sync.example/API/android/salestool/connection_amazon/curlValidateStock.php?filtro="+ builder+"&cod_filial="+loggedUser.getCodFilial());

					if (jsonStr != null) {
						try{
							hashMapItemsNoStockMessage = new HashMap<>();
							hashMapCustomerOrderIdName = new HashMap<>();

							JSONArray listStockPrice = new JSONArray(jsonStr);
							for (int i = 0; i < listStockPrice.length(); i++){
								JSONObject obj = listStockPrice.getJSONObject(i);
								Produto prod = Produto.findByCode(obj.getString("cod_produto"));

								Log.e("Teste", "1 - L2856: Teste lista Pedido: "+ String.valueOf(listItensScope)+" FLAVOR É: "+prefs.getFlavorAppValue());
								if (obj.has("cod_produto") && !obj.isNull("cod_produto")) {

									for (PedidoItem pi: listItensScope){
										if (!prefs.getFlavorAppValue().equals("neosimportadora")){
											if (pi.getProduto().getCode().equals(obj.getString("cod_produto"))){
												Log.e("é igual?", "1 - L2864 pi.getProduto().getCode():: "+pi.getProduto().getCode()+ "  | obj.getString(cod_produto):: "+obj.getString("cod_produto"));
												Log.e("qtde*unidade?", "quantidade.... "+pi.getQuantidade()+ "  | quantidadeUnidade):: "+pi.getQuantidadeUnidade());
												System.out.println("===========================");
												System.out.println(pi.getQuantidade() * pi.getQuantidadeUnidade() > Double.valueOf(obj.getString("stock").replace(",",".")));
												System.out.println("===========================");

												Log.e("qtde*unidade?", "quantidade * quantidadeUnidade "+pi.getQuantidade() * pi.getQuantidadeUnidade() +  "  | STOCK):: "+Double.valueOf(obj.getString("stock").replace(",",".")));

												// Same shortage rule as uploadVerifyStock: quantity
												// times units per quantity against the returned
												// stock.
												if (pi.getQuantidade() * pi.getQuantidadeUnidade() > Double.valueOf(obj.getString("stock").replace(",","."))){
													Log.e("Teste", "1 - Teste stcok do produto: "+prod.getStock()+ " - Produto json: "+Double.valueOf(obj.getString("stock").replace(",",".")));
													if(prod != null){
														if (prod.getStock() == Double.valueOf(obj.getString("stock").replace(",","."))){
															prod.setStock(Double.valueOf(obj.getString("stock").replace(",",".")));
															prod.save();
														}
													}

													//Seta a chave e valor dados para o alerta no onCancelled.
													hashMapCustomerOrderIdName.put(pi.getPedido().getId().intValue(), pi.getPedido().getClienteNome());
													hashMapItemsNoStockMessage.put(Integer.valueOf(prod.getCode()), String.valueOf(prod.getStock()));

													// Marks the shortage; onCancelled then shows the
													// alert instead of the normal finish.
													cancel(true);
													stockNegative = -1.0;
													Log.e("1 - 'ERR>StockNegative", "StockNegative............. "+String.valueOf(stockNegative));
												}
											}
										}
									}
								}

							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
				}
				return null;
			}

			@Override
			protected void onCancelled(){
				//parte cancelada para emitir notificação e bloquear o onpostExecute
				if(isCancelled()){
					SimpleAlert.showSimpleAlert(ctx, "Alerta", "Estoque Insuficiente! \n" + "O pedido do cliente: "+hashMapCustomerOrderIdName+" \n"+hashMapItemsNoStockMessage.toString(), "Continuar");
					progressDialog.dismiss();

				}
				super.onCancelled();
			}
		}.execute(null, null, null);



	}



	/**
	 * Stand-alone stock check over listaItens that only sets validateStock; it compares the raw
	 * item quantity with the returned stock, without the units-per-quantity factor of the other
	 * two checks, and has no dialog or alert.
	 */
	public class SyncVerifyStock extends AsyncTask<String, Void, Boolean>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... strings) {
			HttpHandler sh = new HttpHandler();
			StringBuilder builder = new StringBuilder();
			String arquivo;

			if (listaItens != null) {
				//percorrer lista item pedido
				//verificar se o estoque possui determinada quantidade dentro daquele item pedido
				//marcar a flag caso uma condição dentro do estoque atenda a queda
				int cont = 0;
				String virgula = ",";
				for (PedidoItem pi: listaItens){
					cont ++;
						if (cont == listaItens.size()){
							arquivo = "'" + pi.getProduto().getCode() +"'";
						}else{
							arquivo = "'" + pi.getProduto().getCode() + "'" + virgula;
						}
					builder.append(arquivo);
					Log.e("ERR>>", "arquivo dentro do for::: "+arquivo);
				}
				System.out.println(builder.toString());
				String jsonStr = sh.makeServiceCall( "http://" + prefs.getFlavorAppValue() + ".erp-sync.example/API/android/salestool/connection_amazon/curlValidateStock.php?filtro="+ builder);
				if (jsonStr != null) {
					try{
						JSONArray listStockPrice = new JSONArray(jsonStr);
						for (int i = 0; i < listStockPrice.length(); i++){
							JSONObject obj = listStockPrice.getJSONObject(i);

							if (obj.has("cod_produto") && !obj.isNull("cod_produto")) {
								Log.e("Teste", "Retorno Teste: "+obj);
								if (listaItens != null) {

									for (PedidoItem pi: listaItens){
										Log.e("ERR>> ", "quantidadeNoSyncBack:::::::::::::: " + pi.getQuantidade());

										// Example: quantity 5 against stock "4,0" sets
										// validateStock; once true it stays true for this service
										// instance.
										if (pi.getProduto().getCode().equals(obj.getString("cod_produto")) && pi.getQuantidade() > Double.valueOf(obj.getString("stock").replace(",","."))) {
											Log.e("Teste", "SALDO DE SEU PEDIDO E PRODUTO, MAIOR QUE POSSUI EM ESTOQUE");
											validateStock = true;
										}
									}
								}
							}
						}
						// Returns the shared field, so a result from an earlier run on this
						// instance carries over.
						return validateStock;
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			}
			return validateStock;
		}
		@Override
		protected void onPostExecute(Boolean s){
			// Only logs the outcome; callers read validateStock or the task result.
			if (validateStock){
				Log.e("Teste", "Teste Boleano dentro do Async TRUE");
			} else {
				Log.e("Teste", "Teste Boleano dentro do Async FALSE");
			}
			super.onPostExecute(s);
		}


	}


	/**
	 * Collects the items of every offline order of the default user, found through
	 * Pedido.findByOfflineCode, into a new listItensScope and points listaItens at the same list.
	 */
	private void setListStockSearch(){
		String userID;
		userID = prefs.getDefaultUserId();
		

		final List<Pedido> listaPedidos = Pedido.findByOfflineCode(userID);
		listItensScope = new ArrayList<PedidoItem>();
		for (Pedido p: listaPedidos) {
			listItensScope.addAll(p.getItems());
		}
		// Both fields now refer to one list object, so later changes through either are seen by
		// both.
		listaItens = listItensScope;

	}
	/**
	 * Looks up the order for the by-id check; the preference read has no effect on the result.
	 */
	private void setListStockSearchById(Long id){
		prefs.getDefaultUserId();

		pedidoLancamento = Pedido.getById(id);
	}

	/**
	 * Returns true when dataHoje is strictly later than dataLimiteSync and false when equal or
	 * earlier. If the comparison throws, for example because the limit is still null, the initial
	 * true is returned, which sends getData to the full taxation rebuild.
	 */
	public boolean getDateTimeCompare(Date dataHoje, Date dataLimiteSync) {
		//Faz a comparação se a data/hora atual é maior que a data/hora limite

		Log.e("ERR>> ", "3 - public boolean getDateTimeCompare(Date dataHoje, Date dataLimiteSync) {...  " + dataHoje + " limite Banco.. "+dataLimiteSync);
		
		Boolean horarioComparacao = true;
		try{
			SimpleDateFormat dateHoraFormat = new SimpleDateFormat("HH");

			if (dataHoje.compareTo(dataLimiteSync) > 0) {
				horarioComparacao = true;	} else {
				horarioComparacao = false; }
		} catch(Exception ex) {
			Log.e("EXCE", "Exceprion"+ex);
			
		}
		return horarioComparacao;
	}

	/**
	 * The tributação filter for one state, quoted as an SQL literal and URL-encoded.
	 */
	private static String filtroUf(String uf) {
		// Quotes the state as an SQL literal, doubling any single quote, then URL-encodes it: "SP"
		// gives uf='SP', encoded as uf%3D'SP' since Uri.encode keeps quotes; O'X gives uf='O''X';
		// a null state becomes uf='null'.
		return Uri.encode("uf='" + String.valueOf(uf).replace("'", "''") + "'");
	}

	/**
	 * Fetches and saves tax rows for one state without clearing existing rows, for the incremental
	 * branch of getData; TRIBUTACAO is reported on success and on request failure.
	 */
	private void syncTaxationNewStateAndCustomer(String uf, SyncHttpClient client, final SyncServiceResponseHandler handler){

		client.get("http://" + prefs.getFlavorAppValue() + ".erp-sync.example/API/android/salestool/connection_amazon/tributacaoFilter.php?filtro=" + filtroUf(uf),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						try {
							String body = new String(responseBody);

							JSONArray arr = new JSONArray(body);

							for(int i = 0; i < arr.length(); i++) {
								Tributacao ent = new Tributacao(arr.getJSONObject(i));

								ent.save();
							}
							handler.onFinishOperation(SyncEntity.TRIBUTACAO, true);

						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						handler.onFinishOperation(SyncEntity.TRIBUTACAO, false);
					}
				}
		);
	}
	/**
	 * Maps two specific flavor values onto the first of them; any other input returns the flavor
	 * stored in preferences rather than the argument.
	 */
	private String flavorConvertVersion(String flavorAppValue) {
		String flavor;
		if(flavorAppValue.equals("neosimportadora") || flavorAppValue.equals("neosimportadoraag")){
			flavor = "neosimportadora";
		}else{
			flavor = prefs.getFlavorAppValue();
		}

		Log.e("flavorConvert", "flavorConvert......... "+flavor);
		return flavor;
	}

	/**
	 * True once a verify-stock task has set stockNegative to -1.0; false while it is still 0.0.
	 */
	public Boolean flagNoStock(){
		Boolean stockN = false;
		if(stockNegative < 0){
			stockN = true;
		}
		return stockN;
	}
}
