package stubserver;

import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One account of the stand-in account server. Its plain fields are the profile as 002's get-profile
 * returns it (AccountRes); the transient ones are the rest of its state.
 */
final class Account {
    String xuanniaoId, username, nickname, avatarUrl, phone, email, birthday, state, countryCode, country, city,
            signature, fullName, profession;
    int gender, usernameModifyRemainTimes = 1;
    boolean existPassword, states, haveAddress;

    final transient List<JsonObject> addresses = new ArrayList<>(), contacts = new ArrayList<>();
    /** thirdType -> the third-party token, which stands for the identity there. */
    final transient Map<Integer, String> thirds = new HashMap<>();
    /** deviceId -> fingerprint id. */
    final transient Map<String, String> fingers = new HashMap<>();
    /** OAuth app id -> scopes granted to it. */
    final transient Map<String, Set<String>> grants = new HashMap<>();
    /** 002's LoginRes.loginedThird: the apps signed in to with this account. */
    final transient List<Map<String, Object>> loginedThird = new ArrayList<>();

    /** The profile for 002 (AccountRes). */
    Account res() {
        haveAddress = !addresses.isEmpty();
        return this;
    }

    /** The profile for 001 (Account.Data). */
    Map<String, Object> data() {
        return AccountServer.map("nickname", nickname, "profession", profession, "gender", gender, "avatar", avatarUrl,
                "birthday", birthday, "country", country, "state", state, "city", city, "phone", phone, "email", email,
                "states", states);
    }

    /** Copies the given profile fields that the request holds; values may come as strings or numbers. */
    void merge(JsonObject in, String... names) throws ReflectiveOperationException {
        for (String name : names) {
            String value = Call.str(in, name);
            if (value != null) {
                Field f = Account.class.getDeclaredField(name);
                f.set(this, f.getType() == int.class ? (Object) Integer.parseInt(value) : value);
            }
        }
    }
}
