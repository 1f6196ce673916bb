/*
 * Replacement of the app's web server (stub server): the calls of the server contract (DESIGN.md), each
 * answered from the Store and the request's parameters.
 */
package stubserver;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Answers each named call from the Store's tables and the request parameters, adding or changing
 * records where a call saves something. Most replies are XML: ret wraps one value in Return, one
 * puts a record's listed fields under Root, and rows wraps each record in Row, with one
 * placeholder row for an empty list. fields skips missing keys, escapes values and prefixes
 * site-relative URL fields with base. Some calls return an HTML page, and one pay call returns
 * JSON. run gives null for an unknown name or for a page whose record is missing.
 */
class Calls {
    static final int PAGE = 10;
    static final String H = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
    static final String[] USER = {"SysID", "UserName", "UserRank", "TheIssue", "IfSendWealth", "Sex", "HeadImgUrl"};
    static final String[] GUOXUE = {"SysID", "Title", "LdType", "LdURL", "ImgName", "IsCollect", "DetailTitle", "DetailURL", "IsIssue", "Remark"};
    static final String[] LANGDU = {"SysID", "Title", "AudioName", "ShowUrl", "ShowFlag"};
    static final String[] DETAIL = {"SysID", "Title", "TContext", "PContext", "Charge", "MP3", "URL", "IsCollect"};
    static final String[] RECORD = {"SysID", "ShowNo", "GuoxueId", "GuoxueTitle", "LangduID", "Title", "ShowType", "ShowDay"};
    static final String[] FORUM = {"SysID", "ForumID", "SoundID", "SoundFile", "SoundTime", "SoundTitle", "MContext", "PrizeSum",
            "Creater", "CreateID", "CreateTime", "ReadNum", "CommNum", "PraiseNum", "HeadImgUrl", "Sex", "UserRank", "Remark"};
    static final String[] LIBRARY = {"SysID", "LibraryID", "Title", "Context"};
    static final String[] MESSAGE = {"SysID", "MContext", "IfRead", "IfDelete", "FriendID", "FriendName", "CreateID", "Creater", "Sex", "HeadImgUrl", "CreateTime"};
    static final String[] PRAISE = {"SysID", "FriendID", "FriendName", "UserRank", "Sex", "HeadImgUrl", "Signature", "CreateTime"};
    static final String[] AD = {"showAdID", "showAdType", "showType", "showTitle", "showImage", "showUpdate"};
    // 这些字段是站内地址：不以 http 开头时，回复里加上服务器地址
    static final List<String> URLS = Arrays.asList("LdURL", "DetailURL", "URL", "MP3", "SoundFile", "HeadImgUrl", "showImage", "ShowUrl", "DownUrl");
    static final String LANGDU_PAGE = "indexrun.php?s=/AppSaas/Index/ShowLangdu.html";

    final Store s;
    String base;

    Calls(Store s) {
        this.s = s;
    }

    /** a: 方法名；p: 请求参数；file: multipart 上传的文件。返回 null 表示没有这个调用 */
    String run(String a, Map<String, String> p, byte[] file) throws Exception {
        String uid = p.getOrDefault("UserID", "");
        Map<String, String> me = s.user(uid);
        switch (a) {
            case "getRegAppLogin": {
                String name = p.getOrDefault("UserName", "").trim(), pw = p.getOrDefault("PassWord", "");
                Map<String, String> u = s.find(s.users, "UserName", name);
                if (u == null && !name.isEmpty() && !pw.isEmpty()) {
                    u = s.add(s.users);
                    u.put("UserName", name); u.put("PassWord", pw); u.put("UserRank", "1"); u.put("TheIssue", "I");
                    u.put("IfSendWealth", "0"); u.put("Sex", "1"); u.put("Points", s.account.get("NewUserPoints"));
                    u.put("Bought", ""); u.put("InviterID", "");
                } else if (u != null && !u.get("PassWord").equals(pw)) u = null;
                return one(head(u), USER);
            }
            case "getUserMember": return one(head(me), USER);
            case "GetAppVer": return one(s.find(s.table("version"), "AppID", p.get("AppID")), "VerName", "DownUrl", "UpdateType");
            case "getMessageNum": {
                int n = 0;
                for (Map<String, String> m : s.messages) if (uid.equals(m.get("FriendID")) && "0".equals(m.get("IfRead"))) n++;
                return ret(n);
            }
            case "getForumMessageNum": return ret(praisesOf(uid, false).size());
            case "UserStat": s.stats.add(new LinkedHashMap<>(p)); return ret("true");
            case "getGzhName": return ret(s.account.get("GzhName"));
            case "getGzhImage": return ret(s.account.get("GzhImage"));
            case "getSendMessage": {
                long cur = num(p.get("MessageID"));
                List<Map<String, String>> out = new ArrayList<>();
                for (Map<String, String> m : s.messages)
                    if (out.size() < PAGE && num(m.get("SysID")) > cur && (uid.equals(m.get("FriendID")) || uid.equals(m.get("CreateID")))) {
                        out.add(cp(m, "HeadImgUrl", headUrl(m.get("CreateID"))));
                        if (uid.equals(m.get("FriendID"))) m.put("IfRead", "1");
                    }
                return rows(out, MESSAGE, "SysID", "noData");
            }
            case "postSendMessage": {
                Map<String, String> from = s.user(p.get("CreateID")), to = s.user(p.get("FriendID"));
                if (from == null || to == null || p.getOrDefault("MContext", "").isEmpty()) return ret("false");
                Map<String, String> m = s.add(s.messages);
                m.put("MContext", p.get("MContext")); m.put("IfRead", "0"); m.put("IfDelete", "0");
                m.put("FriendID", to.get("SysID")); m.put("FriendName", to.get("UserName"));
                m.put("CreateID", from.get("SysID")); m.put("Creater", from.get("UserName")); m.put("Sex", from.get("Sex"));
                m.put("CreateTime", now());
                return ret("true");
            }
            case "getInviteInfo": {
                Map<String, String> inv = me == null ? null : s.user(me.get("InviterID"));
                return ret(inv == null ? "NoData" : inv.get("UserName"));
            }
            case "setInviteInfo": {
                String code = p.getOrDefault("WorkUnit", "").trim();
                Map<String, String> inv = s.user(code);
                if (me == null || inv == null || code.equals(uid)) return ret("Error");
                if (!me.getOrDefault("InviterID", "").isEmpty()) return ret("fail");
                me.put("InviterID", code);
                return ret(inv.get("UserName"));
            }
            case "getAdInfo": {
                String mv = p.getOrDefault("marketver", "");
                boolean hide = !mv.isEmpty() && Arrays.asList(s.ad.getOrDefault("HideMarket", "").split(",")).contains(mv);
                return one(cp(s.ad, "showUpdate", hide ? "none" : s.version.get("VerName")), AD);
            }
            case "getGuoxueList": {
                List<Map<String, String>> out = new ArrayList<>();
                for (Map<String, String> g : s.guoxue) out.add(guoxue(g, uid));
                return rows(out, GUOXUE, "SysID", "noData");
            }
            case "getGuoxueInfo": {
                Map<String, String> g = s.find(s.guoxue, "SysID", p.get("GuoxueId"));
                return one(g == null ? null : guoxue(g, uid), GUOXUE);
            }
            case "addGuoxueCollect": case "delGuoxueCollect": case "addGuoxueDetailCollect": case "delGuoxueDetailCollect": {
                if (me == null) return ret("false");
                String type = a.contains("Detail") ? "2" : "1", rid = p.getOrDefault("RelateID", "");
                Map<String, String> c = mark(s.collects, uid, type, rid);
                if (a.startsWith("del")) s.collects.remove(c);
                else if (c == null) {
                    Map<String, String> l = s.find(s.langdu, "SysID", rid);
                    record(s.collects, uid, type, rid, type.equals("1") ? rid : l == null ? "" : l.get("GuoxueId"), p.get("Title"));
                }
                return ret("true");
            }
            case "getGuoxueDetailList": {
                List<Map<String, String>> out = new ArrayList<>();
                for (Map<String, String> l : page(readings(p.get("LangduID")), p))
                    out.add(cp(l, "AudioName", l.get("SysID") + ".mp3", "ShowUrl", LANGDU_PAGE + "&pid=" + l.get("SysID"), "ShowFlag", l.get("Charge")));
                return rows(out, LANGDU, "SysID", "noData");
            }
            case "getLastRead": {
                Map<String, String> last = null;
                for (Map<String, String> r : s.reads) if (uid.equals(r.get("UserID")) && r.get("GuoxueId").equals(p.get("GuoxueId"))) last = r;
                return ret(last == null ? "0" : last.get("RelateID") + "#" + last.get("Title"));
            }
            case "getGuoxueDetail": return detail(p, me, false);
            case "getGuoxueTest": return detail(p, me, true);
            case "getGuoxueReadList": case "getGuoxueCollectList": {
                List<Map<String, String>> src = a.equals("getGuoxueReadList") ? s.reads : s.collects, out = new ArrayList<>();
                for (int i = src.size() - 1; i >= 0; i--) {
                    Map<String, String> r = src.get(i), g = s.find(s.guoxue, "SysID", r.get("GuoxueId"));
                    if (!uid.equals(r.get("UserID"))) continue;
                    out.add(cp(r, "ShowNo", String.valueOf(out.size() + 1), "GuoxueTitle", g == null ? "" : g.get("Title"),
                            "LangduID", r.get("ShowType").equals("2") ? r.get("RelateID") : "", "ShowDay", r.get("CreateTime").substring(0, 10)));
                }
                return rows(page(out, p), RECORD, "SysID", "");
            }
            case "getForumList": {
                long cur = num(p.get("ForumID"));
                List<Map<String, String>> out = new ArrayList<>();
                for (int i = s.forum.size() - 1; i >= 0 && out.size() < PAGE; i--) {
                    Map<String, String> f = s.forum.get(i);
                    if (cur == 0 || num(f.get("ForumID")) < cur)
                        out.add(cp(f, "SoundFile", "BSkin/AppRes/forum/" + f.get("ForumID") + ".mp3", "HeadImgUrl", headUrl(f.get("CreateID")),
                                "PraiseNum", String.valueOf(praisesOf(f.get("ForumID")).size())));
                }
                return rows(out, FORUM, "ForumID", "noData");
            }
            case "getLibraryList": return rows(s.library, LIBRARY, "LibraryID", "noData");
            case "setForumList": {
                Map<String, String> u = s.user(p.get("CreateID"));
                if (u == null) return ret("0");
                Map<String, String> f = s.add(s.forum);
                f.put("ForumID", f.get("SysID"));
                for (String k : new String[]{"SoundID", "SoundFile", "SoundTime", "SoundTitle", "MContext", "PrizeSum"}) f.put(k, p.getOrDefault(k, ""));
                f.put("Creater", u.get("UserName")); f.put("CreateID", u.get("SysID")); f.put("CreateTime", p.getOrDefault("CreateTime", now()));
                f.put("ReadNum", "0"); f.put("CommNum", "0"); f.put("Sex", u.get("Sex")); f.put("UserRank", u.get("UserRank")); f.put("Remark", "");
                return ret(f.get("ForumID"));
            }
            case "updateForumFile": {
                Map<String, String> f = s.find(s.forum, "ForumID", p.get("ForumId"));
                if (f == null || file == null || file.length == 0) return ret("false");
                s.files.put("BSkin/AppRes/forum/" + f.get("ForumID") + ".mp3", file);
                return ret("true");
            }
            case "getForumMessageList": {
                List<Map<String, String>> out = new ArrayList<>();
                for (Map<String, String> pr : praisesOf(uid, true)) {
                    Map<String, String> u = s.user(pr.get("FriendID")), f = s.find(s.forum, "ForumID", pr.get("ForumID"));
                    out.add(0, cp(pr, "FriendName", u.get("UserName"), "UserRank", u.get("UserRank"), "Sex", u.get("Sex"),
                            "HeadImgUrl", headUrl(u.get("SysID")), "Signature", "赞了你的朗读《" + f.get("SoundTitle") + "》"));
                    pr.put("Seen", "1");
                }
                return rows(out, PRAISE, "SysID", "noData");
            }
            case "getGuoxueMemberPrice": {
                Map<String, String> pr = s.find(s.table("price"), "payid", p.get("payid"));
                return ret(pr == null ? "" : pr.get("M") + "," + pr.get("H") + "," + pr.get("Y") + "," + pr.get("A"));
            }
            case "setPayLog": {
                Map<String, String> l = s.add(s.payLogs);
                l.putAll(p); l.put("CreateTime", now());
                return ret("true");
            }
            case "getLibraryInfo": {
                Map<String, String> g = s.find(s.guoxue, "SysID", p.get("LibraryId"));
                return ret((me == null ? "0" : me.get("Points")) + "," + (g == null ? "0," : g.get("Price") + "," + g.get("Title")));
            }
            case "buyLibrary": {
                Map<String, String> g = s.find(s.guoxue, "SysID", p.get("LibraryId"));
                if (me == null || g == null) return ret("false");
                if (bought(me, g.get("SysID"))) return ret("true");
                int points = Integer.parseInt(me.get("Points")), price = Integer.parseInt(g.get("Price"));
                if (points < price) return ret("false");
                me.put("Points", String.valueOf(points - price));
                me.put("Bought", me.getOrDefault("Bought", "") + "," + g.get("SysID"));
                return ret("true");
            }
            case "getZfbPayInfo": {
                Map<String, String> o = order(p, "zfb");
                String info = "app_id=" + s.account.get("ZfbAppID") + "&out_trade_no=" + o.get("OrderNo") + "&subject=" + o.get("Subject")
                        + "&body=" + o.get("Body") + "&total_amount=" + o.get("Price");
                o.put("Sign", hash("SHA-256", info + "&key=" + s.account.get("PayKey")));
                return one(cp(o, "OrderInfo", info + "&sign=" + o.get("Sign")), "OrderNo", "Subject", "Body", "Price", "OrderInfo", "Sign");
            }
            case "getWxPayInfo": {
                Map<String, String> o = order(p, "wx");
                TreeMap<String, String> j = new TreeMap<>();
                j.put("appid", s.account.get("WxAppID")); j.put("partnerid", s.account.get("WxPartnerID"));
                j.put("prepayid", "wx" + o.get("SysID") + System.currentTimeMillis()); j.put("noncestr", hash("MD5", o.toString()).substring(0, 16));
                j.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000)); j.put("package", "Sign=WXPay");
                StringBuilder sb = new StringBuilder();
                for (Map.Entry<String, String> e : j.entrySet()) sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
                j.put("sign", hash("MD5", sb + "key=" + s.account.get("PayKey")).toUpperCase());
                o.put("Sign", j.get("sign"));
                StringBuilder js = new StringBuilder();
                for (Map.Entry<String, String> e : j.entrySet()) js.append(js.length() == 0 ? "{" : ",").append('"').append(e.getKey()).append("\":\"").append(e.getValue()).append('"');
                return js + "}";
            }
            // 网页
            case "ShowNews": {
                Map<String, String> n = s.find(s.news, "SysID", p.get("pid"));
                return n == null ? null : html(n.get("Title"), esc(n.get("Context")));
            }
            case "ShowLangdu": {
                Map<String, String> l = s.find(s.langdu, "SysID", p.get("pid"));
                return l == null ? null : html(l.get("Title"), esc(l.get("TContext")).replace("$", "<br>").replace("&amp;", "<br>"));
            }
            case "ShareAppUrl": {
                Map<String, String> u = s.user(p.get("pid"));
                return u == null ? null : html("邀请", esc(u.get("UserName")) + " 邀请你一起诵读国学，邀请码：" + u.get("SysID"));
            }
            case "ShareForum": {
                Map<String, String> f = s.find(s.forum, "ForumID", p.get("pid"));
                return f == null ? null : html(f.get("SoundTitle"), esc(f.get("Creater") + "：" + f.get("MContext"))
                        + "<br><audio controls src=\"" + base + "BSkin/AppRes/forum/" + f.get("ForumID") + ".mp3\"></audio>");
            }
            case "SignList": {
                Map<String, String> u = s.user(p.get("userid"));
                return u == null ? null : html("每日签到", esc(u.get("UserName")) + " 的积分：" + u.get("Points"));
            }
            case "InviteuserList": {
                StringBuilder b = new StringBuilder();
                for (Map<String, String> u : s.users) if (u.getOrDefault("InviterID", "").equals(p.get("userid"))) b.append(esc(u.get("UserName"))).append("<br>");
                return html("邀请列表", b.length() == 0 ? "还没有邀请好友" : b.toString());
            }
        }
        return null;
    }

    // 朗读内容：current/prev/next；收费的内容只给会员或买过这部国学的用户；取到内容即记为已读
    String detail(Map<String, String> p, Map<String, String> me, boolean test) {
        List<Map<String, String>> list = readings(p.get("GuoxueId"));
        String dt = p.getOrDefault("DataType", "current");
        int i = list.indexOf(s.find(list, "SysID", p.get("LangduId")));
        if (i < 0) i = 0;
        else if (dt.equals("prev")) i--;
        else if (dt.equals("next")) i++;
        if (i < 0 || i >= list.size()) return one(cp(null, "SysID", test ? (i < 0 ? "prev" : "next") : "NoData"), "SysID");
        Map<String, String> l = list.get(i);
        if ("1".equals(l.get("Charge")) && (me == null || "1".equals(me.get("UserRank")) && !bought(me, l.get("GuoxueId"))))
            return one(cp(null, "SysID", "NoCharge"), "SysID");
        if (me != null) {
            s.reads.remove(mark(s.reads, me.get("SysID"), "2", l.get("SysID")));
            record(s.reads, me.get("SysID"), "2", l.get("SysID"), l.get("GuoxueId"), l.get("Title"));
        }
        String id = l.get("SysID");
        return one(cp(l, "MP3", "BSkin/AppRes/mp3/" + id + ".mp3", "URL", LANGDU_PAGE,
                "IsCollect", me != null && mark(s.collects, me.get("SysID"), "2", id) != null ? id : "0"), DETAIL);
    }

    List<Map<String, String>> readings(String guoxueId) {
        List<Map<String, String>> l = new ArrayList<>();
        for (Map<String, String> m : s.langdu) if (m.get("GuoxueId").equals(guoxueId)) l.add(m);
        return l;
    }

    Map<String, String> guoxue(Map<String, String> g, String uid) {
        return cp(g, "IsCollect", mark(s.collects, uid, "1", g.get("SysID")) != null ? g.get("SysID") : "0");
    }

    /** 收藏或阅读记录 {SysID, UserID, ShowType 1=国学 2=朗读, RelateID, GuoxueId, Title, CreateTime} */
    Map<String, String> mark(List<Map<String, String>> t, String uid, String type, String rid) {
        for (Map<String, String> m : t) if (m.get("UserID").equals(uid) && m.get("ShowType").equals(type) && m.get("RelateID").equals(rid)) return m;
        return null;
    }

    void record(List<Map<String, String>> t, String uid, String type, String rid, String gid, String title) {
        Map<String, String> m = s.add(t);
        m.put("UserID", uid); m.put("ShowType", type); m.put("RelateID", rid); m.put("GuoxueId", gid);
        m.put("Title", title == null ? "" : title); m.put("CreateTime", now());
    }

    /** 用户帖子收到的赞；all 为 false 时只算未看过的 */
    List<Map<String, String>> praisesOf(String uid, boolean all) {
        List<Map<String, String>> l = new ArrayList<>();
        for (Map<String, String> pr : s.praises) {
            Map<String, String> f = s.find(s.forum, "ForumID", pr.get("ForumID"));
            if (f != null && f.get("CreateID").equals(uid) && (all || "0".equals(pr.get("Seen")))) l.add(pr);
        }
        return l;
    }

    List<Map<String, String>> praisesOf(String forumId) {
        List<Map<String, String>> l = new ArrayList<>();
        for (Map<String, String> pr : s.praises) if (pr.get("ForumID").equals(forumId)) l.add(pr);
        return l;
    }

    Map<String, String> order(Map<String, String> p, String type) {
        Map<String, String> o = s.add(s.orders);
        o.put("PayType", type);
        for (String k : new String[]{"OprType", "OrderNo", "Subject", "Body", "Price"}) o.put(k, p.getOrDefault(k, ""));
        return o;
    }

    static boolean bought(Map<String, String> u, String gid) {
        return ("," + u.getOrDefault("Bought", "") + ",").contains("," + gid + ",");
    }

    static String headUrl(String uid) {
        return "BSkin/AppRes/images/head" + uid + ".png";
    }

    static Map<String, String> head(Map<String, String> u) {
        return u == null ? null : cp(u, "HeadImgUrl", headUrl(u.get("SysID")));
    }

    static List<Map<String, String>> page(List<Map<String, String>> l, Map<String, String> p) {
        int from = (int) Math.max(0, (num(p.get("PageIndex")) - 1) * PAGE);
        return from >= l.size() ? new ArrayList<>() : l.subList(from, Math.min(l.size(), from + PAGE));
    }

    /** 复制一条记录，再放入成对给出的字段 */
    static Map<String, String> cp(Map<String, String> m, String... kv) {
        Map<String, String> c = m == null ? new LinkedHashMap<>() : new LinkedHashMap<>(m);
        for (int i = 0; i < kv.length; i += 2) c.put(kv[i], kv[i + 1]);
        return c;
    }

    static long num(String v) {
        try {
            return Long.parseLong(v.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String hash(String alg, String v) throws Exception {
        StringBuilder b = new StringBuilder();
        for (byte x : MessageDigest.getInstance(alg).digest(v.getBytes("UTF-8"))) b.append(String.format("%02x", x));
        return b.toString();
    }

    static String esc(String v) {
        return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h3>"
                + esc(title) + "</h3><p>" + body + "</p></body></html>";
    }

    static String ret(Object v) {
        return H + "<Root><Return>" + esc(String.valueOf(v)) + "</Return></Root>";
    }

    /** 一条记录：根的子元素就是字段；m 为 null 时答 SysID "0" */
    String one(Map<String, String> m, String... keys) {
        return H + "<Root>" + fields(m == null ? cp(null, "SysID", "0") : m, keys) + "</Root>";
    }

    /** 列表：每个 Row 一条记录；空列表答一条 idKey 为 empty 的记录 */
    String rows(List<Map<String, String>> l, String[] keys, String idKey, String empty) {
        StringBuilder b = new StringBuilder(H + "<Root>");
        if (l.isEmpty()) b.append("<Row>").append(fields(cp(null, idKey, empty), keys)).append("</Row>");
        for (Map<String, String> m : l) b.append("<Row>").append(fields(m, keys)).append("</Row>");
        return b.append("</Root>").toString();
    }

    String fields(Map<String, String> m, String[] keys) {
        StringBuilder b = new StringBuilder();
        for (String k : keys) {
            String v = m.get(k);
            if (v == null) continue;
            if (URLS.contains(k) && !v.isEmpty() && !v.startsWith("http")) v = base + v;
            b.append('<').append(k).append('>').append(esc(v)).append("</").append(k).append('>');
        }
        return b.toString();
    }
}
