/*
 * Records which Cliente belongs to which Representada, one row per link. Both references are
 * declared with an ON DELETE CASCADE rule tied to the referenced Cliente and Representada rows.
 * Lookups return the links for a client alone or for a client and Representada pair.
 */
package com.alsatix.salestool.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.io.Serializable;
import java.util.List;

@Table (name = "RepresentadaCliente")
public class RepresentadaCliente extends Model implements Serializable {

    private static final long serialVersionUID = 1L;

    public RepresentadaCliente () {

    }

    @Column(name = "cliente",onDelete = Column.ForeignKeyAction.CASCADE)
    private Cliente cliente;

    public Cliente getCliente() {
        return cliente;
    }

    public void setCliente(Cliente cliente) {
        this.cliente = cliente;
    }

    // Same cascade rule as cliente, applied to the Representada side of the link.
    @Column(name = "representada",onDelete = Column.ForeignKeyAction.CASCADE)
    private Representada representada;

    public Representada getRepresentada() {
        return representada;
    }

    public void setRepresentada(Representada representada) {
        this.representada = representada;
    }

    public static List<RepresentadaCliente> getAll (){
        return new Select().from(RepresentadaCliente.class).execute();
    }

    // Loads every link and deletes each one separately; an empty table does nothing.
    public static void deleteAll ()
    {
        List<RepresentadaCliente> lista = getAll();
        if(lista.size() > 0)
        {
            for (RepresentadaCliente obj: lista)
            {
                obj.delete();
            }
        }
    }

    // The parameters arrive as (r, c) but are bound in the clause's order, client first. A list is
    // returned because nothing stops the same pair from being stored more than once.
    public static List<RepresentadaCliente> find (Representada r, Cliente c){
        return new Select().from(RepresentadaCliente.class)
                .where("cliente = ? AND representada = ?", c, r)
                .execute();
    }

    public static List<RepresentadaCliente> find (Cliente c){
        return new Select().from(RepresentadaCliente.class)
                .where("cliente = ?", c)
                .execute();
    }

}
