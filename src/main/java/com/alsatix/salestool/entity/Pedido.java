/*
 * Stores a sales order as an ActiveAndroid row and converts it to and from the JSON used by the
 * server. populate reads a server object into the fields, copies the customer from the local
 * Cliente table and works out the local sync status from the type and id. getJSONObject builds the
 * outgoing object, nesting the customer, its representadas, and each item with its variants.
 * Static queries select orders by sync status, draft flag and user, and findByAdvancedSearch then
 * filters those rows in memory by free-text terms. The status and rascunho columns are shared by
 * populate, canEdit and every list query.
 */
package com.alsatix.salestool.entity;

import android.util.Log;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.alsatix.salestool.util.DateUtil;
import com.alsatix.salestool.util.NumberUtil;

import java.io.Serializable;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each annotated field maps to the named column of table Pedido, and the Model base class supplies
 * the row id used by getMany, getById and the Id orderings. addCliente copies customer data into
 * columns, so the row keeps the values it had at that moment. clienteObjectId keeps the Cliente
 * row id alongside those copies.
 */
@Table(name = "Pedido")
public class Pedido extends Model implements Serializable {
	/**
	 * Values of tipo. getTipoDescription shows 'v' as Pronta Entrega and both 'p' and 'a' as
	 * Pedido. The value 'a' also makes populate set STATUS_TO_UPDATE.
	 */
	public static final String TIPO_VENDA = "v";
	public static final String TIPO_PEDIDO = "p";
	public static final String TIPO_ATUALIZACAO = "a";
	
	/**
	 * Local sync states kept in the status column. populate picks online, offline or toupdate.
	 * findByOffline collects offline and updated rows, and canEdit refuses online and updated
	 * ones.
	 */
	public static final String STATUS_OFFLINE = "offline";
	public static final String STATUS_ONLINE = "online";
	public static final String STATUS_UPDATED = "updated";
	public static final String STATUS_TO_UPDATE = "toupdate";

	private static final long serialVersionUID = 1L;

	@Column(name = "codigo")
	private String codigo;

    @Column(name = "referencia")
    private String referencia;

	@Column(name = "codigoExterno")
	private String codigoExterno;

	@Column(name = "estoque")
	private String estoque;
	
	/**
	 * Copied from the server's statusorder key and sent back unchanged by getJSONObject; it is
	 * separate from the local status column.
	 */
	@Column(name = "statusorder")
	private String statusorder;

	@Column(name = "estoqueDescription")
	private String estoqueDescription;
	
	/**
	 * Draft flag. A row left with NULL here fails every 'rascunho != ?' filter, because SQL treats
	 * a comparison with NULL as unknown. canEdit would also throw when unboxing it.
	 */
	@Column(name = "rascunho")
	private Boolean rascunho;
	
	@Column(name = "representada_codigo")
	private String representadaCodigo;

	@Column(name = "representada_razao_social")
	private String representadaRazaoSocial;

	@Column(name = "representada_nome_fantasia")
	private String representadaNomeFantasia;

	@Column(name = "representada_cnpj")
	private String representadaCnpj;

	/**
	 * Neither populate nor getJSONObject reads or writes this field; only its accessors touch it
	 * here.
	 */
	@Column(name = "data_sync")
	private Date dataSync;

	/**
	 * Indexed because every list query filters on it; holds one of the STATUS_ constants.
	 */
	@Column(index = true, name = "status")
	private String status;

	@Column(index = true, name = "tipo")
	private String tipo;

	@Column(index = true, name = "tipoCustomizado")
	private String tipoCustomizado;

	@Column(name = "tipoCustomizadoDescricao")
	private String tipoCustomizadoDescricao;

	@Column(index = true, name = "classificacao")
	private String classificacao;

	@Column(name = "classificacaoDescricao")
	private String classificacaoDescricao;

	@Column(name = "usuarioId")
	private String usuarioId;

	@Column(name = "usuarioNome")
	private String usuarioNome;

	@Column(name = "usuarioCodigo")
	private String usuarioCodigo;

	/**
	 * Parsed from orderDate by populate and sent back as 'dataPedido'. The status lists and the
	 * advanced search sort on this column, newest first.
	 */
	@Column(name = "dataPedido")
	private Date dataPedido;

	@Column(name = "subTotal")
	private Double subTotal;

	@Column(name = "desconto")
	private Double desconto;

	/**
	 * The five progressive discounts are set only through their setters and are sent as
	 * descontoProgressivo1 to 5; populate does not read them.
	 */
	@Column(name = "descontoProgressivo1")
	private Double descontoProgressivo1;

	@Column(name = "descontoProgressivo2")
	private Double descontoProgressivo2;

	@Column(name = "descontoProgressivo3")
	private Double descontoProgressivo3;

	@Column(name = "descontoProgressivo4")
	private Double descontoProgressivo4;

	@Column(name = "descontoProgressivo5")
	private Double descontoProgressivo5;

	@Column(name = "total")
	private Double total;

	@Column(name = "obs")
	private String obs;

	@Column(name = "latitude")
	private Double latitude;

	@Column(name = "longitude")
	private Double longitude;

	@Column(index = true, name = "clienteTipo")
	private String clienteTipo;

	@Column(name = "clienteTipoDescricao")
	private String clienteTipoDescricao;

	@Column(name = "clienteCodigo")
	private String clienteCodigo;

	@Column(name = "razaoSocial")
	private String clienteRazaoSocial;

	@Column(name = "clienteNomeFantasia")
	private String clienteNomeFantasia;

	@Column(name = "clienteNome")
	private String clienteNome;

	@Column(name = "clienteCnpj")
	private String clienteCnpj;

	@Column(name = "clienteIE")
	private String clienteIE;

	@Column(name = "clienteEmail")
	private String clienteEmail;

	@Column(name = "clienteEndereco")
	private String clienteEndereco;

	@Column(name = "clienteBairro")
	private String clienteBairro;

	@Column(name = "clienteCidade")
	private String clienteCidade;

	@Column(name = "clienteCep")
	private String clienteCep;

	@Column(name = "clienteEstado")
	private String clienteEstado;

	@Column(name = "clienteTipoPessoa")
	private String clienteTipoPessoa;

	@Column(name = "clienteTelefoneSecundario")
	private String clienteTelefoneSecundario;

	@Column(name = "clienteTelefonePrincipal")
	private String clienteTelefonePrincipal;

	@Column(name = "clienteNumero")
	private String clienteNumero;

	@Column(name = "clienteComplemento")
	private String clienteComplemento;

	@Column(name = "clienteAtivo")
	private Boolean clienteAtivo;

	@Column(name = "clienteLongitude")
	private Double clienteLongitude;

	@Column(name = "clienteLatitude")
	private Double clienteLatitude;

	/**
	 * Row id of the Cliente copied by addCliente; findCustomers groups on it.
	 */
	@Column(name = "clienteObjectId")
	private Long clienteObjectId;

	@Column(name = "clienteOnline")
	private Boolean clienteOnline;

	/**
	 * Comma-joined representada codes written by addCliente, so codes A and B become "A,B".
	 * getJSONObject splits the string back into an array.
	 */
	@Column(name = "clienteRepresentadas")
	private String clienteRepresentadas;
	
	/**
	 * addCliente overwrites this only when the customer has a price list, and getJSONObject sends
	 * it only when it is greater than zero.
	 */
	@Column(name = "clienteListaPreco")
	private Integer clienteListaPreco;

	@Column(name = "forma_pagamento_codigo")
	private String formaPagamentoCodigo;

	@Column(name = "forma_pagamento_descricao")
	private String formaPagamentoDescricao;

	@Column(name = "condicao_pagamento_codigo")
	private String condicaoPagamentoCodigo;

	@Column(name = "condicao_pagamento_descricao")
	private String condicaoPagamentoDescricao;
	
	@Column(name = "data_entrega")
	private Date data_entrega;
	
	@Column(name = "transportadora")
	private String transportadora;
	
	@Column(name = "tipotransportadora")
	private String tipotransportadora;
	
	/**
	 * Not a column, so ActiveAndroid does not persist it. It is a per-instance cache of every
	 * Produto, filled lazily by getItemsListProduto.
	 */
	private List<Produto> allProducts;

	public Pedido() {
	}

	/**
	 * Same as the empty constructor followed by populate, so a JSON object without 'type' makes
	 * the status step throw.
	 */
	public Pedido(JSONObject json) throws JSONException {
		populate(json);
	}

	/**
	 * Copies each key that is present and non-null and leaves the fields for absent keys
	 * untouched, so calling it again on an existing instance merges the values. After the plain
	 * copies it works out status: tipo 'a' gives toupdate, otherwise a non-empty codigo gives
	 * online and an empty one gives offline. For example, type 'p' with id 42 becomes online, and
	 * type 'a' becomes toupdate whatever the id. That step needs tipo to be non-null, and codigo
	 * too unless tipo is 'a'.
	 */
	public void populate(JSONObject json) throws JSONException {
		// Pedido
		if(json.has("id") && !json.isNull("id")) {
			// getString also accepts a numeric id and returns its text, so 42 is stored as "42".
			this.setCodigo( String.valueOf( json.getString("id") ) );
		}
		if(json.has("code") && !json.isNull("code")) {
			this.setCodigoExterno( json.getString("code") );
		}
		if(json.has("reference") && !json.isNull("reference")) {
			this.setReferencia( json.getString("reference") );
		}
		if(json.has("type") && !json.isNull("type")) {
			this.setTipo( json.getString("type") );
		}
		if(json.has("userId") && !json.isNull("userId")) {
			// getInt accepts a number or a numeric string, and the value is then stored as text,
			// so 7 becomes "7".
			this.setUsuarioId( String.valueOf(json.getInt("userId")) );
		}
		if(json.has("userName") && !json.isNull("userName")) {
			this.setUsuarioNome( json.getString("userName") );
		}
		if(json.has("orderDate") && !json.isNull("orderDate")) {
			try {
				// On a ParseException the previous dataPedido is kept, which stays null on a fresh
				// instance.
				this.setDataPedido( DateUtil.datetimeFromString( json.getString("orderDate") ));
			} catch (ParseException e) {
				// an unparsable date is ignored
			}
		}
		if(json.has("subtotal") && !json.isNull("subtotal")) {
			// Read as text and parsed by Double, so "12.50" gives 12.5. Text that Double cannot
			// parse throws NumberFormatException, which is unchecked and leaves populate part way
			// through.
			this.setSubTotal( new Double( json.getString("subtotal") ) );
		}
		if(json.has("discount") && !json.isNull("discount")) {
			this.setDesconto( new Double( json.getString("discount") ) );
		}
		if(json.has("total") && !json.isNull("total")) {
			this.setTotal( new Double( json.getString("total") ));
		}
		if(json.has("info") && !json.isNull("info")) {
			this.setObs( json.getString("info") );
		}
		if(json.has("warehouse") && !json.isNull("warehouse")) {
			this.setEstoque( json.getString("warehouse") );
		}
		if(json.has("warehouseDescription") && !json.isNull("warehouseDescription")) {
			this.setEstoqueDescription( json.getString("warehouseDescription") );
		}
		if(json.has("paymentMethod") && !json.isNull("paymentMethod")) {
			this.setFormaPagamentoCodigo( json.getString("paymentMethod") );
		}
		if(json.has("paymentMethodDescription") && !json.isNull("paymentMethodDescription")) {
			this.setFormaPagamentoDescricao( json.getString("paymentMethodDescription") );
		}
		if(json.has("paymentCondition") && !json.isNull("paymentCondition")) {
			this.setCondicaoPagamentoCodigo( json.getString("paymentCondition") );
		}
		if(json.has("paymentConditionDescription") && !json.isNull("paymentConditionDescription")) {
			this.setCondicaoPagamentoDescricao( json.getString("paymentConditionDescription"));
		}
		if(json.has("longitude") && !json.isNull("longitude")) {
			this.setLongitude( new Double( json.getString("longitude") ));
		}
		if(json.has("latitude") && !json.isNull("latitude")) {
			this.setLatitude( new Double( json.getString("latitude") ));
		}
		if(json.has("orderType") && !json.isNull("orderType")) {
			this.setTipoCustomizado( json.getString("orderType") );
		}
		if(json.has("orderTypeDescription") && !json.isNull("orderTypeDescription")) {
			this.setTipoCustomizadoDescricao( json.getString("orderTypeDescription") );
		}
		if(json.has("orderClassification") && !json.isNull("orderClassification")) {
			this.setClassificacao( json.getString("orderClassification") );
		}
		if(json.has("orderClassificationDescription") && !json.isNull("orderClassificationDescription")) {
			this.setClassificacaoDescricao( json.getString("orderClassificationDescription") );
		}
		if(json.has("orderCustomerType") && !json.isNull("orderCustomerType")) {
			this.setClienteTipo( json.getString("orderCustomerType") );
		}
		if(json.has("orderCustomerTypeDescription") && !json.isNull("orderCustomerTypeDescription")) {
			this.setClienteTipoDescricao( json.getString("orderCustomerTypeDescription") );
		}
		if(json.has("customer") && !json.isNull("customer")) {
			// Looks the customer up in the local Cliente table by code. When none is found, only
			// the customerName, customerCity and customerState keys below supply customer data.
			Cliente c = Cliente.findByCodigo( json.getString("customer"));
			if(c != null) {
				this.addCliente(c);
			}
		}
		// Runs after addCliente, so the server's name, city and state override the values copied
		// from the Cliente row.
		if(json.has("customerName") && !json.isNull("customerName")) {
			this.setClienteNome( json.getString("customerName"));
		}
		if(json.has("customerCity") && !json.isNull("customerCity")) {
			this.setClienteCidade( json.getString("customerCity"));
		}
		if(json.has("customerState") && !json.isNull("customerState")) {
			this.setClienteEstado( json.getString("customerState"));
		}

		// Update status
		if(this.getTipo().equals(Pedido.TIPO_ATUALIZACAO)) {
			// Type 'a' is checked before the id, so an order that has a server id is still marked
			// toupdate.
			this.setStatus(Pedido.STATUS_TO_UPDATE);
		} else if(!this.getCodigo().isEmpty()) {
			// An empty id string counts as offline. If no id was ever set, codigo is null and
			// isEmpty throws.
			this.setStatus(Pedido.STATUS_ONLINE);
		} else {
			this.setStatus(Pedido.STATUS_OFFLINE);
		}

        // Rascunho
        if(json.has("rascunho") && !json.isNull("rascunho")) {
            // Defaulting to false keeps rascunho non-null, so server orders stay visible to the
            // 'rascunho != ?' filters.
            this.setRascunho(json.getBoolean("rascunho"));
        } else {
            this.setRascunho(false);
        }
        
        if(json.has("shippingcompany") && !json.isNull("shippingcompany")) {
            this.setTransportadora(json.getString("shippingcompany"));
        }
        
        if(json.has("typeshippingcompany") && !json.isNull("typeshippingcompany")) {
            this.setTipotransportadora(json.getString("typeshippingcompany"));
        }
        
        if(json.has("date_delivery") && !json.isNull("date_delivery")) {
        	try {
				// Handled like orderDate: a failed parse keeps the earlier data_entrega.
				this.setData_entrega( DateUtil.datetimeFromString( json.getString("date_delivery") ));
			} catch (ParseException e) {
				// an unparsable date is ignored
			}
        }
        
        if(json.has("statusorder") && !json.isNull("statusorder")) {
            this.setStatusorder(json.getString("statusorder"));
        }
	}
	
	public String getEstoqueDescription() {
		return estoqueDescription;
	}

	public void setEstoqueDescription(String estoqueDescription) {
		this.estoqueDescription = estoqueDescription;
	}

	public Date getDataSync() {
		return dataSync;
	}

	public void setDataSync(Date dataSync) {
		this.dataSync = dataSync;
	}

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}
	
	public String getReferencia() { return referencia; }

	public void setReferencia(String referencia) { this.referencia = referencia;	}

	public String getCodigoExterno() { return codigoExterno; }

	public void setCodigoExterno(String codigoExterno) { this.codigoExterno = codigoExterno; }

	public String getEstoque() {
		return estoque;
	}

	public void setEstoque(String estoque) {
		this.estoque = estoque;
	}
	
	public Boolean getRascunho() {
		return rascunho;
	}

	public void setRascunho(Boolean rascunho) {
		this.rascunho = rascunho;
	}

	public Date getDataPedido() {
		return dataPedido;
	}
	
	public String getDataPedidoString() {
		// Date-only text from DateUtil.formataDate. findByAdvancedSearch matches its date term
		// against this string.
		return DateUtil.formataDate(dataPedido).toString();
	}
	
	public String getDataHoraPedidoString() { return DateUtil.formataDateTime(dataPedido).toString(); }

	public void setDataPedido(Date dataPedido) {
		this.dataPedido = dataPedido;
	}

	public Double getSubTotal() {
		return subTotal;
	}
	
	public String getSubTotalString() {
		// Gives an empty string when subtotal is unset instead of formatting null;
		// getDescontoString and getTotalString follow the same pattern.
		return (getSubTotal() != null ? NumberUtil.numberToCurrencyString(getSubTotal()) : "");
	}

	public void setSubTotal(Double subTotal) {
		this.subTotal = subTotal;
	}

	public Double getDesconto() {
		return desconto;
	}
	
	public String getDescontoString() {
		return (getDesconto() != null ? NumberUtil.numberToCurrencyString(getDesconto()) : "");
	}
	
	public Double getDescontoPorcentagem() {
		// Discount as a percentage of the subtotal, so desconto 15 and subtotal 120 give 12.5.
		// Both values must be non-null because unboxing null throws. With a zero subtotal, double
		// division gives Infinity, or NaN when the discount is also zero.
		return (getDesconto() * 100.00 / getSubTotal());
	}

	public String getDescontoPorcentagemString() {
		// Same ratio as getDescontoPorcentagem, formatted with the default locale's NumberFormat
		// to at most two decimals and no forced zeros. So 12.5 prints as 12.5 or 12,5 depending on
		// locale, and 10.0 prints as 10.
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(2);
		nf.setMinimumFractionDigits(0);
		return nf.format( (getDesconto()* 100.00 / getSubTotal()) );
	}

	public void setDesconto(Double desconto) {
		this.desconto = desconto;
	}
	
	public Double getDescontoProgressivo1() {
		return descontoProgressivo1;
	}

	public void setDescontoProgressivo1(Double descontoProgressivo1) {
		this.descontoProgressivo1 = descontoProgressivo1;
	}
	
	public Double getDescontoProgressivo2() {
		return descontoProgressivo2;
	}

	public void setDescontoProgressivo2(Double descontoProgressivo2) {
		this.descontoProgressivo2 = descontoProgressivo2;
	}
	
	public Double getDescontoProgressivo3() {
		return descontoProgressivo3;
	}

	public void setDescontoProgressivo3(Double descontoProgressivo3) {
		this.descontoProgressivo3 = descontoProgressivo3;
	}
	
	public Double getDescontoProgressivo4() {
		return descontoProgressivo4;
	}

	public void setDescontoProgressivo4(Double descontoProgressivo4) {
		this.descontoProgressivo4 = descontoProgressivo4;
	}
	
	public Double getDescontoProgressivo5() {
		return descontoProgressivo5;
	}

	public void setDescontoProgressivo5(Double descontoProgressivo5) {
		this.descontoProgressivo5 = descontoProgressivo5;
	}

	public Double getTotal() {
		return total;
	}
	
	public String getTotalString() {
		return (getTotal() != null ? NumberUtil.numberToCurrencyString(getTotal()) : "");
	}

	public void setTotal(Double total) {
		this.total = total;
	}

	public String getObs() {
		return obs;
	}

	public void setObs(String obs) {
		this.obs = obs;
	}

	public String getUsuarioId() {
		return usuarioId;
	}

	public void setUsuarioId(String usuarioId) {
		this.usuarioId = usuarioId;
	}

	public String getUsuarioNome() {
		return usuarioNome;
	}

	public void setUsuarioNome(String usuarioNome) {
		this.usuarioNome = usuarioNome;
	}

	public String getUsuarioCodigo() {
		return usuarioCodigo;
	}

	public void setUsuarioCodigo(String usuarioCodigo) {
		this.usuarioCodigo = usuarioCodigo;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTipo() {
		return tipo;
	}
	
	public String getTipoDescription() {
		// Chained comparisons on tipo: 'p' and 'a' give Pedido, 'v' gives Pronta Entrega, and any
		// other value gives an empty string. A null tipo throws at the first equals.
		return getTipo().equals(TIPO_PEDIDO) ? "Pedido" : (getTipo().equals(TIPO_VENDA) ? "Pronta Entrega" : (getTipo().equals(TIPO_ATUALIZACAO)? "Pedido" : ""));
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public String getTipoCustomizado() {
		return tipoCustomizado;
	}

	public void setTipoCustomizado(String tipoCustomizado) {
		this.tipoCustomizado = tipoCustomizado;
	}

	public String getTipoCustomizadoDescricao() {
		return tipoCustomizadoDescricao;
	}

	public void setTipoCustomizadoDescricao(String tipoCustomizadoDescricao) {
		this.tipoCustomizadoDescricao = tipoCustomizadoDescricao;
	}

	public String getClassificacao() {
		return classificacao;
	}

	public void setClassificacao(String classificacao) {
		this.classificacao = classificacao;
	}

	public String getClassificacaoDescricao() {
		return classificacaoDescricao;
	}

	public void setClassificacaoDescricao(String classificacaoDescricao) {
		this.classificacaoDescricao = classificacaoDescricao;
	}

	public String getClienteTipo() {
		return clienteTipo;
	}

	public void setClienteTipo(String clienteTipo) {
		this.clienteTipo = clienteTipo;
	}

	public String getClienteTipoDescricao() {
		return clienteTipoDescricao;
	}

	public void setClienteTipoDescricao(String clienteTipoDescricao) {
		this.clienteTipoDescricao = clienteTipoDescricao;
	}

	public String getClienteCodigo() {
		return clienteCodigo;
	}

	public void setClienteCodigo(String clienteCodigo) {
		this.clienteCodigo = clienteCodigo;
	}

	public String getClienteRazaoSocial() {
		return clienteRazaoSocial;
	}

	public void setClienteRazaoSocial(String clienteRazaoSocial) {
		this.clienteRazaoSocial = clienteRazaoSocial;
	}

	public String getClienteNomeFantasia() {
		return clienteNomeFantasia;
	}

	public void setClienteNomeFantasia(String clienteNomeFantasia) {
		this.clienteNomeFantasia = clienteNomeFantasia;
	}

	public String getClienteNome() {
		return clienteNome;
	}

	public void setClienteNome(String clienteNome) {
		this.clienteNome = clienteNome;
	}

	public String getClienteCnpj() {
		return clienteCnpj;
	}

	public void setClienteCnpj(String clienteCnpj) {
		this.clienteCnpj = clienteCnpj;
	}

	public String getClienteIE() {
		return clienteIE;
	}

	public void setClienteIE(String clienteIE) {
		this.clienteIE = clienteIE;
	}

	public String getClienteEmail() {
		return clienteEmail;
	}

	public void setClienteEmail(String clienteEmail) {
		this.clienteEmail = clienteEmail;
	}

	public String getClienteEndereco() {
		return clienteEndereco;
	}

	public void setClienteEndereco(String clienteEndereco) {
		this.clienteEndereco = clienteEndereco;
	}

	public String getClienteBairro() {
		return clienteBairro;
	}

	public void setClienteBairro(String clienteBairro) {
		this.clienteBairro = clienteBairro;
	}

	public String getClienteCep() {
		return clienteCep;
	}

	public void setClienteCep(String clienteCep) {
		this.clienteCep = clienteCep;
	}

	public String getClienteCidade() {
		return clienteCidade;
	}

	public void setClienteCidade(String clienteCidade) {
		this.clienteCidade = clienteCidade;
	}

	public String getClienteEstado() {
		return clienteEstado;
	}

	public void setClienteEstado(String clienteEstado) {
		this.clienteEstado = clienteEstado;
	}

	public String getClienteTelefonePrincipal() {
		return clienteTelefonePrincipal;
	}

	public void setClienteTelefonePrincipal(String clienteTelefonePrincipal) {
		this.clienteTelefonePrincipal = clienteTelefonePrincipal;
	}

	public String getClienteTelefoneSecundario() {
		return clienteTelefoneSecundario;
	}

	public void setClienteTelefoneSecundario(String clienteTelefoneSecundario) {
		this.clienteTelefoneSecundario = clienteTelefoneSecundario;
	}

	public Boolean getClienteAtivo() {
		return clienteAtivo;
	}

	public void setClienteAtivo(Boolean clienteAtivo) {
		this.clienteAtivo = clienteAtivo;
	}

	public String getClienteTipoPessoa() {
		return clienteTipoPessoa;
	}

	public void setClienteTipoPessoa(String clienteTipoPessoa) {
		this.clienteTipoPessoa = clienteTipoPessoa;
	}

	public Double getClienteLongitude() {
		return clienteLongitude;
	}

	public void setClienteLongitude(Double clienteLongitude) {
		this.clienteLongitude = clienteLongitude;
	}

	public Double getClienteLatitude() {
		return clienteLatitude;
	}

	public void setClienteLatitude(Double clienteLatitude) {
		this.clienteLatitude = clienteLatitude;
	}
	
	public String getClienteNumero() {
		return clienteNumero;
	}

	public void setClienteNumero(String clienteNumero) {
		this.clienteNumero = clienteNumero;
	}

	public String getClienteComplemento() {
		return clienteComplemento;
	}

	public void setClienteComplemento(String clienteComplemento) {
		this.clienteComplemento = clienteComplemento;
	}
	
	public Long getClienteObjectId() {
		return clienteObjectId;
	}

	public void setClienteObjectId(Long clienteObjectId) {
		this.clienteObjectId = clienteObjectId;
	}

	public Boolean getClienteOnline() {
		return clienteOnline;
	}

	public void setClienteOnline(Boolean clienteOnline) {
		this.clienteOnline = clienteOnline;
	}

	public Integer getClienteListaPreco() {
		return clienteListaPreco;
	}

	public void setClienteListaPreco(Integer clienteListaPreco) {
		this.clienteListaPreco = clienteListaPreco;
	}

	public String getClienteRepresentadas() {
		return clienteRepresentadas;
	}

	public void setClienteRepresentadas(String clienteRepresentadas) {
		this.clienteRepresentadas = clienteRepresentadas;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public String getClienteCidadeEstado() {
		// Joins city and state with a comma and skips null or empty parts. City X and state Y give
		// "X, Y", state Y alone gives ", Y", and neither gives an empty string; the result is
		// never null.
		String str = "";
		if(this.getClienteCidade() != null) {
			str += (!this.getClienteCidade().isEmpty() ? this.getClienteCidade() : "");
		}
		if(this.getClienteEstado() != null) {
			str += (!this.getClienteEstado().isEmpty() ? ", " + this.getClienteEstado() : "");
		}
		return str;
	}
	
	public String getClienteEnderecoFull() {
		// A null street gives an empty string and skips every other part. Otherwise each non-null
		// part is added with its separator, so street R, number 10, city X and state Y with
		// nothing else give "R, 10 - X, Y". The city and state part always gets its " - ", because
		// getClienteCidadeEstado returns at least an empty string.
		StringBuilder strBuilder = new StringBuilder();
		return (
					this.getClienteEndereco() == null ? "" : strBuilder.append(this.getClienteEndereco()).append(this.getClienteNumero() != null ? ", " + this.getClienteNumero() : "")
																										.append(this.getClienteComplemento() != null ? " - " + this.getClienteComplemento() : "")
																										.append(this.getClienteBairro() != null ? " - " + this.getClienteBairro() : "")
																										.append(this.getClienteCidadeEstado() != null ? " - " + this.getClienteCidadeEstado(): "")
																										.append(this.getClienteCep() != null ? " - CEP " + this.getClienteCep() : "")
																										.toString()	
				);
	}

	public String getCondicaoPagamentoDescricao() {
		return condicaoPagamentoDescricao;
	}

	public void setCondicaoPagamentoDescricao(String condicaoPagamentoDescricao) {
		this.condicaoPagamentoDescricao = condicaoPagamentoDescricao;
	}

	public String getCondicaoPagamentoCodigo() {
		return condicaoPagamentoCodigo;
	}

	public void setCondicaoPagamentoCodigo(String condicaoPagamentoCodigo) {
		this.condicaoPagamentoCodigo = condicaoPagamentoCodigo;
	}

	public String getFormaPagamentoDescricao() {
		return formaPagamentoDescricao;
	}

	public void setFormaPagamentoDescricao(String formaPagamentoDescricao) {
		this.formaPagamentoDescricao = formaPagamentoDescricao;
	}

	public String getFormaPagamentoCodigo() {
		return formaPagamentoCodigo;
	}

	public void setFormaPagamentoCodigo(String formaPagamentoCodigo) {
		this.formaPagamentoCodigo = formaPagamentoCodigo;
	}

	public boolean canEdit() {
		// True when the order is a draft or not a 'v' sale, and its status is neither updated nor
		// online. A non-draft 'v' order gives false, and a 'p' order with status offline or
		// toupdate gives true. rascunho and status must be non-null, and tipo must be too when
		// rascunho is false, because unboxing or calling equals on null throws.
		return ((this.getRascunho() || !this.getTipo().equals(TIPO_VENDA))
							&& (!this.getStatus().equals(STATUS_UPDATED) && !this.isOnline()));
	}

	public boolean isOnline() {
		// True only for STATUS_ONLINE, which populate sets for orders that have a non-empty id and
		// a type other than 'a'.
		return this.getStatus().equals(Pedido.STATUS_ONLINE);
	}
	
	public String getTransportadora() {
		return transportadora;
	}

	public void setTransportadora(String transportadora) {
		this.transportadora = transportadora;
	}
	
	public String getTipotransportadora() { return tipotransportadora; }

	public void setTipotransportadora(String tipotransportadora) { this.tipotransportadora = tipotransportadora; }
	
	public Date getData_entrega() {
		return data_entrega;
	}
	
	public String getData_entregaString() {
		return DateUtil.formataDate(data_entrega).toString();
	}
	
	public String getData_entregaHoraString() { return DateUtil.formataDateTime(data_entrega).toString(); }

	public void setData_entrega(Date data_entrega) {
		this.data_entrega = data_entrega;
	}
	
	public String getStatusorder() {
		return statusorder;
	}

	public void setStatusorder(String statusorder) {
		this.statusorder = statusorder;
	}

	public List<PedidoItem> getItems() {
		// ActiveAndroid relation query for the PedidoItem rows whose Pedido column refers to this
		// row; each call runs a new query.
		return getMany(PedidoItem.class, "Pedido");
	}
	
	public List<Produto> getItemsListProduto() {
		// Matches each item's codigo against every Produto, which is loaded once into allProducts
		// and reused on later calls. A product is added once for each item carrying its code, so
		// two items with the same code list that product twice. Items whose code matches no
		// product add nothing. The work grows with items times products.
		List<PedidoItem> listaItens = this.getItems();
		List<Produto> listProdutos = new ArrayList<Produto>();
		
		// Also refetches when the cache is empty, so an empty product table is queried again on
		// every call.
		if(allProducts == null || allProducts.size() == 0) {
			allProducts = Produto.getAll();
		}
		
		if(listaItens != null && listaItens.size() > 0) {
			for(PedidoItem i: listaItens) {
				for(Produto p: allProducts) {
					if(i.getCodigo().equals(p.getCodigo())) {
						listProdutos.add(p);
					}
				}
			}
		}
		return listProdutos;
	}

	public static List<Pedido> getAll() {
		// Every row with no ORDER BY, so the order is whatever SQLite returns.
		return new Select().from(Pedido.class).execute();
	}
	
	public static List<Pedido> getAllDesc() {
		// Highest row id first, which puts the most recently inserted rows first as long as ids
		// grow with inserts.
		return new Select().from(Pedido.class).orderBy("Id DESC").execute();
	}

	public static Pedido getById(Long id) {
		// Logs the id at error level before querying. get(0) throws IndexOutOfBoundsException when
		// no row has this id.
		Log.e("ID>> ", "ID>>> "+id);
		return (Pedido) new Select().from(Pedido.class).where("id = ?", id).execute().get(0);
	}

	public static Pedido getByCodigo(String code) {
		// When several rows share the code, get(0) takes the first one SQLite returns. When no row
		// has it, get(0) throws IndexOutOfBoundsException.
		return (Pedido) new Select().from(Pedido.class).where("codigo = ?", code).execute().get(0);
	}

	public static List<Pedido> findByStatus(String status) {
		// Non-draft rows with the given status, newest dataPedido first. Comparing 'rascunho != ?'
		// with true also drops rows whose rascunho is NULL.
		return new Select().from(Pedido.class).where("status = ? AND rascunho != ?", status, true).orderBy("dataPedido DESC").execute();
	}
	
	public static List<Pedido> findByStatus(String status, String userId) {
		// A null userId falls back to the unfiltered overload. Otherwise usuarioId, which populate
		// stores as text, must equal it.
		return userId == null ? Pedido.findByStatus(status) : new Select().from(Pedido.class).where("status = ? AND rascunho != ? AND usuarioId = ?", status, true, userId).orderBy("dataPedido DESC").execute();
	}

	public static List<Pedido> findByOffline(String userId) {
		// Rows waiting to be sent: status offline or updated, not drafts, newest id first,
		// optionally limited to one user. The two branches differ only in the usuarioId condition.
		return userId == null ? new Select().from(Pedido.class).where("(status = ? OR status = ?) AND rascunho != ?", STATUS_OFFLINE, STATUS_UPDATED, true).orderBy("Id DESC").execute() : new Select().from(Pedido.class).where("(status = ? OR status = ?) AND rascunho != ? AND usuarioId = ?", STATUS_OFFLINE, STATUS_UPDATED, true, userId).orderBy("Id DESC").execute();
	}
	
	public static List<Pedido> findByOfflineCode(String userId) {
		// Builds the same selection as findByOffline in both branches.
		return userId == null ? new Select().from(Pedido.class).where("(status = ? OR status = ?) AND rascunho != ?", STATUS_OFFLINE, STATUS_UPDATED, true).orderBy("Id DESC").execute() : new Select().from(Pedido.class).where("(status = ? OR status = ?) AND rascunho != ? AND usuarioId = ?", STATUS_OFFLINE, STATUS_UPDATED, true, userId).orderBy("Id DESC").execute();
	}
	
	public static Pedido findPedidoRascunho() {
		// The offline draft with the highest row id. executeSingle returns null when there is
		// none. Drafts with any other status are ignored.
		return new Select().from(Pedido.class).where("rascunho = ? AND status = ?", true, STATUS_OFFLINE).orderBy("Id DESC").executeSingle();
	}

	public void addCliente(Cliente c) {
		// Copies the customer's fields onto this order one by one and overwrites earlier values,
		// even with nulls. The exception is listaPreco, which keeps its previous value when the
		// customer has none.
		this.setClienteOnline(c.getOnline());
		this.setClienteObjectId(c.getId());
		this.setClienteCodigo(c.getCodigo());
		this.setClienteRazaoSocial(c.getRazaoSocial());
		this.setClienteNomeFantasia(c.getNomeFantasia());
		this.setClienteNome(c.getNome());
		this.setClienteCnpj(c.getCnpj());
		this.setClienteIE(c.getIe());
		this.setClienteEmail(c.getEmail());
		this.setClienteEndereco(c.getEndereco());
		this.setClienteBairro(c.getBairro());
		this.setClienteCep(c.getCep());
		this.setClienteCidade(c.getCidade());
		this.setClienteEstado(c.getEstado());
		this.setClienteTipoPessoa(c.getTipoPessoa());
		this.setClienteTelefonePrincipal(c.getTelefonePrincipal());
		this.setClienteTelefoneSecundario(c.getTelefoneSecundario());
		this.setClienteAtivo(c.getAtivo());
		this.setClienteLatitude(c.getLatitude());
		this.setClienteLongitude(c.getLongitude());
		this.setClienteNumero(c.getNumero());
		this.setClienteComplemento(c.getComplemento());
		if(c.getListaPreco() != null) {
			this.setClienteListaPreco(c.getListaPreco());
		}
		// Flattens representadas into a comma-separated list of codes in list order. An empty or
		// null list sets the column to null, not to an empty string.
		List<Representada> reps = c.getRepresentadas();
		if(reps != null && reps.size() > 0) {
			StringBuilder strBuilder = new StringBuilder();
			for(int i = 0; i < reps.size(); i++) {
				strBuilder.append( i != 0 ? "," : "" );
				strBuilder.append(reps.get( i ).getCodigo());
			}
			this.setClienteRepresentadas(strBuilder.toString());
		} else {
			this.setClienteRepresentadas(null);
		}
	}

	/**
	 * Builds the upload payload. Getters that return null go through put(String, Object), which in
	 * org.json removes the key instead of writing JSON null, so unset fields are absent. The
	 * customer goes under 'cliente' as a nested object, and the items go under 'produtos', each
	 * with a 'variantes' array.
	 */
	public JSONObject getJSONObject() throws JSONException {
		JSONObject obj = new JSONObject();

		// A null or empty codigo leaves out 'id', so an order with no server code is sent without
		// one.
		if(this.getCodigo() != null && !this.getCodigo().isEmpty()) {
			obj.put("id", this.getCodigo());
		}
		// Sent as date and time through DateUtil.formataDateTime, while getDataPedidoString uses
		// the date-only format.
		obj.put("dataPedido", this.getDataHoraPedidoString());
		obj.put("tipo", this.getTipo());
		
		obj.put("usuario", this.getUsuarioId());
		
		obj.put("estoque", this.getEstoque());

		obj.put("subtotal", this.getSubTotal());
		obj.put("desconto", this.getDesconto());

		obj.put("total", this.getTotal());

		obj.put("obs", this.getObs());

		// Neither populate nor addCliente sets representadaCodigo, so this sends whatever value
		// was last given to setRepresentadaCodigo.
		obj.put("representada", this.getRepresentadaCodigo());

		obj.put("formaPagamento", this.getFormaPagamentoCodigo());
		obj.put("condicaoPagamento", this.getCondicaoPagamentoCodigo());

		obj.put("latitude", this.getLatitude());
		obj.put("longitude", this.getLongitude());

		obj.put("classificacao", this.getClassificacao());
		obj.put("tipoCustomizado", this.getTipoCustomizado());

		// delivery data
		obj.put("data_entrega", this.getData_entregaHoraString());
		
		obj.put("pedidoClienteTipo", this.getClienteTipo());
		
		obj.put("descontoProgressivo1", this.getDescontoProgressivo1());
		obj.put("descontoProgressivo2", this.getDescontoProgressivo2());
		obj.put("descontoProgressivo3", this.getDescontoProgressivo3());
		obj.put("descontoProgressivo4", this.getDescontoProgressivo4());
		obj.put("descontoProgressivo5", this.getDescontoProgressivo5());

		JSONObject clienteObj = new JSONObject();
		// The customer's 'id' is its codigo, not the Cliente row id kept in clienteObjectId.
		clienteObj.put("id", this.getClienteCodigo());
		clienteObj.put("nome", this.getClienteNome());
		clienteObj.put("razaoSocial", this.getClienteRazaoSocial());
		clienteObj.put("nomeFantasia", this.getClienteNomeFantasia());
		clienteObj.put("documentoNacional", this.getClienteCnpj());
		clienteObj.put("documentoEstadual", this.getClienteIE());
		clienteObj.put("email", this.getClienteEmail());
		clienteObj.put("cep", this.getClienteCep());
		clienteObj.put("endereco", this.getClienteEndereco());
		clienteObj.put("numero", this.getClienteNumero());
		clienteObj.put("complemento", this.getClienteComplemento());
		clienteObj.put("bairro", this.getClienteBairro());
		clienteObj.put("cidade", this.getClienteCidade());
		clienteObj.put("estado", this.getClienteEstado());
		clienteObj.put("tipo", this.getClienteTipoPessoa());
		clienteObj.put("telefonePrincipal", this.getClienteTelefonePrincipal());
		clienteObj.put("telefoneSecundario", this.getClienteTelefoneSecundario());
		clienteObj.put("latitude", this.getClienteLatitude());
		clienteObj.put("longitude", this.getClienteLongitude());
		// A null price list, or one that is zero or negative, leaves 'listaPreco' out of the
		// customer object.
		if(this.getClienteListaPreco() != null && this.getClienteListaPreco() > 0) {
			clienteObj.put("listaPreco", this.getClienteListaPreco());
		}
		
		obj.put("transportadora", this.getTransportadora());
		obj.put("tipotransportadora", this.getTipotransportadora());
		
		obj.put("statusorder", this.getStatusorder());
		
		JSONArray arr = new JSONArray();
		if(this.getClienteRepresentadas() != null) {
			// Splits the stored list back into separate strings, so "A,B" becomes ["A","B"] and a
			// single code becomes a one-element array. With no stored list the array is empty but
			// is still sent.
			if(this.getClienteRepresentadas().indexOf(",") != -1) {
				for(String s: this.getClienteRepresentadas().split(",")) {
					arr.put(s);
				}
			} else {
				arr.put(this.getClienteRepresentadas());
			}
		}
		clienteObj.put("representadas", arr);
		obj.put("cliente", clienteObj);

		// Itens
		JSONArray itemsArray = new JSONArray();
		// Each item serialises itself through PedidoItem.getJSONObject, and its variants are then
		// added here under 'variantes'.
		for (PedidoItem item : this.getItems()) {
			JSONObject itemJson = item.getJSONObject();

			JSONArray variantesArray = new JSONArray();
			
			for(PedidoItemVariante variante: item.getVariantes()) {
				JSONObject varianteJSon = new JSONObject();
				
				// 'codigo' carries the variant's local row id from getId.
				varianteJSon.put("codigo", variante.getId());
				varianteJSon.put("cor", variante.getCor());
				varianteJSon.put("tamanho", variante.getTamanho());
				
				varianteJSon.put("quantidade", variante.getQuantidade());
				varianteJSon.put("valorInicial", variante.getValorInicial());
				varianteJSon.put("valorFinal", variante.getValorFinal());
				varianteJSon.put("preco", variante.getPreco());

				variantesArray.put(varianteJSon);
			}

			itemJson.put("variantes", variantesArray);
			itemsArray.put(itemJson);
		}
		obj.put("produtos", itemsArray);

		return obj;
	}

	public String getRepresentadaCodigo() {
		return representadaCodigo;
	}

	public void setRepresentadaCodigo(String representadaCodigo) {
		this.representadaCodigo = representadaCodigo;
	}

	public String getRepresentadaRazaoSocial() {
		return representadaRazaoSocial;
	}

	public void setRepresentadaRazaoSocial(String representadaRazaoSocial) {
		this.representadaRazaoSocial = representadaRazaoSocial;
	}

	public String getRepresentadaNomeFantasia() {
		return representadaNomeFantasia;
	}

	public void setRepresentadaNomeFantasia(String representadaNomeFantasia) {
		this.representadaNomeFantasia = representadaNomeFantasia;
	}

	public String getRepresentadaCnpj() {
		return representadaCnpj;
	}

	public void setRepresentadaCnpj(String representadaCnpj) {
		this.representadaCnpj = representadaCnpj;
	}

	public Representada getRepresentada() {
		// Looked up again on each call; gives null without a query when no code is set.
		return (this.getRepresentadaCodigo() != null) ? Representada.findByCodigo(this.getRepresentadaCodigo()) : null;
	}

	public Usuario getUsuario() {
		// Looked up again on each call by the stored usuarioId; gives null without a query when it
		// is unset.
		return (this.getUsuarioId() != null) ? Usuario.findByCodigo(this.getUsuarioId()) : null;
	}

	/**
	 * Loads the rows for one status, leaving out drafts and optionally limiting to one user, then
	 * keeps each row that any filled search term matches. The terms are combined with OR, not AND.
	 * Null or empty terms are skipped, and each text match is a case-insensitive substring test
	 * against the trimmed term. With all terms empty the result is empty. A term of only spaces
	 * passes the empty check but trims to an empty string, which every non-null field contains.
	 */
	public static List<Pedido> findByAdvancedSearch(String searchCodigo, String searchRepresentada, String searchCliente,String searchData, String searchProduto, String searchObservacao, String status, String userId) {
		List<Pedido> listToReturn = new ArrayList<Pedido>();
		try {
			List<Pedido> list;
			// Same filter as findByStatus(status, userId), so drafts never reach the text
			// matching.
			if (userId == null) list = new Select().from(Pedido.class).where("status = ? AND rascunho != ?", status, true).orderBy("dataPedido DESC").execute();
			else list = new Select().from(Pedido.class).where("status = ? AND rascunho != ? AND usuarioId = ?", status, true, userId).orderBy("dataPedido DESC").execute();
	
			if (list.size() > 0) {
				// The date term is a pattern matched against the whole of getDataPedidoString: '.'
				// is literal, '?' matches one character and '%' matches any run. The '.' escape
				// runs first, so the dots produced for '?' stay wildcards; "1?%" becomes "1..*"
				// and matches any such string starting with 1 that is at least two characters
				// long. Other regex characters keep their regex meaning.
				for(Pedido ped : list) {
					// getRepresentada is called only when a representada term is given. A null field
					// does not match.
					if((searchCodigo != null && !searchCodigo.isEmpty() && ped.getCodigo() != null && ped.getCodigo().toLowerCase().contains(searchCodigo.toLowerCase().trim())) ||
					   (searchCodigo != null && !searchCodigo.isEmpty() && ped.getCodigoExterno() != null && ped.getCodigoExterno().toLowerCase().contains(searchCodigo.toLowerCase().trim())) ||
					   (searchCodigo != null && !searchCodigo.isEmpty() && ped.getReferencia() != null && ped.getReferencia().toLowerCase().contains(searchCodigo.toLowerCase().trim())) ||
					   (searchRepresentada != null && !searchRepresentada.isEmpty() && ped.getRepresentada() != null && ped.getRepresentada().getNomeFantasia().toLowerCase().contains(searchRepresentada.toLowerCase().trim())) ||
					   (searchRepresentada != null && !searchRepresentada.isEmpty() && ped.getRepresentada() != null && ped.getRepresentada().getRazaoSocial().toLowerCase().contains(searchRepresentada.toLowerCase().trim())) ||
					   (searchCliente != null && !searchCliente.isEmpty() && ped.getClienteNome() != null && ped.getClienteNome().toLowerCase().contains(searchCliente.toLowerCase().trim())) ||
					   (searchCliente != null && !searchCliente.isEmpty() && ped.getClienteNomeFantasia() != null && ped.getClienteNomeFantasia().toLowerCase().contains(searchCliente.toLowerCase().trim())) ||
					   (searchCliente != null && !searchCliente.isEmpty() && ped.getClienteRazaoSocial() != null && ped.getClienteRazaoSocial().toLowerCase().contains(searchCliente.toLowerCase().trim())) ||
					   (searchData != null && !searchData.isEmpty() && ped.getDataPedidoString().toLowerCase().matches(searchData.toLowerCase().trim().replace(".", "\\.").replace("?", ".").replace("%", ".*"))) ||
					   (searchObservacao != null && !searchObservacao.isEmpty() && ped.getObs() != null && ped.getObs().toLowerCase().contains(searchObservacao.toLowerCase().trim())) ||				
					   (searchProduto != null && !searchProduto.isEmpty() && findProdutoInPedido(searchProduto, ped))) listToReturn.add(ped);
				}
			}
		} catch(Exception e) { }
		
		// Any exception caught above, including one from a product with a null reference, codigo
		// or descricao, ends the scan. The method then returns the rows kept so far.
		return listToReturn;
	}

	private static boolean findProdutoInPedido(String searchProduto, Pedido ped) {
		// referencia, codigo and descricao are dereferenced without a null check, so a null in any
		// of them throws out to the catch in findByAdvancedSearch. The method returns true at the
		// first product that matches.
		if (!searchProduto.isEmpty()) {
			// The product cache lives on ped, so it is filled separately for each order searched.
			List<Produto> produtos = ped.getItemsListProduto();
			if(produtos.size() > 0) {
				for (Produto prod : produtos) {
					// A product without a barcode or group is matched on its other fields.
					if (prod.getReferencia().toLowerCase().contains(searchProduto.toLowerCase().trim()) ||
						prod.getCodigo().toLowerCase().contains(searchProduto.toLowerCase().trim()) ||
						prod.getDescricao().toLowerCase().contains(searchProduto.toLowerCase().trim()) ||
						(prod.getCodigoBarras() != null && prod.getCodigoBarras().toLowerCase().contains(searchProduto.toLowerCase().trim())) ||
						(prod.getGrupo() != null && prod.getGrupo().toLowerCase().contains(searchProduto.toLowerCase().trim()))) return true;
				}
			}
		}		
		return false;
	}

	public static List<Pedido> findAll() {
		// Runs the same query as getAll.
		return new Select().from(Pedido.class).execute();
	}

	public static List<Pedido> findCustomers() {
		// Selects only five columns and one row per distinct clienteObjectId, so the other fields
		// of the returned orders stay unset. The query does not say which row SQLite keeps for
		// each group. Orders with a NULL clienteObjectId fall into a single group.
		return new Select("id", "clienteObjectId", "clienteCodigo", "clienteNome", "clienteNomeFantasia").from(Pedido.class).groupBy("clienteObjectId").execute();
	}
}
