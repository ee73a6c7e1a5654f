package stubserver;

import com.google.gson.JsonObject;

import java.time.DateTimeException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import static stubserver.AccountServer.map;

/**
 * The routes of the stand-in account server for the account app (002): {@code /sdk}, {@code /app},
 * and the sign-in for other apps, {@code /oauth} and {@code /client}.
 */
final class SdkRoutes {
    /** The scopes an app gets when it asks for none: {scope, title, required}. */
    private static final String[][] SCOPES = {
            {"openid", "Your account id", "true"},
            {"userinfo", "Your nickname and avatar", "false"}};
    private static final String[] ADDRESS = {"userName", "label", "address", "phone", "country", "countryCode",
            "province", "district", "postalCode", "defaultFlag"};
    private static final String[] CONTACT = {"userName", "phone", "email"};

    static void add(AccountServer s) {
        // verification
        s.on("/sdk/verification/acquire-captcha", false, c -> s.captcha());
        s.on("/sdk/verification/verify-captcha", false, c -> {
            s.checkCaptcha(c, false);
            return null;
        });
        s.on("/sdk/verification/acquire-code", false, c -> {
            s.checkCaptcha(c, false);
            s.checkTarget(c.scene(), c.target(), c.account); // 400001 keeps the captcha for another number
            s.checkCaptcha(c, true);
            return map("ticket", s.sendCode(c.scene(), c.target()));
        });
        s.on("/sdk/verification/verify-code", false, c -> {
            s.checkCode(c.scene(), c.target(), c.str("ticket"), c.str("verificationCode"), false);
            return null;
        });

        // login
        s.on("/sdk/login/login-by-password-with-captcha", false, c -> {
            if (c.str("captchaCode") != null) {
                s.checkCaptcha(c, true);
            }
            return s.login(withPassword(s.find(c.target()), c), false);
        });
        s.on("/sdk/login/login-by-verificationcode", false, c -> {
            String to = c.target();
            s.checkCode("LOGIN", to, null, c.str("verificationCode"), true);
            Account a = s.find(to);
            return a != null ? s.login(a, false) : s.login(s.create(c.str("phone"), c.str("email")), true);
        });
        s.on("/sdk/login/login-by-third", false, c -> {
            int type = c.num("thirdType");
            String token = c.need("thirdToken");
            Account a = s.third(type, token);
            if (a != null) {
                return s.login(a, false);
            }
            a = s.create(null, null);
            a.thirds.put(type, token);
            return s.login(a, true);
        });
        s.on("/sdk/login/logout", true, c -> {
            s.logout(c.token);
            return null;
        });
        s.on("/sdk/login/refresh-token", false, c -> {
            AccountServer.Session n = s.refresh(c.str("refreshToken"));
            return map("accessToken", n.access, "refreshToken", n.refresh);
        });

        // account
        s.on("/sdk/account/get-anemic-phone-email", false, c -> {
            Account a = known(s.find(c.target()));
            return map("anemicPhone", mask(a.phone), "anemicEmail", mask(a.email));
        });
        s.on("/sdk/account/get-profile", true, c -> c.account.res());
        s.on("/sdk/account/update-profile", true, c -> {
            String birthday = c.str("birthday");
            try {
                if (birthday != null && !LocalDate.parse(birthday).isBefore(LocalDate.now())) {
                    throw new DateTimeException("not in the past");
                }
            } catch (DateTimeException e) {
                throw new Fail(400012, "birthday error: " + birthday);
            }
            c.account.merge(c.in, "avatarUrl", "nickname", "signature", "birthday", "gender", "fullName", "state",
                    "countryCode", "country", "city", "profession");
            return null;
        });
        s.on("/sdk/account/bind-phone-email", true, c -> {
            bind(s, c, c.target(), c.str("verificationCode"), null);
            return null;
        });
        s.on("/sdk/account/generate-avatar-url", true, c -> {
            String[] slot = s.avatarSlot(c.str("extension"));
            return map("uploadUrl", slot[0], "avatarUrl", slot[1]);
        });
        s.on("/sdk/account/username-change", true, c -> {
            String name = c.need("username");
            Account owner = s.find(name);
            if (c.account.usernameModifyRemainTimes <= 0) {
                throw new Fail(400202, "no more changes");
            } else if (owner != null && owner != c.account) {
                throw new Fail(400001, "user name taken");
            }
            c.account.username = name;
            c.account.usernameModifyRemainTimes--;
            return null;
        });

        // password
        s.on("/sdk/password/reset", false, c -> {
            String to = c.target();
            Account a = known(s.find(to));
            s.checkCode("RESET_PASSWORD", to, c.str("ticket"), c.str("verificationCode"), true);
            c.need("password");
            // The stub sets only the flag and does not keep the new password, so any non-empty
            // password passes withPassword afterwards. A real account server stores the new
            // password and accepts only that one.
            a.existPassword = true;
            return null;
        });
        s.on("/sdk/password/verify", true, c -> {
            withPassword(c.account, c);
            return map("verifyId", c.str("verifyId"));
        });
        s.on("/sdk/password/change", true, c -> {
            c.need("originalPassword");
            withPassword(c.account, c);
            return null;
        });
        s.on("/sdk/password/new", true, c -> {
            c.need("password");
            c.account.existPassword = true;
            return null;
        });

        // third-party bindings
        s.on("/app/account/third-bind", true, c -> {
            int type = c.num("thirdType");
            String token = c.need("token");
            Account owner = s.third(type, token);
            if (owner != null && owner != c.account) {
                throw new Fail(400010, "bound to another account");
            }
            c.account.thirds.put(type, token);
            return null;
        });
        s.on("/app/account/third-unbind", true, c -> {
            c.account.thirds.remove(c.num("thirdType"));
            return null;
        });
        s.on("/app/account/third-list", true, c -> {
            List<Object> list = new ArrayList<>();
            c.account.thirds.keySet().forEach(type -> list.add(map("thirdType", type)));
            return map("tripartite", list);
        });

        // emergency contacts (one per account, as the app shows and changes it) and addresses
        s.on("/app/contact/new", true, c -> {
            c.account.contacts.clear();
            c.account.contacts.add(entry(c, AccountServer.id(), CONTACT));
            return null;
        });
        s.on("/app/contact/update", true, c -> replace(c, c.account.contacts, CONTACT));
        s.on("/app/contact/remove", true, c -> {
            c.account.contacts.remove(byId(c.account.contacts, c.need("id")));
            return null;
        });
        s.on("/app/contact/list", true, c -> map("contacts", c.account.contacts));
        s.on("/app/address/new", true, c -> {
            if (c.account.addresses.size() >= 5) {
                throw new Fail(400, "at most 5 addresses");
            }
            c.account.addresses.add(defaultFirst(c.account, entry(c, AccountServer.id(), ADDRESS)));
            return null;
        });
        s.on("/app/address/update", true, c -> {
            replace(c, c.account.addresses, ADDRESS);
            defaultFirst(c.account, byId(c.account.addresses, c.need("id")));
            return null;
        });
        s.on("/app/address/remove", true, c -> {
            c.account.addresses.remove(byId(c.account.addresses, c.need("id")));
            return null;
        });
        s.on("/app/address/list", true, c -> map("addresses", c.account.addresses));

        // settings
        s.on("/app/policy/get", false, c -> {
            String page = s.baseUrl() + "/policy/" + (c.str("language") == null ? "en" : c.str("language")) + "/";
            return map("usageUrl", page + "usage.html", "privacyUrl", page + "privacy.html", "faqUrl", page + "faq.html");
        });
        s.on("/sdk/config/apply-key", false, c -> null);
        s.on("/app/cloud/config", false, c -> map("cloudClientConfigs", s.config,
                "sysTime", System.currentTimeMillis(), "validPeriod", 300_000L));
        // nothing calls it; the app carries its own table of countries
        s.on("/app/country/list", false, c -> map("countries", new ArrayList<>()));

        // fingerprints (002 has only the -crypt paths, whose answers it reads as plain JSON)
        s.on("/sdk/login/finger-bind-crypt", true, c -> {
            c.account.fingers.put(c.need("deviceId"), c.need("finger"));
            return null;
        });
        s.on("/sdk/login/finger-unbind-crypt", true, c -> {
            c.account.fingers.remove(c.need("deviceId"));
            return null;
        });
        s.on("/sdk/login/login-by-finger-crypt", false, c -> {
            String device = c.need("deviceId"), finger = c.need("finger");
            for (Account a : s.accounts) {
                if (finger.equals(a.fingers.get(device))) {
                    return s.login(a, false);
                }
            }
            throw new Fail(400000, "account does not exist");
        });

        // sign-in for other apps
        s.on("/oauth/authorize", true, c -> {
            AccountServer.Grant g = new AccountServer.Grant();
            g.account = c.account;
            g.appId = c.need("appid", "appId", "app_id", "client_id");
            g.state = c.str("state");
            g.pkg = c.str("pkgName", "pkg_name", "packageName");
            g.scopes = new ArrayList<>();
            for (String[] scope : SCOPES) {
                g.scopes.add(scope[0]);
            }
            if (c.str("scope") != null) {
                g.scopes = Arrays.asList(c.str("scope").split("[ ,]+"));
            }
            if (c.account.grants.getOrDefault(g.appId, new HashSet<>()).containsAll(g.scopes)) {
                return map("state", g.state, "code", authCode(s, g));
            }
            String requestId = AccountServer.id();
            s.pending.put(requestId, g);
            List<Object> scopes = new ArrayList<>();
            for (String name : g.scopes) {
                String[] known = Arrays.stream(SCOPES).filter(x -> x[0].equals(name)).findFirst().orElse(new String[] {name, name, "false"});
                scopes.add(map("title", known[1], "scope", name, "required", Boolean.parseBoolean(known[2])));
            }
            return map("state", g.state, "authorization_request_id", requestId, "scopes", scopes);
        });
        s.on("/oauth/authorize_confirm", true, c -> {
            AccountServer.Grant g = s.pending.remove(c.need("authorization_request_id"));
            if (g == null || g.account != c.account) {
                throw new Fail(40104, "unknown authorization request");
            }
            List<String> chosen = new ArrayList<>();
            for (String name : g.scopes) {
                boolean required = Arrays.stream(SCOPES).anyMatch(x -> x[0].equals(name) && x[2].equals("true"));
                if ("true".equals(c.str(name))) {
                    chosen.add(name);
                } else if (required) {
                    throw new Fail(40101, "required scope not approved: " + name);
                }
            }
            if (!"true".equals(c.str("user_oauth_approval")) || chosen.isEmpty()) {
                throw new Fail(40101, "not approved");
            }
            g.scopes = chosen;
            return map("state", g.state, "code", authCode(s, g));
        });
        s.on("/client/token", false, c -> {
            AccountServer.Grant g = s.authCodes.remove(c.need("code", "auth_code"));
            if (g == null) {
                throw new Fail(40102, "unknown or used authorization code");
            }
            AccountServer.Session t = s.session(g.account);
            return map("access_token", t.access, "refresh_token", t.refresh, "token_type", "Bearer",
                    "expires_in", AccountServer.ACCESS_TTL / 1000, "open_id", openId(g.account, g.appId),
                    "scope", String.join(" ", g.scopes));
        });
    }

    /** The account, if it has a password and the request gives one (which can't be read); else 400000/400003. */
    static Account withPassword(Account a, Call c) {
        // This stub accepts any non-empty password for a known account whose existPassword is set,
        // because it only checks that a password was sent. A real account server compares the
        // password with the stored one and rejects a wrong one.
        if (!known(a).existPassword || c.str("password") == null) {
            throw new Fail(400003, "password error");
        }
        return a;
    }

    private static Account known(Account a) {
        if (a == null) {
            throw new Fail(400000, "account does not exist");
        }
        return a;
    }

    /** Binds a phone or e-mail to the caller with a BIND code (002 and 001). */
    static void bind(AccountServer s, Call c, String to, String code, String ticket) {
        Account owner = s.find(to);
        if (owner != null && owner != c.account) {
            throw new Fail(400001, "already used by another account");
        }
        s.checkCode("BIND", to, ticket, code, true);
        if (c.str("phone") != null) {
            c.account.phone = to;
        } else {
            c.account.email = to;
        }
    }

    private static String mask(String value) {
        return value == null ? null : value.substring(0, Math.min(3, value.length())) + "****"
                + value.substring(Math.max(value.length() - 2, Math.min(3, value.length())));
    }

    /** A new list entry: the id and the given fields that the request holds. */
    private static JsonObject entry(Call c, String id, String[] names) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        for (String name : names) {
            if (c.in.has(name) && !c.in.get(name).isJsonNull()) {
                o.add(name, c.in.get(name));
            }
        }
        return o;
    }

    private static JsonObject byId(List<JsonObject> list, String id) {
        for (JsonObject o : list) {
            if (o.get("id").getAsString().equals(id)) {
                return o;
            }
        }
        throw new Fail(400, "no entry with id " + id);
    }

    private static Object replace(Call c, List<JsonObject> list, String[] names) {
        String id = c.need("id");
        list.set(list.indexOf(byId(list, id)), entry(c, id, names));
        return null;
    }

    /** A new default address takes the flag from the others. */
    private static JsonObject defaultFirst(Account a, JsonObject address) {
        if ("true".equals(Call.str(address, "defaultFlag"))) {
            for (JsonObject o : a.addresses) {
                if (o != address) {
                    o.addProperty("defaultFlag", false);
                }
            }
        }
        return address;
    }

    /** Grants the scopes and issues an authorisation code; the app joins the account's loginedThird. */
    private static String authCode(AccountServer s, AccountServer.Grant g) {
        g.account.grants.computeIfAbsent(g.appId, k -> new HashSet<>()).addAll(g.scopes);
        String code = AccountServer.id();
        s.authCodes.put(code, g);
        openId(g.account, g.appId);
        return code;
    }

    /** The account's open id at this app (made on first use, listed in loginedThird). */
    private static String openId(Account a, String appId) {
        for (Map<String, Object> app : a.loginedThird) {
            if (appId.equals(app.get("appId"))) {
                return (String) app.get("openId");
            }
        }
        String openId = AccountServer.id();
        a.loginedThird.add(map("accountId", Long.parseLong(a.xuanniaoId), "openId", openId,
                "displayName", a.nickname != null ? a.nickname : a.username, "appId", appId));
        return openId;
    }
}
