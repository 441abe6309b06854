/*
 * Stores carriers as database rows: the JSON constructor fills code and name, getAll and
 * getFindByCode read them back, and deleteAll removes them row by row.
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
 * Carrier keyed by code, from the same JSON as TipoTransportadora. Orders keep its code.
 */
@Table(name = "Transportadora")
public class Transportadora extends Model implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Indexed because getFindByCode filters on it; nothing here makes the code unique.
     */
    @Column(name = "code", index = true)
    private String code;

    @Column(name = "nome")
    private String nome;

    public Transportadora() {
        super();
    }

    /**
     * "code" and "name" are required; the other keys of TipoTransportadora(JSONObject) are not read.
     */
    public Transportadora(JSONObject json) throws JSONException {
        super();
        code = json.getString("code");
        nome = json.getString("name");
    }

    public String getCode() {
        return code;
    }

    public String getNome() {
        return nome;
    }

    public static List<Transportadora> getAll() {
        return new Select().from(Transportadora.class).execute();
    }

    /**
     * Returns null when no row has this code.
     */
    public static Transportadora getFindByCode(String code) {
        return new Select().from(Transportadora.class).where("code = ?", code).executeSingle();
    }

    public static void deleteAll() {
        // Each row goes through Model.delete, which also drops its cached object, rather than one
        // SQL DELETE.
        List<Transportadora> lista = getAll();
        for (Transportadora u : lista) {
            u.delete();
        }
    }

}
