/*
 * Turns a parameter map into a signed GET URL and fetches it as a string. buildUrl lets
 * addCommonParams write the shared fields into the caller's map, and sortParams then copies that
 * map into a case-insensitively ordered TreeMap. Each value is URL-encoded into the query and also
 * joined raw, with a fixed suffix, into the input of AppInfo.hash, whose result becomes the last
 * pair. fetchByParams and fetchByUrl both reach executeGet through request, and executeGet logs
 * every outcome through logResponse.
 */
package com.elmevia.data.api;

import android.text.TextUtils;

import com.elmevia.data.net.HttpClient;
import com.elmevia.error.ResponseException;
import com.elmevia.util.AppInfo;
import com.elmevia.util.DeviceUtils;
import com.elmevia.util.Logger;
import com.elmevia.util.NetworkUtils;
import com.elmevia.util.SpUtil;

import okhttp3.Response;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Comparator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class ApiClient {

    public String buildUrl(Map<String, String> params) {
        // The caller's map must be non-null and mutable because the common fields are put into it
        // directly. addCommonParams always adds seven keys, so sortParams never returns null here.
        Map<String, String> paramsTreeMap = sortParams(addCommonParams(params));
        Set<String> keSet = paramsTreeMap.keySet();
        StringBuilder url = new StringBuilder();
        StringBuilder md5Url = new StringBuilder();
        url.append(com.elmevia.AppConfig.address("http://api.toneapp.example:8808/ringsetclientv3/phone.htm?"));
        for (String key : keSet) {
            String value = paramsTreeMap.get(key);
            // A null value becomes an empty string, so it adds nothing to the hash input and is
            // sent as "key=" with nothing after the equals sign.
            if (null == value) {
                value = "";
            }
            // Only values, not keys, go into the hash input, in sorted-key order, and they go in
            // before URL encoding; a value "a b" contributes "a b" here but "a+b" to the URL.
            md5Url.append(value);
            url.append(encodeParam(key)).append("=").append(encodeParam(value)).append("&");
        }
        String symbolValue = "HASH_SALT_PLACEHOLDER";
        md5Url.append(symbolValue);
        // Every earlier pair already ends in "&", so hash becomes the last pair with no trailing
        // separator; getBytes uses the platform default charset.
        url.append("hash").append("=").append(AppInfo.hash(md5Url.toString().getBytes()));
        return url.toString();
    }


    private String doPost(Map<String, String> params) {
        return null;
    }

    public String fetchByParams(Map<String, String> parames) throws Exception {
        String url = buildUrl(parames);
        Logger.e("url=====>" + url);
        return request(url, parames, HttpMethod.GET);
    }

    public String fetchByUrl(String url) throws Exception {
        return request(url, null, HttpMethod.GET);
    }

    public String request(String url, Map<String, String> params, HttpMethod method) throws Exception {
        String result = "";
        if (method == HttpMethod.GET) {
            result = executeGet(url);
        } else if (method == HttpMethod.POST) {
            result = doPost(params);
        }
        return result;
    }

    private String executeGet(String url) throws Exception {
        Response response = HttpClient.get().url(url).build().execute();

        if (response == null) {
            logResponse(url, null, -1, null);
            throw new ResponseException("response is null!", -1);
        } else if (!response.isSuccessful()) {
            logResponse(url, response.message(), response.code(), "");
            throw new ResponseException(response.message(), response.code());
        }
        String body = response.body().string();
        logResponse(url, response.message(), response.code(), body);
        return body;
    }

    /**
     * Picks the "service=" pair out of the URL to label the log entry. appid always sorts before
     * service, so that pair is never the first segment glued to the base address, and the prefix
     * match can find it.
     */
    private void logResponse(String url, String message, int statusCode, String body) {
        String arr = "";
        if (!TextUtils.isEmpty(url)) {
            String[] urls = url.split("&");
            for (String url2 : urls) {
                if (url2.startsWith("service=")) {
                    arr = url2;
                }
            }
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("\n[")
                .append(arr)
                .append("] \n")
                .append(url)
                .append("\n")
                .append("response[message]")
                .append(message)
                .append("\n")
                .append("response[code]")
                .append(statusCode)
                .append("\n")
                .append("response[body]")
                .append(body);
        Logger.e(stringBuilder.toString());
    }

    /**
     * Raw comparator that casts both keys to String. Keys that differ only in case count as one
     * TreeMap key, so only one entry survives, and which one depends on the source map's iteration
     * order.
     */
    class IgnoreCaseComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return compareKeys((String) o1, (String) o2);
        }

        public int compareKeys(String key1, String key2) {
            return key1.compareToIgnoreCase(key2);
        }
    }

    private Map<String, String> sortParams(Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return null;
        }
        Map<String, String> paramsTreeMap = new TreeMap<String, String>(new IgnoreCaseComparator());
        paramsTreeMap.putAll(params);
        return paramsTreeMap;
    }

    private Map<String, String> addCommonParams(Map<String, String> params) {
        try {
            // If reading the network type throws, "1" is sent instead. Any nettype, spinfocode,
            // usercode, uid, timespan, appid or version that the caller supplied is overwritten by
            // these puts.
            params.put("nettype", "" + NetworkUtils.getNetworkType());
        } catch (Exception e) {
            params.put("nettype", "" + 1);
        }
        // Only get_part_list with type "5" gets the alternate spinfocode; every other request gets
        // the same string that is sent as appid.
        if ("get_part_list".equals(params.get("service")) && "5".equals(params.get("type"))) {
            params.put("spinfocode", "00001161001");
        } else {
            params.put("spinfocode", "00000940751");
        }
        params.put("usercode", DeviceUtils.getDeviceId());
        params.put("uid", SpUtil.getString("uid"));
        // The current time in milliseconds changes the URL and its hash on every build, even when
        // the parameters are identical.
        params.put("timespan", "" + System.currentTimeMillis());
        params.put("appid", "00000940751");
        params.put("version", "40");
        return params;
    }

    private String encodeParam(String param) {
        // Null or empty values are returned unchanged; URLEncoder turns spaces into "+".
        if (TextUtils.isEmpty(param)) {
            return param;
        }
        try {
            return URLEncoder.encode(param, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return param;
        }
    }

    enum HttpMethod {
        GET, POST
    }
}
