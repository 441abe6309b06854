/*
 * Stores products in the ActiveAndroid table Produto and offers static queries over it. Rows come
 * from a server JSON object through the JSON constructor, or from queries that ActiveAndroid
 * fills. Group filters match group codes against the three hierarchy columns secao, grupo and
 * linha. Supplier filters use an inner join on RepresentadaProduto, and the stock variants first
 * fetch ProdutoEstoque rows and then load each product by codigo. Every query that takes a list
 * uses inClause, and its argument list must supply values in the same order and number as the
 * placeholders it builds.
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
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name="Produto")
public class Produto extends Model implements Serializable, Comparable<Produto> {

    private static final long serialVersionUID = 1L;

    /**
     * Business key used by findByCodigo; the stock queries pass ProdutoEstoque.getProdutoId here,
     * so it must hold the same value those rows carry.
     */
    @Column(name = "codigo", index = true)
    private String codigo; // ID

    @Column(name = "referencia", index = true)
    private String referencia;

    @Column(name = "reduzido", index = false)
    private String reduzido;

    /**
     * secao, grupo and linha hold group codes as text at three levels; the JSON constructor turns
     * integer codes into strings, e.g. 12 becomes "12", which is the form the IN queries compare
     * against.
     */
    @Column(name = "secao", index = false)
    private String secao;

    @Column(name = "grupo", index = false)
    private String grupo;

    @Column(name = "linha", index = false)
    private String linha;

    @Column(name = "nome", index = true)
    private String nome;

    @Column(name = "descricao", index = true)
    private String descricao;

    @Column(name = "quantidade_min")
    private Integer quantidadeMin;

    @Column(name = "preco", index = false)
    private Double preco;

    @Column(name = "preco_min", index = false)
    private Double precoMin;

    @Column(name = "preco_promocional", index = false)
    private Double precoPromocional;

    @Column(name = "preco_promocional_min", index = false)
    private Double precoPromocionalMin;

    /**
     * Stored in the column custo; the JSON constructor never fills it, so it stays null unless set
     * elsewhere, which getCostProdOu0 turns into 0.
     */
    @Column(name = "custo", index = false)
    private Double costProd;

    @Column(name = "unidade", index = false)
    private String unidade;

    @Column(name = "ativo", index = false)
    private Boolean ativo;

    @Column(name = "classificaValorPeso", index = false)
    private Boolean classificaValorPeso;

    @Column(name = "unidade_codigo_inicio", index = false)
    private String unidadeCodigoInicio;

    @Column(name = "codigoBarras", index = false)
    private String codigoBarras;

    @Column(name = "imagem", index = false)
    private String imagem;

    /**
     * Not filled by the JSON constructor; only getStockString and the setter touch it here.
     */
    @Column(name = "stock", index = false)
    private Double stock;

    @Column(name = "codFilial", index = false)
    private String codFilial;

    @Column(name = "cod_ref_trib", index = false)
    private String codRefTrib;

    @Column(name = "cod_produto_trib", index = false)
    private String codProdutoTrib;

    @Column(name = "code", index = false)
    private String code;


    /**
     * ActiveAndroid creates rows through this no-argument constructor when it loads query results.
     */
    public Produto(){
        super();
    }

    /**
     * Builds a product from one JSON object. Keys read with getString, getDouble or getBoolean
     * must be present and non-null, or JSONException is thrown. Keys guarded by isNull may be
     * absent or JSON null; their fields then stay null. quantidadeMin, costProd and stock are never
     * set here.
     */
    public Produto(JSONObject jsonObject) throws JSONException {
        super();
        setCodigo(jsonObject.getString("id"));
        setReferencia(jsonObject.getString("reference"));
        // reduzido is set to an empty string rather than left null, so a product built from JSON
        // never has a null reduzido.
        setReduzido("");

        if(!jsonObject.isNull("groupPrimary")) {
            // getInt throws JSONException if the value cannot be read as an int, so a present but
            // non-numeric group code fails the whole product.
            setSecao(String.valueOf(jsonObject.getInt("groupPrimary")));
        }
        if(!jsonObject.isNull("groupSecondary")) {
            setGrupo(String.valueOf(jsonObject.getInt("groupSecondary")));
        }
        if(!jsonObject.isNull("groupTertiary")) {
            setLinha(String.valueOf(jsonObject.getInt("groupTertiary")));
        }
        setImagem(jsonObject.getString("image"));

        setDescricao(jsonObject.getString("description"));
        setNome(jsonObject.getString("name"));
        setCodigoBarras(jsonObject.getString("barcode"));
        setPreco(jsonObject.getDouble("price"));
        setPrecoMin(jsonObject.getDouble("priceMin"));

        if(!jsonObject.isNull("pricePromotional")) {
            setPrecoPromocional(jsonObject.getDouble("pricePromotional"));
        }

        if(!jsonObject.isNull("pricePromotionalMin")) {
            setPrecoPromocionalMin(jsonObject.getDouble("pricePromotionalMin"));
        }

        setUnidade(jsonObject.getString("unit"));
        setAtivo(jsonObject.getBoolean("active"));

        if(!jsonObject.isNull("useValueWeight")) {
            setClassificaValorPeso(jsonObject.getBoolean("useValueWeight"));
        }

        if(!jsonObject.isNull("codeUnitPrimary")) {
            setUnidadeCodigoInicio(jsonObject.getString("codeUnitPrimary"));
        }

        if(!jsonObject.isNull("codFilial")) {
            setCodFilial(jsonObject.getString("codFilial"));
        }

        if(!jsonObject.isNull("code")) {
            setCode(jsonObject.getString("code"));
        }


        if(!jsonObject.isNull("codRefTrib")) {
            setCodRefTrib(jsonObject.getString("codRefTrib"));
        }

        if(!jsonObject.isNull("codProdutoTrib")) {
            setCodProdutoTrib(jsonObject.getString("codProdutoTrib"));
        }

    }

    public String getImagem() {
        return imagem;
    }
    public void setImagem(String imagem) { this.imagem = imagem; }

    public String getUnidade() {
        return unidade;
    }
    public void setUnidade(String unidade) {
        this.unidade = unidade;
    }

    public String getCodigo() {
        return codigo;
    }
    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getReferencia() {
        // Never returns null, so getImageUrl and getCodigoPresentation get an empty string instead
        // of the text "null" when no reference is stored.
        return (referencia == null) ? "" : referencia;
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

    public String getSecao() {
        return secao;
    }
    public void setSecao(String secao) {
        this.secao = secao;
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

    public String getNome() {
        return nome;
    }
    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getDescricao() {
        return descricao;
    }
    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public Integer getQuantidadeMin() {
        return quantidadeMin;
    }
    public void setQuantidadeMin(Integer quantidadeMin) {
        this.quantidadeMin = quantidadeMin;
    }

    public Double getPreco() {
        return preco;
    }
    public String getPrecoString(){
        return NumberUtil.numberToCurrencyString(getPreco());
    }
    public void setPreco(Double preco) {
        this.preco = preco;
    }

    public Double getPrecoMin() {
        return precoMin;
    }
    public void setPrecoMin(Double precoMin) {
        this.precoMin = precoMin;
    }

    public Double getPrecoPromocional() {
        return precoPromocional;
    }
    public String getPrecoPromocionalString(){
        return NumberUtil.numberToCurrencyString(getPrecoPromocional());
    }
    public void setPrecoPromocional(Double precoPromocional) {
        this.precoPromocional = precoPromocional;
    }

    public Double getPrecoPromocionalMin() {
        return precoPromocionalMin;
    }
    public void setPrecoPromocionalMin(Double precoPromocionalMin) {
        this.precoPromocionalMin = precoPromocionalMin;
    }

    public Double getCostProd() {
        return costProd;
    }

    /**
     * Cost for the margin sums, 0 when the server sent none.
     */
    public double getCostProdOu0() {
        return costProd != null ? costProd : 0.0;
    }
    public void setCostProd(Double costProd) {
        this.costProd = costProd;
    }

    public String getCodigoBarras() {
        return codigoBarras;
    }
    public void setCodigoBarras(String codigoBarras) {
        this.codigoBarras = codigoBarras;
    }

    public Boolean getAtivo() {
        return ativo;
    }
    public void setAtivo(Boolean ativo) {
        this.ativo = ativo;
    }

    public Boolean getClassificaValorPeso() {
        return classificaValorPeso;
    }
    public void setClassificaValorPeso(Boolean classificaValorPeso) {
        this.classificaValorPeso = classificaValorPeso;
    }

    public String getUnidadeCodigoInicio() {
        return unidadeCodigoInicio;
    }
    public void setUnidadeCodigoInicio(String unidadeCodigoInicio) {
        this.unidadeCodigoInicio = unidadeCodigoInicio;
    }

    public Double getStock() {
        return stock;
    }
    public String getStockString(){
        return NumberUtil.numberToString(getStock());
    }
    public void setStock(Double stock) {
        this.stock = stock;
    }

    public String getCodFilial() {
        return codFilial;
    }

    public void setCodFilial(String codFilial) {
        this.codFilial = codFilial;
    }

    public String getCodProdutoTrib() {
        return codProdutoTrib;
    }

    public void setCodProdutoTrib(String codProdutoTrib) {
        this.codProdutoTrib = codProdutoTrib;
    }

    public String getCodRefTrib() {
        return codRefTrib;
    }

    public void setCodRefTrib(String codRefTrib) {
        this.codRefTrib = codRefTrib;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Sorted by descricao ascending; also the fallback for the overloads given a null or empty
     * filter, and the source list for deleteAll.
     */
    public static List<Produto> getAll() {
        Log.e("PRODUTO", " SINCRONIZANDO PRODUTO");
        return new Select().from(Produto.class)
                .orderBy("descricao ASC")
                .execute();
    }

    public static List<Produto> getAll(Representada rep) {
        // A null rep falls back to the sorted full list; the joined branch has no orderBy, so its
        // order is whatever the database returns. The join links the product row id to rp.produto.
        return (rep == null) ? getAll() : new Select().from(Produto.class)
                .as("pro")
                .innerJoin(RepresentadaProduto.class)
                .as("rp")
                .on("pro.id = rp.produto")
                .where("rp.representada = ?", rep.getId())
                .execute();
    }

    /**
     * Loads only the listed columns. Every other field on the returned objects stays null, so they
     * should not be saved back.
     */
    public static List<Produto> getAllFast() {
        return new Select("id",
                "codigo",
                "code",
                "imagem",
                "descricao",
                "referencia",
                "grupo",
                "preco",
                "preco_min",
                "codigoBarras",
                "ativo",
                "nome")
                .from(Produto.class)
                .execute();
    }

    public static List<Produto> getAllFast(Representada rep) {
        // Columns carry the pro. prefix because the joined RepresentadaProduto table also has an
        // id column, and an unprefixed name would be ambiguous.
        return (rep == null) ? getAllFast() :  new Select("pro.id",
                "pro.codigo",
                "pro.code",
                "pro.imagem",
                "pro.descricao",
                "pro.referencia",
                "pro.grupo",
                "pro.preco",
                "pro.preco_min",
                "pro.codigoBarras",
                "pro.ativo",
                "pro.nome")
                .from(Produto.class)
                .as("pro")
                .innerJoin(RepresentadaProduto.class)
                .as("rp")
                .on("pro.id = rp.produto")
                .where("rp.representada = ?", rep.getId())
                .execute();
    }

    /**
     * executeSingle returns the first matching row or null, so callers such as getAllInStock check
     * for null.
     */
    public static Produto findByCodigo(String codigo) {
        Log.d("findByCodigo", "findByCodigo::::::::::::::::::::: "+codigo);
        return new Select().from(Produto.class)
                .where("codigo = ?", codigo)
                .executeSingle();
    }

    public static Produto findById(Long id) {
        Log.d("findById", "findById::::::::::::::::::::: "+id);
        return new Select().from(Produto.class)
                .where("id = ?", id)
                .executeSingle();
    }

    /**
     * Finds the product with this codigo only if its secao, grupo or linha matches one of the
     * group codes; a null or empty list ignores groups.
     */
    public static Produto findByCodigo(String codigo, List<Grupo> grupos) {
        Log.d("findByCodigoGru", "findByCodigoByGrupo::::::::::::::::::::: "+codigo);
        if (grupos == null){
            return findByCodigo(codigo);
        }
        if (grupos.size() <= 0) {
            return findByCodigo(codigo);
        }

        List<Object> codes = new ArrayList<>();
        for (int i=0; i< grupos.size(); i++ ) {
            Grupo g = grupos.get(i);
            codes.add(g.getCodigo());
        }

        // The same placeholder list is used three times, so codes are appended three times after
        // codigo; for groups A and B the clause has seven placeholders and args is [codigo, A, B,
        // A, B, A, B].
        String in = inClause(codes.size());

        List<Object> args = new ArrayList<>();
        args.add(codigo);
        args.addAll(codes);
        args.addAll(codes);
        args.addAll(codes);

        return new Select().from(Produto.class)
                .where("codigo = ? AND (secao IN " + in + " OR grupo IN " + in + " OR linha IN " + in + ")", args.toArray())
                .executeSingle();
    }

    public static Produto findByCode(String code) {
        Log.d("findByCode", "findByCode::::::::::::::::::::: "+code);
        return new Select().from(Produto.class)
                .where("code = ?", code)
                .executeSingle();
    }

    /**
     * Loads only the id column, so the result serves to test whether a barcode exists and to read
     * getId; every other field is null.
     */
    public static Produto findByBarcodeFast(String codigo) {
        return new Select("id")
                .from(Produto.class)
                .where("codigoBarras = ?", codigo)
                .executeSingle();
    }

    /**
     * First product by descricao whose image is neither NULL nor empty; NULL needs its own test
     * because imagem != '' is not true for NULL in SQL.
     */
    public static Produto getFirstWithImage() {
        return new Select().from(Produto.class)
                .where("imagem IS NOT NULL AND imagem != ''")
                .orderBy("descricao")
                .executeSingle();
    }

    /**
     * group is bound three times because one code is checked against each of the three hierarchy
     * columns.
     */
    public static Produto getFirstByGroupWithImage(String group) {
        return new Select().from(Produto.class)
                .where("imagem IS NOT NULL AND imagem != '' AND (secao = ? OR grupo = ? OR linha = ?)", group, group, group)
                .orderBy("descricao")
                .executeSingle();
    }

    public static List<Produto> findByFast(String descricao, String codigo, String referencia) {
        Log.e("ERR>find", "findByFast cod e ref... "+codigo+" ref.. "+referencia);
        // lower() applies only to the columns, so the LIKE tests match regardless of stored case
        // only when the terms are passed in lowercase; codigo must match exactly.
        return new Select().from(Produto.class)
                .where("lower(descricao) LIKE ? OR lower(referencia) LIKE ? OR codigo = ?", "%"+descricao+"%", "%"+referencia+"%", codigo)
                .execute();
    }

    /**
     * Returns products whose secao, grupo or linha is any of the listed group codes; null or empty
     * lists return every product.
     */
    public static List<Produto> getAll(List<Grupo> lista) {
        if (lista == null){
            return getAll();
        }
        if (lista.size() <= 0) {
            return getAll();
        }

        List<Object> codes = new ArrayList<>();
        for (int i=0; i< lista.size(); i++ ) {
            Grupo g = lista.get(i);
            codes.add(g.getCodigo());
        }

        String in = inClause(codes.size());

        List<Object> args = new ArrayList<>();
        args.addAll(codes);
        args.addAll(codes);
        args.addAll(codes);

        return new Select().from(Produto.class)
                .where("secao IN "+in+" OR grupo IN "+in+" OR linha IN "+in, args.toArray())
                .execute();
    }

    /**
     * filterByLevel true sorts groups by nivel into secao, grupo and subgrupo, the last stored in
     * linha, and joins the levels found with AND, so a product must match every level given. False
     * matches any code against any of the three columns with OR. filterByLevel is unboxed and each
     * getNivel has equals called on it, so neither may be null.
     */
    public static List<Produto> getAll(List<Grupo> lista, Boolean filterByLevel, Representada rep) {

        if ((lista == null) || (lista.size() <= 0)) {
            return getAll(rep);
        } else {
            StringBuilder sqlComp = new StringBuilder();
            List<Object> sqlArgs = new ArrayList<>();
            if(filterByLevel){
                Boolean hasOne = false;
                for (int j = 1; j <= 3; j++) {
                    List<Object> codes = new ArrayList<>();
                    Boolean find = false;
                    for (int i=0; i< lista.size(); i++ ) {
                        Grupo g = lista.get(i);
                        if ((j == 1 && g.getNivel().equals("secao"))
                                || (j == 2 && g.getNivel().equals("grupo"))
                                || (j == 3 && g.getNivel().equals("subgrupo"))) {
                            codes.add(g.getCodigo());
                            find = true;
                        }
                    }

                    // Built before the find test, so an empty level yields "()" but that string is
                    // only used when find is true.
                    String in = inClause(codes.size());
                    if(find){
                        String field = (j == 1) ? "secao" : (j == 2) ? "grupo" : "linha";

                        // With a rep the fragment follows rp.representada = ? and so opens with
                        // "AND ("; without one the first level starts the clause bare, and later
                        // levels join with " AND ". Example: secao S and grupos G1, G2 without rep
                        // give "secao IN (?) AND grupo IN (?,?)" with args [S, G1, G2].
                        if(!hasOne){
                            if(rep != null){
                                sqlComp.append("AND (");
                            }
                            hasOne = true;
                        } else {
                            sqlComp.append(" AND ");
                        }

                        // Columns are prefixed pro. only in the join, where both tables are in
                        // scope.
                        sqlComp.append((rep != null) ? "pro."+field+" IN "+in : field+" IN "+in);
                        sqlArgs.addAll(codes);
                    }
                }
                if(hasOne){
                    if(rep != null){
                        sqlComp.append(")");
                    }
                }
            } else {
                List<Object> codes = new ArrayList<>();
                for (int i=0; i< lista.size(); i++ ) {
                    Grupo g = lista.get(i);
                    codes.add(g.getCodigo());
                }

                String in = inClause(codes.size());

                if(rep != null){
                    // The parentheses keep the ORs inside the AND with rp.representada; without
                    // them any product in a listed group would match regardless of supplier.
                    sqlComp.append("AND (pro.secao IN "+in+" OR pro.grupo IN "+in+" OR pro.linha IN "+in+")");
                } else{
                    sqlComp.append("secao IN "+in+" OR grupo IN "+in+" OR linha IN "+in);
                }
                sqlArgs.addAll(codes);
                sqlArgs.addAll(codes);
                sqlArgs.addAll(codes);
            }

            Log.e("SQLB", "SQLB 1......."+sqlComp);

            if (rep != null) {
                List<Object> repArgs = new ArrayList<>();
                // The rep id fills the first placeholder, rp.representada = ?, so it goes before
                // the group codes.
                repArgs.add(rep.getId());
                repArgs.addAll(sqlArgs);
                // If no group matched any level, sqlComp is empty and this returns all products of
                // the rep, unsorted.
                return new Select().from(Produto.class)
                        .as("pro")
                        .innerJoin(RepresentadaProduto.class)
                        .as("rp")
                        .on("pro.id = rp.produto")
                        .where("rp.representada = ? "+sqlComp.toString(), repArgs.toArray())
                        .execute();
            }

            // An empty fragment, possible when no group had a known nivel, would give an empty
            // where clause, so the sorted full list is returned instead.
            return sqlComp.toString().isEmpty() ? getAll() : new Select().from(Produto.class)
                    .where(sqlComp.toString(), sqlArgs.toArray())
                    .orderBy("descricao ASC")
                    .execute();

        }

    }

    public static List<Produto> getAll(List<Grupo> lista, Representada rep) {
        // Uses the OR matching, where each group code may hit any of the three columns.
        return getAll(lista, false, rep);
    }

    /**
     * Each stock row costs one findByCodigo query; rows whose product is not stored locally are
     * skipped, and the result keeps the order of the stock rows.
     */
    public static List<Produto> getAllInStock(String estoque) {
        List<Produto> listaRetorno = new ArrayList<>();

        List<ProdutoEstoque> list = ProdutoEstoque.findAllWithStock(estoque);

        for(ProdutoEstoque e : list){
            Produto p =  findByCodigo(e.getProdutoId());
            if(p != null){
                listaRetorno.add(p);
            }
        }

        return listaRetorno;
    }

    public static List<Produto> getAllInStock(String estoque, Representada rep) {
        List<Produto> listaRetorno;

        if(rep == null){
            listaRetorno = getAllInStock(estoque);
        } else {
            listaRetorno = new ArrayList<>();

            List<ProdutoEstoque> list = ProdutoEstoque.findAllWithStock(estoque, rep);

            for(ProdutoEstoque e : list){
                Produto p =  findByCodigo(e.getProdutoId());
                if(p != null){
                    listaRetorno.add(p);
                }
            }
        }

        return listaRetorno;
    }

    /**
     * Goes through the group-aware findByCodigo, so stocked products outside the given groups come
     * back null and are dropped.
     */
    public static List<Produto> getAllInStock(String estoque, List<Grupo> grupos) {
        List<Produto> listaRetorno;

        if(grupos == null){
            listaRetorno = getAllInStock(estoque);
        } else if(grupos.size() <= 0){
            listaRetorno = getAllInStock(estoque);
        } else {
            listaRetorno = new ArrayList<>();

            List<ProdutoEstoque> list = ProdutoEstoque.findAllWithStock(estoque);

            for(ProdutoEstoque e : list){
                Produto p =  findByCodigo(e.getProdutoId(), grupos);
                if(p != null){
                    listaRetorno.add(p);
                }
            }
        }

        return listaRetorno;
    }

    /**
     * A null rep uses only the group filter, a null or empty group list only the rep filter, and
     * with both the rep-filtered stock rows are then checked against the groups.
     */
    public static List<Produto> getAllInStock(String estoque, List<Grupo> grupos, Representada rep) {
        List<Produto> listaRetorno;

        if(rep == null){
            listaRetorno = getAllInStock(estoque, grupos);
        } else if(grupos == null){
            listaRetorno = getAllInStock(estoque, rep);
        } else if (grupos.size() <= 0){
            listaRetorno = getAllInStock(estoque, rep);
        } else {
            listaRetorno = new ArrayList<>();

            List<ProdutoEstoque> list = ProdutoEstoque.findAllWithStock(estoque, rep);

            for(ProdutoEstoque e : list){
                Produto p =  findByCodigo(e.getProdutoId(), grupos);
                if(p != null){
                    listaRetorno.add(p);
                }
            }
        }

        return listaRetorno;
    }

    /**
     * Unlike getAll(rep), rep must be non-null here; the result has no defined order.
     */
    public static List<Produto> findByRepresentada(Representada rep) {
        return new Select().from(Produto.class)
                .as("pro")
                .innerJoin(RepresentadaProduto.class)
                .as("rp")
                .on("pro.id = rp.produto")
                .where("rp.representada = ?", rep.getId())
                .execute();
    }


    /**
     * NULL promotional prices are excluded because NULL > 0 is not true in SQL; a null rep
     * searches every product.
     */
    public static List<Produto> findByPromotion(Representada rep) {
        return (rep == null)
                ? new Select().from(Produto.class)
                .where("preco_promocional > 0")
                .execute()
                : new Select().from(Produto.class)
                .as("pro")
                .innerJoin(RepresentadaProduto.class)
                .as("rp")
                .on("pro.id = rp.produto")
                .where("pro.preco_promocional > 0 AND rp.representada = ?", rep.getId())
                .execute();

    }

    /**
     * type sets how many columns are searched: "secao" checks secao, "grupo" checks secao and
     * grupo, and anything else, null included, all three. For ["X", "Y"] with "grupo" the clause
     * is "secao IN (?,?) OR grupo IN (?,?)" with args [X, Y, X, Y]. lista must be non-null.
     */
    public static List<Produto> getAllByGroups(List<String> lista, String type) {

        String in = inClause(lista.size());

        int repeat = (type != null && type.equals("secao"))
                ? 1
                : (type != null && type.equals("grupo"))
                ? 2
                : 3;

        String query = (repeat == 1)
                ? "secao IN "+in
                : (repeat == 2)
                ? "secao IN "+in+" OR grupo IN "+in
                : "secao IN "+in+" OR grupo IN "+in+" OR linha IN "+in;

        List<Object> args = new ArrayList<>();
        for (int r = 0; r < repeat; r++) {
            args.addAll(lista);
        }

        return new Select().from(Produto.class)
                .where(query, args.toArray())
                .execute();

    }

    /**
     * Builds one placeholder per value, e.g. count 3 gives "(?,?,?)" and count 0 gives "()".
     */
    private static String inClause(int count) {
        StringBuilder builder = new StringBuilder("(");
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                builder.append(",");
            }
            builder.append("?");
        }
        return builder.append(")").toString();
    }

    /**
     * Loads only id, codigo and the three group columns; the other fields are null, so the rows
     * suit reading group membership only.
     */
    public static List<Produto> getAllGroups() {

        return new Select("id",
                "codigo",
                "secao",
                "grupo",
                "linha")
                .from(Produto.class)
                .where("id > 0")
                .execute();
    }

    /**
     * Deletes row by row through Model.delete, one statement per product, after loading the whole
     * table with getAll.
     */
    public static void deleteAll() {
        List<Produto> lista = getAll();

        if (lista.size() > 0) {
            for (Produto u : lista) {
                u.delete();
            }
        }
    }

    /**
     * Integration mode builds the image file name from the reference, otherwise the API path ends
     * in codigo; both start from the configured default host.
     */
    public String getImageUrl() {

        return (Preferences.integration())
                ? Preferences.getDefaultHost()+"/integracao/image/"+getReferencia()+".jpg"
                : Preferences.getDefaultHost()+"/api/data/product-image/"+getCodigo();
    }

    public String getCodigoPresentation() {

        // Integration mode shows the reference; otherwise it shows codigo.
        return (Preferences.integration()) ? getReferencia() : getCodigo();
    }

    @Override
    public int compareTo(Produto p) {
        // Case-sensitive String ordering by descricao; a null descricao on either product throws
        // NullPointerException.
        return this.getDescricao().compareTo(p.getDescricao());
    }
}
