package com.alsatix.salestool.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.io.Serializable;
import java.util.List;

/**
 * Product line, the third group level. Only emptied at each download: nothing fills it.
 */
@Table(name = "Linha")
public class Linha extends Model implements Serializable {

    private static final long serialVersionUID = 1L;

    public Linha() {
        super();
    }

    public static void deleteAll() {
        List<Linha> lista = new Select().from(Linha.class).execute();
        for (Linha u : lista) {
            u.delete();
        }
    }

}
