// Stand-in for the game's back-end servers (logs, banners, version code, promotion missions, crystal gifts,
// CrossShock, images): one local HTTP/HTTPS server answering from the state it keeps; stubs/hosts points the names here.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * HTTP on :80 and :9696, HTTPS on :443 (keystore from -Dbackend.keystore, password "changeit").
 * State and its setters: block(kakaoId) marks a blocked user (collect_log answers BLOCK "1");
 * setNotice(text) gives collect_log's NOTICE; addBanner(...) fills get_images_banner's IMAGE_VIEW;
 * setVersionCode(n) is get_versioncode's answer, as a line of text; setMission(name, reward, message) is a promotion mission
 * toast.php rewards once per user; crystals(kakaoId) is what fm_event_gift_crystal credited;
 * addGame(appKey, title, icon, info, url, reward) and addReward(appKey, userKey, n) are CrossShock's games
 * and pending rewards (a GameStart of a game the user clicked credits the game's reward to the app it was
 * clicked in), reward(appKey, userKey) reads one; reset() clears everything. received(path) lists the
 * params of every request on a path. Any .jpg/.png path answers a small generated image.
 */
public class BackendServer {
    private static boolean started = false;
    private static final Map<String, List<Map<String, String>>> requests = new HashMap<>();
    private static final Set<String> blocked = new HashSet<>();
    private static String notice = "";
    private static final List<JSONObject> banners = new ArrayList<>();
    private static int versionCode = 0;
    private static final Map<String, String[]> missions = new LinkedHashMap<>();
    private static final Set<String> missionsDone = new HashSet<>();
    private static final Map<String, Integer> crystals = new HashMap<>();
    private static final Map<String, String[]> games = new LinkedHashMap<>();
    private static final Map<String, Integer> rewards = new HashMap<>();
    private static final Map<String, String> clicks = new HashMap<>();
    private static final Set<String> starts = new HashSet<>();

    public static synchronized void start() throws Exception {
        if (started) return;
        InetAddress lo = InetAddress.getLoopbackAddress();
        for (int port : new int[]{80, 9696}) serve(HttpServer.create(new InetSocketAddress(lo, port), 0));
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("backend.keystore"))) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(lo, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        serve(https);
        started = true;
    }

    private static void serve(HttpServer server) {
        server.createContext("/", BackendServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public static synchronized List<Map<String, String>> received(String path) {
        return new ArrayList<>(requests.getOrDefault(path, Collections.emptyList()));
    }

    public static synchronized void reset() {
        requests.clear(); blocked.clear(); banners.clear(); missions.clear(); missionsDone.clear();
        crystals.clear(); games.clear(); rewards.clear(); clicks.clear(); starts.clear();
        notice = "";
        versionCode = 0;
    }

    public static synchronized void block(String kakaoId) { blocked.add(kakaoId); }

    public static synchronized void setNotice(String text) { notice = text; }

    public static synchronized void setVersionCode(int code) { versionCode = code; }

    public static synchronized void addBanner(String uniqueNo, String imageUrl, String smallImageUrl, String target, String target2, String target3) {
        banners.add(new JSONObject(Map.of("UNIQUE_NO", uniqueNo, "IMAGE_URL", imageUrl, "SMALL_IMAGE_URL", smallImageUrl,
                "TARGET", target, "TARGET2", target2, "TARGET3", target3)));
    }

    public static synchronized void setMission(String mission, String reward, String message) {
        missions.put(mission, new String[]{reward, message});
    }

    public static synchronized int crystals(String kakaoId) { return crystals.getOrDefault(kakaoId, 0); }

    public static synchronized void addGame(String appKey, String title, String icon, String info, String url, int reward) {
        games.put(appKey, new String[]{title, icon, info, url, String.valueOf(reward)});
    }

    public static synchronized void addReward(String appKey, String userKey, int n) { rewards.merge(appKey + "|" + userKey, n, Integer::sum); }

    public static synchronized int reward(String appKey, String userKey) { return rewards.getOrDefault(appKey + "|" + userKey, 0); }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> p = new LinkedHashMap<>();
        parse(ex.getRequestURI().getRawQuery(), p);
        parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        byte[] body;
        String type = "text/plain; charset=utf-8";
        synchronized (BackendServer.class) {
            requests.computeIfAbsent(path, k -> new ArrayList<>()).add(p);
            if (path.endsWith(".jpg") || path.endsWith(".png")) {
                type = path.endsWith(".png") ? "image/png" : "image/jpeg";
                body = image(path);
            } else {
                String answer = answer(path, p);
                if (answer == null) {
                    ex.sendResponseHeaders(404, -1);
                    ex.close();
                    return;
                }
                if (answer.startsWith("{")) type = "application/json; charset=utf-8";
                body = answer.getBytes(StandardCharsets.UTF_8);
            }
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String answer(String path, Map<String, String> p) {
        String user = p.getOrDefault("UserKey", ""), app = p.getOrDefault("AppKey", "");
        switch (path) {
            case "/mobile/api/collect_log.php":
                return new JSONObject(Map.of("STAT_CODE", "1", "BLOCK", blocked.contains(p.get("kakao_id")) ? "1" : "0", "NOTICE", notice)).toString();
            case "/mobile/api/get_images_banner.php":
                return new JSONObject(Map.of("STAT_CODE", banners.isEmpty() ? "0" : "1", "IMAGE_VIEW", new JSONArray(banners))).toString();
            case "/mobile/api/get_versioncode.php":
                return versionCode + "\n";
            case "/mobile/api/toast.php": {
                String kakao = p.getOrDefault("kakao_id", "");
                for (String m : p.getOrDefault("mission", "").replaceAll("[\\[\\]]", "").split(",\\s*")) {
                    if (missions.containsKey(m) && missionsDone.add(kakao + "|" + m)) {
                        return new JSONObject(Map.of("STAT_CODE", "1", "MISSION", m, "REWARD", missions.get(m)[0], "MESSAGE", missions.get(m)[1])).toString();
                    }
                }
                return new JSONObject(Map.of("STAT_CODE", "0", "MISSION", "", "REWARD", "", "MESSAGE", "")).toString();
            }
            case "/mobile/api/fm_event_gift_crystal.php": {
                String kakao = p.getOrDefault("kakao_id", "");
                int n = p.getOrDefault("crystal", "").matches("\\d+") ? Integer.parseInt(p.get("crystal")) : 0;
                if (kakao.isEmpty() || n <= 0) return "{\"STAT_CODE\":\"0\"}";
                return new JSONObject(Map.of("STAT_CODE", "1", "CRYSTAL", crystals.merge(kakao, n, Integer::sum))).toString();
            }
            case "/Client/GameStart.aspx":
                // the first start of a game the user clicked elsewhere rewards the app it was clicked in
                if (starts.add(app + "|" + user) && clicks.containsKey(app + "|" + user) && games.containsKey(app)) {
                    addReward(clicks.get(app + "|" + user), user, Integer.parseInt(games.get(app)[4]));
                }
                return "1";
            case "/Client/RewardCheck.aspx":
                if ("1".equals(p.get("RewardClear"))) rewards.remove(app + "|" + user);
                return "1|" + reward(app, user);
            case "/Client/GetList.aspx": {
                StringBuilder list = new StringBuilder();
                for (Map.Entry<String, String[]> g : games.entrySet()) {
                    if (g.getKey().equals(app) || starts.contains(g.getKey() + "|" + user)) continue;
                    String[] v = g.getValue();
                    list.append('|').append(v[0]).append('&').append(g.getKey()).append('&').append(v[1]).append('&').append(v[2]);
                }
                return list.length() == 0 ? "0" : "1" + list;
            }
            case "/Client/Click.aspx": {
                String dest = p.getOrDefault("DestAppKey", "");
                if (!games.containsKey(dest)) return "0|";
                clicks.put(dest + "|" + user, app);
                return "1|" + games.get(dest)[3];
            }
            default:
                return null;
        }
    }

    private static void parse(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** A 16x16 image of one colour taken from the path, in the format its extension names. */
    private static byte[] image(String path) throws IOException {
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        Color c = new Color(path.hashCode() & 0xffffff);
        for (int x = 0; x < 16; x++) for (int y = 0; y < 16; y++) img.setRGB(x, y, c.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, path.endsWith(".png") ? "png" : "jpg", out);
        return out.toByteArray();
    }
}
