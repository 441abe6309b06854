/*
 * ActiveAndroid table of customers, with its queries and its upload form. Most lookups go through
 * the private find. It builds one SELECT aliased cli and adds the caller's condition in
 * parentheses. It can also keep only rows whose online is false, and inner-join
 * RepresentadaCliente to keep the customers linked to one company. The fast and advanced searches
 * differ only in the condition text they pass. getJSONObject turns a row and its linked companies
 * into the upload object. deleteAllOnline clears the downloaded rows and keeps the local ones.
 */
package com.alsatix.salestool.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Customer. codigo is the server's id; online is false until the customer is sent. The
 * represented companies it buys for are linked through RepresentadaCliente.
 */
@Table(name = "Cliente")
public class Cliente extends Model implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Indexed because findByCodigo looks rows up by this column.
     */
    @Column(name = "codigo", index = true)
    private String codigo;

    @Column(name = "nome")
    private String nome;

    @Column(name = "razaoSocial")
    private String razaoSocial;

    @Column(name = "nomeFantasia")
    private String nomeFantasia;

    @Column(name = "referencia")
    private String referencia;

    @Column(name = "tipoPessoa")
    private String tipoPessoa;

    /**
     * Indexed for findByDocNacional, which compares the stored text for exact equality, so the
     * formatting of the document must match.
     */
    @Column(name = "cnpj", index = true)
    private String cnpj;

    @Column(name = "ie")
    private String ie;

    @Column(name = "contato")
    private String contato;

    @Column(name = "email")
    private String email;

    @Column(name = "cep")
    private String cep;

    @Column(name = "endereco")
    private String endereco;

    @Column(name = "numero")
    private String numero;

    @Column(name = "complemento")
    private String complemento;

    @Column(name = "bairro")
    private String bairro;

    @Column(name = "cidade")
    private String cidade;

    @Column(name = "estado")
    private String estado;

    @Column(name = "uf")
    private String uf;

    @Column(name = "telefonePrincipal")
    private String telefonePrincipal;

    @Column(name = "telefoneSecundario")
    private String telefoneSecundario;

    @Column(name = "obs")
    private String obs;

    @Column(name = "categoria")
    private String categoria;

    @Column(name = "ramoAtividade")
    private Integer ramoAtividade;

    @Column(name = "condicaopgto")
    private String condicaopgto;

    @Column(name = "metodopgto")
    private String metodopgto;

    /**
     * Only a positive value is sent in the upload; null and 0 are left out.
     */
    @Column(name = "listaPreco")
    private Integer listaPreco;

    @Column(name = "desconto")
    private Double desconto;

    @Column(name = "latitude")
    private Double latitude;

    @Column(name = "longitude")
    private Double longitude;

    @Column(name = "ativo")
    private Boolean ativo;

    @Column(name = "bloqueado")
    private Boolean bloqueado;

    @Column(name = "pending")
    private Boolean pending;

    /**
     * Indexed for findByOnline and for the offline filter of find. A row whose online is null
     * matches neither online = true nor online = false.
     */
    @Column(name = "online", index = true)
    private Boolean online;

    @Column(name = "dataUltimaCompra")
    private Date dataUltimaCompra;

    public Cliente() {
        super();
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getRazaoSocial() {
        return razaoSocial;
    }

    public void setRazaoSocial(String razaoSocial) {
        this.razaoSocial = razaoSocial;
    }

    public String getNomeFantasia() {
        return nomeFantasia;
    }

    public void setNomeFantasia(String nomeFantasia) {
        this.nomeFantasia = nomeFantasia;
    }

    public String getReferencia() {
        return referencia;
    }

    public void setReferencia(String referencia) {
        this.referencia = referencia;
    }

    public String getTipoPessoa() {
        return tipoPessoa;
    }

    public void setTipoPessoa(String tipoPessoa) {
        this.tipoPessoa = tipoPessoa;
    }

    public String getCnpj() {
        return cnpj;
    }

    public void setCnpj(String cnpj) {
        this.cnpj = cnpj;
    }

    public String getIe() {
        return ie;
    }

    public void setIe(String ie) {
        this.ie = ie;
    }

    public String getContato() {
        return contato;
    }

    public void setContato(String contato) {
        this.contato = contato;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCep() {
        return cep;
    }

    public void setCep(String cep) {
        this.cep = cep;
    }

    public String getEndereco() {
        return endereco;
    }

    public void setEndereco(String endereco) {
        this.endereco = endereco;
    }

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public String getComplemento() {
        return complemento;
    }

    public void setComplemento(String complemento) {
        this.complemento = complemento;
    }

    public String getBairro() {
        return bairro;
    }

    public void setBairro(String bairro) {
        this.bairro = bairro;
    }

    public String getCidade() {
        return cidade;
    }

    public void setCidade(String cidade) {
        this.cidade = cidade;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public String getUf() {
        return uf;
    }

    public void setUf(String uf) {
        this.uf = uf;
    }

    public String getTelefonePrincipal() {
        return telefonePrincipal;
    }

    public void setTelefonePrincipal(String telefonePrincipal) {
        this.telefonePrincipal = telefonePrincipal;
    }

    public String getTelefoneSecundario() {
        return telefoneSecundario;
    }

    public void setTelefoneSecundario(String telefoneSecundario) {
        this.telefoneSecundario = telefoneSecundario;
    }

    public String getObs() {
        return obs;
    }

    public void setObs(String obs) {
        this.obs = obs;
    }

    public String getCategoria() {
        return categoria;
    }

    public void setCategoria(String categoria) {
        this.categoria = categoria;
    }

    public Integer getRamoAtividade() {
        return ramoAtividade;
    }

    public void setRamoAtividade(Integer ramoAtividade) {
        this.ramoAtividade = ramoAtividade;
    }

    public String getCondicaopgto() {
        return condicaopgto;
    }

    public void setCondicaopgto(String condicaopgto) {
        this.condicaopgto = condicaopgto;
    }

    public String getMetodopgto() {
        return metodopgto;
    }

    public void setMetodopgto(String metodopgto) {
        this.metodopgto = metodopgto;
    }

    public Integer getListaPreco() {
        return listaPreco;
    }

    public void setListaPreco(Integer listaPreco) {
        this.listaPreco = listaPreco;
    }

    public Double getDesconto() {
        return desconto;
    }

    public void setDesconto(Double desconto) {
        this.desconto = desconto;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Boolean getAtivo() {
        return ativo;
    }

    public void setAtivo(Boolean ativo) {
        this.ativo = ativo;
    }

    public Boolean getBloqueado() {
        return bloqueado;
    }

    public void setBloqueado(Boolean bloqueado) {
        this.bloqueado = bloqueado;
    }

    public Boolean getPending() {
        return pending;
    }

    public void setPending(Boolean pending) {
        this.pending = pending;
    }

    public Boolean getOnline() {
        return online;
    }

    public void setOnline(Boolean online) {
        this.online = online;
    }

    public Date getDataUltimaCompra() {
        return dataUltimaCompra;
    }

    public void setDataUltimaCompra(Date dataUltimaCompra) {
        this.dataUltimaCompra = dataUltimaCompra;
    }

    /**
     * Runs a fresh query on each call; nothing is cached on the customer.
     */
    public List<RepresentadaCliente> getRepresentadasCliente() {
        return RepresentadaCliente.find(this);
    }

    /**
     * Keeps the order of the links and adds one entry per link, so a company linked twice appears
     * twice.
     */
    public List<Representada> getRepresentadas() {
        List<Representada> lista = new ArrayList<>();
        for (RepresentadaCliente rc : getRepresentadasCliente()) {
            lista.add(rc.getRepresentada());
        }
        return lista;
    }

    /**
     * Null when the customer has no coordinates.
     */
    public LatLng getLatLng() {
        return (latitude != null && longitude != null) ? new LatLng(latitude, longitude) : null;
    }

    /**
     * The customer upload: the keys of the "cliente" object of Pedido.getJSONObject(), plus the
     * form's uf, contato, obs, categoria and ramoAtividade, so that they come back on the next
     * download.
     */
    public JSONObject getJSONObject() throws JSONException {
        // org.json's put removes the key when the value is null, so any null field, codigo
        // included, is simply absent from the object.
        JSONObject obj = new JSONObject();
        obj.put("id", getCodigo());
        obj.put("nome", getNome());
        obj.put("razaoSocial", getRazaoSocial());
        obj.put("nomeFantasia", getNomeFantasia());
        obj.put("documentoNacional", getCnpj());
        obj.put("documentoEstadual", getIe());
        obj.put("email", getEmail());
        obj.put("cep", getCep());
        obj.put("endereco", getEndereco());
        obj.put("numero", getNumero());
        obj.put("complemento", getComplemento());
        obj.put("bairro", getBairro());
        obj.put("cidade", getCidade());
        obj.put("estado", getEstado());
        obj.put("uf", getUf());
        obj.put("tipo", getTipoPessoa());
        obj.put("telefonePrincipal", getTelefonePrincipal());
        obj.put("telefoneSecundario", getTelefoneSecundario());
        obj.put("latitude", getLatitude());
        obj.put("longitude", getLongitude());
        obj.put("contato", getContato());
        obj.put("obs", getObs());
        obj.put("categoria", getCategoria());
        obj.put("ramoAtividade", getRamoAtividade());
        // Example: a listaPreco of 3 sends "listaPreco": 3, while 0 or null sends no key.
        if (getListaPreco() != null && getListaPreco() > 0) {
            obj.put("listaPreco", getListaPreco());
        }
        // Always present, as an empty array when the customer has no linked company. Each entry is
        // the company's codigo, not its local id.
        JSONArray arr = new JSONArray();
        for (Representada r : getRepresentadas()) {
            arr.put(r.getCodigo());
        }
        obj.put("representadas", arr);
        return obj;
    }

    /**
     * Looks the row up by its local ActiveAndroid id; executeSingle gives null when no row
     * matches.
     */
    public static Cliente findById(Long id) {
        return new Select().from(Cliente.class)
                .where("id = ?", id)
                .executeSingle();
    }

    /**
     * Gives null when no row has this codigo.
     */
    public static Cliente findByCodigo(String codigo) {
        return new Select().from(Cliente.class)
                .where("codigo = ?", codigo)
                .executeSingle();
    }

    /**
     * doc is compared with cnpj as stored, which holds the CPF or the CNPJ.
     */
    public static Cliente findByDocNacional(String doc) {
        return new Select().from(Cliente.class)
                .where("cnpj = ?", doc)
                .executeSingle();
    }

    public static List<Cliente> findByOnline(boolean online) {
        return new Select().from(Cliente.class)
                .where("online = ?", online)
                .execute();
    }

    public static List<Cliente> getAllFast() {
        return getAllFast(null);
    }

    /**
     * A null rep lists every customer ordered by name; otherwise only the customers linked to rep
     * are listed.
     */
    public static List<Cliente> getAllFast(Representada rep) {
        return find(null, false, rep);
    }

    /**
     * The same list, restricted to customers whose online is false.
     */
    public static List<Cliente> getAllFastOffline(Representada rep) {
        return find(null, true, rep);
    }

    /**
     * One row per uf, with only id and uf loaded.
     */
    public static List<Cliente> getAllFastState() {
        // Only id and uf are filled in, and the other getters return null on these rows. The
        // result works as a list of distinct states, with a null uf forming its own group.
        return new Select("id", "uf").from(Cliente.class).groupBy("uf").execute();
    }

    /**
     * The eight terms are passed in the order of the column array below, so swapping two arguments
     * searches the wrong columns.
     */
    public static List<Cliente> findByAdvancedSearch(String cpfCnpj, String nome, String razao, String contato, String rgIe, String cep, String cidade, String estado, Representada rep) {
        return findByAdvancedSearch(new String[]{cpfCnpj, nome, razao, contato, rgIe, cep, cidade, estado}, false, rep);
    }

    public static List<Cliente> findByAdvancedSearchOffline(String cpfCnpj, String nome, String razao, String contato, String rgIe, String cep, String cidade, String estado, Representada rep) {
        return findByAdvancedSearch(new String[]{cpfCnpj, nome, razao, contato, rgIe, cep, cidade, estado}, true, rep);
    }

    /**
     * A customer is kept when any non-empty term is contained in its column, ignoring case (OR, as
     * in Pedido.findByAdvancedSearch). No term finds nothing.
     */
    private static List<Cliente> findByAdvancedSearch(String[] termos, boolean offline, Representada rep) {
        // Position i of this array pairs with termos[i]: cnpj holds cpfCnpj and ie holds rgIe.
        String[] colunas = {"cnpj", "nome", "razaoSocial", "contato", "ie", "cep", "cidade", "estado"};
        StringBuilder where = new StringBuilder();
        List<Object> args = new ArrayList<>();
        for (int i = 0; i < colunas.length; i++) {
            // Every term must be non-null, since it is trimmed. A blank term is skipped instead of
            // matching everything.
            if (!termos[i].trim().isEmpty()) {
                where.append(where.length() == 0 ? "" : " OR ").append("lower(").append(colunas[i]).append(") LIKE ?");
                // Example: a nome of "  Silva " becomes the argument "%silva%", matched against
                // lower(nome). Both "DA SILVA" and "silvana" qualify.
                args.add("%" + termos[i].toLowerCase().trim() + "%");
            }
        }
        // With all terms blank, no query runs and an empty list comes back. By contrast, find with
        // a null condition returns every customer.
        return where.length() == 0 ? new ArrayList<Cliente>() : find(where.toString(), offline, rep, args.toArray());
    }

    public static List<Cliente> findByFast(String nome, String codigo) {
        return findByFast(nome, codigo, null);
    }

    /**
     * nome is contained in nome, razaoSocial or nomeFantasia, ignoring case; codigo is contained in
     * referencia or cnpj, or equals codigo.
     */
    public static List<Cliente> findByFast(String nome, String codigo, Representada rep) {
        // Both nome and codigo must be non-null. Example: nome "Ana" and codigo "12" bind "%ana%"
        // three times, then "%12%" for lower(referencia) and for cnpj, then "12" for an exact
        // codigo. A row matching any one of the six conditions is returned.
        String like = "%" + nome.toLowerCase() + "%";
        return find("lower(nome) LIKE ? OR lower(razaoSocial) LIKE ? OR lower(nomeFantasia) LIKE ? OR lower(referencia) LIKE ? OR cnpj LIKE ? OR codigo = ?",
                false, rep, like, like, like, "%" + codigo.toLowerCase() + "%", "%" + codigo + "%", codigo);
    }

    /**
     * Customers matching where (all when null), only those not yet sent when offline, and only
     * those linked to rep when rep is not null, ordered by nome.
     */
    private static List<Cliente> find(String where, boolean offline, Representada rep, Object... args) {
        // The alias cli lets the join condition and the ordering name the customer's columns apart
        // from RepresentadaCliente's own columns, such as id.
        From from = new Select().from(Cliente.class).as("cli");
        if (where != null) {
            // The parentheses keep the caller's OR terms together. The online and company
            // conditions added later, joined by AND, then apply to all of the terms instead of
            // only the last one.
            from.where("(" + where + ")", args);
        }
        if (offline) {
            from.where("cli.online = ?", false);
        }
        if (rep != null) {
            // The join has no placeholders, so the bound arguments follow the order of the where
            // calls: the caller's args, then false, then rep's id.
            from.innerJoin(RepresentadaCliente.class).as("rc").on("cli.id = rc.cliente")
                    .where("rc.representada = ?", rep.getId());
        }
        return from.orderBy("cli.nome ASC").execute();
    }

    /**
     * Deletes the customers that came from the server and keeps those not yet sent.
     */
    public static void deleteAllOnline() {
        // Customers whose online is false or null remain. Each row is deleted with its own
        // statement.
        List<Cliente> lista = findByOnline(true);
        for (Cliente c : lista) {
            c.delete();
        }
    }

}
