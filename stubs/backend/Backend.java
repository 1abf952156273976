/*
 * Stand-in for the app's backend, which can't be had here. One small JDK server answers every
 * endpoint the app calls (https://api.<name>.example/api/Home/<endpoint>, reached through the hosts
 * file and trust store the build writes) from its own data file, data.json: agencies with codes
 * and logins, agents with passwords, vehicles, contact numbers and menu entries. Each answer is
 * computed from the request. The same handler also serves plain http://127.0.0.1 for the pages,
 * the vehicle zip and /stub/requests?endpoint=NAME, which lists what an endpoint received and
 * answered. Run-time setting: -Dbackend.app_version (default: data.json's app_version).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {
    private final JsonObject data;
    private final Map<String, String> otps = new HashMap<>();
    private final JsonArray log = new JsonArray();
    private final SecureRandom random = new SecureRandom();

    Backend(JsonObject data) {
        this.data = data;
    }

    /** Binds 127.0.0.1:443 (https) and 127.0.0.1:80 (http); the key store lies beside the trust store. */
    public static void start() throws Exception {
        JsonObject data;
        try (InputStream in = Backend.class.getResourceAsStream("data.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        Backend backend = new Backend(data);
        Path keyStore = Path.of(System.getProperty("javax.net.ssl.trustStore")).resolveSibling("server.p12");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStore)) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        ssl.createSSLEngine();
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", backend::handle);
        https.start();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/", backend::handle);
        http.start();
    }

    synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        try {
            if (path.startsWith("/api/Home/")) {
                String endpoint = path.substring("/api/Home/".length());
                String text = new String(body, StandardCharsets.UTF_8);
                JsonElement request = endpoint.equals("get_data") ? form(text)
                        : text.isEmpty() ? new JsonObject() : JsonParser.parseString(text);
                JsonElement response = answer(endpoint, request.getAsJsonObject());
                if (response == null) {
                    send(exchange, 404, "text/plain", "unknown endpoint".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                JsonObject entry = new JsonObject();
                entry.addProperty("endpoint", endpoint);
                entry.add("request", request);
                entry.add("response", response);
                log.add(entry);
                send(exchange, 200, "application/json", response.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/stub/requests")) {
                String endpoint = query(exchange.getRequestURI().getRawQuery()).get("endpoint");
                JsonArray found = new JsonArray();
                for (JsonElement e : log) {
                    if (e.getAsJsonObject().get("endpoint").getAsString().equals(endpoint)) found.add(e);
                }
                send(exchange, 200, "application/json", found.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/files/vehicles.zip")) {
                send(exchange, 200, "application/zip", vehicleZip());
            } else if (path.startsWith("/pages/")) {
                String page = "<html><body><h1>" + path.substring("/pages/".length()) + "</h1></body></html>";
                send(exchange, 200, "text/html", page.getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    JsonElement answer(String endpoint, JsonObject req) {
        switch (endpoint) {
            case "agency_verify": {
                JsonObject agency = find("agencies", "agency_code", str(req, "agency_code"));
                if (agency == null) return fail("Invalid Agency Code");
                JsonObject r = ok("Agency Verified");
                copy(agency, r, "agency_id", "data_search_id", "agency_name");
                return r;
            }
            case "agent_login": {
                JsonObject agent = agent(req.get("agency_id").getAsInt(), str(req, "pancard_no"));
                if (agent == null || !agent.get("password").getAsString().equals(str(req, "password")))
                    return fail("Invalid Login Id or Password");
                if (!agent.get("active").getAsBoolean()) return fail("Your Account Is Inactive");
                JsonObject r = user(agency(agent.get("agency_id").getAsInt()));
                copy(agent, r, "agent_id", "name", "phone", "pancard_no");
                r.addProperty("uid", 0);
                return r;
            }
            case "agency_login": {
                JsonObject agency = agency(req.get("agency_id").getAsInt());
                JsonObject login = agency == null ? null : login(agency, "login_id", str(req, "login_id"));
                if (login == null || !login.get("password").getAsString().equals(str(req, "password")))
                    return fail("Invalid Login Id or Password");
                JsonObject r = user(agency);
                copy(login, r, "uid", "name");
                r.addProperty("agent_id", 0);
                return r;
            }
            case "check_status": {
                JsonObject agent = find("agents", "agent_id", str(req, "agent_id"));
                if (agent == null || !agent.get("active").getAsBoolean()
                        || agent.get("agency_id").getAsInt() != req.get("agency_id").getAsInt()) {
                    JsonObject r = fail("Your Account Is Inactive");
                    r.addProperty("marquee", "");
                    return r;
                }
                return status(agency(agent.get("agency_id").getAsInt()));
            }
            case "agency_status": {
                JsonObject agency = agencyOfLogin(str(req, "uid"));
                if (agency == null) return fail("Your Account Is Inactive");
                return status(agency);
            }
            case "agent_forgot_password": {
                JsonObject agent = agent(req.get("agency_id").getAsInt(), str(req, "pancard_no"));
                if (agent == null) return fail("No Agent Found With This Login Id");
                JsonObject r = ok("OTP Sent To Your Registered Mobile Number");
                r.addProperty("agent_id", agent.get("agent_id").getAsInt());
                r.addProperty("uid", 0);
                r.addProperty("otp", issueOtp("agent:" + agent.get("agent_id").getAsInt()));
                return r;
            }
            case "agency_forgot_password": {
                JsonObject agency = agency(req.get("agency_id").getAsInt());
                JsonObject login = agency == null ? null : login(agency, "login_id", str(req, "login_id"));
                if (login == null) return fail("No Agency Login Found With This Id");
                JsonObject r = ok("OTP Sent To Your Registered Mobile Number");
                r.addProperty("agent_id", 0);
                r.addProperty("uid", login.get("uid").getAsInt());
                r.addProperty("otp", issueOtp("agency:" + login.get("uid").getAsInt()));
                return r;
            }
            case "agent_otp":
            case "agency_otp": {
                String key = endpoint.equals("agent_otp") ? "agent:" + str(req, "agent_id") : "agency:" + str(req, "uid");
                if (!otps.containsKey(key)) return fail("Please Request A New Password First");
                JsonObject r = ok("OTP Sent Again");
                r.addProperty("otp", issueOtp(key));
                return r;
            }
            case "agent_reset_password":
            case "agency_reset_password": {
                boolean agent = endpoint.startsWith("agent");
                String id = str(req, agent ? "agent_id" : "uid");
                String key = (agent ? "agent:" : "agency:") + id;
                if (!str(req, "otp").equals(otps.get(key))) return fail("Invalid OTP");
                otps.remove(key);
                JsonObject account = agent ? find("agents", "agent_id", id) : login(agencyOfLogin(id), "uid", id);
                account.addProperty("password", str(req, "password"));
                return ok("Password Changed Successfully");
            }
            case "menu":
                return data.get("menu");
            case "confirmation_no": {
                JsonArray phones = new JsonArray();
                for (JsonElement phone : data.getAsJsonArray("contacts")) {
                    JsonObject o = new JsonObject();
                    o.add("phone", phone);
                    phones.add(o);
                }
                return phones;
            }
            case "get_data": {
                JsonArray vehicles = data.getAsJsonArray("vehicles");
                int length = req.get("page_length").getAsInt();
                int from = req.get("page_no").getAsInt() * length;
                JsonArray page = new JsonArray();
                for (int i = from; i < Math.min(vehicles.size(), from + length); i++) page.add(vehicles.get(i));
                return page;
            }
            case "offline_search_vehicle":
            case "confirm_save":
            case "save_token":
            case "location":
                return ok("Saved");
            default:
                return null;
        }
    }

    JsonObject user(JsonObject agency) {
        JsonObject r = ok("Login Successful");
        copy(agency, r, "agency_id", "agency_name", "data_search_id", "marquee");
        r.addProperty("search_url", data.get("search_url").getAsString() + "?agency_id=" + agency.get("agency_id"));
        r.addProperty("agency_profile", data.get("profile_url").getAsString() + "?agency_id=" + agency.get("agency_id"));
        r.addProperty("file_path", data.get("file_path").getAsString());
        return r;
    }

    JsonObject status(JsonObject agency) {
        JsonObject r = user(agency);
        r.addProperty("app_version", Integer.getInteger("backend.app_version", data.get("app_version").getAsInt()));
        r.addProperty("app_message", "A new version of the app is available.");
        return r;
    }

    String issueOtp(String key) {
        String otp = String.format("%06d", random.nextInt(1_000_000));
        otps.put(key, otp);
        return otp;
    }

    JsonObject agency(int agencyId) {
        return find("agencies", "agency_id", String.valueOf(agencyId));
    }

    JsonObject agent(int agencyId, String pancardNo) {
        JsonObject agent = find("agents", "pancard_no", pancardNo);
        return agent != null && agent.get("agency_id").getAsInt() == agencyId ? agent : null;
    }

    JsonObject agencyOfLogin(String uid) {
        for (JsonElement agency : data.getAsJsonArray("agencies")) {
            if (login(agency.getAsJsonObject(), "uid", uid) != null) return agency.getAsJsonObject();
        }
        return null;
    }

    JsonObject login(JsonObject agency, String key, String value) {
        return find(agency.getAsJsonArray("logins"), key, value);
    }

    JsonObject find(String list, String key, String value) {
        return find(data.getAsJsonArray(list), key, value);
    }

    static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement e : list) {
            if (e.getAsJsonObject().get(key).getAsString().equalsIgnoreCase(value)) return e.getAsJsonObject();
        }
        return null;
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    static void copy(JsonObject from, JsonObject to, String... keys) {
        for (String key : keys) to.add(key, from.get(key));
    }

    static JsonObject ok(String message) {
        JsonObject r = new JsonObject();
        r.addProperty("flag", true);
        r.addProperty("message", message);
        return r;
    }

    static JsonObject fail(String message) {
        JsonObject r = ok(message);
        r.addProperty("flag", false);
        return r;
    }

    static JsonObject form(String body) {
        JsonObject o = new JsonObject();
        query(body).forEach(o::addProperty);
        return o;
    }

    static Map<String, String> query(String text) {
        Map<String, String> values = new HashMap<>();
        if (text == null) return values;
        for (String pair : text.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) values.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        return values;
    }

    /** One CSV of every vehicle: a header, then customer_name, vehicle_no, vehicle_model, vehicle_chassis_no. */
    byte[] vehicleZip() throws IOException {
        StringBuilder csv = new StringBuilder("customer_name,vehicle_no,vehicle_model,vehicle_chassis_no\n");
        for (JsonElement e : data.getAsJsonArray("vehicles")) {
            JsonObject v = e.getAsJsonObject();
            csv.append(str(v, "cn")).append(',').append(str(v, "vn")).append(',')
                    .append(str(v, "vm")).append(',').append(str(v, "vc")).append('\n');
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("vehicles.csv"));
            zip.write(csv.toString().getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
