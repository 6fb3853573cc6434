/*
 * Stand-in for the quiz web service (SAService.svc) that the app reads at R.string.wcf_address.
 * It serves the questions of a tab-separated data file, by default questions.tsv beside it:
 *   GET <base>GetRandomCategoryQuestionIds/<category>-<count>  up to count ids of that category
 *   GET <base>GetQuestionDetails/<id>                          that question's row
 * Both answer, like the real service, with a JSON string whose content is {"Table":[rows]}, sent
 * chunked, with no Content-Length.
 * Run from the project root: java stubs/quizservice/QuizService.java [port] [data file]
 */
package quizservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class QuizService {
    public static final int PORT = 8765;
    public static final String DATA = "stubs/quizservice/questions.tsv";

    /** Column names, from the data file's header line. */
    private final String[] columns;
    /** Rows by QuesId, in file order; each row holds the columns in header order. */
    public final Map<String, String[]> questions = new LinkedHashMap<>();
    private final HttpServer server;

    public QuizService(int port, Path data) throws IOException {
        List<String> lines = Files.readAllLines(data, StandardCharsets.UTF_8);
        columns = lines.get(0).split("\t");
        for (String line : lines.subList(1, lines.size())) {
            if (!line.isEmpty()) {
                String[] row = line.split("\t", -1);
                questions.put(row[0], row);
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        String method = path.length > 1 ? path[path.length - 2] : "";
        String argument = path.length > 1 ? path[path.length - 1] : "";
        List<String> rows = new ArrayList<>();
        if (method.equals("GetRandomCategoryQuestionIds") && argument.matches("\\d+-\\d+")) {
            String category = argument.substring(0, argument.indexOf('-'));
            int count = Integer.parseInt(argument.substring(argument.indexOf('-') + 1));
            List<String> ids = new ArrayList<>();
            for (String[] row : questions.values()) {
                if (row[column("category")].equals(category)) {
                    ids.add(row[0]);
                }
            }
            Collections.shuffle(ids);
            for (String id : ids.subList(0, Math.min(count, ids.size()))) {
                rows.add("{\"QuesId\":" + quote(id) + "}");
            }
        } else if (method.equals("GetQuestionDetails") && questions.containsKey(argument)) {
            String[] row = questions.get(argument);
            List<String> fields = new ArrayList<>();
            for (int i = 0; i < columns.length; i++) {
                fields.add(quote(columns[i]) + ":" + quote(row[i]));
            }
            rows.add("{" + String.join(",", fields) + "}");
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = quote("{\"Table\":[" + String.join(",", rows) + "]}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, 0);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public int column(String name) {
        for (int i = 0; i < columns.length; i++) {
            if (columns[i].equals(name)) {
                return i;
            }
        }
        throw new IllegalArgumentException("no column " + name);
    }

    /** A JSON string literal of s. */
    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        new QuizService(port, Paths.get(args.length > 1 ? args[1] : DATA));
        System.out.println("Quiz service stand-in on http://localhost:" + port + "/SAService.svc/");
    }
}
