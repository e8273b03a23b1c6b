// Stand-in for the MyMemory translation API (GET /get?q=&langpair=SRC|TGT), answering from a glossary.
package standin.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class MyMemoryServer extends GlossaryServer {
  public MyMemoryServer(Map<String, String> glossary) {
    super(glossary);
  }

  public static void main(String[] args) throws IOException {
    run(args, MyMemoryServer::new);
  }

  @Override
  protected String path() {
    return "/get";
  }

  @Override
  protected void handle(HttpExchange exchange) throws IOException {
    var query = new HashMap<String, String>();
    var rawQuery = exchange.getRequestURI().getRawQuery();
    for (var pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
      var parts = pair.split("=", 2);
      query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
          parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
    }
    var text = query.getOrDefault("q", "");
    var langpair = query.getOrDefault("langpair", "").split("\\|");
    if (text.isBlank()) {
      error(exchange, "NO QUERY SPECIFIED. EXAMPLE REQUEST: GET?Q=HELLO&LANGPAIR=EN|IT");
    } else if (langpair.length != 2 || langpair[0].isBlank() || langpair[1].isBlank()) {
      error(exchange, "INVALID LANGUAGE PAIR SPECIFIED. EXAMPLE: LANGPAIR=EN|IT USING 2 LETTER ISO OR RFC3066 LIKE ZH-CN. ALMOST ALL LANGUAGES SUPPORTED BUT SOME MAY HAVE NO CONTENT");
    } else {
      // The language pair is checked but not used, so every pair gets the same glossary answer;
      // match is fixed at 1.0, and the real reply's matches list is left out.
      reply(exchange, 200, new Response(new ResponseData(translate(text), 1.0), 200, ""));
    }
  }

  private static void error(HttpExchange exchange, String details) throws IOException {
    reply(exchange, 200, new Response(new ResponseData(details, 0), 403, details));
  }

  private record Response(ResponseData responseData, int responseStatus, String responseDetails) {
  }

  private record ResponseData(String translatedText, double match) {
  }
}
