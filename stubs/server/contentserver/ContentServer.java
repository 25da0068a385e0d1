// Stand-in for the app's content server, which can't be had here: a small working replacement on
// com.sun.net.httpserver. It answers the sync (R.string.img_url) and the recommended list
// (R.string.rating) from stubs/server/content.txt, working every answer out from the posted values,
// and serves the images, gifs and videos under stubs/server/files. It listens on 127.0.0.1 at the
// port of R.string.domain. Run it alone from the project root: java stubs/server/contentserver/ContentServer.java
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContentServer {

    static final Path HOME = Paths.get("stubs", "server");

    private final String domain;
    private final List<String[]> cats = new ArrayList<>();
    private final List<String[]> images = new ArrayList<>();
    private final List<String[]> cards = new ArrayList<>();
    private final List<String[]> changes = new ArrayList<>();
    private final HttpServer server;

    public static void main(String[] args) throws IOException {
        ContentServer server = start();
        System.out.println("Content server stand-in on " + server.domain);
    }

    /** Starts the server at the domain that the app's strings name. */
    public static ContentServer start() throws IOException {
        String strings = new String(Files.readAllBytes(Paths.get("src", "main", "res", "values", "strings.xml")),
                StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("name=\"domain\">([^<]+)<").matcher(strings);
        if (!m.find()) {
            throw new IOException("no domain string");
        }
        return new ContentServer(m.group(1));
    }

    ContentServer(String domain) throws IOException {
        this.domain = domain;
        for (String line : Files.readAllLines(HOME.resolve("content.txt"), StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|");
            switch (f[0]) {
                case "cat": cats.add(f); break;
                case "img": images.add(f); break;
                case "card": cards.add(f); break;
                default: changes.add(f);
            }
        }
        URI uri = URI.create(domain);
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext("/sync", exchange -> answer(exchange, sync(form(exchange))));
        server.createContext("/rating", exchange -> answer(exchange, rating()));
        server.createContext("/", this::file);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private String sync(Map<String, String> form) {
        int catId = Integer.parseInt(form.get("cat_id"));
        int imgId = Integer.parseInt(form.get("img_id"));
        int eId = Integer.parseInt(form.get("e_id"));
        String lastSync = form.get("last_sync");

        StringJoiner catList = new StringJoiner(",", "[", "]");
        for (String[] c : cats) {
            if (Integer.parseInt(c[1]) > catId && !deleted("del_cat", c[1])) {
                catList.add("{\"cat_id\":" + c[1] + ",\"cat_name\":" + quote(c[2]) + ",\"lang_id\":" + c[3]
                        + ",\"on_top\":" + c[4] + ",\"cat_p\":" + c[5] + ",\"cat_type\":" + c[6] + "}");
            }
        }
        StringJoiner imgList = new StringJoiner(",", "[", "]");
        for (String[] i : images) {
            if (Integer.parseInt(i[1]) > imgId && live(i)) {
                imgList.add("{\"image_id\":" + i[1] + ",\"cat_id\":" + i[2] + ",\"lang_id\":" + category(i[2])[3]
                        + ",\"server_id\":" + i[3] + paths(i) + "}");
            }
        }
        StringJoiner cardList = new StringJoiner(",", "[", "]");
        for (String[] c : cards) {
            if (Integer.parseInt(c[1]) > eId) {
                cardList.add("{\"e_id\":" + c[1] + ",\"cat_id\":" + c[2] + ",\"gif_path\":\"cards/" + c[3]
                        + ".gif\",\"vid_path\":\"cards/" + c[3] + ".mp4\"}");
            }
        }
        Map<String, StringJoiner> sections = new HashMap<>();
        for (String s : new String[] {"del_cat", "del_img", "modi_cat", "toplist"}) {
            sections.put(s, new StringJoiner(",", "[", "]"));
        }
        for (String[] c : changes) {
            if (c[1].compareTo(lastSync) <= 0) {
                continue;
            }
            String entry;
            if (c[2].equals("del_cat")) {
                entry = "{\"cat_id\":" + c[3] + "}";
            } else if (c[2].equals("del_img")) {
                String[] i = image(c[3]);
                entry = "{\"img_id\":" + i[1] + ",\"cat_id\":" + i[2] + ",\"path\":" + quote(domain + "/images/" + i[4]) + "}";
            } else if (c[2].equals("modi_cat")) {
                entry = "{\"cat_id\":" + c[3] + ",\"lang_id\":" + category(c[3])[3] + ",\"cat_name\":" + quote(c[4]) + "}";
            } else {
                entry = "{\"on_top\":" + c[4] + ",\"cat_id\":" + c[3] + ",\"cat_p\":" + c[5] + "}";
            }
            sections.get(c[2]).add(entry);
        }
        StringBuilder json = new StringBuilder("{\"cat_list\":").append(catList)
                .append(",\"img_list\":").append(imgList)
                .append(",\"card_list\":").append(cardList);
        for (Map.Entry<String, StringJoiner> s : sections.entrySet()) {
            json.append(",\"").append(s.getKey()).append("\":").append(s.getValue());
        }
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        return json.append(",\"sync_time\":\"").append(now).append("\"}").toString();
    }

    private String rating() {
        StringJoiner list = new StringJoiner(",", "[", "]");
        for (String[] i : images) {
            if (i[5].equals("1") && live(i)) {
                list.add("{\"image_id\":" + i[1] + ",\"server_id\":" + i[3] + paths(i) + "}");
            }
        }
        return "{\"images\":" + list + "}";
    }

    private String paths(String[] image) {
        String path = quote("/images/" + image[4]);
        return ",\"url\":" + path + ",\"preview\":" + path + ",\"uni\":" + path;
    }

    private boolean live(String[] image) {
        return !deleted("del_img", image[1]) && !deleted("del_cat", image[2]);
    }

    private boolean deleted(String kind, String id) {
        for (String[] c : changes) {
            if (c[2].equals(kind) && c[3].equals(id)) {
                return true;
            }
        }
        return false;
    }

    private String[] category(String id) {
        for (String[] c : cats) {
            if (c[1].equals(id)) {
                return c;
            }
        }
        throw new IllegalArgumentException("no category " + id);
    }

    private String[] image(String id) {
        for (String[] i : images) {
            if (i[1].equals(id)) {
                return i;
            }
        }
        throw new IllegalArgumentException("no image " + id);
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, 200, body);
    }

    private void file(HttpExchange exchange) throws IOException {
        Path path = HOME.resolve("files").resolve(exchange.getRequestURI().getPath().substring(1));
        if (!Files.isRegularFile(path)) {
            send(exchange, 404, new byte[0]);
            return;
        }
        String name = path.getFileName().toString();
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif" : "video/mp4";
        exchange.getResponseHeaders().set("Content-Type", type);
        send(exchange, 200, Files.readAllBytes(path));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
