package stubs.k5;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the K5 identity and object storage service of one region and one account, for this
 * machine. It listens on 127.0.0.1 as the HTTP proxy that the plug-in's configuration names, takes
 * CONNECT to the region's identity and objectstorage hosts and speaks TLS as those hosts with a
 * certificate made at start (a PKCS12 key store, which the plug-in's JVM takes as its trust store
 * through -Djavax.net.ssl.trustStore).
 * It answers the calls the plug-in makes: token requests, and the account, container and object
 * calls under /v1/AUTH_PROJECT_ID. State lives in memory.
 *
 * Usage: K5StandIn PORT REGION CONTRACT USER PASSWORD PROJECT_ID [KEYSTORE]
 */
public class K5StandIn {

    private static final String KEYSTORE_PASSWORD = "changeit";
    private static final DateTimeFormatter TOKEN_TIME =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'").withZone(ZoneOffset.UTC);

    private final String region, contract, user, password, projectId;
    private final File keyStore;
    private final ServerSocket serverSocket;
    private final SSLContext sslContext;
    /** token -> expiry */
    private final Map<String, Instant> tokens = new ConcurrentHashMap<>();
    /** container -> object name -> object */
    private final Map<String, TreeMap<String, StoredObject>> containers = new TreeMap<>();

    private static class StoredObject {
        byte[] data;
        Map<String, String> metadata;
        String etag;
    }

    private static class Request {
        String method, path, host;
        Map<String, String> headers = new LinkedHashMap<>();
        byte[] body;

        String header(String name) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name)) {
                    return e.getValue();
                }
            }
            return null;
        }
    }

    private static class Response {
        int status;
        Map<String, String> headers = new LinkedHashMap<>();
        byte[] body = new byte[0];

        Response(int status) {
            this.status = status;
        }
    }

    public static void main(String[] args) throws Exception {
        File keyStore = args.length > 6 ? new File(args[6]) : File.createTempFile("k5-stand-in", ".p12");
        K5StandIn standIn = start(Integer.parseInt(args[0]), args[1], args[2], args[3], args[4], args[5], keyStore);
        System.out.println("K5 stand-in proxy at http://127.0.0.1:" + standIn.getPort());
        System.out.println("key store: " + keyStore.getAbsolutePath());
    }

    /** Starts the stand-in; port 0 takes a free port, which getPort() then tells. */
    public static K5StandIn start(int port, String region, String contract, String user, String password,
            String projectId, File keyStore) throws Exception {
        K5StandIn standIn = new K5StandIn(port, region, contract, user, password, projectId, keyStore);
        Thread acceptor = new Thread(standIn::acceptLoop, "k5-stand-in");
        acceptor.start();
        return standIn;
    }

    private K5StandIn(int port, String region, String contract, String user, String password, String projectId,
            File keyStore) throws Exception {
        this.region = region;
        this.contract = contract;
        this.user = user;
        this.password = password;
        this.projectId = projectId;
        this.keyStore = keyStore;
        makeKeyStore();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            ks.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, KEYSTORE_PASSWORD.toCharArray());
        sslContext = SSLContext.getInstance("TLS");
        sslContext.init(kmf.getKeyManagers(), null, null);
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public File getKeyStore() {
        return keyStore;
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    private String identityHost() {
        return "identity." + region + ".cloud.global.fujitsu.com";
    }

    private String storageHost() {
        return "objectstorage." + region + ".cloud.global.fujitsu.com";
    }

    private void makeKeyStore() throws Exception {
        keyStore.delete();
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        // The certificate is stored unencrypted, so the file serves as a trust store without a password.
        Process p = new ProcessBuilder(keytool, "-J-Dkeystore.pkcs12.certProtectionAlgorithm=NONE", "-genkeypair", "-alias", "k5", "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "365", "-dname", "CN=" + storageHost(),
                "-ext", "SAN=dns:" + identityHost() + ",dns:" + storageHost(),
                "-storetype", "PKCS12", "-keystore", keyStore.getAbsolutePath(),
                "-storepass", KEYSTORE_PASSWORD, "-keypass", KEYSTORE_PASSWORD)
                .redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            throw new IOException("keytool failed: " + out);
        }
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Thread t = new Thread(() -> serve(socket), "k5-stand-in-connection");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    /** One proxy connection: CONNECT, then TLS as the named host, then one request. */
    private void serve(Socket socket) {
        try (Socket plain = socket) {
            InputStream in = plain.getInputStream();
            String requestLine = readLine(in);
            // The proxy request headers, Proxy-Authorization among them, are read and dropped, so
            // any proxy user name and password pass, where a proxy that requires credentials
            // answers 407.
            while (!readLine(in).isEmpty()) {
                // proxy request headers are not needed
            }
            String[] parts = requestLine.split(" ");
            OutputStream out = plain.getOutputStream();
            // Only CONNECT is served; a plain proxied request gets 405, where a forwarding HTTP
            // proxy would pass it on to the target host.
            if (parts.length < 2 || !parts[0].equals("CONNECT")) {
                out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
                        .getBytes(StandardCharsets.US_ASCII));
                return;
            }
            String host = parts[1].substring(0, parts[1].lastIndexOf(':'));
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            try (SSLSocket tls = (SSLSocket) sslContext.getSocketFactory().createSocket(plain, host, plain.getPort(), true)) {
                tls.setUseClientMode(false);
                tls.startHandshake();
                Request request = readRequest(tls.getInputStream());
                if (request == null) {
                    return;
                }
                request.host = host;
                writeResponse(tls.getOutputStream(), request, handle(request));
            }
        } catch (Exception e) {
            // a client that went away
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
        }
        if (c == -1 && line.size() == 0) {
            throw new IOException("connection closed");
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    private static Request readRequest(InputStream in) throws IOException {
        String[] requestLine = readLine(in).split(" ");
        if (requestLine.length < 2) {
            return null;
        }
        Request request = new Request();
        request.method = requestLine[0];
        request.path = requestLine[1];
        for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
            int colon = line.indexOf(':');
            request.headers.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
        }
        String length = request.header("Content-Length");
        // Only Content-Length framing is read: a chunked request body is not decoded and comes out
        // empty, whereas Swift accepts chunked uploads.
        request.body = length == null ? new byte[0] : in.readNBytes(Integer.parseInt(length));
        return request;
    }

    private static void writeResponse(OutputStream out, Request request, Response response) throws IOException {
        StringBuilder head = new StringBuilder("HTTP/1.1 " + response.status + " " + reason(response.status) + "\r\n");
        response.headers.putIfAbsent("Content-Length", String.valueOf(response.body.length));
        response.headers.put("Connection", "close");
        response.headers.forEach((k, v) -> head.append(k).append(": ").append(v).append("\r\n"));
        head.append("\r\n");
        out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
        if (!request.method.equals("HEAD")) {
            out.write(response.body);
        }
        out.flush();
    }

    private static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 201: return "Created";
            case 202: return "Accepted";
            case 204: return "No Content";
            case 401: return "Unauthorized";
            case 404: return "Not Found";
            case 409: return "Conflict";
            default: return "Bad Request";
        }
    }

    private Response handle(Request request) {
        // The query string is dropped, so Swift's format, prefix, delimiter, marker and limit
        // parameters have no effect: listings are always the whole list in JSON, where Swift
        // defaults to plain text and filters and pages by those parameters.
        String path = request.path.contains("?") ? request.path.substring(0, request.path.indexOf('?')) : request.path;
        if (request.host.equals(identityHost()) && request.method.equals("POST") && path.equals("/v3/auth/tokens")) {
            return issueToken(request);
        }
        String account = "/v1/AUTH_" + projectId;
        if (!request.host.equals(storageHost()) || !(path.equals(account) || path.startsWith(account + "/"))) {
            return authorized(request) ? new Response(404) : new Response(401);
        }
        if (!authorized(request)) {
            return new Response(401);
        }
        List<String> segments = new ArrayList<>();
        // Empty segments are skipped, so "//" or a trailing slash vanishes from object names,
        // which Swift keeps; URLDecoder also makes '+' a space, which Swift's path decoding leaves
        // as '+'.
        for (String segment : path.substring(account.length()).split("/")) {
            if (!segment.isEmpty()) {
                segments.add(URLDecoder.decode(segment, StandardCharsets.UTF_8));
            }
        }
        synchronized (containers) {
            if (segments.isEmpty()) {
                // Only GET is served on the account; HEAD, which Swift supports, gets 400 here,
                // and Swift's X-Account-Object-Count and X-Account-Bytes-Used headers are missing.
                return request.method.equals("GET") ? listAccount() : new Response(400);
            } else if (segments.size() == 1) {
                return container(request.method, segments.get(0));
            } else {
                return object(request, segments.get(0), String.join("/", segments.subList(1, segments.size())));
            }
        }
    }

    private Response issueToken(Request request) {
        try {
            JSONObject auth = new JSONObject(new String(request.body, StandardCharsets.UTF_8)).getJSONObject("auth");
            JSONObject u = auth.getJSONObject("identity").getJSONObject("password").getJSONObject("user");
            boolean match = user.equals(u.getString("name")) && password.equals(u.getString("password"))
                    && contract.equals(u.getJSONObject("domain").getString("name"))
                    && projectId.equals(auth.getJSONObject("scope").getJSONObject("project").getString("id"));
            if (!match) {
                return new Response(401);
            }
        } catch (RuntimeException e) {
            return new Response(400);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        Instant issued = Instant.now();
        Instant expires = issued.plusSeconds(3600);
        tokens.put(token, expires);
        Response response = new Response(201);
        response.headers.put("X-Subject-Token", token);
        response.headers.put("Content-Type", "application/json");
        // The token body holds only issued_at and expires_at, where Keystone also returns the
        // user, project, roles and service catalog.
        JSONObject body = new JSONObject().put("token", new JSONObject()
                .put("issued_at", TOKEN_TIME.format(issued)).put("expires_at", TOKEN_TIME.format(expires)));
        response.body = body.toString().getBytes(StandardCharsets.UTF_8);
        return response;
    }

    private boolean authorized(Request request) {
        String token = request.header("X-Auth-Token");
        Instant expiry = token == null ? null : tokens.get(token);
        return expiry != null && expiry.isAfter(Instant.now());
    }

    private Response listAccount() {
        JSONArray list = new JSONArray();
        containers.forEach((name, objects) -> list.put(new JSONObject().put("name", name)
                .put("count", objects.size()).put("bytes", size(objects))));
        Response response = json(list);
        response.headers.put("X-Account-Container-Count", String.valueOf(containers.size()));
        return response;
    }

    private static long size(TreeMap<String, StoredObject> objects) {
        return objects.values().stream().mapToLong(o -> o.data.length).sum();
    }

    private static Response json(JSONArray list) {
        Response response = new Response(200);
        response.headers.put("Content-Type", "application/json; charset=utf-8");
        response.body = list.toString().getBytes(StandardCharsets.UTF_8);
        return response;
    }

    private Response container(String method, String name) {
        TreeMap<String, StoredObject> objects = containers.get(name);
        switch (method) {
            case "PUT":
                if (objects != null) {
                    return new Response(202);
                }
                containers.put(name, new TreeMap<>());
                return new Response(201);
            case "HEAD":
            case "GET":
                if (objects == null) {
                    return new Response(404);
                }
                Response response;
                if (method.equals("HEAD")) {
                    response = new Response(204);
                } else {
                    JSONArray list = new JSONArray();
                    // Entries carry bytes as a string and no hash, last_modified or content_type,
                    // where Swift's JSON listing gives bytes as a number along with those fields.
                    objects.forEach((objName, o) -> list.put(new JSONObject().put("name", objName)
                            .put("bytes", String.valueOf(o.data.length))));
                    response = json(list);
                }
                response.headers.put("X-Container-Object-Count", String.valueOf(objects.size()));
                return response;
            case "DELETE":
                if (objects == null) {
                    return new Response(404);
                }
                if (!objects.isEmpty()) {
                    return new Response(409);
                }
                containers.remove(name);
                return new Response(204);
            default:
                return new Response(400);
        }
    }

    private Response object(Request request, String containerName, String name) {
        TreeMap<String, StoredObject> objects = containers.get(containerName);
        if (objects == null) {
            return new Response(404);
        }
        StoredObject object = objects.get(name);
        // POST, with which Swift updates object metadata, falls to 400 here.
        switch (request.method) {
            case "PUT":
                StoredObject stored = new StoredObject();
                stored.data = request.body;
                stored.metadata = new LinkedHashMap<>();
                request.headers.forEach((k, v) -> {
                    if (k.regionMatches(true, 0, "X-Object-Meta-", 0, 14)) {
                        stored.metadata.put(k, v);
                    }
                });
                stored.etag = md5(request.body);
                objects.put(name, stored);
                Response created = new Response(201);
                created.headers.put("Etag", stored.etag);
                return created;
            case "GET":
            case "HEAD":
                if (object == null) {
                    return new Response(404);
                }
                // Range is ignored, so GET always returns the whole object with 200, where Swift
                // answers 206 with just the range; Content-Type is fixed rather than the type
                // stored at PUT.
                Response response = new Response(200);
                response.headers.put("Content-Type", "application/octet-stream");
                response.headers.put("Etag", object.etag);
                response.headers.putAll(object.metadata);
                response.body = object.data;
                return response;
            case "DELETE":
                if (object == null) {
                    return new Response(404);
                }
                objects.remove(name);
                return new Response(204);
            default:
                return new Response(400);
        }
    }

    private static String md5(byte[] data) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(data));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
