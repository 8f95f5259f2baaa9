/*
 * Stand-in for the story service's API, served from a folder on the JDK's HttpServer. Each
 * sub-folder is an account: profile.png and its stories (.jpg and .png photos, .mp4 videos).
 * Any password that is not empty signs an account in.
 * Run alone: java stubs/story-service/StoryService.java PORT FOLDER
 */
package storyservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class StoryService {
    private final File folder;
    private final Map<String, String> sessions = new ConcurrentHashMap<>();

    private StoryService(File folder) {
        this.folder = folder;
    }

    /** Serves the accounts of folder on localhost; port 0 takes a free port. */
    public static HttpServer start(int port, File folder) throws IOException {
        StoryService service = new StoryService(folder);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/accounts/login/", service::login);
        server.createContext("/feed/reels_tray/", service::tray);
        server.createContext("/users/", service::story);
        server.createContext("/media/", service::media);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Story service on http://localhost:" + server.getAddress().getPort() + "/");
    }

    private void login(HttpExchange exchange) throws IOException {
        String form = "&" + new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
        String username = URLDecoder.decode(form.replaceAll(".*&username=([^&]*).*|.*", "$1"), "UTF-8");
        if (account(username) == null || !form.matches(".*&password=[^&]+.*")) {
            send(exchange, 400, "{\"message\": \"The username or password is incorrect.\"}");
            return;
        }
        String session = UUID.randomUUID().toString();
        sessions.put(session, username);
        send(exchange, 200, "{\"sessionid\": \"" + session + "\"}");
    }

    /** The accounts other than the signed-in one that have stories. */
    private void tray(HttpExchange exchange) throws IOException {
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        String user = sessions.get(cookie == null ? "" : cookie.replaceAll(".*sessionid=([^;]*).*|.*", "$1"));
        if (user == null) {
            send(exchange, 403, "{\"message\": \"Login required\"}");
            return;
        }
        List<String> tray = new ArrayList<>();
        File[] accounts = folder.listFiles(File::isDirectory);
        Arrays.sort(accounts);
        for (File account : accounts) {
            if (!account.getName().equals(user) && stories(account).length > 0) {
                tray.add(user(account) + ", \"profile_pic_url\": " + url(exchange, account, "profile.png") + "}");
            }
        }
        send(exchange, 200, "{\"tray\": [" + String.join(", ", tray) + "]}");
    }

    /** users/USERNAME/story/: one account's stories; a video's picture is the profile picture. */
    private void story(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        File account = path.length == 4 && path[3].equals("story") ? account(path[2]) : null;
        if (account == null) {
            send(exchange, 404, "{\"message\": \"User not found\"}");
            return;
        }
        List<String> items = new ArrayList<>();
        for (String story : stories(account)) {
            items.add(story.endsWith(".mp4")
                    ? "{\"image_url\": " + url(exchange, account, "profile.png") + ", \"video_url\": " + url(exchange, account, story) + "}"
                    : "{\"image_url\": " + url(exchange, account, story) + "}");
        }
        send(exchange, 200, user(account) + ", \"items\": [" + String.join(", ", items) + "]}");
    }

    /** media/USERNAME/FILE: the file's bytes. */
    private void media(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        File account = path.length == 4 && !path[3].startsWith(".") ? account(path[2]) : null;
        File file = account == null ? null : new File(account, path[3]);
        if (file == null || !file.isFile()) {
            send(exchange, 404, "{\"message\": \"Not found\"}");
            return;
        }
        String type = path[3].endsWith(".mp4") ? "video/mp4" : path[3].endsWith(".png") ? "image/png" : "image/jpeg";
        exchange.getResponseHeaders().set("Content-Type", type);
        send(exchange, 200, Files.readAllBytes(file.toPath()));
    }

    private File account(String username) {
        File account = new File(folder, username);
        return username.matches("\\w[\\w.]*") && account.isDirectory() ? account : null;
    }

    /**
     * The pk comes from the folder name, as the low 16 bits of its hashCode (0 to 65535), rather
     * than being an id the public service assigns to the account.
     */
    private static String user(File account) {
        return "{\"pk\": " + (account.getName().hashCode() & 0xffff) + ", \"username\": \"" + account.getName() + "\"";
    }

    private static String[] stories(File account) {
        String[] stories = account.list((dir, name) -> !name.startsWith("profile.") && name.matches(".+\\.(jpg|png|mp4)"));
        Arrays.sort(stories);
        return stories;
    }

    private static String url(HttpExchange exchange, File account, String file) {
        return "\"http://" + exchange.getRequestHeaders().getFirst("Host") + "/media/" + account.getName() + "/" + file + "\"";
    }

    private static void send(HttpExchange exchange, int code, String json) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        send(exchange, code, json.getBytes("UTF-8"));
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
