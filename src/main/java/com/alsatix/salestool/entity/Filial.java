/*
 * Keeps branch records (code, state, name, tax number, e-mail and phone) in a local ActiveAndroid
 * table. The JSON constructor fills every column at once. The static queries read rows back whole,
 * with a fixed column list sorted by code, or filtered by branch code, and deleteAll clears the
 * table row by row.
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

@Table(name = "Filial")
public class Filial extends Model implements Serializable {

    private static final long serialVersionUID = 1L;

    @Column(name = "cod_filial")
    private String cod_filial;

    @Column(name = "uf")
    private String uf;

    @Column(name = "nome_filial")
    private String nome_filial;

    /**
     * This column is declared with an index, so lookups on it can use that index.
     */
    @Column(name = "cpf_cgc", index = true)
    private String cpf_cgc;

    @Column(name = "email")
    private String email;

    @Column(name = "fone")
    private String fone;

    public Filial() {
        super();
    }

    /**
     * Every key is read with getString, so a missing key raises JSONException and no partial
     * object is returned.
     */
    public Filial(JSONObject jsonObject) throws JSONException {
        super();
        setCod_filial(jsonObject.getString("cod_filial"));
        setUf(jsonObject.getString("uf"));
        setNome_filial(jsonObject.getString("nome_filial"));
        setCpf_cgc(jsonObject.getString("cpf_cgc"));
        setEmail(jsonObject.getString("email"));
        setFone(jsonObject.getString("fone"));
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public String getCod_filial() {
        return cod_filial;
    }

    public void setCod_filial(String cod_filial) {
        this.cod_filial = cod_filial;
    }

    public String getUf() {
        return uf;
    }

    public void setUf(String uf) {
        this.uf = uf;
    }

    public String getNome_filial() {
        return nome_filial;
    }

    public void setNome_filial(String nome_filial) {
        this.nome_filial = nome_filial;
    }

    public String getCpf_cgc() {
        return cpf_cgc;
    }

    public void setCpf_cgc(String cpf_cgc) {
        this.cpf_cgc = cpf_cgc;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFone() {
        return fone;
    }

    public void setFone(String fone) {
        this.fone = fone;
    }

    public static List<Filial> getAll() {
        return new Select().from(Filial.class).execute();
    }

    /**
     * Loads only the listed columns, ordered by cod_filial ascending as text. For example, codes
     * "02" and "01" come back as "01", "02".
     */
    public static List<Filial> getAllFast() {
        return new Select("id", "cod_filial", "uf", "nome_filial", "cpf_cgc", "email","fone")
                .from(Filial.class)
                .orderBy("cod_filial ASC")
                .execute();
    }

    /**
     * Selects just id and cod_filial for rows whose code equals the argument. The other fields of
     * the returned objects are not loaded.
     */
    public static List<Filial> getAllFilials(String code) {
        return new Select("id", "cod_filial")
                .from(Filial.class)
                .where("cod_filial = ?", code)
                .execute();
    }

    /**
     * Returns the first row with the given code through executeSingle, or null when no row
     * matches.
     */
    public static Filial getFindByCode(String code) {
        return new Select()
                .from(Filial.class)
                .where("cod_filial = ?", code)
                .executeSingle();
    }

    /**
     * Deletes one row at a time through each model's delete, and does nothing on an empty table.
     */
    public static void deleteAll() {

        List<Filial> lista = getAll();
        if (lista.size() > 0) {
            for (Filial u : lista) {
                u.delete();
            }
        }
    }

    /**
     * Renders every column value; a null field appears as null in the text.
     */
    @Override
    public String toString() {
        return "Filial{" +
                "cod_filial='" + cod_filial + '\'' +
                ", uf='" + uf + '\'' +
                ", nome_filial='" + nome_filial + '\'' +
                ", cpf_cgc='" + cpf_cgc + '\'' +
                ", email='" + email + '\'' +
                ", fone='" + fone + '\'' +
                '}';
    }
}
