package com.alsatix.salestool.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.alsatix.salestool.R;
import com.alsatix.salestool.activity.adapter.ProdutosAdapter;
import com.alsatix.salestool.activity.adapter.ProdutosFlipViewAdapter;
import com.alsatix.salestool.activity.adapter.ProdutosGridViewAdapter;
import com.alsatix.salestool.activity.adapter.ProdutosSimulationViewAdapter;
import com.alsatix.salestool.entity.Cliente;
import com.alsatix.salestool.entity.FilialVendedor;
import com.alsatix.salestool.entity.ListaPreco;
import com.alsatix.salestool.entity.ListaPrecoPedidoTipo;
import com.alsatix.salestool.entity.ListaPrecoProduto;
import com.alsatix.salestool.entity.Pedido;
import com.alsatix.salestool.entity.PedidoItem;
import com.alsatix.salestool.entity.PedidoTipo;
import com.alsatix.salestool.entity.Produto;
import com.alsatix.salestool.entity.Representada;
import com.alsatix.salestool.entity.User;
import com.alsatix.salestool.ui.ProgressLayout;
import com.alsatix.salestool.util.Preferences;
import com.alsatix.salestool.util.ProductViewLayout;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.json.JSONArray;

import se.emilsjolander.flipview.FlipView;

/**
 * Product picker for an order: loads the product list for the current action and shows it in a
 * list, grid, flip or simulation layout, with item clicks going to itemSelect.
 */
public class ProdutosActivity extends AppCompatActivity {
	private List<Produto> listProdutos;
	private List<PedidoTipo> listaPedidoTipoCustomizado;

	private List<PedidoItem> listaItens;
	private ProdutosAdapter adapter;
	private ProdutosGridViewAdapter adapterGridView;
	private ProdutosFlipViewAdapter adapterFlipView;
	private ProdutosSimulationViewAdapter adapterSimulationView;
	private String action;
	private Preferences prefs;
	private User user;
	private Pedido pedido;
	private Cliente cliente;
	private Double pedidoClienteDesconto;
	private PedidoTipo pedidoTipoCustomizado;
	private ListaPreco priceList;
	private List<ListaPrecoProduto> priceListProducts;
	private ListaPreco lpAux;
	private StringBuilder filialEscolhida = new StringBuilder();
	private Cliente cli;

	private ListView listSimulationView;
	private ListView listView;
	private GridView gridView;
	private TextView tvTitle;
	private FlipView flipView;
	private LinearLayout flipViewContainer;
	private ProductViewLayout viewLayout;
	private ProgressLayout progressLayout;

	private JSONArray simulationProductData;
	private  String filialEscolhidaFlag;
	private StringBuilder builders;
	private Representada representada;
	private int codePriceList;
	/**
	 * Loads products off the UI thread, then builds the four adapters and picks the visible layout
	 * on the UI thread. The runOnUiThread block is posted before doInBackground returns, so it is
	 * queued ahead of onPostExecute, which hides the progress.
	 */
	public void onCreateList() {
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected void onPreExecute() {
				progressLayout.showProgress();
			}
			@Override
			protected Boolean doInBackground(final Void... voids) {
				System.out.println("------------------------------------> "+listProdutos.size());
				Log.d("TOTAL DE PRODUTOS: ", "TOTAL DE PRODUTOS:::::::::::::::::::::::::"+listProdutos.size());
				// Cleared on every run so a custom order type from an earlier call never carries
				// over; it stays null unless order types are enabled and the order has one.
				pedidoTipoCustomizado = null;
				if (prefs.getEnableOrderTypeFunctionality()) {
					if (pedido != null && pedido.getTipoCustomizado() != null) {
						pedidoTipoCustomizado = PedidoTipo.getByCode(pedido.getTipoCustomizado());
					}
				}
				// Reset here as well. Both price list steps below only fill it while it is still
				// null.
				priceList = null;
				if (prefs.getEnablePriceListCustomerFunctionality()) {
					// Customer price list applies when simulating with a customer, or when the
					// order carries a customer code or object id.
					if ((action.equals("com.alsatix.salestool.activity.ProdutosActivity.ACTION_SIMULATE") && cliente != null) || (pedido != null && (pedido.getClienteCodigo() != null || pedido.getClienteObjectId() != null))) {
						// A customer already set is kept. Otherwise the customer code wins over
						// the object id when both are present.
						if (cliente == null && pedido.getClienteCodigo() != null) {
							cliente = Cliente.findByCodigo(pedido.getClienteCodigo());
						} else if (cliente == null && pedido.getClienteObjectId() != null) {
							cliente = Cliente.findById(pedido.getClienteObjectId());
						}
						if (cliente.getListaPreco() != null){
							Log.e("getLPL738", "cliente.getListaPreco().................. "+cliente.getListaPreco());
							priceList = ListaPreco.getByCodigo(String.valueOf(cliente.getListaPreco()));
							Log.e("priceList", "priceList getCodigo()................... "+priceList.getCodigo());

						};
					}
				}
				if (prefs.getEnablePriceListFunctionality()) {
					// Fallbacks run only if the customer step found no list and priceListProducts
					// was never loaded. priceListProducts is not reset per run, so a second call
					// skips this whole block.
					if (priceList == null && priceListProducts == null) {
						if (ListaPreco.isAvailable()) {
							// With a custom order type, only that type's list is tried, and any
							// failure leaves priceList null.
							if (pedidoTipoCustomizado != null) {
								try {
									Log.e("L751", "ListaPreco.isAvailable()) {......"+String.valueOf(pedidoTipoCustomizado));
									priceList = ListaPrecoPedidoTipo.findByPedidoTipo(pedidoTipoCustomizado);
								} catch (Exception e) {
									priceList = null;
								}
							} else {
								try {
									Log.e("ProdutosActivity", "ProdutosActivity ListaPrecoPadrao Linha 754...");
									// Fallback chain: default list, then the first order type's
									// list, then the first list. Each step runs only while
									// priceList is still null. A null from getDefault makes the
									// getCodigo calls throw, so the catch clears it and the next
									// step runs.
									priceList = ListaPreco.getDefault();
									Log.e("ProdutosActivity", "ProdutosActivity - priceList.getCodigo()::: "+priceList.getCodigo());
									priceList.getCodigo();
								} catch (Exception e) {
									priceList = null;
								}
								if (priceList == null) {
									try {
										PedidoTipo firstOrderType = PedidoTipo.getFirst();
										// An order type whose id is not above zero is skipped and
										// does not yield a list.
										if (firstOrderType != null && firstOrderType.getId() > 0) {
											priceList = ListaPrecoPedidoTipo.findByPedidoTipo(firstOrderType);
										}
									} catch (Exception e) {
										priceList = null;
									}
								}
								if (priceList == null) {
									try {
										priceList = ListaPreco.getFirst();
									} catch (Exception e) {
										priceList = null;
									}
								}
							}
						}
					}
				}
				// priceList only gates this block. The products come from lpAux, which is looked
				// up by the code obterCodigoPreco derives from the order's custom type. Without a
				// custom type, priceListProducts is left as it was.
				if (priceList != null) {
					Log.d("user", "user.getCodFilial L787::::::::::::::::::::::: " + user.getCodFilial());
					Log.d("priceList", "priceList.getCodigo() L789::::::::::::::::::::::: " + priceList.getCodigo()+" - priceList.getDescricao()........ "+priceList.getDescricao());
					System.out.println("LISTPRODUTOS.SIZE() L825======================================>"+listProdutos.size());
					if (pedido.getTipoCustomizado() != null){
						Log.e("L797", "Tipo Pedido Selecionado::::: "+pedido.getTipoCustomizado());
						PedidoTipo pt = PedidoTipo.getByCode(pedido.getTipoCustomizado());
						// Exibindo o código da lista e o valor correspondente
						System.out.println("- Busca lista: " + pt.getCodlista());

						codePriceList = obterCodigoPreco(pedido.getTipoCustomizado());
						System.out.println("- Valor correspondente: " + codePriceList);
						lpAux = ListaPreco.getByCodigo(String.valueOf(codePriceList));
						System.out.println("Código da lista: " + pt.getCodlista() + ", Valor correspondente: " + codePriceList + " Lista de Preço ID: " + lpAux.getId());

						Log.e("L798", "pt.getCodlista()::::: "+pt.getCodlista());
						Log.e("L799", "Tipo Pedido Selecionado::::: "+pedido.getTipoCustomizado());
						priceListProducts = ListaPrecoProduto.findByListaPrecoTeste(lpAux.getId().intValue());
						for (ListaPrecoProduto lpp : priceListProducts){
							Log.e("lpp3", "lpp código................... "+lpp.getCodigo() + " |-> pp getPreco................... "+lpp.getPreco());
						}
					}
				}
				try {
					// Viewing an order that has a total shows that order's own items, ahead of any
					// price list.
					if (pedido != null && pedido.getTotal() != null && action.equals("com.alsatix.salestool.activity.ProdutosActivity.ACTION_VIEW")) {
						listProdutos = pedido.getItemsListProduto();
						Log.e("L799", "..pedido != null......."+listProdutos.toString());
					} else if (priceListProducts != null && priceListProducts.size() > 0) {
						for(ListaPrecoProduto lpp : priceListProducts) {
							System.out.println("LISTPRODUTOS.SIZE() L864======================================>"+listProdutos.size());
							listProdutos.add(lpp.getProduto());
							Log.e("L812","ATTX - L812..listProdutos.add(lpp.getProduto())......."+lpp.getProduto()+" Preco: "+lpp.getPreco());
						}
					} else {
						System.out.println("LISTPRODUTOS.SIZE() L870======================================>"+listProdutos.size());
						// Type "p" loads every product of representada. Type "v" loads only stock
						// from the default warehouse. Any other type leaves the list unchanged.
						if (action.equals("com.alsatix.salestool.activity.ProdutosActivity.ACTION_ADD")) {
							System.out.println("LISTPRODUTOS.SIZE() L872======================================>"+listProdutos.size());
							if (pedido != null && pedido.getTipo() != null && pedido.getTipo().equals("p")) {
								System.out.println("LISTPRODUTOS.SIZE() L874======================================>"+listProdutos.size());
								listProdutos = Produto.getAll(representada);
							} else if (pedido != null && pedido.getTipo() != null && pedido.getTipo().equals("v")) {
								System.out.println("LISTPRODUTOS.SIZE() L875======================================>"+listProdutos.size());
								listProdutos = Produto.getAllInStock(prefs.getDefaultEstoque());
							}
						} else if (action.equals("com.alsatix.salestool.activity.ProdutosActivity.ACTION_LIST")) {
							Intent it = getIntent();
							String filialEscolhida = it.getStringExtra("filialEscolhida");
							Log.e("getIntent()", "filialEscolhida......... "+filialEscolhida);
							filialEscolhidaFlag = filialEscolhida;
							System.out.println("user.getUsername() L882======================================>"+user.getUsername());
							List<FilialVendedor> listFilialVendedor = FilialVendedor.getAllFilialsVend(user.getUsername());
							System.out.println("listFilialVendedor) L889 ="+">"+listFilialVendedor.toString());
							builders = new StringBuilder();
							// The chosen branch is wrapped in parentheses, e.g. "01" becomes
							// "(01)", before it goes to the order type lookup.
							builders.append("("+filialEscolhida+")");
							// Order types that share a codLista are handled once. Each new
							// codLista rebuilds listProdutos from scratch, so only the last
							// distinct list decides what is shown.
							Set<String> valoresUnicos = new HashSet<String>();
							Log.e("builder", "builder.............. "+builders.toString());
							Log.e("builder", "builder.lenght().............. "+builders.length());

							Log.e("L944", "ProdutosActivity filialEscolhida.............. "+filialEscolhida);
							String getListaParametro = setListaParametro(filialEscolhida);
								Log.e("getListaParametro", "getListaParametro.............. "+getListaParametro);
							
								listaPedidoTipoCustomizado = PedidoTipo.getByCodeFilialAndLista(builders, getListaParametro); 
								Log.e("sizeProdutos", "listaPedidoTipoCustomizado.size().............. "+listaPedidoTipoCustomizado.size());
								// Sized to all order types, so a slot stays null where its
								// codLista repeats an earlier one.
								CharSequence[] options = new CharSequence[listaPedidoTipoCustomizado.size()];
								for(int i = 0; i < listaPedidoTipoCustomizado.size(); i++) {					
									String codLista = listaPedidoTipoCustomizado.get(i).getCodlista();
									if (valoresUnicos.add(codLista)) {
										System.out.println("Cod_listaDentro do For: "+listaPedidoTipoCustomizado.get(i).getCodlista());
										options[i] = listaPedidoTipoCustomizado.get(i).getDescricao();									
										// List codes "1" to "8" map to price list codes 90 to 97,
										// e.g. "3" gives 92. Any other code stays 0.
										int valorAtribuido2 = 0; // Valor padrão, se nenhum dos if/else coincidir

										if ("1".equals(codLista)) {
											valorAtribuido2 = 90;
										} else if ("2".equals(codLista)) {
											valorAtribuido2 = 91;
										} else if ("3".equals(codLista)) {
											valorAtribuido2 = 92;
										} else if ("4".equals(codLista)) {
											valorAtribuido2 = 93;
										} else if ("5".equals(codLista)) {
											valorAtribuido2 = 94;
										} else if ("6".equals(codLista)) {
											valorAtribuido2 = 95;
										} else if ("7".equals(codLista)) {
											valorAtribuido2 = 96;
										} else if ("8".equals(codLista)) {
											valorAtribuido2 = 97;
										}
										ListaPreco lpId = ListaPreco.getByCodigo(String.valueOf(valorAtribuido2));
										Log.e("L956", "lpId.getId()...."+lpId.getId());
										priceListProducts = ListaPrecoProduto.findByListaPrecoId(lpId.getId().intValue());

										for (ListaPrecoProduto lpp : priceListProducts) {
											Log.e("lpp3", "lpp código................... " + lpp.getCodigo() + " |-> pp getPreco................... " + lpp.getPreco()+" Cod_produto> "+lpp.getProduto().getCode()+" Stock> "+lpp.getProduto().getStock());
										}

										listProdutos = Produto.getAllFast();
										Log.e("size", "1 - listProdutos.size()............................ "+listProdutos.size());

										// Criar uma nova lista para armazenar os produtos filtrados
										List<Produto> produtosParaAdicionar = new ArrayList<>();

										// Agora, crie uma lista de códigos de produtos para facilitar a busca
										List<String> listProdutosCodigo = new ArrayList<>();
										Log.e("L1001", "listProdutosCodigo............................ ");
										// Copie os códigos dos produtos em priceListProducts para listProdutosCodigo
										for (ListaPrecoProduto lpp : priceListProducts) {
											Log.e("L1003", "if lpp............................ "+lpp.getPreco()+" - Cod_produto: "+lpp.getProduto().getCode()+" - Stock> "+lpp.getProduto().getStock());
											listProdutosCodigo.add(lpp.getProduto().getCodigo());
										}
										// Agora, percorra listProdutos e verifique se o código do produto está em listProdutosCodigo
										for (Produto p : listProdutos) {
											if (listProdutosCodigo.contains(p.getCodigo())) {
												Log.e("L1010", "listProdutos............... Cod_produto: "+p.getCode()+" - Stock: "+p.getStock());
												// Se o código do produto estiver em listProdutosCodigo, adicione-o à lista de produtos a serem mantidos
												produtosParaAdicionar.add(p);
											}
										}

										// Remova todos os produtos da lista original
										listProdutos.clear();

										// Adicione os produtos que correspondem aos códigos em listProdutosCodigo de volta à lista original
										listProdutos.addAll(produtosParaAdicionar);

										Log.e("ListString", "L990 listProdutosCodigo.... " + listProdutosCodigo.size());
										Log.e("listProdutos", "L992 listProdutos.... " + listProdutos.size());

									}
							}

							Log.e("size", "2 - listProdutos.size()............................ "+listProdutos.size());
								System.out.println("LISTPRODUTOS.SIZE() L883======================================>"+listProdutos.size());
						} else {
							System.out.println("LISTPRODUTOS.SIZE() L884======================================>"+listProdutos.size());
							listProdutos = Produto.getAll(representada);
						}
					}

				} catch (Exception e) {

				}
				// Runs even when a branch above threw, so listProdutos then still holds whatever
				// it had at that point.
				System.out.println("LISTPRODUTOS.SIZE() L887======================================>"+listProdutos.size());
				for(Produto p : listProdutos) {
					p.getCodigo();
					System.out.println("Entity ProdutoActivity AX1-L1053 p.getCodigo()======================================>"+p.getCodigo()+" PRECO: "+p.getPreco()+" - Cod_produto: "+p.getCode()+" - Stock: "+p.getStock());
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Shows the empty message for zero products and hides it otherwise.
						if (listProdutos.size() <= 0) {
							tvTitle.setText("Nenhum item foi encontrado");
							tvTitle.setVisibility(View.VISIBLE);
						} else {
							tvTitle.setVisibility(View.GONE);
						}
						// All four adapters share the same product, item and price lists, and they
						// are rebuilt on every call.
						adapter = new ProdutosAdapter(listProdutos, listaItens, ProdutosActivity.this, ProdutosActivity.this,pedido.getTipo(), priceListProducts, pedidoTipoCustomizado);
						adapterGridView = new ProdutosGridViewAdapter(listProdutos, listaItens, ProdutosActivity.this, ProdutosActivity.this,pedido.getTipo(), priceListProducts, pedidoTipoCustomizado);
						adapterFlipView = new ProdutosFlipViewAdapter(listProdutos, listaItens, ProdutosActivity.this, ProdutosActivity.this,pedido.getTipo(), priceListProducts, pedidoTipoCustomizado);
						adapterSimulationView = new ProdutosSimulationViewAdapter(listProdutos, listaItens, ProdutosActivity.this, ProdutosActivity.this,pedido.getTipo(), priceListProducts, pedidoTipoCustomizado);
						// Auto discount only looks up the customer by code, never by object id,
						// and applies only a discount above zero. That value is also kept in
						// pedidoClienteDesconto.
						if (prefs.getEnableCustomerAutoDiscountFunctionality()) {
							if (pedido != null && pedido.getClienteCodigo() != null) {
								Cliente cli = Cliente.findByCodigo(pedido.getClienteCodigo());
								if (cli != null && cli.getDesconto() != null && cli.getDesconto() > 0) {
									pedidoClienteDesconto = cli.getDesconto();
									adapter.setCustomerDiscount(cli.getDesconto());
									adapterGridView.setCustomerDiscount(cli.getDesconto());
									adapterFlipView.setCustomerDiscount(cli.getDesconto());
									adapterSimulationView.setCustomerDiscount(cli.getDesconto());
								}
							}
						}
						adapterGridView.setOnItemClickListener(new ProdutosGridViewAdapter.OnItemClickListener() {
							@Override
							public void onItemClick(final ProdutosGridViewAdapter adapter, final View view, final int position) {
								itemSelect(adapter, view, position);
							}
						});				
						// Each view starts hidden. The layout choice below switches on at most one
						// of them.
						gridView = (GridView) findViewById(R.id.produtosGridView);			
						gridView.setAdapter(adapterGridView);		
						gridView.setVisibility(View.GONE);					
						adapterFlipView.setOnItemClickListener(new ProdutosFlipViewAdapter.OnItemClickListener() {
							@Override
							public void onItemClick(final ProdutosFlipViewAdapter adapter, final View view, final int position) {
								itemSelect(adapter, view, position);							
							}						
						});					
						flipView = (FlipView) findViewById(R.id.flipView);						
						flipView.setVisibility(View.GONE);						
						flipView.setAdapter(adapterFlipView);						
						// Turns off the preview of the next page in the flip view.
						flipView.peakNext(false);						
						flipViewContainer = (LinearLayout) findViewById(R.id.flipViewContainer);						
						flipViewContainer.setVisibility(View.GONE);						
						flipView.setVisibility(View.GONE);					
						listView = (ListView) findViewById(R.id.produtosListView);					
						listView.setAdapter(adapter);					
						listView.setVisibility(View.GONE);					
						listView.setOnItemClickListener(new ListView.OnItemClickListener() {
							@Override
							public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long arg3) {
								itemSelect((BaseAdapter) parent.getAdapter(), view, position);
							}
						});
						listSimulationView = (ListView) findViewById(R.id.produtosListSimulationView);
						listSimulationView.setAdapter(adapterSimulationView);
						listSimulationView.setVisibility(View.GONE);
						listSimulationView.setOnItemClickListener(new ListView.OnItemClickListener() {
							@Override
							public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long arg3) {
								itemSelect((BaseAdapter) parent.getAdapter(), view, position);
							}
						});
						viewLayout = prefs.getDefaultProductViewLayout();
						// The saved layout applies to every action except simulate. Simulate
						// writes SIMULATION_VIEW into the preferences, and that value is what this
						// line reads on later calls. Only GRID_VIEW, FLIP_VIEW and LIST_VIEW
						// switch a view on here.
						if (viewLayout != null && !action.equals("com.alsatix.salestool.activity.ProdutosActivity.ACTION_SIMULATE")) {
							if (viewLayout == ProductViewLayout.GRID_VIEW) {
								listView.setVisibility(View.GONE);
								gridView.setVisibility(View.VISIBLE);
								flipView.setVisibility(View.GONE);
								listSimulationView.setVisibility(View.GONE);
							} else if (viewLayout == ProductViewLayout.FLIP_VIEW) {
								listView.setVisibility(View.GONE);
								gridView.setVisibility(View.GONE);
								flipView.setVisibility(View.VISIBLE);
								listSimulationView.setVisibility(View.GONE);
							} else if (viewLayout == ProductViewLayout.LIST_VIEW) {
								listView.setVisibility(View.VISIBLE);
								gridView.setVisibility(View.GONE);
								flipView.setVisibility(View.GONE);
								listSimulationView.setVisibility(View.GONE);
							}
						} else if (action.equals("com.alsatix.salestool.activity.ProdutosActivity.ACTION_SIMULATE")) {
							viewLayout = ProductViewLayout.SIMULATION_VIEW;
							prefs.setDefaultProductViewLayout(ProductViewLayout.SIMULATION_VIEW);
							listView.setVisibility(View.GONE);
							gridView.setVisibility(View.GONE);
							flipView.setVisibility(View.GONE);
							listSimulationView.setVisibility(View.VISIBLE);
							// Simulation data is handed to the adapter only when it is present and
							// non-empty.
							if (simulationProductData != null && simulationProductData.length() > 0) {
								adapterSimulationView.setSimulationProductData(simulationProductData);
							}
						} else {
							// With no saved layout, the list view is shown and saved as the
							// default for later calls.
							prefs.setDefaultProductViewLayout(ProductViewLayout.LIST_VIEW);
							listView.setVisibility(View.VISIBLE);
							gridView.setVisibility(View.GONE);
							flipView.setVisibility(View.GONE);
							listSimulationView.setVisibility(View.GONE);
						}
					}
				});
				return true;
			}
			@Override
			protected void onPostExecute(Boolean status) {
				progressLayout.showContent();
			}
		}
		.execute(null, null, null);
	}	
}
