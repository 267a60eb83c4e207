// Stand-in for the app's question server (results.php and insert.php), which can't be had here.
package questionserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * GET /biblequiz/results.php serves {"Level1":[...],...,"Level15":[...]}; POST /biblequiz/insert.php
 * adds a question. The data file holds one question object per line, in the shape render() writes.
 */
public final class QuestionServer {
    private static final int LEVELS = 15;
    private static final Pattern ENTRY = Pattern.compile("\\s*(\\{\"ID\":(\\d+),.*\"Level\":(\\d+)\\}),?\\s*");
    private static final String TEXT = "text/plain; charset=utf-8";
    private static final String[] FIELDS = {"question", "correct", "error1", "error2", "error3", "reference", "level"};

    private final HttpServer server;
    private final Path dataFile;
    private final List<List<String>> levels = new ArrayList<>();
    private int maxId;

    private QuestionServer(int port, Path dataFile) throws IOException {
        this.dataFile = dataFile;
        for (int i = 0; i < LEVELS; i++) {
            levels.add(new ArrayList<>());
        }
        for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
            Matcher m = ENTRY.matcher(line);
            int level = m.matches() ? Integer.parseInt(m.group(3)) : 0;
            if (level >= 1 && level <= LEVELS) {
                levels.get(level - 1).add(m.group(1));
                maxId = Math.max(maxId, Integer.parseInt(m.group(2)));
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    /** Starts serving dataFile on 127.0.0.1; port 0 picks a free port. */
    public static QuestionServer start(int port, Path dataFile) {
        try {
            QuestionServer qs = new QuestionServer(port, dataFile);
            qs.server.start();
            return qs;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) {
        if (args.length < 1) {
            System.err.println("usage: QuestionServer PORT [DATA_FILE]");
            System.exit(2);
        }
        Path file = Path.of(args.length > 1 ? args[1] : "stubs/java/questionserver/questions.json");
        QuestionServer qs = start(Integer.parseInt(args[0]), file);
        System.out.println("Question server on http://127.0.0.1:" + qs.port() + "/biblequiz/results.php");
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            String allowed = path.equals("/biblequiz/results.php") ? "GET"
                    : path.equals("/biblequiz/insert.php") ? "POST" : null;
            if (allowed == null) {
                reply(ex, 404, TEXT, "Not Found\n");
            } else if (!ex.getRequestMethod().equals(allowed)) {
                ex.getResponseHeaders().set("Allow", allowed);
                reply(ex, 405, TEXT, "Method Not Allowed\n");
            } else if (allowed.equals("GET")) {
                reply(ex, 200, "application/json; charset=utf-8", render());
            } else {
                int status = insert(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                reply(ex, status, TEXT, status == 200 ? "OK\n" : "Error\n");
            }
        }
    }

    private static void reply(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    /** Adds the form's question and saves the file; returns the HTTP status. */
    private synchronized int insert(String body) {
        Map<String, String> form = new HashMap<>();
        try {
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        } catch (IllegalArgumentException e) {
            return 400; // a malformed %-escape
        }
        for (String field : FIELDS) {
            if (form.getOrDefault(field, "").isBlank()) {
                return 400;
            }
        }
        String levelText = form.get("level").trim();
        int level = levelText.matches("\\d{1,2}") ? Integer.parseInt(levelText) : 0;
        if (level < 1 || level > LEVELS) {
            return 400;
        }
        String entry = "{\"ID\":" + (maxId + 1) + ",\"Question\":" + quote(form.get("question"))
                + ",\"Ans1\":" + quote(form.get("correct")) + ",\"Ans2\":" + quote(form.get("error1"))
                + ",\"Ans3\":" + quote(form.get("error2")) + ",\"Ans4\":" + quote(form.get("error3"))
                + ",\"Ref\":" + quote(form.get("reference")) + ",\"Level\":" + level + "}";
        List<String> list = levels.get(level - 1);
        list.add(entry);
        try {
            Path tmp = Files.createTempFile(dataFile.toAbsolutePath().getParent(), "questions", ".tmp");
            Files.writeString(tmp, render(), StandardCharsets.UTF_8);
            Files.move(tmp, dataFile, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            list.remove(list.size() - 1);
            return 500;
        }
        maxId++;
        return 200;
    }

    /** The whole data set as JSON, one question per line; this is also the data file's format. */
    private synchronized String render() {
        StringBuilder sb = new StringBuilder("{\n");
        for (int i = 1; i <= LEVELS; i++) {
            sb.append("\"Level").append(i).append("\":[\n");
            sb.append(String.join(",\n", levels.get(i - 1)));
            sb.append(i < LEVELS ? "\n],\n" : "\n]\n");
        }
        return sb.append("}\n").toString();
    }

    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }
}
