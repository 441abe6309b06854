/*
 * Maps rows of the UnidadeQuantidade table through ActiveAndroid, each holding a code, a
 * description and a quantity, plus optional codRef, EAN and EAN price. Instances come either from
 * a server JSON object or from the static queries. Those queries select all rows, the rows sharing
 * one codigo ordered by ascending quantidade, or a single row by codigo or by id. deleteAll
 * removes every stored row one model at a time.
 */
package com.alsatix.salestool.entity;

import android.util.Log;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.alsatix.salestool.util.NumberUtil;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "UnidadeQuantidade")
public class UnidadeQuantidade extends Model implements Serializable {

    private static final long serialVersionUID = 1L;

    @Column(name = "codigo")
    private String codigo;

    @Column(name = "descricao")
    private String descricao;

    @Column(name = "quantidade")
    private Double quantidade;

    @Column(name = "codRef")
    private String codRef;

    @Column(name = "eanPrice")
    private Double eanPrice;

    @Column(name = "ean")
    private String ean;


    /**
     * Reads only code, description and amount, each through a get call, so a missing or
     * non-convertible key throws JSONException. codRef, ean and eanPrice stay null until their
     * setters are called.
     */
    public UnidadeQuantidade(JSONObject obj) throws JSONException {
        setCodigo(obj.getString("code"));
        setDescricao(obj.getString("description"));
        setQuantidade(obj.getDouble("amount"));
    }

    /**
     * No-argument constructor that ActiveAndroid needs when it builds instances from query
     * results.
     */
    public UnidadeQuantidade() {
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

    public Double getQuantidade() {
        return quantidade;
    }

    /**
     * Delegates formatting to NumberUtil and passes the boxed value, which is null when quantidade
     * was never set.
     */
    public String getQuantidadeString() {
        return NumberUtil.numberToString(this.getQuantidade());
    }

    public void setQuantidade(Double quantidade) {
        this.quantidade = quantidade;
    }

    public String getCodRef() {
        return codRef;
    }

    public void setCodRef(String codRef) {
        this.codRef = codRef;
    }

    public Double getEanPrice() {
        return eanPrice;
    }

    public void setEanPrice(Double eanPrice) {
        this.eanPrice = eanPrice;
    }

    public String getEan() {
        return ean;
    }

    public void setEan(String ean) {
        this.ean = ean;
    }

    public static List<UnidadeQuantidade> getAll() {
        return new Select().from(UnidadeQuantidade.class).execute();
    }

    /**
     * Several rows may share a codigo, and ordering by quantidade ascending puts the smallest unit
     * first in the list.
     */
    public static List<UnidadeQuantidade> getListUnidade(String codigo) {
        return new Select()
                .from(UnidadeQuantidade.class)
                .where("codigo = ?", codigo)
                .orderBy(" quantidade ASC ")
                .execute();
    }

    /**
     * Uses the same filter and order as getListUnidade, but executeSingle returns only the first
     * row, the one with the lowest quantidade, or null when no row matches.
     */
    public static UnidadeQuantidade findByCodigo(String codigo){
        Log.e("EntrouQury", "Entrou Query UnidadeQuantidade Tabela busca por código::::: "+codigo);
        return new Select()
                .from(UnidadeQuantidade.class)
                .where("codigo = ?", codigo)
                .orderBy(" quantidade ASC ")
                .executeSingle();
    }

    /**
     * Filters on ActiveAndroid's id primary-key column, passed as a string; at most one row can
     * match, so the ordering changes nothing.
     */
    public static UnidadeQuantidade findById( String id) {
        Log.i("UnidQuantL116", "Unidade Quantidade busca: findById(String id).............." + id);
        return new Select().from(UnidadeQuantidade.class).where("id = ?", id).orderBy(" quantidade ASC ").executeSingle();

    }

    // deleta todas as unidades
    public static void deleteAll() {
        // Loads every row into memory and deletes each one through its own model delete; an empty
        // table skips the loop.
        List<UnidadeQuantidade> lista = UnidadeQuantidade.getAll();

        if (lista.size() > 0)
            for (UnidadeQuantidade u : lista) u.delete();
    }
}
