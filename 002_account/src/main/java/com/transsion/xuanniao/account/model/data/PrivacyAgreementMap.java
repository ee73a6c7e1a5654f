/*
 * Maps locale tags to the URLs of localized privacy-policy and terms pages, all built in the
 * static initializer from one host prefix. Both maps hold the same 22 keys and differ only in the
 * page name, policy.html versus terms.html. A lookup scans the keys and returns the URL of the
 * first key found anywhere inside the given language-country string, or an empty string when none
 * is found.
 */
package com.transsion.xuanniao.account.model.data;

import java.util.HashMap;

public class PrivacyAgreementMap {
    /**
     * Public and static, so any change made elsewhere alters what getPrivacyUrl returns.
     */
    public static HashMap<String, String> privacyMaps = new HashMap<>();
    public static HashMap<String, String> agreementMaps;
    static {
        // Keys are either a bare language such as "en" or a language plus region in the "-r" form
        // such as "pt-rBR", and the URL path repeats the key.
        privacyMaps.put("am-rET",  getHost() + "legal-agreement/am-rET/policy.html");
        privacyMaps.put("ar", getHost() + "legal-agreement/ar/policy.html");
        privacyMaps.put("bn-rBD", getHost() + "legal-agreement/bn-rBD/policy.html");
        privacyMaps.put("en", getHost() + "legal-agreement/en/policy.html");
        privacyMaps.put("es-rUS", getHost() + "legal-agreement/es-rUS/policy.html");
        privacyMaps.put("fr", getHost() + "legal-agreement/fr/policy.html");
        privacyMaps.put("hi", getHost() + "legal-agreement/hi/policy.html");
        privacyMaps.put("in", getHost() + "legal-agreement/in/policy.html");
        privacyMaps.put("km-rKH", getHost() + "legal-agreement/km-rKH/policy.html");
        privacyMaps.put("my-rMM", getHost() + "legal-agreement/my-rMM/policy.html");
        privacyMaps.put("my-rZG", getHost() + "legal-agreement/my-rZG/policy.html");
        privacyMaps.put("om-rET", getHost() + "legal-agreement/om-rET/policy.html");
        privacyMaps.put("pt-rBR", getHost() + "legal-agreement/pt-rBR/policy.html");
        privacyMaps.put("pt-rPT", getHost() + "legal-agreement/pt-rPT/policy.html");
        privacyMaps.put("ru", getHost() + "legal-agreement/ru/policy.html");
        privacyMaps.put("sw", getHost() + "legal-agreement/sw/policy.html");
        privacyMaps.put("th-rTH", getHost() + "legal-agreement/th-rTH/policy.html");
        privacyMaps.put("ti-rET", getHost() + "legal-agreement/ti-rET/policy.html");
        privacyMaps.put("tr", getHost() + "legal-agreement/tr/policy.html");
        privacyMaps.put("uk-rUA", getHost() + "legal-agreement/uk-rUA/policy.html");
        privacyMaps.put("ur-rPK", getHost() + "legal-agreement/ur-rPK/policy.html");
        privacyMaps.put("vi-rVN",  getHost() + "legal-agreement/vi-rVN/policy.html");

        // agreementMaps is created here rather than at its declaration, so it is null until this
        // block runs; it must list the same keys as privacyMaps for the two lookups to agree.
        agreementMaps = new HashMap<>();
        agreementMaps.put("am-rET",  getHost() + "legal-agreement/am-rET/terms.html");
        agreementMaps.put("ar", getHost() + "legal-agreement/ar/terms.html");
        agreementMaps.put("bn-rBD", getHost() + "legal-agreement/bn-rBD/terms.html");
        agreementMaps.put("en", getHost() + "legal-agreement/en/terms.html");
        agreementMaps.put("es-rUS", getHost() + "legal-agreement/es-rUS/terms.html");
        agreementMaps.put("fr", getHost() + "legal-agreement/fr/terms.html");
        agreementMaps.put("hi", getHost() + "legal-agreement/hi/terms.html");
        agreementMaps.put("in", getHost() + "legal-agreement/in/terms.html");
        agreementMaps.put("km-rKH", getHost() + "legal-agreement/km-rKH/terms.html");
        agreementMaps.put("my-rMM", getHost() + "legal-agreement/my-rMM/terms.html");
        agreementMaps.put("my-rZG", getHost() + "legal-agreement/my-rZG/terms.html");
        agreementMaps.put("om-rET", getHost() + "legal-agreement/om-rET/terms.html");
        agreementMaps.put("pt-rBR", getHost() + "legal-agreement/pt-rBR/terms.html");
        agreementMaps.put("pt-rPT", getHost() + "legal-agreement/pt-rPT/terms.html");
        agreementMaps.put("ru", getHost() + "legal-agreement/ru/terms.html");
        agreementMaps.put("sw", getHost() + "legal-agreement/sw/terms.html");
        agreementMaps.put("th-rTH", getHost() + "legal-agreement/th-rTH/terms.html");
        agreementMaps.put("ti-rET", getHost() + "legal-agreement/ti-rET/terms.html");
        agreementMaps.put("tr", getHost() + "legal-agreement/tr/terms.html");
        agreementMaps.put("uk-rUA", getHost() + "legal-agreement/uk-rUA/terms.html");
        agreementMaps.put("ur-rPK", getHost() + "legal-agreement/ur-rPK/terms.html");
        agreementMaps.put("vi-rVN",  getHost() + "legal-agreement/vi-rVN/terms.html");
    }

    /**
     * Matches by substring, not equality: "pt-rBR" finds the pt-rBR page, and "en-rUS" finds the
     * en page through the key "en". HashMap iteration order is unspecified, so a string that
     * contains several keys gets whichever key the loop reaches first. A null argument throws
     * NullPointerException.
     */
    public static String getPrivacyUrl(String languageCountry) {
        for (String key : privacyMaps.keySet()) {
            if (languageCountry.contains(key))
                return privacyMaps.get(key);
        }
        return "";
    }

    /**
     * Uses the same substring lookup as getPrivacyUrl over agreementMaps, returning the terms page
     * or an empty string.
     */
    public static String getAgreementUrl(String languageCountry) {
        for (String key : agreementMaps.keySet()) {
            if (languageCountry.contains(key))
                return agreementMaps.get(key);
        }
        return "";
    }

    /**
     * Supplies the single prefix shared by every URL in both maps; it must end with a slash
     * because paths are appended to it directly.
     */
    private static String getHost() {
        return "https://agreements.example/";
    }
}
