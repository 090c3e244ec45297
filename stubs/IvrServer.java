/*
 * Stand-in for the IVR media server, which dials phones and cannot be had here: it takes the
 * call-back form that IVRCybercall posts and answers with a page holding a new transaction id,
 * so that IVRCybercall and JamCallMe can be run and tested. It dials nothing. Not part of Jam.
 *
 * Start: java stubs/IvrServer.java PORT   (port 0 takes a free port)
 *
 * A POST at any path with a non-empty a001MSG_attrPHONENUMBER gets 200 and the page; without
 * one, 400.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class IvrServer {

    static final AtomicInteger lastId = new AtomicInteger(1000);

    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/", IvrServer::handle);
        server.start();
        System.out.println("IVR media server stand-in on port " + server.getAddress().getPort());
    }

    static void handle(HttpExchange exchange) throws java.io.IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] nameValue = pair.split("=", 2);
            if (nameValue.length == 2) {
                fields.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8), URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
            }
        }
        String phone = fields.get("a001MSG_attrPHONENUMBER");
        int status = 400;
        String page = "<HTML><BODY>No phone number</BODY></HTML>";
        if ("POST".equals(exchange.getRequestMethod()) && phone != null && !phone.isEmpty()) {
            status = 200;
            page = "<HTML><BODY><FORM><INPUT TYPE=\"HIDDEN\" NAME=txtTranID value=" + lastId.incrementAndGet()
                    + ">Your call-back request is queued.</FORM></BODY></HTML>";
        }
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + fields + " -> " + status);
        byte[] reply = page.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html");
        exchange.sendResponseHeaders(status, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }
}
