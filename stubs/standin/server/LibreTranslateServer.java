// Stand-in for a LibreTranslate server (POST /translate with {q, source, target, format}), answering from a glossary.
package standin.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;

public final class LibreTranslateServer extends GlossaryServer {
  public LibreTranslateServer(Map<String, String> glossary) {
    super(glossary);
  }

  public static void main(String[] args) throws IOException {
    run(args, LibreTranslateServer::new);
  }

  @Override
  protected String path() {
    return "/translate";
  }

  @Override
  protected void handle(HttpExchange exchange) throws IOException {
    if (!"POST".equals(exchange.getRequestMethod())) {
      reply(exchange, 405, new Response(null, "Method Not Allowed"));
      return;
    }
    // Only a JSON body is read, and source, target and format never change the answer, unlike real
    // LibreTranslate.
    var request = GSON.fromJson(body(exchange), Request.class);
    var missing = request == null || isBlank(request.q()) ? "q"
        : isBlank(request.source()) ? "source"
        : isBlank(request.target()) ? "target"
        : null;
    if (missing != null) {
      reply(exchange, 400, new Response(null, "Invalid request: missing " + missing + " parameter"));
    } else {
      reply(exchange, 200, new Response(translate(request.q()), null));
    }
  }

  private static boolean isBlank(String value) {
    return value == null || value.isBlank();
  }

  private record Request(String q, String source, String target, String format) {
  }

  private record Response(String translatedText, String error) {
  }
}
