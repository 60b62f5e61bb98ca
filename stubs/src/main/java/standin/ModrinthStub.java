// Stand-in server host: the Modrinth API's version list, served on this machine.
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public final class ModrinthStub {
    private ModrinthStub() {
    }

    /** Arguments: port (0 picks a free one), project id, JSON file. */
    public static void main(String[] args) throws IOException {
        HttpServer http = start(Integer.parseInt(args[0]), args[1], Path.of(args[2]));
        System.out.println("[Modrinth] serving http://" + http.getAddress().getHostString() + ":"
                + http.getAddress().getPort() + "/v2/project/" + args[1] + "/version");
    }

    /** GET /v2/project/<projectId>/version answers the file's JSON (read on each request); anything else 404. */
    public static HttpServer start(int port, String projectId, Path json) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", exchange -> {
            if (exchange.getRequestMethod().equals("GET")
                    && exchange.getRequestURI().getPath().equals("/v2/project/" + projectId + "/version")) {
                byte[] body = Files.readAllBytes(json);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        http.start();
        return http;
    }
}
