package com.alsatix.salestool.activity;

import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.EditText;
import com.alsatix.salestool.entity.Cliente;
import com.alsatix.salestool.entity.ListaPrecoProduto;
import com.alsatix.salestool.entity.Produto;
import com.alsatix.salestool.entity.Tributacao;
import com.alsatix.salestool.entity.UnidadeQuantidade;
import com.alsatix.salestool.util.SimpleAlert;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("all")
public class ProdutosActivity extends AppCompatActivity {

    private Cliente cliente;

    private List<ListaPrecoProduto> priceListProducts;

    private UnidadeQuantidade uq;        // Unidade Quantidade Produto

    private Tributacao trib;

    private static final Map<String, Integer> CODIGO_PRECO_MAP = new HashMap<>();


    private Double calculaTributQuantidade(Produto p, Double valorUnitario, Double desconto){

        // This overwrites the trib field on every call, as a side effect.
        trib = Tributacao.findByTributProduct(p.getCode(), p.getCodProdutoTrib(), p.getCodRefTrib(),cliente.getUf(), cliente.getCategoria());
        Log.e("CHAMADA","6 - CHAMADA L4376");
        Double valorLiquido = valorUnitario;
        if (trib != null) {
            Double baseCalculo = this.baseCalculo(1.0, valorUnitario, 0.0);
            Double valorIcms = this.calculoIcms(trib.getPercICMS(), baseCalculo);
            Double valorIpi = this.calculoIpi(trib.getPercIPI(), baseCalculo);
            Double valorIcmsSt = this.calculoIcmsSt(baseCalculo, valorIcms, valorIpi, trib.getPercMVA(), trib.getPercICMSDest());

            // Only IPI and ICMS-ST are added to the unit value. ICMS is computed only as an input
            // to ICMS-ST. With no tax rule, the unit value comes back unchanged.
            valorLiquido = valorLiquido + valorIpi + valorIcmsSt;
        }

        return valorLiquido;
    }



    private Double getValorProdutoListaPreco(String codProdut){
        Double valorListPrice = 0.0;
        if(priceListProducts != null){
            for(ListaPrecoProduto lpp : priceListProducts){
                // The loop never breaks, so the last matching entry with a non-NaN price wins. No
                // match or a null list gives 0.0.
                if(lpp.getProduto().getCodigo().equals(codProdut) && !lpp.getPreco().isNaN()){
                    valorListPrice = lpp.getPreco();
                }
            }
        }
        return valorListPrice;
    }

    private Double getValorProdutoCustoListaPreco(String codProdut){
        Double custProd = 0.0;
        for(ListaPrecoProduto lpp : priceListProducts){
            // This matches like getValorProdutoListaPreco and returns the product cost of the last
            // match, or 0.0.
            if(lpp.getProduto().getCodigo().equals(codProdut) && !lpp.getPreco().isNaN()){
                custProd = lpp.getProduto().getCostProd();
            }
        }
        return custProd;
    }

    private Double calculoMix(Double custProd, Double qtidadeProd, Double valorLiquido, Double valorImposto){
        Double mixProduto = 0.0;
        Double bc = 0.0;

        mixProduto = (1 - ((custProd*qtidadeProd) - valorImposto)/(baseCalculo(qtidadeProd, valorLiquido, 0.0))) * 100;

        return mixProduto;
    }

    private Double calculoTotalMix(Double totalCusto, Double totalValorLiquido){
        Double mixProduto = 0.0;
        // A cost of 60 against a net total of 100 gives a 40% mix.
        mixProduto = (1 - (totalCusto/totalValorLiquido)) * 100;
        return mixProduto;
    }

    private Double calculoPercDesconto(Double valorListPrice, Double valorLiquido){
        Double percDesconto = 0.0;

        if(valorListPrice > 0 && !valorListPrice.toString().isEmpty() && valorListPrice != null){
            if(valorLiquido <= valorListPrice) {
                // A list price of 50 and a net value of 40 give 20%. A net value above the list
                // price leaves 0.
                percDesconto = ((valorListPrice - valorLiquido) / valorListPrice) * 100;
            }
        }

        return percDesconto;
    }

    private Double calculoMediaDesconto(Double totalTabelaPreco, Double totalValorLiquido){
        Double mediaDescontoPerc = 0.0;

        // A table total of 200 and a net total of 150 give 25%. The result is 0 unless the table
        // total is higher.
        if(totalTabelaPreco > 0 &&  totalTabelaPreco > totalValorLiquido){
            mediaDescontoPerc = ((totalTabelaPreco - totalValorLiquido) / totalTabelaPreco) * 100;
        }

        return mediaDescontoPerc;
    }

    private Double calculoValorDesconto(Double percDesconto, Double totalTabelaPreco){
        Double domValorDesc = 0.0;

        // 25% of 200 gives 50.
        domValorDesc = totalTabelaPreco * (percDesconto/100);

        return domValorDesc;
    }

    private boolean isNullObject(Object object){
        return  object == null;
    }

    public static List<ListaPrecoProduto> reverse(List<ListaPrecoProduto> list) {
        // This sorts the caller's list in place by natural order and returns the same list.
        Collections.sort(list);
        return list;
    }

    private void verifyQtdeAndStock(EditText tfQtd, Produto p, UnidadeQuantidade u){

        // The typed quantity is scaled by the uq field, not by u. Non-numeric text throws
        // NumberFormatException.
        if(Double.parseDouble(tfQtd.getText().toString())*uq.getQuantidade() > p.getStock()){
            SimpleAlert.showSimpleAlert(this,"Atenção","Valor digitado maior do que o saldo em Estoque.","Continuar");
            tfQtd.setText("1.00");
        }

    }


    /**
     * Unmapped codes give 0.
     */
    public static int obterCodigoPreco(String codLista) {
        if(CODIGO_PRECO_MAP.containsKey(codLista)){
            return CODIGO_PRECO_MAP.get(codLista);
        } else {
            return 0;
        }
    }

    public String setListaParametro(String codFilial) {
        String code = "";
        // Branches 100, 200 and 210 map to 1 to 3, and any other maps to 4. A null codFilial
        // throws NullPointerException.
        switch (codFilial) {
            case "100":
                code = "1";
                break;
            case "200":
                code = "2";
                break;
            case "210":
                code = "3";
                break;
            default:
                code = "4";
                break;
        }
        return code;
    }


}
