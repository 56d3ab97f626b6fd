/*
 * Answers HTTP requests from in-memory state, with both listeners sending every request to one
 * handler. The handler reads a fixed PNG for paths under /images/, and otherwise routes on the
 * first decoded path segment, using the decoded query parameters as input. A path it does not know
 * gives an empty body and so a 404, and an exception while building the answer gives a 500 with no
 * body. All request handling shares the user map, the per-khetmeh page assignments, the read lists
 * and the open khetmeh counter, and the synchronized answer method lets one request at a time
 * touch them. Pages are assigned in order, and once the open khetmeh has all 604 taken, the next
 * request moves on to a new khetmeh. start must run before any request is served, and a system
 * property makes any later call return at once.
 */
package com.ralrarix.khatem.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's server at api.example, which can't be had here. It keeps its state in
 * memory and answers the calls the app makes: users, achievements and the feeds made from them,
 * group readings (khetmeh: pages 1 to 604 handed out in turn), its apps list and its ads settings.
 * It listens on 127.0.0.1:80 (http) and :443 (https, with the certificate in stubs/api.example.p12);
 * stubs/hosts points api.example at it.
 */
public class ApiServer {

    public static final int PAGES = 604;

    /** The ads settings that /get_athkar_config gives: 1 is on. */
    public static volatile int fullAdsConfig = 1;
    public static volatile int familyAdsOnly = 0;

    private static final Map<Long, Reader> users = new LinkedHashMap<>();
    /** Khetmeh number to its pages' assignments (page to reader id) and the pages read. */
    private static final Map<Integer, Map<Integer, Long>> assigned = new HashMap<>();
    private static final Map<Integer, List<Integer>> read = new HashMap<>();
    private static int openKhetmeh = 1;
    private static long nextUserId = 1;

    private static class Reader {
        long id;
        String firstName, lastName, email;
        int lastPage, finished;
        long achievementTime;
    }

    /** Starts the two listeners once per JVM. */
    public static synchronized void start() throws Exception {
        if (System.getProperty("khatem.api.started") != null) {
            return;
        }
        System.setProperty("sun.net.httpserver.nodelay", "true");
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/", ApiServer::handle);
        http.start();
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("stubs/api.example.p12")) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", ApiServer::handle);
        https.start();
        System.setProperty("khatem.api.started", "true");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        byte[] body;
        String type = "application/json; charset=utf-8";
        try {
            if (path.startsWith("/images/")) {
                body = Files.readAllBytes(Paths.get("stubs/app_image.png"));
                type = "image/png";
            } else {
                body = answer(path, query(exchange.getRequestURI().getRawQuery())).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(body.length == 0 ? 404 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static synchronized String answer(String path, Map<String, String> q) throws JSONException {
        String[] p = path.split("/");
        for (int i = 0; i < p.length; i++) {
            p[i] = decode(p[i]);
        }
        switch (p.length > 1 ? p[1] : "") {
            case "register":
                return register(q);
            case "get_user": {
                Reader reader = byEmail(q.get("user_email"));
                if (reader == null) {
                    return new JSONObject().put("msg", "user not found").toString();
                }
                return new JSONObject().put("user_id", reader.id).put("name", reader.firstName + " " + reader.lastName)
                        .put("last_page_read", reader.lastPage).toString();
            }
            case "user_edit_info": {
                Reader reader = users.get(parseId(p, 2));
                if (reader == null || p.length < 5) {
                    return new JSONObject().put("status", "Failed").toString();
                }
                reader.firstName = p[3];
                reader.lastName = p[4];
                return new JSONObject().put("status", "Success").toString();
            }
            case "add_achievement":
                return addAchievement(q);
            case "feeds":
                return feeds();
            case "apps":
                return new JSONArray().put(new JSONObject().put("count", 2))
                        .put(app("Khatem", "http://api.example/images/khatem.png", "market://details?id=com.ralrarix.khatem"))
                        .put(app("Athkar", "http://api.example/images/athkar.png", "")).toString();
            case "get_athkar_config":
                return new JSONArray().put(new JSONObject().put("count", 2))
                        .put(new JSONObject().put("name", "khatem_full_add_config").put("value", fullAdsConfig))
                        .put(new JSONObject().put("name", "khatem_family_ads_only").put("value", familyAdsOnly)).toString();
            case "khetmeh_request":
                return khetmehRequest(parseId(p, 2));
            case "get_khetmeh_users":
                return khetmehUsers((int) parseId(p, 2));
            case "finish_reading":
                return finishReading(parseId(p, 2), (int) parseId(p, 3));
            case "check_khetmeh_status": {
                List<Integer> pagesRead = read.get((int) parseId(p, 2));
                return new JSONObject().put("result", pagesRead != null && pagesRead.size() == PAGES ? 1 : 0).toString();
            }
            default:
                return "";
        }
    }

    private static String register(Map<String, String> q) throws JSONException {
        String email = q.get("email");
        if (email == null || email.trim().isEmpty()) {
            return new JSONObject().put("code", 400).put("msg", "email is required").toString();
        }
        if (byEmail(email) != null) {
            return new JSONObject().put("code", 409).put("msg", "This email is already registered").toString();
        }
        Reader reader = new Reader();
        reader.id = nextUserId++;
        reader.firstName = q.get("First_name");
        reader.lastName = q.get("Last_name");
        reader.email = email.trim();
        users.put(reader.id, reader);
        return new JSONObject().put("code", 200).put("user_id", reader.id).toString();
    }

    /** Status 2 is a whole reading finished, and counted. */
    private static String addAchievement(Map<String, String> q) throws JSONException {
        Reader reader = users.get(parseLong(q.get("user_id")));
        if (reader == null) {
            return new JSONObject().put("code", 404).put("msg", "user not found").toString();
        }
        reader.lastPage = (int) parseLong(q.get("page_number"));
        if ("2".equals(q.get("status"))) {
            reader.finished++;
        }
        reader.achievementTime = System.currentTimeMillis();
        return new JSONObject().put("code", 200).toString();
    }

    /** Readers with an achievement, the latest first, after a first element that the app skips. */
    private static String feeds() throws JSONException {
        List<Reader> readers = new ArrayList<>();
        for (Reader reader : users.values()) {
            if (reader.achievementTime != 0) {
                readers.add(reader);
            }
        }
        readers.sort((a, b) -> Long.compare(b.achievementTime, a.achievementTime));
        JSONArray feeds = new JSONArray().put(new JSONObject().put("count", readers.size()));
        for (Reader reader : readers) {
            feeds.put(new JSONObject().put("name", reader.firstName + " " + reader.lastName)
                    .put("date", since(reader.achievementTime))
                    .put("portion_number", Math.min(30, (reader.lastPage - 2) / 20 + 1))
                    .put("number_of_finish", reader.finished));
        }
        return feeds.toString();
    }

    private static String since(long time) {
        ZoneId zone = ZoneId.systemDefault();
        LocalDateTime from = LocalDateTime.ofInstant(java.time.Instant.ofEpochMilli(time), zone);
        LocalDateTime now = LocalDateTime.ofInstant(java.time.Instant.ofEpochMilli(System.currentTimeMillis()), zone);
        ChronoUnit[] units = {ChronoUnit.YEARS, ChronoUnit.MONTHS, ChronoUnit.DAYS, ChronoUnit.HOURS,
                ChronoUnit.MINUTES, ChronoUnit.SECONDS};
        String[] names = {"year(s)", "month(s)", "day(s)", "hour(s)", "minute(s)", "second(s)"};
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < units.length; i++) {
            long amount = Math.max(0, from.until(now, units[i]));
            from = from.plus(amount, units[i]);
            text.append(i == 0 ? "" : ",").append(amount).append(' ').append(names[i]);
        }
        return text.toString();
    }

    private static JSONObject app(String name, String image, String link) throws JSONException {
        return new JSONObject().put("name", name).put("icon", image).put("main_image", image).put("link", link)
                .put("desc", name + " for your daily reading").put("our_app", 1);
    }

    /** The next unassigned page of the open khetmeh; a reader still holding an unread page gets none. */
    private static String khetmehRequest(long userId) throws JSONException {
        if (!users.containsKey(userId)) {
            return new JSONObject().put("msg", "user not found").toString();
        }
        for (Map.Entry<Integer, Map<Integer, Long>> khetmeh : assigned.entrySet()) {
            for (Map.Entry<Integer, Long> page : khetmeh.getValue().entrySet()) {
                if (page.getValue() == userId && !read.get(khetmeh.getKey()).contains(page.getKey())) {
                    return new JSONObject().put("msg", "page already assigned").toString();
                }
            }
        }
        Map<Integer, Long> pages = assigned.computeIfAbsent(openKhetmeh, k -> new LinkedHashMap<>());
        if (pages.size() == PAGES) {
            openKhetmeh++;
            pages = assigned.computeIfAbsent(openKhetmeh, k -> new LinkedHashMap<>());
        }
        read.computeIfAbsent(openKhetmeh, k -> new ArrayList<>());
        int page = pages.size() + 1;
        pages.put(page, userId);
        return new JSONObject().put("info", new JSONObject().put("page_number", page)
                .put("khetmeh_number", openKhetmeh)).toString();
    }

    private static String khetmehUsers(int khetmeh) throws JSONException {
        Map<Integer, Long> pages = assigned.get(khetmeh);
        if (pages == null) {
            return new JSONObject().toString();
        }
        JSONArray members = new JSONArray();
        for (Map.Entry<Integer, Long> page : pages.entrySet()) {
            Reader reader = users.get(page.getValue());
            members.put(new JSONObject().put("name", reader.firstName + " " + reader.lastName)
                    .put("page_number", page.getKey()).put("status", read.get(khetmeh).contains(page.getKey()) ? 1 : 0));
        }
        return new JSONObject().put("result", new JSONObject().put("khetmeh_users", members)).toString();
    }

    private static String finishReading(long userId, int page) {
        for (Map.Entry<Integer, Map<Integer, Long>> khetmeh : assigned.entrySet()) {
            Long holder = khetmeh.getValue().get(page);
            List<Integer> pagesRead = read.get(khetmeh.getKey());
            if (holder != null && holder == userId && !pagesRead.contains(page)) {
                pagesRead.add(page);
                return new JSONArray().put("Updated successfully").toString();
            }
        }
        return new JSONArray().put("Nothing to update").toString();
    }

    private static Reader byEmail(String email) {
        for (Reader reader : users.values()) {
            if (email != null && reader.email.equalsIgnoreCase(email.trim())) {
                return reader;
            }
        }
        return null;
    }

    private static long parseId(String[] path, int index) {
        return path.length > index ? parseLong(path[index]) : -1;
    }

    private static long parseLong(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    params.put(decode(pair.substring(0, equals)), decode(pair.substring(equals + 1)));
                }
            }
        }
        return params;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
