// Stand-in for OpenAI's Responses API (POST /v1/responses with a bearer key), answering from a glossary.
package standin.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public final class OpenAIServer extends GlossaryServer {
  public OpenAIServer(Map<String, String> glossary) {
    super(glossary);
  }

  public static void main(String[] args) throws IOException {
    run(args, OpenAIServer::new);
  }

  @Override
  protected String path() {
    return "/v1/responses";
  }

  @Override
  protected void handle(HttpExchange exchange) throws IOException {
    var authorization = exchange.getRequestHeaders().getFirst("Authorization");
    // Any non-blank key passes, unlike the real API, which rejects unknown keys.
    if (authorization == null || !authorization.startsWith("Bearer ") || authorization.substring(7).isBlank()) {
      reply(exchange, 401, new ErrorResponse(new Error(
          "You didn't provide an API key. You need to provide your API key in an Authorization header using Bearer auth (i.e. Authorization: Bearer YOUR_KEY).",
          "invalid_request_error")));
      return;
    }
    var request = GSON.fromJson(body(exchange), Request.class);
    var missing = request == null || request.model() == null ? "model" : request.input() == null ? "input" : null;
    if (missing != null) {
      reply(exchange, 400, new ErrorResponse(new Error(
          "Missing required parameter: '" + missing + "'.", "invalid_request_error")));
      return;
    }
    // Instructions are ignored, and input must be a plain string here, where the real API also
    // accepts a list of input items.
    var content = new Content("output_text", translate(request.input()));
    var message = new OutputItem("message", "assistant", "completed", List.of(content));
    reply(exchange, 200, new Response("response", "completed", request.model(), List.of(message)));
  }

  private record Request(String model, String instructions, String input) {
  }

  private record Response(String object, String status, String model, List<OutputItem> output) {
  }

  private record OutputItem(String type, String role, String status, List<Content> content) {
  }

  private record Content(String type, String text) {
  }

  private record ErrorResponse(Error error) {
  }

  private record Error(String message, String type) {
  }
}
