/*
 * ActiveAndroid table of product colours. Rows are filled from server JSON and emptied one at a
 * time.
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

/**
 * Product colour, linked to products through ProdutoCor.
 */
@Table(name = "Cor")
public class Cor extends Model implements Serializable {

    private static final long serialVersionUID = 1L;

    @Column(name = "codigo")
    private String codigo;

    @Column(name = "descricao")
    private String descricao;

    public Cor() {
        super();
    }

    /**
     * Needs both "id" and "description"; getString throws JSONException when either key is
     * missing, and it stores a number as its text.
     */
    public Cor(JSONObject jsonObject) throws JSONException {
        super();
        codigo = jsonObject.getString("id");
        descricao = jsonObject.getString("description");
    }

    public String getCodigo() {
        return codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    public static List<Cor> getAll() {
        return new Select().from(Cor.class).execute();
    }

    /**
     * Deletes one row at a time through the model, so each delete is its own statement.
     */
    public static void deleteAll() {
        List<Cor> lista = getAll();
        for (Cor u : lista) {
            u.delete();
        }
    }

}
