/*
 * Stores one colour and/or size breakdown of a PedidoItem as an ActiveAndroid row, with its own
 * quantity and price values. The constructors link the parent item and copy only the codes of the
 * given Cor and Tamanho. Deleting the parent item row cascades to these rows, and getJSONObject
 * writes the stored fields out.
 */
package com.alsatix.salestool.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.alsatix.salestool.util.NumberUtil;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "PedidoItemVariante")
public class PedidoItemVariante extends Model implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Own code of the variant; none of the constructors set it.
     */
    @Column(index = true, name = "codigo")
    private String codigo;

    /**
     * Cascade: deleting the parent PedidoItem row deletes its variants. PedidoItem.getVariantes
     * reads through this same column name.
     */
    @Column(name = "pedido_item_id", onDelete = Column.ForeignKeyAction.CASCADE)
    private PedidoItem pedidoItem;

    /**
     * Only the colour's code is kept, not the Cor row itself.
     */
    @Column(name = "cor")
    private String cor;

    @Column(name = "tamanho")
    private String tamanho;

    /**
     * Whole units, unlike PedidoItem's Double quantity; every constructor starts it at 0.
     */
    @Column(name = "quantidade")
    private Integer quantidade;

    @Column(name = "valorInicial")
    private Double valorInicial;

    @Column(name = "valorFinal")
    private Double valorFinal;

    @Column(name = "preco")
    private Double preco;

    public PedidoItemVariante() {
        super();
        this.setQuantidade(0);
    }

    /**
     * Variant for a colour-and-size pair; c and t must be non-null, because setCor and setTamanho
     * read their codes.
     */
    public PedidoItemVariante(PedidoItem pi, Cor c, Tamanho t) {
        super();
        this.setPedidoItem(pi);
        this.setCor(c);
        this.setTamanho(t);
        this.setQuantidade(0);
    }

    public PedidoItemVariante(PedidoItem pi, Cor c) {
        super();
        this.setPedidoItem(pi);
        this.setCor(c);
        this.setQuantidade(0);
    }

    public PedidoItemVariante(PedidoItem pi, Tamanho t) {
        super();
        this.setPedidoItem(pi);
        this.setTamanho(t);
        this.setQuantidade(0);
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public PedidoItem getPedidoItem() {
        return pedidoItem;
    }

    public void setPedidoItem(PedidoItem pi) {
        this.pedidoItem = pi;
    }

    public String getCor() {
        return cor;
    }

    /**
     * Copies c's code; a null c throws instead of clearing the field.
     */
    public void setCor(Cor c) {
        this.cor = c.getCodigo();
    }

    public String getTamanho() {
        return tamanho;
    }

    public void setTamanho(Tamanho t) {
        this.tamanho = t.getCodigo();
    }

    public Integer getQuantidade() {
        return quantidade;
    }

    public void setQuantidade(Integer quantidade) {
        this.quantidade = quantidade;
    }

    public Double getValorInicial() {
        return valorInicial;
    }

    public String getValorInicialString() {
        return NumberUtil.numberToCurrencyString(this.getValorInicial());
    }

    public void setValorInicial(Double valorInicial) {
        this.valorInicial = valorInicial;
    }

    public Double getValorFinal() {
        return valorFinal;
    }

    public String getValorFinalString() {
        return NumberUtil.numberToCurrencyString(this.getValorFinal());
    }

    public void setValorFinal(Double valorFinal) {
        this.valorFinal = valorFinal;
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

    public static List<PedidoItemVariante> getAll() {
        return new Select().from(PedidoItemVariante.class).execute();
    }

    /**
     * Filters on the parent's row id, so the PedidoItem must be saved for any rows to match.
     */
    public static List<PedidoItemVariante> getByPedidoItem(PedidoItem p) {
        return new Select().from(PedidoItemVariante.class).where("pedido_item_id = ?", p.getId()).execute();
    }

    /**
     * The parent goes in as the PedidoItem object itself, not through its own getJSONObject. A
     * null field leaves its key out.
     */
    public JSONObject getJSONObject() throws JSONException {
        JSONObject obj = new JSONObject();

        obj.put("codigo", this.getCodigo());
        obj.put("pedidoItem", this.getPedidoItem());
        obj.put("cor", this.getCor());
        obj.put("tamanho", this.getTamanho());
        obj.put("quantidade", this.getQuantidade());
        obj.put("valorInicial", this.getValorInicial());
        obj.put("valorFinal", this.getValorFinal());
        obj.put("preco", this.getPreco());

        return obj;
    }

}
