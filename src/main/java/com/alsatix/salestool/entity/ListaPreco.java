/*
 * Stores price lists (code, description, a default flag and an optional order type) in an
 * ActiveAndroid table and makes them sortable by description. The single-row getters share one
 * pattern: they run a query ordered by description and take element 0, so at least one row must
 * match. The list getters return results that may be empty. count and isAvailable report whether
 * any price list is stored.
 */
package com.alsatix.salestool.entity;

import android.util.Log;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "ListaPreco")
public class ListaPreco extends Model implements Serializable, Comparable<ListaPreco> {

    private static final long serialVersionUID = 1L;

    @Column(name = "codigo")
    private String codigo;

    @Column(name = "descricao")
    private String descricao;

    @Column(name = "listaPadrao")
    private boolean listaPadrao;

    /**
     * Foreign key to a PedidoTipo row, declared ON DELETE CASCADE. Deleting that order type
     * therefore removes this price list at the database level when foreign keys are enforced.
     */
    @Column(name = "pedido_tipo_id", onDelete = Column.ForeignKeyAction.CASCADE)
    private PedidoTipo pedidoTipo;

    public ListaPreco() {
        super();
    }

    /**
     * id is an integer turned into text, and description is optional. A missing or null isDefault
     * sets the flag to false rather than leaving it unset.
     */
    public ListaPreco(JSONObject jsonObject) throws JSONException {
        super();

        if (jsonObject.has("id") && !jsonObject.isNull("id")) {
            setCodigo(String.valueOf(jsonObject.getInt("id")));
        }

        if (jsonObject.has("description") && !jsonObject.isNull("description")) {
            setDescricao(jsonObject.getString("description"));
        }

        if (jsonObject.has("isDefault") && !jsonObject.isNull("isDefault")) {
            setListaPadrao(jsonObject.getBoolean("isDefault"));
        } else {
            setListaPadrao(false);
        }

    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public PedidoTipo getPedidoTipo() {
        return pedidoTipo;
    }

    public void setPedidoTipo(PedidoTipo pedidoTipo) {
        this.pedidoTipo = pedidoTipo;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public boolean getListaPadrao() {
        return listaPadrao;
    }

    public void setListaPadrao(boolean listaPadrao) {
        this.listaPadrao = listaPadrao;
    }

    public static List<ListaPreco> getAll() {
        return new Select().from(ListaPreco.class).execute();
    }

    public static void deleteAll() {

        List<ListaPreco> lista = getAll();
        if (lista.size() > 0) {
            for (ListaPreco u : lista) {
                u.delete();
            }
        }
    }

    /**
     * Among the rows with this code, returns the one whose description sorts first. get(0) throws
     * IndexOutOfBoundsException when no row matches.
     */
    public static ListaPreco getByCodigo(String code) {
        System.out.println("public static ListaPreco getByCodigo(String code) ===============================>>>"+code);
        return (ListaPreco) new Select().from(ListaPreco.class)
                .where("codigo = ?", code)
                .orderBy("descricao ")
                .execute().get(0);
    }

    public static List<ListaPreco> getAllByCodigo(String code) {
        System.out.println("public static List<ListaPreco> getAllByCodigo(String code) ===============================>>>"+code);
        return new Select().from(ListaPreco.class)
                .where("codigo = ?", code)
                .execute();
    }

    /**
     * Matches on the order type's row id, so pt must be saved and non-null. It uses the same
     * first-by-description rule as getByCodigo.
     */
    public static ListaPreco getByOrderType(PedidoTipo pt) {
        return (ListaPreco) new Select().from(ListaPreco.class)
                .where("pedido_tipo_id = ?", pt.getId())
                .orderBy("descricao ")
                .execute().get(0);
    }

    public static List<ListaPreco> getAllByOrderType(PedidoTipo pt) {
        return new Select().from(ListaPreco.class)
                .where("pedido_tipo_id = ?", pt.getId())
                .orderBy("descricao ")
                .execute();
    }

    /**
     * The boolean column is compared with 1, the value stored for true. If several lists are
     * flagged, the first one by description is returned.
     */
    public static ListaPreco getDefault() {
        return (ListaPreco) new Select().from(ListaPreco.class)
                .where("listaPadrao = ?", 1).orderBy("descricao ")
                .execute().get(0);
    }

    /**
     * The argument is appended after "IN " unchanged, so it must already be a parenthesised id
     * list such as "(1,2)". Only id, codigo and descricao are loaded.
     */
    public static List<ListaPreco> getAllInPriceListId(StringBuilder idListParam) {
        Log.e("PARAMSQL", "PARAM IDLIST SQL............... " + idListParam);

        return new Select("id", "codigo", "descricao")
                .from(ListaPreco.class)
                .where("id IN " + idListParam.toString())
                .execute();

    }

    /**
     * Returns the first price list by description, so "Atacado" comes before "Varejo". The table
     * must not be empty.
     */
    public static ListaPreco getFirst() {
        return (ListaPreco) new Select().from(ListaPreco.class)
                .orderBy("descricao ")
                .execute().get(0);
    }



    public static Integer count() {
        return new Select().from(ListaPreco.class).count();
    }

    public static boolean isAvailable() {
        if (count()==null||count().intValue()<=0) {
            return false;
        }else{
            return true;
        }
    }

    /**
     * Orders by description with String.compareTo, so the ordering is case-sensitive and both
     * descriptions must be non-null.
     */
    @Override
    public int compareTo(ListaPreco lp) {
        return this.getDescricao().compareTo(lp.getDescricao());
    }
}
