/*
 * Stores a stock quantity for each product and warehouse pair as a local database row, built
 * either from a JSON record or field by field. adicionar and remover read and rewrite the same
 * quantity field, so a row must have a quantity before either one is used. Static queries look up
 * one row by product and warehouse and list the rows with positive stock in a warehouse. That list
 * can be narrowed to products linked to a given Representada through RepresentadaProduto, and
 * deleteAll clears the table.
 */
package com.alsatix.salestool.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name="ProdutoEstoque")
public class ProdutoEstoque extends Model implements Serializable {

    private static final long serialVersionUID = 1L;

    public ProdutoEstoque(){

    }

    /**
     * A missing warehouse_id or product_id makes getString throw JSONException, while an absent or
     * JSON-null amount gives a quantity of 0 instead of an error.
     */
    public ProdutoEstoque (JSONObject json) throws JSONException
    {
        setEstoque(json.getString("warehouse_id"));
        setProdutoId(json.getString("product_id"));

        if ( !json.isNull("amount"))
        {
            setQuantidade(json.getDouble("amount"));
        } else {
            setQuantidade(Double.valueOf(0));
        }

    }

    @Column(name = "estoque")
    private String estoque;

    public String getEstoque() {
        return estoque;
    }

    public void setEstoque(String estoque) {
        this.estoque = estoque;
    }

    @Column(name = "produto_id")
    private String produtoId;

    public String getProdutoId() {
        return produtoId;
    }

    public void setProdutoId(String produtoId) {
        this.produtoId = produtoId;
    }

    @Column(name = "quantidade")
    private Double quantidade;

    public Double getQuantidade() {
        return quantidade;
    }

    /**
     * Uses the default locale's grouping and decimal marks and keeps at most two decimals, so in
     * an English locale 3.0 shows as "3" and 2.456 as "2.46".
     */
    public String getQuantidadeString()
    {
        NumberFormat n = NumberFormat.getInstance();
        n.setMaximumFractionDigits(2);
        n.setMinimumFractionDigits(0);
        return n.format(getQuantidade());
    }

    public void setQuantidade(Double quantidade) {
        this.quantidade = quantidade;
    }

    /**
     * The current quantity is unboxed, so it must already be set before adding; remover below
     * follows the same rule.
     */
    public void adicionar (Double qtd)
    {
        setQuantidade(getQuantidade() + qtd);
    }

    public void remover (Double qtd)
    {
        setQuantidade(getQuantidade() - qtd);
    }

    public static List<ProdutoEstoque> getAll (){
        return new Select().from(ProdutoEstoque.class).execute();
    }

    /**
     * Returns the first row that matches both the product and the warehouse, or null when none
     * does.
     */
    public static ProdutoEstoque find (String id, String wid){
        return new Select().from(ProdutoEstoque.class).where("produto_id = ? AND estoque = ?", id, wid).executeSingle();
    }

    public static List<ProdutoEstoque> findAllWithStock(String estoque)
    {
        return  new Select().from(ProdutoEstoque.class).where("quantidade > 0 AND estoque = ?", estoque).execute();
    }

    /**
     * A null rep falls back to the warehouse-only query. Otherwise the join turns each link's
     * stored Produto Id into that product's codigo and compares it with produto_id. A product
     * linked more than once to the same Representada therefore returns its stock row once per
     * link.
     */
    public static List<ProdutoEstoque> findAllWithStock(String estoque, Representada rep)
    {
        if (rep == null) {
            return findAllWithStock(estoque);
        }
        return new Select()
                .from(ProdutoEstoque.class)
                    .as("pe")
                    .innerJoin(RepresentadaProduto.class)
                    .as("rp")
                    .on("pe.produto_id = (SELECT codigo FROM Produto WHERE Id = rp.produto)")
                .where("pe.quantidade > 0 AND pe.estoque = ? AND rp.representada = ?", estoque, rep.getId())
                .execute();
    }

    public static void deleteAll ()
    {
        List<ProdutoEstoque> lista = getAll();
        if(lista.size() > 0)
        {
            for (ProdutoEstoque u: lista)
            {
                u.delete();
            }
        }
    }

}
