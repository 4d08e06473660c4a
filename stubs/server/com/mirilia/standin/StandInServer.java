package com.mirilia.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mirilia.activity.BuildInfo;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the app's backend: an HTTPS server on this machine that answers the app's JSON
 * command envelope (POST, any path) and serves the web pages its screens open (GET), plus the chat
 * socket ({@link ChatServer}). State is in memory ({@link ServerState}).
 *
 * <p>Runs and tests map {@link BuildInfo#SERVER_HOST} to this machine with the JVM's hosts file
 * ({@code -Djdk.net.hosts.file=src/test/resources/hosts}), so {@link #baseUrl()} is
 * {@code https://app.service.example:<port>/}. {@code main} runs it until the process is stopped.
 */
public class StandInServer implements CommandHandlers.Registry {

    /** The parts' commands; each part adds its class here. */
    private static final List<CommandHandlers> PARTS = Arrays.<CommandHandlers>asList(
            new StartCommands(),
            new LoginCommands(),
            new HomeCommands(),
            new PayCommands(),
            new HotelCommands(),
            new RechargeCommands(),
            new MallCommands(),
            new ContactCommands(),
            new WalletCommands(),
            new ShopCommands(),
            new FeedCommands(),
            new SettingsCommands(),
            new FoodCommands());

    /** Where the domain list's img_read category points: uploaded files are read from here */
    static final String IMAGE_PATH = "/img/";

    private final ServerState state = new ServerState();
    private final Map<String, CommandHandlers.Command> commands = new LinkedHashMap<>();
    private final Map<String, CommandHandlers.Page> pages = new LinkedHashMap<>();
    private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "stand-in server");
        thread.setDaemon(true);
        return thread;
    });
    private HttpsServer https;
    /** Plain HTTP, for the app's http:// addresses: the JVM's http proxy setting names it (see httpPort) */
    private HttpServer http;
    private ChatServer chat;

    private StandInServer() {
        for (CommandHandlers part : PARTS) {
            part.register(this);
        }
    }

    /** Starts the server on free ports. */
    public static StandInServer start() throws IOException {
        return start(0, 0);
    }

    /** Starts the server; a port of 0 takes a free one. */
    public static StandInServer start(int port, int chatPort) throws IOException {
        StandInServer server = new StandInServer();
        server.https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        server.https.setHttpsConfigurator(new HttpsConfigurator(sslContext()) {
            @Override
            public void configure(HttpsParameters params) {
                SSLParameters parameters = getSSLContext().getDefaultSSLParameters();
                // the app presents the client key from its assets
                parameters.setWantClientAuth(true);
                params.setSSLParameters(parameters);
            }
        });
        server.https.createContext("/", server::handle);
        server.https.setExecutor(server.executor);
        server.https.start();
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 50);
        server.http.createContext("/", server::handle);
        server.http.setExecutor(server.executor);
        server.http.start();
        server.chat = ChatServer.start(server.state, chatPort, server.executor);
        return server;
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0,
                args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("stand-in server at " + server.baseUrl() + ", chat socket at " + BuildInfo.SERVER_HOST
                + ":" + server.chatPort());
        Thread.currentThread().join();
    }

    private static SSLContext sslContext() throws IOException {
        try (InputStream in = StandInServer.class.getClassLoader().getResourceAsStream(KeyStoreGenerator.SERVER_STORE)) {
            if (in == null) {
                throw new IOException(KeyStoreGenerator.SERVER_STORE + " is not on the class path");
            }
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, new char[0]);
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, new char[0]);
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(keyStore);
            // the first provider's TLS: under Robolectric that is Conscrypt (the JDK's own then
            // fails to set up its elliptic curves)
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
            return context;
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public void stop() {
        https.stop(0);
        http.stop(0);
        chat.stop();
        executor.shutdownNow();
    }

    public ServerState state() {
        return state;
    }

    public ChatServer chat() {
        return chat;
    }

    /**
     * The plain HTTP port. It answers as a proxy does (requests name the whole URL): runs point
     * the JVM's http.proxyHost/http.proxyPort here, so the app's fixed http:// addresses (the
     * upload address of HttpUrlConnectionHelper) reach this server whatever host they name.
     */
    public int httpPort() {
        return http.getAddress().getPort();
    }

    public int port() {
        return https.getAddress().getPort();
    }

    public int chatPort() {
        return chat.port();
    }

    /** https://app.service.example:port/ */
    public String baseUrl() {
        return "https://" + BuildInfo.SERVER_HOST + ":" + port() + "/";
    }

    @Override
    public void command(String name, CommandHandlers.Command command) {
        if (commands.put(name, command) != null) {
            throw new IllegalStateException("two parts serve " + name);
        }
    }

    @Override
    public void page(String path, CommandHandlers.Page page) {
        // parts may serve pages under one path: the first that knows the page answers
        CommandHandlers.Page before = pages.get(path);
        pages.put(path, before == null ? page : (server, query) -> {
            String html = before.render(server, query);
            return html != null ? html : page.render(server, query);
        });
    }

    // ---- HTTP ---------------------------------------------------------------------------------

    private void handle(HttpExchange http) throws IOException {
        try {
            String type = http.getRequestHeaders().getFirst("Content-Type");
            if ("POST".equals(http.getRequestMethod()) && type != null && type.startsWith("multipart/form-data")) {
                String name = upload(type, bytes(http.getRequestBody()));
                send(http, name == null ? 400 : 200, "application/json; charset=utf-8",
                        name == null ? "{\"Result\":0}" : "{\"Result\":1,\"Name\":\"" + name + "\"}");
            } else if ("GET".equals(http.getRequestMethod()) && (http.getRequestURI().getPath().startsWith(IMAGE_PATH)
                    || http.getRequestURI().getPath().startsWith(SettingsCommands.PACKAGE_PATH)
                    || http.getRequestURI().getPath().startsWith(RechargeCommands.PROSPECTUS_PATH))) {
                String path = http.getRequestURI().getPath();
                byte[] file = path.startsWith(IMAGE_PATH) ? uploaded(path.substring(IMAGE_PATH.length()))
                        : path.startsWith(RechargeCommands.PROSPECTUS_PATH) ? RechargeCommands.prospectus(path.substring(RechargeCommands.PROSPECTUS_PATH.length()))
                        : SettingsCommands.updatePackage(state, path.substring(SettingsCommands.PACKAGE_PATH.length()));
                http.getResponseHeaders().set("Content-Type", "application/octet-stream");
                http.sendResponseHeaders(file == null ? 404 : 200, file == null ? -1 : file.length);
                if (file != null) {
                    try (OutputStream out = http.getResponseBody()) {
                        out.write(file);
                    }
                }
            } else if ("POST".equals(http.getRequestMethod())) {
                JsonObject request = parseBody(read(http.getRequestBody()));
                if (request == null) {
                    send(http, 400, "text/plain", "the body is no JSON envelope");
                } else {
                    send(http, 200, "application/json; charset=utf-8", answer(request));
                }
            } else if ("GET".equals(http.getRequestMethod())) {
                // a query that the app appends with '&' to a path that has none goes with the query
                String[] path = http.getRequestURI().getRawPath().split("&", 2);
                CommandHandlers.Page page = pages.get(path[0]);
                Map<String, String> query = query(path.length > 1 ? path[1] : http.getRequestURI().getRawQuery());
                // the app's cookies (its session as MIRILIA_APP) go with the query
                String cookies = http.getRequestHeaders().getFirst("Cookie");
                query.putAll(query(cookies == null ? null : cookies.replaceAll(";\\s*", "&")));
                String html = page == null ? null : page.render(this, query);
                if (html == null) {
                    send(http, 404, "text/plain", "no such page");
                } else {
                    send(http, 200, "text/html; charset=utf-8", html);
                }
            } else {
                send(http, 405, "text/plain", "POST or GET");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(http, 500, "text/plain", String.valueOf(e));
        } finally {
            http.close();
        }
    }

    /**
     * The body is the raw JSON envelope (HttpHelper posts it as form-urlencoded, OkHttp callers as
     * application/json); a form whose field holds the envelope is read too.
     */
    private static JsonObject parseBody(String body) {
        String text = body.trim();
        if (!text.startsWith("{")) {
            for (String value : query(text).values()) {
                if (value.trim().startsWith("{")) {
                    text = value.trim();
                    break;
                }
            }
        }
        try {
            JsonElement element = new JsonParser().parse(text);
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Runs the envelope's commands in order and builds the reply envelope. */
    String answer(JsonObject request) {
        JsonObject header = new JsonObject();
        for (Map.Entry<String, JsonElement> field : request.entrySet()) {
            if (!"Command".equals(field.getKey()) && !"CommandOrder".equals(field.getKey())) {
                header.add(field.getKey(), field.getValue());
            }
        }
        JsonObject commandsIn = request.has("Command") && request.get("Command").isJsonObject()
                ? request.getAsJsonObject("Command") : new JsonObject();
        // the commands the envelope carries, in CommandOrder's order where it names them (a name
        // there without its command is none)
        JsonArray order = new JsonArray();
        if (request.has("CommandOrder") && request.get("CommandOrder").isJsonArray()) {
            for (JsonElement name : request.getAsJsonArray("CommandOrder")) {
                if (commandsIn.has(name.getAsString()) && !order.contains(name)) {
                    order.add(name);
                }
            }
        }
        for (String name : commandsIn.keySet()) {
            if (!order.contains(new com.google.gson.JsonPrimitive(name))) {
                order.add(name);
            }
        }
        Exchange exchange = new Exchange(this, header);
        JsonObject replies = new JsonObject();
        JsonArray replyOrder = new JsonArray();
        for (JsonElement element : order) {
            String name = element.getAsString();
            JsonElement params = commandsIn.get(name);
            CommandHandlers.Command command = commands.get(name);
            JsonObject reply;
            if (command == null) {
                System.err.println("stand-in server: no command " + name);
                reply = Exchange.refuse(0, "unknown command " + name);
            } else {
                try {
                    reply = command.handle(exchange, params != null && params.isJsonObject() ? params.getAsJsonObject() : new JsonObject());
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    reply = Exchange.refuse(0, String.valueOf(e));
                }
            }
            replies.add(name, reply);
            replyOrder.add(name);
        }
        JsonObject envelope = new JsonObject();
        envelope.addProperty("Protocol", 11);
        envelope.addProperty("Version", Exchange.text(request, "Version").matches("[0-9]{1,9}")
                ? Integer.parseInt(Exchange.text(request, "Version")) : BuildInfo.VERSION_CODE);
        envelope.addProperty("SessionId", exchange.replySessionId());
        envelope.addProperty("Debug", "");
        envelope.addProperty("UnixTime", System.currentTimeMillis() / 1000);
        envelope.addProperty("CommandNum", replyOrder.size());
        envelope.add("CommandOrder", replyOrder);
        envelope.add("Command", replies);
        return new Gson().toJson(envelope);
    }

    private static String read(InputStream in) throws IOException {
        return new String(bytes(in), StandardCharsets.UTF_8);
    }

    private static byte[] bytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    // ---- uploads ------------------------------------------------------------------------------

    /**
     * Keeps the file of a multipart upload (HttpHelper.postFile*: the fields uploadid and flags,
     * then the file) as its uploadid and the file name's extension, the name under which the app
     * refers to it; returns that name, or null when the form holds no file.
     */
    private String upload(String contentType, byte[] body) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).trim();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        Map<String, String> fields = new LinkedHashMap<>();
        byte[] file = null;
        String fileName = "";
        for (int start = text.indexOf(boundary); start >= 0; ) {
            int next = text.indexOf(boundary, start + boundary.length());
            int headEnd = text.indexOf("\r\n\r\n", start);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                break;
            }
            String head = text.substring(start, headEnd);
            String value = text.substring(headEnd + 4, next - 2);
            String name = head.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
            if (head.contains("filename=\"")) {
                fileName = head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
                file = value.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                fields.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
            start = next;
        }
        String id = fields.getOrDefault("uploadid", "");
        if (file == null || id.isEmpty()) {
            return null;
        }
        int dot = fileName.lastIndexOf('.');
        String name = id + (dot > fileName.lastIndexOf('/') ? fileName.substring(dot) : "");
        state.uploads().put(name, file);
        return name;
    }

    /** An uploaded file by its name, also under the size flag ("s", "b") the app puts before it */
    private byte[] uploaded(String name) {
        Map<String, byte[]> uploads = state.uploads();
        byte[] file = uploads.get(name);
        return file != null || name.isEmpty() ? file : uploads.get(name.substring(1));
    }

    /** Splits a query string (or form body) into decoded name/value pairs. */
    static Map<String, String> query(String raw) {
        Map<String, String> values = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return values;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                values.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
                values.put(name, value);
            }
        }
        return values;
    }

    /**
     * Writes the reply. Characters beyond ASCII are written as \\u escapes (inside JSON strings),
     * because HttpHelper reads the reply one byte per character.
     */
    private static void send(HttpExchange http, int status, String type, String text) throws IOException {
        StringBuilder ascii = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            if (c < 0x80 || !type.startsWith("application/json")) {
                ascii.append(c);
            } else {
                ascii.append(String.format("\\u%04x", (int) c));
            }
        }
        byte[] body = ascii.toString().getBytes(StandardCharsets.UTF_8);
        http.getResponseHeaders().set("Content-Type", type);
        http.sendResponseHeaders(status, body.length);
        try (OutputStream out = http.getResponseBody()) {
            out.write(body);
        }
    }
}
