/*
 * Stand-in of the SDK's platform server, for tests and the examples: it runs in-process on the
 * loopback interface (JDK com.sun.net.httpserver, port 0) and answers the SDK's calls,
 * POST /api/<call> with a JSON body, from the in-memory Store; fixed content comes from
 * platform-data.json. It sends no SMS and takes no money: codes are kept for smsCode(),
 * orders stay unpaid and balances stay 0 until a test's own call.
 */
package platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformServer {
    /** Fixed content, read relative to the working directory (the project root). */
    static final String DATA_FILE = "stubs/server/platform/platform-data.json";

    /** One call of the API: the request body in, the reply out. */
    public interface Route {
        JSONObject handle(JSONObject request) throws JSONException;
    }

    private final HttpServer http;
    private final String base;
    final Store store = new Store();
    final JSONObject data;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, String> lastRequests = new HashMap<>();

    private PlatformServer() throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        http.createContext("/api/", this::api);
        http.createContext("/page/", this::page);
        http.createContext("/cashier/", this::cashier);
        new LoginApi(this).register();
        new RegisterApi(this).register();
        new PayApi(this).register();
        new FloatApi(this).register();
    }

    /** Starts the stand-in and points the SDK at it (system property wancms.server). */
    public static PlatformServer start() {
        try {
            PlatformServer server = new PlatformServer();
            server.http.start();
            System.setProperty("wancms.server", server.base);
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (JSONException e) {
            throw new IllegalStateException(DATA_FILE + ": " + e.getMessage(), e);
        }
    }

    public void stop() {
        http.stop(0);
    }

    public String baseUrl() {
        return base;
    }

    /** Address of a web page of the platform, as UConstants builds them. */
    String page(String name) {
        return base + "/page/" + name;
    }

    /** Address of the web cashier of an order. */
    String cashier(String orderId) {
        return base + "/cashier/" + orderId;
    }

    /** Each area file adds its calls here. */
    void route(String call, Route route) {
        routes.put(call, route);
    }

    // ---------------- test-only calls ----------------

    /** The SMS code last sent to a phone, or null. */
    public String smsCode(String phone) {
        synchronized (store) {
            return store.smsCodes.get(phone);
        }
    }

    public void markPaid(String orderId) {
        synchronized (store) {
            Store.Order order = store.orders.get(orderId);
            if (order == null) {
                throw new IllegalArgumentException("no order " + orderId);
            }
            order.paid = true;
        }
    }

    /** Id of the newest order, or null. */
    public String lastOrderId() {
        synchronized (store) {
            return store.lastOrderId;
        }
    }

    public void addUser(String username, String password) {
        synchronized (store) {
            store.addUser(username, password);
        }
    }

    public void creditCoins(String username, int amount) {
        synchronized (store) {
            store.existing(username).coins += amount;
        }
    }

    public void creditVouchers(String username, int amount) {
        synchronized (store) {
            store.existing(username).vouchers += amount;
        }
    }

    public int coins(String username) {
        synchronized (store) {
            return store.existing(username).coins;
        }
    }

    public int vouchers(String username) {
        synchronized (store) {
            return store.existing(username).vouchers;
        }
    }

    /** Gives a user a coupon worth {@code money} on payments of at least {@code minPay}; returns its id. */
    public String addCoupon(String username, int money, int minPay) {
        synchronized (store) {
            return store.addCoupon(store.existing(username), money, minPay).id;
        }
    }

    /** A new message for the user (red spot of the panel). */
    public void postMessage(String username, String text) {
        synchronized (store) {
            store.existing(username).messages.add(System.currentTimeMillis());
        }
    }

    public void setDiscount(double discount) {
        synchronized (store) {
            store.discount = discount;
        }
    }

    /** Users without a real name are asked for one after login (checkOpenBind), forced or not. */
    public void requireRealName(boolean required, boolean forced) {
        synchronized (store) {
            store.realNameRequired = required;
            store.realNameForced = forced;
        }
    }

    /** The login reply asks users without a real name for the identity check (rz "1"). */
    public void requireIdentify(boolean required) {
        synchronized (store) {
            store.identifyRequired = required;
        }
    }

    /** The body of the last request to a call, or null. */
    public String lastRequest(String call) {
        synchronized (store) {
            return lastRequests.get(call);
        }
    }

    /** Forgets every user, code, order and setting. */
    public void reset() {
        synchronized (store) {
            store.clear();
            lastRequests.clear();
        }
    }

    // ---------------- HTTP ----------------

    private void api(HttpExchange ex) throws IOException {
        String call = ex.getRequestURI().getPath().substring("/api/".length());
        Route route = routes.get(call);
        if (route == null || !"POST".equals(ex.getRequestMethod())) {
            send(ex, 404, "text/plain", "no such call: " + call);
            return;
        }
        String body = read(ex.getRequestBody());
        String reply;
        try {
            synchronized (store) {
                lastRequests.put(call, body);
                reply = route.handle(body.isEmpty() ? new JSONObject() : new JSONObject(body)).toString();
            }
        } catch (JSONException e) {
            send(ex, 400, "text/plain", "bad request: " + e.getMessage());
            return;
        }
        send(ex, 200, "application/json; charset=utf-8", reply);
    }

    private void page(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/page/".length());
        String title = data.optJSONObject("pages").optString(name, null);
        if (title == null || !"GET".equals(ex.getRequestMethod())) {
            send(ex, 404, "text/plain", "no such page: " + name);
            return;
        }
        send(ex, 200, "text/html; charset=utf-8", html(title, ""));
    }

    private void cashier(HttpExchange ex) throws IOException {
        String id = ex.getRequestURI().getPath().substring("/cashier/".length());
        Store.Order order;
        synchronized (store) {
            order = store.orders.get(id);
        }
        if (order == null || !"GET".equals(ex.getRequestMethod())) {
            send(ex, 404, "text/plain", "no such order: " + id);
            return;
        }
        send(ex, 200, "text/html; charset=utf-8", html("收银台", "<p>订单 " + id + "</p><p>金额 "
                + Store.money(order.money) + " 元</p><p>" + (order.paid ? "已支付" : "待支付") + "</p>"));
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) != -1) {
            buf.write(b, 0, n);
        }
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
