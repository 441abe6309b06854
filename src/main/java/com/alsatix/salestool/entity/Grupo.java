/*
 * Stores product-group rows with a code, a description and a level string, and returns query
 * results sorted by description. Rows come from JSON. The queries return all groups, the groups of
 * one level, or the groups whose codes appear in a given list, and deleteAll clears the table row
 * by row. The LEVEL constants hold level strings that can be passed to findByLevel.
 */
package com.alsatix.salestool.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "Grupo")
public class Grupo extends Model implements Serializable {

    private static final long serialVersionUID = 1L;

    @Column(name = "codigo")
    private String codigo;

    @Column(name = "descricao")
    private String descricao;

    @Column(name = "nivel")
    private String nivel;

    /**
     * These level strings are matched against the nivel column. For example,
     * findByLevel(LEVEL_GROUP) returns rows whose nivel is "grupo".
     */
    public static final String LEVEL_SECTION = "secao";
    public static final String LEVEL_GROUP = "grupo";
    public static final String LEVEL_SUBGROUP = "subgrupo";

    public Grupo() {
        super();
    }

    /**
     * id is read as an integer and stored as text, so 42 becomes "42". id and description are
     * required and throw JSONException if absent, while level is optional and stays null when
     * missing.
     */
    public Grupo(JSONObject jsonObject) throws JSONException {
        super();
        setCodigo(String.valueOf(jsonObject.getInt("id")));
        setDescricao(jsonObject.getString("description"));

        if (jsonObject.has("level") && !jsonObject.isNull("level")) {
            setNivel(jsonObject.getString("level"));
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

    public String getNivel() {
        return nivel;
    }

    public void setNivel(String nivel) {
        this.nivel = nivel;
    }

    public static List<Grupo> getAll() {
        return new Select().from(Grupo.class)
                .orderBy("descricao ASC")
                .execute();
    }

    public static void deleteAll() {

        List<Grupo> lista = getAll();
        if (lista.size() > 0) {
            for (Grupo u : lista) {
                u.delete();
            }
        }
    }

    public static List<Grupo> findByLevel(String level) {
        return new Select().from(Grupo.class).where("nivel = ?",level)
                .orderBy("descricao ASC")
                .execute();
    }

    /**
     * Builds an IN clause with one placeholder per non-empty code and binds the codes as
     * arguments. For example, ["3","","7"] gives "codigo IN (?,?)" with the arguments 3 and 7. A
     * null or empty input, or one holding only empty codes, returns an empty list without
     * querying.
     */
    public static List<Grupo>  findByCodeList(ArrayList<String> groupsCodes) {


        if(groupsCodes==null||groupsCodes.size()==0){
            return  new ArrayList<>();
        }

        // Records whether any placeholder was written. This decides between "?" and ",?" and
        // whether the query runs at all.
        Boolean find = false;

        StringBuilder builder = new StringBuilder();
        List<String> args = new ArrayList<>();

        // one placeholder per non-empty code
        builder.append("(");
        for (int i = 0; i < groupsCodes.size(); i++) {
            String g = groupsCodes.get(i);
            if(!g.isEmpty()) {
                if (!find) {
                    builder.append("?");
                } else {
                    builder.append(",?");
                }
                args.add(g);
                find = true;
            }
        }
        builder.append(")");

        // All codes were empty strings, so the parentheses hold no placeholder and no query is
        // run.
        if(!find){
            return new ArrayList<>();
        }

        return new Select().from(Grupo.class)
                .where("codigo IN "+builder.toString(), args.toArray())
                .orderBy("descricao ASC")
                .execute();
    }

}
