/*
 * Holds a carrier type as a local database row, filled from a JSON record or field by field, with
 * an indexed code used as its lookup key. getFindByCode fetches one row by that code, getAll and
 * deleteAll read or clear the whole table, and toString prints every stored field.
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

@Table(name="TipoTransportadora")
public class TipoTransportadora extends Model implements Serializable {

    private static final long serialVersionUID = 1L;

    public TipoTransportadora(){

    }

    /**
     * Every key must be present or getString/getInt throws JSONException; getInt also accepts a
     * numeric string such as "1".
     */
    public TipoTransportadora (JSONObject json) throws JSONException
    {
        setCode(json.getString("code"));
        setNome(json.getString("name"));
        setDescricao(json.getString("description"));
        setAtivo(json.getInt("active"));
        setCodFilial(json.getString("cod_filial"));
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    @Column(name = "nome")
    private String nome;

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    @Column(name = "descricao")
    private String descricao;

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    @Column(name = "ativo")
    private Integer ativo;

    public Integer getAtivo() {
        return ativo;
    }

    public void setAtivo(Integer ativo) {
        this.ativo = ativo;
    }

    @Column(name = "codFilial")
    private String codFilial;

    public String getCodFilial() { return codFilial; }

    public void setCodFilial(String codFilial) { this.codFilial = codFilial; }

    /**
     * Indexed because getFindByCode filters on it; nothing here makes codes unique.
     */
    @Column(name = "code", index = true)
    private String code;

    public String getCode() { return code; }

    public void setCode(String code) { this.code = code; }

    public static List<TipoTransportadora> getAll (){
        return new Select().from(TipoTransportadora.class).execute();
    }

    /**
     * Returns the first row with this code, or null if there is none; when several rows share a
     * code, only one is returned.
     */
    public static TipoTransportadora getFindByCode(String code) {
        return new Select().from(TipoTransportadora.class).where("code = ?",code).executeSingle();
    }

    /**
     * Loads all rows and deletes each one separately; an empty table does nothing.
     */
    public static void deleteAll ()
    {
        List<TipoTransportadora> lista = getAll();
        if(lista.size() > 0)
        {
            for (TipoTransportadora u: lista)
            {
                u.delete();
            }
        }
    }

    /**
     * String fields are wrapped in quotes, and a null field prints as the word null, e.g.
     * nome='null'.
     */
    @Override
    public String toString() {
        return "TipoTransportadora{" +
                "nome='" + nome + '\'' +
                ", descricao='" + descricao + '\'' +
                ", ativo=" + ativo +
                ", codFilial='" + codFilial + '\'' +
                ", code='" + code + '\'' +
                '}';
    }

}
