package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONObject;
import org.apache.wink.json4j.OrderedJSONObject;

/**
 * Replacement for the app's backend: the small HTTP and JSON helper of {@link BackendServer}. It reads a
 * request (query and form-encoded body, as the app's ServiceTask sends them in UTF-8), builds JSON answers and
 * the error bodies the app parses.
 */
final class Http {

    static final String ACCESS_TOKEN_INVALID = "The resource owner or authorization server denied the request.";

    private Http() {
    }

    /** One parsed request: method, decoded path, query and form fields (in arrival order), bearer token, host. */
    static final class Req {
        final String method;
        final String path;
        final String host;
        final String token;
        final List<String[]> pairs = new ArrayList<String[]>();
        final Map<String, String> params = new LinkedHashMap<String, String>();

        Req(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod().toUpperCase();
            path = exchange.getRequestURI().getPath();
            String h = exchange.getRequestHeaders().getFirst("Host");
            host = h == null ? "127.0.0.1" : h;
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
            parse(exchange.getRequestURI().getRawQuery());
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (body.length > 0) parse(new String(body, StandardCharsets.UTF_8));
        }

        private void parse(String encoded) {
            if (encoded == null || encoded.isEmpty()) return;
            for (String part : encoded.split("&")) {
                if (part.isEmpty()) continue;
                int eq = part.indexOf('=');
                String key = decode(eq < 0 ? part : part.substring(0, eq));
                String value = eq < 0 ? "" : decode(part.substring(eq + 1));
                pairs.add(new String[]{key, value});
                params.put(key, value);
            }
        }

        /** The field's text, trimmed; absent, empty and the literal text "null" all give "". */
        String s(String name) {
            String v = params.get(name);
            return v == null || v.trim().equals("null") ? "" : v.trim();
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** An answer: status code, body (JSON artifact, or text) and content type. */
    static final class Reply {
        final int code;
        final Object body;
        final String type;

        Reply(int code, Object body, String type) {
            this.code = code;
            this.body = body;
            this.type = type;
        }
    }

    static Reply json(int code, Object body) {
        return new Reply(code, body, "application/json; charset=utf-8");
    }

    static Reply html(String body) {
        return new Reply(200, body, "text/html; charset=utf-8");
    }

    /** Thrown to answer early with an error reply. */
    static final class Fail extends RuntimeException {
        final Reply reply;

        Fail(int code, String error, String description) {
            super(description, null, false, false);
            reply = json(code, obj("error", error, "error_description", description));
        }

        Fail(Reply reply) {
            super(null, null, false, false);
            this.reply = reply;
        }
    }

    static Fail denied() {
        return new Fail(401, "access_denied", ACCESS_TOKEN_INVALID);
    }

    static Fail notFound(String what) {
        return new Fail(404, "not_found", what + " not found.");
    }

    /** Collects 422 field errors under keys "field|rule[:args]", as TranslationHelper.getAlertMessage reads them. */
    static final class Errors {
        private final OrderedJSONObject fields = new OrderedJSONObject();

        Errors add(String key, String message) {
            if (!fields.containsKey(key)) fields.put((Object) key, message);
            return this;
        }

        boolean has(String field) {
            for (Object k : fields.keySet()) if (((String) k).startsWith(field + "|")) return true;
            return false;
        }

        void check() {
            if (!fields.isEmpty()) throw new Fail(json(422, obj("error", "validation_failed", "error_description", "", "fields", fields)));
        }
    }

    /** An ordered JSON object from key, value pairs. */
    static OrderedJSONObject obj(Object... kv) {
        OrderedJSONObject o = new OrderedJSONObject();
        for (int i = 0; i + 1 < kv.length; i += 2) o.put(kv[i], kv[i + 1]);
        return o;
    }

    static JSONArray arr() {
        return new JSONArray();
    }

    /** A money or count value: a whole number when it has no fraction. */
    static Object num(double d) {
        return d == Math.rint(d) && Math.abs(d) < 1e15 ? (Object) Long.valueOf((long) d) : (Object) Double.valueOf(d);
    }

    /** A copy of a catalogue object without the given keys. */
    static OrderedJSONObject copy(JSONObject src, String... drop) {
        OrderedJSONObject o = new OrderedJSONObject();
        for (Object k : src.keySet()) {
            boolean keep = true;
            for (String d : drop) keep &= !d.equals(k);
            if (keep) o.put(k, src.get(k));
        }
        return o;
    }

    static void send(HttpExchange exchange, Reply reply) throws IOException {
        byte[] bytes = reply.body == null ? new byte[0] : reply.body.toString().getBytes(StandardCharsets.UTF_8);
        if (reply.body != null) exchange.getResponseHeaders().set("Content-Type", reply.type);
        // The JDK server adds the Date header (RFC 1123, GMT) to every answer, 204 included.
        exchange.sendResponseHeaders(reply.code, reply.code == 204 || bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0 && reply.code != 204) {
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
        }
        exchange.close();
    }
}
