// Stand-in for the app's API and the payments SDK's back end: serves the gym info, promos and
// provinces of stubs/server/data.json and the JDK's countries, and keeps added cards in memory in
// one store (for the client card endpoint and the studios' payment methods).

package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import e.d.a.a.a.f.b;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.Collator;
import java.time.YearMonth;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public final class ApiServer {
    private static final Gson GSON = new Gson();
    /** The app's own routes, which need its Api-Key and Site-Id headers. */
    private static final List<String> KEYED =
            Arrays.asList("GET gym", "GET promos-groups/{}/promos", "POST clients/{}/credit-card");
    private final HttpServer http;
    private final JsonObject data;
    /** The stored payment methods (PaymentMethod JSON), used on the server's one thread. */
    private final JsonArray cards = new JsonArray();
    private int lastId;

    private ApiServer(HttpServer http, JsonObject data) {
        this.http = http;
        this.data = data;
    }

    /** Starts the server on 127.0.0.1:port, reading the data file from the working directory. */
    public static ApiServer start(int port) {
        try (Reader reader = Files.newBufferedReader(Paths.get("stubs/server/data.json"), StandardCharsets.UTF_8)) {
            ApiServer server = new ApiServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0),
                    GSON.fromJson(reader, JsonObject.class));
            server.http.createContext("/", server::handle);
            server.http.start();
            return server;
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
    }

    private void handle(HttpExchange exchange) throws IOException {
        // A route is "METHOD first/{}/third", where the second segment is the id.
        String[] path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
        String route = exchange.getRequestMethod() + " " + path[0] + (path.length > 1 ? "/{}" : "")
                + (path.length > 2 ? "/" + path[2] : "") + (path.length > 3 ? "/" : "");
        String id = path.length > 1 ? path[1] : "";
        if (KEYED.contains(route) && !(exchange.getRequestHeaders().containsKey("Api-Key")
                && exchange.getRequestHeaders().containsKey("Site-Id"))) {
            send(exchange, 401, error("unauthorized"));
            return;
        }
        try {
            switch (route) {
                case "GET gym":
                    send(exchange, 200, data.get("gym"));
                    break;
                case "GET promos-groups/{}/promos":
                    JsonElement promos = data.getAsJsonObject("promos").get(id);
                    send(exchange, promos == null ? 404 : 200, promos == null ? error("no such group") : promos);
                    break;
                case "POST clients/{}/credit-card":
                    JsonObject card = body(exchange).getAsJsonObject("clientCreditCard");
                    boolean known = card != null && data.getAsJsonArray("clients").contains(new JsonPrimitive(id));
                    if (known) {
                        cards.add(method(card.get("lastFour").getAsString(),
                                Integer.parseInt(card.get("expMonth").getAsString()), card.get("expYear").getAsString()));
                    }
                    send(exchange, 200, Collections.singletonMap("success", known));
                    break;
                case "POST studios/{}/payment-methods":
                    JsonObject request = body(exchange);
                    String number = request.get("cardNumber").getAsString();
                    int month = request.get("expirationMonth").getAsInt();
                    int year = request.get("expirationYear").getAsInt();
                    if (YearMonth.of(year, month).isBefore(YearMonth.now()) || b.a(number, true) == 0 || !b.b(number)) {
                        send(exchange, 400, error("card refused"));
                        break;
                    }
                    JsonObject method = method(number, month, String.valueOf(year));
                    if (!request.get("temporary").getAsBoolean()) {
                        cards.add(method);
                    }
                    send(exchange, 200, method);
                    break;
                case "GET studios/{}/payment-methods":
                    send(exchange, 200, cards);
                    break;
                case "GET countries":
                    JsonArray countries = new JsonArray();
                    Arrays.stream(Locale.getISOCountries())
                            .map(code -> region(code, new Locale("", code).getDisplayCountry(Locale.ENGLISH)))
                            .sorted(Comparator.comparing(country -> country.get("name").getAsString(),
                                    Collator.getInstance(Locale.ENGLISH)))
                            .forEach(countries::add);
                    send(exchange, 200, countries);
                    break;
                case "GET countries/{}/provinces":
                    JsonElement provinces = data.getAsJsonObject("provinces").get(id.toUpperCase(Locale.ROOT));
                    send(exchange, 200, provinces == null ? new JsonArray() : provinces);
                    break;
                default:
                    send(exchange, 404, error("no route " + route));
            }
        } catch (RuntimeException ex) {
            send(exchange, 400, error(String.valueOf(ex)));
        }
    }

    /** A new payment method for the card number. */
    private JsonObject method(String number, int month, String year) {
        JsonObject method = new JsonObject();
        method.addProperty("id", ++lastId);
        method.addProperty("type", "CreditCard");
        method.addProperty("cardType", b.b(number, false));
        method.addProperty("cardLastFour", number.substring(Math.max(0, number.length() - 4)));
        method.addProperty("expirationMonth", month);
        method.addProperty("expirationYear", year);
        return method;
    }

    private static JsonObject region(String code, String name) {
        JsonObject region = new JsonObject();
        region.addProperty("code", code);
        region.addProperty("name", name);
        return region;
    }

    private static Object error(String message) {
        return Collections.singletonMap("error", message);
    }

    private static JsonObject body(HttpExchange exchange) throws IOException {
        try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            return GSON.fromJson(reader, JsonObject.class);
        }
    }

    private static void send(HttpExchange exchange, int status, Object body) throws IOException {
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
