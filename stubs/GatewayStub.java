import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the carrier's WAP gateway and the activation (billing) server behind it, which
 * cannot be had here. A plain HTTP server on loopback, JDK only: it answers every request with an
 * activation answer code in its body, 202 (not enough balance: unpaid) unless a test's own call to
 * answer() sets another code. It keeps the X-Online-Host and path of the last request.
 *
 * java -cp target/test-classes GatewayStub PORT
 */
public class GatewayStub {

    private static volatile String code = "202";
    static volatile String lastHost;
    static volatile String lastPath;

    /** For tests only: the answer code for the requests that follow. */
    static void answer(String answerCode) {
        code = answerCode;
    }

    static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            lastHost = exchange.getRequestHeaders().getFirst("X-Online-Host");
            lastPath = exchange.getRequestURI().toString();
            byte[] body = code.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
    }
}
