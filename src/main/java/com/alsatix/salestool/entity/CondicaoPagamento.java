/*
 * Stores payment-condition rows, each a code and a description, in a local table through
 * ActiveAndroid. Instances are built from a JSON object and saved by the caller, then read back,
 * counted or cleared by the static helpers. isAvailable builds on count, and deleteAll builds on
 * getAll.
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

@Table(name = "CondicaoPagamento")
public class CondicaoPagamento extends Model implements Serializable {

    private static final long serialVersionUID = 1L;

    @Column(name = "codigo")
    private String codigo;

    @Column(name = "descricao")
    private String descricao;

    public CondicaoPagamento() {
        super();
    }

    /**
     * Copies id and description only when the key exists and is not JSON null. A partial object
     * therefore leaves the matching field null instead of throwing.
     */
    public CondicaoPagamento(JSONObject jsonObject) throws JSONException {
        super();

        if (jsonObject.has("id") && !jsonObject.isNull("id")) {
            setCodigo(jsonObject.getString("id"));
        }

        if (jsonObject.has("description") && !jsonObject.isNull("description")) {
            setDescricao(jsonObject.getString("description"));
        }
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

    public static List<CondicaoPagamento> getAll() {
        return new Select().from(CondicaoPagamento.class).execute();
    }

    public static Integer count() {
        return new Select().from(CondicaoPagamento.class).count();
    }

    /**
     * Returns true only for a positive row count, so an empty table gives false.
     */
    public static boolean isAvailable() {
        if (count()==null||count().intValue()<=0) {
            return false;
        }else{
            return true;
        }
    }

    /**
     * Loads every row and deletes each one through the model, one delete per row. An empty table
     * does nothing.
     */
    public static void deleteAll() {

        List<CondicaoPagamento> lista = getAll();
        if (lista.size() > 0) {
            for (CondicaoPagamento u : lista) {
                u.delete();
            }
        }
    }

}
