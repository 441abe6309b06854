/*
 * ActiveAndroid table of represented companies. Rows are built from server JSON, listed, looked up
 * by codigo and cleared one by one.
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
 * Represented company. Clients and products are linked to it through RepresentadaCliente and
 * RepresentadaProduto; orders keep its codigo.
 */
@Table(name = "Representada")
public class Representada extends Model implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Indexed for findByCodigo, the lookup by the server's id.
     */
    @Column(name = "codigo", index = true)
    private String codigo;

    @Column(name = "razaoSocial")
    private String razaoSocial;

    @Column(name = "nomeFantasia")
    private String nomeFantasia;

    @Column(name = "cnpj")
    private String cnpj;

    public Representada() {
        super();
    }

    /**
     * "id" is required; "name", "companyName" and "documentNumber" may be absent or null.
     */
    public Representada(JSONObject jsonObject) throws JSONException {
        super();
        // getString throws JSONException when "id" is missing, so a malformed entry stops
        // construction.
        codigo = jsonObject.getString("id");
        // isNull is true for an absent key and for JSON null alike, so both cases leave the field
        // null instead of throwing.
        razaoSocial = jsonObject.isNull("name") ? null : jsonObject.getString("name");
        nomeFantasia = jsonObject.isNull("companyName") ? null : jsonObject.getString("companyName");
        cnpj = jsonObject.isNull("documentNumber") ? null : jsonObject.getString("documentNumber");
    }

    public String getCodigo() {
        return codigo;
    }

    public String getRazaoSocial() {
        return razaoSocial;
    }

    public String getNomeFantasia() {
        return nomeFantasia;
    }

    public String getCnpj() {
        return cnpj;
    }

    public static List<Representada> getAll() {
        return new Select().from(Representada.class).execute();
    }

    /**
     * Loads id plus the four declared columns, named one by one.
     */
    public static List<Representada> getAllFast() {
        return new Select("id", "codigo", "razaoSocial", "nomeFantasia", "cnpj")
                .from(Representada.class)
                .execute();
    }

    public static Representada findByCodigo(String codigo) {
        return new Select().from(Representada.class)
                .where("codigo = ?", codigo)
                .executeSingle();
    }

    /**
     * count() runs a COUNT query instead of loading the rows; the result is true as soon as one
     * company is stored.
     */
    public static boolean isAvailable() {
        return new Select().from(Representada.class).count() > 0;
    }

    /**
     * Loads every company first, then deletes the rows one by one.
     */
    public static void deleteAll() {
        List<Representada> lista = getAll();
        for (Representada u : lista) {
            u.delete();
        }
    }

}
