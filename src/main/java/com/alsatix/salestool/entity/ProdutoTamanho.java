/*
 * Links a Produto to a Tamanho, one row per pair, with each side stored as a reference column. It
 * offers lookups by product, or by product and size, plus a full table wipe.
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

@Table(name="ProdutoTamanho")
public class ProdutoTamanho extends Model implements Serializable {

    private static final long serialVersionUID = 1L;

    public ProdutoTamanho(){

    }

    public ProdutoTamanho (JSONObject json) throws JSONException
    {
        
    }

    @Column(name = "produto_id")
    private Produto produto;

    public Produto getProduto() {
        return produto;
    }

    public void setProduto(Produto produto) {
        this.produto = produto;
    }

    @Column(name = "tamanho_id")
    private Tamanho tamanho;

    public Tamanho getTamanho() {
        return tamanho;
    }

    public void setTamanho(Tamanho tamanho) {
        this.tamanho = tamanho;
    }

    public static List<ProdutoTamanho> getAll (){
        return new Select().from(ProdutoTamanho.class).execute();
    }

    /**
     * Compares produto_id with the product's Id, so p must be a saved row and not null.
     */
    public static List<ProdutoTamanho> findByProduto(Produto p)
    {
        return new Select().from(ProdutoTamanho.class).where("produto_id = ?", p.getId()).execute();
    }

    /**
     * Both arguments are matched as text against the stored Ids; returns the first match, or null
     * when there is none.
     */
    public static ProdutoTamanho findByProdutoByTamanho(String pid, String tid)
    {
        return new Select().from(ProdutoTamanho.class).where("produto_id = ? AND tamanho_id = ?", pid, tid).executeSingle();
    }


    /**
     * Loads every row and then deletes them one at a time; an empty table does nothing.
     */
    public static void deleteAll ()
    {
        List<ProdutoTamanho> lista = getAll();
        if(lista.size() > 0)
        {
            for (ProdutoTamanho u: lista)
            {
                u.delete();
            }
        }
    }

}
