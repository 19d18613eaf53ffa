// Stand-in for the Giphy API and the GIF store server (neither can be reached here): serves a folder of GIF files on this machine.
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * /v1/stickers/trending and /v1/stickers/search?q= answer in the Giphy response shape from the
 * .gif files at the top of the folder (search: names containing q; offset and limit page them;
 * no api_key gives 401 as at Giphy). /gif/list lists each subfolder's .gif files as one store
 * group. /media/PATH serves a file.
 * Run: java standin.GifServer FOLDER [PORT]; 8765 is the app's default gif.server port.
 */
public final class GifServer {
    private final HttpServer server;
    private final File folder;

    public GifServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        GifServer server = new GifServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8765);
        System.out.println("GIF server at " + server.url());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        String media = url() + "/media/";
        if (path.startsWith("/media/")) {
            File file = new File(folder, path.substring(7));
            boolean inside = file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator);
            send(exchange, inside && file.isFile() ? 200 : 404, "image/gif",
                    inside && file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0]);
        } else if (path.equals("/v1/stickers/trending") || path.equals("/v1/stickers/search")) {
            // Matches the lowercased q against file names only, while Giphy's search matches
            // stickers by their tags and ranks them by relevance.
            String term = path.endsWith("search") ? query.getOrDefault("q", "").toLowerCase() : "";
            List<String> names = new ArrayList<>();
            for (String name : gifs(folder)) {
                if (name.toLowerCase().contains(term)) {
                    names.add(name);
                }
            }
            int offset = Math.min(number(query.get("offset"), 0), names.size());
            List<String> page = names.subList(offset, Math.min(offset + number(query.get("limit"), 25), names.size()));
            boolean keyed = !query.getOrDefault("api_key", "").isEmpty();
            List<Object> data = new ArrayList<>();
            for (String name : keyed ? page : new ArrayList<String>()) {
                Map<String, Object> images = new LinkedHashMap<>();
                // Gives only original and preview_gif, each with just a url, while Giphy's images
                // object holds many more renditions with their sizes.
                images.put("original", map("url", media + name));
                images.put("preview_gif", map("url", media + name));
                // The id is the file name without .gif, unlike Giphy, whose ids are its own
                // strings.
                data.add(map("type", "gif", "id", name.substring(0, name.length() - 4), "title", name, "images", images));
            }
            Map<String, Object> body = map("data", data,
                    "pagination", map("total_count", names.size(), "count", data.size(), "offset", offset),
                    "meta", map("status", keyed ? 200 : 401, "msg", keyed ? "OK" : "Unauthorized"));
            send(exchange, keyed ? 200 : 401, "application/json", new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/gif/list")) {
            List<Object> items = new ArrayList<>();
            File[] groups = folder.listFiles(File::isDirectory);
            Arrays.sort(groups);
            for (int g = 0; g < groups.length; g++) {
                for (String name : gifs(groups[g])) {
                    String url = media + groups[g].getName() + "/" + name;
                    items.add(map("name", name, "url", url, "icon_url", url, "image_url", url,
                            "group", groups[g].getName(), "group_sort", String.valueOf(g + 1), "desc", "",
                            "addtime", "0", "valid", "1", "uniqid", groups[g].getName() + "/" + name));
                }
            }
            send(exchange, 200, "application/json",
                    new Gson().toJson(map("status", 1, "items", items)).getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private static List<String> gifs(File dir) {
        String[] names = dir.list((d, name) -> name.endsWith(".gif"));
        Arrays.sort(names);
        return Arrays.asList(names);
    }

    private static int number(String value, int otherwise) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
