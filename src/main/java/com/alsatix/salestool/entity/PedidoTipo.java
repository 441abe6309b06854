/*
 * Keeps order types in the local ActiveAndroid table PedidoTipo. The JSON constructor maps a
 * server record onto the columns, filling defaults for missing keys, and the caller saves the
 * result through the inherited Model methods. Static helpers then read the rows back by row id, by
 * codigo, by branch list (optionally with a list code), or sorted by ordem, and can count or clear
 * the table. Both getFirst and getAllFast rely on ordem for their sort.
 */
package com.alsatix.salestool.entity;

import android.util.Log;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "PedidoTipo")
public class PedidoTipo extends Model implements Serializable {

    private static final long serialVersionUID = 1L;

	@Column(name = "codigo")
	private String codigo;
    
    @Column(name = "pedidoTipoIdMudanca")
    private String pedidoTipoIdMudanca;
    
    @Column(name = "descricao")
    private String descricao;

    @Column(name = "ordem")
    private Integer ordem;

    @Column(name = "esconderMetodoPagamento")
    private boolean esconderMetodoPagamento;

    @Column(name = "esconderCondicaoPagamento")
    private boolean esconderCondicaoPagamento;

    @Column(name = "esconderValor")
    private boolean esconderValor;
    
    @Column(name = "esconderDesconto")
    private boolean esconderDesconto;
    
    @Column(name = "esconderClassificacao")
    private boolean esconderClassificacao;

    @Column(name = "esconderTipoCliente")
    private boolean esconderTipoCliente;

    @Column(name = "esconderPromocao")
    private boolean esconderPromocao;

    @Column(name = "esconderObs")
    private boolean esconderObs;

	@Column(name = "codfilial")
	private String codfilial;
	
	@Column(name = "codlista")
	private String codlista;

	public PedidoTipo() {}

	/**
	 * Only "id" and "description" are required; either missing makes getString throw
	 * JSONException, so no partly built object is returned.
	 */
	public PedidoTipo(JSONObject json) throws JSONException {
		setCodigo(json.getString("id"));
		setDescricao(json.getString("description"));



		// getInt also accepts a numeric string, so 12 or "12" both become "12"; a non-numeric
		// value throws JSONException. When the key is missing or null, the field stays null.
		if (json.has("orderTypeIdChange") && !json.isNull("orderTypeIdChange")) {
			setPedidoTipoIdMudanca(String.valueOf(json.getInt("orderTypeIdChange")));
		}

        // Se NÃO existir position, seta o position igual ao id do pedido.
        if(json.has("position") && !json.isNull("position")){
            setOrdem(json.getInt("position"));
        }else{
            // With no position, an id of "7" gives ordem 7; an id that is not an integer makes
            // parseInt throw NumberFormatException out of the constructor.
            setOrdem(Integer.parseInt(json.getString("id")));
        }

		// This and every following flag check writes false when the key is missing or JSON null,
		// so a saved row never depends on a flag left over from an earlier object.
		if(json.has("disableOrderMethod") && !json.isNull("disableOrderMethod")){
			setEsconderMetodoPagamento(json.getBoolean("disableOrderMethod"));
        } else {
			setEsconderMetodoPagamento(false);
        }

		if(json.has("disableOrderCondition") && !json.isNull("disableOrderCondition")){
			setEsconderCondicaoPagamento(json.getBoolean("disableOrderCondition"));
		} else {
			setEsconderCondicaoPagamento(false);
		}

		if(json.has("disableOrderValue") && !json.isNull("disableOrderValue")){
			setEsconderValor(json.getBoolean("disableOrderValue"));
		} else {
			setEsconderValor(false);
		}

		if(json.has("disableOrderDiscount") && !json.isNull("disableOrderDiscount")){
			setEsconderDesconto(json.getBoolean("disableOrderDiscount"));
		} else {
			setEsconderDesconto(false);
		}

		if(json.has("disableOrderClassification") && !json.isNull("disableOrderClassification")){
			setEsconderClassificacao(json.getBoolean("disableOrderClassification"));
		} else {
			setEsconderClassificacao(false);
		}

		if(json.has("disableOrderClientType") && !json.isNull("disableOrderClientType")){
			setEsconderTipoCliente(json.getBoolean("disableOrderClientType"));
		} else {
			setEsconderTipoCliente(false);
		}

		if(json.has("disablePromotion") && !json.isNull("disablePromotion")){
			setEsconderPromocao(json.getBoolean("disablePromotion"));
		} else {
			setEsconderPromocao(false);
		}

		if(json.has("disableOrderObs") && !json.isNull("disableOrderObs")){
			setEsconderObs(json.getBoolean("disableOrderObs"));
		} else {
			setEsconderObs(false);
		}

		// Unlike the flags, codfilial and codlista stay null when absent, and such rows cannot
		// match the IN filter in getByCodeFilial.
		if(json.has("codfilial") && !json.isNull("codfilial")){
			setCodfilial(json.getString("codfilial"));
		}

		if(json.has("codlista") && !json.isNull("codlista")){
			setCodlista(json.getString("codlista"));
		}
	}

	public String getCodigo() {
		return codigo;
	}
	
	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public String getPedidoTipoIdMudanca() {
		return pedidoTipoIdMudanca;
	}

	public void setPedidoTipoIdMudanca(String id) {
		this.pedidoTipoIdMudanca = id;
	}

	public String getDescricao() {
		return descricao;
	}
	
	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

    public Integer getOrdem() {
        return ordem;
    }
	
	public void setOrdem(Integer ordem) {
		this.ordem = ordem;
	}

	public boolean getEsconderMetodoPagamento() {
		return this.esconderMetodoPagamento;
	}

	public void setEsconderMetodoPagamento(boolean esconder){
		this.esconderMetodoPagamento = esconder;
	}

	public boolean getEsconderCondicaoPagamento() {
		return this.esconderCondicaoPagamento;
    }

	public void setEsconderCondicaoPagamento(boolean esconder){
		this.esconderCondicaoPagamento = esconder;
	}

	public boolean getEsconderValor() {
		return this.esconderValor;
    }

	public void setEsconderValor(boolean esconder){
		this.esconderValor = esconder;
	}

	public boolean getEsconderDesconto() {
		return this.esconderDesconto;
	}

	public void setEsconderDesconto(boolean esconder){
		this.esconderDesconto = esconder;
	}

	public boolean getEsconderClassificacao() {
		return this.esconderClassificacao;
    }

	public void setEsconderClassificacao(boolean esconder){
		this.esconderClassificacao = esconder;
	}

	public boolean getEsconderTipoCliente() {
		return this.esconderTipoCliente;
    }

	public void setEsconderTipoCliente(boolean esconder){
		this.esconderTipoCliente = esconder;
	}

	public boolean getEsconderPromocao() {
		return this.esconderPromocao;
    }

	public void setEsconderPromocao(boolean esconder){
		this.esconderPromocao = esconder;
	}

	public boolean getEsconderObs() {
		return this.esconderObs;
    }

	public void setEsconderObs(boolean esconder){
		this.esconderObs = esconder;
	}

	/**
	 * get(0) on an empty result throws IndexOutOfBoundsException, so the caller must know the row
	 * exists; getByCode is the variant that returns null instead.
	 */
	public static PedidoTipo getById(Long id) {
		return (PedidoTipo) new Select().from(PedidoTipo.class).where("id = ?",id).execute().get(0);
	}

	public static PedidoTipo getByCode(String code) {
		PedidoTipo tipo;
		try {
			// Any exception, including an empty result, ends up as a null return; with duplicate
			// codes the first row the query yields is used.
			tipo = (PedidoTipo) new Select().from(PedidoTipo.class).where("codigo = ?",code).execute().get(0);
		} catch (Exception e) {
			tipo = null;
		}
		return tipo;
	}

	/**
	 * The builder's text is appended directly after "IN", so it must already be a parenthesised
	 * SQL list such as ('01','02'). Only the five listed columns are requested, so the order flags
	 * and ordem are not read for these results.
	 */
	public static List<PedidoTipo> getByCodeFilial(StringBuilder codfilialParam) {
		Log.e("L250", "PARAM CODFILIAL SQL............... " + codfilialParam);
		return new Select("id","codigo","descricao","codfilial","codlista").from(PedidoTipo.class).where("codfilial IN " + codfilialParam.toString()).execute();
	}
	/**
	 * Same list precondition as getByCodeFilial; codLista is bound as a parameter and must match
	 * codlista exactly.
	 */
	public static List<PedidoTipo> getByCodeFilialAndLista(StringBuilder codfilialParam, String codLista) {
		Log.e("L256", "PARAM CODFILIAL SQL............... " + codfilialParam);
		Log.e("L257", "PARAM codLista SQL............... " + codLista);
		return new Select("id","codigo","descricao","codfilial","codlista").from(PedidoTipo.class).where("codfilial IN "+codfilialParam.toString()).and("codlista = ?", codLista).execute();
	}

	/**
	 * Returns the row with the smallest ordem; on an empty table get(0) throws rather than
	 * returning null.
	 */
	public static PedidoTipo getFirst() {
		return (PedidoTipo) new Select().from(PedidoTipo.class).orderBy("ordem ASC").execute().get(0);
	}

	public static List<PedidoTipo> getAll() {
		return new Select().from(PedidoTipo.class).execute();
	}

	/**
	 * Sorted like getFirst, but only id, codigo, descricao, codfilial and codlista are requested
	 * from the table.
	 */
	public static List<PedidoTipo> getAllFast() {
		return new Select("id","codigo","descricao","codfilial","codlista").from(PedidoTipo.class).orderBy("ordem ASC").execute();
	}

	public static Integer count(){
		return new Select().from(PedidoTipo.class).count();
	}

	/**
	 * True when the table has at least one row; count() runs a separate query on each of its two
	 * calls.
	 */
	public static boolean isAvailable(){
		return count() != null && count() > 0;
	}

	public String getCodfilial() {
		return codfilial;
	}

	public void setCodfilial(String codfilial) {
		this.codfilial = codfilial;
	}


	public String getCodlista() {
		return codlista;
	}

	public void setCodlista(String codlista) {
		this.codlista = codlista;
	}


	/**
	 * Deletes row by row through Model.delete, one statement per loaded row; an empty table does
	 * nothing.
	 */
	public static void deleteAll() {
		List<PedidoTipo> lista = PedidoTipo.getAll();
		if (lista.size() > 0){
			for(PedidoTipo u : lista){
				u.delete();
			}
		}
	}
}
