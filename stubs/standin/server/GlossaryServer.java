// Shared base of the stand-ins for the translation services (MyMemory, LibreTranslate, OpenAI): a local HTTP server that translates word by word with a glossary.
package standin.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Pattern;

public abstract class GlossaryServer {
  protected static final Gson GSON = new Gson();
  private static final Pattern WORD = Pattern.compile("[\\p{L}\\p{N}']+");

  private final Map<String, String> glossary = new HashMap<>();
  private HttpServer server;

  protected GlossaryServer(Map<String, String> glossary) {
    glossary.forEach((word, translation) -> this.glossary.put(word.toLowerCase(Locale.ROOT), translation));
  }

  /** The path the service answers on, e.g. /get. */
  protected abstract String path();

  protected abstract void handle(HttpExchange exchange) throws IOException;

  /** Starts on 127.0.0.1 (port 0 picks a free one) and returns the base URL, e.g. http://127.0.0.1:5000. */
  public String start(int port) throws IOException {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext(path(), exchange -> {
      try (exchange) {
        handle(exchange);
      }
    });
    server.start();
    return "http://127.0.0.1:" + server.getAddress().getPort();
  }

  public void stop() {
    server.stop(0);
  }

  protected String translate(String text) {
    // Words not in the glossary come back unchanged, unlike the real services, which translate
    // whole sentences.
    return WORD.matcher(text).replaceAll(match ->
        java.util.regex.Matcher.quoteReplacement(glossary.getOrDefault(match.group().toLowerCase(Locale.ROOT), match.group())));
  }

  protected static String body(HttpExchange exchange) throws IOException {
    return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
  }

  protected static void reply(HttpExchange exchange, int status, Object body) throws IOException {
    var bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json");
    exchange.sendResponseHeaders(status, bytes.length);
    exchange.getResponseBody().write(bytes);
  }

  /** main(port, glossaryFile): reads `word=translation` lines, starts the server and prints its endpoint. */
  protected static void run(String[] args, Function<Map<String, String>, GlossaryServer> factory) throws IOException {
    var glossary = new HashMap<String, String>();
    for (var line : Files.readAllLines(Path.of(args[1]), StandardCharsets.UTF_8)) {
      var separator = line.indexOf('=');
      if (separator > 0) {
        glossary.put(line.substring(0, separator).trim(), line.substring(separator + 1).trim());
      }
    }
    var server = factory.apply(glossary);
    System.out.println(server.start(Integer.parseInt(args[0])) + server.path());
  }
}
