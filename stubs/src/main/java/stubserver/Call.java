package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * One request to the stand-in account server: its parameters from the query, a JSON body or a form
 * body, all in one object ({@link #in}); the token of its Authorization header (with or without
 * "Bearer "); and the account that token belongs to, if any.
 */
final class Call {
    final String method, path, token;
    final byte[] body;
    final JsonObject in = new JsonObject();
    Account account;

    Call(HttpExchange ex) throws IOException {
        method = ex.getRequestMethod();
        path = ex.getRequestURI().getPath();
        body = ex.getRequestBody().readAllBytes();
        form(ex.getRequestURI().getRawQuery());
        String text = new String(body, StandardCharsets.UTF_8).trim();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (text.startsWith("{")) {
            JsonParser.parseString(text).getAsJsonObject().entrySet().forEach(e -> in.add(e.getKey(), e.getValue()));
        } else if (type.contains("x-www-form-urlencoded")) {
            form(text);
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        token = auth == null ? "" : auth.startsWith("Bearer ") ? auth.substring(7).trim() : auth.trim();
    }

    /** Adds name=value pairs; a bare name (001's "?category") is ignored. */
    private void form(String pairs) {
        if (pairs == null) {
            return;
        }
        for (String pair : pairs.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                in.addProperty(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
    }

    /** The first of these parameters that is a non-empty value, or null. */
    String str(String... names) {
        return str(in, names);
    }

    static String str(JsonObject o, String... names) {
        for (String name : names) {
            JsonElement e = o == null ? null : o.get(name);
            if (e != null && e.isJsonPrimitive() && !e.getAsString().isEmpty()) {
                return e.getAsString();
            }
        }
        return null;
    }

    /** Like str, but a missing value answers 400. */
    String need(String... names) {
        String value = str(names);
        if (value == null) {
            throw new Fail(400, names[0] + " missing");
        }
        return value;
    }

    int num(String name) {
        return Integer.parseInt(need(name));
    }

    JsonObject obj(String name) {
        JsonElement e = in.get(name);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    /** The phone ("cc-number"), e-mail or user name that the request names. */
    String target() {
        return str("phone", "email", "userName", "username");
    }

    /** The scene of a code request, if the client names it. */
    String scene() {
        return str("sceneCode", "scene");
    }
}
