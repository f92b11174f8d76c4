/*
 * Stand-in for the app's backend server (not available): the state (in memory, seeded from
 * seed.json) and one handler per API path of the app. See BackendServer for the rules.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.Predicate;

final class Api {

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** The app's envelope {code, message, data}. */
    static final class Reply {
        final String code;
        final String message;
        final Object data;
        String setSid;

        Reply(String code, String message, Object data) {
            this.code = code;
            this.message = message;
            this.data = data;
        }
    }

    /** A body that is not an envelope (file bytes, a PNG, a web page). */
    static final class Raw {
        final byte[] bytes;
        final String type;

        Raw(byte[] bytes, String type) {
            this.bytes = bytes;
            this.type = type;
        }
    }

    static Reply ok(Object data) {
        return new Reply("0", "success", data);
    }

    static Reply ok(Object data, String message) {
        return new Reply("0", message, data);
    }

    static Reply fail(String message) {
        return new Reply("-1", message, null);
    }

    private static final long DAY = 24L * 3600 * 1000;
    private final BackendServer server;
    private final JSONObject seed;
    private final SecureRandom random = new SecureRandom();
    final Map<String, Handler> routes = new HashMap<>();
    private int seq = 1000;
    private int netSeq = 20000;

    private final Map<Integer, JSONObject> users = new LinkedHashMap<>();
    private final Map<String, Integer> sessions = new HashMap<>();
    private Integer lastLoginUid;
    private final Deque<String> captchas = new ArrayDeque<>();
    private final Map<String, String> mailCodes = new HashMap<>();
    private final Map<Integer, JSONObject> banks = new LinkedHashMap<>();
    private final Map<Integer, JSONObject> netDbs = new LinkedHashMap<>();
    private final Map<Integer, JSONObject> channels = new LinkedHashMap<>();
    private final Map<Integer, JSONObject> articles = new LinkedHashMap<>();
    private final Map<Integer, JSONObject> comments = new LinkedHashMap<>();
    private final Map<Integer, JSONObject> materials = new LinkedHashMap<>();
    private final Map<Integer, JSONObject> notes = new LinkedHashMap<>();
    private final Map<Integer, JSONObject> collects = new LinkedHashMap<>();
    private final Map<Integer, JSONObject> catalogs = new LinkedHashMap<>();
    private final Map<Integer, JSONObject> exams = new LinkedHashMap<>();
    private final Map<String, JSONObject> orders = new LinkedHashMap<>();
    private final Map<Integer, JSONObject> originCatalogs = new LinkedHashMap<>();
    private final Map<Integer, JSONObject> originDetails = new LinkedHashMap<>();
    private final Map<Integer, JSONObject> originData = new LinkedHashMap<>();
    private final List<JSONObject> examDetails = new ArrayList<>();
    private final List<JSONObject> reports = new ArrayList<>();
    private final List<JSONObject> feedbacks = new ArrayList<>();
    private final List<JSONObject> bookmsgs = new ArrayList<>();
    private Integer lastJoinedCatalog;
    JSONObject softVersion;

    Api(BackendServer server, JSONObject seed) {
        this.server = server;
        this.seed = seed;
        softVersion = seed.getJSONObject("softVersion");
        load(users, "users");
        load(banks, "banks");
        load(netDbs, "netDbs");
        load(channels, "channels");
        load(articles, "articles");
        load(comments, "comments");
        load(materials, "materials");
        load(catalogs, "examCatalogs");
        JSONObject origin = seed.getJSONObject("origin");
        load(originCatalogs, origin.getJSONArray("catalogs"));
        load(originDetails, origin.getJSONArray("details"));
        load(originData, origin.getJSONArray("data"));
        for (int id : netDbs.keySet()) netSeq = Math.max(netSeq, id);
        userRoutes();
        contentRoutes();
        tikuRoutes();
    }

    private void load(Map<Integer, JSONObject> into, String key) {
        load(into, seed.getJSONArray(key));
    }

    private void load(Map<Integer, JSONObject> into, JSONArray rows) {
        for (int i = 0; rows != null && i < rows.size(); i++) {
            JSONObject o = rows.getJSONObject(i);
            into.put(o.getIntValue("id"), o);
            if (o.getIntValue("id") < 20000) seq = Math.max(seq, o.getIntValue("id"));
        }
    }

    private void on(String path, Handler h) {
        routes.put(path.toLowerCase(), h);
    }

    // ---------------------------------------------------------------- helpers

    private int nextId() {
        return ++seq;
    }

    /** Wall-clock time as the app reads it (new Date()), also where a test framework fakes System's clock. */
    static long millis() {
        return new Date().getTime();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** A shared bank's last upload (NetDb.textlink) as Date.toString() writes it, in GMT, which new Date(String) reads. */
    private static String uploadTime() {
        SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date());
    }

    private String digits(int n) {
        StringBuilder sb = new StringBuilder();
        sb.append((char) ('1' + random.nextInt(9)));
        while (sb.length() < n) sb.append((char) ('0' + random.nextInt(10)));
        return sb.toString();
    }

    /** A copy without the private keys (those starting with "_"). */
    static JSONObject view(JSONObject o) {
        if (o == null) return null;
        JSONObject v = new JSONObject(true);
        for (Map.Entry<String, Object> e : o.entrySet()) {
            if (!e.getKey().startsWith("_")) v.put(e.getKey(), e.getValue());
        }
        return v;
    }

    private static JSONArray views(List<JSONObject> list) {
        JSONArray a = new JSONArray();
        for (JSONObject o : list) a.add(view(o));
        return a;
    }

    private static List<JSONObject> select(Map<Integer, JSONObject> from, Predicate<JSONObject> p) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject o : from.values()) if (p.test(o)) list.add(o);
        return list;
    }

    private static List<JSONObject> newestFirst(List<JSONObject> list) {
        list.sort(Comparator.comparingInt((JSONObject o) -> o.getIntValue("id")).reversed());
        return list;
    }

    private static boolean has(String text, String key) {
        return text != null && key != null && text.toLowerCase().contains(key.toLowerCase());
    }

    private static int parse(String s, int def) {
        try {
            return s == null ? def : (int) Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** One page by pageNum (1-based); a page past the end is "-1". */
    private Reply page(List<JSONObject> all, Req r) {
        JSONObject p = pageOf(all, Math.max(1, r.num("pageNum", 1)));
        return p.getIntValue("currentPage") > p.getIntValue("totalPage") ? fail("没有更多数据") : ok(p);
    }

    private JSONObject pageOf(List<JSONObject> all, int pageNum) {
        int size = seed.getIntValue("pageSize");
        int total = all.size();
        int from = Math.min(total, (pageNum - 1) * size);
        List<JSONObject> sub = all.subList(from, Math.min(total, from + size));
        JSONObject p = new JSONObject(true);
        p.put("currentPage", pageNum);
        p.put("totalPage", (total + size - 1) / size);
        p.put("itemCountInPage", sub.size());
        p.put("totalItem", total);
        p.put("data", views(sub));
        return p;
    }

    private JSONObject user(String id) {
        JSONObject u = id == null ? null : users.get(parse(id, -1));
        return u == null || u.getBooleanValue("_hidden") ? null : u;
    }

    /** The user of the request: its session (header sid or token, cookie sid, param sid); with none, the last login. */
    private JSONObject sessionUser(Req r) {
        String sid = r.sidHeader != null ? r.sidHeader : r.cookies.containsKey("sid") ? r.cookies.get("sid") : r.str("sid");
        Integer uid = sid == null ? lastLoginUid : sessions.get(sid);
        return uid == null ? null : user(String.valueOf(uid));
    }

    /** The user named by the first present id parameter, else the session user. */
    private JSONObject userOf(Req r, String... idParams) {
        String id = r.any(idParams);
        return id != null ? user(id) : sessionUser(r);
    }

    private JSONObject byField(Map<Integer, JSONObject> from, String field, String value) {
        for (JSONObject o : from.values()) {
            if (value != null && value.equalsIgnoreCase(o.getString(field)) && !o.getBooleanValue("_hidden")) return o;
        }
        return null;
    }

    private void addScore(int uid, int delta) {
        JSONObject u = users.get(uid);
        if (u != null) u.put("score", Math.max(0, u.getIntValue("score") + delta));
    }

    private int rule(String name) {
        return seed.getJSONObject("scoreRules").getIntValue(name);
    }

    private String store(Req r) {
        if (r.uploads.isEmpty()) return null;
        List<String> names = storeAll(r);
        return names.get(0);
    }

    private List<String> storeAll(Req r) {
        List<String> names = new ArrayList<>();
        for (Req.Upload u : r.uploads) names.add(server.storeUpload(u.fileName, u.bytes));
        return names;
    }

    private void push(int uid, String type, JSONObject data) {
        JSONObject m = new JSONObject(true);
        m.put("type", type);
        m.put("data", view(data));
        server.pushOrQueue(String.valueOf(uid), m.toJSONString());
    }

    private JSONObject addition(JSONObject u) {
        return u.getJSONObject("userAddition");
    }

    // ---------------------------------------------------------------- users, points, pay

    private void userRoutes() {
        on("user/getVerifyCode", r -> {
            String code = digits(4);
            captchas.addLast(code);
            while (captchas.size() > 50) captchas.removeFirst();
            return new Raw(Captcha.png(code), "image/png");
        });
        on("user/regist4Android", r -> {
            String name = r.str("name"), pwd = r.str("pwd"), email = r.str("email"), vcode = r.str("vcode");
            if (name == null || name.isEmpty() || pwd == null || pwd.isEmpty() || email == null || email.isEmpty())
                return fail("信息不完整");
            if (!consumeCaptcha(vcode)) return fail("验证码错误");
            if (byField(users, "name", name) != null) return fail("用户名已存在");
            if (byField(users, "email", email) != null) return fail("邮箱已注册");
            JSONObject u = newUser(name, email, pwd);
            u.put("_identity", r.str("identity"));
            return ok(view(u), "注册成功");
        });
        on("user/loginByEmail4Android", r -> login(byField(users, "email", r.str("email")), r));
        on("user/loginByName4Android", r -> login(byField(users, "name", r.str("name")), r));
        on("user/getVerifyCode4NewDevice4Email", r -> {
            JSONObject u = byField(users, "email", r.str("email"));
            if (u == null || !u.getString("_pwd").equals(r.str("pwd"))) return fail("邮箱或密码错误");
            return sendMailCode(u.getString("email"));
        });
        on("user/loginByEmail4Verify", r -> {
            JSONObject u = byField(users, "email", r.str("email"));
            if (u == null || !u.getString("_pwd").equals(r.str("pwd"))) return fail("邮箱或密码错误");
            String code = mailCodes.get(u.getString("email").toLowerCase());
            if (code == null || !code.equals(r.str("verifyCode"))) return fail("验证码错误");
            mailCodes.remove(u.getString("email").toLowerCase());
            u.put("_identity", r.str("identity"));
            sessions.values().removeIf(id -> id == u.getIntValue("id"));
            return startSession(u);
        });
        on("user/getVerifyCode4Email", r -> {
            JSONObject u = byField(users, "email", r.str("address"));
            return u == null ? fail("邮箱未注册") : sendMailCode(u.getString("email"));
        });
        on("user/changeUserPwd4verify", r -> {
            JSONObject u = byField(users, "email", r.str("email"));
            if (u == null) return new Reply("1", "邮箱未注册", null);
            String code = mailCodes.get(u.getString("email").toLowerCase());
            if (code == null || !code.equals(r.str("verifyCode"))) return new Reply("2", "验证码错误", null);
            if (r.str("pwd") == null || r.str("pwd").isEmpty()) return fail("密码不能为空");
            mailCodes.remove(u.getString("email").toLowerCase());
            u.put("_pwd", r.str("pwd"));
            return ok(null, "密码已重置");
        });
        on("user/updateUserName", r -> {
            JSONObject u = user(r.str("id"));
            if (u == null) return fail("用户不存在");
            JSONObject other = byField(users, "name", r.str("name"));
            if (other != null && other != u) return fail("用户名已存在");
            u.put("name", r.str("name"));
            return ok(view(u));
        });
        on("user/updateUserExtension", r -> {
            JSONObject u = user(r.str("id"));
            if (u == null) return fail("用户不存在");
            u.put("signature", r.str("signature"));
            return ok(view(u));
        });
        on("file/user/changeUserPortrait", r -> {
            JSONObject u = user(r.any("userId", "id", "uid"));
            String name = store(r);
            if (u == null || name == null) return fail("上传失败");
            u.put("portrait", name);
            return ok(name);
        });
        on("user/hiddenUser", r -> {
            JSONObject u = user(r.str("userId"));
            if (u == null) return fail("用户不存在");
            u.put("_hidden", true);
            u.put("isActive", 0);
            sessions.values().removeIf(id -> id == u.getIntValue("id"));
            if (lastLoginUid != null && lastLoginUid == u.getIntValue("id")) lastLoginUid = null;
            return ok(null, "账号已注销");
        });
        on("user/report/add", r -> {
            JSONObject rep = report("user", r.str("uid"), r);
            addScore(parse(r.str("uid"), -1), rule("userReported"));
            return ok(rep.getIntValue("id"), "举报成功");
        });
        on("user/getUserCollectsByUid", r -> {
            int uid = r.num("uid", -1);
            return ok(views(select(collects, c -> c.getIntValue("userId") == uid)));
        });
        on("user/insertUserCollects", r -> {
            JSONObject c = new JSONObject(true);
            c.put("id", nextId());
            fillCollect(c, r);
            collects.put(c.getIntValue("id"), c);
            return ok(c.getIntValue("id"));
        });
        on("user/updateUserCollects", r -> {
            JSONObject c = collects.get(r.num("id", -1));
            if (c == null) return fail("收藏不存在");
            fillCollect(c, r);
            return ok(c.getIntValue("id"));
        });

        on("user/score/getScore", r -> {
            JSONObject u = userOf(r, "id", "uid", "userId");
            if (u == null) return fail("用户不存在");
            JSONObject s = new JSONObject(true);
            s.put("score", u.getIntValue("score"));
            return ok(s);
        });
        on("user/buyVip", r -> exchange(userOf(r, "userId", "uid", "id"), true));
        on("user/buyHelp", r -> exchange(userOf(r, "userId", "uid", "id"), false));
        on("Wechat/getVipDetails", r -> ok(views(seed.getJSONArray("vipOptions").toJavaList(JSONObject.class))));
        on("wechat/pay/getOrder", r -> {
            JSONObject u = userOf(r, "userId", "uid");
            if (u == null) return fail("请先登录");
            JSONObject option = null;
            for (JSONObject o : seed.getJSONArray("vipOptions").toJavaList(JSONObject.class)) {
                if (o.getString("id").equals(r.str("productId"))) option = o;
            }
            if (option == null) return fail("商品不存在");
            JSONObject wx = seed.getJSONObject("wechat");
            JSONObject pay = new JSONObject(true);
            pay.put("appId", wx.getString("appId"));
            pay.put("partnerId", wx.getString("partnerId"));
            pay.put("prepayId", "wx" + digits(18));
            pay.put("nonceStr", digits(16));
            pay.put("timeStamp", String.valueOf(millis() / 1000));
            pay.put("outTradeNo", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + digits(6));
            pay.put("sign", md5(pay.toJSONString()));
            JSONObject order = new JSONObject(true);
            order.put("outTradeNo", pay.getString("outTradeNo"));
            order.put("uid", u.getIntValue("id"));
            order.put("productId", option.getIntValue("id"));
            order.put("days", option.getIntValue("days"));
            order.put("totalFee", r.str("totalFee"));
            order.put("status", "UNPAID");
            orders.put(order.getString("outTradeNo"), order);
            return ok(pay);
        });
        on("wechat/pay/getOrderStatus", r -> {
            JSONObject o = orders.get(r.str("outTradeNo"));
            if (o == null) return fail("订单不存在");
            JSONObject a = addition(users.get(o.getIntValue("uid")));
            if (!"PAID".equals(o.getString("status")))
                return new Reply("-1", "CANCELLED".equals(o.getString("status")) ? "订单已取消" : "订单未支付", a);
            return ok(a, "支付成功");
        });
        on("wechat/pay/cancelOrder", r -> {
            JSONObject o = orders.get(r.str("outTradeNo"));
            if (o == null || !"UNPAID".equals(o.getString("status"))) return fail("订单不能取消");
            o.put("status", "CANCELLED");
            return ok(null, "订单已取消");
        });
    }

    private boolean consumeCaptcha(String vcode) {
        for (Iterator<String> it = captchas.iterator(); vcode != null && it.hasNext(); ) {
            if (it.next().equalsIgnoreCase(vcode.trim())) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    private JSONObject newUser(String name, String email, String pwd) {
        int id = nextId();
        JSONObject u = new JSONObject(true);
        u.put("id", id);
        u.put("name", name);
        u.put("email", email);
        u.put("portrait", "");
        u.put("signature", "");
        u.put("isActive", 1);
        u.put("score", seed.getIntValue("registerScore"));
        JSONObject a = new JSONObject(true);
        a.put("id", id);
        a.put("uid", id);
        a.put("helpCnt", 0);
        a.put("vip", 0);
        a.put("vipOut", 0L);
        a.put("forbidden", 0);
        a.put("forbiddenOut", 0L);
        u.put("userAddition", a);
        u.put("_pwd", pwd);
        users.put(id, u);
        return u;
    }

    private Reply login(JSONObject u, Req r) {
        if (u == null) return fail("用户不存在");
        if (!u.getString("_pwd").equals(r.str("pwd"))) return fail("密码错误");
        String known = u.getString("_identity"), identity = r.str("identity");
        if (known != null && !known.isEmpty() && identity != null && !identity.isEmpty() && !known.equals(identity))
            return new Reply("1", "新设备登录，需邮箱验证，旧设备将退出", null);
        if ((known == null || known.isEmpty()) && identity != null) u.put("_identity", identity);
        return startSession(u);
    }

    private Reply startSession(JSONObject u) {
        String sid = md5(u.getString("id") + random.nextLong());
        sessions.put(sid, u.getIntValue("id"));
        lastLoginUid = u.getIntValue("id");
        Reply ok = ok(view(u).fluentPut("sid", sid), "登录成功");
        ok.setSid = sid;
        return ok;
    }

    private Reply sendMailCode(String email) {
        String code = digits(6);
        mailCodes.put(email.toLowerCase(), code);
        return ok(null, "验证码已发送");
    }

    String lastCodeSentTo(String address) {
        return address == null ? null : mailCodes.get(address.toLowerCase());
    }

    String lastCaptcha() {
        return captchas.peekLast();
    }

    JSONArray feedbacks() {
        return (JSONArray) JSON.toJSON(feedbacks);
    }

    private void fillCollect(JSONObject c, Req r) {
        for (String k : new String[]{"userId", "isDel", "goodsId", "collectType", "articleId", "interestId"}) {
            if (r.str(k) != null) c.put(k, r.num(k, 0));
        }
        if (r.str("title") != null) c.put("title", r.str("title"));
        c.put("date", r.str("date") != null ? r.str("date") : now());
    }

    private JSONObject report(String kind, String target, Req r) {
        JSONObject rep = new JSONObject(true);
        rep.put("id", nextId());
        rep.put("kind", kind);
        rep.put("target", target);
        rep.put("why", r.str("why"));
        rep.put("deal", r.num("deal", 0));
        rep.put("date", now());
        reports.add(rep);
        return rep;
    }

    private Reply exchange(JSONObject u, boolean vip) {
        if (u == null) return fail("用户不存在");
        JSONObject ex = seed.getJSONObject("exchange");
        int cost = ex.getIntValue("cost");
        if (u.getIntValue("score") < cost) return fail("积分不足");
        u.put("score", u.getIntValue("score") - cost);
        if (vip) grantVip(u, ex.getIntValue("vipDays"));
        else addition(u).put("helpCnt", addition(u).getIntValue("helpCnt") + ex.getIntValue("helpCnt"));
        return ok(addition(u), "兑换成功");
    }

    private void grantVip(JSONObject u, int days) {
        JSONObject a = addition(u);
        long from = Math.max(millis(), a.getLongValue("vipOut"));
        a.put("vip", 1);
        a.put("vipOut", from + days * DAY);
    }

    /** Test code only: marks an unpaid order paid as WeChat's notice would, making its user VIP. */
    boolean markOrderPaidForTest(String outTradeNo) {
        JSONObject o = orders.get(outTradeNo);
        if (o == null || !"UNPAID".equals(o.getString("status"))) return false;
        o.put("status", "PAID");
        grantVip(users.get(o.getIntValue("uid")), o.getIntValue("days"));
        return true;
    }

    // ---------------------------------------------------------------- articles, materials

    private void contentRoutes() {
        on("article/channel4user", r -> {
            List<JSONObject> list = select(channels, c -> c.getIntValue("isHidden") == 0);
            list.sort(Comparator.comparingInt(c -> c.getIntValue("sortId")));
            return ok(views(list));
        });
        on("article/article4user", r -> {
            int channel = r.num("id", -1);
            List<JSONObject> list = newestFirst(select(articles, a -> live(a) && a.getIntValue("channelId") == channel));
            list.sort(Comparator.comparingInt((JSONObject a) -> a.getIntValue("isTop")).reversed());
            return page(list, r);
        });
        on("article/getArticleDetail", r -> {
            JSONObject a = articles.get(r.num("id", -1));
            if (a == null || a.getBooleanValue("_deleted")) return fail("文章不存在");
            a.put("readCount", a.getIntValue("readCount") + 1);
            JSONObject d = new JSONObject(true);
            d.put("content", a.getString("content"));
            List<JSONObject> top = newestFirst(select(comments, c -> isTopComment(c, a.getIntValue("id"))));
            d.put("commentPageMap", pageOf(top, 1));
            JSONObject author = view(users.get(a.getIntValue("uid")));
            if (author != null) author.remove("email");
            d.put("userMap", author);
            return ok(d);
        });
        on("article/getArticleById4User", r -> {
            JSONObject a = articles.get(r.num("aid", -1));
            return a == null || a.getBooleanValue("_deleted") ? fail("文章不存在") : ok(view(a));
        });
        on("article/getComment4Article", r -> {
            int aid = r.num("aId", -1);
            return page(newestFirst(select(comments, c -> isTopComment(c, aid))), r);
        });
        on("article/getSubComment", r -> {
            int parent = r.num("parentId", -1);
            return page(select(comments, c -> c.getIntValue("parentId") == parent), r);
        });
        on("article/addComment4Article", this::addComment);
        on("article/increaseArticleLikeNum", r -> bump(articles.get(r.num("articleId", -1)), "likes"));
        on("article/increaseCommentLikeNum", r -> bump(comments.get(r.num("commentId", -1)), "thumbNum"));
        on("article/report/add", r -> {
            JSONObject c = comments.get(r.num("cid", -1));
            if (c == null) return fail("评论不存在");
            JSONObject rep = report("comment", r.str("cid"), r);
            addScore(c.getIntValue("userId"), rule("commentReported"));
            return ok(rep.getIntValue("id"), "举报成功");
        });
        on("article/getAllUserArticles", r -> {
            int uid = r.num("userId", -1);
            return page(newestFirst(select(articles, a -> !a.getBooleanValue("_deleted") && a.getIntValue("uid") == uid)), r);
        });
        on("article/getAllOtherArticles", r -> {
            int uid = r.num("userId", -1);
            return page(newestFirst(select(articles, a -> live(a) && a.getIntValue("uid") == uid)), r);
        });
        on("article/getArticle4UserBySearch", r -> {
            String key = r.str("searchText");
            if (key == null || key.isEmpty()) return fail("请输入关键字");
            return page(newestFirst(select(articles, a -> live(a) && (has(a.getString("title"), key) || has(a.getString("content"), key)))), r);
        });
        on("article/getUserCollectArticles", r -> {
            List<JSONObject> list = new ArrayList<>();
            List<Object> ids = r.jsonArray != null ? r.jsonArray : new ArrayList<>();
            if (r.jsonArray == null && r.str("ids") != null) ids.addAll(List.of(r.str("ids").split(",")));
            for (Object id : ids) {
                JSONObject a = articles.get(parse(String.valueOf(id), -1));
                if (a != null && !a.getBooleanValue("_deleted")) list.add(a);
            }
            return ok(views(list));
        });
        on("article/delArticleById", r -> {
            JSONObject a = articles.get(r.num("id", -1));
            if (a == null) return fail("文章不存在");
            a.put("_deleted", true);
            a.put("isActive", 0);
            return ok(null, "删除成功");
        });
        Handler addArticle = this::addArticle;
        on("file/article/addArticle0", addArticle);
        on("file/article/addArticle1", addArticle);
        on("file/article/addArticle2", addArticle);

        on("material/material4user", r -> page(newestFirst(select(materials, this::live)), r));
        on("material/getAllUserMaterial", r -> {
            int uid = r.num("userId", -1);
            return page(newestFirst(select(materials, m -> m.getIntValue("deleted") == 0 && m.getIntValue("userId") == uid)), r);
        });
        on("material/getAllOtherMaterial", r -> {
            int uid = r.num("userId", -1);
            return page(newestFirst(select(materials, m -> live(m) && m.getIntValue("userId") == uid)), r);
        });
        on("material/getMaterial4UserBySearch", r -> {
            String key = r.str("searchText");
            if (key == null || key.isEmpty()) return fail("请输入关键字");
            return page(newestFirst(select(materials, m -> live(m) && has(m.getString("name"), key))), r);
        });
        on("material/delMaterialById", r -> {
            JSONObject m = materials.get(r.num("id", -1));
            if (m == null) return fail("资料不存在");
            m.put("deleted", 1);
            return ok(null, "删除成功");
        });
        on("material/upQuality", r -> {
            JSONObject m = materials.get(r.num("id", -1));
            float q = r.flt("quality");
            if (m == null || q < 0 || q > 5) return fail("评分失败");
            int times = m.getIntValue("evaluateTimes");
            m.put("quality", (m.getFloatValue("quality") * times + q) / (times + 1));
            m.put("evaluateTimes", times + 1);
            return ok(view(m), "评分成功");
        });
        on("file/material/addMaterial", r -> {
            JSONObject u = user(r.any("userId", "uid"));
            int score = r.num("score", -1);
            if (u == null) return fail("请先登录");
            if (score < 0 || score > 1000 || r.str("name") == null) return fail("信息有误");
            String location = store(r);
            if (location == null) return fail("没有文件");
            JSONObject m = new JSONObject(true);
            m.put("id", nextId());
            m.put("name", r.str("name"));
            m.put("location", location);
            m.put("score", score);
            m.put("quality", 0f);
            m.put("evaluateTimes", 0);
            m.put("downloadTimes", 0);
            m.put("commentCount", 0);
            m.put("type", r.num("type", 0));
            m.put("active", 1);
            m.put("deleted", 0);
            m.put("userId", u.getIntValue("id"));
            m.put("userName", r.str("userName") != null ? r.str("userName") : u.getString("name"));
            m.put("userPortrait", r.str("userPortrait") != null ? r.str("userPortrait") : u.getString("portrait"));
            m.put("createDate", now());
            m.put("lastDate", now());
            materials.put(m.getIntValue("id"), m);
            return ok(view(m), "上传成功");
        });
    }

    private boolean live(JSONObject o) {
        if (o.containsKey("deleted")) return o.getIntValue("deleted") == 0 && o.getIntValue("active") == 1;
        return !o.getBooleanValue("_deleted") && o.getIntValue("isActive") == 1;
    }

    private static boolean isTopComment(JSONObject c, int articleId) {
        return c.getIntValue("articleId") == articleId && c.getIntValue("parentId") == 0;
    }

    private Reply bump(JSONObject o, String field) {
        if (o == null) return fail("不存在");
        o.put(field, o.getIntValue(field) + 1);
        return ok(o.getIntValue(field));
    }

    private Reply addComment(Req r) {
        JSONObject a = articles.get(r.num("articleId", -1));
        JSONObject u = user(r.str("userId"));
        if (a == null || a.getBooleanValue("_deleted")) return fail("文章不存在");
        if (u == null) return fail("请先登录");
        String content = r.str("content");
        if (content == null || content.isEmpty()) return fail("评论不能为空");
        int parentId = r.num("parentId", 0);
        JSONObject parent = comments.get(parentId);
        if (parentId != 0 && parent == null) return fail("评论不存在");
        JSONObject c = new JSONObject(true);
        int id = nextId();
        c.put("id", id);
        c.put("cid", id);
        c.put("tag", 0);
        c.put("articleId", a.getIntValue("id"));
        c.put("userId", u.getIntValue("id"));
        c.put("userName", u.getString("name"));
        c.put("userPortrait", u.getString("portrait"));
        c.put("parentId", parentId);
        c.put("content", content);
        c.put("tuId", r.num("tuId", 0));
        c.put("tuName", r.str("tuName"));
        c.put("tcId", r.num("tcId", 0));
        c.put("tcContent", r.str("tcContent"));
        c.put("sonNum", 0);
        c.put("thumbNum", 0);
        c.put("authorId", a.getIntValue("uid"));
        c.put("articleTitle", a.getString("title"));
        c.put("type", parentId == 0 ? 1 : 2);
        c.put("isRead", 0);
        c.put("date", r.str("date") != null ? r.str("date") : now());
        comments.put(id, c);
        if (parent != null) parent.put("sonNum", parent.getIntValue("sonNum") + 1);
        a.put("commentCount", a.getIntValue("commentCount") + 1);
        a.put("commentDate", c.getString("date"));
        addScore(u.getIntValue("id"), rule("comment"));
        int me = u.getIntValue("id"), author = a.getIntValue("uid"), to = c.getIntValue("tuId");
        if (author != me) push(author, "comment", c);
        if (to != 0 && to != me && to != author) push(to, "comment", c);
        return ok(view(c), "评论成功");
    }

    private Reply addArticle(Req r) {
        JSONObject u = user(r.any("uid", "userId"));
        if (u == null) return fail("请先登录");
        String title = r.str("title");
        if (title == null || title.isEmpty()) return fail("标题不能为空");
        List<String> pics = storeAll(r);
        JSONObject a = new JSONObject(true);
        a.put("id", nextId());
        a.put("uid", u.getIntValue("id"));
        a.put("channelId", r.num("channelId", 0));
        a.put("type", r.num("type", 1));
        a.put("title", title);
        a.put("content", r.str("content"));
        a.put("addTime", r.num("addTime", 0));
        a.put("date", r.str("date") != null ? r.str("date") : now());
        a.put("commentDate", r.str("commentDate"));
        a.put("pictures", String.join(";", pics));
        a.put("picThumbs", String.join(";", pics));
        if (!pics.isEmpty()) { // with no pictures the lists are left out, as the article list reads them
            a.put("pictureList", pics);
            a.put("picThumbList", pics);
        }
        a.put("pictureCount", pics.size());
        a.put("likes", 0);
        a.put("commentCount", 0);
        a.put("readCount", 0);
        a.put("isHot", 0);
        a.put("isTop", 0);
        a.put("isActive", 1);
        articles.put(a.getIntValue("id"), a);
        addScore(u.getIntValue("id"), rule(a.getIntValue("type") == 3 ? "articleLink" : "articleOriginal"));
        JSONObject check = new JSONObject(true);
        check.put("id", nextId());
        check.put("userId", u.getIntValue("id"));
        check.put("type", 9);
        check.put("objectId", a.getIntValue("id"));
        check.put("objectType", a.getIntValue("type"));
        check.put("objectTitle", title);
        check.put("result", 1);
        check.put("opinion", "");
        check.put("adminName", "管理员");
        check.put("isRead", 0);
        check.put("date", millis());
        push(u.getIntValue("id"), "check", check);
        return ok(view(a), "发布成功");
    }

    // ---------------------------------------------------------------- banks, search, notes, msgs, exams

    private void tikuRoutes() {
        on("tiku/resources/getSoftVersion", r -> ok(softVersion));
        on("tiku/resources/getQQKey", r -> ok(seed.getString("qqKey")));
        on("tiku/resources/getShareAddr", r -> ok(seed.getString("shareAddr")));
        on("tiku/resources/getAnguidb", r -> {
            JSONObject b = banks.get(r.num("type", -1));
            if (b == null) return fail("题库不存在");
            double have = r.flt("version");
            return Double.parseDouble(b.getString("version")) > have ? ok(view(b), "有新版本") : fail("已是最新版本");
        });
        on("tiku/resources/getAnguidbs", r -> ok(views(bankList(r, "isdebug", null))));
        on("tiku/resources/getAnguiDatas", r -> page(bankList(r, "debug", null), r));
        on("tiku/resources/getAnguiDatasBySearch", r -> {
            String key = r.str("keys");
            if (key == null || key.isEmpty()) return fail("请输入关键字");
            return page(bankList(r, "debug", key), r);
        });

        on("tiku/netDb/list", r -> page(newestFirst(select(netDbs, d -> d.getIntValue("active") == 1 && d.getIntValue("shareFlag") == 1)), r));
        on("tiku/netDb/list4search", r -> {
            String key = r.str("key");
            return page(newestFirst(select(netDbs, d -> d.getIntValue("active") == 1 && d.getIntValue("shareFlag") == 1
                    && (has(d.getString("name"), key) || has(d.getString("discription"), key)))), r);
        });
        on("tiku/netDb/getByCode", r -> {
            JSONObject d = byField(netDbs, "shareCode", r.str("code"));
            return d == null || d.getIntValue("active") != 1 ? fail("提取码无效") : ok(view(d));
        });
        on("tiku/netDb/getById", r -> {
            JSONObject d = netDbs.get(r.num("id", -1));
            return d == null ? fail("题库不存在") : ok(view(d));
        });
        on("tiku/netDb/list4user", r -> {
            int uid = r.num("uid", -1);
            return page(newestFirst(select(netDbs, d -> d.getIntValue("uid") == uid)), r);
        });
        on("tiku/netDb/list4UserBySearch", r -> {
            int uid = r.num("uid", -1);
            String key = r.str("key");
            return page(newestFirst(select(netDbs, d -> d.getIntValue("uid") == uid
                    && (has(d.getString("name"), key) || has(d.getString("discription"), key)))), r);
        });
        on("tiku/netDb/active", r -> setActive(r, 1));
        on("tiku/netDb/hidden", r -> setActive(r, 0));
        on("tiku/netDb/updateNetDb", r -> {
            JSONObject d = netDbs.get(r.num("id", -1));
            if (d == null) return fail("题库不存在");
            if (r.str("name") != null) d.put("name", r.str("name"));
            if (r.str("discription") != null) d.put("discription", r.str("discription"));
            return ok(view(d), "修改成功");
        });
        on("file/tiku/addDb4Public", r -> shareDb(r, 1));
        on("file/tiku/addDb4Private", r -> shareDb(r, 2));
        on("file/tiku/updateDb4Custom", r -> {
            JSONObject d = netDbs.get(r.num("id", -1));
            if (d == null) return fail("题库不存在");
            if (d.getIntValue("uid") != r.num("uid", -1)) return fail("不是你的题库");
            String res = store(r);
            if (res == null) return fail("没有文件");
            String version = String.valueOf(parse(d.getString("version"), 1) + 1);
            d.put("res", res);
            d.put("version", version);
            d.put("date", r.str("date") != null ? r.str("date") : now());
            d.put("textlink", uploadTime());
            if (r.str("name") != null) d.put("name", r.str("name"));
            if (r.str("discription") != null) d.put("discription", r.str("discription"));
            return ok(version, "更新成功");
        });

        on("tiku/search/findSearchItem", r -> {
            String key = r.str("key");
            if (key == null || key.isEmpty()) return fail("请输入关键字");
            List<JSONObject> items = new ArrayList<>();
            for (JSONObject b : banks.values()) {
                for (JSONObject q : b.getJSONArray("_questions").toJavaList(JSONObject.class)) {
                    if (!has(q.getString("name"), key) && !has(q.getString("pinyin"), key)) continue;
                    JSONObject item = new JSONObject(true);
                    item.put("dbName", b.getString("discription"));
                    item.put("dbCatalog", classifyName(q.getIntValue("classify")));
                    item.put("dbId", b.getIntValue("id"));
                    item.put("generalModel", model(q, q.getIntValue("id")));
                    items.add(item);
                }
            }
            return page(items, r);
        });

        on("tiku/origin/getCatalog", r -> ok(views(new ArrayList<>(originCatalogs.values()))));
        on("tiku/origin/getDetailCatalog", r -> {
            int cid = r.num("catalogId", -1);
            return ok(views(select(originDetails, d -> d.getIntValue("catalogId") == cid)));
        });
        on("tiku/origin/getDataByChapter", r -> {
            int did = r.num("detailId", -1);
            return ok(views(select(originData, d -> d.getIntValue("detailId") == did)));
        });
        on("tiku/origin/getDataBySearch", r -> {
            int cid = r.num("catalogId", -1);
            String key = r.str("key");
            if (key == null || key.isEmpty()) return fail("请输入关键字");
            return ok(views(select(originData, d -> d.getIntValue("catalogId") == cid && has(d.getString("content"), key))));
        });

        on("tiku/note/writeNote", r -> {
            JSONObject u = user(r.str("uid"));
            if (u == null) return fail("请先登录");
            String content = r.str("content");
            if (content == null || content.isEmpty()) return fail("笔记不能为空");
            JSONObject n = new JSONObject(true);
            n.put("id", String.valueOf(nextId()));
            for (String k : new String[]{"qid", "uid", "uname", "dbtype", "classify"}) n.put(k, r.str(k));
            n.put("uportrait", u.getString("portrait"));
            n.put("content", content);
            n.put("thumbnum", "0");
            n.put("date", now());
            notes.put(n.getIntValue("id"), n);
            return ok(view(n), "保存成功");
        });
        on("tiku/note/upNote", r -> {
            JSONObject n = notes.get(r.num("id", -1));
            if (n == null || !n.getString("uid").equals(r.str("uid"))) return fail("笔记不存在");
            n.put("content", r.str("content"));
            n.put("date", now());
            return ok(view(n), "保存成功");
        });
        Handler notesOfQuestion = r -> ok(views(select(notes, n -> eq(n, "dbtype", r.str("dbId"))
                && eq(n, "classify", r.str("classify")) && eq(n, "qid", r.str("num")))));
        on("tiku/note/getNotes", r -> {
            if (r.str("dbId") != null) return notesOfQuestion.handle(r);
            String since = r.str("date") == null ? "" : r.str("date");
            String uid = r.str("uid");
            return ok(views(select(notes, n -> eq(n, "dbtype", r.str("dbtype")) && n.getString("date").compareTo(since) >= 0
                    && (uid == null || eq(n, "uid", uid)))));
        });
        on("tiku/note/getNotes4GlobalSearch", notesOfQuestion);
        on("tiku/note/increaseNoteThumb", r -> {
            JSONObject n = notes.get(r.num("id", -1));
            if (n == null) return fail("笔记不存在");
            n.put("thumbnum", String.valueOf(parse(n.getString("thumbnum"), 0) + 1));
            return ok(view(n));
        });

        on("tiku/msgs/getMsgs", r -> {
            String uid = r.str("uid");
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject m : bookmsgs) {
                if (m.getString("tuid").equals(uid) && !m.getBooleanValue("_delivered")) {
                    m.put("_delivered", true);
                    list.add(m);
                }
            }
            return ok(views(list));
        });
        on("tiku/msgs/feedBack", r -> {
            String content = r.str("content");
            if (content == null || content.isEmpty()) return fail("内容不能为空");
            JSONObject f = new JSONObject(true);
            f.put("id", nextId());
            for (String k : new String[]{"dbtype", "classify", "num", "content", "uid", "uname"}) f.put(k, r.str(k));
            f.put("date", now());
            feedbacks.add(f);
            JSONObject d = netDbs.get(r.num("dbtype", -1));
            JSONObject from = user(r.str("uid"));
            if (d != null && d.getIntValue("uid") != r.num("uid", -1)) {
                JSONObject m = bookmsg(from, d.getIntValue("uid"), d.getString("discription") + "--" + classifyName(r.num("classify", 0))
                        + "--第" + r.str("num") + "题--" + content, "verify");
                push(d.getIntValue("uid"), "verify", m);
            }
            return ok(f.getIntValue("id"), "反馈成功");
        });

        on("tiku/exam/getSetting", r -> ok(seed.getJSONObject("examSetting")));
        on("tiku/exam/getUserExams", r -> {
            JSONObject u = userOf(r, "uid", "userId");
            if (u == null) return fail("请先登录");
            return page(newestFirst(select(exams, e -> e.getIntValue("initiatorId") == u.getIntValue("id"))), r);
        });
        on("tiku/exam/getExamCatalogs", r -> {
            int uid = r.num("uid", 0);
            return page(newestFirst(select(catalogs, c -> c.getIntValue("uid") == uid && !c.getBooleanValue("deleted"))), r);
        });
        on("file/tiku/exam/catalog/add", this::addCatalog);
        on("tiku/exam/addExam", this::addExam);
        on("tiku/exam/findExam", r -> {
            JSONObject e = byField(exams, "shareCode", r.str("shareCode"));
            return e == null ? fail("考试不存在") : ok(view(e));
        });
        on("tiku/exam/joinExam", r -> {
            JSONObject e = exams.get(r.num("examId", -1));
            if (e == null) return fail("考试不存在");
            long t = millis();
            if (t < e.getLongValue("startTime") || t > e.getLongValue("endTime")) return fail("不在考试时间内");
            if (r.str("uname") == null || r.str("phone") == null) return fail("信息不完整");
            e.put("users", e.getIntValue("users") + 1);
            lastJoinedCatalog = e.getIntValue("examCatalogId");
            return ok(view(catalogs.get(lastJoinedCatalog)));
        });
        on("tiku/exam/getModel", r -> {
            String cid = r.any("examCatalogId", "catalogId");
            JSONObject c = catalogs.get(cid != null ? parse(cid, -1) : lastJoinedCatalog == null ? -1 : lastJoinedCatalog);
            int pos = r.num("id", 0);
            if (c == null) return fail("题库不存在");
            JSONArray qs = c.getJSONArray("_questions");
            if (pos < 1 || pos > qs.size()) return fail("题目不存在");
            return ok(model(qs.getJSONObject(pos - 1), pos));
        });
        on("tiku/exam/submitExam", r -> {
            JSONObject e = exams.get(r.num("examId", -1));
            if (e == null) return fail("考试不存在");
            JSONObject d = new JSONObject(true);
            d.put("id", nextId());
            d.put("examId", e.getIntValue("id"));
            d.put("uid", r.num("uid", 0));
            d.put("uname", r.str("uname"));
            d.put("phone", r.str("phone"));
            d.put("examName", e.getString("examName"));
            for (String k : new String[]{"singleScore", "multiScore", "judgeScore", "sumScore"}) d.put(k, r.flt(k));
            d.put("date", now());
            examDetails.add(d);
            push(e.getIntValue("initiatorId"), "exam", d);
            return ok(view(d), "交卷成功");
        });
        on("tiku/exam/getExamDetails", r -> {
            int examId = r.num("examId", -1);
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject d : examDetails) if (d.getIntValue("examId") == examId) list.add(d);
            return ok(views(list));
        });
        on("tiku/exam/getUserExamDetails", r -> {
            JSONObject u = userOf(r, "uid", "userId");
            if (u == null) return fail("请先登录");
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject d : examDetails) if (d.getIntValue("uid") == u.getIntValue("id")) list.add(d);
            return ok(views(list));
        });
    }

    private static boolean eq(JSONObject o, String field, String value) {
        return value != null && value.equals(o.getString(field));
    }

    private List<JSONObject> bankList(Req r, String debugParam, String key) {
        boolean debug = "1".equals(r.str(debugParam));
        String category = r.str("category");
        return select(banks, b -> (debug || !b.getBooleanValue("_debug"))
                && (category == null || category.equals(b.getString("_category")))
                && (key == null || has(b.getString("discription"), key) || has(b.getString("name"), key)));
    }

    private Reply setActive(Req r, int active) {
        JSONObject d = netDbs.get(r.num("id", -1));
        if (d == null || d.getIntValue("uid") != r.num("uid", -1)) return fail("题库不存在");
        d.put("active", active);
        return ok(view(d));
    }

    private Reply shareDb(Req r, int shareFlag) {
        JSONObject u = user(r.any("uid", "userId"));
        if (u == null) return fail("请先登录");
        int cost = seed.getJSONObject("shareCost").getIntValue(shareFlag == 1 ? "public" : "private");
        if (u.getIntValue("score") < cost) return fail("积分不足");
        String res = store(r);
        if (res == null) return fail("没有文件");
        u.put("score", u.getIntValue("score") - cost);
        JSONObject d = new JSONObject(true);
        d.put("id", ++netSeq);
        d.put("uid", u.getIntValue("id"));
        d.put("uname", r.str("uname") != null ? r.str("uname") : u.getString("name"));
        d.put("name", r.str("name"));
        d.put("discription", r.str("discription"));
        d.put("res", res);
        d.put("textlink", uploadTime());
        d.put("version", "1");
        d.put("date", now());
        d.put("active", 1);
        d.put("shareFlag", shareFlag);
        d.put("shareCode", digits(19));
        netDbs.put(d.getIntValue("id"), d);
        return ok(view(d), "分享成功");
    }

    private JSONObject bookmsg(JSONObject from, int to, String content, String kind) {
        JSONObject m = new JSONObject(true);
        JSONObject tu = users.get(to);
        m.put("id", String.valueOf(nextId()));
        m.put("uid", from == null ? "0" : from.getString("id"));
        m.put("convid", from == null ? "0" : from.getString("id"));
        // 3: a report on a question; 6: a message kept in the sender's conversation (AnguiApp.saveMessage)
        m.put("type", "verify".equals(kind) ? "3" : "6");
        m.put("fuid", from == null ? "0" : from.getString("id"));
        m.put("funame", from == null ? "管理员" : from.getString("name"));
        m.put("fuportrait", from == null ? "" : from.getString("portrait"));
        m.put("tuid", String.valueOf(to));
        m.put("tuname", tu == null ? "" : tu.getString("name"));
        m.put("tuportrait", tu == null ? "" : tu.getString("portrait"));
        m.put("contype", "0");
        m.put("content", content);
        m.put("date", now());
        return m;
    }

    /** An admin reply in conversation "0": pushed at once when the user is connected, else kept for tiku/msgs/getMsgs. */
    void adminReply(String uid, String content) {
        JSONObject m = bookmsg(null, parse(uid, -1), content, "book");
        JSONObject msg = new JSONObject(true);
        msg.put("type", "book");
        msg.put("data", view(m));
        m.put("_delivered", server.pushIfConnected(uid, msg.toJSONString()));
        bookmsgs.add(m);
    }

    private Reply addCatalog(Req r) throws Exception {
        JSONObject u = userOf(r, "uid", "userId");
        if (u == null) return fail("请先登录");
        if (r.uploads.isEmpty() || r.str("dbName") == null) return fail("信息不完整");
        List<JSONObject> single = new ArrayList<>(), multi = new ArrayList<>(), judge = new ArrayList<>();
        jxl.Workbook book;
        try {
            book = jxl.Workbook.getWorkbook(new ByteArrayInputStream(r.uploads.get(0).bytes));
        } catch (jxl.read.biff.BiffException e) {
            return fail("不是Excel文件");
        }
        try {
            jxl.Sheet sheet = book.getSheet(0);
            for (int row = 0; row < sheet.getRows(); row++) {
                jxl.Cell[] cells = sheet.getRow(row);
                String[] v = new String[13];
                for (int i = 0; i < 13; i++) {
                    String s = i < cells.length ? cells[i].getContents().trim() : "";
                    v[i] = s.isEmpty() ? null : s;
                }
                if (parse(v[0], -1) < 0 || v[1] == null || v[2] == null || v[9] == null) continue;
                JSONObject q = new JSONObject(true);
                q.put("name", v[2]);
                String[] opts = {"sela", "selb", "selc", "seld", "sele", "self"};
                for (int i = 0; i < 6; i++) q.put(opts[i], v[3 + i]);
                q.put("answer", v[9].replace(" ", "").toUpperCase());
                q.put("origin", v[10]);
                if (v[1].equals("单选")) single.add(q);
                else if (v[1].equals("多选")) multi.add(q);
                else if (v[1].equals("判断")) judge.add(q);
            }
        } finally {
            book.close();
        }
        if (single.size() + multi.size() + judge.size() == 0) return fail("没有单选、多选或判断题");
        JSONArray all = new JSONArray();
        for (JSONObject q : single) all.add(q.fluentPut("classify", 1));
        for (JSONObject q : multi) all.add(q.fluentPut("classify", 2));
        for (JSONObject q : judge) all.add(q.fluentPut("classify", 3));
        JSONObject c = new JSONObject(true);
        c.put("id", nextId());
        c.put("uid", u.getIntValue("id"));
        c.put("dbName", r.str("dbName"));
        c.put("dbRes", store(r));
        c.put("date", now());
        c.put("deleted", false);
        c.put("singleBound", single.size());
        c.put("multiBound", multi.size());
        c.put("judgeBound", judge.size());
        c.put("_questions", all);
        catalogs.put(c.getIntValue("id"), c);
        return ok(view(c), "上传成功");
    }

    private Reply addExam(Req r) {
        JSONObject u = user(r.any("initiatorId", "uid"));
        if (u == null) return fail("请先登录");
        JSONObject c = catalogs.get(r.num("examCatalogId", -1));
        if (c == null) return fail("题库不存在");
        long start = r.lng("startTime", 0), end = r.lng("endTime", 0);
        if (end <= millis() || start >= end) return fail("时间设置错误");
        int sc = r.num("singleCount", 0), mc = r.num("multiCount", 0), jc = r.num("judgeCount", 0);
        if (sc > c.getIntValue("singleBound") || mc > c.getIntValue("multiBound") || jc > c.getIntValue("judgeBound")
                || sc + mc + jc == 0) return fail("题数设置错误");
        int cost = seed.getJSONObject("examSetting").getIntValue("score");
        if (u.getIntValue("score") < cost) return fail("积分不足");
        u.put("score", u.getIntValue("score") - cost);
        JSONObject e = new JSONObject(true);
        e.put("id", nextId());
        e.put("initiatorId", u.getIntValue("id"));
        e.put("initiatorName", r.str("initiatorName") != null ? r.str("initiatorName") : u.getString("name"));
        e.put("date", now());
        e.put("examName", r.str("examName"));
        e.put("startTime", start);
        e.put("endTime", end);
        e.put("examCatalogId", c.getIntValue("id"));
        e.put("singleCount", sc);
        e.put("multiCount", mc);
        e.put("judgeCount", jc);
        e.put("singleScore", r.flt("singleScore"));
        e.put("multiScore", r.flt("multiScore"));
        e.put("judgeScore", r.flt("judgeScore"));
        e.put("users", 0);
        e.put("exceed", false);
        e.put("shareCode", digits(19));
        e.put("activeCode", digits(4));
        exams.put(e.getIntValue("id"), e);
        return ok(view(e), "创建成功");
    }

    /** A questions-table row as the app's GeneralModel. */
    private static JSONObject model(JSONObject q, int id) {
        JSONObject m = new JSONObject(true);
        m.put("id", id);
        m.put("classify", q.getIntValue("classify"));
        m.put("question", q.getString("name"));
        m.put("optionA", q.getString("sela"));
        m.put("optionB", q.getString("selb"));
        m.put("optionC", q.getString("selc"));
        m.put("optionD", q.getString("seld"));
        m.put("optionE", q.getString("sele"));
        m.put("optionF", q.getString("self"));
        m.put("answer", q.getString("answer"));
        m.put("explain", q.getString("origin"));
        m.put("pictures", q.getString("pics"));
        m.put("pinyinFirst", q.getString("pinyin"));
        return m;
    }

    private static String classifyName(int classify) {
        String[] names = {"", "单选", "多选", "判断", "填空", "问答", "案例", "工作票"};
        return classify > 0 && classify < names.length ? names[classify] : "";
    }

    /** A web page of protocol/angui/<urp|upp|uvp>/..., or null. */
    String protocolPage(String path) {
        String[] seg = path.split("/");
        return seg.length > 2 ? seed.getJSONObject("protocols").getString(seg[2]) : null;
    }

    /** Counts a download of a material's file. */
    void countDownload(String location) {
        for (JSONObject m : materials.values()) {
            if (m.getString("location").equals(location)) m.put("downloadTimes", m.getIntValue("downloadTimes") + 1);
        }
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
