/*
 * Replacement of the app's web server (stub server): its in-memory state, seeded from seed.xml beside it.
 * Every table is a list of records (field name -> value); tests may read and change them freely.
 */
package stubserver;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Builds one table per top-level tag of the seed XML, each element a record mapping child names to
 * text. Uploaded files are kept by site path, and each post is seeded with a file from
 * StubServer.silence sized by its SoundTime. add gives a new record the table's largest SysID plus
 * one, and find returns the first match or null.
 */
public class Store {
    public final Map<String, List<Map<String, String>>> tables = new LinkedHashMap<>();
    /** 上传的文件（帖子的MP3），键为站点下的路径，如 BSkin/AppRes/forum/5001.mp3 */
    public final Map<String, byte[]> files = new HashMap<>();
    public final List<Map<String, String>> users, guoxue, langdu, library, forum, praises, messages, news,
            collects, reads, payLogs, stats, orders;
    /** 单条记录：版本 {AppID, VerName, DownUrl, UpdateType}，公众号 {GzhName, GzhImage, NewUserPoints}，广告 */
    public final Map<String, String> version, account, ad;

    Store(InputStream seed) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(seed).getDocumentElement();
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element) table(n.getNodeName()).add(fields((Element) n));
        users = table("user"); guoxue = table("guoxue"); langdu = table("langdu"); library = table("library");
        forum = table("forum"); praises = table("praise"); messages = table("message"); news = table("news");
        collects = table("collect"); reads = table("read"); payLogs = table("paylog"); stats = table("stat");
        orders = table("order");
        version = table("version").get(0); account = table("account").get(0); ad = table("ad").get(0);
        for (Map<String, String> f : forum)
            files.put("BSkin/AppRes/forum/" + f.get("ForumID") + ".mp3", StubServer.silence(Integer.parseInt(f.get("SoundTime"))));
    }

    static Map<String, String> fields(Element e) {
        Map<String, String> m = new LinkedHashMap<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element) m.put(n.getNodeName(), n.getTextContent());
        return m;
    }

    public List<Map<String, String>> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** 第一条 key 等于 value 的记录，没有则 null */
    public Map<String, String> find(List<Map<String, String>> t, String key, String value) {
        for (Map<String, String> m : t) if (value != null && value.equals(m.get(key))) return m;
        return null;
    }

    public Map<String, String> user(String id) {
        return find(users, "SysID", id);
    }

    /** 新记录：SysID 取表中最大值加一 */
    Map<String, String> add(List<Map<String, String>> t) {
        long max = 0;
        for (Map<String, String> m : t) max = Math.max(max, Long.parseLong(m.get("SysID")));
        Map<String, String> m = new LinkedHashMap<>();
        m.put("SysID", String.valueOf(max + 1));
        t.add(m);
        return m;
    }
}
