// Stand-in for Vimeo's player config service and its file host, which can't be reached here.
// An HTTPS server on 127.0.0.1:443 for player.vimeo.com (certificate and hosts file: target/tls, made by the build).
// GET /video/<id>/config lists the videos <folder>/<id>/<quality>.mp4 as progressive files; /files/<id>/<name> serves them.
// Run: java stubs/VimeoStandIn.java <folder>
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class VimeoStandIn {

    public static HttpsServer start(File folder, File keyStore, char[] password) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/video/", exchange -> config(exchange, folder));
        server.createContext("/files/", exchange -> {
            File file = new File(folder, exchange.getRequestURI().getPath().substring("/files/".length()));
            if (!file.isFile()) {
                send(exchange, 404, new byte[0]);
                return;
            }
            exchange.sendResponseHeaders(200, file.length());
            try (OutputStream out = exchange.getResponseBody()) {
                Files.copy(file.toPath(), out);
            }
        });
        server.start();
        return server;
    }

    private static void config(HttpExchange exchange, File folder) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/"); // "", "video", id, "config"
        File[] videos = path.length == 4 && path[3].equals("config")
                ? new File(folder, path[2]).listFiles((dir, name) -> name.endsWith(".mp4")) : null;
        if (videos == null || videos.length == 0) {
            send(exchange, 404, new byte[0]);
            return;
        }
        Arrays.sort(videos);
        StringBuilder progressive = new StringBuilder();
        for (File video : videos) {
            String quality = video.getName().replace(".mp4", "");
            int height = Integer.parseInt(quality.replaceAll("\\D", ""));
            progressive.append(progressive.length() == 0 ? "" : ",")
                    .append("{\"profile\":\"").append(height).append("p-mp4\",\"width\":").append(height * 16 / 9)
                    .append(",\"height\":").append(height).append(",\"quality\":\"").append(quality)
                    .append("\",\"url\":\"https://player.vimeo.com/files/").append(path[2]).append('/').append(video.getName()).append("\"}");
        }
        send(exchange, 200, ("{\"request\":{\"files\":{\"progressive\":[" + progressive + "]}}}").getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    public static void main(String[] args) throws Exception {
        start(new File(args[0]), new File(System.getProperty("keystore", "target/tls/vimeo.p12")), "changeit".toCharArray());
        System.out.println("Vimeo stand-in: https://player.vimeo.com on 127.0.0.1:443, videos from " + args[0]);
    }
}
