package com.alsatix.salestool.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.alsatix.salestool.Session;
import com.alsatix.salestool.entity.Cliente;
import com.alsatix.salestool.entity.PendenciaFinanceira;
import com.alsatix.salestool.entity.Produto;
import com.alsatix.salestool.entity.Usuario;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {

    @Test
    public void downloadFillsEveryTableFromTheServer() throws Exception {
        assertEquals(Collections.emptyList(), Session.synced());
        assertFalse(Usuario.getAll().isEmpty());
        assertFalse(Produto.getAll().isEmpty());
        assertFalse(Cliente.getAllFast(null).isEmpty());
        // each of the stand-in's three open pendencies, once
        assertEquals(3, PendenciaFinanceira.getAll().size());
        // the config's price-list change time, stored as a number, reads back
        assertEquals("0", Session.prefs().getPriceListChangeTime());
    }
}
