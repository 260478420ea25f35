/*
 * Serves the app's shop endpoints over the JDK's HttpServer on a cached thread pool, answering
 * from a local JSON catalogue that handle rereads for every request; the constructor reads it once
 * so that a missing or broken file fails at start. Before dispatching by path, handle rewrites
 * relative paths under URL-like keys into absolute URLs built from the Host header, and it answers
 * 500 when a RuntimeException or IOException escapes. Checkout checks each cart line against its
 * variant and stock, adding up quantities per variant, then returns the invoice URL and one
 * cart/add entry per line, all sharing a fresh checkout id. Each cart/add post appends an HTML row
 * to the cookie's session, a new checkout id clearing earlier rows, and invoice renders those
 * rows. The sessions map is shared across handler threads, and every access to it holds its own
 * lock.
 */
package com.solberix.shopserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

/**
 * Stand-in for the shop's server, run on this machine. It answers the app's endpoints (shopmeta,
 * shopdata, product, checkout, cart/add, invoice, images) from a catalogue data file that is read
 * again on every request, and keeps each caller's cart lines in memory under its "session" cookie.
 * Relative paths in the data file are answered as absolute URLs built from the request's Host.
 */
public class ShopServer {

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final String JSON_TYPE = "application/json; charset=utf-8";
    private static final String[] META_PARTS = {"contact", "social", "plugins", "customs"};
    /** Keys whose string values (or arrays of strings) are paths made absolute on the way out. */
    private static final Set<String> URL_KEYS = new HashSet<>(Arrays.asList(
            "image", "images", "share_url", "banner_url", "applogo", "url"));
    /** Fields a catalogue_summary product leaves out of /shopdata; /product sends them. */
    private static final String[] DETAIL_KEYS = {"description", "images", "attribute_groups", "options", "variants"};

    private final HttpServer server;
    private final ExecutorService executor;
    private final File dataFile;
    private final File imageDir;
    private final SecureRandom random = new SecureRandom();
    /** Session id to cart; every access holds the map's lock. */
    private final Map<String, Session> sessions = new HashMap<>();

    /** A caller's cart: the invoice rows of the lines posted for its latest checkout, and their total. */
    private static final class Session {
        String checkout = "";
        final StringBuilder rows = new StringBuilder();
        BigDecimal total = BigDecimal.ZERO;
    }

    private ShopServer(int port, File dataFile) throws IOException {
        this.dataFile = dataFile;
        this.imageDir = new File(dataFile.getAbsoluteFile().getParentFile(), "images");
        readShop(); // fail at start when the data file is missing or broken
        server = HttpServer.create(new InetSocketAddress(port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts serving dataFile on port (0 picks any free port). */
    public static ShopServer start(int port, File dataFile) throws IOException {
        return new ShopServer(port, dataFile);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Arguments: [port] [dataFile]; defaults 8089 and stubs/shop/catalogue.json. Serves until killed. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        File data = new File(args.length > 1 ? args[1] : "stubs/shop/catalogue.json");
        ShopServer shop = start(port, data);
        System.out.println("Shop server stand-in on port " + shop.getPort() + ", data " + data);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host == null ? "localhost:" + getPort() : host) + "/";
            Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
            JsonObject shop = absolute(readShop(), base, false).getAsJsonObject();
            if (query == null) {
                sendText(ex, 400, "text/plain", "Bad request");
            } else if (path.startsWith("/images/")) {
                serveImage(ex, path.substring("/images/".length()));
            } else if (path.equals("/invoice")) {
                sendText(ex, 200, "text/html; charset=utf-8", invoice(sessionId(ex)));
            } else if (path.equals("/cart/add") && "POST".equals(ex.getRequestMethod())) {
                cartAdd(ex, shop, query.get("checkout"));
            } else if (path.equals("/shopmeta")) {
                JsonObject sent = parse(query.get("payload"), JsonObject.class);
                sendText(ex, 200, JSON_TYPE, GSON.toJson(shopMeta(shop, sent)));
            } else if (path.equals("/shopdata")) {
                ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                try (GZIPOutputStream zip = new GZIPOutputStream(zipped)) {
                    zip.write(GSON.toJson(shopData(shop, query.get("hash"))).getBytes(StandardCharsets.UTF_8));
                }
                send(ex, 200, JSON_TYPE, zipped.toByteArray(), true);
            } else if (path.equals("/product")) {
                JsonObject sent = parse(query.get("payload"), JsonObject.class);
                sendText(ex, 200, JSON_TYPE, GSON.toJson(product(shop, sent)));
            } else if (path.equals("/checkout")) {
                JsonArray cart = parse(query.get("payload"), JsonArray.class);
                sendText(ex, 200, JSON_TYPE, GSON.toJson(checkout(shop, cart, base)));
            } else {
                sendText(ex, 404, "text/plain", "Not found");
            }
        } catch (RuntimeException | IOException e) {
            System.out.println("Shop server: " + ex.getRequestURI() + " failed: " + e);
            sendText(ex, 500, "text/plain", "Server error");
        } finally {
            ex.close();
        }
    }

    /** Store settings; metadata is left out when all four hashes the caller sent are current. */
    private static JsonObject shopMeta(JsonObject shop, JsonObject sent) {
        JsonObject answer = json("success", true);
        JsonObject metadata = new JsonObject();
        boolean current = true;
        for (String part : META_PARTS) {
            String hash = sha1(GSON.toJson(shop.get(part)));
            answer.addProperty(part + "_hash", hash);
            current &= hash.equals(string(sent, part + "_hash"));
            metadata.add(part, shop.get(part));
        }
        if (!current) {
            answer.add("metadata", metadata);
        }
        return answer;
    }

    /** The catalogue; updated=false and data=null when the caller's hash is the current one. */
    private static JsonObject shopData(JsonObject shop, String sentHash) {
        JsonObject data = new JsonObject();
        data.add("currency", shop.get("currency"));
        JsonArray products = new JsonArray();
        for (JsonElement product : shop.getAsJsonArray("products")) {
            products.add(wireProduct(product.getAsJsonObject(), true));
        }
        data.add("products", products);
        data.add("category", shop.get("categories"));
        String hash = sha1(GSON.toJson(data));
        boolean updated = !hash.equals(sentHash);
        return json("success", true, "updated", updated, "hash", hash, "data", updated ? data : null);
    }

    /** One full product for payload {"product_id": id}; success=false when there is no such product. */
    private static JsonObject product(JsonObject shop, JsonObject payload) {
        JsonObject product = findProduct(shop, string(payload, "product_id"));
        return json("success", product != null, "data", product == null ? null : wireProduct(product, false));
    }

    /**
     * Checks each cart line (product_id, quantity, variant_id, options) against its variant and
     * stock. When all pass, cart_details holds the invoice URL and then one cart/add entry per line.
     */
    private JsonObject checkout(JsonObject shop, JsonArray cart, String base) {
        JsonArray details = new JsonArray();
        String message = "";
        if (cart == null) {
            message = "The cart could not be read.";
        } else if (cart.size() == 0) {
            message = "The cart is empty.";
        }
        Map<String, Integer> wanted = new HashMap<>();
        for (int i = 0; cart != null && i < cart.size() && message.isEmpty(); i++) {
            JsonObject line = cart.get(i).isJsonObject() ? cart.get(i).getAsJsonObject() : new JsonObject();
            message = lineProblem(shop, string(line, "product_id"), string(line, "variant_id"),
                    string(line, "quantity"), wanted);
        }
        if (message.isEmpty()) {
            details.add(json("url", base + "invoice"));
            String addUrl = base + "cart/add?checkout=" + newId();
            for (JsonElement element : cart) {
                JsonObject line = element.getAsJsonObject();
                JsonObject parameters = new JsonObject();
                for (String key : new String[] {"product_id", "quantity", "variant_id", "options"}) {
                    String value = string(line, key);
                    parameters.addProperty(key, value == null ? "" : value);
                }
                details.add(json("url", addUrl, "parameters", GSON.toJson(parameters)));
            }
        }
        return json("success", cart != null, "updated", message.isEmpty(), "message", message,
                "data", json("cart_details", details));
    }

    /** "" when the line can be bought, else a message naming the product; wanted sums quantities per variant. */
    private static String lineProblem(JsonObject shop, String productId, String variantId, String quantity,
                                      Map<String, Integer> wanted) {
        JsonObject product = findProduct(shop, productId);
        if (product == null) {
            return "Product " + productId + " is no longer available.";
        }
        String name = string(product, "name");
        JsonObject variant = findVariant(product, variantId);
        if (variant == null) {
            return name + ": the chosen options are no longer available.";
        }
        int count = toInt(quantity);
        if (count < 1) {
            return name + ": the quantity is not valid.";
        }
        int stock = variant.get("quantity").getAsInt();
        int total = wanted.merge(variantId.trim(), count, Integer::sum);
        return total > stock ? name + ": only " + stock + " left in stock." : "";
    }

    /** Records one form-posted line in the caller's session, issuing the session cookie when absent. */
    private void cartAdd(HttpExchange ex, JsonObject shop, String checkout) throws IOException {
        Scanner body = new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A");
        Map<String, String> form = parseForm(body.hasNext() ? body.next() : "");
        String problem = form == null ? "The form could not be read." : lineProblem(shop, form.get("product_id"),
                form.get("variant_id"), form.get("quantity"), new HashMap<String, Integer>());
        if (!problem.isEmpty()) {
            sendText(ex, 400, JSON_TYPE, GSON.toJson(json("success", false, "message", problem)));
            return;
        }
        JsonObject product = findProduct(shop, form.get("product_id"));
        JsonObject variant = findVariant(product, form.get("variant_id"));
        String special = string(variant, "special_price");
        BigDecimal unit = new BigDecimal(special == null || special.trim().isEmpty()
                ? string(variant, "price") : special.trim());
        int quantity = toInt(form.get("quantity"));
        BigDecimal lineTotal = unit.multiply(BigDecimal.valueOf(quantity));
        String row = "<tr><td>" + escape(string(product, "name")) + "</td><td>" + escape(optionsText(product, variant))
                + "</td><td>" + quantity + "</td><td>" + money(unit) + "</td><td>" + money(lineTotal) + "</td></tr>";
        String id = sessionId(ex);
        if (id == null) {
            id = newId();
            ex.getResponseHeaders().add("Set-Cookie", "session=" + id + "; Path=/");
        }
        synchronized (sessions) {
            Session session = sessions.computeIfAbsent(id, key -> new Session());
            if (checkout != null && !checkout.equals(session.checkout)) {
                session.checkout = checkout; // a new checkout replaces the lines of the last one
                session.rows.setLength(0);
                session.total = BigDecimal.ZERO;
            }
            session.rows.append(row);
            session.total = session.total.add(lineTotal);
        }
        sendText(ex, 200, JSON_TYPE, GSON.toJson(json("success", true)));
    }

    /** HTML table of the session's lines (product, options, quantity, unit price, line total) and the total. */
    private String invoice(String sessionId) {
        String rows = "";
        BigDecimal total = BigDecimal.ZERO;
        synchronized (sessions) {
            Session session = sessionId == null ? null : sessions.get(sessionId);
            if (session != null) {
                rows = session.rows.toString();
                total = session.total;
            }
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                + "content=\"width=device-width\"><title>Invoice</title></head><body><h2>Invoice</h2>"
                + "<table border=\"1\" cellpadding=\"4\"><tr><th>Product</th><th>Options</th><th>Quantity</th>"
                + "<th>Unit price</th><th>Line total</th></tr>"
                + (rows.isEmpty() ? "<tr><td colspan=\"5\">The cart is empty.</td></tr>" : rows)
                + "</table><p>Total: <b id=\"total\">" + money(total) + "</b></p></body></html>";
    }

    private void serveImage(HttpExchange ex, String name) throws IOException {
        File file = new File(imageDir, name);
        if (!name.matches("[A-Za-z0-9_-][A-Za-z0-9._-]*") || !file.isFile()) {
            sendText(ex, 404, "text/plain", "Not found");
            return;
        }
        send(ex, 200, name.endsWith(".png") ? "image/png" : "application/octet-stream",
                Files.readAllBytes(file.toPath()), false);
    }

    /** A product as sent: without the data file's catalogue_summary flag, and without details when summary. */
    private static JsonObject wireProduct(JsonObject product, boolean summary) {
        JsonObject copy = product.deepCopy();
        JsonElement flag = copy.remove("catalogue_summary");
        if (summary && flag != null && flag.getAsBoolean()) {
            for (String key : DETAIL_KEYS) {
                copy.remove(key);
            }
        }
        return copy;
    }

    /** "Size: M, Color: Blue" from the options and the variant's values, leaving out "Title: Default Title". */
    private static String optionsText(JsonObject product, JsonObject variant) {
        StringBuilder text = new StringBuilder();
        JsonElement values = variant.get("option_values");
        for (JsonElement option : product.has("options") ? product.getAsJsonArray("options") : new JsonArray()) {
            int index = option.getAsJsonObject().get("position").getAsInt() - 1;
            String name = string(option.getAsJsonObject(), "name");
            boolean present = values != null && values.isJsonArray() && index >= 0
                    && index < values.getAsJsonArray().size();
            String value = present ? values.getAsJsonArray().get(index).getAsString() : null;
            if (value != null && !("Title".equals(name) && "Default Title".equals(value))) {
                text.append(text.length() > 0 ? ", " : "").append(name).append(": ").append(value);
            }
        }
        return text.toString();
    }

    private static JsonObject findProduct(JsonObject shop, String id) {
        return find(shop.get("products"), "product_id", id);
    }

    private static JsonObject findVariant(JsonObject product, String id) {
        return product == null ? null : find(product.get("variants"), "variant_id", id);
    }

    /** The object in array whose key member has the text id, or null. */
    private static JsonObject find(JsonElement array, String key, String id) {
        JsonArray items = array != null && array.isJsonArray() && id != null ? array.getAsJsonArray() : new JsonArray();
        for (JsonElement item : items) {
            if (item.isJsonObject() && id.trim().equals(string(item.getAsJsonObject(), key))) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    /** Makes the strings under URL_KEYS (alone or in arrays) absolute against base, through the whole tree. */
    private static JsonElement absolute(JsonElement element, String base, boolean isUrl) {
        if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                entry.setValue(absolute(entry.getValue(), base, URL_KEYS.contains(entry.getKey())));
            }
        } else if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                array.set(i, absolute(array.get(i), base, isUrl));
            }
        } else if (isUrl && element.isJsonPrimitive()) {
            return new JsonPrimitive(absoluteUrl(element.getAsString(), base));
        }
        return element;
    }

    private static String absoluteUrl(String path, String base) {
        if (path.isEmpty() || path.matches("(?i)[a-z][a-z0-9+.-]*:.*")) {
            return path;
        }
        return base + (path.startsWith("/") ? path.substring(1) : path);
    }

    private JsonObject readShop() throws IOException {
        String text = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8);
        JsonObject shop = GSON.fromJson(text, JsonObject.class);
        if (shop == null || !shop.has("products") || !shop.has("categories")) {
            throw new IOException("Not a catalogue data file: " + dataFile);
        }
        return shop;
    }

    /** Parses JSON text sent by a caller; null when it is absent or not of the given type. */
    private static <T extends JsonElement> T parse(String text, Class<T> type) {
        try {
            return text == null ? null : GSON.fromJson(text, type);
        } catch (JsonParseException | ClassCastException e) {
            return null;
        }
    }

    /** A JSON object from name, value pairs; values that are not JSON trees go through Gson (null gives null). */
    private static JsonObject json(Object... pairs) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            object.add((String) pairs[i], value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value));
        }
        return object;
    }

    /** A member's text, or null when the object or member is absent or not a plain value. */
    private static String string(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        return value != null && value.isJsonPrimitive() ? value.getAsString() : null;
    }

    private static int toInt(String text) {
        try {
            return text == null ? -1 : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static Map<String, String> parseForm(String raw) throws IOException {
        Map<String, String> values = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return values;
        }
        for (String pair : raw.split("&")) {
            String[] parts = pair.split("=", 2);
            try {
                String value = parts.length < 2 ? "" : URLDecoder.decode(parts[1], "UTF-8");
                values.put(URLDecoder.decode(parts[0], "UTF-8"), value);
            } catch (IllegalArgumentException e) {
                return null; // a malformed %-escape
            }
        }
        return values;
    }

    private static String sessionId(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Cookie");
        for (String cookie : header == null ? new String[0] : header.split(";")) {
            String[] pair = cookie.trim().split("=", 2);
            if (pair.length == 2 && pair[0].equals("session") && !pair[1].isEmpty()) {
                return pair[1];
            }
        }
        return null;
    }

    private String newId() {
        byte[] bytes = new byte[12];
        random.nextBytes(bytes);
        return hex(bytes);
    }

    private static String sha1(String text) {
        try {
            return hex(MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        return String.format("%0" + bytes.length * 2 + "x", new BigInteger(1, bytes));
    }

    private static String money(BigDecimal amount) {
        return String.format(Locale.US, "%.2f", amount);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void sendText(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8), false);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body, boolean gzipped)
            throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (gzipped) {
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
