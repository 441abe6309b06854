// Stand-in for the company's backend server (sync API, ERP PHP endpoints, files), for runs and tests; JDK only.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DeflaterOutputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Start: java stubs/server/SalestoolServer.java <seed.json> <workdir> [httpPort httpsPort]
 * (ports also from -Dserver.httpPort / -Dserver.httpsPort; defaults 80 and 443, bound to 127.0.0.1).
 * The HTTPS certificate is made with keytool into <workdir>/server.p12 (password changeit).
 * Received orders, customers, cashiers, locations, devices and tokens are kept in <workdir>/*.json;
 * the orders start from the seed's. A user's "config" overrides the seed's config for that user.
 */
@SuppressWarnings("unchecked")
public class SalestoolServer {

    static final String KEYSTORE_PASSWORD = "changeit";
    static final String[] HTTPS_HOSTS = {"verodistribuidora.stock-server.example", "verodistribuidora.vendas.example"};
    static final String PHP = "/API/android/salestool/connection_amazon/";

    static Map<String, Object> seed;
    static Path workDir;
    static List<Object> pedidos, clientes, caixas, localizacoes, dispositivos;
    static Map<String, Object> tokens;

    public static void main(String[] args) throws Exception {
        seed = obj(Json.parse(Files.readString(Path.of(args[0]))));
        workDir = Path.of(args[1]);
        Files.createDirectories(workDir);
        int httpPort = args.length > 2 ? Integer.parseInt(args[2]) : Integer.getInteger("server.httpPort", 80);
        int httpsPort = args.length > 3 ? Integer.parseInt(args[3]) : Integer.getInteger("server.httpsPort", 443);

        pedidos = carregar("orders");
        if (pedidos.isEmpty()) pedidos.addAll(lista("orders"));
        clientes = carregar("customers");
        caixas = carregar("cashiers");
        localizacoes = carregar("locations");
        dispositivos = carregar("devices");
        Path tokensFile = workDir.resolve("tokens.json");
        tokens = Files.exists(tokensFile) ? obj(Json.parse(Files.readString(tokensFile))) : new LinkedHashMap<>();

        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        for (HttpServer s : new HttpServer[]{http, https}) {
            s.createContext("/", SalestoolServer::handle);
            s.setExecutor(Executors.newFixedThreadPool(8));
            s.start();
        }
        System.out.println("server ready (http " + httpPort + ", https " + httpsPort + ")");
    }

    // ---------------------------------------------------------------- HTTP plumbing

    static class Req {
        String method, path, host;
        Map<String, String> query = new LinkedHashMap<>(), form = new LinkedHashMap<>();
        String body, authorization;
        Map<String, Object> user;

        String param(String k) {
            return form.containsKey(k) ? form.get(k) : query.get(k);
        }
    }

    static class Resp {
        int status;
        String type;
        byte[] body;

        Resp(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    static Resp json(int status, Object o) {
        return new Resp(status, "application/json; charset=utf-8", Json.write(o).getBytes(StandardCharsets.UTF_8));
    }

    static Resp json(Object o) {
        return json(200, o);
    }

    static Resp erro(int status, String message) {
        return json(status, map("error", true, "message", message));
    }

    static void handle(HttpExchange ex) throws IOException {
        Req r = new Req();
        Resp resp;
        try {
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getRawPath();
            r.host = ex.getRequestHeaders().getFirst("Host");
            r.authorization = ex.getRequestHeaders().getFirst("Authorization");
            r.query = parseForm(ex.getRequestURI().getRawQuery());
            try (InputStream in = ex.getRequestBody()) {
                r.body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.contains("x-www-form-urlencoded")) r.form = parseForm(r.body);
            synchronized (SalestoolServer.class) {
                resp = route(r);
            }
            if ("1".equals(r.query.get("zip")) && resp.status == 200 && resp.type.startsWith("application/json")) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                try (DeflaterOutputStream z = new DeflaterOutputStream(bos)) {
                    z.write(resp.body);
                }
                resp = new Resp(200, "application/octet-stream", bos.toByteArray());
            }
        } catch (Exception e) {
            e.printStackTrace();
            resp = erro(500, "Erro interno: " + e);
        }
        System.out.println(r.method + " " + r.host + r.path + " -> " + resp.status);
        ex.getResponseHeaders().set("Content-Type", resp.type);
        ex.sendResponseHeaders(resp.status, resp.body.length == 0 ? -1 : resp.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(resp.body);
        }
    }

    static Map<String, String> parseForm(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq);
            String v = eq < 0 ? "" : part.substring(eq + 1);
            m.put(decode(k), decode(v));
        }
        return m;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    static SSLContext sslContext() throws Exception {
        Path ks = workDir.resolve("server.p12");
        if (!Files.exists(ks)) {
            String san = "SAN=dns:" + String.join(",dns:", HTTPS_HOSTS);
            Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=" + HTTPS_HOSTS[0], "-ext", san, "-storetype", "PKCS12",
                    "-keystore", ks.toString(), "-storepass", KEYSTORE_PASSWORD, "-keypass", KEYSTORE_PASSWORD)
                    .inheritIO().start();
            if (p.waitFor() != 0) throw new IllegalStateException("keytool falhou");
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(ks.toFile())) {
            store.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, KEYSTORE_PASSWORD.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    // ---------------------------------------------------------------- routing

    static Resp route(Req r) throws Exception {
        String p = r.path;
        String post = r.method.equals("POST") ? "POST " : "";

        // Without token: login, device activation, files and the ERP's PHP endpoints
        if (p.equals("/api/user/auth")) return autenticar(r);
        if (p.equals("/api/device/sync")) return sincronizarDispositivo(r);
        if (p.startsWith("/api/data/product-image/")) return imagemProduto(find(lista("products"), "id", ultimo(p)), "png");
        if (p.startsWith("/integracao/image/")) return imagemProduto(find(lista("products"), "reference", ultimo(p).replaceAll("\\.jpg$", "")), "jpg");
        if (p.startsWith("/api/data/catalog-thumb/")) return thumbCatalogo(ultimo(p));
        if (p.startsWith("/api/data/catalog-file/")) return arquivoCatalogo(ultimo(p), r.query.get("catalog"));
        if (p.startsWith("/API/")) return php(r);

        r.user = usuarioDoToken(r);
        if (r.user == null) return json(401, map("error", "unauthorized", "message", "Token de acesso inválido ou ausente."));

        if (p.equals("/api/user/me")) return json(semSenhaSha(r.user));
        if (p.equals("/api/user/update-location")) return receberLocalizacao(r);
        if (p.equals("/api/financial-pending/index")) return paginaPendencias(r.query.get("customer"));
        if (p.startsWith("/api/custom/atual/report/")) return relatorio(ultimo(p), r);
        switch (post + p) {
            case "POST /api/order/send": case "POST /integracao/order": return receberPedido(r);
            case "POST /api/customer/send": case "POST /integracao/customer": return receberCliente(r);
            case "POST /api/cashier/send": case "POST /integracao/cashier": return receberCaixa(r);
        }
        if (p.startsWith("/api/data/") || p.startsWith("/integracao/")) {
            Object dados = dados(ultimo(p), r);
            if (dados != null) return json(dados);
        }
        return erro(404, "Recurso não encontrado: " + p);
    }

    static Object dados(String nome, Req r) throws IOException {
        switch (nome) {
            case "represented-company": return lista("representedCompanies");
            case "customer": return clientesDownload();
            case "color": return lista("colors");
            case "size": return lista("sizes");
            case "product": return produtosDownload(str(r.user.get("codFilial")));
            case "user": {
                List<Object> l = new ArrayList<>();
                for (Object u : lista("users")) l.add(semSenhaSha(obj(u)));
                return l;
            }
            case "financialpending": return pendenciasDownload(null);
            case "config": {
                Map<String, Object> c = new LinkedHashMap<>(obj(seed.get("config")));
                if (r.user.get("config") != null) c.putAll(obj(r.user.get("config")));
                Calendar amanha = Calendar.getInstance();
                amanha.add(Calendar.DAY_OF_MONTH, 1);
                amanha.set(Calendar.HOUR_OF_DAY, 0);
                amanha.set(Calendar.MINUTE, 0);
                amanha.set(Calendar.SECOND, 0);
                c.put("syncTaxation", map("date", fmt("yyyy-MM-dd HH:mm:ss", amanha.getTime())));
                return c;
            }
            case "stock": return estoqueDownload(r.param("id"));
            case "group": return lista("groups");
            case "filial": return lista("branches");
            case "filialvendedor": return lista("branchSellers");
            case "payment-method": return lista("paymentMethods");
            case "payment-condition": return lista("paymentConditions");
            case "catalog": return catalogosDownload();
            case "order": return pedidosDownload(r.user);
            case "order-classification": return lista("orderClassifications");
            case "order-type": return lista("orderTypes");
            case "price-list-v2": return lista("priceLists");
            case "order-customer-type": return lista("orderCustomerTypes");
            case "unit-amount": return lista("unitAmounts");
            case "product-customer-data": return historicoProduto(r.query.get("customer"), r.query.get("product"));
            case "all-product-customer-data": return historicoCliente(r.query.get("customer"));
            default: return null;
        }
    }

    static Resp php(Req r) throws Exception {
        String p = r.path;
        if (p.equals(PHP + "tributacaoFilter.php")) {
            List<String> ufs = aspas(r.query.get("filtro"));
            List<Object> l = new ArrayList<>();
            for (Object t : lista("taxation")) if (ufs.contains(str(obj(t).get("uf")))) l.add(t);
            return json(l);
        }
        if (p.equals(PHP + "GETTransportadora.php")) return json(lista("carriers"));
        if (p.equals(PHP + "GETTipoTransportadora.php")) return json(lista("carrierTypes"));
        if (p.equals(PHP + "curlValidateStock.php")) {
            List<Object> l = new ArrayList<>();
            for (String code : aspas(r.query.get("filtro"))) {
                Map<String, Object> prod = find(lista("products"), "code", code);
                if (prod != null) l.add(map("cod_produto", code, "stock", decimal(estoque(str(prod.get("id")), r.query.get("cod_filial")))));
            }
            return json(l);
        }
        if (p.equals("/API/android/app/connection_amazon/curlStockPrice.php") || p.equals("/API/android/vendas/connection_amazon/curlStockPrice.php")) {
            String filial = r.query.get("cod_filial");
            List<Object> l = new ArrayList<>();
            for (Object o : lista("stock")) {
                Map<String, Object> e = obj(o);
                Map<String, Object> prod = find(lista("products"), "id", str(e.get("product")));
                if (prod != null && (filial == null || filial.equals(str(e.get("warehouse")))))
                    l.add(map("cod_filial", e.get("warehouse"), "cod_produto", prod.get("code"), "stock", decimal(num(e.get("amount")))));
            }
            return json(l);
        }
        if (p.equals(PHP + "cep.php")) {
            String cep = digitos(r.param("cep"));
            Map<String, Object> c = find(lista("ceps"), "cep", cep);
            if (c == null) return json(map("status", "404", "message", "CEP não encontrado"));
            Map<String, Object> res = new LinkedHashMap<>(c);
            res.put("status", "200");
            res.put("message", "OK");
            return json(res);
        }
        if (p.equals(PHP + "cnpj.php")) {
            String cnpj = digitos(r.param("cnpj"));
            for (Object o : lista("companies")) {
                if (digitos(str(obj(o).get("cnpj"))).equals(cnpj)) {
                    Map<String, Object> res = new LinkedHashMap<>(obj(o));
                    res.put("status", "200");
                    res.put("message", "OK");
                    return json(res);
                }
            }
            return json(map("status", "404", "message", "CNPJ não encontrado"));
        }
        if (p.equals(PHP + "curlPagamentoCobrancaCliente.php")) {
            List<Object> l = new ArrayList<>();
            Map<String, Object> c = find(clientesDownload(), "reference", r.query.get("filtro"));
            if (c != null && c.get("paymentMethods") != null) {
                for (Object cod : (List<?>) c.get("paymentMethods")) {
                    Map<String, Object> fp = find(lista("paymentMethods"), "id", str(cod));
                    if (fp != null) l.add(map("cod", fp.get("id"), "nomeforma", fp.get("description")));
                }
            }
            return json(l);
        }
        return erro(404, "Recurso não encontrado: " + p);
    }

    // ---------------------------------------------------------------- auth and device

    static Resp autenticar(Req r) throws IOException {
        String a = r.authorization;
        if (a == null || !a.startsWith("Basic ")) return json(401, map("error", "invalid_client", "message", "Credenciais não informadas."));
        String cred = new String(Base64.getDecoder().decode(a.substring(6).trim()), StandardCharsets.UTF_8);
        int sep = cred.indexOf(':');
        Map<String, Object> u = find(lista("users"), "username", sep < 0 ? cred : cred.substring(0, sep));
        if (u == null || sep < 0 || !cred.substring(sep + 1).equalsIgnoreCase(str(u.get("sha256"))))
            return json(401, map("error", "invalid_grant", "message", "Usuário ou senha inválidos."));
        byte[] b = new byte[24];
        new SecureRandom().nextBytes(b);
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString(b);
        tokens.put(token, u.get("username"));
        salvar("tokens", tokens);
        return json(map("access_token", token, "token_type", "Bearer", "expires_in", 86400000L, "success", true));
    }

    static Map<String, Object> usuarioDoToken(Req r) {
        String token = r.query.get("access_token");
        if (r.authorization != null && r.authorization.startsWith("Bearer ")) token = r.authorization.substring(7).trim();
        if (token == null || !tokens.containsKey(token)) return null;
        return find(lista("users"), "username", str(tokens.get(token)));
    }

    static Map<String, Object> semSenhaSha(Map<String, Object> u) {
        Map<String, Object> m = new LinkedHashMap<>(u);
        m.remove("sha256");
        return m;
    }

    /** The device is registered and kept, and never authorized: activation stays with the company. */
    static Resp sincronizarDispositivo(Req r) throws IOException {
        String uuid = r.param("uuid");
        if (uuid == null || uuid.isEmpty()) return json(400, map("message", "Dispositivo sem identificação (uuid)."));
        Map<String, Object> d = find(dispositivos, "uuid", uuid);
        if (d == null) {
            d = map("id", (long) dispositivos.size() + 1, "uuid", uuid, "firstSeen", agora());
            dispositivos.add(d);
        }
        d.put("os", r.param("os"));
        d.put("model", r.param("model"));
        d.put("lastSeen", agora());
        salvar("devices", dispositivos);
        Map<String, Object> device = obj(seed.get("device"));
        return json(map("authorized", false, "id", d.get("id"),
                "warehouse", device.get("warehouse"), "warehouseDescription", device.get("warehouseDescription")));
    }

    // ---------------------------------------------------------------- downloads computed from the data

    static List<Object> clientesDownload() {
        List<Object> l = new ArrayList<>();
        for (Object o : lista("customers")) l.add(completarCliente(new LinkedHashMap<>(obj(o))));
        for (Object o : clientes) {
            Map<String, Object> c = obj(o);
            Map<String, Object> m = map("id", c.get("id"), "reference", c.get("id"), "name", c.get("nome"),
                    "companyName", c.get("nomeFantasia"), "customerType", c.get("tipo") != null ? c.get("tipo") : "pj",
                    "categoria", c.get("categoria"), "state", c.get("estado") != null ? c.get("estado") : c.get("uf"),
                    "contact", c.get("contato"), "documentNumber", c.get("documentoNacional"),
                    "secondaryDocumentNumber", c.get("documentoEstadual"), "zip", c.get("cep"), "address", c.get("endereco"),
                    "addressNumber", c.get("numero"), "addressComplement", c.get("complemento"), "neighbourhood", c.get("bairro"),
                    "city", c.get("cidade"), "phonePrimary", c.get("telefonePrincipal"), "phoneSecondary", c.get("telefoneSecundario"),
                    "email", c.get("email"), "info", c.get("obs"),
                    "latitude", c.get("latitude") == null ? null : str(c.get("latitude")),
                    "longitude", c.get("longitude") == null ? null : str(c.get("longitude")),
                    "active", true, "blocked", false, "representedCompanies", c.get("representadas"),
                    "priceList", c.get("listaPreco"));
            if (c.get("ramoAtividade") instanceof Number) m.put("ramoAtividade", c.get("ramoAtividade"));
            l.add(completarCliente(m));
        }
        return l;
    }

    /** pending: an open financial pendency; lastOrderDate: the newest order received for the customer. */
    static Map<String, Object> completarCliente(Map<String, Object> c) {
        boolean pendente = false;
        for (Object o : lista("financialPending")) {
            Map<String, Object> p = obj(o);
            if (str(p.get("customer")).equals(str(c.get("id"))) && !"pago".equalsIgnoreCase(str(p.get("status")))) pendente = true;
        }
        c.put("pending", pendente);
        for (Map<String, Object> ped : pedidosDoCliente(str(c.get("id")))) {
            String data = dataIso(str(ped.get("dataPedido")));
            if (c.get("lastOrderDate") == null || data.compareTo(str(c.get("lastOrderDate"))) > 0) c.put("lastOrderDate", data);
        }
        return c;
    }

    /** Each product carries its stock in the warehouse of the user's branch. */
    static List<Object> produtosDownload(String filial) {
        List<Object> l = new ArrayList<>();
        for (Object o : lista("products")) {
            Map<String, Object> p = new LinkedHashMap<>(obj(o));
            p.put("stock", estoque(str(p.get("id")), filial));
            l.add(p);
        }
        return l;
    }

    /** Amount of a product in one warehouse (branch), or in all of them when none is given. */
    static double estoque(String produtoId, String armazem) {
        if (armazem != null && (armazem.isEmpty() || armazem.equals("null"))) armazem = null;
        double total = 0;
        for (Object o : lista("stock")) {
            Map<String, Object> e = obj(o);
            if (str(e.get("product")).equals(produtoId) && (armazem == null || armazem.equals(str(e.get("warehouse")))))
                total += num(e.get("amount"));
        }
        return total;
    }

    static List<Object> estoqueDownload(String armazem) {
        List<Object> l = new ArrayList<>();
        for (Object o : lista("stock")) {
            Map<String, Object> e = obj(o);
            if (armazem == null || armazem.isEmpty() || armazem.equals(str(e.get("warehouse"))))
                l.add(map("warehouse_id", e.get("warehouse"), "product_id", e.get("product"), "amount", e.get("amount")));
        }
        return l;
    }

    static List<Object> pendenciasDownload(String cliente) {
        List<Object> l = new ArrayList<>();
        for (Object o : lista("financialPending")) {
            Map<String, Object> p = obj(o);
            if (cliente != null && !cliente.equals(str(p.get("customer")))) continue;
            Map<String, Object> u = find(lista("users"), "id", str(p.get("user")));
            Map<String, Object> c = find(clientesDownload(), "id", str(p.get("customer")));
            l.add(map("id", p.get("id"), "description", p.get("description"), "total", p.get("total"), "status", p.get("status"),
                    "date", map("date", p.get("date") + ".000000"),
                    "user", map("id", p.get("user"), "name", u == null ? null : u.get("name")),
                    "customer", map("id", p.get("customer"), "name", c == null ? null : c.get("name"),
                            "companyName", c == null ? null : c.get("companyName"),
                            "documentNumber", c == null ? null : c.get("documentNumber"))));
        }
        return l;
    }

    static List<Object> catalogosDownload() throws IOException {
        List<Object> l = new ArrayList<>();
        for (Object o : lista("catalogs")) {
            Map<String, Object> c = new LinkedHashMap<>(obj(o));
            if (c.get("catalogImages") != null) {
                List<Object> imagens = new ArrayList<>();
                for (Object i : (List<?>) c.get("catalogImages")) {
                    Map<String, Object> img = new LinkedHashMap<>(obj(i));
                    img.put("size", (long) png(str(img.get("file")), 600, 800).length);
                    imagens.add(img);
                }
                c.put("catalogImages", imagens);
            }
            l.add(c);
        }
        return l;
    }

    // ---------------------------------------------------------------- uploads

    /** An order gets an id (or keeps the one it has), its offline customer is registered, and both are kept. */
    static Resp receberPedido(Req r) throws IOException {
        Map<String, Object> p = obj(Json.parse(r.body));
        List<?> produtos = (List<?>) p.get("produtos");
        if (produtos == null || produtos.isEmpty()) return json(map("error", true, "message", "Pedido sem produtos."));
        Map<String, Object> cliente = p.get("cliente") == null ? new LinkedHashMap<>() : obj(p.get("cliente"));
        String clienteId = str(cliente.get("id"));
        if (clienteId.isEmpty()) {
            if (str(cliente.get("nome")).isEmpty() && str(cliente.get("razaoSocial")).isEmpty())
                return json(map("error", true, "message", "Pedido sem cliente."));
            clienteId = registrarCliente(new LinkedHashMap<>(cliente));
            cliente.put("id", clienteId);
            p.put("cliente", cliente);
        }
        Map<String, Object> existente = p.get("id") == null ? null : find(pedidos, "id", str(p.get("id")));
        if (existente != null) {
            pedidos.set(pedidos.indexOf(existente), p);
        } else {
            p.put("id", String.valueOf(proximoId(pedidos)));
            pedidos.add(p);
        }
        p.put("recebidoEm", agora());
        salvar("orders", pedidos);
        salvar("customers", clientes);
        return json(map("id", Long.parseLong(str(p.get("id"))), "customerId", clienteId));
    }

    static Resp receberCliente(Req r) throws IOException {
        Map<String, Object> c = obj(Json.parse(r.body));
        if (str(c.get("nome")).isEmpty() && str(c.get("razaoSocial")).isEmpty())
            return json(map("error", true, "message", "Nome do cliente não informado."));
        String id = registrarCliente(c);
        salvar("customers", clientes);
        return json(map("id", Long.parseLong(id)));
    }

    static String registrarCliente(Map<String, Object> c) {
        long max = proximoId(lista("customers"));
        c.put("id", String.valueOf(Math.max(max, proximoId(clientes))));
        c.put("recebidoEm", agora());
        clientes.add(c);
        return str(c.get("id"));
    }

    static Resp receberCaixa(Req r) throws IOException {
        Map<String, Object> c = obj(Json.parse(r.body));
        c.put("id", String.valueOf(proximoId(caixas)));
        c.put("recebidoEm", agora());
        caixas.add(c);
        salvar("cashiers", caixas);
        return json(map("id", Long.parseLong(str(c.get("id")))));
    }

    /** Each entry of "list" is "lat,lng,yyyy-MM-dd HH:mm:ss". */
    static Resp receberLocalizacao(Req r) throws IOException {
        Object l = Json.parse(r.param("list") == null ? "[]" : r.param("list"));
        int n = 0;
        for (Object o : (List<?>) l) {
            String[] f = str(o).split(",", 3);
            if (f.length < 3) return json(400, map("success", false, "message", "Localização inválida: " + o));
            localizacoes.add(map("user", r.param("user"), "latitude", Double.parseDouble(f[0]), "longitude", Double.parseDouble(f[1]),
                    "date", f[2], "recebidoEm", agora()));
            n++;
        }
        salvar("locations", localizacoes);
        return json(map("success", true, "count", (long) n));
    }

    // ---------------------------------------------------------------- orders back to the app, purchase history

    static List<Object> pedidosDownload(Map<String, Object> user) {
        List<Object> l = new ArrayList<>();
        for (Object o : pedidos) {
            Map<String, Object> p = obj(o);
            String usuario = str(p.get("usuario"));
            if (!usuario.isEmpty() && !usuario.equals(str(user.get("id"))) && !usuario.equals(str(user.get("sellerId")))) continue;
            Map<String, Object> cli = obj(p.get("cliente"));
            Map<String, Object> u = find(lista("users"), "id", usuario);
            List<Object> itens = new ArrayList<>();
            int n = 0;
            for (Object io : (List<?>) p.get("produtos")) {
                Map<String, Object> i = obj(io);
                Map<String, Object> prod = find(lista("products"), "id", str(i.get("codigo")));
                itens.add(map("id", p.get("id") + "-" + (++n), "product", i.get("codigo"),
                        "productName", prod == null ? null : prod.get("name"), "reference", i.get("referencia"),
                        "amount", i.get("quantidade"), "amountUnit", i.get("quantidadeUnidade"), "amountUnitCode", i.get("quantidadeUnidadeCodigo"),
                        "price", i.get("preco"), "subtotal", i.get("subtotal"), "discount", i.get("desconto"), "total", i.get("total"),
                        "obs", i.get("obs"), "icmsst", i.get("ICMSST"), "ipi", i.get("IPI"), "cost", i.get("cost"), "percIpi", i.get("percIpi")));
            }
            Map<String, Object> m = map("id", Long.parseLong(str(p.get("id"))), "code", p.get("id"), "type", p.get("tipo") != null ? p.get("tipo") : "p",
                    "userId", usuario.matches("\\d+") ? Long.parseLong(usuario) : null, "userName", u == null ? null : u.get("name"),
                    "orderDate", dataIso(str(p.get("dataPedido"))), "subtotal", p.get("subtotal"), "discount", p.get("desconto"),
                    "total", p.get("total"), "info", p.get("obs"), "warehouse", p.get("estoque"),
                    "warehouseDescription", descricao("branches", "cod_filial", p.get("estoque"), "nome_filial"),
                    "paymentMethod", p.get("formaPagamento"), "paymentMethodDescription", descricao("paymentMethods", "id", p.get("formaPagamento"), "description"),
                    "paymentCondition", p.get("condicaoPagamento"), "paymentConditionDescription", descricao("paymentConditions", "id", p.get("condicaoPagamento"), "description"),
                    "latitude", p.get("latitude"), "longitude", p.get("longitude"),
                    "orderType", p.get("tipoCustomizado"), "orderTypeDescription", descricao("orderTypes", "id", p.get("tipoCustomizado"), "description"),
                    "orderClassification", p.get("classificacao"), "orderClassificationDescription", descricao("orderClassifications", "id", p.get("classificacao"), "description"),
                    "orderCustomerType", p.get("pedidoClienteTipo"), "orderCustomerTypeDescription", descricao("orderCustomerTypes", "id", p.get("pedidoClienteTipo"), "description"),
                    "customer", cli.get("id"), "customerName", cli.get("nome"), "customerCity", cli.get("cidade"), "customerState", cli.get("estado"),
                    "rascunho", false, "shippingcompany", p.get("transportadora"), "typeshippingcompany", p.get("tipotransportadora"),
                    "date_delivery", str(p.get("data_entrega")).isEmpty() ? null : dataIso(str(p.get("data_entrega"))),
                    "statusorder", p.get("statusorder"), "orderProducts", itens);
            l.add(m);
        }
        return l;
    }

    static List<Map<String, Object>> pedidosDoCliente(String cliente) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Object o : pedidos) {
            Map<String, Object> p = obj(o);
            if (p.get("cliente") != null && str(obj(p.get("cliente")).get("id")).equals(cliente)) l.add(p);
        }
        l.sort(Comparator.comparing((Map<String, Object> p) -> dataIso(str(p.get("dataPedido")))).reversed());
        return l;
    }

    static List<Object> historicoProduto(String cliente, String produto) {
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> p : pedidosDoCliente(cliente)) {
            for (Object io : (List<?>) p.get("produtos")) {
                Map<String, Object> i = obj(io);
                if (str(i.get("codigo")).equals(produto))
                    l.add(map("orderDate", dataBr(str(p.get("dataPedido"))), "amount", quantidade(num(i.get("quantidade"))),
                            "price", dinheiro(num(i.get("preco"))), "total", dinheiro(num(i.get("total")))));
            }
        }
        return l;
    }

    /** Per product the customer bought: its purchases (newest first) and as suggestion their average amount. */
    static List<Object> historicoCliente(String cliente) {
        Map<String, List<Object>> porProduto = new LinkedHashMap<>();
        for (Map<String, Object> p : pedidosDoCliente(cliente)) {
            for (Object io : (List<?>) p.get("produtos")) {
                Map<String, Object> i = obj(io);
                porProduto.computeIfAbsent(str(i.get("codigo")), k -> new ArrayList<>())
                        .add(map("orderDate", dataBr(str(p.get("dataPedido"))), "amount", Math.round(num(i.get("quantidade")))));
            }
        }
        List<Object> l = new ArrayList<>();
        for (Map.Entry<String, List<Object>> e : porProduto.entrySet()) {
            if (!e.getKey().matches("\\d+")) continue;
            long soma = 0, n = 0;
            for (Object i : e.getValue()) {
                long a = (Long) obj(i).get("amount");
                soma += a;
                if (a > 0) n++;
            }
            l.add(map("product", Long.parseLong(e.getKey()), "items", e.getValue(), "sugestion", n > 0 ? soma / n : null, "stock", null));
        }
        return l;
    }

    // ---------------------------------------------------------------- HTML pages

    static Resp paginaPendencias(String cliente) {
        Map<String, Object> c = find(clientesDownload(), "id", cliente);
        if (c == null) return html(404, "Pendências financeiras", "<p>Cliente não encontrado.</p>");
        List<List<Object>> linhas = new ArrayList<>();
        double total = 0;
        for (Object o : pendenciasDownload(cliente)) {
            Map<String, Object> p = obj(o);
            linhas.add(Arrays.asList(p.get("id"), p.get("description"), dataBr(str(obj(p.get("date")).get("date"))), p.get("status"), dinheiro(num(p.get("total")))));
            if (!"pago".equalsIgnoreCase(str(p.get("status")))) total += num(p.get("total"));
        }
        return html(200, "Pendências financeiras", "<p>Cliente: " + esc(c.get("id") + " - " + c.get("name")) + "</p>"
                + tabela(List.of("Código", "Descrição", "Data", "Situação", "Valor"), linhas)
                + "<p>Total em aberto: " + dinheiro(total) + "</p>");
    }

    /** Debt reports list pendencies, client-cli1 the customer's record, user-credit-debit the cashiers, the others orders. */
    static Resp relatorio(String nome, Req r) {
        String cliente = r.query.get("customer");
        String ini = dataIso(r.query.getOrDefault("date_ini", "")), fim = dataIso(r.query.getOrDefault("date_end", ""));
        if (!fim.isEmpty()) fim = fim.substring(0, 10) + " 23:59:59";
        List<List<Object>> linhas = new ArrayList<>();
        List<String> colunas;
        if (nome.startsWith("client-debt")) {
            colunas = List.of("Código", "Descrição", "Data", "Situação", "Valor");
            for (Object o : pendenciasDownload(cliente)) {
                Map<String, Object> p = obj(o);
                String d = str(obj(p.get("date")).get("date")).substring(0, 19);
                if (entre(d, ini, fim)) linhas.add(Arrays.asList(p.get("id"), p.get("description"), dataBr(d), p.get("status"), dinheiro(num(p.get("total")))));
            }
        } else if (nome.equals("client-cli1")) {
            colunas = List.of("Código", "Nome", "Documento", "Cidade", "UF", "Pendente");
            String doc = digitos(r.query.get("cpf_cnpj"));
            for (Object o : clientesDownload()) {
                Map<String, Object> c = obj(o);
                if (!doc.isEmpty() && digitos(str(c.get("documentNumber"))).equals(doc))
                    linhas.add(Arrays.asList(c.get("id"), c.get("name"), c.get("documentNumber"), c.get("city"), c.get("state"), (Boolean) c.get("pending") ? "Sim" : "Não"));
            }
        } else if (nome.equals("user-credit-debit")) {
            colunas = List.of("Código", "Descrição", "Data", "Entradas", "Saídas", "Total");
            for (Object o : caixas) {
                Map<String, Object> c = obj(o);
                if (str(c.get("usuario")).equals(str(r.user.get("id"))))
                    linhas.add(Arrays.asList(c.get("id"), c.get("descricao"), dataBr(str(c.get("dataCaixa"))), dinheiro(num(c.get("totalEntrada"))),
                            dinheiro(num(c.get("totalSaida"))), dinheiro(num(c.get("total")))));
            }
        } else {
            colunas = List.of("Pedido", "Data", "Cliente", "Itens", "Total");
            if (r.query.get("days_before") != null) {
                Calendar desde = Calendar.getInstance();
                desde.add(Calendar.DAY_OF_MONTH, -Integer.parseInt(digitos(r.query.get("days_before")).isEmpty() ? "30" : digitos(r.query.get("days_before"))));
                ini = fmt("yyyy-MM-dd HH:mm:ss", desde.getTime());
            }
            for (Object o : pedidosDownload(r.user)) {
                Map<String, Object> p = obj(o);
                if ((cliente == null || cliente.equals(str(p.get("customer")))) && entre(str(p.get("orderDate")), ini, fim))
                    linhas.add(Arrays.asList(p.get("id"), dataBr(str(p.get("orderDate"))), p.get("customer") + " - " + p.get("customerName"),
                            (long) ((List<?>) p.get("orderProducts")).size(), dinheiro(num(p.get("total")))));
            }
        }
        String filtros = "";
        for (String k : List.of("customer", "cpf_cnpj", "date_ini", "date_end", "days_before"))
            if (r.query.get(k) != null) filtros += esc(k) + ": " + esc(r.query.get(k)) + " ";
        return html(200, "Relatório " + nome, "<p>Usuário: " + esc(str(r.user.get("name"))) + "</p><p>" + filtros + "</p>" + tabela(colunas, linhas));
    }

    static boolean entre(String data, String ini, String fim) {
        return (ini.isEmpty() || data.compareTo(ini) >= 0) && (fim.isEmpty() || data.compareTo(fim) <= 0);
    }

    static String tabela(List<String> colunas, List<List<Object>> linhas) {
        StringBuilder sb = new StringBuilder("<table border=\"1\"><tr>");
        for (String c : colunas) sb.append("<th>").append(esc(c)).append("</th>");
        sb.append("</tr>");
        for (List<Object> l : linhas) {
            sb.append("<tr>");
            for (Object v : l) sb.append("<td>").append(esc(v == null ? "" : v.toString())).append("</td>");
            sb.append("</tr>");
        }
        if (linhas.isEmpty()) sb.append("<tr><td colspan=\"").append(colunas.size()).append("\">Nenhum registro encontrado.</td></tr>");
        return sb.append("</table>").toString();
    }

    static Resp html(int status, String titulo, String corpo) {
        String s = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(titulo) + "</title></head><body><h1>"
                + esc(titulo) + "</h1>" + corpo + "</body></html>";
        return new Resp(status, "text/html; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------- images and catalog files

    static Resp imagemProduto(Map<String, Object> prod, String formato) throws IOException {
        if (prod == null || str(prod.get("image")).isEmpty()) return erro(404, "Imagem não encontrada.");
        BufferedImage img = desenho(str(prod.get("id")), 300, 300);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ImageIO.write(img, formato, bos);
        return new Resp(200, formato.equals("jpg") ? "image/jpeg" : "image/png", bos.toByteArray());
    }

    static Resp thumbCatalogo(String id) throws IOException {
        Map<String, Object> c = find(lista("catalogs"), "id", id);
        if (c == null) return erro(404, "Catálogo não encontrado.");
        return new Resp(200, "image/png", png("catalogo-" + id, 200, 260));
    }

    static Resp arquivoCatalogo(String arquivo, String catalogo) throws IOException {
        Map<String, Object> c = find(lista("catalogs"), "id", catalogo);
        if (c == null) return erro(404, "Catálogo não encontrado.");
        if ("pdf".equals(c.get("type")) && arquivo.equals(c.get("file")))
            return new Resp(200, "application/pdf", pdf(str(c.get("description"))));
        if (c.get("catalogImages") != null) {
            for (Object o : (List<?>) c.get("catalogImages")) {
                Map<String, Object> i = obj(o);
                if (arquivo.equals(i.get("file"))) return new Resp(200, "image/png", png(arquivo, 600, 800));
                if (arquivo.equals(i.get("thumb"))) return new Resp(200, "image/png", png(str(i.get("file")), 150, 200));
            }
        }
        return erro(404, "Arquivo não encontrado.");
    }

    /** A plain solid shape on white, its colour taken from the name so each picture is told apart. */
    static BufferedImage desenho(String nome, int w, int h) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, h);
        g.setColor(Color.getHSBColor((nome.hashCode() & 0xff) / 255f, 0.7f, 0.8f));
        g.fillOval(w / 8, h / 8, w * 3 / 4, h * 3 / 4);
        g.dispose();
        return img;
    }

    static byte[] png(String nome, int w, int h) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ImageIO.write(desenho(nome, w, h), "png", bos);
        return bos.toByteArray();
    }

    /** A one-page PDF with a coloured band and the catalog's title. */
    static byte[] pdf(String titulo) {
        String t = Normalizer.normalize(titulo, Normalizer.Form.NFD).replaceAll("[^\\x20-\\x7e]", "").replaceAll("([()\\\\])", "\\\\$1");
        String conteudo = "0.2 0.4 0.8 rg 50 620 495 160 re f BT /F1 28 Tf 60 560 Td (" + t + ") Tj ET";
        String[] objetos = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + conteudo.length() + " >>\nstream\n" + conteudo + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objetos.length; i++) {
            offsets.add(sb.length());
            sb.append(i + 1).append(" 0 obj\n").append(objetos[i]).append("\nendobj\n");
        }
        int xref = sb.length();
        sb.append("xref\n0 ").append(objetos.length + 1).append("\n0000000000 65535 f \n");
        for (int o : offsets) sb.append(String.format("%010d 00000 n \n", o));
        sb.append("trailer\n<< /Size ").append(objetos.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.US_ASCII);
    }

    // ---------------------------------------------------------------- data helpers

    static List<Object> lista(String secao) {
        Object o = seed.get(secao);
        return o == null ? new ArrayList<>() : (List<Object>) o;
    }

    static Map<String, Object> obj(Object o) {
        return (Map<String, Object>) o;
    }

    static Map<String, Object> find(List<Object> l, String chave, String valor) {
        if (valor == null) return null;
        for (Object o : l) if (valor.equals(str(obj(o).get(chave)))) return obj(o);
        return null;
    }

    static Object descricao(String secao, String chave, Object valor, String campo) {
        Map<String, Object> m = find(lista(secao), chave, valor == null ? null : str(valor));
        return m == null ? null : m.get(campo);
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String str(Object o) {
        if (o == null) return "";
        if (o instanceof Double && (Double) o == Math.rint((Double) o)) return String.valueOf(((Double) o).longValue());
        return o.toString();
    }

    static double num(Object o) {
        if (o instanceof Number) return ((Number) o).doubleValue();
        String s = str(o).replace(",", ".");
        return s.isEmpty() ? 0 : Double.parseDouble(s);
    }

    static long proximoId(List<Object> l) {
        long max = 0;
        for (Object o : l) {
            String id = str(obj(o).get("id"));
            if (id.matches("\\d+")) max = Math.max(max, Long.parseLong(id));
        }
        return max + 1;
    }

    /** The quoted values of an SQL-like filter such as uf='SP' or '1001','1002', read as data. */
    static List<String> aspas(String filtro) {
        List<String> l = new ArrayList<>();
        Matcher m = Pattern.compile("'([^']*)'").matcher(filtro == null ? "" : filtro);
        while (m.find()) l.add(m.group(1));
        return l;
    }

    static String digitos(String s) {
        return s == null ? "" : s.replaceAll("\\D", "");
    }

    static String decimal(double d) {
        return String.format(new Locale("pt", "BR"), "%.2f", d);
    }

    static String dinheiro(double d) {
        return String.format(new Locale("pt", "BR"), "%,.2f", d);
    }

    static String quantidade(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : decimal(d);
    }

    static String fmt(String padrao, Date d) {
        return new SimpleDateFormat(padrao).format(d);
    }

    static String agora() {
        return fmt("yyyy-MM-dd HH:mm:ss", new Date());
    }

    /** dd/MM/yyyy[ HH:mm:ss] or yyyy-MM-dd[ HH:mm:ss] to yyyy-MM-dd HH:mm:ss ("" when neither). */
    static String dataIso(String s) {
        Matcher br = Pattern.compile("(\\d{2})/(\\d{2})/(\\d{4})(?:\\s+(\\d{2}:\\d{2}(?::\\d{2})?))?").matcher(s);
        Matcher iso = Pattern.compile("(\\d{4})-(\\d{2})-(\\d{2})(?:[ T](\\d{2}:\\d{2}(?::\\d{2})?))?").matcher(s);
        String data, hora;
        if (br.lookingAt()) {
            data = br.group(3) + "-" + br.group(2) + "-" + br.group(1);
            hora = br.group(4);
        } else if (iso.lookingAt()) {
            data = iso.group(1) + "-" + iso.group(2) + "-" + iso.group(3);
            hora = iso.group(4);
        } else {
            return "";
        }
        if (hora == null) hora = "00:00:00";
        return data + " " + (hora.length() == 5 ? hora + ":00" : hora);
    }

    static String dataBr(String s) {
        String iso = dataIso(s);
        return iso.isEmpty() ? "" : iso.substring(8, 10) + "/" + iso.substring(5, 7) + "/" + iso.substring(0, 4);
    }

    static String ultimo(String path) {
        return decode(path.substring(path.lastIndexOf('/') + 1));
    }

    static List<Object> carregar(String nome) throws IOException {
        Path f = workDir.resolve(nome + ".json");
        return Files.exists(f) ? (List<Object>) Json.parse(Files.readString(f)) : new ArrayList<>();
    }

    static void salvar(String nome, Object dados) throws IOException {
        Files.writeString(workDir.resolve(nome + ".json"), Json.write(dados));
    }

    // ---------------------------------------------------------------- a small JSON reader and writer

    static class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String s) {
            Json j = new Json(s);
            Object v = j.valor();
            j.espacos();
            if (j.i != s.length()) throw j.erro();
            return v;
        }

        private IllegalArgumentException erro() {
            return new IllegalArgumentException("JSON inválido na posição " + i);
        }

        private void espacos() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        private char proximo() {
            espacos();
            if (i >= s.length()) throw erro();
            return s.charAt(i);
        }

        private void esperar(char c) {
            if (proximo() != c) throw erro();
            i++;
        }

        private Object valor() {
            char c = proximo();
            if (c == '{') {
                i++;
                Map<String, Object> m = new LinkedHashMap<>();
                if (proximo() == '}') {
                    i++;
                    return m;
                }
                do {
                    espacos();
                    String k = texto();
                    esperar(':');
                    m.put(k, valor());
                } while (separador('}'));
                return m;
            }
            if (c == '[') {
                i++;
                List<Object> l = new ArrayList<>();
                if (proximo() == ']') {
                    i++;
                    return l;
                }
                do {
                    l.add(valor());
                } while (separador(']'));
                return l;
            }
            if (c == '"') return texto();
            for (String lit : new String[]{"true", "false", "null"}) {
                if (s.startsWith(lit, i)) {
                    i += lit.length();
                    return lit.equals("null") ? null : Boolean.valueOf(lit);
                }
            }
            int ini = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(ini, i);
            if (n.isEmpty()) throw erro();
            return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
        }

        private boolean separador(char fim) {
            char c = proximo();
            i++;
            if (c == ',') return true;
            if (c == fim) return false;
            throw erro();
        }

        private String texto() {
            if (s.charAt(i) != '"') throw erro();
            StringBuilder sb = new StringBuilder();
            for (i++; s.charAt(i) != '"'; i++) {
                char c = s.charAt(i);
                if (c == '\\') {
                    c = s.charAt(++i);
                    switch (c) {
                        case 'n': sb.append('\n'); break;
                        case 't': sb.append('\t'); break;
                        case 'r': sb.append('\r'); break;
                        case 'b': sb.append('\b'); break;
                        case 'f': sb.append('\f'); break;
                        case 'u': sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; break;
                        default: sb.append(c);
                    }
                } else {
                    sb.append(c);
                }
            }
            i++;
            return sb.toString();
        }

        static String write(Object o) {
            StringBuilder sb = new StringBuilder();
            escrever(sb, o);
            return sb.toString();
        }

        private static void escrever(StringBuilder sb, Object o) {
            if (o == null) {
                sb.append("null");
            } else if (o instanceof Map) {
                sb.append('{');
                boolean primeiro = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                    if (!primeiro) sb.append(',');
                    primeiro = false;
                    escrever(sb, e.getKey().toString());
                    sb.append(':');
                    escrever(sb, e.getValue());
                }
                sb.append('}');
            } else if (o instanceof List) {
                sb.append('[');
                boolean primeiro = true;
                for (Object v : (List<?>) o) {
                    if (!primeiro) sb.append(',');
                    primeiro = false;
                    escrever(sb, v);
                }
                sb.append(']');
            } else if (o instanceof Number || o instanceof Boolean) {
                sb.append(o);
            } else {
                sb.append('"');
                for (char c : o.toString().toCharArray()) {
                    if (c == '"' || c == '\\') sb.append('\\').append(c);
                    else if (c == '\n') sb.append("\\n");
                    else if (c == '\r') sb.append("\\r");
                    else if (c == '\t') sb.append("\\t");
                    else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
                }
                sb.append('"');
            }
        }
    }
}
