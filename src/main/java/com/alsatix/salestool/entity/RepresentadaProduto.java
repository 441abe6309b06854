/*
 * Records which Produto a Representada carries, one row per link, with both references declared
 * with an ON DELETE CASCADE rule. ProdutoEstoque joins this table to filter stock by Representada.
 */
package com.alsatix.salestool.entity;

import android.util.Log;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.io.Serializable;
import java.util.List;

@Table (name = "RepresentadaProduto")
public class RepresentadaProduto extends Model implements Serializable {

    private static final long serialVersionUID = 1L;

    public RepresentadaProduto () {

    }

    // Holds the Produto's Id; the join in ProdutoEstoque turns it into the product's codigo before
    // comparing.
    @Column(name = "produto",onDelete = Column.ForeignKeyAction.CASCADE)
    private Produto produto;

    public Produto getProduto() {
        return produto;
    }

    public void setProduto(Produto produto) {
        this.produto = produto;
    }

    @Column(name = "representada",onDelete = Column.ForeignKeyAction.CASCADE)
    private Representada representada;

    public Representada getRepresentada() {
        return representada;
    }

    public void setRepresentada(Representada representada) {
        this.representada = representada;
    }

    public static List<RepresentadaProduto> getAll (){
        return new Select().from(RepresentadaProduto.class).execute();
    }

    // Any exception while loading or deleting is logged and not rethrown, so rows deleted before
    // the failure stay deleted and the caller gets no signal.
    public static void deleteAll ()
    {
        try {
            List<RepresentadaProduto> lista = getAll();
            if(lista.size() > 0)
            {
                for (RepresentadaProduto obj: lista)
                {
                    obj.delete();
                }
            }
        }catch (Exception e)
        {
            Log.e("Erro Representada", e.getMessage());
        }

    }

}
