package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Stand-in for the account server that both apps talk to, which can't be had here: 002's
 * {@code /sdk}, {@code /app}, {@code /oauth} and {@code /client} paths and 001's {@code /xuanniao}
 * paths, served on 127.0.0.1 with state in memory only.
 * <p>
 * Passwords arrive RSA-encrypted with a public key whose private half isn't had, so the server can't
 * read them: it stores only that a password is set, and accepts the password of a known account that
 * has one.
 * <p>
 * Verification codes and captcha answers are random. Each code sent (standing in for SMS and e-mail)
 * and each captcha answer is printed to stdout; codes are kept in {@link #outbox()} and
 * {@link #lastCode(String)}, the newest captcha answer in {@link #lastCaptcha()}.
 * <p>
 * Conventions: 002 answers HTTP 200 with the reply's fields at the top level, HTTP 400 with
 * {@code {code, message, errorExtend}} on failure and HTTP 401 for an unknown or expired
 * {@code Authorization: Bearer} token; 001 always answers HTTP 200 with {@code {code, message, data}},
 * {@code code} 200 on success; OAuth answers HTTP 200 with raw JSON, else {@code {code, message}} (40055:
 * token expired).
 */
public class AccountServer {
    static final Gson GSON = new Gson();
    static final long ACCESS_TTL = 2 * 3600_000L, CODE_TTL = 10 * 60_000L;
    private static final int SDK = 0, XN = 1, OAUTH = 2;

    /** One route of the table: does it need a signed-in account, and what answers it. */
    interface Handler {
        Object handle(Call c) throws Exception;
    }

    private static final class Route {
        final boolean auth;
        final Handler handler;

        Route(boolean auth, Handler handler) {
            this.auth = auth;
            this.handler = handler;
        }
    }

    /** A pair of tokens given out at login. */
    static final class Session {
        final Account account;
        final String access = id(), refresh = id();
        long expires = System.currentTimeMillis() + ACCESS_TTL;

        Session(Account account) {
            this.account = account;
        }
    }

    /** A verification code sent to one phone, e-mail or user name for one scene. */
    private static final class Code {
        String scene, to, code, ticket;
        long time;
    }

    /** An OAuth request waiting for consent, or an issued authorisation code. */
    static final class Grant {
        Account account;
        String appId, state, pkg;
        List<String> scopes;
    }

    private final Map<String, Route> routes = new HashMap<>();
    private HttpServer http;
    private final List<String> outbox = new ArrayList<>();
    private String lastCaptcha;
    private long nextId = 10000001;

    final List<Account> accounts = new ArrayList<>();
    final Map<String, Session> byAccess = new HashMap<>(), byRefresh = new HashMap<>();
    private final List<Code> codes = new ArrayList<>();
    private final Map<String, String> captchas = new HashMap<>();
    private final Set<String> uploads = new HashSet<>();
    private final Map<String, byte[]> images = new HashMap<>();
    final List<Object> config = new ArrayList<>();
    final Map<String, Grant> pending = new HashMap<>(), authCodes = new HashMap<>();

    public AccountServer() {
        SdkRoutes.add(this);
        XnRoutes.add(this);
    }

    /** Starts on 127.0.0.1 at this port (0: a free one); returns this. */
    public AccountServer start(int port) {
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot listen on 127.0.0.1:" + port, e);
        }
        http.createContext("/", this::serve);
        http.start();
        return this;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Every code sent, oldest first, each as "&lt;to&gt; &lt;code&gt;". */
    public synchronized List<String> outbox() {
        return new ArrayList<>(outbox);
    }

    /** The newest code sent to this phone ("cc-number"), e-mail or user name, or null. */
    public synchronized String lastCode(String to) {
        for (int i = outbox.size() - 1; i >= 0; i--) {
            if (outbox.get(i).startsWith(to + " ")) {
                return outbox.get(i).substring(to.length() + 1);
            }
        }
        return null;
    }

    /** The answer of the newest captcha handed out, or null. */
    public synchronized String lastCaptcha() {
        return lastCaptcha;
    }

    /** Ends the life of every access token now, as if time had run out (refresh tokens stay good). */
    public synchronized void expireTokens() {
        for (Session s : byAccess.values()) {
            s.expires = 0;
        }
    }

    /** Adds a {key, value} item to the cloud config, e.g. "privacyVersion" (a new one asks signed-in users to agree again). */
    public synchronized void config(String key, String value) {
        config.add(map("key", key, "value", value));
    }

    /** Starts the server alone: port from args[0] or the system property "port", else 8080. */
    public static void main(String[] args) {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("port", "8080"));
        AccountServer server = new AccountServer().start(port);
        System.out.println("[account-server] listening at " + server.baseUrl());
    }

    void on(String path, boolean auth, Handler handler) {
        routes.put(path, new Route(auth, handler));
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int style = path.startsWith("/xuanniao/") ? XN
                : path.startsWith("/oauth/") || path.startsWith("/client/") ? OAUTH : SDK;
        int status = 200;
        Object out;
        try {
            synchronized (this) {
                Call c = new Call(ex);
                if (path.startsWith("/avatar/") || path.startsWith("/policy/")) {
                    files(ex, c);
                    return;
                }
                Route route = routes.get(path);
                if (route == null) {
                    throw new Fail(404, 404, "no such endpoint: " + path);
                }
                Session session = byAccess.get(c.token);
                c.account = session != null && session.expires > System.currentTimeMillis() ? session.account : null;
                if (route.auth && c.account == null) {
                    throw style == XN ? new Fail(400006, "please sign in")
                            : new Fail(401, style == OAUTH ? 40055 : 401, "token expired");
                }
                out = route.handler.handle(c);
            }
            if (style == XN) {
                out = map("code", 200, "message", "success", "data", out);
            } else if (out == null) {
                out = new JsonObject();
            }
        } catch (Fail f) {
            status = f.status != 0 ? f.status : style == XN ? 200 : 400;
            out = style == SDK ? map("code", f.code, "message", f.getMessage(), "errorExtend", f.extend)
                    : map("code", f.code, "message", f.getMessage());
        } catch (Exception e) {
            status = style == XN ? 200 : 400;
            out = map("code", 400, "message", "bad request: " + e);
        }
        send(ex, status, GSON.toJson(out).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    /** Avatar upload (PUT /avatar/upload/NAME), avatar image (GET /avatar/NAME) and the policy pages. */
    private void files(HttpExchange ex, Call c) throws IOException {
        String path = c.path, name = path.substring(path.lastIndexOf('/') + 1);
        if (path.startsWith("/avatar/upload/")) {
            boolean slot = "PUT".equals(c.method) && uploads.remove(name);
            if (slot) {
                images.put(name, c.body);
            }
            send(ex, slot ? 200 : 404, new byte[0], "text/plain");
        } else if (path.startsWith("/avatar/") && images.containsKey(name)) {
            send(ex, 200, images.get(name), name.endsWith(".png") ? "image/png" : "image/jpeg");
        } else if (path.startsWith("/policy/")) {
            String page = "<html><body><h1>" + name.replace(".html", "") + "</h1><p>Page of the stand-in account server ("
                    + path + ").</p></body></html>";
            send(ex, 200, page.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
        } else {
            send(ex, 404, "not found".getBytes(StandardCharsets.UTF_8), "text/plain");
        }
    }

    private static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    // ----- state shared by the routes (called under the server's lock) -----

    /** The account with this phone, e-mail or user name, or null. */
    Account find(String to) {
        for (Account a : accounts) {
            if (to != null && (to.equals(a.phone) || to.equals(a.email) || to.equals(a.username))) {
                return a;
            }
        }
        return null;
    }

    /** The account that this third-party identity (type and token) is bound to, or null. */
    Account third(int type, String token) {
        for (Account a : accounts) {
            if (token.equals(a.thirds.get(type))) {
                return a;
            }
        }
        return null;
    }

    Account create(String phone, String email) {
        Account a = new Account();
        a.xuanniaoId = String.valueOf(nextId++);
        a.username = "user" + a.xuanniaoId;
        a.phone = phone;
        a.email = email;
        accounts.add(a);
        return a;
    }

    Session session(Account a) {
        Session s = new Session(a);
        byAccess.put(s.access, s);
        byRefresh.put(s.refresh, s);
        return s;
    }

    /** 002's LoginRes: tokens, the profile and the apps signed in to with this account. */
    Object login(Account a, boolean created) {
        Session s = session(a);
        Object token = map("accessToken", s.access, "refreshToken", s.refresh, "eventType", created ? "REGISTER" : "LOGIN");
        return map("token", token, "account", a.res(), "loginedThird", a.loginedThird);
    }

    void logout(String accessToken) {
        Session s = byAccess.remove(accessToken);
        if (s != null) {
            byRefresh.remove(s.refresh);
        }
    }

    /** A new token pair for a good refresh token, which is used up; else 400006. */
    Session refresh(String refreshToken) {
        Session old = refreshToken == null ? null : byRefresh.remove(refreshToken);
        if (old == null) {
            throw new Fail(400006, "please sign in again");
        }
        byAccess.remove(old.access);
        return session(old.account);
    }

    /** The rules of sending a code in a scene: known account for VERIFY/RESET_PASSWORD, free target for REGISTER/BIND. */
    void checkTarget(String scene, String to, Account caller) {
        Account a = find(to);
        if (a == null && ("VERIFY".equals(scene) || "RESET_PASSWORD".equals(scene))) {
            throw new Fail(400000, "account does not exist");
        }
        if (a != null && ("REGISTER".equals(scene) || "BIND".equals(scene) && a != caller)) {
            throw new Fail(400001, "account already exists");
        }
    }

    /** Sends a new random code to "to" (logged and put in the outbox); returns its ticket. */
    String sendCode(String scene, String to) {
        if (to == null) {
            throw new Fail(400, "phone or email missing");
        }
        Code k = new Code();
        k.scene = scene;
        k.to = to;
        k.code = String.format("%06d", ThreadLocalRandom.current().nextInt(1000000));
        k.ticket = id();
        k.time = System.currentTimeMillis();
        codes.removeIf(x -> x.to.equals(to) && same(x.scene, scene));
        codes.add(k);
        outbox.add(to + " " + k.code);
        System.out.println("[account-server] code to " + to + " (" + scene + "): " + k.code);
        return k.ticket;
    }

    /** Checks a code sent to "to" (and its ticket when given); a used-up code is removed. Else 400100. */
    void checkCode(String scene, String to, String ticket, String code, boolean useUp) {
        Code found = null;
        for (Code x : codes) {
            if (x.to.equals(to) && same(x.scene, scene) && (ticket == null || ticket.equals(x.ticket))) {
                found = x;
            }
        }
        if (found == null || !found.code.equals(code) || System.currentTimeMillis() - found.time > CODE_TTL) {
            throw new Fail(400100, "verification code error");
        }
        if (useUp) {
            codes.remove(found);
        }
    }

    /** A scene that a client left out matches any. */
    private static boolean same(String a, String b) {
        return a == null || b == null || a.equals(b);
    }

    /** 002's CaptchaRes: a ticket and the image of a random answer (which is logged, not sent). */
    Object captcha() {
        String ticket = id(), answer = "";
        for (int i = 0; i < 4; i++) {
            answer += "ABCDEFGHJKMNPQRSTUVWXYZ23456789".charAt(ThreadLocalRandom.current().nextInt(31));
        }
        captchas.put(ticket, answer);
        lastCaptcha = answer;
        System.out.println("[account-server] captcha " + ticket + ": " + answer);
        return map("captchaTicket", ticket, "captchaBase64", picture(answer));
    }

    /** Checks captchaTicket/captchaCode of the request; the ticket is used up unless only peeked at. */
    void checkCaptcha(Call c, boolean useUp) {
        String ticket = String.valueOf(c.str("captchaTicket"));
        String answer = useUp ? captchas.remove(ticket) : captchas.get(ticket);
        if (answer == null || !answer.equalsIgnoreCase(c.str("captchaCode"))) {
            throw new Fail(400100, "captcha error");
        }
    }

    /** Base64 of a PNG showing the text (plain, if the machine has no font). */
    private static String picture(String text) {
        BufferedImage image = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xEEF2FF));
        g.fillRect(0, 0, 120, 40);
        try {
            g.setColor(new Color(0x1A237E));
            g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 28));
            g.drawString(text, 12, 30);
        } catch (Throwable noFont) {
            // the picture stays plain; the answer is in the log
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Base64.getEncoder().encodeToString(png.toByteArray());
    }

    /** An upload slot for an avatar: {uploadUrl, avatarUrl}. */
    String[] avatarSlot(String extension) {
        String ext = extension == null ? "jpg" : extension.replaceAll("[^A-Za-z0-9]", "");
        String name = id() + "." + (ext.isEmpty() ? "jpg" : ext);
        uploads.add(name);
        return new String[] {baseUrl() + "/avatar/upload/" + name, baseUrl() + "/avatar/" + name};
    }

    static String id() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** A JSON object from key/value pairs (null values are left out). */
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }
}
