/*
 * Stand-in for the SDK server (a game's server is not rebuilt here). Run it on its own:
 *     java stubs/server/SdkServer.java [port]     (default 8480, the app's sdk_server_url)
 * from the project's root; the ad config it answers is the data file beside it, ad-config.json.
 * It answers the app's JSON POSTs in the form the app reads: {"meta":{"errCode":..,"errMsg":..},"data":..}.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SdkServer {
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8480;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/sdk/log/report", ex -> {
            String body = read(ex);
            int logs = count(body, "\"logId\"");
            System.out.println("log upload: " + logs + " logs from " + field(body, "distinctId"));
            answer(ex, 0, "ok", "{\"received\":" + logs + "}");
        });
        server.createContext("/sdk/realname/verify", ex -> {
            String body = read(ex);
            String name = field(body, "name").trim();
            String idCard = field(body, "idCard");
            boolean ok = !name.isEmpty() && idCard.matches("\\d{17}[\\dX]") && !field(body, "uniqueId").isEmpty();
            System.out.println("real-name verification of " + name + ": " + (ok ? "passed" : "refused"));
            answer(ex, ok ? 0 : 1, ok ? "ok" : "name and ID number do not match", ok ? "\"verified\"" : "null");
        });
        server.createContext("/sdk/ad/config", ex -> {
            read(ex);
            answer(ex, 0, "ok", Files.readString(Path.of("stubs/server/ad-config.json")));
        });
        server.start();
        System.out.println("SdkServer listening on http://localhost:" + server.getAddress().getPort());
    }

    static String read(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    static int count(String body, String what) {
        int n = 0;
        for (int i = body.indexOf(what); i >= 0; i = body.indexOf(what, i + 1)) {
            n++;
        }
        return n;
    }

    /** A top-level string field of a flat JSON body, or "" when it is missing. */
    static String field(String body, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(body);
        return m.find() ? m.group(1) : "";
    }

    static void answer(HttpExchange ex, int errCode, String errMsg, String data) throws IOException {
        byte[] out = ("{\"meta\":{\"errCode\":" + errCode + ",\"errMsg\":\"" + errMsg + "\"},\"data\":" + data + "}")
                .getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
