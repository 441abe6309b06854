/*
 * An ActiveAndroid model for one line of a Caixa: a type code, description, date, price, quantity,
 * total and location. It is removed with its parent through the cascading caixa column.
 * setQuantidade derives total from quantity and price, and both constructors start quantity, price
 * and total at zero. getJSONObject produces the object that Caixa.getJSONObject places in its
 * despesas array.
 */
package com.alsatix.salestool.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.alsatix.salestool.util.DateUtil;
import com.alsatix.salestool.util.NumberUtil;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "CaixaItem")
public class CaixaItem extends Model implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Values of tipo; only ENTRADA_CLIENTE sends the client id in the JSON.
	 */
	public final static String ENTRADA = "e";
	public final static String ENTRADA_CLIENTE = "ec";
	public final static String SAIDA = "s";

	@Column(index = true, name = "codigo")
	private String codigo;

	@Column(name = "caixa", onDelete = Column.ForeignKeyAction.CASCADE)
	private Caixa caixa;

	/**
	 * Holds a raw Cliente id rather than a relation; getCliente runs a lookup on every call.
	 */
	@Column(name = "cliente")
	private Long cliente;

	@Column(name = "descricao")
	private String descricao;

	@Column(name = "dataItem")
	private Date dataItem;

	@Column(name = "tipo")
	private String tipo;

	@Column(name = "preco")
	private Double preco;

	@Column(name = "quantidade")
	private Integer quantidade;

	@Column(name = "total")
	private Double total;

	@Column(name = "obs")
	private String obs;

	@Column(name = "latitude")
	private Double latitude;

	@Column(name = "longitude")
	private Double longitude;

	public CaixaItem() {
		super();

		// setQuantidade(0) takes its zero branch and never reads preco, so calling it before
		// setPreco is harmless here.
		setQuantidade(0);
		setPreco(0.0);
		setTotal(0.0);
	}

	public CaixaItem(Caixa c) {
		super();

		setCaixa(c);

		setQuantidade(0);
		setPreco(0.0);
		setTotal(0.0);
	}

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public Caixa getCaixa() {
		return caixa;
	}

	public void setCaixa(Caixa caixa) {
		this.caixa = caixa;
	}

	public Long getClienteId() {
		return cliente;
	}

	public Cliente getCliente() {
		return (cliente == null ? null : Cliente.findById(cliente));
	}

	public void setCliente(Long cliente) {
		this.cliente = cliente;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public Date getDataItem() {
		return dataItem;
	}

	public String getDataItemString() {
		return (dataItem == null) ? "" : DateUtil.formataDate(dataItem).toString();
	}

	public String getDataHoraItemString() {
		return (dataItem == null) ? "" : DateUtil.formataDateTime(dataItem).toString();
	}

	public void setDataItem(Date dataItem) {
		this.dataItem = dataItem;
	}

	public String getTipo() {
		return tipo;
	}

	public String getTipoDescription() {
		// Returns Entrada for e and ec, Saida for s, and an empty string for any other code; tipo
		// must be non-null.
		return (getTipo().equals(ENTRADA) || getTipo().equals(ENTRADA_CLIENTE)) ? "Entrada" : (getTipo().equals(SAIDA) ? "Saida" : "");
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public Double getPreco() {
		return preco;
	}

	public String getPrecoString() {
		return NumberUtil.numberToCurrencyString(getPreco());
	}

	public void setPreco(Double preco) {
		this.preco = preco;
	}

	public Integer getQuantidade() {
		return quantidade;
	}

	/**
	 * Only this setter derives total; setPreco does not. Setting preco 2.5 then quantidade 4 gives
	 * total 10.0, while the reverse order keeps the previous total. A quantity of zero or less
	 * forces total to 0.0, and a null quantity throws when unboxed in the comparison.
	 */
	public void setQuantidade(Integer quantidade) {
		this.quantidade = quantidade;

		if (quantidade > 0) {
			if (this.getPreco() != null) {
				this.setTotal(quantidade * getPreco());
			}
		} else {
			this.setTotal(0.0);
		}
	}

	public Double getTotal() {
		return total;
	}

	public String getTotalString() {
		return NumberUtil.numberToCurrencyString(getTotal());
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

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude){
		this.longitude = longitude;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude){
		this.latitude = latitude;
	}

	public static List<CaixaItem> getAll() {
		return new Select().from(CaixaItem.class).execute();
	}

	public static List<CaixaItem> getByCaixa(Caixa caixa) {
		// Filters on the parent's id, so the Caixa must already be saved.
		return new Select().from(CaixaItem.class).where("caixa = ?", caixa.getId()).execute();
	}

	public JSONObject getJSONObject() throws JSONException {

		JSONObject obj = new JSONObject();

		obj.put("codigo", getCodigo());
		// Sent as text only for client entries and empty otherwise. If such an entry has no client
		// id, String.valueOf yields the text null.
		obj.put("cliente", getTipo().equals(ENTRADA_CLIENTE) ? String.valueOf(getClienteId()) : "");
		obj.put("tipo", getTipo());
		// Date only, without time.
		obj.put("dataItem", getDataItemString());
		obj.put("descricao", getDescricao());
		obj.put("quantidade", getQuantidade());
		obj.put("preco", getPreco());
		obj.put("total", getTotal());
		obj.put("obs", getObs());
		obj.put("latitude", getLatitude());
		obj.put("longitude", getLongitude());

		return obj;
	}
}
