// Stand-in for the app's JSON API server, which can't be had here. It answers the endpoints that
// the app calls, from a data file (stubs/api-server/data.json unless another is given), and serves
// the images of the uploads folder beside that file, resized on the resize path.
package com.sybevan.stubs.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class ApiServer {
    /** The port that the app's api_get_* strings name. */
    public static final int PORT = 18080;
    public static final String SERVER = "http://localhost:" + PORT;
    public static final String DEFAULT_DATA = "stubs/api-server/data.json";
    private static final String[] INFO_FIELDS = {"image", "title", "manager", "province", "city", "about_us",
            "our_service", "phones", "addresses", "website", "email", "cerifications", "pictures"};

    private final JSONObject data;
    private final File uploads;

    interface Answer {
        Object answer(String path, Map<String, String> query) throws Exception;
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? args[0] : DEFAULT_DATA);
        System.out.println("API stand-in listening on " + SERVER + "/api/");
    }

    /** Serves the given data file on PORT; throws java.net.BindException when the port is taken. */
    public static HttpServer start(String dataFile) throws Exception {
        File file = new File(dataFile).getAbsoluteFile();
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        ApiServer api = new ApiServer(new JSONObject(text.replace("{server}", SERVER)), new File(file.getParentFile(), "uploads"));
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/api/update", api.json((p, q) -> new JSONObject()
                .put("version", api.data.get("version")).put("changes", api.data.get("changes"))));
        server.createContext("/api/companies", api.json(api::companies));
        server.createContext("/api/company/", api.json(api::company));
        server.createContext("/api/categories", api.json((p, q) -> new JSONObject()
                .put("max_depth", depth(api.data.getJSONArray("categories"))).put("data", api.data.get("categories"))));
        server.createContext("/api/locations", api.json((p, q) -> new JSONObject().put("data", api.data.get("locations"))));
        server.createContext("/api/map", api.json(api::map));
        server.createContext("/uploads/", api::image);
        server.createContext("/resize/", api::image);
        server.start();
        return server;
    }

    ApiServer(JSONObject data, File uploads) {
        this.data = data;
        this.uploads = uploads;
    }

    /** One page of the companies that match category, location (each with the nodes under it) and search. */
    private Object companies(String path, Map<String, String> query) throws Exception {
        Set<String> locations = subtree(data.getJSONArray("locations"), query.get("location"));
        String search = query.get("search");
        JSONArray hits = new JSONArray();
        for (JSONObject company : matching(query.get("category"))) {
            if ((locations == null || locations.contains(company.optString("location_id")))
                    && (search == null || company.getString("title").contains(search))) {
                hits.put(new JSONObject().put("id", company.get("id")).put("title", company.get("title"))
                        .put("image", company.get("image")).put("location", place(company)));
            }
        }
        int size = data.getInt("page_size");
        int page = query.containsKey("page") ? Integer.parseInt(query.get("page")) : 1;
        JSONArray rows = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(hits.length(), page * size); i++) {
            rows.put(hits.get(i));
        }
        Object next = JSONObject.NULL;
        if (hits.length() > page * size) {
            query.put("page", String.valueOf(page + 1));
            StringBuilder url = new StringBuilder(SERVER + path);
            for (Map.Entry<String, String> pair : query.entrySet()) {
                url.append(url.indexOf("?") < 0 ? "?" : "&").append(pair.getKey()).append('=')
                        .append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            }
            next = url.toString();
        }
        return new JSONObject().put("data", rows).put("next_page_url", next);
    }

    private Object company(String path, Map<String, String> query) throws Exception {
        String id = path.substring("/api/company/".length());
        for (JSONObject company : matching(null)) {
            if (company.getString("id").equals(id)) {
                return new JSONObject().put("data", new JSONObject(company, INFO_FIELDS));
            }
        }
        return null;
    }

    /** The places of the addresses of the companies in the given category. */
    private Object map(String path, Map<String, String> query) throws Exception {
        JSONArray places = new JSONArray();
        for (JSONObject company : matching(query.get("category"))) {
            JSONArray addresses = company.getJSONArray("addresses");
            for (int i = 0; i < addresses.length(); i++) {
                JSONObject address = addresses.getJSONObject(i);
                if (!address.isNull("lat") && !address.isNull("lng")) {
                    places.put(new JSONObject().put("lat", address.get("lat")).put("lng", address.get("lng"))
                            .put("title", company.get("title")));
                }
            }
        }
        return new JSONObject().put("data", places);
    }

    private List<JSONObject> matching(String category) throws Exception {
        Set<String> categories = subtree(data.getJSONArray("categories"), category);
        List<JSONObject> list = new ArrayList<>();
        JSONArray companies = data.getJSONArray("companies");
        for (int i = 0; i < companies.length(); i++) {
            JSONObject company = companies.getJSONObject(i);
            if (categories == null || categories.contains(company.optString("category_id"))) {
                list.add(company);
            }
        }
        return list;
    }

    private static Object place(JSONObject company) {
        String province = company.isNull("province") ? null : company.optString("province");
        String city = company.isNull("city") ? null : company.optString("city");
        if (province == null && city == null) {
            return JSONObject.NULL;
        }
        return province == null ? city : city == null ? province : province + "، " + city;
    }

    /** The ids of the node with this id and of every node under it; null when no id is given. */
    private static Set<String> subtree(JSONArray tree, String id) throws Exception {
        if (id == null) {
            return null;
        }
        Set<String> ids = new HashSet<>();
        collect(tree, id, false, ids);
        return ids;
    }

    private static void collect(JSONArray nodes, String id, boolean inside, Set<String> ids) throws Exception {
        for (int i = 0; i < nodes.length(); i++) {
            JSONObject node = nodes.getJSONObject(i);
            boolean in = inside || node.getString("id").equals(id);
            if (in) {
                ids.add(node.getString("id"));
            }
            collect(node.getJSONArray("child"), id, in, ids);
        }
    }

    private static int depth(JSONArray nodes) throws Exception {
        int deepest = 0;
        for (int i = 0; i < nodes.length(); i++) {
            deepest = Math.max(deepest, depth(nodes.getJSONObject(i).getJSONArray("child")));
        }
        return nodes.length() == 0 ? 0 : deepest + 1;
    }

    private HttpHandler json(Answer answer) {
        return exchange -> {
            try {
                Map<String, String> query = new LinkedHashMap<>();
                String raw = exchange.getRequestURI().getRawQuery();
                for (String pair : raw == null ? new String[0] : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    }
                }
                Object body = answer.answer(exchange.getRequestURI().getPath(), query);
                send(exchange, body == null ? 404 : 200, "application/json; charset=utf-8",
                        String.valueOf(body == null ? new JSONObject().put("message", "not found") : body)
                                .getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        };
    }

    /** /uploads/NAME as it is, /resize/W/H/uploads/NAME scaled to W x H (W and H may read like 72.0). */
    private void image(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/");
        File file = new File(uploads, parts[parts.length - 1]);
        if (!file.isFile()) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        if (parts[1].equals("resize")) {
            int width = (int) Math.round(Double.parseDouble(parts[2]));
            int height = (int) Math.round(Double.parseDouble(parts[3]));
            BufferedImage resized = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D graphics = resized.createGraphics();
            graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            graphics.drawImage(ImageIO.read(file), 0, 0, width, height, null);
            graphics.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(resized, "png", out);
            bytes = out.toByteArray();
        }
        send(exchange, 200, "image/png", bytes);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
