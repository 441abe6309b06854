/*
 * Links one Produto to one Cor as a row of the ActiveAndroid table ProdutoCor, with lookups by
 * product, by product and color pair, and a bulk delete.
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

@Table(name="ProdutoCor")
public class ProdutoCor extends Model implements Serializable {

    private static final long serialVersionUID = 1L;

	
	@Column(name="produto_id")
	private Produto produto;
	
	@Column(name="cor_id")
	private Cor cor;

	public ProdutoCor(){
		super();
	}

    /**
     * Reads nothing from the JSON object, so both references stay null until the setters are
     * called.
     */
    public ProdutoCor(JSONObject jsonObject) throws JSONException {
        super();

    }
	
	public Produto getProduto() {
		return produto;
	}
	public void setProduto(Produto produto) {
		this.produto = produto;
	}
	
	public Cor getCor() {
		return cor;
	}
	public void setCor(Cor cor) {
		this.cor = cor;
	}

	public static List<ProdutoCor> getAll() {
        return new Select().from(ProdutoCor.class)
                .execute();
	}

	/**
	 * p must be non-null; rows are matched on the product's database row id.
	 */
	public static List<ProdutoCor> findByProduto(Produto p) {
        return new Select().from(ProdutoCor.class)
                .where("produto_id = ?", p.getId())
                .execute();
	}

	/**
	 * pid and cid are compared with the stored reference columns, which ActiveAndroid fills with
	 * the referenced rows' ids.
	 */
	public static ProdutoCor findByProdutoByCor(String pid, String cid) {
        return new Select().from(ProdutoCor.class)
                .where("produto_id = ? AND cor_id = ?", pid, cid)
                .executeSingle();
	}

    /**
     * Loads every link and deletes them one at a time.
     */
    public static void deleteAll(){
        List<ProdutoCor> lista = getAll();
        if(lista.size() > 0){
            for(ProdutoCor u : lista){
                u.delete();
            }
        }
    }
}
