/*
 * Stand-in for the weekly report content server, which cannot be had here. It answers the app's
 * four requests (init, book, list, content: Constans' URLs) from content.txt beside it, computing
 * each answer from that data and the request's parameters, and serves the placeholder pictures
 * (cover.png, page1.png to page3.png) at the URLs its answers name.
 *
 * Run from the project's root: java stubs/server/ContentServer.java [port]   (port 8080 if none)
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class ContentServer {

    private final Path mDir;
    private final Map<String, List<String[]>> mRows = new HashMap<>();

    /** Reads content.txt in dir: one row a line, its first field the kind. */
    public ContentServer(Path dir) throws IOException {
        mDir = dir;
        for (String line : Files.readAllLines(dir.resolve("content.txt"), StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                String[] fields = line.trim().split(" +");
                mRows.computeIfAbsent(fields[0], k -> new ArrayList<>()).add(fields);
            }
        }
    }

    private List<String[]> rows(String kind) {
        return mRows.getOrDefault(kind, List.of());
    }

    public HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        byte[] body;
        String type = "application/json; charset=utf-8";
        switch (path) {
        case "/init":
            body = init().getBytes(StandardCharsets.UTF_8);
            break;
        case "/book":
            body = book().getBytes(StandardCharsets.UTF_8);
            break;
        case "/list":
            body = list(params, base).getBytes(StandardCharsets.UTF_8);
            break;
        case "/content":
            body = content(params.get("id"), base).getBytes(StandardCharsets.UTF_8);
            break;
        default:
            Path file = picture(path);
            if (file == null || !Files.exists(file)) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            body = Files.readAllBytes(file);
            type = "image/png";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parseForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    /** /cover/<issue>.png is cover.png; /pic/<issue>/<n>.png and /thumb/<issue>/<n>.png are page<n>.png. */
    private Path picture(String path) {
        String[] parts = path.split("/");
        if (parts.length == 3 && parts[1].equals("cover")) {
            return mDir.resolve("cover.png");
        }
        if (parts.length == 4 && (parts[1].equals("pic") || parts[1].equals("thumb"))) {
            return mDir.resolve("page" + parts[3].replace(".png", "") + ".png");
        }
        return null;
    }

    private String init() {
        StringBuilder json = new StringBuilder("{");
        for (String kind : new String[] {"grade", "subject", "version"}) {
            json.append(q(kind + "s")).append(":[");
            for (String[] row : rows(kind)) {
                json.append("{\"id\":").append(q(row[1])).append(",\"name\":").append(q(row[2])).append("},");
            }
            trimComma(json).append("],");
        }
        json.append("\"list\":{");
        for (String[] grade : rows("grade")) {
            json.append(q(grade[1])).append(":[");
            for (String[] book : rows("book")) {
                if (book[1].equals(grade[1])) {
                    json.append("{\"subjectid\":").append(q(book[2])).append(",\"versionid\":").append(q(book[3])).append("},");
                }
            }
            trimComma(json).append("],");
        }
        return trimComma(json).append("}}").toString();
    }

    private String book() {
        StringBuilder json = new StringBuilder("{\"list\":[");
        for (String[] book : rows("book")) {
            if (book.length > 4 && book[4].equals("default")) {
                json.append("{\"gradeid\":").append(q(book[1])).append(",\"subjectid\":").append(q(book[2]))
                        .append(",\"versionid\":").append(q(book[3])).append("},");
            }
        }
        return trimComma(json).append("]}").toString();
    }

    /** One page of a book's issues, newest first. */
    private String list(Map<String, String> params, String base) {
        List<String[]> issues = new ArrayList<>();
        for (String[] issue : rows("issue")) {
            if (issue[2].equals(params.get("gradeId")) && issue[3].equals(params.get("subjectId"))
                    && issue[4].equals(params.get("versionId"))) {
                issues.add(issue);
            }
        }
        issues.sort((a, b) -> Long.compare(Long.parseLong(b[6]), Long.parseLong(a[6])));
        int page = Integer.parseInt(params.getOrDefault("page", "1"));
        int size = Integer.parseInt(params.getOrDefault("pagesize", "12"));
        StringBuilder json = new StringBuilder("{\"total\":").append(q(issues.size() + "")).append(",\"list\":[");
        for (int i = (page - 1) * size; i < Math.min(issues.size(), page * size); i++) {
            String[] issue = issues.get(i);
            json.append("{\"id\":").append(q(issue[1])).append(",\"issuename\":").append(q(issue[5]))
                    .append(",\"publishtime\":").append(q(issue[6]))
                    .append(",\"thumb\":").append(q(base + "cover/" + issue[1] + ".png")).append("},");
        }
        return trimComma(json).append("]}").toString();
    }

    /** The page pictures of one issue and their thumbnails. */
    private String content(String id, String base) {
        int pages = 0;
        for (String[] issue : rows("issue")) {
            if (issue[1].equals(id)) {
                pages = Integer.parseInt(issue[7]);
            }
        }
        StringBuilder list = new StringBuilder();
        StringBuilder thumb = new StringBuilder();
        for (int n = 1; n <= pages; n++) {
            list.append(n > 1 ? "," : "").append(q(base + "pic/" + id + "/" + n + ".png"));
            thumb.append(n > 1 ? "," : "").append(q(base + "thumb/" + id + "/" + n + ".png"));
        }
        return "{\"list\":[" + list + "],\"thumb\":[" + thumb + "]}";
    }

    private static String q(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static StringBuilder trimComma(StringBuilder json) {
        if (json.charAt(json.length() - 1) == ',') {
            json.setLength(json.length() - 1);
        }
        return json;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        new ContentServer(Path.of("stubs", "server")).start(port);
        System.out.println("content server on http://localhost:" + port + "/");
    }
}
