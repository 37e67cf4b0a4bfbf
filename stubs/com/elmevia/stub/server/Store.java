/*
 * Loads each tab-separated table into lists of column-to-value maps, with numeric columns as Long.
 * It splits the tones and gift cells into lists and fills the in-memory likes from likes.tsv. It
 * then answers phone.htm requests through phone() and the operator page's calls through bridge().
 * Both dispatch on a name, share the same user rows and code maps, and first store the base
 * address that url() puts in front of every link it hands out.
 */
package com.elmevia.stub.server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for the app's server (api.toneapp.example, phone.htm?service=...) and for the state
 * behind the operator's page: computes every answer from the data files in stubs/server (the reply
 * format is written down in stubs/server/README.md) and keeps what users change (likes, ring-back
 * tones, orders, verification codes) in memory for the life of the server.
 */
final class Store {

    private final List<Map<String, Object>> rings;
    private final List<Map<String, Object>> parts;
    private final List<Map<String, Object>> constellations;
    private final List<Map<String, Object>> daily;
    private final List<Map<String, Object>> recommend;
    private final List<Map<String, Object>> ads;
    private final List<Map<String, Object>> activities;
    private final List<Map<String, Object>> messages;
    private final List<Map<String, Object>> information;
    private final List<Map<String, Object>> regulars;
    private final List<Map<String, Object>> users;
    /** phone -> kind ("part" or "ring") + id -> time of the like */
    private final Map<String, Map<String, Long>> likes = new HashMap<>();
    /** usercode (the device) -> uid of the user signed in on it */
    private final Map<String, String> devices = new HashMap<>();
    /** mobile -> the last code issued to it */
    private final Map<String, String> vcodes = new HashMap<>();
    /** mobile -> the code that check_vcode accepted, still good for that number's open or unsubscribe request */
    private final Map<String, String> checked = new HashMap<>();
    final List<String> smsLog = Collections.synchronizedList(new ArrayList<String>());
    private final Random random = new Random();
    private int nextUid = 9001;
    private String base;

    Store(File dir) throws IOException {
        rings = load(dir, "rings.tsv");
        parts = load(dir, "parts.tsv");
        constellations = load(dir, "constellations.tsv");
        daily = load(dir, "daily.tsv");
        recommend = load(dir, "recommend.tsv");
        ads = load(dir, "ads.tsv");
        activities = load(dir, "activities.tsv");
        messages = load(dir, "messages.tsv");
        information = load(dir, "information.tsv");
        regulars = load(dir, "phoneregular.tsv");
        users = load(dir, "users.tsv");
        for (Map<String, Object> user : users) {
            user.put("tones", split(user.get("tones")));
            user.put("gift", split(user.get("gift")));
        }
        for (Map<String, Object> like : load(dir, "likes.tsv")) {
            likesOf((String) like.get("phone")).put(like.get("kind") + ":" + like.get("id"), (Long) like.get("time"));
        }
    }

    /**
     * One table: a header line of column names (a name ending in # holds numbers), then one row
     * per line, tab-separated; lines starting with # are comments.
     */
    private static List<Map<String, Object>> load(File dir, String name) throws IOException {
        List<Map<String, Object>> rows = new ArrayList<>();
        String[] header = null;
        for (String line : Files.readAllLines(new File(dir, name).toPath(), StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] cells = line.split("\t", -1);
            if (header == null) {
                header = cells;
                continue;
            }
            Map<String, Object> row = new LinkedHashMap<>();
            for (int i = 0; i < header.length; i++) {
                String cell = i < cells.length ? cells[i].trim() : "";
                if (header[i].endsWith("#")) {
                    row.put(header[i].substring(0, header[i].length() - 1), cell.isEmpty() ? 0L : Long.parseLong(cell));
                } else {
                    row.put(header[i], cell);
                }
            }
            rows.add(row);
        }
        return rows;
    }

    private static List<String> split(Object cell) {
        List<String> list = new ArrayList<>();
        for (String s : String.valueOf(cell).split(",")) {
            if (!s.trim().isEmpty()) {
                list.add(s.trim());
            }
        }
        return list;
    }

    // ---------------------------------------------------------------- phone.htm

    /** Answers one phone.htm request; base is the server's own address, for the urls it hands out. */
    synchronized Map<String, Object> phone(Map<String, String> p, String base) {
        this.base = base;
        String service = p.get("service");
        switch (service == null ? "" : service) {
            case "login":
                return login(p);
            case "user_binding":
                return bind(p);
            case "send_vcode":
                return sendVcode(p.get("mobile"));
            case "check_vcode":
                return checkVcode(p);
            case "check_in":
                return ok("签到成功");
            case "get_information":
                return getInformation(p.get("code"));
            case "get_user_crbt_state": {
                Map<String, Object> user = byMobile(p.get("phone"));
                return with(ok(""), "iscrbt", user == null ? "0" : user.get("iscrbt"));
            }
            case "get_user_orderstate": {
                Map<String, Object> user = byMobile(p.get("phone"));
                Map<String, Object> reply = with(ok(""), "orderstate", user == null ? 0L : user.get("orderstate"));
                return with(reply, "orderendtime", user == null ? 0L : user.get("orderendtime"));
            }
            case "get_part_list":
                return getPartList(p);
            case "get_ring_list":
                return getRingList(p);
            case "get_recommend":
                return getRecommend(p);
            case "get_userlikelist":
                return getUserLikeList(p.get("phone"), num(p.get("type")));
            case "get_constellationringlist":
                return getConstellation(p.get("constellation"), num(p.get("records")), p);
            case "get_fileurllist":
                return getFileUrl(p.get("ringid"));
            case "getrecommenddaily":
                return getDaily(p);
            case "search_ring":
                return search(p);
            case "act_getlist":
                return getActivities(p);
            case "getlogoinfo":
                return getLogo();
            case "setpartlike":
                return like("part", p.get("lid"), p.get("phone"), num(p.get("type")));
            case "setringlike":
                return like("ring", p.get("lid"), p.get("phone"), num(p.get("type")));
            case "get_message":
                return getMessages(p);
            case "open_crbt":
                return open(p.get("userphone"), p.get("pwd"), "彩铃业务");
            case "open_ringset_order":
                return open(p.get("userphone"), "8".equals(p.get("ordertype")) ? "" : p.get("key"), "会员");
            case "get_crbt_list":
                return getCrbtList(p);
            case "set_user_crbt": {
                Map<String, Object> reply = ok("");
                int res = setTone(byMobile(p.get("phone")), p.get("ringid"));
                reply.put("res", res);
                reply.put("msg", res == 1 ? "设置已提交" : RES_TEXT.get(res));
                return reply;
            }
            case "del_crbt_setting":
                return deleteTone(byMobile(p.get("phone")), p.get("ringid"));
            case "unsubscribe_ringset_order":
                return unsubscribe(p.get("phone"), p.get("sms"));
            case "get_phoneregular":
                return page(ok(""), new ArrayList<Object>(regulars), 0, -1);
            default:
                return fail(0, "不支持的服务：" + service);
        }
    }

    private static final Map<Integer, String> RES_TEXT = new HashMap<>();

    static {
        RES_TEXT.put(1003, "该铃音不支持设为彩铃");
        RES_TEXT.put(1004, "彩铃业务未开通，订购失败");
        RES_TEXT.put(1006, "铃音正在审核");
        RES_TEXT.put(1007, "铃音已过期");
        RES_TEXT.put(1008, "铃音不存在");
    }

    // ---------------------------------------------------------------- users and codes

    private Map<String, Object> login(Map<String, String> p) {
        String info = p.get("userinfo");
        boolean register = "1".equals(p.get("autoregister"));
        Map<String, Object> user;
        boolean created = false;
        if (!empty(info)) {
            user = byMobile(info);
        } else {
            user = current(p);
        }
        if (user == null && register) {
            user = newUser(empty(info) ? "" : info);
            created = true;
        }
        if (user == null) {
            return fail(0, "用户不存在");
        }
        devices.put(p.get("usercode"), (String) user.get("uid"));
        return userReply(user, created);
    }

    private Map<String, Object> bind(Map<String, String> p) {
        String mobile = p.get("info");
        if (!validMobile(mobile)) {
            return fail(0, "手机号码错误");
        }
        Map<String, Object> user = byMobile(mobile);
        boolean created = user == null;
        if (created) {
            user = newUser(mobile);
        }
        devices.put(p.get("usercode"), (String) user.get("uid"));
        return userReply(user, created);
    }

    private Map<String, Object> sendVcode(String mobile) {
        if (!validMobile(mobile)) {
            return fail(0, "手机号码错误");
        }
        String code = issue(mobile);
        Map<String, Object> user = byMobile(mobile);
        Map<String, Object> reply = with(ok("验证码已发送"), "vcode", code);
        return with(reply, "province", user == null ? "" : user.get("province"));
    }

    /** Issues a new six-digit code to the number; the SMS log stands in for the message. */
    private String issue(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        vcodes.put(mobile, code);
        String sms = mobile + "\t" + code;
        smsLog.add(sms);
        System.out.println("[stub-server] SMS to " + mobile + ": your code is " + code);
        return code;
    }

    /** The code last issued to the number, used up when it matches. */
    private boolean takeCode(String mobile, String code) {
        if (mobile == null || code == null || !code.equals(vcodes.get(mobile))) {
            return false;
        }
        vcodes.remove(mobile);
        return true;
    }

    /** A checked code signs the device in as that number's user. */
    private Map<String, Object> checkVcode(Map<String, String> p) {
        String mobile = p.get("mobile");
        if (!takeCode(mobile, p.get("pwd"))) {
            return fail(0, "验证码错误");
        }
        checked.put(mobile, p.get("pwd"));
        Map<String, Object> user = byMobile(mobile);
        if (user == null) {
            user = newUser(mobile);
        }
        devices.put(p.get("usercode"), (String) user.get("uid"));
        return ok("验证成功");
    }

    /**
     * Opening a business: a key or password of -1 asks for a code (sent by SMS); the right code,
     * or the one check_vcode accepted, reaches the payment, which this stand-in never takes, so the
     * business stays closed.
     */
    private Map<String, Object> open(String mobile, String key, String what) {
        if (!validMobile(mobile)) {
            return fail(0, "手机号码错误");
        }
        if ("-1".equals(key)) {
            issue(mobile);
            return ok("验证码已发送");
        }
        if (!empty(key) && !takeCode(mobile, key) && !key.equals(checked.remove(mobile))) {
            return fail(0, "验证码错误");
        }
        return fail(402, "-x402|未支付，" + what + "未开通");
    }

    private Map<String, Object> unsubscribe(String mobile, String sms) {
        Map<String, Object> user = byMobile(mobile);
        if (user == null || !isVip(user)) {
            return fail(0, "您未订购该业务");
        }
        if (!takeCode(mobile, sms) && (empty(sms) || !sms.equals(checked.remove(mobile)))) {
            return fail(0, "验证码错误");
        }
        cancelOrder(user);
        return ok("退订成功");
    }

    private static void cancelOrder(Map<String, Object> user) {
        user.put("orderstate", 0L);
        user.put("orderendtime", 0L);
    }

    private static boolean isVip(Map<String, Object> user) {
        long state = (Long) user.get("orderstate");
        long end = (Long) user.get("orderendtime");
        if (end == -1) {
            return state == 2 || state == 3;
        }
        return end > System.currentTimeMillis();
    }

    private Map<String, Object> newUser(String mobile) {
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("uid", "u" + nextUid++);
        user.put("mobile", mobile);
        user.put("nickname", "");
        user.put("province", "");
        user.put("orderstate", 0L);
        user.put("orderendtime", 0L);
        user.put("iscrbt", "0");
        user.put("tones", new ArrayList<String>());
        user.put("deftone", "");
        user.put("gift", new ArrayList<String>());
        user.put("token", "");
        users.add(user);
        return user;
    }

    private Map<String, Object> userReply(Map<String, Object> user, boolean created) {
        Map<String, Object> reply = ok("");
        reply.put("uid", user.get("uid"));
        reply.put("mobile", user.get("mobile"));
        reply.put("isnew", created ? "1" : "0");
        reply.put("type", 1);
        reply.put("nickname", user.get("nickname"));
        reply.put("username", user.get("mobile"));
        reply.put("picpath", url("pic/user-" + user.get("uid") + ".png"));
        reply.put("orderstate", user.get("orderstate"));
        reply.put("orderendtime", user.get("orderendtime"));
        reply.put("orderid", isVip(user) ? "order-" + user.get("uid") : "");
        reply.put("setcrbtnum", ((List<?>) user.get("tones")).size());
        reply.put("isblacklist", 0);
        return reply;
    }

    Map<String, Object> byMobile(String mobile) {
        for (Map<String, Object> user : users) {
            if (!empty(mobile) && mobile.equals(user.get("mobile"))) {
                return user;
            }
        }
        return null;
    }

    private Map<String, Object> byUid(String uid) {
        for (Map<String, Object> user : users) {
            if (!empty(uid) && uid.equals(user.get("uid"))) {
                return user;
            }
        }
        return null;
    }

    /** The requester: the user its uid names, else the user signed in on its device. */
    private Map<String, Object> current(Map<String, String> p) {
        Map<String, Object> user = byUid(p.get("uid"));
        return user != null ? user : byUid(devices.get(p.get("usercode")));
    }

    private String phoneOf(Map<String, String> p) {
        Map<String, Object> user = current(p);
        return user == null ? "" : (String) user.get("mobile");
    }

    /** The user that the operator's one-tap sign-in token names, or null. */
    synchronized Map<String, Object> byToken(String token) {
        for (Map<String, Object> user : users) {
            if (!empty(token) && token.equals(user.get("token"))) {
                return user;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- catalogue

    private Map<String, Object> getPartList(Map<String, String> p) {
        String phone = phoneOf(p);
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> part : parts) {
            if (String.valueOf(part.get("type")).equals(p.get("type"))) {
                list.add(partJson(part, phone));
            }
        }
        return page(ok(""), list, num(p.get("start")), num(p.get("records")));
    }

    private Map<String, Object> getRingList(Map<String, String> p) {
        Map<String, Object> part = part(p.get("pid"));
        if (part == null) {
            return fail(0, "专辑不存在");
        }
        String phone = phoneOf(p);
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> ring : rings) {
            if (split(ring.get("parts")).contains(part.get("pid"))) {
                list.add(ringJson(ring, phone));
            }
        }
        Map<String, Object> reply = ok("");
        reply.put("list_name", part.get("name"));
        reply.put("list_content", part.get("summary"));
        reply.put("list_pic", url("pic/part-" + part.get("pid") + ".png"));
        reply.put("list_url", url("share/part/" + part.get("pid") + ".html"));
        reply.put("list_urlpic", url("pic/share-" + part.get("pid") + ".png"));
        reply.put("list_islike", liked(phone, "part", part.get("pid")));
        return page(reply, list, num(p.get("start")), num(p.get("records")));
    }

    private Map<String, Object> search(Map<String, String> p) {
        String key = p.get("key") == null ? "" : p.get("key").trim().toLowerCase();
        String type = p.get("type");
        String phone = phoneOf(p);
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> ring : rings) {
            boolean byName = String.valueOf(ring.get("name")).toLowerCase().contains(key);
            boolean bySinger = String.valueOf(ring.get("songer")).toLowerCase().contains(key);
            boolean match = "1".equals(type) ? byName : "2".equals(type) ? bySinger : byName || bySinger;
            if (!key.isEmpty() && match) {
                list.add(ringJson(ring, phone));
            }
        }
        return page(ok(""), list, num(p.get("start")), num(p.get("records")));
    }

    private Map<String, Object> getRecommend(Map<String, String> p) {
        List<Object> list = new ArrayList<>();
        int w = num(p.get("logowidth"));
        int h = num(p.get("logohigh"));
        for (Map<String, Object> item : recommend) {
            if (String.valueOf(item.get("position")).equals(p.get("position"))) {
                Map<String, Object> json = pick(item, "name", "lid");
                if (!empty((String) item.get("picpath"))) {
                    json.put("picpath", url(item.get("picpath") + (w > 0 && h > 0 ? "?w=" + w + "&h=" + h : "")));
                }
                list.add(json);
            }
        }
        return page(ok(""), list, 0, -1);
    }

    private Map<String, Object> getConstellation(String name, int records, Map<String, String> p) {
        for (Map<String, Object> c : constellations) {
            if (String.valueOf(c.get("constellation")).equals(name) || String.valueOf(c.get("key")).equals(name)) {
                Map<String, Object> reply = ok("");
                reply.put("constellation", c.get("constellation"));
                reply.put("consdate", c.get("consdate"));
                reply.put("fortune", c.get("fortune"));
                reply.put("share", url("share/constellation/" + c.get("key") + ".html"));
                reply.put("sharepic", url("pic/constellation-" + c.get("key") + ".png"));
                return page(reply, ringsJson(split(c.get("rings")), phoneOf(p)), 0, records);
            }
        }
        return fail(0, "星座不存在");
    }

    /** The day's picks: the rows of daily.tsv take turns, one per day. */
    private Map<String, Object> getDaily(Map<String, String> p) {
        if (daily.isEmpty()) {
            return fail(0, "暂无推荐");
        }
        Map<String, Object> d = daily.get((int) ((System.currentTimeMillis() / 86400000L) % daily.size()));
        Map<String, Object> one = ring((String) d.get("oneringid"));
        Map<String, Object> reply = ok("");
        reply.put("tentitle", d.get("tentitle"));
        reply.put("tenpicpath", url("pic/daily-ten-" + d.get("day") + ".png"));
        reply.put("tenshartpic", url("pic/daily-ten-share-" + d.get("day") + ".png"));
        reply.put("tenshare", url("share/daily/" + d.get("day") + ".html"));
        reply.put("onetitle", d.get("onetitle"));
        reply.put("oneringid", one.get("ringid"));
        reply.put("onespringid", one.get("springid"));
        reply.put("oneringname", one.get("name"));
        reply.put("oneringer", one.get("songer"));
        reply.put("onehpicpath", url("pic/daily-one-" + d.get("day") + ".png"));
        reply.put("oneshare", url("share/ring/" + one.get("ringid") + ".html"));
        reply.put("onesharepic", url("pic/ring-" + one.get("ringid") + ".png"));
        reply.put("list", ringsJson(split(d.get("ten")), phoneOf(p)));
        return reply;
    }

    private Map<String, Object> getFileUrl(String ringId) {
        Map<String, Object> ring = ring(ringId);
        if (ring == null) {
            return fail(0, "铃音不存在");
        }
        Map<String, Object> file = new LinkedHashMap<>();
        file.put("url", playUrl(ring));
        return page(ok(""), new ArrayList<Object>(Collections.singletonList(file)), 0, -1);
    }

    private String playUrl(Map<String, Object> ring) {
        return url("ring/" + ring.get("ringid") + ((Long) ring.get("sourcetype") == 1 ? ".wav" : ".mp3"));
    }

    private Map<String, Object> getActivities(Map<String, String> p) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> a : activities) {
            if (String.valueOf(a.get("atype")).equals(p.get("atype"))) {
                Map<String, Object> json = pick(a, "name");
                json.put("logopath", url(String.valueOf(a.get("logopath"))));
                json.put("url", url(String.valueOf(a.get("url"))));
                list.add(json);
            }
        }
        return page(ok(""), list, num(p.get("start")), num(p.get("records")));
    }

    /** The splash advertisement: the first one whose dates include today, else none (empty picpath). */
    private Map<String, Object> getLogo() {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        for (Map<String, Object> ad : ads) {
            if (today.compareTo((String) ad.get("start")) >= 0 && today.compareTo((String) ad.get("end")) <= 0) {
                Map<String, Object> reply = with(ok(""), "picpath", url((String) ad.get("picpath")));
                return with(reply, "content", ad.get("content"));
            }
        }
        return with(with(ok(""), "picpath", ""), "content", "");
    }

    private Map<String, Object> getInformation(String code) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> info : information) {
            if ("-1".equals(code) || String.valueOf(info.get("code")).equals(code)) {
                list.add(info);
            }
        }
        return page(ok(""), list, 0, -1);
    }

    /**
     * Messages, newest first, filtered by type, objtype and objid when given (empty or -1 = any);
     * datetime is the paging cursor: only messages older than it.
     */
    private Map<String, Object> getMessages(Map<String, String> p) {
        List<Map<String, Object>> sorted = new ArrayList<>(messages);
        sorted.sort((a, b) -> String.valueOf(b.get("datetime")).compareTo(String.valueOf(a.get("datetime"))));
        List<Object> list = new ArrayList<>();
        String before = p.get("datetime");
        for (Map<String, Object> m : sorted) {
            if (any(p.get("type"), m.get("type")) && any(p.get("objtype"), m.get("objtype"))
                    && any(p.get("objid"), m.get("objid"))
                    && (empty(before) || String.valueOf(m.get("datetime")).compareTo(before) < 0)) {
                list.add(m);
            }
        }
        return page(ok(""), list, 0, PAGE);
    }

    private static boolean any(String wanted, Object value) {
        return empty(wanted) || "-1".equals(wanted) || wanted.equals(String.valueOf(value));
    }

    // ---------------------------------------------------------------- likes

    private Map<String, Object> like(String kind, String id, String phone, int type) {
        if (empty(phone)) {
            return fail(0, "请先登录");
        }
        if ("part".equals(kind) ? part(id) == null : ring(id) == null) {
            return fail(0, "part".equals(kind) ? "专辑不存在" : "铃音不存在");
        }
        if (type == 1) {
            likesOf(phone).put(kind + ":" + id, System.currentTimeMillis());
        } else {
            likesOf(phone).remove(kind + ":" + id);
        }
        return ok("");
    }

    private Map<String, Long> likesOf(String phone) {
        Map<String, Long> map = likes.get(phone);
        if (map == null) {
            map = new LinkedHashMap<>();
            likes.put(phone, map);
        }
        return map;
    }

    private String liked(String phone, String kind, Object id) {
        return !empty(phone) && likesOf(phone).containsKey(kind + ":" + id) ? "1" : "0";
    }

    /** type 1: the parts the number likes (as LikedPartEntity rows); type 2: the rings it collected. */
    private Map<String, Object> getUserLikeList(String phone, int type) {
        if (empty(phone)) {
            return fail(0, "请先登录");
        }
        List<Object> list = new ArrayList<>();
        int n = 0;
        for (Map.Entry<String, Long> e : likesOf(phone).entrySet()) {
            n++;
            String id = e.getKey().substring(e.getKey().indexOf(':') + 1);
            if (type == 1 && e.getKey().startsWith("part:")) {
                Map<String, Object> part = part(id);
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("partname", part.get("name"));
                row.put("partlogo", url("pic/part-" + id + ".png"));
                row.put("parttime", part.get("utime"));
                row.put("partsummary", part.get("summary"));
                row.put("partediter", part.get("editer"));
                row.put("rul_time", String.valueOf(e.getValue()));
                row.put("rul_lid", id);
                row.put("rul_id", String.valueOf(n));
                row.put("rul_phone", phone);
                list.add(row);
            } else if (type == 2 && e.getKey().startsWith("ring:")) {
                list.add(ringJson(ring(id), phone));
            }
        }
        return page(ok(""), list, 0, -1);
    }

    // ---------------------------------------------------------------- ring-back tones

    private Map<String, Object> getCrbtList(Map<String, String> p) {
        Map<String, Object> user = current(p);
        List<Object> list = new ArrayList<>();
        if (user != null) {
            list = ringsJson(tonesDefaultFirst(user), (String) user.get("mobile"));
        }
        return page(ok(""), list, num(p.get("start")), num(p.get("records")));
    }

    @SuppressWarnings("unchecked")
    private static List<String> tones(Map<String, Object> user) {
        return (List<String>) user.get("tones");
    }

    private static List<String> tonesDefaultFirst(Map<String, Object> user) {
        List<String> list = new ArrayList<>(tones(user));
        if (list.remove(user.get("deftone"))) {
            list.add(0, (String) user.get("deftone"));
        }
        return list;
    }

    /** Sets a ring as the user's ring-back tone (and default); answers a res code. */
    private int setTone(Map<String, Object> user, String ringId) {
        Map<String, Object> ring = ring(ringId);
        if (ring == null) {
            return 1008;
        }
        if (empty((String) ring.get("springid"))) {
            return 1003;
        }
        if ("review".equals(ring.get("state"))) {
            return 1006;
        }
        if ("expired".equals(ring.get("state"))) {
            return 1007;
        }
        if (user == null || !"1".equals(user.get("iscrbt"))) {
            return 1004;
        }
        if (!tones(user).contains(ring.get("ringid"))) {
            tones(user).add((String) ring.get("ringid"));
        }
        user.put("deftone", ring.get("ringid"));
        return 1;
    }

    private Map<String, Object> deleteTone(Map<String, Object> user, String ringId) {
        Map<String, Object> ring = ring(ringId);
        String id = ring == null ? ringId : (String) ring.get("ringid");
        if (user == null || !tones(user).contains(id)) {
            return fail(0, "铃音不存在");
        }
        if (((List<?>) user.get("gift")).contains(id)) {
            return fail(0, "系统赠送铃音不能被删除");
        }
        tones(user).remove(id);
        if (id.equals(user.get("deftone"))) {
            user.put("deftone", tones(user).isEmpty() ? "" : tones(user).get(0));
        }
        return ok("删除成功");
    }

    // ---------------------------------------------------------------- the operator's page

    /**
     * Answers one call of the operator's page, e.g. toSetRing("138…","广东","600927…"), with the
     * object that the page hands to CL.notifiyState (see README.md).
     */
    synchronized Map<String, Object> bridge(String call, String base) {
        this.base = base;
        String name = call.substring(0, call.indexOf('(')).trim();
        List<String> args = Json.strings("[" + call.substring(call.indexOf('(') + 1, call.lastIndexOf(')')) + "]");
        Map<String, Object> user = args.isEmpty() ? null : byMobile(args.get(0));
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("name", name);
        int code = 1;
        String msg = "";
        switch (name) {
            case "toQryUserRingBase":
            case "toQryDefRing": {
                List<String> ids = user == null ? new ArrayList<String>() : tonesDefaultFirst(user);
                if ("toQryDefRing".equals(name)) {
                    ids = ids.isEmpty() || empty((String) user.get("deftone")) ? new ArrayList<String>() : ids.subList(0, 1);
                }
                if (user == null || ids.isEmpty()) {
                    code = 0;
                    msg = "toQryDefRing".equals(name) ? "未设置默认铃音" : "您还没有彩铃";
                    break;
                }
                List<Object> found = new ArrayList<>();
                for (String id : ids) {
                    Map<String, Object> ring = ring(id);
                    Map<String, Object> tone = new LinkedHashMap<>();
                    tone.put("contentId", ring.get("springid"));
                    tone.put("singerName", ring.get("songer"));
                    tone.put("toneName", ring.get("name"));
                    tone.put("tonePreListenAddress", playUrl(ring));
                    found.add(tone);
                }
                reply.put("ringbase", Json.write(found));
                break;
            }
            case "toGetCrbtState":
                if (user == null || !"1".equals(user.get("iscrbt"))) {
                    code = 0;
                    msg = "彩铃业务未开通";
                }
                break;
            case "toGetOrderState":
                if (user == null || !isVip(user)) {
                    code = 0;
                    msg = "未订购";
                }
                break;
            case "toSetRing":
                code = setTone(user, args.size() > 2 ? args.get(2) : "");
                msg = code == 1 ? "设置成功" : RES_TEXT.get(code);
                break;
            case "toSetDefRing": {
                Map<String, Object> ring = ring(args.size() > 1 ? args.get(1) : "");
                if (user == null || ring == null || !tones(user).contains(ring.get("ringid"))) {
                    code = 0;
                    msg = "铃音不存在";
                } else {
                    user.put("deftone", ring.get("ringid"));
                    msg = "设置成功";
                }
                break;
            }
            case "toDelRing": {
                Map<String, Object> result = deleteTone(user, args.size() > 1 ? args.get(1) : "");
                code = ((Number) result.get("code")).intValue();
                msg = (String) result.get("msg");
                break;
            }
            case "toCancelOrder":
                if (user == null || !isVip(user)) {
                    code = 0;
                    msg = "您未订购该业务";
                } else {
                    cancelOrder(user);
                    msg = "退订成功";
                }
                break;
            case "toPay":
                code = 402;
                msg = "-x402|未支付，会员未开通";
                break;
            case "to_cancel_token":
                msg = "已注销";
                break;
            default:
                code = 0;
                msg = "未知的调用：" + name;
        }
        reply.put("code", code);
        reply.put("msg", msg);
        return reply;
    }

    // ---------------------------------------------------------------- helpers

    private static final int PAGE = 20;

    Map<String, Object> ring(String id) {
        for (Map<String, Object> ring : rings) {
            if (!empty(id) && (id.equals(ring.get("ringid")) || id.equals(ring.get("springid")))) {
                return ring;
            }
        }
        return null;
    }

    private Map<String, Object> part(String pid) {
        for (Map<String, Object> part : parts) {
            if (String.valueOf(part.get("pid")).equals(pid)) {
                return part;
            }
        }
        return null;
    }

    private List<Object> ringsJson(List<String> ids, String phone) {
        List<Object> list = new ArrayList<>();
        for (String id : ids) {
            Map<String, Object> ring = ring(id);
            if (ring != null) {
                list.add(ringJson(ring, phone));
            }
        }
        return list;
    }

    private Map<String, Object> ringJson(Map<String, Object> ring, String phone) {
        Map<String, Object> json = pick(ring, "ringid", "springid", "name", "songer", "playtime", "isnew", "iscrbt", "sourcetype");
        json.put("sourceid", ring.get("springid"));
        json.put("islike", liked(phone, "ring", ring.get("ringid")));
        json.put("picpath", url("pic/ring-" + ring.get("ringid") + ".png"));
        json.put("shareurl", url("share/ring/" + ring.get("ringid") + ".html"));
        json.put("caller", "");
        return json;
    }

    private Map<String, Object> partJson(Map<String, Object> part, String phone) {
        Object pid = part.get("pid");
        Map<String, Object> json = pick(part, "pid", "name", "title", "summary", "editer", "utime");
        json.put("ptype", part.get("type"));
        json.put("picpath", url("pic/part-" + pid + ".png"));
        json.put("headpicpath", url("pic/head-" + pid + ".png"));
        json.put("spcode", "");
        json.put("islike", liked(phone, "part", pid));
        json.put("shareurl", url("share/part/" + pid + ".html"));
        json.put("shareurlpic", url("pic/share-" + pid + ".png"));
        int fans = 0;
        for (Map<String, Long> l : likes.values()) {
            fans += l.containsKey("part:" + pid) ? 1 : 0;
        }
        json.put("sharenum", String.valueOf(fans));
        Map<String, Object> synopsis = new LinkedHashMap<>();
        synopsis.put("sinfo", url("pic/synopsis-" + pid + ".png"));
        json.put("synopsis", synopsis);
        return json;
    }

    /** Puts one page of the list into the reply: start is an offset, records -1 (or 0) means all. */
    private static Map<String, Object> page(Map<String, Object> reply, List<Object> all, int start, int records) {
        int from = Math.min(Math.max(start, 0), all.size());
        int to = records <= 0 ? all.size() : Math.min(all.size(), from + records);
        List<Object> list = new ArrayList<>(all.subList(from, to));
        reply.put("list_count", list.size());
        reply.put("total_count", all.size());
        reply.put("list", list);
        return reply;
    }

    private static Map<String, Object> pick(Map<String, Object> row, String... keys) {
        Map<String, Object> json = new LinkedHashMap<>();
        for (String key : keys) {
            json.put(key, row.get(key));
        }
        return json;
    }

    private static Map<String, Object> ok(String msg) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", 1);
        reply.put("msg", msg);
        return reply;
    }

    private static Map<String, Object> fail(int code, String msg) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", code);
        reply.put("msg", msg);
        return reply;
    }

    private static Map<String, Object> with(Map<String, Object> reply, String key, Object value) {
        reply.put(key, value);
        return reply;
    }

    private String url(String path) {
        return base + "/" + path;
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    static boolean validMobile(String mobile) {
        return mobile != null && mobile.matches("1\\d{10}");
    }
}
