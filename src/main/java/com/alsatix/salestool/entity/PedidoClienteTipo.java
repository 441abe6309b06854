/*
 * Keeps the order customer types from the server as local ActiveAndroid rows, each with a code, a
 * description and a display position. Lookups fetch one row by row id or by code. getAllFast lists
 * all rows in position order.
 */
package com.alsatix.salestool.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "PedidoClienteTipo")
public class PedidoClienteTipo extends Model implements Serializable {
	private static final long serialVersionUID = 1L;

	@Column(name = "codigo")
	private String codigo;

	@Column(name = "descricao")
	private String descricao;

	@Column(name = "ordem")
	private Integer ordem;

	public PedidoClienteTipo() {
		super();
	}

	/**
	 * ordem comes from position when present and non-null, otherwise from the numeric id:
	 * {"id":"7"} with no position gives ordem 7, while a non-numeric id throws
	 * NumberFormatException.
	 */
	public PedidoClienteTipo(JSONObject json) throws JSONException {
		super();
		setCodigo(json.getString("id"));
		setDescricao(json.getString("description"));

		if (json.has("position") && !json.isNull("position")) {
			setOrdem(json.getInt("position"));
		} else {
			setOrdem(Integer.parseInt(json.getString("id")));
		}
	}

	public String getCodigo() {return codigo;}
	public void setCodigo(String codigo) {this.codigo = codigo;}

	public String getDescricao() {return descricao;}
	public void setDescricao(String descricao) {this.descricao = descricao;}

	public Integer getOrdem() {return ordem;}
	public void setOrdem(Integer ordem) {this.ordem = ordem;}

	/**
	 * Takes the first matching row; with no match, get(0) on the empty result throws instead of
	 * returning null.
	 */
	public static PedidoClienteTipo getById(Long id) {
		return (PedidoClienteTipo) new Select()
				.from(PedidoClienteTipo.class)
				.where("id = ?", id)
				.execute().get(0);
	}

	/**
	 * Works like getById but matches on codigo, so an unknown code also throws.
	 */
	public static PedidoClienteTipo getByCode(String code) {
		return (PedidoClienteTipo) new Select()
				.from(PedidoClienteTipo.class)
				.where("codigo = ?", code)
				.execute().get(0);
	}

	public static List<PedidoClienteTipo> getAll() {
		return new Select()
				.from(PedidoClienteTipo.class)
				.execute();
	}

	public static List<PedidoClienteTipo> getAllFast() {
		// Loads only id, codigo and descricao, sorted by ordem ascending, so the position from the
		// JSON decides the list order.
		return new Select("id", "codigo", "descricao")
				.from(PedidoClienteTipo.class)
				.orderBy("ordem ASC")
				.execute();
	}

	public static Integer count() {
		return new Select()
				.from(PedidoClienteTipo.class)
				.count();
	}

	public static boolean isAvailable() {
		// True only when the count is non-null and the table has at least one row.
		return count() != null && count().intValue() > 0;
	}

	/**
	 * Deletes each row individually; an empty table does nothing.
	 */
	public static void deleteAll() {
		List<PedidoClienteTipo> lista = getAll();
		if (lista.size() > 0) {
			for (PedidoClienteTipo u : lista) {
				u.delete();
			}
		}
	}
}
