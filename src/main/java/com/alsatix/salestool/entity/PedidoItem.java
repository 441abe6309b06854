/*
 * Stores one line of a sales order as an ActiveAndroid row tied to its Pedido. It holds product
 * data, taken from a Produto or read from a JSON object, along with quantity, prices, discount and
 * tax figures. setQuantidade derives the line amounts: it recomputes subTotal and total from the
 * quantity, the unit factor, preco and precoLista. Price, list price, unit factor and discount
 * must therefore be set before it for the amounts to reflect them. populate reads one set of JSON
 * keys while getJSONObject writes a different set, so neither reads back what the other writes.
 */
package com.alsatix.salestool.entity;

import android.util.Log;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.alsatix.salestool.util.NumberUtil;
import com.alsatix.salestool.util.Preferences;

import java.io.Serializable;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mutable entity saved through Model; fields without a Column annotation are not stored.
 */
@Table(name = "PedidoItem")
public class PedidoItem extends Model implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Fixed client tag, returned by getClienteApp and also compared inside setQuantidade.
     */
    public static final String CLIENTE_APP = "devexemplo";

    @Column(name = "ICMSST")
    private Double ICMSST;

    @Column(name = "IPI")
    private Double IPI;

    @Column(index = true, name = "codigo")
    private String codigo;

    @Column(name = "codigoId")
    private String codigoId;

    /**
     * The Java name differs from the column "custo"; JSON uses "cost" both when reading and when
     * writing.
     */
    @Column(name = "custo")
    private Double costProd;

    /**
     * setQuantidade only tests whether this is above zero, to decide whether subTotal uses the
     * list price. The amount is never subtracted in this class, and total uses preco as stored.
     */
    @Column(name = "desconto")
    private Double desconto;

    @Column(name = "descontoProgressivo1")
    private Double descontoProgressivo1;

    @Column(name = "descontoProgressivo2")
    private Double descontoProgressivo2;

    @Column(name = "descontoProgressivo3")
    private Double descontoProgressivo3;

    @Column(name = "descontoProgressivo4")
    private Double descontoProgressivo4;

    @Column(name = "descontoProgressivo5")
    private Double descontoProgressivo5;

    @Column(name = "descricao")
    private String descricao;

    @Column(name = "grupo")
    private String grupo;

    @Column(name = "idUnidade")
    private String idUnidade; // unidade de medida

    @Column(name = "linha")
    private String linha;

    @Column(name = "obs")
    private String obs;

    /**
     * Cascade: deleting the Pedido row deletes its item rows.
     */
    @Column(name = "pedido", onDelete = Column.ForeignKeyAction.CASCADE)
    private Pedido pedido;

    @Column(name = "percIpi")
    private Double percIpi;

    @Column(name = "preco")
    private Double preco;

    /**
     * List price; setProduto sets it equal to preco, and setQuantidade uses it for subTotal only
     * when a discount is present.
     */
    @Column(name = "precoLista")
    private Double precoLista;

    private Preferences prefs;

    @Column(name = "quantidade")
    private Double quantidade;

    @Column(name = "quantidadeDevolvida")
    private Double quantidadeDevolvida;

    @Column(name = "quantidadeDevolvidaNota")
    private Double quantidadeDevolvidaNota;

    /**
     * Multiplier applied to quantidade in the amount formulas; defaults to 1, and a null or
     * non-positive value is treated as a plain quantity.
     */
    @Column(name = "quantidade_unidade")
    private Double quantidadeUnidade;

    @Column(name = "quantidade_unidade_codigo")
    private String quantidadeUnidadeCodigo;

    @Column(name = "reduzido")
    private String reduzido;

    @Column(name = "referencia")
    private String referencia;

    @Column(name = "subTotal")
    private Double subTotal;

    @Column(name = "total")
    private Double total;

    @Column(name = "valorDesconto")
    private Double valorDesconto;

    /**
     * Zeroes the amounts and sets unit factor 1 so later arithmetic sees numbers rather than null;
     * preco and precoLista stay null until setProduto or populate. Calling setQuantidade(0D)
     * before desconto is set is harmless, because a zero quantity takes the branch that never
     * reads desconto.
     */
    public PedidoItem() {
        super();
        this.setQuantidade(0D);
        this.setSubTotal(0D);
        this.setDesconto(0D);
        this.setTotal(0D);
        this.setIPI(0D);
        this.setPercIpi(0D);
        this.setICMSST(0D);
        this.setQuantidadeUnidade(1D);
        this.setValorDesconto(0D);
    }

    /**
     * Same defaults, with the product copied last. Because quantity is 0 at that point, subTotal
     * and total stay 0 until setQuantidade is called again with a positive value.
     */
    public PedidoItem(Produto p, Pedido ped) {
        super();
        this.setPedido(ped);
        this.setQuantidade(0D);
        this.setSubTotal(0D);
        this.setDesconto(0D);
        this.setTotal(0D);
        this.setIPI(0D);
        this.setPercIpi(0D);
        this.setICMSST(0D);
        this.setQuantidadeUnidade(1D);
        this.setValorDesconto(0D);
        this.setProduto(p);
    }

    /**
     * Starts from the defaults of the no-argument constructor; keys missing from json keep them.
     */
    public PedidoItem(JSONObject json, Pedido ped) throws JSONException {
        // Defaults must run first so populate's setQuantidade call finds desconto and the unit
        // factor non-null.
        this();
        this.populate(json, ped);
    }

    /**
     * Each key is applied only when present and not JSON null, so absent keys keep the current
     * values. amount is applied before price, discount and amountUnit, so its setQuantidade call
     * computes with whatever values the item already held. Any subtotal and total keys then
     * overwrite that result. The item is relinked to ped in every case.
     */
    public void populate(JSONObject json, Pedido ped) throws JSONException {
        if (json.has("id") && !json.isNull("id")) {
            this.setCodigoId(json.getString("id"));
        }

        if (json.has("product") && !json.isNull("product")) {
            this.setCodigo(json.getString("product"));
        }

        if (json.has("productName") && !json.isNull("productName")) {
            this.setDescricao(json.getString("productName"));
        }

        if (json.has("reference") && !json.isNull("reference")) {
            this.setReferencia(json.getString("reference"));
        }

        if (json.has("amount") && !json.isNull("amount")) {
            this.setQuantidade(json.getDouble("amount"));
        }

        if (json.has("amountUnit") && !json.isNull("amountUnit")) {
            this.setQuantidadeUnidade(json.getDouble("amountUnit"));
        }

        if (json.has("amountUnitCode") && !json.isNull("amountUnitCode")) {
            this.setQuantidadeUnidadeCodigo(json.getString("amountUnitCode"));
        }

        if (json.has("price") && !json.isNull("price")) {
            this.setPreco(json.getDouble("price"));
        }

        if (json.has("subtotal") && !json.isNull("subtotal")) {
            this.setSubTotal(json.getDouble("subtotal"));
        }

        if (json.has("discount") && !json.isNull("discount")) {
            this.setDesconto(json.getDouble("discount"));
        }

        if (json.has("total") && !json.isNull("total")) {
            this.setTotal(json.getDouble("total"));
        }

        if (json.has("obs") && !json.isNull("obs")) {
            this.setObs(json.getString("obs"));
        }

        if (json.has("icmsst") && !json.isNull("icmsst")) {
            this.setICMSST(json.getDouble("icmsst"));
        }

        if (json.has("ipi") && !json.isNull("ipi")) {
            this.setIPI(json.getDouble("ipi"));
        }

        if (json.has("cost") && !json.isNull("cost")) {
            this.setCostProd(json.getDouble("cost"));
        }

        if (json.has("percIpi") && !json.isNull("percIpi")) {
            this.setPercIpi(json.getDouble("percIpi"));
        }

        this.setPedido(ped);
    }

    /**
     * Copies the catalogue fields, the product's price as both preco and precoLista, but no
     * discount. The price changes without touching subTotal or total.
     */
    public void setProduto(Produto p) {
        this.setCodigo(p.getCodigo());
        this.setDescricao(p.getDescricao());
        this.setReferencia(p.getReferencia());
        this.setReduzido(p.getReduzido());
        this.setGrupo(p.getGrupo());
        this.setLinha(p.getLinha());
        this.setPreco(p.getPreco());
        this.setPrecoLista(p.getPreco());
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getCodigoId() {
        return codigoId;
    }

    public void setCodigoId(String codigoId) {
        this.codigoId = codigoId;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getReferencia() {
        return referencia;
    }

    public void setReferencia(String referencia) {
        this.referencia = referencia;
    }

    public String getReduzido() {
        return reduzido;
    }

    public void setReduzido(String reduzido) {
        this.reduzido = reduzido;
    }

    public String getGrupo() {
        return grupo;
    }

    public void setGrupo(String grupo) {
        this.grupo = grupo;
    }

    public String getLinha() {
        return linha;
    }

    public void setLinha(String linha) {
        this.linha = linha;
    }

    public Double getPreco() {
        return preco;
    }

    public String getPrecoString() {
        return NumberUtil.numberToCurrencyString(this.getPreco());
    }

    public void setPreco(Double preco) {
        this.preco = preco;
    }

    public Double getCostProd() {
        return costProd;
    }

    public void setCostProd(Double costProd) {
        this.costProd = costProd;
    }

    public Double getPrecoLista() {
        return precoLista;
    }

    public void setPrecoLista(Double precoLista) {
        this.precoLista = precoLista;
    }

    public Double getQuantidade() {
        return quantidade;
    }

    /**
     * Stores the quantity and recomputes subTotal and total from it. Callers that change preco,
     * precoLista, desconto or the unit factor must call this again for the amounts to follow,
     * since those setters do not recompute anything.
     */
    public void setQuantidade(Double quantidade) {
        this.quantidade = quantidade;

        // A zero or negative quantity clears both amounts. A positive quantity with preco still
        // null leaves them as they were.
        if (quantidade > 0) {
            if (this.getPreco() != null) {
                // With a discount, subTotal is priced at precoLista and total at preco, so the gap
                // between them shows the discount. For example, quantity 3, unit factor 12,
                // precoLista 10 and preco 9 give subTotal 360 and total 324.
                if (this.getDesconto() > 0) {
                    DecimalFormat df = new DecimalFormat("0.##");
                    df.setRoundingMode(RoundingMode.DOWN);
                    df.format(this.getPreco());

                    double price;
                    if (!PedidoItem.CLIENTE_APP.equals("devexemplosssssssssssssssssssssssssssssssss")) {
                        price = this.getPreco();
                    } else {
                        price = this.getPreco();
                    }

                    // Without a usable unit factor only the quantity multiplies: quantity 3 with
                    // precoLista 10 and preco 9 gives 30 and 27.
                    if (this.getQuantidadeUnidade() == null || this.getQuantidadeUnidade() <= 0) {
                        this.setSubTotal(quantidade * this.getPrecoLista());
                        this.setTotal(quantidade * this.getPreco());
                    } else {
                        this.setSubTotal(quantidade * this.getQuantidadeUnidadeOu1() * this.getPrecoLista());
                        this.setTotal(quantidade * this.getQuantidadeUnidadeOu1() * price);
                    }
                } else if (this.getQuantidadeUnidade() == null || this.getQuantidadeUnidade() <= 0) {
                    this.setSubTotal(quantidade * this.getPreco());
                    this.setTotal(quantidade * this.getPreco());
                } else {
                    Log.e("quantidade", "quantidade::: " + quantidade);
                    Log.e("getQuantidadeUnidade()", "getQuantidadeUnidade()::: " + this.getQuantidadeUnidade());
                    Log.e("preco()", "preco::: " + preco);
                    this.setSubTotal(quantidade * this.getQuantidadeUnidade() * preco);
                    this.setTotal(quantidade * this.getQuantidadeUnidade() * this.getPreco());
                }
            }
        } else {
            this.setSubTotal(0D);
            this.setTotal(0D);
        }
    }

    public Double getQuantidadeDevolvida() {
        return quantidadeDevolvida;
    }

    public Double getQuantidadeUnidade() {
        return quantidadeUnidade;
    }

    /**
     * Returns the unit factor when it is positive and 1 otherwise: null, 0 or -2 all give 1, while
     * 6 gives 6.
     */
    public Double getQuantidadeUnidadeOu1() {
        Double qtdUnit = getQuantidadeUnidade();
        if (qtdUnit != null && qtdUnit > 0D) {
            return qtdUnit;
        } else {
            return 1D;
        }
    }

    /**
     * Formats the unit factor with the same currency formatter used for the amounts.
     */
    public String getQuantidadeUnidadeString() {
        return NumberUtil.numberToCurrencyString(this.getQuantidadeUnidade());
    }

    public void setQuantidadeUnidade(Double quantidadeUnidade) {
        this.quantidadeUnidade = quantidadeUnidade;
    }

    public String getQuantidadeUnidadeCodigo() {
        return quantidadeUnidadeCodigo;
    }

    public void setQuantidadeUnidadeCodigo(String quantidadeUnidadeCodigo) {
        this.quantidadeUnidadeCodigo = quantidadeUnidadeCodigo;
    }

    public void setQuantidadeDevolvida(Double quantidadeDevolvida) {
        this.quantidadeDevolvida = quantidadeDevolvida;
    }

    public Double getQuantidadeDevolvidaNota() {
        return quantidadeDevolvidaNota;
    }

    public void setQuantidadeDevolvidaNota(Double quantidadeDevolvidaNota) {
        this.quantidadeDevolvidaNota = quantidadeDevolvidaNota;
    }


    public Double getSubTotal() {
        return subTotal;
    }

    public String getSubTotalString() {
        return NumberUtil.numberToCurrencyString(this.getSubTotal());
    }

    public void setSubTotal(Double subTotal) {
        this.subTotal = subTotal;
    }

    public Double getDesconto() {
        return desconto;
    }

    public String getDescontoString() {
        return NumberUtil.numberToCurrencyString(this.getDesconto());
    }

    public void setDesconto(Double desconto) {
        this.desconto = desconto;
    }

    public Double getValorDesconto() {
        return valorDesconto;
    }

    public void setValorDesconto(Double valorDesconto) {
        this.valorDesconto = valorDesconto;
    }

    public Double getDescontoProgressivo1() {
        return descontoProgressivo1;
    }

    public void setDescontoProgressivo1(Double descontoProgressivo1) {
        this.descontoProgressivo1 = descontoProgressivo1;
    }

    public Double getDescontoProgressivo2() {
        return descontoProgressivo2;
    }

    public void setDescontoProgressivo2(Double descontoProgressivo2) {
        this.descontoProgressivo2 = descontoProgressivo2;
    }

    public Double getDescontoProgressivo3() {
        return descontoProgressivo3;
    }

    public void setDescontoProgressivo3(Double descontoProgressivo3) {
        this.descontoProgressivo3 = descontoProgressivo3;
    }

    public Double getDescontoProgressivo4() {
        return descontoProgressivo4;
    }

    public void setDescontoProgressivo4(Double descontoProgressivo4) {
        this.descontoProgressivo4 = descontoProgressivo4;
    }

    public Double getDescontoProgressivo5() {
        return descontoProgressivo5;
    }

    public void setDescontoProgressivo5(Double descontoProgressivo5) {
        this.descontoProgressivo5 = descontoProgressivo5;
    }

    public Double getTotal() {
        return total;
    }

    public String getTotalString() {
        return NumberUtil.numberToCurrencyString(this.getTotal());
    }

    public void setTotal(Double total) {
        this.total = total;
    }

    public Pedido getPedido() {
        return pedido;
    }

    public void setPedido(Pedido pedido) {
        this.pedido = pedido;
    }

    public String getObs() {
        return obs;
    }

    public void setObs(String obs) {
        this.obs = obs;
    }

    public Double getICMSST() {
        return ICMSST;
    }

    public void setICMSST(Double ICMSST) {
        this.ICMSST = ICMSST;
    }

    public Double getIPI() {
        return IPI;
    }

    public void setIPI(Double IPI) {
        this.IPI = IPI;
    }

    public String getIdUnidade() {
        return idUnidade;
    }

    public void setIdUnidade(String idUnidade) {
        this.idUnidade = idUnidade;
    }

    public Double getPercIpi() {
        return percIpi;
    }

    public void setPercIpi(Double percIpi) {
        this.percIpi = percIpi;
    }

    /**
     * Every stored item row, across all orders.
     */
    public static List<PedidoItem> getAll() {
        return new Select().from(PedidoItem.class).execute();
    }

    /**
     * Filters on the foreign-key column using the order's row id, so the order must already be
     * saved for any rows to match.
     */
    public static List<PedidoItem> getByPedido(Pedido p) {
        return new Select().from(PedidoItem.class).where("pedido = ?", p.getId()).execute();
    }

    /**
     * Builds the outgoing JSON with Portuguese key names, which differ from the keys populate
     * reads (for example "quantidade" here versus "amount" there). A null getter value leaves its
     * key out, because org.json's put removes the name when given null.
     */
    public JSONObject getJSONObject() throws JSONException {
        JSONObject obj = new JSONObject();

        // The server id is sent only when it is non-null and non-empty, so a new item goes out
        // without "id".
        String code = this.getCodigoId();
        if (code != null && !code.isEmpty()) {
            obj.put("id", code);
        }
        obj.put("codigo", this.getCodigo());
        obj.put("quantidade", this.getQuantidade());
        obj.put("quantidadeUnidade", this.getQuantidadeUnidade());
        obj.put("quantidadeUnidadeCodigo", this.getQuantidadeUnidadeCodigo());
        obj.put("quantidadeDevolvida", this.getQuantidadeDevolvida());
        obj.put("quantidadeDevolvidaNota", this.getQuantidadeDevolvidaNota());
        obj.put("preco", this.getPreco());
        obj.put("subtotal", this.getSubTotal());
        obj.put("desconto", this.getDesconto());
        obj.put("valorDesconto", this.getValorDesconto());
        obj.put("descontoProgressivo1", this.getDescontoProgressivo1());
        obj.put("descontoProgressivo2", this.getDescontoProgressivo2());
        obj.put("descontoProgressivo3", this.getDescontoProgressivo3());
        obj.put("descontoProgressivo4", this.getDescontoProgressivo4());
        obj.put("descontoProgressivo5", this.getDescontoProgressivo5());
        obj.put("total", this.getTotal());
        obj.put("obs", this.getObs());
        obj.put("cost", this.getCostProd());
        obj.put("precoLista", this.getPrecoLista());
        obj.put("IPI", this.getIPI());
        obj.put("ICMSST", this.getICMSST());
        obj.put("referencia", this.getReferencia());
        obj.put("percIpi", this.getPercIpi());

        return obj;
    }

    /**
     * Queries on each call instead of keeping a reference; executeSingle yields the first Produto
     * with this codigo, or null when none matches.
     */
    public Produto getProduto() {
        return new Select().from(Produto.class).where("codigo = ?", codigo).executeSingle();
    }

    /**
     * Loads the variant rows whose pedido_item_id column points at this item's row id.
     */
    public List<PedidoItemVariante> getVariantes() {
        return getMany(PedidoItemVariante.class, "pedido_item_id");
    }

    public String getClienteApp() {
        return PedidoItem.CLIENTE_APP;
    }
}
