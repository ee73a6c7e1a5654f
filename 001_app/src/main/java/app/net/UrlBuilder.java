/*
 * Holds a JSON media type constant and appends query parameters to a URL.
 */
package app.net;

import java.util.HashMap;

import okhttp3.MediaType;

public class UrlBuilder {

    public final static MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public final String appendParams(String url, HashMap<String, String> params) {

        // Null or empty params return the url unchanged.
        if (params != null && params.size() > 0) {
            StringBuilder sb = new StringBuilder(url);
            sb.append("?");
            for (String key : params.keySet()) {
                sb.append(key).append("=").append(params.get(key)).append("&");
            }
            url = sb.toString();
            // Drops the trailing '&', e.g. "u" with a=1 and b=2 becomes "u?a=1&b=2"; keys and
            // values are not encoded and order follows the HashMap.
            url = url.substring(0, sb.length() - 1);
        }
        return url;
    }

}
