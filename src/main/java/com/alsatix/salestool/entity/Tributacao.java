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

/**
 * Tax rule for a product (by its code or its tax codes), a customer state (uf) and a customer
 * categoria, with the ICMS, IPI, MVA and ICMS ST percentages used to price order items.
 */
@Table(name = "Tributacao")
public class Tributacao extends Model implements Serializable {

    private static final long serialVersionUID = 1L;

    @Column(name = "code")
    private String code;

    @Column(name = "cod_produto_trib")
    private String codProdutoTrib;

    @Column(name = "cod_ref_trib")
    private String codRefTrib;

    @Column(name = "uf", index = true)
    private String uf;

    @Column(name = "categoria")
    private String categoria;

    @Column(name = "perc_icms")
    private Double percICMS;

    @Column(name = "perc_ipi")
    private Double percIPI;

    @Column(name = "perc_mva")
    private Double percMVA;

    @Column(name = "perc_icms_dest")
    private Double percICMSDest;

    @Column(name = "aliquota_interestadual")
    private Double aliquotaInterestadual;

    public Tributacao() {
        super();
    }

    /**
     * "uf" and the five percentages are required; the codes and "categoria" may be absent or null.
     */
    public Tributacao(JSONObject json) throws JSONException {
        super();
        code = json.isNull("code") ? null : json.getString("code");
        codProdutoTrib = json.isNull("cod_produto_trib") ? null : json.getString("cod_produto_trib");
        codRefTrib = json.isNull("cod_ref_trib") ? null : json.getString("cod_ref_trib");
        uf = json.getString("uf");
        categoria = json.isNull("categoria") ? null : json.getString("categoria");
        percICMS = json.getDouble("perc_icms");
        percIPI = json.getDouble("perc_ipi");
        percMVA = json.getDouble("perc_mva");
        percICMSDest = json.getDouble("perc_icms_dest");
        aliquotaInterestadual = json.getDouble("aliquota_interestadual");
    }

    public String getCode() {
        return code;
    }

    public String getUf() {
        return uf;
    }

    public Double getPercICMS() {
        return percICMS;
    }

    public Double getPercIPI() {
        return percIPI;
    }

    public Double getPercMVA() {
        return percMVA;
    }

    public Double getPercICMSDest() {
        return percICMSDest;
    }

    public Double getAliquotaInterestadual() {
        return aliquotaInterestadual;
    }

    /**
     * One row per uf, with only id and uf loaded.
     */
    public static List<Tributacao> getAllFastUf() {
        return new Select("id", "uf").from(Tributacao.class).groupBy("uf").execute();
    }

    // Matches uf and categoria (null counts as "") and any of the product's non-empty codes against code, cod_produto_trib or cod_ref_trib; null when none.
    public static Tributacao findByTributProduct(String code, String codProdutoTrib, String codRefTrib, String uf, String categoria) {
        String[] colunas = {"code", "cod_produto_trib", "cod_ref_trib"};
        String[] valores = {code, codProdutoTrib, codRefTrib};
        StringBuilder codigos = new StringBuilder();
        List<Object> args = new ArrayList<>();
        args.add(uf == null ? "" : uf);
        args.add(categoria == null ? "" : categoria);
        for (int i = 0; i < colunas.length; i++) {
            if (valores[i] != null && !valores[i].isEmpty()) {
                codigos.append(codigos.length() == 0 ? "" : " OR ").append(colunas[i]).append(" = ?");
                args.add(valores[i]);
            }
        }
        if (codigos.length() == 0) {
            return null;
        }
        return new Select().from(Tributacao.class)
                .where("IFNULL(uf, '') = ? AND IFNULL(categoria, '') = ? AND (" + codigos + ")", args.toArray())
                .executeSingle();
    }

    public static void deleteAll() {
        List<Tributacao> lista = new Select().from(Tributacao.class).execute();
        for (Tributacao u : lista) {
            u.delete();
        }
    }

}
