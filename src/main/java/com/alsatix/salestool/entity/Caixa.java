/*
 * An ActiveAndroid model for the Caixa table that holds entry and exit totals, a date, a sync
 * status, a location and the owning user. Its CaixaItem rows are read through their foreign-key
 * column by getItems. Static helpers wrap Select queries by id, by status (optionally narrowed by
 * user) and by a text search. getJSONObject builds the outgoing payload and nests each item's own
 * JSON under despesas.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "Caixa")
public class Caixa extends Model implements Serializable {

	private static final long serialVersionUID = 1L;

	public final static String STATUS_ONLINE = "online";
	public final static String STATUS_OFFLINE = "offline";

	@Column(name = "codigo")
	private String codigo;

	@Column(name = "descricao")
	private String descricao;

	@Column(name = "totalEntrada")
	private Double totalEntrada;

	@Column(name = "totalSaida")
	private Double totalSaida;

	@Column(name = "total")
	private Double total;

	@Column(name = "dataCaixa")
	private Date dataCaixa;

	@Column(name = "data_sync")
	private Date dataSync;

	/**
	 * Holds STATUS_ONLINE or STATUS_OFFLINE.
	 */
	@Column(index = true, name = "status")
	private String status;

	@Column(name = "obs")
	private String obs;

	@Column(name = "latitude")
	private Double latitude;
	
	@Column(name = "longitude")
	private Double longitude;

	@Column(index = true, name = "usuarioId")
	private String usuarioId;

	@Column(name = "usuarioCodigo")
	private String usuarioCodigo;

	@Column(name = "usuarioNome")
	private String usuarioNome;

	private List<CaixaItem> allCaixaDespesas;

	public Caixa() {
		super();
	}

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public Date getDataCaixa() {
		return dataCaixa;
	}

	public String getDataCaixaString() {
		// Returns an empty string when no date is set and the formatted date otherwise;
		// getDataHoraCaixaString does the same with date and time.
		return (dataCaixa == null) ? "" : DateUtil.formataDate(dataCaixa).toString();
	}

	public String getDataHoraCaixaString() {
		return (dataCaixa == null) ? "" : DateUtil.formataDateTime(dataCaixa).toString();
	}

	public void setDataCaixa(Date dataCaixa) {
		this.dataCaixa = dataCaixa;
	}

	public Double getTotalEntrada() {
		return totalEntrada;
	}

	public String getTotalEntradaString() {
		return NumberUtil.numberToCurrencyString(getTotalEntrada());
	}

	public void setTotalEntrada(Double totalEntrada) {
		this.totalEntrada = totalEntrada;
	}

	public Double getTotalSaida() {
		return totalSaida;
	}

	public String getTotalSaidaString() {
		return NumberUtil.numberToCurrencyString(getTotalSaida());
	}

	public void setTotalSaida(Double totalSaida) {
		this.totalSaida = totalSaida;
	}

	public Double getTotal() {
		return total;
	}

	/**
	 * A null total yields the fixed text R$0,00. getTotalEntradaString and getTotalSaidaString
	 * instead pass their values to the formatter as they are.
	 */
	public String getTotalString() {
		Double t = getTotal();

		if(t == null){
			return "R$0,00";
		} else {
			return NumberUtil.numberToCurrencyString(t);
		}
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

	public Date getDataSync() { return dataSync; }

	public void setDataSync(Date data_sync) { this.dataSync = data_sync; }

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

	public boolean isOnline(){
		// status must be set; a null status throws NullPointerException because it is the receiver
		// of equals.
		return getStatus().equals(STATUS_ONLINE);
	}

	public List<CaixaItem> getItems() {
		// Loads CaixaItem rows whose Caixa column holds this record's id. SQLite matches column
		// names regardless of case, so this is CaixaItem's caixa column. A new query runs on every
		// call.
		return getMany(CaixaItem.class, "Caixa");
	}

	public static List<Caixa> getAll() {
		return new Select().from(Caixa.class).execute();
	}

	public static List<Caixa> getAllDesc() {
		// Ids are assigned in insertion order, so Id DESC lists the newest records first.
		return new Select().from(Caixa.class).orderBy("Id DESC").execute();
	}

	public static Caixa getById(Long caixaId) {
		// get(0) throws IndexOutOfBoundsException when no row has this id; Catalog.findById uses
		// executeSingle instead.
		return (Caixa) new Select().from(Caixa.class).where("id = ?", caixaId).execute().get(0);
	}

	public static List<Caixa> findByStatus(String status){
		return new Select().from(Caixa.class).where("status = ?", status).orderBy("Id DESC").execute();
	}

	/**
	 * A null userId falls back to the status-only query; both forms return the newest records
	 * first.
	 */
	public static List<Caixa> findByStatus(String status, String userId){
		if(userId == null){
			return findByStatus(status);
		} else {
			return new Select().from(Caixa.class).where("status = ? AND usuarioId = ?", status, userId).orderBy("Id DESC").execute();
		}
	}

	public Usuario getUsuario(){
		// Returns null when usuarioId is unset; otherwise looks the user up by usuarioCodigo.
		return (getUsuarioId() != null ? Usuario.findByCodigo(getUsuarioCodigo()) : null);
	}

	public static List<Caixa> findByFast(String name) {
		// Only five columns are selected, so other fields of the returned objects stay unset.
		// codigo and descricao match the term anywhere, but obs only at its start. For example, ab
		// becomes %ab% for the first two and ab% for obs.
		return new Select("id", "codigo", "descricao", "dataCaixa", "obs").from(Caixa.class)
				.where("lower(codigo) LIKE ? OR lower(descricao) LIKE ? OR lower(obs) LIKE ?", "%"+name+"%", "%"+name+"%", name+"%")
				.execute();
	}

	public JSONObject getJSONObject(User u) throws JSONException {

		JSONObject obj = new JSONObject();
		
		obj.put("descricao", getDescricao());
		// The record date is sent with time, while CaixaItem.getJSONObject sends its item date
		// without time.
		obj.put("dataCaixa", getDataHoraCaixaString());
		obj.put("usuario", getUsuarioId());
		obj.put("totalEntrada", getTotalEntrada());
		obj.put("totalSaida", getTotalSaida());
		obj.put("total", getTotal());
		obj.put("obs", getObs());
		obj.put("latitude", getLatitude());
		obj.put("longitude", getLongitude());

		// usuario first holds the stored usuarioId and is replaced by the given user's id when
		// that id is non-empty; a given user must have a non-null id.
		if(u != null && !u.getId().isEmpty()){
			obj.put("usuario", u.getId());
		}

		JSONArray despesas = new JSONArray();
		
		// Each item is serialized by CaixaItem.getJSONObject, so each item's tipo must be set or
		// that call throws.
		for(CaixaItem itm : getItems()){
			JSONObject itmJson = itm.getJSONObject();
			despesas.put(itmJson);
		}
		
		obj.put("despesas", despesas);
		
		return obj;
	}

}
