/*
 * Maps users to branches: each row links a user code and a registration code to a branch code,
 * stored through ActiveAndroid. Rows are built from JSON objects. The static queries look rows up
 * by cod_cadastro, returning either all matches or only the first, or clear the whole table.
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

@Table(name = "Filialvendedor")
public class FilialVendedor extends Model implements Serializable {

    private static final long serialVersionUID = 1L;

    @Column(name = "cod_usuario")
    private String cod_usuario;

    @Column(name = "cod_cadastro")
    private String cod_cadastro;

    @Column(name = "cod_filial")
    private String cod_filial;

    public FilialVendedor() {
        super();
    }

    /**
     * All three keys are required, and getString throws JSONException when any of them is absent.
     */
    public FilialVendedor(JSONObject jsonObject) throws JSONException {
        super();
        setCod_usuario(jsonObject.getString("cod_usuario"));
        setCod_cadastro(jsonObject.getString("cod_cadastro"));
        setCod_filial(jsonObject.getString("cod_filial"));
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public String getCod_usuario() {
        return cod_usuario;
    }

    public void setCod_usuario(String cod_usuario) {
        this.cod_usuario = cod_usuario;
    }

    public String getCod_cadastro() {
        return cod_cadastro;
    }

    public void setCod_cadastro(String cod_cadastro) {
        this.cod_cadastro = cod_cadastro;
    }

    public String getCod_filial() {
        return cod_filial;
    }

    public void setCod_filial(String cod_filial) {
        this.cod_filial = cod_filial;
    }

    public static List<FilialVendedor> getAll() {
        return new Select().from(FilialVendedor.class).execute();
    }

    /**
     * Returns every link whose cod_cadastro equals the argument, loading only the four named
     * columns. One registration code can therefore yield several branch codes.
     */
    public static List<FilialVendedor> getAllFilialsVend(String code){
    return new Select("id", "cod_usuario", "cod_cadastro","cod_filial")
            .from(FilialVendedor.class)
            .where("cod_cadastro = ?", code)
            .execute();
    }

    /**
     * Uses the same filter as getAllFilialsVend but returns only the first match via
     * executeSingle, or null when there is none.
     */
    public static FilialVendedor getFindByCode(String code) {
        return new Select()
                .from(FilialVendedor.class)
                .where("cod_cadastro = ?", code)
                .executeSingle();
    }

    /**
     * Removes rows one by one through delete; nothing happens on an empty table.
     */
    public static void deleteAll() {

        List<FilialVendedor> lista = getAll();
        if (lista.size() > 0) {
            for (FilialVendedor u : lista) {
                u.delete();
            }
        }
    }

    /**
     * Leaves out the row id and shows only the three codes.
     */
    @Override
    public String toString() {
        return "FilialVendedor{" +
                "cod_usuario='" + cod_usuario + '\'' +
                ", cod_cadastro='" + cod_cadastro + '\'' +
                ", cod_filial='" + cod_filial + '\'' +
                '}';
    }
}
