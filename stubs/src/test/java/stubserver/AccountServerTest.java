/*
 * Each test starts its own AccountServer with start(0) and stops it afterwards. The call helper
 * posts JSON, or issues a GET when there is no body, and adds the HTTP status to the parsed reply,
 * reading the error stream for statuses of 400 and up. Codes are never guessed. codeFor reads the
 * captcha and the sent code back from the server through lastCaptcha and lastCode, then builds the
 * login body. bearer turns a login reply into an Authorization header.
 */
package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The flows of the stand-in account server, through HTTP on 127.0.0.1. */
public class AccountServerTest {
    private AccountServer server;

    @Before
    public void setUp() {
        server = new AccountServer().start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Sends a JSON body (null: a GET) with this Authorization; the reply gets its HTTP status as "status". */
    private JsonObject call(String path, String auth, String json) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        if (auth != null) {
            http.setRequestProperty("Authorization", auth);
        }
        if (json != null) {
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = http.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = http.getResponseCode();
        try (InputStream in = status < 400 ? http.getInputStream() : http.getErrorStream()) {
            JsonObject reply = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            reply.addProperty("status", status);
            return reply;
        }
    }

    /** Captcha, then a LOGIN code to this phone; returns the code-login request body with the code. */
    private String codeFor(String phone) throws Exception {
        String ticket = call("/sdk/verification/acquire-captcha", null, "{}").get("captchaTicket").getAsString();
        JsonObject sent = call("/sdk/verification/acquire-code", null, "{\"sceneCode\":\"LOGIN\",\"phone\":\"" + phone
                + "\",\"captchaTicket\":\"" + ticket + "\",\"captchaCode\":\"" + server.lastCaptcha() + "\"}");
        assertEquals(200, sent.get("status").getAsInt());
        return "{\"extraInfo\":1,\"phone\":\"" + phone + "\",\"verificationCode\":\"" + server.lastCode(phone) + "\"}";
    }

    private JsonObject codeLogin(String phone) throws Exception {
        return call("/sdk/login/login-by-verificationcode", null, codeFor(phone));
    }

    private static String bearer(JsonObject login) {
        return "Bearer " + login.getAsJsonObject("token").get("accessToken").getAsString();
    }

    @Test
    public void codeLoginCreatesTheAccountThenLogsIntoIt() throws Exception {
        JsonObject first = codeLogin("86-13800000000");
        assertEquals(200, first.get("status").getAsInt());
        assertEquals("REGISTER", first.getAsJsonObject("token").get("eventType").getAsString());
        assertEquals("86-13800000000", first.getAsJsonObject("account").get("phone").getAsString());
        assertTrue(server.outbox().get(0).startsWith("86-13800000000 "));

        JsonObject profile = call("/sdk/account/get-profile?sign=sign", bearer(first), null);
        assertEquals(first.getAsJsonObject("account").get("xuanniaoId"), profile.get("xuanniaoId"));
        assertFalse(profile.get("existPassword").getAsBoolean());

        JsonObject again = codeLogin("86-13800000000");
        assertEquals("LOGIN", again.getAsJsonObject("token").get("eventType").getAsString());
        assertEquals(profile.get("xuanniaoId"), again.getAsJsonObject("account").get("xuanniaoId"));
    }

    @Test
    public void profileUpdateIsReadBack() throws Exception {
        String auth = bearer(codeLogin("86-13800000001"));
        call("/sdk/account/update-profile", auth, "{\"nickname\":\"Ada\",\"gender\":2}");
        call("/sdk/account/update-profile", auth, "{\"birthday\":\"1990-05-01\"}");
        JsonObject profile = call("/sdk/account/get-profile?sign=sign", auth, null);
        assertEquals("Ada", profile.get("nickname").getAsString());
        assertEquals(2, profile.get("gender").getAsInt());
        assertEquals("1990-05-01", profile.get("birthday").getAsString());

        JsonObject future = call("/sdk/account/update-profile", auth, "{\"birthday\":\"2999-01-01\"}");
        assertEquals(400, future.get("status").getAsInt());
        assertEquals(400012, future.get("code").getAsInt());
        assertEquals(401, call("/sdk/account/get-profile", "Bearer unknown", null).get("status").getAsInt());
    }

    @Test
    public void wrongCodeOrCaptchaIsRefused() throws Exception {
        String ticket = call("/sdk/verification/acquire-captcha", null, "{}").get("captchaTicket").getAsString();
        JsonObject badCaptcha = call("/sdk/verification/acquire-code", null,
                "{\"phone\":\"86-13800000002\",\"captchaTicket\":\"" + ticket + "\",\"captchaCode\":\"0000\"}");
        assertEquals(400100, badCaptcha.get("code").getAsInt());
        assertEquals(null, server.lastCode("86-13800000002"));

        codeFor("86-13800000002");
        String wrong = server.lastCode("86-13800000002").equals("123456") ? "654321" : "123456";
        JsonObject refused = call("/sdk/login/login-by-verificationcode", null,
                "{\"phone\":\"86-13800000002\",\"verificationCode\":\"" + wrong + "\"}");
        assertEquals(400, refused.get("status").getAsInt());
        assertEquals(400100, refused.get("code").getAsInt());
    }

    @Test
    public void refreshRenewsTokensAndLogoutEndsThem() throws Exception {
        JsonObject login = codeLogin("86-13800000003");
        String refresh = login.getAsJsonObject("token").get("refreshToken").getAsString();
        server.expireTokens();
        assertEquals(401, call("/sdk/account/get-profile", bearer(login), null).get("status").getAsInt());

        JsonObject renewed = call("/sdk/login/refresh-token", null, "{\"refreshToken\":\"" + refresh + "\"}");
        String access = renewed.get("accessToken").getAsString();
        assertEquals(200, call("/sdk/account/get-profile", "Bearer " + access, null).get("status").getAsInt());

        assertEquals(200, call("/sdk/login/logout", "Bearer " + access, "{}").get("status").getAsInt());
        assertEquals(401, call("/sdk/account/get-profile", "Bearer " + access, null).get("status").getAsInt());
        JsonObject ended = call("/sdk/login/refresh-token", null,
                "{\"refreshToken\":\"" + renewed.get("refreshToken").getAsString() + "\"}");
        assertEquals(400, ended.get("status").getAsInt());
        assertEquals(400006, ended.get("code").getAsInt());
    }

    @Test
    public void addressesAreAddedListedAndRemovedUpToFive() throws Exception {
        String auth = bearer(codeLogin("86-13800000004"));
        for (int i = 0; i < 5; i++) {
            call("/app/address/new", auth, "{\"userName\":\"A" + i + "\",\"address\":\"Street " + i
                    + "\",\"phone\":\"86-1\",\"defaultFlag\":" + (i == 4) + "}");
        }
        assertEquals(400, call("/app/address/new", auth, "{\"userName\":\"F\"}").get("status").getAsInt());
        JsonObject list = call("/app/address/list?sign=sign", auth, null);
        assertEquals(5, list.getAsJsonArray("addresses").size());
        String id = list.getAsJsonArray("addresses").get(0).getAsJsonObject().get("id").getAsString();

        call("/app/address/remove", auth, "{\"id\":\"" + id + "\"}");
        list = call("/app/address/list?sign=sign", auth, null);
        assertEquals(4, list.getAsJsonArray("addresses").size());
        assertNotEquals(id, list.getAsJsonArray("addresses").get(0).getAsJsonObject().get("id").getAsString());
        assertEquals("Street 1", list.getAsJsonArray("addresses").get(0).getAsJsonObject().get("address").getAsString());
    }

    @Test
    public void thirdPartyIdentityBindsToOneAccountOnly() throws Exception {
        JsonObject google = call("/sdk/login/login-by-third", null, "{\"thirdType\":2,\"extraInfo\":1,\"thirdToken\":\"g-1\"}");
        assertEquals("REGISTER", google.getAsJsonObject("token").get("eventType").getAsString());

        String auth = bearer(codeLogin("86-13800000005"));
        JsonObject taken = call("/app/account/third-bind", auth, "{\"thirdType\":2,\"token\":\"g-1\"}");
        assertEquals(400, taken.get("status").getAsInt());
        assertEquals(400010, taken.get("code").getAsInt());

        assertEquals(200, call("/app/account/third-bind", auth, "{\"thirdType\":1,\"token\":\"f-1\"}").get("status").getAsInt());
        JsonObject list = call("/app/account/third-list", auth, null);
        assertEquals(1, list.getAsJsonArray("tripartite").get(0).getAsJsonObject().get("thirdType").getAsInt());
    }

    @Test
    public void oauthIssuesCodeAfterConsentThenAtOnce() throws Exception {
        String auth = bearer(codeLogin("86-13800000006"));
        JsonObject ask = call("/oauth/authorize", auth, "{\"appid\":\"app1\",\"state\":\"s1\",\"grant_type\":"
                + "\"authorization_code\",\"response_type\":\"code\"}");
        assertEquals("s1", ask.get("state").getAsString());
        assertFalse(ask.has("code"));
        String request = ask.get("authorization_request_id").getAsString();

        JsonObject confirmed = call("/oauth/authorize_confirm", auth, "{\"openid\":true,\"user_oauth_approval\":true,"
                + "\"authorization_request_id\":\"" + request + "\"}");
        assertEquals("s1", confirmed.get("state").getAsString());
        assertTrue(confirmed.has("code"));

        JsonObject direct = call("/oauth/authorize", auth, "{\"appid\":\"app1\",\"state\":\"s2\",\"scope\":\"openid\"}");
        assertTrue(direct.has("code"));
        assertEquals(40055, call("/oauth/authorize", "Bearer old", "{\"appid\":\"app1\"}").get("code").getAsInt());
    }

    @Test
    public void xnRegisterByCodeThenPasswordLogin() throws Exception {
        String phone = "{\"phone\":\"86-13900000000\"";
        assertEquals(200, call("/xuanniao/account/exist?category", "", phone + "}").get("code").getAsInt());
        String ticket = call("/xuanniao/verification/acquire?category", "", phone + ",\"sceneCode\":\"REGISTER\",\"type\":\"SMS\"}")
                .getAsJsonObject("data").get("ticket").getAsString();
        String verification = "{\"code\":\"" + server.lastCode("86-13900000000") + "\",\"ticket\":\"" + ticket + "\",\"type\":\"SMS\"}";
        JsonObject verified = call("/xuanniao/verification/verify", "", phone + ",\"sceneCode\":\"REGISTER\","
                + verification.substring(1));
        assertEquals(200, verified.get("code").getAsInt());
        String register = phone + ",\"password\":\"rsa\",\"verification\":" + verification + "}";
        assertEquals(200, call("/xuanniao/registration/register", "", register).get("code").getAsInt());
        assertEquals(400001, call("/xuanniao/account/exist", "", phone + "}").get("code").getAsInt());

        JsonObject login = call("/xuanniao/login/password", "", phone + ",\"password\":\"rsa2\",\"endTime\":0}");
        assertEquals(200, login.get("status").getAsInt());
        String token = login.getAsJsonObject("data").get("token").getAsString();
        call("/xuanniao/account/update?category", token, "{\"nickname\":\"Bo\"}");
        call("/xuanniao/account/update", token, "{\"avatar\":\"a.jpg\",\"gender\":0,\"states\":false}");
        JsonObject data = call("/xuanniao/account/get?category", token, null).getAsJsonObject("data");
        assertEquals("Bo", data.get("nickname").getAsString());
        assertEquals("a.jpg", data.get("avatar").getAsString());
        assertEquals("86-13900000000", data.get("phone").getAsString());
        assertEquals(400000, call("/xuanniao/login/password", "", "{\"phone\":\"86-1\",\"password\":\"x\"}").get("code").getAsInt());
    }
}
