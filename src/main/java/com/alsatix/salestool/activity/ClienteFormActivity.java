/*
 * Shows a form that creates or edits one customer record (Cliente) and saves it to local storage.
 * onCreate either loads the record named by the CLIENTE_ID extra or builds a new one typed by
 * CLIENTE_TIPO_PESSOA, then fills the views through entidadeToUi. It sets labels by person type
 * ("pf" or "pj") and by preference values, and builds picker dialogs for the state, the price list
 * and the represented companies. It also wires the CEP and CNPJ lookup buttons, which fill fields
 * from a JSON response. The save menu item runs saveCustomer, which validates, calls
 * verifyDocument, copies the views into the entity with uiToEntidade, saves it, and then rewrites
 * the RepresentadaCliente links from listaRepresentadasSelecionadas.
 */
package com.alsatix.salestool.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsatix.salestool.R;
import com.alsatix.salestool.entity.Cliente;
import com.alsatix.salestool.entity.ListaPreco;
import com.alsatix.salestool.entity.Representada;
import com.alsatix.salestool.entity.RepresentadaCliente;
import com.alsatix.salestool.service.SalestoolService;
import com.alsatix.salestool.util.Mask;
import com.alsatix.salestool.util.Preferences;
import com.alsatix.salestool.util.SimpleAlert;
import com.alsatix.salestool.util.Valida;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class ClienteFormActivity extends AppCompatActivity {

	private Preferences prefs;

	/**
	 * Intent extra key holding the id of the record to edit; when it is absent, onCreate reads the
	 * default -1 and creates a new record instead.
	 */
	public static final String CLIENTE_ID   = "com.alsatix.salestool.activity.ClienteFormActivity.CLIENTE_ID";
	/**
	 * Intent extra key holding the person type for a new record; only read when no CLIENTE_ID is
	 * given.
	 */
	public static final String CLIENTE_TIPO_PESSOA   = "com.alsatix.salestool.activity.ClienteFormActivity.CLIENTE_TIPO_PESSOA";
	public static final String REPRESENTADA   = "com.alsatix.salestool.activity.ClienteFormActivity.REPRESENTADA";

	private Button btBuscaCep;
	private Button btBuscaEndereco;
	private Button btBuscaNome;
	private EditText tfNome;
	private EditText tfRazaoSocial;
	private EditText tfContato;
	private TextView tfListaPreco;
	private EditText tfDocNacional;
	private EditText tfDocEstadual;
	private LinearLayout layoutListaPreco;
	/**
	 * Price lists offered by the picker; the dialog's item index i maps directly to
	 * listaPreco.get(i), so the order must not change after the dialog is built.
	 */
	private List<ListaPreco> listaPreco;
	private EditText tfCep;
	private EditText tfEndereco;
	private EditText tfNumero;
	private EditText tfBairro;
	private EditText tfComplemento;
	private EditText tfCidade;
	private EditText tfEstado;
	private EditText tfTelefonePrincipal;
	private EditText tfTelefoneSecundario;
	private EditText tfEmail;
	private EditText tfObs;
	private Button btAddRepresentada;
	private AlertDialog dialogRepresentadas;

	/**
	 * Record being created or edited; set once in onCreate, changed by the price list picker and
	 * uiToEntidade, and persisted by saveCustomer.
	 */
	private Cliente entidade;
	/**
	 * All companies shown in the representadas dialog, in the same order as its items, so a dialog
	 * index selects the matching entry here.
	 */
	private List<Representada> listaRepresentadas;
	/**
	 * Current company selection, shared by the dialog listeners, refreshRepresentadasField and
	 * saveCustomer; entidadeToUi may replace it with the record's stored companies before the
	 * dialog is built.
	 */
	private List<Representada> listaRepresentadasSelecionadas;
	private Representada representada;
	private LinearLayout layoutDocNacional;
	private LinearLayout layoutNome;
	private LinearLayout layoutRazaoSocial;
	private LinearLayout layoutContato;
	private LinearLayout layoutNomeFantasia;
	private LinearLayout layoutRepresentadas;
	private TextView tvDocNacional;
	private TextView tvDocEstadual;
	private TextView tvNome;
	private TextView tvRepresentadas;

	private TextView tvTipoPessoa;
	/**
	 * Blocks the form during CEP and CNPJ lookups; both onSuccess and onFailure dismiss it, so the
	 * form is never left locked after a response.
	 */
	private ProgressDialog progressDialog;

	private SalestoolService service;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cliente_form);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);


		// Indeterminate and not cancelable, so the user cannot edit fields while a lookup response
		// may still overwrite them.
		progressDialog = new ProgressDialog(this);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage("Buscando...");
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);


		service = new SalestoolService();
		prefs = new Preferences(this);


		// Every entry starts with its two-letter code, and the code relies on subSequence(0, 2) to
		// take it, e.g. "SP - São Paulo" gives "SP".
		final CharSequence estados[] = new CharSequence[]{"AC - Acre", "AL - Alagoas", "AM - Amazonas", "AP - Amapá", "BA - Bahia", "CE - Ceará", "DF - Distrito Federal", "ES - Espírito Santo", "GO - Goiás", "MA - Maranhão", "MT - Mato Grosso", "MS - Mato Grosso do Sul", "MG - Minas Gerais", "PA - Pará", "PB - Paraíba", "PR - Paraná", "PE - Pernambuco", "PI - Piauí", "RJ - Rio de Janeiro", "RN - Rio Grande do Norte", "RO - Rondônia", "RS - Rio Grande do Sul", "RR - Roraima", "SC - Santa Catarina", "SE - Sergipe", "SP - São Paulo", "TO - Tocantins"};

		tvTipoPessoa = (TextView) findViewById(R.id.clienteFormTvTipoPessoa);
		tfNome = (EditText) findViewById(R.id.clienteFormTfNome);
		tfRazaoSocial = (EditText) findViewById(R.id.clienteFormTfRazaoSocial);
		tfContato = (EditText) findViewById(R.id.clienteFormTfContato);
		tfDocNacional = (EditText) findViewById(R.id.clienteFormTfDocNacional);
		tfDocEstadual = (EditText) findViewById(R.id.clienteFormTfDocEstadual);
		layoutListaPreco = (LinearLayout) findViewById(R.id.clienteFormLlListaPreco);
		tfListaPreco = (EditText) findViewById(R.id.clienteFormTfListaPreco);
		tfCep = (EditText) findViewById(R.id.clienteFormTfCep);
		// The mask gives a full CEP nine characters (five digits, hyphen, three digits), which is
		// the length the address lookup below requires.
		tfCep.addTextChangedListener(Mask.insert("#####-###", tfCep));
		tfEndereco = (EditText) findViewById(R.id.clienteFormTfEndereco);
		tfNumero = (EditText) findViewById(R.id.clienteFormTfNumero);
	    tfBairro = (EditText) findViewById(R.id.clienteFormTfBairro);
		tfComplemento = (EditText) findViewById(R.id.clienteFormTfComplemento);
		tfCidade = (EditText) findViewById(R.id.clienteFormTfCidade);
		tfEstado = (EditText) findViewById(R.id.clienteFormTfEstado);
		tfEmail = (EditText) findViewById(R.id.clienteFormTfEmail);
		tfTelefonePrincipal = (EditText) findViewById(R.id.clienteFormTfTelefonePrincipal);
		tfTelefoneSecundario = (EditText) findViewById(R.id.clienteFormTfTelefoneSecundario);
		tfObs = (EditText) findViewById(R.id.clienteFormTfObs);
		btAddRepresentada = (Button) findViewById(R.id.clienteFormButtonAddRepresentada);

		btBuscaCep = (Button) findViewById(R.id.btnSearchZipcode);
		btBuscaEndereco = (Button) findViewById(R.id.btnSearchAddress);
		btBuscaNome = (Button) findViewById(R.id.btnSearchNome);

		layoutDocNacional = (LinearLayout) findViewById(R.id.clienteFormLayoutDocNacional);
		layoutNome = (LinearLayout) findViewById(R.id.clienteFormLayoutNome);
		layoutRazaoSocial = (LinearLayout) findViewById(R.id.clienteFormLayoutRazaoSocial);
		layoutContato = (LinearLayout) findViewById(R.id.clienteFormLayoutContato);
		layoutRepresentadas = (LinearLayout) findViewById(R.id.clienteFormLayoutRepresentadas);

		tvDocNacional = (TextView) findViewById(R.id.clienteFormTvDocNacional);
		tvDocEstadual = (TextView) findViewById(R.id.clienteFormTvDocEstadual);
		tvNome = (TextView) findViewById(R.id.clienteFormTvNome);
		tvRepresentadas = (TextView) findViewById(R.id.clienteFormTvRepresentadas);
		tvRepresentadas.setText("Nenhuma representada selecionada.");

		// select state dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Selecione o estado");
		builder.setNegativeButton("Cancelar", null);
		builder.setItems(estados, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				CharSequence selected = estados[which];
				// Only the two-letter code is stored in the field, not the full name shown in the
				// list.
				tfEstado.setText(selected.subSequence(0, 2));
			}
		});
		final AlertDialog dialogEstados = builder.create();

		// Both a focus listener and a click listener open the dialog: the first tap on an EditText
		// only gives it focus, and later taps while it is focused only fire click.
		tfEstado.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					dialogEstados.show();
				}
			}
		});
		tfEstado.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialogEstados.show();
			}
		});
		// The filter keeps an inserted text only when it equals one of the two-letter codes and
		// otherwise inserts nothing, so setText with any other value, including from a lookup or a
		// stored record, leaves the field empty.
		tfEstado.setFilters(new InputFilter[]{new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				for (CharSequence estado : estados) {
					if (estado.subSequence(0, 2).equals(source)) {
						return source;
					}
				}
				return "";
			}
		}});
		// Without a key listener the keyboard cannot type into the field, so it changes only
		// through the dialog or setText.
		tfEstado.setKeyListener(null);
		// end select state dialog


		long id = getIntent().getLongExtra(CLIENTE_ID, -1);
		// The -1 default means no id was passed, so a new record is built; a missing stored record
		// closes the screen with RESULT_CANCELED, and the return keeps the rest of onCreate from
		// using a null entidade.
		if (id != -1) {
			entidade = Cliente.findById(id);
			if (entidade != null) {
				entidadeToUi();
			} else {
				SimpleAlert.showErrorAlert(this, "Ocorreu um erro ao buscar o registro. Registro não encontrado");
				setResult(RESULT_CANCELED);
				finish();
				return;
			}
		} else {
			// A new record starts offline and active, with the person type taken from the intent.
			entidade = new Cliente();
			entidade.setOnline(false);
			entidade.setAtivo(true);
			String tipoPessoa = getIntent().getStringExtra(CLIENTE_TIPO_PESSOA);
			entidade.setTipoPessoa(tipoPessoa);
		}

		Log.e("Cliente", "ClienteFormActivity ClienteListaPreco Linha251");
		ListaPreco lp = ListaPreco.getDefault();

		// The default list is applied only when the record has none, so an edited record keeps its
		// own price list.
		if (lp != null && entidade.getListaPreco() == null) {
			entidade.setListaPreco(Integer.valueOf(lp.getCodigo()));
			tfListaPreco.setText(lp.getDescricao());
		}

		// ajusta labels
		if ("pf".equals(entidade.getTipoPessoa())) {
			if(!prefs.getFlavorAppValue().equalsIgnoreCase("divinitenutricosmeticos")) {
				tvTipoPessoa.setText("Pessoa Física");
			}
			else{
				tvTipoPessoa.setText("Médico");
			}
			layoutRazaoSocial.setVisibility(View.GONE);
			layoutContato.setVisibility(View.GONE);
			tvNome.setText("Nome");
			tfNome.setHint("Nome");
			if(!prefs.getFlavorAppValue().equalsIgnoreCase("divinitenutricosmeticos")) {
				tvDocNacional.setText("CPF");
				tfDocNacional.setHint("CPF");
			}
			else{
				tvDocNacional.setText("CRM");
				tfDocNacional.setHint("CRM");
			}
			tvDocEstadual.setText("RG");
			tfDocEstadual.setHint("RG");
		} else if ("pj".equals(entidade.getTipoPessoa())) {
			tvTipoPessoa.setText("Pessoa Jurídica");
			tvNome.setText("Nome Fantasia");
			tfNome.setHint("Nome Fantasia");
			tvDocNacional.setText("CNPJ");
			tfDocNacional.setHint("CNPJ");
			tvDocEstadual.setText("IE");
			tfDocEstadual.setHint("IE");
		}

		// Leaving the document field runs the same checks as saving, so errors show early; the
		// boolean result is ignored here.
		tfDocNacional.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				if (!b) {
					verifyDocument();
				}
			}
		});

		// The picker is built only when the preference is on and at least one price list exists;
		// otherwise the whole row is hidden.
		if (prefs.getEnablePriceListCustomerFunctionality() && ListaPreco.isAvailable()) {
			listaPreco = ListaPreco.getAll();
			if (listaPreco != null && listaPreco.size() > 0) {
				String listaPrecoString[] = new String[listaPreco.size()];
				for (int i = 0; i < listaPreco.size(); i++) {
					listaPrecoString[i] = listaPreco.get(i).getDescricao();
				}

				AlertDialog.Builder builderListaPreco = new AlertDialog.Builder(this);
				builderListaPreco.setTitle("Selecione a lista de preço")
						.setItems(listaPrecoString, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								// The picked entry sets both the stored code and the visible
								// description; if anything in this goes wrong, the record falls
								// back to code 1 and the text "01".
								try {
									ListaPreco selectedObj = listaPreco.get(i);
									if (selectedObj == null) {
										throw new Exception();
									}
									entidade.setListaPreco(Integer.valueOf(selectedObj.getCodigo()));
									tfListaPreco.setText(selectedObj.getDescricao());
								} catch (Exception e) {
                                    entidade.setListaPreco(1);
                                    tfListaPreco.setText("01");
                                }
							}
						})
						.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
							}
						})
						.setNegativeButton("Cancelar", null);
				final AlertDialog alertListaPreco = builderListaPreco.create();

				tfListaPreco.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						alertListaPreco.show();
					}
				});

			} else {
				layoutListaPreco.setVisibility(View.GONE);
			}
		} else {
			layoutListaPreco.setVisibility(View.GONE);
		}

		// select representadas dialog
		listaRepresentadas = Representada.getAll();
		// The representadas controls appear only when at least one company exists; otherwise the
		// button and the list row are hidden.
		if (listaRepresentadas != null && listaRepresentadas.size() > 0) {
			// When editing, entidadeToUi may already have filled the selection, so a new empty
			// list is created only if none exists.
			if (listaRepresentadasSelecionadas == null) {
				listaRepresentadasSelecionadas = new ArrayList<>();
			}

			btAddRepresentada.setVisibility(View.VISIBLE);
			layoutRepresentadas.setVisibility(View.VISIBLE);

			String listaRepresentadasString[] = new String[listaRepresentadas.size()];
			boolean checkedRepresentadas[] = new boolean[listaRepresentadas.size()];

			for (int i = 0; i < listaRepresentadas.size(); i++) {
				Representada rep = listaRepresentadas.get(i);
				listaRepresentadasString[i] = rep.getNomeFantasia();
				// Pre-ticking uses contains, so whether a stored company shows as checked depends
				// on how Representada compares equal.
				checkedRepresentadas[i] = listaRepresentadasSelecionadas.contains(rep);
			}

			AlertDialog.Builder builderRepresentadas = new AlertDialog.Builder(this);
			// With the integration preference, the dialog allows a single company: a tap replaces
			// the whole selection and refreshes the label at once. Otherwise it allows several and
			// updates the label only on Ok.
			if (prefs.isIntegration()) {
				builderRepresentadas.setTitle("Selecione a representada")
						.setItems(listaRepresentadasString, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								Representada selectedObj = listaRepresentadas.get(i);
								listaRepresentadasSelecionadas.clear();
								listaRepresentadasSelecionadas.add(selectedObj);
								refreshRepresentadasField();
							}
						})
						.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								refreshRepresentadasField();
							}
						})
						.setNegativeButton("Cancelar", null);
			} else {
				builderRepresentadas.setTitle("Selecione uma ou mais representadas")
						.setMultiChoiceItems(listaRepresentadasString, checkedRepresentadas, new DialogInterface.OnMultiChoiceClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which, boolean isChecked) {
								Representada selectedObj = listaRepresentadas.get(which);
								// Ticks and unticks change the selection list as they happen, not
								// when Ok is pressed; an untick removes only an entry that is
								// present.
								if (isChecked) {
									listaRepresentadasSelecionadas.add(selectedObj);
								} else if (listaRepresentadasSelecionadas.contains(selectedObj)) {
									listaRepresentadasSelecionadas.remove(selectedObj);
								}
							}
						})
						.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								refreshRepresentadasField();
							}
						})
						.setNegativeButton("Cancelar", null);
			}
			// The dialog is built once, so its item list and initial ticks are fixed at this point
			// in onCreate.
			this.dialogRepresentadas = builderRepresentadas.create();

			btAddRepresentada.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialogRepresentadas.show();
				}
			});
		} else {
			btAddRepresentada.setVisibility(View.GONE);
			layoutRepresentadas.setVisibility(View.GONE);
		}

		// seta ações nos botões de buscar cep e buscar endereço
		btBuscaCep.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {


				// The CEP search button only opens a web page in WebviewActivity; nothing from it
				// comes back into the form.
				Intent intent = new Intent(ClienteFormActivity.this, WebviewActivity.class);
				Log.e("CLICADO", "EM BUSCAR CEP...");
				intent.putExtra(WebviewActivity.URL, "http://www.buscacep.correios.com.br/sistemas/buscacep/buscaCepEndereco.cfm");
				intent.putExtra(WebviewActivity.TYPE, WebviewActivity.TYPE_URL);
				startActivity(intent);
			}
		});

		btBuscaEndereco.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final String cep = tfCep.getText().toString();
				// A CEP shorter than nine characters, the masked "12345-678" form, is rejected
				// with a field error and no request is sent.
				if (cep == null || (cep != null && cep.isEmpty()) || cep.length() < 9) {
					tfCep.setError("CEP Inválido");
					return;
				}
				tfCep.setError(null);

				progressDialog.show();

				Log.e("CLICADO", "EM BUSCAR CEP btBuscaEndereco...");

				// The hyphen is removed before the call, so "12345-678" is sent as "12345678".
				SalestoolService.getAddress(cep.replace("-", ""), new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int i, Header[] headers, byte[] bytes) {
						progressDialog.dismiss();

						try {

							// The body must be JSON whose "status" is the string "200"; any other
							// status, a missing key or a parse error goes to the catch and shows a
							// single error alert.
							String strResponse = new String(bytes);
							Log.d("RESPONSE", strResponse);
							JSONObject resConta = new JSONObject(strResponse);

							Log.d("RESPONSE2", strResponse + " / status... " + resConta.getString("status"));

							if (!resConta.getString("status").equals("200")) {
								throw new Exception("Erro - " + resConta.getString("message"));
							}

							tfEndereco.setText(resConta.getString("logradouro"));
							tfCidade.setText(resConta.getString("localidade"));

							tfBairro.setText(resConta.getString("bairro"));
							// The returned uf passes tfEstado's filter only if it is one of the
							// two-letter codes; otherwise the field is left empty.
							tfEstado.setText(resConta.getString("uf"));
							// Focus moves to número, which the lookup does not fill.
							tfNumero.requestFocus();

						} catch (Exception e) {
							SimpleAlert.showErrorAlert(ClienteFormActivity.this, "Erro ao buscar CEP");
						}
					}

					@Override
					public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
						progressDialog.dismiss();

						SimpleAlert.showErrorAlert(ClienteFormActivity.this, "Erro ao buscar CEP");
					}
				});
			}
		});

		// The name lookup by CNPJ is offered only for records that are not "pf".
		if (entidade.getTipoPessoa().equals("pf")) {
			btBuscaNome.setVisibility(View.GONE);
		} else {
			btBuscaNome.setVisibility(View.VISIBLE);
		}

		btBuscaNome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final String cnpj = tfDocNacional.getText().toString();
				// At least fourteen characters are required; only hyphens are removed before the
				// call, so "12.345.678/0001-90" is sent as "12.345.678/000190".
				if (cnpj == null || (cnpj != null && cnpj.isEmpty()) || cnpj.length() < 14) {
					tfDocNacional.setError("CNPJ Inválido");
					return;
				}
				tfDocNacional.setError(null);

				progressDialog.show();



				Log.e("CLICADO", "EM BUSCAR CNPJ btBuscaEndereco...");

				SalestoolService.getNameCustomerCnpj(cnpj.replace("-", ""), new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int i, Header[] headers, byte[] bytes) {
						progressDialog.dismiss();

						try {

							String strResponse = new String(bytes);
							Log.d("RESPONSE", strResponse);
							JSONObject resConta = new JSONObject(strResponse);

							Log.d("RESPONSE2", strResponse + " / status... " + resConta.getString("status"));

							if (!resConta.getString("status").equals("200")) {
								throw new Exception("Erro - " + resConta.getString("message"));
							}


							// getString throws when a key is missing, so a response that lacks one
							// key shows the error after the earlier fields have already been
							// overwritten.
							tfNome.setText(resConta.getString("fantasia"));
							tfRazaoSocial.setText(resConta.getString("nome"));
							tfEmail.setText(resConta.getString("email"));
							tfCep.setText(resConta.getString("cep"));
							tfEndereco.setText(resConta.getString("endereco"));
							tfNumero.setText(resConta.getString("numero"));
							tfBairro.setText(resConta.getString("bairro"));
							tfComplemento.setText(resConta.getString("complemento"));
							tfEstado.setText(resConta.getString("uf"));
							tfCidade.setText(resConta.getString("cidade"));
							tfTelefonePrincipal.setText(resConta.getString("telefone"));
							tfNumero.requestFocus();

						} catch (Exception e) {
							SimpleAlert.showErrorAlert(ClienteFormActivity.this, "Erro ao buscar CNPJ");
						}
					}

					@Override
					public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
						progressDialog.dismiss();

						SimpleAlert.showErrorAlert(ClienteFormActivity.this, "Erro ao buscar CNPJ");
					}
				});
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.cliente_form, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Settings is consumed with no action, home closes without saving, and save runs
		// saveCustomer before falling through to the superclass.
		int id = item.getItemId();

		if (id == R.id.action_settings) {
			return true;
		}

		if (id == android.R.id.home) {
			finish();
			return true;
		}

		// valida e salva formulário
		if (id == R.id.action_save_customer) {
			this.saveCustomer();
		}

		return super.onOptionsItemSelected(item);
	}

	public void saveCustomer() {
		// Every check runs without returning early, so all empty required fields get their error
		// marks in one pass before anything is saved.
		boolean isValid = true;
		if (prefs.getParamCustomerDocumentRequired() && !checkEditText(tfDocNacional)) {
			isValid = false;
		}

		// Records that still have no price list get the default one, if a default exists.
		if (entidade.getListaPreco() == null) {
			Log.e("ClienteFormActivity", "ClienteFormaActivity ListaPreco Linha 576");
			ListaPreco lp = ListaPreco.getDefault();

			if (lp != null) {
				entidade.setListaPreco(Integer.valueOf(lp.getCodigo()));
			}
		}

		// Defaults are set only when both ramo de atividade and categoria are null; a record with
		// either one set keeps its values.
		if (entidade.getRamoAtividade() == null && entidade.getCategoria() == null) {
			entidade.setCategoria("01");
			entidade.setRamoAtividade(0);
		}

		// "pf" requires nome, CEP and número; "pj" also requires razão social and, when full
		// checking is enabled, contato.
		if ("pf".equals(entidade.getTipoPessoa())) {
			if (!checkEditText(tfNome)) {
				isValid = false;
			}
			if (!checkEditText(tfCep)) {
				isValid = false;
			}
			if (!checkEditText(tfNumero)) {
				isValid = false;
			}
		} else if ("pj".equals(entidade.getTipoPessoa())) {
			if (!checkEditText(tfNome)) {
				isValid = false;
			}
			if (!checkEditText(tfCep)) {
				isValid = false;
			}
			if (!checkEditText(tfNumero)) {
				isValid = false;
			}
			if (!checkEditText(tfRazaoSocial)) {
				isValid = false;
			}
			if (prefs.getEnableCustomerRegisterFullCheckFunctionality()) {
				if (!checkEditText(tfContato)) {
					isValid = false;
				}
			}
		}

		// Full checking also requires the state document and the full address; checking CEP and
		// número twice is harmless because checkEditText only sets or clears the error.
		if (prefs.getEnableCustomerRegisterFullCheckFunctionality()) {
			if (!checkEditText(tfDocEstadual)) {
				isValid = false;
			}
			if (!checkEditText(tfCep)) {
				isValid = false;
			}
			if (!checkEditText(tfEndereco)) {
				isValid = false;
			}
			if (!checkEditText(tfNumero)) {
				isValid = false;
			}
			if (!checkEditText(tfBairro)) {
				isValid = false;
			}
			if (!checkEditText(tfCidade)) {
				isValid = false;
			}
			if (!checkEditText(tfEstado)) {
				isValid = false;
			}
		}

		if (isValid) {
			// The document checks run only after the field checks pass; verifyDocument shows its
			// own errors, so saving just stops here.
			if (!verifyDocument()) {
				return;
			}

			uiToEntidade();

			Log.e("getUf", "getUf......................."+entidade.getUf());
			Log.e("getEstado", "getEstado......................."+entidade.getEstado());

			// A null or non-positive id counts as a failed save: an alert is shown and the screen
			// stays open with the typed data.
			Long id = entidade.save();

			Log.e("entidade.save()", "entidade.save()..................."+id);

			if (id != null && id > 0) {
				// Links are rewritten only when at least one company is selected; with an empty
				// selection, the record's existing links are left as they are.
				if (listaRepresentadas != null && listaRepresentadas.size() > 0 && listaRepresentadasSelecionadas.size() > 0) {
					// apaga representadas atuais do cliente (caso seja uma alteração)
					if (entidade.getId() != null) {
						List<RepresentadaCliente> reps = entidade.getRepresentadasCliente();
						if (reps.size() > 0) {
							for (RepresentadaCliente r : reps) {
								r.delete();
							}
						}
					}
					// cria as relações entre clientes e representadas
					for (Representada r : listaRepresentadasSelecionadas) {
						// One RepresentadaCliente is created for each selected company, pointing
						// at the record saved above.
						RepresentadaCliente rc = new RepresentadaCliente();
						rc.setRepresentada(r);
						rc.setCliente(entidade);
						rc.save();
					}
				}
			} else {
				SimpleAlert.showErrorAlert(ClienteFormActivity.this, "Ocorreu um erro desconhecido ao salvar o cliente. Por favor, tente novamente mais tarde.");
				return;
			}
			setResult(RESULT_OK);
			finish();
		}
	}

	/**
	 * Sets a "required field" error on an empty field and clears it otherwise; only length is
	 * checked, so a single space passes.
	 */
	public boolean checkEditText(EditText field) {
		boolean result;
		if (field.getText().toString().isEmpty()) {
			field.setError("Campo obrigatório");
			result = false;
		} else {
			field.setError(null);
			result = true;
		}
		return result;
	}

	/**
	 * Copies every view into the entity: tfNome fills both nome and nome fantasia, tfEstado fills
	 * both estado and uf, and the national document is stored through setCnpj whatever the person
	 * type.
	 */
	public void uiToEntidade() {

		entidade.setCnpj(tfDocNacional.getText().toString());
		entidade.setIe(tfDocEstadual.getText().toString());
		entidade.setNome(tfNome.getText().toString());
		entidade.setNomeFantasia((tfNome.getText().toString()));
		entidade.setRazaoSocial(tfRazaoSocial.getText().toString());
		entidade.setContato(tfContato.getText().toString());
		entidade.setCep(tfCep.getText().toString());
		entidade.setEndereco(tfEndereco.getText().toString());
		entidade.setNumero(tfNumero.getText().toString());
		entidade.setBairro(tfBairro.getText().toString());
		entidade.setComplemento(tfComplemento.getText().toString());
		entidade.setCidade(tfCidade.getText().toString());
		entidade.setEstado(tfEstado.getText().toString());
		entidade.setUf(tfEstado.getText().toString());
		entidade.setTelefonePrincipal(tfTelefonePrincipal.getText().toString());
		entidade.setTelefoneSecundario(tfTelefoneSecundario.getText().toString());
		entidade.setEmail(tfEmail.getText().toString());
		entidade.setObs(tfObs.getText().toString());

		// For these flavor values, fixed price list codes and ramo 0 replace whatever the picker
		// set, so the user's list choice is not kept.
		if(prefs.getFlavorAppValue().equalsIgnoreCase("divinitenutricosmeticos")) {
			entidade.setListaPreco(19);
			entidade.setRamoAtividade(0);
		}
		if(prefs.getFlavorAppValue().equalsIgnoreCase("chinamate")) {
			entidade.setListaPreco(22);
			entidade.setRamoAtividade(0);
		}
		// For this group of flavor values, fixed category and code values are set, uf is copied
		// from estado, and razão social is replaced by nome, overwriting the typed value.
		if(prefs.getFlavorAppValue().equalsIgnoreCase("ingaimport") ||
				prefs.getFlavorAppValue().equalsIgnoreCase("pontodoborracheiromga") ||
				prefs.getFlavorAppValue().equalsIgnoreCase("lhsavicultura") ||
				prefs.getFlavorAppValue().equalsIgnoreCase("telhaspontagrossa") ||
				prefs.getFlavorAppValue().equalsIgnoreCase("confortbio")){
			entidade.setCategoria("01");
			entidade.setCodigo("0");
			entidade.setRamoAtividade(0);
			entidade.setBloqueado(false);
			entidade.setUf(entidade.getEstado());
			entidade.setRazaoSocial(entidade.getNome());
		}
		entidade.toString();
	}

	/**
	 * Runs from onCreate before the pickers are built, so the selection it loads becomes the
	 * initial ticks in the representadas dialog.
	 */
	public void entidadeToUi() {
		// The description is shown only when the preference is on and the stored code still
		// matches a list.
		if (prefs.getEnablePriceListCustomerFunctionality() && entidade.getListaPreco() != null) {
			ListaPreco lp = ListaPreco.getByCodigo(String.valueOf(entidade.getListaPreco()));
			if (lp != null) {
				tfListaPreco.setText(lp.getDescricao());
			}
		}

		tfDocNacional.setText(entidade.getCnpj());
		tfDocEstadual.setText(entidade.getIe());
		tfNome.setText(entidade.getNome());
		tfRazaoSocial.setText(entidade.getRazaoSocial());
		tfContato.setText(entidade.getContato());
		tfCep.setText(entidade.getCep());
		tfEndereco.setText(entidade.getEndereco());
		tfNumero.setText(entidade.getNumero());
		tfBairro.setText(entidade.getBairro());
		tfComplemento.setText(entidade.getComplemento());
		tfCidade.setText(entidade.getCidade());
		// The stored state passes through tfEstado's filter, so a value that is not one of the
		// two-letter codes shows as empty.
		tfEstado.setText(entidade.getEstado());
		tfTelefonePrincipal.setText(entidade.getTelefonePrincipal());
		tfTelefoneSecundario.setText(entidade.getTelefoneSecundario());
		tfEmail.setText(entidade.getEmail());
		tfObs.setText(entidade.getObs());

		// The stored companies replace the selection only when the record has any; the label is
		// refreshed to list them.
		if (entidade.getRepresentadas().size() > 0) {
			listaRepresentadasSelecionadas = entidade.getRepresentadas();
			if (listaRepresentadasSelecionadas != null && listaRepresentadasSelecionadas.size() > 0) {
				refreshRepresentadasField();
			} else if (listaRepresentadasSelecionadas == null) {
				listaRepresentadasSelecionadas = new ArrayList<>();
			}
		}


		// For one flavor value, loading also adjusts the entity; these changes are stored only if
		// the user saves.
		if(prefs.getFlavorAppValue().equalsIgnoreCase("ingaimport")){
			entidade.setCategoria("01");
			entidade.setRamoAtividade(0);
			entidade.setBloqueado(false);
			entidade.setUf(entidade.getEstado());
			entidade.setRazaoSocial(entidade.getNome());
		}
	}

	/**
	 * Returns true only when every enabled check passes, since each failure returns the initial
	 * false. An empty document passes when it is not required.
	 */
	public boolean verifyDocument() {
		boolean result = false;

		if (prefs.getParamCustomerDocumentRequired() && (tfDocNacional.getText() != null && tfDocNacional.getText().toString().isEmpty())) {
			tfDocNacional.setError("Número inválido, por favor, forneça um número válido");
		} else {
			// Format validation is skipped when its preference is off or the field is empty; "pf"
			// checks a CPF except under the physician flavor, which skips it, and "pj" checks a
			// CNPJ.
			if (prefs.getParamCustomerDocumentValidate() && (tfDocNacional.getText() != null && !tfDocNacional.getText().toString().isEmpty())) {
				String doc = tfDocNacional.getText().toString();
				if ("pf".equals(entidade.getTipoPessoa())) {
					if(!prefs.getFlavorAppValue().equalsIgnoreCase("divinitenutricosmeticos")) {
						// valida cpf
						if (!Valida.cpf(doc)) {
							tfDocNacional.setError("CPF inválido");
							return result;
						}
					}
				} else if ("pj".equals(entidade.getTipoPessoa())) {
					// valida cnpj
					if (!Valida.cnpj(doc)) {
						tfDocNacional.setError("CNPJ inválido");
						return result;
					}
				}
			}
			// A duplicate is a stored record with a non-null code found by the document as typed
			// or by a stripped form; "[^\\d+]" keeps digits and plus signs, so "123.456.789-09"
			// becomes "12345678909".
			if (prefs.getParamCustomerDocumentExistsCheck() && (tfDocNacional.getText() != null && !tfDocNacional.getText().toString().isEmpty())) {
				String doc = tfDocNacional.getText().toString();
				Cliente c = Cliente.findByDocNacional(doc);
				if (c != null && c.getCodigo() != null) {
					tfDocNacional.setError("Documento já cadastrado");
					SimpleAlert.showErrorAlert(this, "Já existe um cliente cadastrado com este número de documento, por favor, forneça outro documento válido.");
					return result;
				}
				String docNumbers = doc.replaceAll("[^\\d+]", "");
				c = Cliente.findByDocNacional(docNumbers);
				if (c != null && c.getCodigo() != null) {
					tfDocNacional.setError("Documento já cadastrado");
					SimpleAlert.showErrorAlert(this, "Já existe um cliente cadastrado com este número de documento, por favor, forneça outro documento válido.");
					return result;
				}
			}
			tfDocNacional.setError(null);
			result = true;
		}

		return result;
	}

	public void refreshRepresentadasField() {
		// Shows a placeholder when nothing is selected, otherwise the company names joined by
		// CRLF, e.g. "A" and "B" give "A\r\nB"; the selection list must not be null.
		if (listaRepresentadasSelecionadas.size() <= 0) {
			tvRepresentadas.setText("Nenhuma representada selecionada.");
		} else {
			String returnString = new String();

			for (int i = 0; i < listaRepresentadasSelecionadas.size(); i++) {
				if (i != 0) {
					returnString += "\r\n";
				}
				returnString += listaRepresentadasSelecionadas.get(i).getNomeFantasia();
			}
			tvRepresentadas.setText(returnString);
		}
	}
}
