/*
 * ApiServer: a stand-in for the app's backend (the real API server can't be reached), used by the
 * tests and the start. start() serves a fresh in-memory copy of /api_seed.json on 127.0.0.1 (a free
 * port) and sets the system property "comollego.api" to its base URL, which APIService uses as its
 * Retrofit endpoint. Every call of MyAPI is answered for real on that state, as HTTP 200 JSON
 * {"codigoerror":0,"error":"","data":...} with the keys of models/ and structures/; an error is
 * {"codigoerror":2 (1 for a search that finds nothing),"error":"<mensaje>","data":null}.
 * Unknown paths get HTTP 404.
 */
package gt.com.cs.comollego.stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.*;

public final class ApiServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final double NONE = -10000.0;      // "no location", as in SocialInfo/OfficeInfo
    private static final String NO_END = "01 Jan 2100";

    private final JsonObject db;
    private final HttpServer server;
    private final String url;
    private final Map<String, Integer> lastIds = new HashMap<String, Integer>();

    /** An answer with a non-zero codigoerror (404: no such path). */
    private static final class Fail extends RuntimeException {
        final int code;
        Fail(int code, String message) { super(message); this.code = code; }
    }

    private ApiServer() throws IOException {
        InputStream in = ApiServer.class.getResourceAsStream("/api_seed.json");
        if (in == null) throw new IOException("api_seed.json is not on the classpath");
        try {
            db = new JsonParser().parse(new InputStreamReader(in, "UTF-8")).getAsJsonObject();
        } finally {
            in.close();
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", new HttpHandler() {
            @Override public void handle(HttpExchange ex) throws IOException { serve(ex); }
        });
    }

    public static ApiServer start() {
        try {
            ApiServer s = new ApiServer();
            s.server.start();
            System.setProperty("comollego.api", s.url);
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String getUrl() { return url; }

    public void stop() {
        server.stop(0);
        if (url.equals(System.getProperty("comollego.api"))) System.clearProperty("comollego.api");
    }

    // ---- HTTP ----

    private synchronized void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if ("GET".equals(ex.getRequestMethod()) && "/logo.png".equals(path)) {
                InputStream in = ApiServer.class.getResourceAsStream("/logo.png");
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                in.close();
                send(ex, 200, "image/png", out.toByteArray());
                return;
            }
            JsonElement data = route(ex.getRequestMethod(), path, query(ex.getRequestURI().getRawQuery()));
            send(ex, 200, envelope(0, "", data));
        } catch (Fail f) {
            send(ex, f.code == 404 ? 404 : 200, envelope(f.code == 404 ? 2 : f.code, f.getMessage(), null));
        } catch (RuntimeException e) {
            send(ex, 500, envelope(2, "Error interno: " + e, null));
        }
    }

    private static JsonObject envelope(int code, String error, JsonElement data) {
        return obj("codigoerror", code, "error", error, "data", data);
    }

    private static void send(HttpExchange ex, int status, JsonObject body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(body).getBytes("UTF-8"));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<String, String>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            q.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return q;
    }

    private JsonElement route(String method, String p, Map<String, String> q) {
        if ("GET".equals(method)) {
            switch (p) {
                case "/registro": return registro(q);
                case "/login": return login(q);
                case "/loginfb": return loginFb(q);
                case "/paises": return db.get("paises");
                case "/busqueda": return busqueda(q);
                case "/comollegoempresa": return empresa(q);
                case "/comollegosocial": return social(q);
                case "/favorito": return favorito(q);
                case "/favoritos": return favoritos(q);
                case "/punto": return punto(q);
                case "/borrarpunto": return borrarPunto(q);
                case "/iap": return iap(q);
                case "/puntopagado": return puntoPagado(q);
                case "/actualizarpunto": return actualizarPunto(q);
                case "/puntos": return puntos(q);
                default: if (p.matches("/puntos/[^/]+/limpiar")) return limpiar(p.split("/")[2], q);
            }
        } else if ("DELETE".equals(method) && p.matches("/favoritos/[^/]+")) {
            return borrarFavorito(p.split("/")[2], q);
        }
        throw new Fail(404, "Ruta desconocida: " + p);
    }

    // ---- small helpers ----

    private static Fail fail(String message) { return new Fail(2, message); }

    private static String arg(Map<String, String> q, String key) {
        String v = q.get(key);
        return v == null ? "" : v.trim();
    }

    private static String s(JsonObject o, String key) { return o.get(key).getAsString(); }

    /** A JSON object from key, value, key, value... (null values stay, as JSON null). */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2)
            o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    private static JsonObject copy(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) o.add(k, from.get(k));
        return o;
    }

    private JsonArray list(String name) { return db.getAsJsonArray(name); }

    private JsonObject find(String list, String key, String value) {
        for (JsonElement e : list(list)) if (s(e.getAsJsonObject(), key).equals(value)) return e.getAsJsonObject();
        return null;
    }

    /** Case-insensitive; never matches an empty value (an unnamed point has no slug). */
    private JsonObject findIgnoreCase(String list, String key, String value) {
        for (JsonElement e : list(list))
            if (!value.isEmpty() && s(e.getAsJsonObject(), key).equalsIgnoreCase(value)) return e.getAsJsonObject();
        return null;
    }

    /** A new id, never reused after a delete. */
    private String nextId(String list, String key) {
        int max = lastIds.containsKey(list) ? lastIds.get(list) : 0;
        for (JsonElement e : list(list)) max = Math.max(max, Integer.parseInt(s(e.getAsJsonObject(), key)));
        lastIds.put(list, max + 1);
        return String.valueOf(max + 1);
    }

    private static String date(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(c.getTime());
    }

    private static double coord(Map<String, String> q, String key) {
        try {
            double d = Double.parseDouble(arg(q, key));
            return Double.isNaN(d) || Double.isInfinite(d) ? NONE : d;
        } catch (NumberFormatException e) {
            return NONE;
        }
    }

    private JsonObject user(Map<String, String> q) {
        String id = arg(q, "usuario");
        if (id.isEmpty()) throw fail("Debe iniciar sesión");
        JsonObject u = find("usuarios", "id", id);
        if (u == null) throw fail("El usuario no existe");
        return u;
    }

    private static JsonObject userOut(JsonObject u) { return copy(u, "id", "nombre", "email"); }

    private JsonObject newUser(String nombre, String email, String password, String facebookId) {
        JsonObject u = obj("id", nextId("usuarios", "id"), "nombre", nombre, "email", email,
                "password", password, "facebookid", facebookId);
        list("usuarios").add(u);
        return u;
    }

    private JsonObject company(String id) {
        JsonObject c = find("empresas", "empresaid", id);
        if (c == null) throw fail("La empresa no existe");
        return c;
    }

    private JsonObject point(String id) {
        JsonObject p = find("puntos", "slugid", id);
        if (p == null) throw fail("El punto no existe");
        return p;
    }

    /** The user's own point of that kind (paid or free), else an error. */
    private JsonObject ownPoint(JsonObject user, String id, boolean paid) {
        JsonObject p = find("puntos", "slugid", id);
        if (p == null || !s(p, "usuario").equals(s(user, "id")) || p.get("pagado").getAsBoolean() != paid)
            throw fail("El punto no existe");
        return p;
    }

    private void checkSlug(String slug, JsonObject self) {
        if (slug.isEmpty()) throw fail("Escriba el nombre del punto");
        JsonObject other = findIgnoreCase("puntos", "slug", slug);
        if (other != null && other != self) throw fail("El nombre \"" + slug + "\" ya está en uso");
    }

    private JsonObject newPoint(JsonObject user, boolean paid, String slug, String expiry, double lat, double lng) {
        list("puntos").add(obj("slugid", nextId("puntos", "slugid"), "usuario", s(user, "id"), "pagado", paid,
                "slug", slug, "descripcion", "", "password", "", "latitud", lat, "longitud", lng, "vencimiento", expiry));
        return obj("vencimiento", expiry, "slug", slug);
    }

    private JsonObject favorite(String userId, int companyId, String pointId) {
        for (JsonElement e : list("favoritos")) {
            JsonObject f = e.getAsJsonObject();
            if (s(f, "usuario").equals(userId) && f.get("empresaid").getAsInt() == companyId && s(f, "slugid").equals(pointId)) return f;
        }
        return null;
    }

    private void dropFavoritesOf(String pointId) {
        for (Iterator<JsonElement> it = list("favoritos").iterator(); it.hasNext(); )
            if (s(it.next().getAsJsonObject(), "slugid").equals(pointId)) it.remove();
    }

    // ---- the calls ----

    private JsonElement registro(Map<String, String> q) {
        String email = arg(q, "email"), nombre = arg(q, "nombre"), password = q.containsKey("password") ? q.get("password") : "";
        if (email.isEmpty() || password.isEmpty() || nombre.isEmpty()) throw fail("Complete el nombre, el correo y la contraseña");
        if (findIgnoreCase("usuarios", "email", email) != null) throw fail("El correo ya está registrado");
        return userOut(newUser(nombre, email, password, ""));
    }

    private JsonElement login(Map<String, String> q) {
        JsonObject u = findIgnoreCase("usuarios", "email", arg(q, "email"));
        String password = q.get("password");
        if (u == null || password == null || password.isEmpty() || !s(u, "password").equals(password))
            throw fail("Correo o contraseña incorrectos");
        return userOut(u);
    }

    private JsonElement loginFb(Map<String, String> q) {
        String fbId = arg(q, "facebookid"), email = arg(q, "email"), nombre = arg(q, "nombre");
        if (fbId.isEmpty()) throw fail("Falta el identificador de Facebook");
        JsonObject u = find("usuarios", "facebookid", fbId);
        if (u == null && !email.isEmpty()) u = findIgnoreCase("usuarios", "email", email);
        if (u == null) u = newUser(nombre.isEmpty() ? (email.isEmpty() ? "Usuario de Facebook" : email) : nombre, email, "", fbId);
        else if (s(u, "facebookid").isEmpty()) u.addProperty("facebookid", fbId);
        return userOut(u);
    }

    private JsonElement busqueda(Map<String, String> q) {
        String word = arg(q, "s");
        if (word.isEmpty()) throw fail("Escriba una palabra para buscar");
        JsonObject c = findIgnoreCase("empresas", "nombre", word), p = findIgnoreCase("puntos", "slug", word);
        if (c == null && p == null) throw new Fail(1, "No se encontró \"" + word + "\"");
        return c != null ? obj("id", s(c, "empresaid"), "tipo", "Empresa", "slug", s(c, "nombre"))
                : obj("id", s(p, "slugid"), "tipo", "Social", "slug", s(p, "slug"));
    }

    private JsonElement empresa(Map<String, String> q) {
        JsonObject c = company(arg(q, "id"));
        JsonObject info = new JsonObject();
        for (Map.Entry<String, JsonElement> e : c.entrySet()) if (!e.getKey().equals("secciones")) info.add(e.getKey(), e.getValue());
        if (s(c, "logo").startsWith("/")) info.addProperty("logo", url + s(c, "logo"));
        return obj("favorito", favorite(arg(q, "usuario"), c.get("empresaid").getAsInt(), "") != null ? 1 : 0,
                "empresa", info, "secciones", c.get("secciones"));
    }

    private JsonElement social(Map<String, String> q) {
        JsonObject p = point(arg(q, "id"));
        JsonObject o = copy(p, "slugid", "slug", "descripcion", "password", "latitud", "longitud");
        o.addProperty("favorito", favorite(arg(q, "usuario"), 0, s(p, "slugid")) != null ? 1 : 0);
        return o;
    }

    private JsonElement favorito(Map<String, String> q) {
        JsonObject u = user(q);
        int companyId = 0;
        String pointId = "";
        if (!arg(q, "empresaid").isEmpty()) companyId = company(arg(q, "empresaid")).get("empresaid").getAsInt();
        else if (!arg(q, "id").isEmpty()) pointId = s(point(arg(q, "id")), "slugid");
        else throw fail("Indique la empresa o el punto");
        JsonObject f = favorite(s(u, "id"), companyId, pointId);
        if (f != null) list("favoritos").remove(f);
        else list("favoritos").add(obj("favoritoid", nextId("favoritos", "favoritoid"), "usuario", s(u, "id"),
                "empresaid", companyId, "slugid", pointId));
        return obj("result", f == null ? 1 : 0);
    }

    private JsonElement favoritos(Map<String, String> q) {
        String userId = s(user(q), "id");
        JsonArray out = new JsonArray();
        for (JsonElement e : list("favoritos")) {
            JsonObject f = e.getAsJsonObject();
            JsonObject p = find("puntos", "slugid", s(f, "slugid"));
            if (!s(f, "usuario").equals(userId) || p == null) continue;
            out.add(obj("favoritoid", s(f, "favoritoid"), "slugid", s(p, "slugid"), "empresaid", 0, "slugidc", s(p, "slugid"),
                    "slug", obj("slugid", s(p, "slugid"), "slug", s(p, "slug"), "fecha", s(p, "vencimiento"))));
        }
        return out;
    }

    private JsonElement borrarFavorito(String id, Map<String, String> q) {
        JsonObject f = find("favoritos", "favoritoid", id);
        if (f == null || !s(f, "usuario").equals(s(user(q), "id"))) throw fail("El favorito no existe");
        list("favoritos").remove(f);
        return null;
    }

    private JsonElement punto(Map<String, String> q) {
        JsonObject u = user(q);
        for (JsonElement e : list("puntos")) {
            JsonObject p = e.getAsJsonObject();
            if (s(p, "usuario").equals(s(u, "id")) && !p.get("pagado").getAsBoolean()) throw fail("Ya tiene un punto gratis; bórrelo para crear otro");
        }
        checkSlug(arg(q, "slug"), null);
        return newPoint(u, false, arg(q, "slug"), date(30), coord(q, "latitud"), coord(q, "longitud"));
    }

    private JsonElement borrarPunto(Map<String, String> q) {
        JsonObject p = ownPoint(user(q), arg(q, "slugid"), false);
        list("puntos").remove(p);
        dropFavoritesOf(s(p, "slugid"));
        return null;
    }

    private JsonElement iap(Map<String, String> q) {
        JsonObject u = user(q);
        JsonElement days = db.getAsJsonObject("skus").get(arg(q, "identifier"));
        if (days == null) throw fail("Producto desconocido: " + arg(q, "identifier"));
        return newPoint(u, true, "", days.getAsInt() > 0 ? date(days.getAsInt()) : NO_END, NONE, NONE);
    }

    private JsonElement puntoPagado(Map<String, String> q) {
        JsonObject p = ownPoint(user(q), arg(q, "slugid"), true);
        checkSlug(arg(q, "slug"), p);
        p.addProperty("slug", arg(q, "slug"));
        p.addProperty("latitud", coord(q, "latitud"));
        p.addProperty("longitud", coord(q, "longitud"));
        return null;
    }

    private JsonElement limpiar(String id, Map<String, String> q) {
        JsonObject p = ownPoint(user(q), id, true);
        for (String k : new String[] {"slug", "password", "descripcion"}) p.addProperty(k, "");
        p.addProperty("latitud", NONE);
        p.addProperty("longitud", NONE);
        dropFavoritesOf(id);
        return null;
    }

    private JsonElement actualizarPunto(Map<String, String> q) {
        String field = arg(q, "campo");
        if (!field.equals("password") && !field.equals("descripcion")) throw fail("Campo no válido: " + field);
        JsonObject p = point(arg(q, "slugid"));
        p.addProperty(field, q.containsKey("valor") ? q.get("valor") : "");
        return null;
    }

    private JsonElement puntos(Map<String, String> q) {
        String userId = s(user(q), "id");
        JsonArray free = new JsonArray(), paid = new JsonArray();
        for (JsonElement e : list("puntos")) {
            JsonObject p = e.getAsJsonObject();
            if (!s(p, "usuario").equals(userId)) continue;
            (p.get("pagado").getAsBoolean() ? paid : free).add(copy(p, "slugid", "slug", "descripcion", "password", "vencimiento"));
        }
        return obj("Gratis", free, "Pagados", paid);
    }
}
