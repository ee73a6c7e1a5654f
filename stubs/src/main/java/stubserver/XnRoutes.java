/*
 * Registers the /xuanniao handlers on the given AccountServer. Each handler reads the request
 * through the Call c, throws Fail with an error code to refuse, and returns a map or null.
 * Registration, code login and password reset first pass checkCode for their scene. Code login
 * creates the account when none matches the phone.
 */
package stubserver;

import com.google.gson.JsonObject;

import static stubserver.AccountServer.map;

/**
 * The routes of the stand-in account server for the account SDK (001), {@code /xuanniao}: each answer
 * becomes the {@code data} of {@code {code: 200, message, data}}, each error its {@code code}.
 */
final class XnRoutes {
    static void add(AccountServer s) {
        s.on("/xuanniao/account/exist", false, c -> {
            if (s.find(c.target()) != null) {
                throw new Fail(400001, "account already exists");
            }
            return null;
        });
        s.on("/xuanniao/account/get", true, c -> c.account.data());
        s.on("/xuanniao/account/update", true, c -> {
            c.account.merge(c.in, "nickname", "profession", "birthday", "country", "state", "city");
            if (c.str("avatar") != null) {
                c.account.avatarUrl = c.str("avatar");
            }
            if (c.str("gender") != null && Integer.parseInt(c.str("gender")) != 0) {
                c.account.merge(c.in, "gender");
            }
            return null;
        });
        s.on("/xuanniao/account/bind", true, c -> {
            JsonObject v = c.obj("verification");
            SdkRoutes.bind(s, c, c.target(), Call.str(v, "code"), Call.str(v, "ticket"));
            return null;
        });
        s.on("/xuanniao/account/avatar-upload", true, c -> {
            String[] slot = s.avatarSlot(c.str("extension"));
            return map("avatar", slot[1], "uploadUrl", slot[0]);
        });

        s.on("/xuanniao/verification/acquire", false, c -> {
            s.checkTarget(c.scene(), c.target(), c.account);
            return map("ticket", s.sendCode(c.scene(), c.target()), "type", c.str("type"));
        });
        s.on("/xuanniao/verification/verify", false, c -> {
            s.checkCode(c.scene(), c.target(), c.str("ticket"), c.str("code"), false);
            return map("ticket", c.str("ticket"), "type", c.str("type"));
        });

        s.on("/xuanniao/registration/register", false, c -> {
            String to = c.target();
            if (s.find(to) != null) {
                throw new Fail(400001, "account already exists");
            }
            JsonObject v = c.obj("verification");
            s.checkCode("REGISTER", to, Call.str(v, "ticket"), Call.str(v, "code"), true);
            c.need("password");
            Account a = s.create(c.str("phone"), c.str("email"));
            a.existPassword = true;
            return map("phone", a.phone, "email", a.email);
        });
        s.on("/xuanniao/login/password", false, c -> login(s, SdkRoutes.withPassword(s.find(c.target()), c)));
        s.on("/xuanniao/login/verification", false, c -> {
            String to = c.need("phone");
            JsonObject v = c.obj("verification");
            s.checkCode("LOGIN", to, Call.str(v, "ticket"), Call.str(v, "code"), true);
            Account a = s.find(to);
            return login(s, a != null ? a : s.create(to, null));
        });
        s.on("/xuanniao/login/refresh-token", false, c -> {
            AccountServer.Session n = s.refresh(c.str("refreshToken"));
            return map("token", n.access, "refreshToken", n.refresh);
        });

        s.on("/xuanniao/password/reset", false, c -> {
            String to = c.target();
            if (s.find(to) == null) {
                throw new Fail(400000, "account does not exist");
            }
            JsonObject v = c.obj("verification");
            s.checkCode("RESET_PASSWORD", to, Call.str(v, "ticket"), Call.str(v, "code"), true);
            c.need("password");
            s.find(to).existPassword = true;
            return null;
        });
        s.on("/xuanniao/password/check", true, c -> {
            SdkRoutes.withPassword(c.account, c);
            return null;
        });
        s.on("/xuanniao/password/change", true, c -> {
            c.need("originalPassword");
            SdkRoutes.withPassword(c.account, c);
            return null;
        });
        s.on("/xuanniao/password/exist", true, c -> map("exist", c.account.existPassword));
    }

    /** 001's Login.Data: the raw token that later calls send as Authorization. */
    private static Object login(AccountServer s, Account a) {
        AccountServer.Session t = s.session(a);
        return map("token", t.access, "refreshToken", t.refresh, "username", a.username, "phone", a.phone,
                "email", a.email);
    }
}
