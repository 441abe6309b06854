/*
 * Stores product sizes as ActiveAndroid rows, built from a server JSON object or loaded from the
 * local table. The JSON constructor maps "id" to codigo and "description" to descricao. getAll
 * reads every row, and deleteAll removes the rows one by one, each through its own delete call on
 * the model.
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
 * Product size, linked to products through ProdutoTamanho.
 */
@Table(name = "Tamanho")
public class Tamanho extends Model implements Serializable {

    private static final long serialVersionUID = 1L;

    @Column(name = "codigo")
    private String codigo;

    @Column(name = "descricao")
    private String descricao;

    public Tamanho() {
        super();
    }

    public Tamanho(JSONObject jsonObject) throws JSONException {
        super();
        // getString throws JSONException when either key is absent, so a size is never built
        // without both fields.
        codigo = jsonObject.getString("id");
        descricao = jsonObject.getString("description");
    }

    public String getCodigo() {
        return codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    public static List<Tamanho> getAll() {
        return new Select().from(Tamanho.class).execute();
    }

    public static void deleteAll() {
        List<Tamanho> lista = getAll();
        for (Tamanho u : lista) {
            u.delete();
        }
    }

}
