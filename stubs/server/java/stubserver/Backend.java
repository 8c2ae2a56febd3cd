// Stand-in for the app's PHP backend logic: one store of string tables and a route table on the s= parameter (shared/endpoints.md).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

final class Backend {
    private static final int PAGE = 20;
    private static final String[] PROFILE = {"user_id", "role", "mobile", "name", "head_pic", "sex", "birthday", "age",
            "school", "signature", "hobby", "character", "character_level", "province", "city", "district", "address",
            "goods_address", "user_money", "can_money", "point"};
    private static final String[] PROFILE_EDIT = {"character_level", "age", "school", "signature", "address", "name",
            "hobby", "character", "birthday", "head_pic", "goods_address", "province", "city", "district", "sex"};
    private static final String[] TEACHER = {"exper", "starttime", "endtime", "graduated_school", "school_remark", "show1",
            "show2", "show3", "real_name", "cert_idcard_front", "cert_idcard_back", "cert_graduated", "cert_teacher", "cert_1",
            "years", "is_passed", "is_passed2"};
    private static final String[] LESSON = {"id", "order_id", "s_user_id", "t_user_id", "roomid", "order", "year", "month",
            "day", "stime", "status", "classstate", "course_name", "content", "i1", "i2", "i3", "rank1", "rank2", "rank3",
            "add_time", "work", "arrange_month", "arrange_day", "work_content", "video_url", "video_img", "is_complete",
            "rank", "comment_content", "eva_time", "leave_content", "leave_name", "leave_time", "leave_status"};
    private static final String[] WEEK = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final Map<String, List<Map<String, String>>> tables = new HashMap<>();
    private final Map<String, Route> routes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    interface Route {
        Object run(Req r);
    }

    static final class Fail extends RuntimeException {
        Fail(String msg) {
            super(msg);
        }
    }

    static final class Req {
        final Map<String, String> q;
        String msg = "";

        Req(Map<String, String> q) {
            this.q = q;
        }

        String s(String k) {
            return q.getOrDefault(k, "");
        }

        boolean has(String k) {
            return q.containsKey(k);
        }

        int n(String k) {
            String v = s(k).trim();
            try {
                return v.isEmpty() ? 0 : (int) Double.parseDouble(v);
            } catch (NumberFormatException e) {
                throw new Fail("参数错误");
            }
        }
    }

    Backend(String seedJson) {
        Map<String, Object> seed = new Gson().fromJson(seedJson, new TypeToken<Map<String, Object>>() { }.getType());
        for (Map.Entry<String, Object> e : seed.entrySet()) {
            if (e.getKey().startsWith("_")) {
                continue;
            }
            for (Object o : (List<?>) e.getValue()) {
                Map<String, String> row = new LinkedHashMap<>();
                for (Map.Entry<?, ?> f : ((Map<?, ?>) o).entrySet()) {
                    Object v = f.getValue();
                    row.put(String.valueOf(f.getKey()), v instanceof Double && (Double) v == Math.rint((Double) v)
                            ? String.valueOf(((Double) v).longValue()) : String.valueOf(v));
                }
                if (row.containsKey("in_days")) {
                    LocalDate d = LocalDate.now().plusDays(Long.parseLong(row.remove("in_days")));
                    row.put("year", "" + d.getYear());
                    row.put("month", "" + d.getMonthValue());
                    row.put("day", "" + d.getDayOfMonth());
                }
                t(e.getKey()).add(row);
            }
        }
        routes();
    }

    // ---------------------------------------------------------------- store

    List<Map<String, String>> t(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    synchronized List<Map<String, String>> table(String name) {
        return t(name).stream().map(LinkedHashMap::new).collect(Collectors.toList());
    }

    List<Map<String, String>> all(String table, String... kv) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> row : t(table)) {
            boolean ok = true;
            for (int i = 0; i < kv.length; i += 2) {
                ok &= v(row, kv[i]).equals(kv[i + 1]);
            }
            if (ok) {
                out.add(row);
            }
        }
        return out;
    }

    Map<String, String> one(String table, String... kv) {
        List<Map<String, String>> l = all(table, kv);
        return l.isEmpty() ? null : l.get(0);
    }

    static String idKey(String table) {
        switch (table) {
            case "users": return "user_id";
            case "stories": return "story_id";
            case "articles": return "article_id";
            default: return "id";
        }
    }

    Map<String, String> add(String table, String... kv) {
        String key = idKey(table);
        long max = 0;
        for (Map<String, String> row : t(table)) {
            try {
                max = Math.max(max, Long.parseLong(v(row, key)));
            } catch (NumberFormatException ignored) {
                // non-numeric ids are skipped
            }
        }
        Map<String, String> row = new LinkedHashMap<>();
        row.put(key, String.valueOf(max + 1));
        for (int i = 0; i < kv.length; i += 2) {
            row.put(kv[i], kv[i + 1]);
        }
        t(table).add(row);
        return row;
    }

    static String v(Map<String, String> m, String k) {
        return m == null ? "" : m.getOrDefault(k, "");
    }

    static String or(String v, String dflt) {
        return v.isEmpty() ? dflt : v;
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static <T> List<T> page(List<T> rows, Req r) {
        int p = Math.max(1, r.n("page"));
        int from = (p - 1) * PAGE;
        return from >= rows.size() ? new ArrayList<>() : new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + PAGE)));
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String date(String sec) {
        return sec.isEmpty() ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(Long.parseLong(sec) * 1000));
    }

    static String friendDate(String sec) {
        if (sec.isEmpty()) {
            return "";
        }
        long d = now() - Long.parseLong(sec);
        return d < 60 ? "刚刚" : d < 3600 ? d / 60 + "分钟前" : d < 86400 ? d / 3600 + "小时前" : d < 30 * 86400 ? d / 86400 + "天前" : date(sec);
    }

    static BigDecimal money(String s) {
        try {
            return s.isEmpty() ? BigDecimal.ZERO : new BigDecimal(s.trim());
        } catch (NumberFormatException e) {
            throw new Fail("请输入正确的金额");
        }
    }

    static String plain(BigDecimal d) {
        return d.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    static String weekday(String y, String m, String d) {
        try {
            return WEEK[LocalDate.of(Integer.parseInt(y), Integer.parseInt(m), Integer.parseInt(d)).getDayOfWeek().getValue() - 1];
        } catch (RuntimeException e) {
            return "";
        }
    }

    Map<String, String> user(String id) {
        return id.isEmpty() ? null : one("users", "user_id", id);
    }

    Map<String, String> me(Req r, String key) {
        Map<String, String> u = user(r.s(key));
        if (u == null) {
            throw new Fail("请先登录");
        }
        return u;
    }

    static void need(boolean ok, String msg) {
        if (!ok) {
            throw new Fail(msg);
        }
    }

    // ---------------------------------------------------------------- calls from StubServer

    /** Answers one API call with the envelope as JSON text (made under the lock: content holds live rows). */
    synchronized String call(Map<String, String> q) {
        return GSON.toJson(envelope(q));
    }

    /** The route an s= value names: "/Service/Student/index" and "student/index" are the same. */
    static String endpoint(String s) {
        return s.toLowerCase(Locale.ROOT).replaceFirst("^/*(service/)?", "");
    }

    private Map<String, Object> envelope(Map<String, String> q) {
        String s = endpoint(q.get("s"));
        Route route = routes.get(s);
        Req r = new Req(q);
        try {
            need(route != null, "接口不存在");
            Object content = route.run(r);
            return obj("error", "ok", "errmsg", r.msg, "content", content);
        } catch (Fail f) {
            return obj("error", "fail", "errmsg", f.getMessage(), "content", null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return obj("error", "fail", "errmsg", "参数错误", "content", null);
        }
    }

    synchronized String lastSmsCode(String phone) {
        List<Map<String, String>> l = all("sms", "mobile", phone);
        return l.isEmpty() ? null : v(l.get(l.size() - 1), "code");
    }

    synchronized boolean validUploadToken(String token) {
        return token != null && one("upload_tokens", "token", token) != null;
    }

    synchronized void recordUpload(String key, String type, String size, String hash) {
        t("uploads").removeIf(row -> v(row, "key").equals(key));
        t("uploads").add(new LinkedHashMap<>(Map.of("key", key, "content_type", type, "size", size, "hash", hash)));
    }

    synchronized String uploadType(String key) {
        return or(v(one("uploads", "key", key), "content_type"), "application/octet-stream");
    }

    // ---------------------------------------------------------------- shapes the screens read

    Map<String, Object> profile(Map<String, String> u, String viewer) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : PROFILE) {
            m.put(k, v(u, k));
        }
        for (String k : new String[]{"sex", "user_money", "can_money", "point"}) {
            m.put(k, or(v(u, k), "0"));
        }
        String id = v(u, "user_id");
        m.put("id", id);
        m.put("sex_text", "1".equals(m.get("sex")) ? "男" : "2".equals(m.get("sex")) ? "女" : "");
        if (v(u, "age").isEmpty() && v(u, "birthday").matches("\\d+")) {
            // no screen sets the age: the me tab's "N岁" comes from the birthday
            m.put("age", "" + java.time.Period.between(java.time.Instant.ofEpochSecond(Long.parseLong(v(u, "birthday")))
                    .atZone(java.time.ZoneId.systemDefault()).toLocalDate(), LocalDate.now()).getYears());
        }
        m.put("has_password", v(u, "password").isEmpty() ? "0" : "1");
        m.put("fans", "" + all("follows", "bid", id).size());
        m.put("follows", "" + all("follows", "uid", id).size());
        m.put("is_follow", one("follows", "uid", viewer, "bid", id) != null ? "1" : "0");
        return m;
    }

    Map<String, Object> login(Map<String, String> u) {
        String had = v(u, "has_login").isEmpty() ? "0" : "1";
        u.put("has_login", "1");
        return obj("error", "ok", "errmsg", "", "user_id", v(u, "user_id"), "role", v(u, "role"), "nickname", v(u, "name"),
                "has_paypwd", "0", "has_login", had);
    }

    List<Map<String, String>> reviews(String teacher) {
        List<Map<String, String>> l = all("lessons", "t_user_id", teacher);
        l.removeIf(x -> v(x, "rank3").isEmpty());
        l.sort(Comparator.comparing((Map<String, String> x) -> Long.parseLong(or(v(x, "comment_time"), "0"))).reversed());
        return l;
    }

    Map<String, Object> review(Map<String, String> l) {
        Map<String, String> s = user(v(l, "s_user_id"));
        Map<String, Object> m = obj("id", v(l, "id"), "name", v(s, "name"), "head_pic", v(s, "head_pic"),
                "content", v(l, "content"), "add_time", v(l, "add_time"), "course_name", courseName(l));
        for (String k : new String[]{"rank1", "rank2", "rank3", "i1", "i2", "i3"}) {
            m.put(k, v(l, k));
        }
        m.put("studied", "" + all("lessons", "t_user_id", v(l, "t_user_id"), "s_user_id", v(l, "s_user_id"), "status", "1").size());
        return m;
    }

    Map<String, Object> teacher(Map<String, String> u, String viewer) {
        Map<String, Object> m = profile(u, viewer);
        String id = v(u, "user_id");
        for (String k : TEACHER) {
            m.put(k, v(u, k));
        }
        m.put("is_passed", or(v(u, "is_passed"), "0"));
        m.put("is_passed2", or(v(u, "is_passed2"), "0"));
        m.put("years", or(v(u, "years"), "0"));
        Set<String> ids = new LinkedHashSet<>(List.of(v(u, "speciality").split(",")));
        m.put("speciality", all("labels", "type", "1").stream().filter(l -> ids.contains(v(l, "id")))
                .map(l -> v(l, "name")).collect(Collectors.joining(" ")));
        m.put("speciality_ids", v(u, "speciality"));
        m.put("teached", "" + all("lessons", "t_user_id", id, "status", "1").size());
        List<Map<String, String>> rv = reviews(id);
        if (rv.isEmpty()) {
            m.put("rank1", "");
            m.put("rank2", "");
            m.put("star", or(v(u, "star"), "0"));
            m.put("comment", obj("rank1", ""));
        } else {
            double sum = 0;
            int good1 = 0;
            int good2 = 0;
            for (Map<String, String> l : rv) {
                int r1 = Integer.parseInt(or(v(l, "rank1"), "0"));
                int r2 = Integer.parseInt(or(v(l, "rank2"), "0"));
                sum += (r1 + r2 + Integer.parseInt(v(l, "rank3"))) / 3.0;
                good1 += r1 >= 4 ? 1 : 0;
                good2 += r2 >= 4 ? 1 : 0;
            }
            m.put("rank1", good1 * 100 / rv.size() + "%");
            m.put("rank2", good2 * 100 / rv.size() + "%");
            m.put("star", String.valueOf(Math.round(sum / rv.size() * 2) / 2.0));
            m.put("comment", review(rv.get(0)));
        }
        m.put("is_collect", one("collects", "kind", "teacher", "uid", viewer, "target", id) != null ? "1" : "0");
        return m;
    }

    String courseName(Map<String, String> lessonOrOrder) {
        if (!v(lessonOrOrder, "course_name").isEmpty()) {
            return v(lessonOrOrder, "course_name");
        }
        Map<String, String> o = lessonOrOrder.containsKey("course_id") ? lessonOrOrder : one("orders", "id", v(lessonOrOrder, "order_id"));
        return v(one("courses", "id", v(o, "course_id")), "name");
    }

    Map<String, Object> lesson(Map<String, String> l) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : LESSON) {
            m.put(k, v(l, k));
        }
        m.put("status", or(v(l, "status"), "0"));
        m.put("classstate", or(v(l, "classstate"), "3"));
        m.put("is_complete", or(v(l, "is_complete"), "0"));
        m.put("roomid", or(v(l, "roomid"), "room" + v(l, "id")));
        m.put("course_name", courseName(l));
        Map<String, String> t = user(v(l, "t_user_id"));
        Map<String, String> s = user(v(l, "s_user_id"));
        m.put("realname", v(t, "name"));
        m.put("real_name", v(t, "name"));
        m.put("sname", v(s, "name"));
        m.put("head_pic", v(t, "head_pic"));
        m.put("teacher_head_pic", v(t, "head_pic"));
        m.put("student_head_pic", v(s, "head_pic"));
        m.put("weekday_text", weekday(v(l, "year"), v(l, "month"), v(l, "day")));
        m.put("is_comment", v(l, "rank3").isEmpty() ? "0" : "1");
        return m;
    }

    Map<String, Object> order(Map<String, String> o) {
        Map<String, String> c = one("courses", "id", v(o, "course_id"));
        Map<String, String> t = user(v(o, "t_user_id"));
        Map<String, String> s = user(v(o, "s_user_id"));
        return obj("id", v(o, "id"), "s_user_id", v(o, "s_user_id"), "t_user_id", v(o, "t_user_id"), "course_id", v(o, "course_id"),
                "course_name", v(c, "name"), "class_time_text", v(c, "class_time_text"), "order_fee", v(o, "order_fee"),
                "number", v(o, "number"), "number_done", "" + all("lessons", "order_id", v(o, "id"), "status", "1").size(),
                "pay_status", or(v(o, "pay_status"), "0"), "year", v(o, "year"), "month", v(o, "month"), "day", v(o, "day"),
                "stime", v(o, "stime"), "weekday_text", weekday(v(o, "year"), v(o, "month"), v(o, "day")),
                "add_time", date(v(o, "add_time")), "realname", v(t, "name"), "head_pic", v(t, "head_pic"), "sname", v(s, "name"),
                "student_head_pic", v(s, "head_pic"));
    }

    Map<String, Object> post(Map<String, String> p, String viewer) {
        Map<String, Object> m = new LinkedHashMap<>();
        String id = v(p, "id");
        Map<String, String> a = user(v(p, "user_id"));
        m.put("id", id);
        m.put("user_id", v(p, "user_id"));
        m.put("name", v(a, "name"));
        m.put("head_pic", v(a, "head_pic"));
        for (String k : new String[]{"content", "type", "i1", "i2", "i3", "i4", "i5", "i6", "i7", "i8", "i9", "video_url", "video_img", "address"}) {
            m.put(k, v(p, k));
        }
        m.put("pv", or(v(p, "pv"), "0"));
        m.put("is_work", or(v(p, "is_work"), "0"));
        m.put("add_time", date(v(p, "add_time")));
        m.put("friend_date", friendDate(v(p, "add_time")));
        List<Map<String, String>> ups = all("upvotes", "fengcai_id", id);
        m.put("upvote", "" + ups.size());
        m.put("is_upvote", one("upvotes", "fengcai_id", id, "user_id", viewer) != null ? "1" : "0");
        m.put("upvotes", ups.stream().map(x -> obj("user_id", v(x, "user_id"), "name", v(user(v(x, "user_id")), "name"))).collect(Collectors.toList()));
        List<Map<String, String>> cs = all("comments", "fengcai_id", id);
        m.put("comment_count", "" + cs.size());
        m.put("comments", cs.stream().map(this::comment).collect(Collectors.toList()));
        return m;
    }

    Map<String, Object> comment(Map<String, String> c) {
        Map<String, String> a = user(v(c, "user_id"));
        return obj("id", v(c, "id"), "user_id", v(c, "user_id"), "name", v(a, "name"), "head_pic", v(a, "head_pic"),
                "content", v(c, "content"), "add_time", date(v(c, "add_time")), "friend_date", friendDate(v(c, "add_time")));
    }

    Map<String, Object> story(Map<String, String> s, String viewer) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : new String[]{"story_id", "title", "content", "index_img", "audio_url", "duration"}) {
            m.put(k, v(s, k));
        }
        m.put("pv", or(v(s, "pv"), "0"));
        boolean subscribed = !viewer.isEmpty() && all("story_subs", "user_id", viewer).stream()
                .anyMatch(x -> v(x, "until").compareTo(LocalDate.now().toString()) >= 0);
        m.put("is_ok", "1".equals(v(s, "is_free")) || subscribed ? "1" : "0");
        m.put("is_collect", one("collects", "kind", "story", "uid", viewer, "target", v(s, "story_id")) != null ? "1" : "0");
        return m;
    }

    Map<String, Object> article(Map<String, String> a, String viewer) {
        Map<String, Object> m = new LinkedHashMap<>(a);
        m.put("is_collect", one("collects", "kind", "article", "uid", viewer, "target", v(a, "article_id")) != null ? "1" : "0");
        return m;
    }

    List<Map<String, String>> sorted(List<Map<String, String>> l, String key, boolean desc) {
        Comparator<Map<String, String>> c = Comparator.comparing(x -> Long.parseLong(or(v(x, key), "0")));
        l.sort(desc ? c.reversed() : c);
        return l;
    }

    static String when(Map<String, String> l) {
        return String.format("%04d%02d%02d%02d", Integer.parseInt(or(v(l, "year"), "0")), Integer.parseInt(or(v(l, "month"), "0")),
                Integer.parseInt(or(v(l, "day"), "0")), Integer.parseInt(or(v(l, "stime"), "0")));
    }

    List<Object> lessons(List<Map<String, String>> l, Req r) {
        l.sort(Comparator.comparing(Backend::when));
        return page(l, r).stream().map(this::lesson).collect(Collectors.toList());
    }

    Map<String, String> myLesson(Req r, String uidKey, String role) {
        Map<String, String> u = me(r, uidKey);
        Map<String, String> l = one("lessons", "id", r.s("log_id"));
        need(l != null, "课程不存在");
        need(v(l, role).equals(v(u, "user_id")), "无权操作该课程");
        return l;
    }

    void checkCode(String mobile, String type, String code) {
        List<Map<String, String>> l = all("sms", "mobile", mobile, "type", type);
        Map<String, String> last = l.isEmpty() ? null : l.get(l.size() - 1);
        // A login code stays the user's SMS password until a new one is sent: the app logs in with it again at start.
        need(last != null && v(last, "code").equals(code) && ("login".equals(type) || now() - Long.parseLong(v(last, "time")) < 600), "验证码错误");
        if (!"login".equals(type)) {
            t("sms").removeAll(l);
        }
    }

    Map<String, Object> pay(String id, String fee, int channel) {
        // WeChat Pay's app request needs these six fields, with a sign computed from them using
        // the merchant key; here the prepay id and the sign are made up locally, so no real WeChat
        // payment can start from this answer.
        if (channel == 2) {
            return obj("partnerid", "stub-partner", "prepayid", "wx" + id + now(), "package", "Sign=WXPay",
                    "noncestr", Long.toHexString(random.nextLong()), "timestamp", "" + now(), "sign", "stub");
        }
        // An Alipay orderString is a signed request string carrying the app id and more; this one
        // holds only the order id and amount, with no signature.
        return obj("orderString", "out_trade_no=" + id + "&total_amount=" + fee);
    }

    void bill(String uid, String title, String money, String type) {
        LocalDate d = LocalDate.now();
        add("bills", "user_id", uid, "title", title, "remark", title, "money", money, "type", type,
                "year", "" + d.getYear(), "month", "" + d.getMonthValue(), "day", "" + d.getDayOfMonth(), "add_time", "" + now());
    }

    void collect(String kind, String uid, String target, int type) {
        Map<String, String> e = one("collects", "kind", kind, "uid", uid, "target", target);
        if (type == 0 && e == null) {
            add("collects", "kind", kind, "uid", uid, "target", target, "add_time", "" + now());
        } else if (type != 0 && e != null) {
            t("collects").remove(e);
        }
    }

    List<Map<String, String>> collected(String kind, String uid, String table) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> c : sorted(all("collects", "kind", kind, "uid", uid), "id", true)) {
            Map<String, String> x = one(table, idKey(table), v(c, "target"));
            if (x != null) {
                out.add(x);
            }
        }
        return out;
    }

    static String digits(String s, String msg) {
        need(s.matches("\\d+"), msg);
        return s;
    }

    // ---------------------------------------------------------------- routes (s = module/action, lower case)

    private void on(String s, Route r) {
        routes.put(s.toLowerCase(Locale.ROOT), r);
    }

    private void routes() {
        // ---- accounts
        on("Users/send_sms_code", r -> {
            need(r.s("mobile").matches("\\d{11}"), "请填写正确的手机号码");
            need(!r.s("key").isEmpty(), "参数错误");
            String code = String.format("%06d", random.nextInt(1000000));
            add("sms", "mobile", r.s("mobile"), "type", r.s("type"), "code", code, "time", "" + now());
            // The code is only printed to the server console and no text message goes out, so a
            // tester reads it from the log.
            System.out.println("[stub-server] SMS code for " + r.s("mobile") + " (" + r.s("type") + "): " + code);
            return "";
        });
        on("Users/signup", r -> {
            need(r.s("mobile").matches("\\d{11}"), "请填写正确的手机号码");
            need(r.s("password").length() >= 6 && r.s("password").length() <= 18, "密码长度为6-18位");
            need(one("users", "mobile", r.s("mobile")) == null, "该手机号已注册");
            checkCode(r.s("mobile"), "signup", r.s("yzm"));
            String role = "2".equals(r.s("role")) ? "2" : "1";
            return login(add("users", "role", role, "mobile", r.s("mobile"), "password", r.s("password"), "name", r.s("mobile"),
                    "add_time", "" + now()));
        });
        on("Users/signin", r -> {
            Map<String, String> u = r.s("mobile").isEmpty() ? null : one("users", "mobile", r.s("mobile"));
            if ("3".equals(r.s("type"))) {
                u = r.s("openid").isEmpty() ? null : one("users", "openid", r.s("openid"));
                need(u != null, "授权失败");
            } else if ("2".equals(r.s("type"))) {
                need(u != null, "该手机号未注册");
                checkCode(r.s("mobile"), "login", r.s("yzm"));
            } else {
                need(u != null && !v(u, "password").isEmpty() && v(u, "password").equals(r.s("password")), "账号或密码错误");
            }
            return login(u);
        });
        on("Users/register", r -> {
            need(r.s("mobile").matches("\\d{11}"), "请填写正确的手机号码");
            checkCode(r.s("mobile"), "signup", r.s("yzm"));
            // The test logs in by this code: like a login code, it stays the user's SMS password for the start.
            add("sms", "mobile", r.s("mobile"), "type", "login", "code", r.s("yzm"), "time", "" + now());
            Map<String, String> u = one("users", "mobile", r.s("mobile"));
            if (u == null) {
                u = add("users", "role", "1", "mobile", r.s("mobile"), "password", "", "name", r.s("mobile"), "add_time", "" + now());
            }
            if (r.has("character_level")) {
                u.put("character_level", r.s("character_level"));
            }
            return login(u);
        });
        on("Users/thirdLogin", r -> {
            need(!r.s("openid").isEmpty() && !r.s("oauth").isEmpty(), "授权失败");
            Map<String, String> u = one("users", "oauth", r.s("oauth"), "openid", r.s("openid"));
            if (u == null) {
                u = add("users", "role", "1", "mobile", "", "password", "", "oauth", r.s("oauth"), "openid", r.s("openid"),
                        "name", r.s("name"), "head_pic", r.s("head_pic"), "sex", r.s("sex"), "add_time", "" + now());
            }
            return login(u);
        });
        on("Users/bing_mobile", r -> {
            Map<String, String> u = me(r, "uid");
            need(r.s("mobile").matches("\\d{11}"), "请填写正确的手机号码");
            Map<String, String> owner = one("users", "mobile", r.s("mobile"));
            need(owner == null || owner == u, "该手机号已被绑定");
            checkCode(r.s("mobile"), "bind", r.s("yzm"));
            u.put("mobile", r.s("mobile"));
            return "";
        });
        on("Users/modify_password", r -> {
            Map<String, String> u = me(r, "uid");
            String np = r.s("new_password");
            need(np.length() >= 6 && np.length() <= 18, "密码长度为6-18位");
            need(v(u, "password").isEmpty() || v(u, "password").equals(r.s("old_password")), "原密码错误");
            u.put("password", np);
            return "";
        });
        on("Users/login_log", r -> {
            me(r, "id");
            add("login_logs", "user_id", r.s("id"), "province", r.s("province"), "city", r.s("city"), "state", r.s("state"),
                    "address", r.s("address"), "lat", r.s("lat"), "lng", r.s("lng"), "add_time", "" + now());
            return "";
        });
        on("Users/get_profile", r -> {
            Map<String, String> u = user(r.s("id"));
            need(u != null, "用户不存在");
            return profile(u, r.s("cid"));
        });
        on("Users/update_profile", r -> {
            Map<String, String> u = me(r, "uid");
            boolean any = false;
            for (String k : PROFILE_EDIT) {
                if (r.has(k)) {
                    if (k.equals("birthday") && !r.s(k).isEmpty()) {
                        digits(r.s(k), "生日格式错误");
                    }
                    if (k.equals("sex")) {
                        need(r.s(k).matches("[012]"), "性别错误");
                    }
                    u.put(k, r.s(k));
                    any = true;
                }
            }
            need(any, "没有要修改的内容");
            return "";
        });
        on("Users/customservice", r -> new ArrayList<>(t("services")));
        on("Users/withdraw", r -> {
            Map<String, String> u = me(r, "uid");
            need(!r.s("bank_card").isEmpty() && !r.s("realname").isEmpty(), "请填写收款账号和姓名");
            BigDecimal fee = money(r.s("fee"));
            need(fee.signum() > 0, "请输入正确的金额");
            need(fee.compareTo(money(v(u, "can_money"))) <= 0, "可提现金额不足");
            u.put("can_money", plain(money(v(u, "can_money")).subtract(fee)));
            u.put("user_money", plain(money(v(u, "user_money")).subtract(fee)));
            add("withdrawals", "user_id", v(u, "user_id"), "bank_card", r.s("bank_card"), "bank_name", r.s("bank_name"),
                    "realname", r.s("realname"), "fee", plain(fee), "status", "0", "add_time", "" + now());
            bill(v(u, "user_id"), "提现", "-" + plain(fee), "2");
            return "";
        });
        on("Users/gets_billing", r -> {
            Map<String, String> u = me(r, "uid");
            return page(sorted(all("bills", "user_id", v(u, "user_id")), "id", true), r).stream()
                    .map(b -> { Map<String, Object> m = new LinkedHashMap<>(b); m.put("add_time", date(v(b, "add_time"))); return m; })
                    .collect(Collectors.toList());
        });
        // A Qiniu upload token is signed from an access key and an upload policy; this is a random
        // hex string, good only because validUploadToken finds it in the upload_tokens table.
        on("Common/getQiniuToken", r -> add("upload_tokens", "token", Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong()),
                "add_time", "" + now()).get("token"));
        on("Common/feedback", r -> {
            Map<String, String> u = me(r, "uid");
            need(!r.s("content").trim().isEmpty(), "请填写反馈内容");
            add("feedback", "user_id", v(u, "user_id"), "object", r.s("object"), "content", r.s("content"), "type", r.s("type"),
                    "i1", r.s("i1"), "add_time", "" + now());
            return "反馈成功";
        });
        on("Common/gets_label", r -> {
            Map<String, String> u = user(r.s("uid"));
            Set<String> chosen = new LinkedHashSet<>(List.of(v(u, r.n("type") == 1 ? "speciality" : "character").split("[, ]")));
            return all("labels", "type", "" + r.n("type")).stream().map(l -> {
                Map<String, Object> m = new LinkedHashMap<>(l);
                m.put("is_select", chosen.contains(v(l, "id")) || chosen.contains(v(l, "name")) ? "1" : "0");
                return m;
            }).collect(Collectors.toList());
        });
        on("Common/ad", r -> new ArrayList<>(all("ads", "pid", "" + r.n("pid"))));

        // ---- showcase (fengcai)
        on("Fengcai/get_fengcai_list", r -> {
            List<Map<String, String>> l = new ArrayList<>(t("fengcai"));
            if (r.n("type") != 0) {
                l.removeIf(p -> !v(p, "type").equals("" + r.n("type")));
            }
            if (!r.s("bid").isEmpty()) {
                l.removeIf(p -> !v(p, "user_id").equals(r.s("bid")));
            }
            return page(sorted(l, "id", true), r).stream().map(p -> post(p, r.s("uid"))).collect(Collectors.toList());
        });
        on("Fengcai/get_fengcai", r -> {
            Map<String, String> p = one("fengcai", "id", r.s("fengcai_id"));
            need(p != null, "该动态已删除");
            p.put("pv", "" + (Long.parseLong(or(v(p, "pv"), "0")) + 1));
            return post(p, r.s("uid"));
        });
        on("Fengcai/del_fengcai", r -> {
            Map<String, String> u = me(r, "uid");
            Map<String, String> p = one("fengcai", "id", r.s("fengcai_id"));
            need(p != null, "该动态已删除");
            need(v(p, "user_id").equals(v(u, "user_id")), "只能删除自己的动态");
            need(!"1".equals(v(p, "is_work")), "作业不可删除");
            t("fengcai").remove(p);
            t("comments").removeIf(c -> v(c, "fengcai_id").equals(v(p, "id")));
            t("upvotes").removeIf(c -> v(c, "fengcai_id").equals(v(p, "id")));
            return "";
        });
        on("Fengcai/add_fengcai", r -> {
            Map<String, String> u = me(r, "user_id");
            need(r.s("type").matches("[123]"), "参数错误");
            need(!r.s("type").equals("3") || !r.s("video_url").isEmpty(), "请上传视频");
            need(!r.s("type").equals("2") || !r.s("i1").isEmpty(), "请上传图片");
            need(!r.s("type").equals("1") || !r.s("content").trim().isEmpty(), "请填写内容");
            Map<String, String> p = add("fengcai", "user_id", v(u, "user_id"), "type", r.s("type"), "content", r.s("content"),
                    "video_url", r.s("video_url"), "video_img", r.s("video_img"), "address", r.s("address"),
                    "pv", "0", "is_work", "0", "add_time", "" + now());
            for (int i = 1; i <= 9; i++) {
                p.put("i" + i, r.s("i" + i));
            }
            return v(p, "id");
        });
        on("Fengcai/gets_comment", r -> page(sorted(all("comments", "fengcai_id", r.s("fengcai_id")), "id", true), r)
                .stream().map(this::comment).collect(Collectors.toList()));
        on("Fengcai/comment", r -> {
            Map<String, String> u = me(r, "uid");
            need(one("fengcai", "id", r.s("fengcai_id")) != null, "该动态已删除");
            need(!r.s("content").trim().isEmpty(), "请输入评论内容");
            return v(add("comments", "fengcai_id", r.s("fengcai_id"), "user_id", v(u, "user_id"), "content", r.s("content"),
                    "add_time", "" + now()), "id");
        });
        on("Fengcai/upvote", r -> {
            Map<String, String> u = me(r, "uid");
            need(one("fengcai", "id", r.s("fengcai_id")) != null, "该动态已删除");
            Map<String, String> e = one("upvotes", "fengcai_id", r.s("fengcai_id"), "user_id", v(u, "user_id"));
            if ("1".equals(r.s("type"))) {
                t("upvotes").remove(e);
            } else if (e == null) {
                add("upvotes", "fengcai_id", r.s("fengcai_id"), "user_id", v(u, "user_id"), "add_time", "" + now());
            }
            return "";
        });
        on("Fengcai/follow", r -> {
            Map<String, String> u = me(r, "uid");
            need(user(r.s("bid")) != null, "用户不存在");
            need(!r.s("bid").equals(v(u, "user_id")), "不能关注自己");
            Map<String, String> e = one("follows", "uid", v(u, "user_id"), "bid", r.s("bid"));
            if (r.n("type") != 0) {
                t("follows").remove(e);
            } else if (e == null) {
                add("follows", "uid", v(u, "user_id"), "bid", r.s("bid"), "add_time", "" + now());
            }
            return "";
        });
        on("Fengcai/my_follow", r -> {
            Map<String, String> u = me(r, "uid");
            return page(sorted(all("follows", "uid", v(u, "user_id")), "id", true), r).stream()
                    .map(f -> profile(user(v(f, "bid")), v(u, "user_id"))).collect(Collectors.toList());
        });
        on("Fengcai/my_fans", r -> {
            Map<String, String> u = me(r, "uid");
            return page(sorted(all("follows", "bid", v(u, "user_id")), "id", true), r).stream()
                    .map(f -> profile(user(v(f, "uid")), v(u, "user_id"))).collect(Collectors.toList());
        });
        on("Article/get_goodwork_list", r -> sorted(all("fengcai", "is_work", "1"), "id", true).stream()
                .limit(PAGE).map(p -> post(p, "")).collect(Collectors.toList()));

        // ---- articles
        on("Article/get_article_list", r -> {
            List<Map<String, String>> l = r.n("cat_id") == 0 ? new ArrayList<>(t("articles")) : all("articles", "cat_id", "" + r.n("cat_id"));
            return page(sorted(l, "article_id", true), r).stream().map(a -> article(a, r.s("uid"))).collect(Collectors.toList());
        });
        on("Article/get_article", r -> {
            Map<String, String> a = one("articles", "article_id", r.s("article_id"));
            need(a != null, "文章不存在");
            return article(a, r.s("uid"));
        });
        on("Article/collect", r -> {
            Map<String, String> u = me(r, "uid");
            need(one("articles", "article_id", r.s("article_id")) != null, "文章不存在");
            collect("article", v(u, "user_id"), r.s("article_id"), r.n("type"));
            return "";
        });
        on("Article/my_collect", r -> page(collected("article", v(me(r, "uid"), "user_id"), "articles"), r).stream()
                .map(a -> article(a, r.s("uid"))).collect(Collectors.toList()));

        // ---- stories
        on("Story/get_story_list", r -> page(sorted(new ArrayList<>(t("stories")), "story_id", true), r).stream()
                .map(s -> story(s, r.s("uid"))).collect(Collectors.toList()));
        on("Story/get_newstory", r -> {
            List<Map<String, String>> l = sorted(new ArrayList<>(t("stories")), "story_id", true);
            need(!l.isEmpty(), "暂无故事");
            return story(l.get(0), r.s("uid"));
        });
        on("Story/get_story", r -> {
            List<Map<String, String>> l = sorted(new ArrayList<>(t("stories")), "story_id", false);
            Map<String, String> s = one("stories", "story_id", r.s("story_id"));
            need(s != null, "故事不存在");
            need("1".equals(story(s, r.s("uid")).get("is_ok")), "未购买不支持试听");
            s.put("pv", "" + (Long.parseLong(or(v(s, "pv"), "0")) + 1));
            int i = l.indexOf(s);
            Map<String, Object> m = story(s, r.s("uid"));
            m.put("prev_id", i > 0 ? v(l.get(i - 1), "story_id") : "");
            m.put("next_id", i < l.size() - 1 ? v(l.get(i + 1), "story_id") : "");
            return m;
        });
        on("Story/buy_story", r -> {
            Map<String, String> u = me(r, "uid");
            need(r.n("months") >= 1 && r.n("months") <= 12, "请选择订阅月数");
            need(r.n("channel") == 1 || r.n("channel") == 2, "请选择支付方式");
            String fee = plain(money(or(v(one("story_price"), "month_price"), "0")).multiply(BigDecimal.valueOf(r.n("months"))));
            Map<String, String> o = add("story_orders", "user_id", v(u, "user_id"), "months", "" + r.n("months"),
                    "channel", "" + r.n("channel"), "fee", fee, "pay_status", "0", "add_time", "" + now());
            return pay(v(o, "id"), fee, r.n("channel"));
        });
        on("Story/collect", r -> {
            Map<String, String> u = me(r, "uid");
            need(one("stories", "story_id", r.s("story_id")) != null, "故事不存在");
            collect("story", v(u, "user_id"), r.s("story_id"), r.n("type"));
            return "";
        });
        on("Story/my_collect", r -> page(collected("story", v(me(r, "uid"), "user_id"), "stories"), r).stream()
                .map(s -> story(s, r.s("uid"))).collect(Collectors.toList()));

        // ---- open classes, learn list
        on("Openclass/get_newopclass", r -> {
            List<Map<String, String>> l = sorted(new ArrayList<>(t("opclasses")), "id", true);
            l.removeIf(o -> v(o, "live_url").isEmpty());
            return l.isEmpty() ? obj("id", "") : new LinkedHashMap<String, Object>(l.get(0));
        });
        on("Openclass/get_opclass", r -> {
            Map<String, String> o = one("opclasses", "id", r.s("opid"));
            need(o != null, "课程不存在");
            return new LinkedHashMap<String, Object>(o);
        });
        on("Openclass/get_opclass_list", r -> page(sorted(new ArrayList<>(t("opclasses")), "id", true), r));
        on("Learn/gets_learn", r -> page(new ArrayList<>(t("learn")), r));

        // ---- student
        on("Student/gets_question", r -> new ArrayList<>(t("questions")));
        on("Student/update_student", r -> {
            Map<String, String> u = me(r, "uid");
            Map<String, String> f = one("family", "user_id", v(u, "user_id"));
            if (f == null) {
                f = add("family", "user_id", v(u, "user_id"));
            }
            if (r.has("mother_mobile") && !r.has("moher_mobile")) {
                f.put("moher_mobile", r.s("mother_mobile"));
            }
            for (String k : new String[]{"home_img", "home_address", "father_name", "mother_name", "moher_mobile", "father_mobile", "parent"}) {
                if (r.has(k)) {
                    f.put(k, r.s(k));
                }
            }
            return "";
        });
        on("Student/get_student", r -> {
            Map<String, String> u = me(r, "uid");
            Map<String, String> f = one("family", "user_id", v(u, "user_id"));
            Map<String, Object> m = new LinkedHashMap<>();
            for (String k : new String[]{"user_id", "home_img", "home_address", "father_name", "mother_name", "moher_mobile", "father_mobile", "parent"}) {
                m.put(k, v(f, k));
            }
            m.put("user_id", v(u, "user_id"));
            int number = all("orders", "s_user_id", v(u, "user_id"), "pay_status", "1").stream()
                    .mapToInt(o -> Integer.parseInt(or(v(o, "number"), "0"))).sum();
            int done = all("lessons", "s_user_id", v(u, "user_id"), "status", "1").size();
            m.put("number", "" + number);
            m.put("number_done", "" + done);
            m.put("number_overplus", "" + (number - done));
            return m;
        });
        on("Student/collect", r -> {
            Map<String, String> u = me(r, "uid");
            Map<String, String> t = user(r.s("teacher_id"));
            need(t != null && "2".equals(v(t, "role")), "老师不存在");
            collect("teacher", v(u, "user_id"), r.s("teacher_id"), r.n("type"));
            r.msg = r.n("type") == 0 ? "收藏成功" : "已取消收藏";
            return "";
        });
        on("Student/my_collect", r -> page(collected("teacher", v(me(r, "uid"), "user_id"), "users"), r).stream()
                .map(x -> teacher(x, r.s("uid"))).collect(Collectors.toList()));
        on("Student/index", r -> {
            List<Map<String, String>> stories = sorted(new ArrayList<>(t("stories")), "story_id", true);
            return obj("banner", all("ads", "pid", "400"),
                    "opclass", sorted(new ArrayList<>(t("opclasses")), "id", true),
                    "teachers", all("users", "role", "2").stream().limit(3).map(x -> teacher(x, r.s("uid"))).collect(Collectors.toList()),
                    "story", stories.isEmpty() ? obj() : story(stories.get(0), r.s("uid")),
                    "articles", sorted(new ArrayList<>(t("articles")), "article_id", true).stream().limit(2)
                            .map(a -> article(a, r.s("uid"))).collect(Collectors.toList()));
        });

        // ---- teacher
        on("Teacher/gets_teacher", r -> page(all("users", "role", "2"), r).stream().map(x -> teacher(x, r.s("uid"))).collect(Collectors.toList()));
        on("Teacher/get_teacher", r -> {
            Map<String, String> t = user(r.s("uid"));
            need(t != null && "2".equals(v(t, "role")), "老师不存在");
            return teacher(t, r.s("s_user_id"));
        });
        on("Teacher/update_teacher", r -> {
            Map<String, String> u = me(r, "uid");
            need("2".equals(v(u, "role")), "只有老师可以修改");
            need(!"1".equals(v(u, "is_passed")) || !(r.has("cert_idcard_front") || r.has("cert_idcard_back") || r.has("real_name")), "认证后不可修改");
            need(!"1".equals(v(u, "is_passed2")) || !(r.has("cert_graduated") || r.has("cert_teacher") || r.has("cert_1") || r.has("graduated_school")), "认证后不可修改");
            boolean any = false;
            for (String k : new String[]{"speciality", "cert_idcard_front", "cert_idcard_back", "real_name", "cert_graduated", "cert_teacher",
                    "cert_1", "graduated_school", "starttime", "endtime", "exper", "show1", "show2", "show3", "years"}) {
                if (r.has(k)) {
                    u.put(k, k.equals("years") ? r.s(k).replaceAll("\\D", "") : r.s(k));
                    any = true;
                }
            }
            need(any, "没有要修改的内容");
            return "";
        });
        on("Teacher/gets_comment", r -> page(reviews(r.s("t_user_id")), r).stream().map(this::review).collect(Collectors.toList()));
        on("Teacher/get_schedule", r -> sorted(all("schedule", "user_id", v(me(r, "uid"), "user_id")), "weekday", false).stream()
                .map(x -> obj("weekday", v(x, "weekday"), "s", v(x, "s"), "x", v(x, "x"), "w", v(x, "w"))).collect(Collectors.toList()));
        on("Teacher/set_schedule", r -> {
            Map<String, String> u = me(r, "uid");
            List<Map<String, Object>> rows;
            try {
                rows = new Gson().fromJson(r.s("data"), new TypeToken<List<Map<String, Object>>>() { }.getType());
            } catch (RuntimeException e) {
                throw new Fail("数据格式错误");
            }
            need(rows != null && rows.size() == 7, "数据格式错误");
            t("schedule").removeIf(x -> v(x, "user_id").equals(v(u, "user_id")));
            for (Map<String, Object> x : rows) {
                Map<String, String> row = add("schedule", "user_id", v(u, "user_id"), "weekday", digits(String.valueOf(x.get("weekday")), "数据格式错误"));
                for (String k : new String[]{"s", "x", "w"}) {
                    row.put(k, Double.parseDouble(String.valueOf(x.get(k))) != 0 ? "1" : "0");
                }
            }
            return "";
        });
        on("Teacher/query_course", r -> new ArrayList<>(all("courses", "teacher_id", r.s("uid"))));
        on("Teacher/index", r -> {
            Map<String, String> u = me(r, "uid");
            Map<String, Object> t = teacher(u, "");
            List<Map<String, String>> works = all("lessons", "t_user_id", v(u, "user_id"), "is_complete", "1");
            works.sort(Comparator.comparing(Backend::when).reversed());
            return obj("star", t.get("star"), "rank1", t.get("rank1"), "rank2", t.get("rank2"), "comment", t.get("comment"),
                    "work", works.isEmpty() ? obj() : lesson(works.get(0)), "banner", all("ads", "pid", "400"));
        });

        // ---- orders and lessons
        on("Apclass/create_order", r -> {
            Map<String, String> u = me(r, "uid");
            Map<String, String> t = user(r.s("tid"));
            need(t != null && "2".equals(v(t, "role")), "老师不存在");
            Map<String, String> c = one("courses", "id", r.s("course_id"), "teacher_id", r.s("tid"));
            need(c != null, "课程不存在");
            for (String k : new String[]{"year", "month", "day", "stime"}) {
                digits(r.s(k), "请选择上课时间");
            }
            need(one("lessons", "t_user_id", r.s("tid"), "year", r.s("year"), "month", r.s("month"), "day", r.s("day"), "stime", r.s("stime")) == null,
                    "该时间已被预约");
            return v(add("orders", "s_user_id", v(u, "user_id"), "t_user_id", r.s("tid"), "course_id", r.s("course_id"),
                    "year", r.s("year"), "month", r.s("month"), "day", r.s("day"), "stime", r.s("stime"),
                    "order_fee", v(c, "price"), "number", v(c, "number"), "pay_status", "0", "add_time", "" + now()), "id");
        });
        on("Apclass/get_order", r -> {
            Map<String, String> u = me(r, "uid");
            Map<String, String> o = one("orders", "id", r.s("id"));
            need(o != null && (v(o, "s_user_id").equals(v(u, "user_id")) || v(o, "t_user_id").equals(v(u, "user_id"))), "订单不存在");
            return order(o);
        });
        on("Apclass/dopay", r -> {
            Map<String, String> u = me(r, "uid");
            Map<String, String> o = one("orders", "id", r.s("id"), "s_user_id", v(u, "user_id"));
            need(o != null, "订单不存在");
            need(!"1".equals(v(o, "pay_status")), "订单已支付");
            need(r.n("channel") == 1 || r.n("channel") == 2, "请选择支付方式");
            o.put("channel", "" + r.n("channel"));
            return pay(v(o, "id"), v(o, "order_fee"), r.n("channel"));
        });
        on("Apclass/gets_order", r -> {
            Map<String, String> u = me(r, "uid");
            List<Map<String, String>> l = "2".equals(v(u, "role"))
                    ? all("orders", "t_user_id", v(u, "user_id"), "pay_status", "1") : all("orders", "s_user_id", v(u, "user_id"));
            return page(sorted(l, "id", true), r).stream().map(this::order).collect(Collectors.toList());
        });
        on("Apclass/gets_class_list_student", r -> {
            Map<String, String> u = me(r, "uid");
            return lessons(all("lessons", "s_user_id", v(u, "user_id"), "status", "" + r.n("status")), r);
        });
        on("Apclass/gets_class_list_teacher", r -> {
            Map<String, String> u = me(r, "uid");
            List<Map<String, String>> l = all("lessons", "t_user_id", v(u, "user_id"), "status", "" + r.n("status"));
            if (r.has("s_user_id")) {
                l.removeIf(x -> !v(x, "s_user_id").equals(r.s("s_user_id")));
            }
            if (r.has("year")) {
                LocalDate d = r.n("year") == 0 ? LocalDate.now() : LocalDate.of(r.n("year"), r.n("month"), r.n("day"));
                l.removeIf(x -> !(v(x, "year").equals("" + d.getYear()) && v(x, "month").equals("" + d.getMonthValue())
                        && v(x, "day").equals("" + d.getDayOfMonth())));
            }
            return lessons(l, r);
        });
        on("Apclass/get_apclass_log", r -> {
            Map<String, String> u = me(r, "uid");
            Map<String, String> l = one("lessons", "id", r.s("log_id"));
            need(l != null && (v(l, "t_user_id").equals(v(u, "user_id")) || v(l, "s_user_id").equals(v(u, "user_id"))), "课程不存在");
            return lesson(l);
        });
        on("Apclass/get_comment", r -> {
            Map<String, String> u = me(r, "uid");
            Map<String, String> l = one("lessons", "id", r.s("log_id"));
            need(l != null && (v(l, "t_user_id").equals(v(u, "user_id")) || v(l, "s_user_id").equals(v(u, "user_id"))), "课程不存在");
            need(!v(l, "rank3").isEmpty(), "暂无评价");
            return lesson(l);
        });
        on("Apclass/get_apclass_month", r -> {
            List<Map<String, String>> l = all("lessons", "t_user_id", r.s("teacher_id"), "year", "" + r.n("year"), "month", "" + r.n("month"));
            return l.stream().map(x -> v(x, "day")).distinct().sorted(Comparator.comparing(Integer::parseInt))
                    .map(d -> obj("day", d)).collect(Collectors.toList());
        });
        on("Apclass/get_apclass_day", r -> {
            String wd;
            try {
                wd = "" + LocalDate.of(r.n("year"), r.n("month"), r.n("day")).getDayOfWeek().getValue();
            } catch (RuntimeException e) {
                throw new Fail("日期错误");
            }
            Map<String, String> sc = one("schedule", "user_id", r.s("teacher_id"), "weekday", wd);
            List<Object> out = new ArrayList<>();
            String[][] slots = {{"s", "9", "10", "11"}, {"x", "14", "15", "16"}, {"w", "19", "20"}};
            for (String[] slot : slots) {
                if ("1".equals(v(sc, slot[0]))) {
                    for (int i = 1; i < slot.length; i++) {
                        boolean used = one("lessons", "t_user_id", r.s("teacher_id"), "year", "" + r.n("year"), "month", "" + r.n("month"),
                                "day", "" + r.n("day"), "stime", slot[i]) != null;
                        out.add(obj("stime", slot[i], "is_use", used ? "1" : "0"));
                    }
                }
            }
            return out;
        });
        on("Apclass/start_class", r -> {
            Map<String, String> l = myLesson(r, "uid", "t_user_id");
            need(!"1".equals(v(l, "status")), "课程已结束");
            need(!"5".equals(v(l, "classstate")), "该课程已请假");
            l.put("classstate", "1");
            l.put("room_token", Long.toHexString(random.nextLong()));
            String room = or(v(l, "roomid"), "room" + v(l, "id"));
            return obj("roomid", room, "room_token", v(l, "room_token"), "rtmp_publish", "rtmp://live.media.example/live/" + room);
        });
        on("Apclass/join_class", r -> {
            Map<String, String> l = myLesson(r, "uid", "s_user_id");
            need("1".equals(v(l, "classstate")) && !"1".equals(v(l, "status")), "老师还未开始上课");
            return obj("roomid", or(v(l, "roomid"), "room" + v(l, "id")), "room_token", v(l, "room_token"));
        });
        on("Apclass/end_class", r -> {
            Map<String, String> l = myLesson(r, "uid", "t_user_id");
            need("1".equals(v(l, "classstate")) && !"1".equals(v(l, "status")), "课程未开始");
            l.put("status", "1");
            l.put("classstate", "4");
            Map<String, String> o = one("orders", "id", v(l, "order_id"));
            Map<String, String> t = user(v(l, "t_user_id"));
            if (o != null && Integer.parseInt(or(v(o, "number"), "0")) > 0) {
                BigDecimal fee = money(v(o, "order_fee")).divide(new BigDecimal(v(o, "number")), 2, RoundingMode.HALF_UP);
                t.put("user_money", plain(money(v(t, "user_money")).add(fee)));
                t.put("can_money", plain(money(v(t, "can_money")).add(fee)));
                bill(v(t, "user_id"), "课时收入", plain(fee), "1");
            }
            return "";
        });
        on("Apclass/submit_leave", r -> {
            Map<String, String> l = myLesson(r, "uid", "s_user_id");
            need("3".equals(or(v(l, "classstate"), "3")) && !"1".equals(v(l, "status")), "即将上课和正在上课的课程不能请假");
            need(v(l, "leave_time").isEmpty(), "已提交过请假申请");
            need(!r.s("leave_content").trim().isEmpty(), "请填写请假原因");
            l.put("leave_content", r.s("leave_content"));
            l.put("leave_name", r.s("leave_name"));
            l.put("leave_time", date("" + now()));
            l.put("leave_status", "0");
            return "";
        });
        on("Apclass/gets_leave_list", r -> {
            Map<String, String> u = me(r, "uid");
            List<Map<String, String>> l = all("lessons", r.n("type") == 1 ? "s_user_id" : "t_user_id", v(u, "user_id"));
            l.removeIf(x -> v(x, "leave_time").isEmpty());
            return lessons(l, r);
        });
        on("Apclass/agree_leave", r -> {
            Map<String, String> l = myLesson(r, "uid", "t_user_id");
            need(!v(l, "leave_time").isEmpty(), "没有请假申请");
            need(!"1".equals(v(l, "leave_status")), "已同意该请假申请");
            l.put("leave_status", "" + r.n("status"));
            if (r.n("status") == 1) {
                l.put("classstate", "5");
            }
            return "";
        });
        on("Apclass/comment_apclass_log", r -> {
            Map<String, String> l = myLesson(r, "uid", "s_user_id");
            need("1".equals(v(l, "status")), "课程结束后才能评价");
            need(v(l, "rank3").isEmpty(), "您已评价过本节课");
            need(!r.s("content").trim().isEmpty(), "请填写评价内容");
            for (String k : new String[]{"rank1", "rank2", "rank3"}) {
                need(r.n(k) >= 1 && r.n(k) <= 5, "请评分");
                l.put(k, "" + r.n(k));
            }
            for (String k : new String[]{"content", "i1", "i2", "i3"}) {
                l.put(k, r.s(k));
            }
            l.put("comment_time", "" + now());
            l.put("add_time", date("" + now()));
            return "";
        });
        on("Apclass/arrange_work", r -> {
            Map<String, String> l = myLesson(r, "uid", "t_user_id");
            need(!r.s("work").trim().isEmpty(), "请填写作业内容");
            LocalDate d = LocalDate.now();
            l.put("work", r.s("work"));
            l.put("arrange_month", "" + d.getMonthValue());
            l.put("arrange_day", "" + d.getDayOfMonth());
            l.put("is_complete", "0");
            return "";
        });
        on("Apclass/do_work", r -> {
            Map<String, String> l = myLesson(r, "user_id", "s_user_id");
            need(!v(l, "work").isEmpty(), "老师还未布置作业");
            need(!"1".equals(v(l, "is_complete")), "作业已提交");
            need(!r.s("video_url").isEmpty(), "请上传视频");
            l.put("work_content", r.s("content"));
            l.put("video_url", r.s("video_url"));
            l.put("video_img", r.s("video_img"));
            l.put("is_complete", "1");
            Map<String, String> p = add("fengcai", "user_id", v(l, "s_user_id"), "type", "3", "content", r.s("content"),
                    "video_url", r.s("video_url"), "video_img", r.s("video_img"), "address", "", "pv", "0", "is_work", "1",
                    "log_id", v(l, "id"), "add_time", "" + now());
            for (int i = 1; i <= 9; i++) {
                p.put("i" + i, "");
            }
            return "";
        });
        on("Apclass/comment_work", r -> {
            Map<String, String> l = myLesson(r, "uid", "t_user_id");
            need("1".equals(v(l, "is_complete")), "学生还未完成作业");
            need(r.n("rank") >= 1 && r.n("rank") <= 5, "请评分");
            l.put("rank", "" + r.n("rank"));
            l.put("comment_content", r.s("comment_content"));
            l.put("eva_time", date("" + now()));
            return "";
        });
        on("Apclass/gets_work_list", r -> {
            Map<String, String> u = me(r, "uid");
            List<Map<String, String>> l = all("lessons", "s_user_id", v(u, "user_id"));
            boolean done = r.n("status") == 1;
            l.removeIf(x -> v(x, "work").isEmpty() || "1".equals(v(x, "is_complete")) != done);
            return lessons(l, r);
        });
        on("Apclass/gets_work_list_teacher", r -> {
            Map<String, String> u = me(r, "uid");
            List<Map<String, String>> l = all("lessons", "t_user_id", v(u, "user_id"));
            int st = r.n("status");
            l.removeIf(x -> v(x, "work").isEmpty()
                    || (st == 0 ? "1".equals(v(x, "is_complete")) : st == 1 ? !"1".equals(v(x, "is_complete")) || !v(x, "rank").isEmpty() : v(x, "rank").isEmpty()));
            List<Object> rows = lessons(l, r);
            for (Object row : rows) {
                // the teacher's rows name the student whose homework it is
                Map<String, Object> m = (Map<String, Object>) row;
                m.put("realname", m.get("sname"));
                m.put("head_pic", m.get("student_head_pic"));
            }
            return rows;
        });
    }
}
