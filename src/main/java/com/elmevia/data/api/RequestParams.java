/*
 * Builds the query map for each server operation, to be handed to ApiClient.buildUrl or
 * fetchByParams. Every method returns a new HashMap, which matters because ApiClient adds its
 * common fields into the map it is given. All but ompAuthParams set a "service" entry naming the
 * operation, turn int arguments into decimal strings with "" + value, and fix the remaining fields
 * as constant strings. The single instance is created lazily by getInstance and holds no state,
 * since init does nothing.
 */
package com.elmevia.data.api;

import java.util.HashMap;
import java.util.Map;

public class RequestParams {

    private static RequestParams instance = null;

    /**
     * The unlocked null test skips the lock once the instance exists. The second test inside the
     * lock stops two threads that both saw null from each creating an instance.
     */
    public static RequestParams getInstance() {
        if (instance == null) {
            synchronized (RequestParams.class) {
                if (instance == null) {
                    instance = new RequestParams();
                }
            }
        }
        return instance;
    }

    private RequestParams() {
        init();
    }
    private void init() {

    }

    /**
     * The timestamp goes under "time1" and the user id under "time2"; imsi and checktype are
     * always "-1" and "0".
     */
    public Map<String, String> checkInParams(String version, String timeNow, String userId) {
        Map<String, String> params = new HashMap<String, String>();

        params.put("service", "check_in");

        params.put("ver", version);

        params.put("time1", timeNow);

        params.put("time2", userId);

        params.put("imsi", "-1");

        params.put("checktype", "0");

        return params;
    }

    /**
     * type and auto are sent as decimal strings, so loginParams(1, info, 0) yields type "1" and
     * autoregister "0".
     */
    public Map<String, String> loginParams(int type, String userInfo, int auto) {
        Map<String, String> params = new HashMap<String, String>();

        params.put("service", "login");

        params.put("type", "" + type);

        params.put("userinfo", userInfo);

        params.put("autoregister", "" + auto);
        return params;
    }

    public Map<String, String> userBindingParams(int type, String info, int operating) {
        Map<String, String> params = new HashMap<String, String>();

        params.put("service", "user_binding");

        params.put("type", "" + type);

        params.put("info", info);

        params.put("operating", "" + operating);
        return params;
    }

    public Map<String, String> informationParams(String code) {
        Map<String, String> params = new HashMap<String, String>();

        params.put("service", "get_information");

        params.put("code", code);
        return params;
    }

    public Map<String, String> userCrbtStateParams(String phone) {
        Map<String, String> params = new HashMap<String, String>();

        params.put("service", "get_user_crbt_state");

        params.put("phone", phone);
        return params;
    }

    public Map<String, String> userOrderStateParams(String phone) {
        Map<String, String> params = new HashMap<String, String>();

        params.put("service", "get_user_orderstate");

        params.put("phone", phone);
        return params;
    }

    public Map<String, String> ringListParams(String pid, int start, int records) {
        Map<String, String> params = new HashMap<String, String>();

        params.put("service", "get_ring_list");

        params.put("pid", pid);

        params.put("start", "" + start);

        params.put("records", "" + records);
        return params;
    }

    /**
     * pid is always sent empty. A type of 5 makes ApiClient.addCommonParams choose its alternate
     * spinfocode, because that check looks for service get_part_list with type "5".
     */
    public Map<String, String> partListParams(int type, int orderId, int start, int records, int picType) {
        Map<String, String> params = new HashMap<String, String>();

        params.put("service", "get_part_list");

        params.put("type", "" + type);

        params.put("pid", "");

        params.put("pictype", "" + picType);

        params.put("start", "" + start);

        params.put("records", "" + records);
        return params;
    }

    /**
     * Shares the get_recommend service with recommendPositionParams, but fixes position "1" and a
     * 300 by 750 logo size. The other method sends the given position and zero sizes.
     */
    public Map<String, String> recommendParams() {
        Map<String, String> params = new HashMap<String, String>();

        params.put("service", "get_recommend");

        params.put("position", "1");

        params.put("logohigh", "300");

        params.put("logowidth", "750");
        return params;
    }

    public Map<String, String> userLikeListParams(String phone, int type) {
        Map<String, String> params = new HashMap<String, String>();

        params.put("service", "get_userlikelist");

        params.put("phone", phone);

        params.put("type", "" + type);
        return params;
    }

    public Map<String, String> constellationRingListParams(String constellation, int records) {
        Map<String, String> params = new HashMap<String, String>();

        params.put("service", "get_constellationringlist");

        params.put("constellation", constellation);

        params.put("records", "" + records);
        return params;
    }

    public Map<String, String> constellationListParams() {
        Map<String, String> params = new HashMap<String, String>();

        params.put("service", "get_constellationlist");
        return params;
    }

    /**
     * source and type both come from the one type argument. 0 gives source "1" and type "1", 2
     * gives source "2" and type "5", and any other value n gives source n and type "1".
     */
    public Map<String, String> fileUrlListParams(String ringId, int type) {
        Map<String, String> params = new HashMap<String, String>();

        params.put("service", "get_fileurllist");

        params.put("ringid", ringId);

        if (type == 0) {
            params.put("source", "1");
        } else {
            params.put("source", "" + type);
        }

        if (type == 2) {
            params.put("type", "5");
        } else {
            params.put("type", "1");
        }

        // These four empty fields are still sent as "name=" pairs and add nothing to ApiClient's
        // hash input.
        params.put("downtype", "");

        params.put("stype", "");

        params.put("rphone", "");

        params.put("only", "");
        return params;
    }

    public Map<String, String> recommendDailyParams() {
        Map<String, String> params = new HashMap<String, String>();

        params.put("service", "getrecommenddaily");
        return params;
    }

    public Map<String, String> tagListParams(String type, int start, int records) {
        Map<String, String> params = new HashMap<String, String>();

        params.put("service", "get_taglist");

        params.put("type", type);

        params.put("start", "" + start);

        params.put("records", "" + records);
        return params;
    }

    public Map<String, String> searchRingParams(String type, String key, int start, int records) {
        Map<String, String> params = new HashMap<String, String>();

        params.put("service", "search_ring");

        params.put("type", type);

        params.put("key", key);

        params.put("start", "" + start);

        params.put("records", "" + records);
        return params;
    }

    public Map<String, String> recommendPositionParams(int position) {
        Map<String, String> params = new HashMap<String, String>();

        params.put("service", "get_recommend");

        params.put("position", "" + position);

        params.put("logohigh", "" + 0);

        params.put("logowidth", "" + 0);
        return params;
    }

    public Map<String, String> actListParams(int atype, int start, int records) {
        Map<String, String> params = new HashMap<String, String>();

        params.put("service", "act_getlist");

        params.put("atype", "" + atype);

        params.put("start", "" + start);

        params.put("records", "" + records);

        params.put("isweb", "" + 0);

        params.put("logohigh", "" + 0);

        params.put("logowidth", "" + 0);
        return params;
    }

    /**
     * Produces the same map as logoInfoCopyParams.
     */
    public Map<String, String> logoInfoParams() {
        Map<String, String> params = new HashMap<String, String>();

        params.put("service", "getlogoinfo");
        return params;
    }

    /**
     * The liked item goes under "lid" and its state under "type". setRingLikeParams builds the
     * same three fields under a different service name.
     */
    public Map<String, String> setPartLikeParams(String lid, String phone, int type) {
        Map<String, String> params = new HashMap<String, String>();

        params.put("service", "setpartlike");

        params.put("lid", lid);

        params.put("phone", phone);

        params.put("type", "" + type);
        return params;
    }

    public Map<String, String> messageParams(String type, String objType, String dateTime, String ringId) {
        Map<String, String> params = new HashMap<String, String>();

        params.put("service", "get_message");

        params.put("type", type);

        params.put("objtype", objType);

        // "" + dateTime turns a null argument into the text "null", whereas a plain null value is
        // sent as an empty string by ApiClient.buildUrl.
        params.put("datetime", "" + dateTime);

        params.put("objid", ringId);
        return params;
    }

    public Map<String, String> setRingLikeParams(String ringId, String phone, int likes) {
        Map<String, String> params = new HashMap<String, String>();

        params.put("service", "setringlike");

        params.put("lid", ringId);

        params.put("phone", phone);

        params.put("type", "" + likes);
        return params;
    }

    /**
     * isvoice is sent as the "type" field.
     */
    public Map<String, String> vcodeParams(String phone, int isvoice) {
        Map<String, String> params = new HashMap<String, String>();

        params.put("service", "send_vcode");

        params.put("mobile", phone);

        params.put("type", "" + isvoice);
        return params;
    }

    /**
     * The password goes under "pwd" next to userphone and type, while smsdebug and inqueue are
     * always "1".
     */
    public Map<String, String> openCrbtParams(String userPhone, String pwd, int type, int payType) {
        Map<String, String> params = new HashMap<String, String>();

        params.put("service", "open_crbt");

        params.put("pwd", pwd);

        params.put("userphone", userPhone);

        params.put("smsdebug", "1");

        params.put("inqueue", "1");

        params.put("type", "" + type);
        return params;
    }

    public Map<String, String> feedbackParams(String content, String ver) {
        Map<String, String> params = new HashMap<String, String>();

        params.put("service", "feedback");

        params.put("content", content);

        params.put("ver", ver);
        return params;
    }

    public Map<String, String> logoInfoCopyParams() {
        Map<String, String> params = new HashMap<String, String>();

        params.put("service", "getlogoinfo");
        return params;
    }

    public Map<String, String> crbtListParams(String ringId, String caller, int start, int records, int isDebug) {
        Map<String, String> params = new HashMap<String, String>();

        params.put("service", "get_crbt_list");

        params.put("caller", caller);

        params.put("start", "" + start);

        params.put("records", "" + records);

        params.put("isdebug", "" + isDebug);
        return params;
    }

    /**
     * Each int flag is sent as its decimal string under a lower-case name; for example, isDel 1
     * becomes isdel "1".
     */
    public Map<String, String> setUserCrbtParams(String phone, String caller, String callerName, int mode, int idType,
                                                 String ringId, int isDel,
                                                 int isSyn, int isSms, int isSet, int isAsyn) {
        Map<String, String> params = new HashMap<String, String>();

        params.put("service", "set_user_crbt");

        params.put("caller", caller);

        params.put("callername", callerName);

        params.put("phone", phone);

        params.put("ringid", ringId);

        params.put("mode", "" + mode);

        params.put("idtype", "" + idType);

        params.put("isdel", "" + isDel);

        params.put("issyn", "" + isSyn);

        params.put("issms", "" + isSms);

        params.put("isset", "" + isSet);

        params.put("isasyn", "" + isAsyn);
        return params;
    }

    public Map<String, String> delCrbtSettingParams(String phone, String caller, String ringId, int isSyn) {
        Map<String, String> params = new HashMap<String, String>();

        params.put("service", "del_crbt_setting");

        params.put("caller", caller);

        params.put("issyn", "" + isSyn);

        params.put("phone", phone);

        params.put("ringid", ringId);
        return params;
    }

    /**
     * The SMS text goes under "sms" and is_new under "debug".
     */
    public Map<String, String> unsubscribeRingsetOrderParams(String phone, int is_new, String stringBuilder) {
        Map<String, String> params = new HashMap<String, String>();

        params.put("service", "unsubscribe_ringset_order");

        params.put("sms", stringBuilder);

        params.put("debug", "" + is_new);

        params.put("phone", phone);
        return params;
    }

    public Map<String, String> phoneRegularParams() {
        Map<String, String> params = new HashMap<String, String>();

        params.put("service", "get_phoneregular");
        return params;
    }

    /**
     * orderid is always the same fixed string, and only type and phone vary; "" + phone sends a
     * null phone as "null".
     */
    public Map<String, String> openOrderReportParams(String phone, int id) {
        Map<String, String> params = new HashMap<String, String>();

        params.put("service", "open_orderreport");

        params.put("orderid", "600927020000006638");

        params.put("type", "" + id);

        params.put("phone", "" + phone);
        return params;
    }

    public Map<String, String> uploadUrlParams(String path) {
        Map<String, String> params = new HashMap<String, String>();

        params.put("service", "get_uploadurl");

        params.put("filename", path);

        // This "0" does not survive ApiClient.buildUrl, because addCommonParams puts the current
        // network type over it.
        params.put("nettype", "0");
        return params;
    }

    /**
     * usetype is built with "" + useType, so a null becomes "null". The other string arguments go
     * in unchanged, and backring, ispublic and the empty fields are fixed.
     */
    public Map<String, String> uploadUserRingParams(String url, String title, String fileSize,
                                                    String useType, String playTime) {
        Map<String, String> params = new HashMap<String, String>();

        params.put("service", "upload_userring");

        params.put("url", url);

        params.put("backring", "0");

        params.put("title", title);

        params.put("usetype", "" + useType);

        params.put("objid", "");

        params.put("introduction", "");

        params.put("playtime", playTime);

        params.put("filesize", fileSize);

        params.put("ispublic", "1");

        params.put("recording", "");
        return params;
    }

    /**
     * The only builder without a service entry, so ApiClient logs a request built from it with
     * empty service brackets. The key that contains a space is encoded as "OMPAUTH+realm" in the
     * URL.
     */
    public Map<String, String> ompAuthParams(String start, String records) {
        Map<String, String> params = new HashMap<String, String>();

        params.put("OMPAUTH realm", "OMP");

        params.put("clientId", "YOUR_CLIENT_ID");

        params.put("accessToken", "YOUR_ACCESS_TOKEN");

        params.put("uniqueId", "YOUR_UNIQUE_ID");

        params.put("apptype", "1");
        return params;
    }

    /**
     * The verification code is sent under "pwd".
     */
    public Map<String, String> checkVcodeParams(String mobile, String vcode) {
        Map<String, String> params = new HashMap<String, String>();

        params.put("service", "check_vcode");

        params.put("mobile", mobile);

        params.put("pwd", vcode);
        return params;
    }

    /**
     * orderType must be non-null, because equals is called on it further down.
     */
    public Map<String, String> openRingsetOrderParams(String phone, String orderType, String key) {
        Map<String, String> params = new HashMap<String, String>();

        params.put("service", "open_ringset_order");

        params.put("userphone", phone);

        params.put("type", "1");

        params.put("ordertype", "8");

        params.put("returnurl", "http://www.toneapp.example/m/index&00000290251.html");

        // This put replaces the "8" written above, so the final ordertype is always the argument.
        params.put("ordertype", orderType);

        // Any orderType other than "8" also adds isrsms, isosms and the key. With "8", returnurl
        // is written again with the same value and no key is sent.
        if (!orderType.equals("8")) {
            params.put("isrsms", "1");

            params.put("isosms", "1");

            params.put("key", key);
        } else {
            params.put("returnurl", "http://www.toneapp.example/m/index&00000290251.html");
        }
        return params;
    }

    /**
     * start becomes ordernum and page becomes state; serialnum and content are sent empty.
     */
    public Map<String, String> updateSecondConfirmOrderParams(String start, String records, String page) {
        Map<String, String> params = new HashMap<String, String>();

        params.put("service", "update_secondConfirmOrder");

        params.put("ordernum", start);

        params.put("serialnum", "");

        params.put("state", page);

        params.put("content", "");
        return params;
    }
}
