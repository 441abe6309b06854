/*
 * Link table that pairs a price list with an order type; both are stored as foreign keys with
 * cascading delete. A link is created from the two objects. The static finders resolve links in
 * either direction by row id, and deleteAll clears every link.
 */
package com.alsatix.salestool.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;

@Table(name = "ListaPrecoPedidoTipo")
public class ListaPrecoPedidoTipo extends Model implements Serializable {

    private static final long serialVersionUID = 1L;



    @Column(name = "codigo")
    private String codigo;

	@Column(name="lista_preco_id", onDelete = Column.ForeignKeyAction.CASCADE)
	private ListaPreco listaPreco;

	@Column(name="pedido_tipo_id", onDelete = Column.ForeignKeyAction.CASCADE)
	private PedidoTipo pedidoTipo;


    public ListaPrecoPedidoTipo() {
        super();
    }

    /**
     * Only sets the two references; saving is left to the caller.
     */
    public ListaPrecoPedidoTipo(ListaPreco lp, PedidoTipo pt) throws JSONException {
        super();
        this.setListaPreco(lp);
        this.setPedidoTipo(pt);

    }

	public ListaPreco getListaPreco() {
		return listaPreco;
	}

	public void setListaPreco(ListaPreco listaPreco) {
		this.listaPreco = listaPreco;
	}

	public PedidoTipo getPedidoTipo() {
		return pedidoTipo;
	}

	public void setPedidoTipo(PedidoTipo pedidoTipo) {
		this.pedidoTipo = pedidoTipo;
	}


    public static List<ListaPrecoPedidoTipo> getAll() {
        return new Select().from(ListaPrecoPedidoTipo.class).execute();
    }

	/**
	 * Takes the first link for this order type and returns its price list. At least one link must
	 * exist, or get(0) throws.
	 */
	public static ListaPreco findByPedidoTipo(PedidoTipo p) {
		ListaPrecoPedidoTipo lppt = (ListaPrecoPedidoTipo) new Select().from(ListaPrecoPedidoTipo.class)
				.where("pedido_tipo_id = ?", p.getId())
				.execute().get(0);
		return lppt.getListaPreco();
	}

    /**
     * Compares pedido_tipo_id with the given object's row id and returns all matching links,
     * possibly none.
     */
    public static List<ListaPrecoPedidoTipo> findByPedidoTipo(Produto p) {
        return new Select().from(ListaPrecoPedidoTipo.class)
                .where("pedido_tipo_id = ?", p.getId())
                .execute();
    }

	/**
	 * Returns all links that point at the given price list's row id.
	 */
	public static List<ListaPrecoPedidoTipo> findByListaPreco(ListaPreco lp) {
		return new Select().from(ListaPrecoPedidoTipo.class)
				.where("lista_preco_id = ?", lp.getId())
				.execute();
	}

	/**
	 * Deletes the links one by one. The price lists and order types they reference remain.
	 */
	public static void deleteAll() {

        List<ListaPrecoPedidoTipo> lista = getAll();
        if (lista.size() > 0) {
            for (ListaPrecoPedidoTipo u : lista) {
                u.delete();
            }
        }
    }


}
