/*
 * Keeps the order classification codes and descriptions received from the server as local
 * ActiveAndroid rows, with static helpers to list, count and clear the table.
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

@Table(name = "PedidoClassificacao")
public class PedidoClassificacao extends Model implements Serializable {
	private static final long serialVersionUID = 1L;

	@Column(name = "codigo")
	private String codigo;

	@Column(name = "descricao")
	private String descricao;

	public PedidoClassificacao() {
		super();
	}

	/**
	 * Both keys are read with getString, so a missing id or description throws JSONException and
	 * no object is built.
	 */
	public PedidoClassificacao(JSONObject json) throws JSONException {
		super();
		setCodigo(json.getString("id"));
		setDescricao(json.getString("description"));
	}

	public String getCodigo() {return codigo;}
	public void setCodigo(String codigo) {this.codigo = codigo;}

	public String getDescricao() {return descricao;}
	public void setDescricao(String descricao) {this.descricao = descricao;}

	public static List<PedidoClassificacao> getAll() {
		return new Select()
				.from(PedidoClassificacao.class)
				.execute();
	}

	public static List<PedidoClassificacao> getAllFast() {
		// Loads only the id, codigo and descricao columns instead of every column.
		return new Select("id", "codigo", "descricao")
				.from(PedidoClassificacao.class)
				.execute();
	}

	public static Integer count() {
		return new Select()
				.from(PedidoClassificacao.class)
				.count();
	}

	/**
	 * True only when the count is non-null and the table holds at least one row.
	 */
	public static boolean isAvailable() {
		return count() != null && count().intValue() > 0;
	}

	/**
	 * Deletes row by row; an empty table does nothing.
	 */
	public static void deleteAll() {
		List<PedidoClassificacao> lista = getAll();
		if (lista.size() > 0) {
			for (PedidoClassificacao u : lista) {
				u.delete();
			}
		}
	}
}
