// Stand-in for the mailer that RecoveryMailSendingTask posts to: writes each message as a file in an outbox folder, on 127.0.0.1 only.
// Run: java stubs/MailServer.java <port> <outboxdir>. It takes the form fields email, passcode, name and appname,
// writes <outboxdir>/mail-<millis>-<n>.eml and answers "Message has been sent"; a missing or malformed address gets "Invalid address".
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class MailServer {

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        Path outbox = Files.createDirectories(Paths.get(args[1]));
        AtomicInteger count = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            // A form sent without a charset is ISO-8859-1, as Apache HttpClient's UrlEncodedFormEntity sends it.
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            String charset = type.contains("charset=") ? type.substring(type.indexOf("charset=") + 8).trim() : "ISO-8859-1";
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1).split("&")) {
                String[] field = pair.split("=", 2);
                if (field.length == 2)
                    form.put(URLDecoder.decode(field[0], charset), URLDecoder.decode(field[1], charset));
            }
            String to = form.get("email");
            String answer;
            int status;
            if (to == null || !to.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                status = 400;
                answer = "Invalid address";
            } else {
                String appName = form.get("appname");
                String mail = "To: " + to + "\n"
                        + "Subject: " + appName + " passcode recovery\n"
                        + "Content-Type: text/plain; charset=UTF-8\n"
                        + "\n"
                        + form.get("name") + ",\n"
                        + "\n"
                        + "your " + appName + " passcode is: " + form.get("passcode") + "\n";
                Path file = outbox.resolve("mail-" + System.currentTimeMillis() + "-" + count.incrementAndGet() + ".eml");
                Files.write(file, mail.getBytes(StandardCharsets.UTF_8));
                status = 200;
                answer = "Message has been sent";
                System.out.println("Wrote " + file);
            }
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.out.println("Mailer stand-in on http://127.0.0.1:" + port + ", outbox " + outbox.toAbsolutePath());
    }
}
