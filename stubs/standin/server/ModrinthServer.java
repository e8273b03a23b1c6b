// Stand-in for Modrinth's API v2 (api.modrinth.com/v2: search, project versions, version by id) and its file host (cdn.modrinth.com), answering from the projects handed to it.
package standin.server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

public final class ModrinthServer {
  private static final Gson GSON = new Gson();
  private static final Type STRINGS = new TypeToken<List<String>>() { }.getType();
  private static final Type FACETS = new TypeToken<List<List<String>>>() { }.getType();

  /** A project as Modrinth lists it (type "mod" or "resourcepack"); icon may be null. */
  public record Project(String id, String slug, String type, String title, String description, String author,
      long downloads, long follows, List<String> categories, byte[] icon) {
  }

  /** One version of a project with its one file; datePublished is an ISO-8601 instant such as 2025-01-01T00:00:00Z. */
  public record Version(String id, String projectId, String name, String versionNumber, String versionType,
      String datePublished, List<String> loaders, List<String> gameVersions, String fileName, byte[] file,
      List<Dependency> dependencies) {
  }

  /** dependencyType is Modrinth's: required, optional, incompatible or embedded. */
  public record Dependency(String projectId, String versionId, String dependencyType) {
  }

  private final Map<String, Project> projects = Collections.synchronizedMap(new LinkedHashMap<>());
  private final Map<String, Version> versions = Collections.synchronizedMap(new LinkedHashMap<>());
  private HttpServer server;
  private String host;

  public void addProject(Project project) {
    projects.put(project.id(), project);
  }

  public void addVersion(Version version) {
    versions.put(version.id(), version);
  }

  /** Starts on 127.0.0.1 (port 0 picks a free one) and returns the API base, e.g. http://127.0.0.1:5000/v2. */
  public String start(int port) throws IOException {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    host = "http://127.0.0.1:" + server.getAddress().getPort();
    server.createContext("/", exchange -> {
      try (exchange) {
        handle(exchange);
      }
    });
    server.start();
    return host + "/v2";
  }

  public void stop() {
    server.stop(0);
  }

  private void handle(HttpExchange exchange) throws IOException {
    URI uri = exchange.getRequestURI();
    Map<String, String> query = query(uri);
    String[] path = uri.getPath().substring(1).split("/");
    if (path.length == 2 && path[0].equals("v2") && path[1].equals("search")) {
      reply(exchange, 200, search(query));
    } else if (path.length == 4 && path[0].equals("v2") && path[1].equals("project") && path[3].equals("version")
        && project(path[2]) != null) {
      reply(exchange, 200, projectVersions(project(path[2]), query));
    } else if (path.length == 3 && path[0].equals("v2") && path[1].equals("version") && versions.containsKey(path[2])) {
      reply(exchange, 200, version(versions.get(path[2])));
    } else if (path.length == 5 && path[0].equals("data") && path[2].equals("versions") && versions.containsKey(path[3])) {
      // The project segment and the file name in the path are ignored here, so any name under a
      // known version id gets that version's file; the real file host serves only the exact stored
      // path.
      send(exchange, versions.get(path[3]).file());
    } else if (path.length == 3 && path[0].equals("data") && path[2].equals("icon") && project(path[1]) != null
        && project(path[1]).icon() != null) {
      send(exchange, project(path[1]).icon());
    } else {
      reply(exchange, 404, Map.of("error", "not_found", "description", "the requested route does not exist"));
    }
  }

  private Map<String, Object> search(Map<String, String> query) {
    String text = query.getOrDefault("query", "").trim().toLowerCase(Locale.ROOT);
    String[] words = text.isEmpty() ? new String[0] : text.split("\\s+");
    List<List<String>> facets = query.containsKey("facets") ? GSON.fromJson(query.get("facets"), FACETS) : List.of();
    int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
    int limit = Math.min(100, Integer.parseInt(query.getOrDefault("limit", "10")));
    List<Project> found = List.copyOf(projects.values()).stream()
        .filter(project -> score(project, words) >= 0)
        .filter(project -> facets.stream().allMatch(group -> group.stream().anyMatch(facet -> matches(project, facet))))
        .sorted(order(query.getOrDefault("index", "relevance"), words))
        .toList();
    return Map.of(
        "hits", found.stream().skip(offset).limit(limit).map(this::hit).toList(),
        "offset", offset,
        "limit", limit,
        "total_hits", found.size());
  }

  /** Every word must appear; a word in the title counts most, then the slug, then the description or author. */
  private static int score(Project project, String[] words) {
    int score = 0;
    for (String word : words) {
      if (project.title().toLowerCase(Locale.ROOT).contains(word)) {
        score += 3;
      } else if (project.slug().toLowerCase(Locale.ROOT).contains(word)) {
        score += 2;
      } else if ((project.description() + " " + project.author()).toLowerCase(Locale.ROOT).contains(word)) {
        score += 1;
      } else {
        return -1;
      }
    }
    return score;
  }

  private boolean matches(Project project, String facet) {
    int separator = facet.indexOf(':');
    String value = facet.substring(separator + 1);
    // Only the "key:value" form of project_type, categories and versions is understood here; any
    // other facet, including Modrinth's other fields and its !=, <, > operators, matches nothing,
    // so it empties the search.
    return switch (facet.substring(0, Math.max(0, separator))) {
      case "project_type" -> project.type().equals(value);
      case "categories" -> categories(project).contains(value);
      case "versions" -> versionsOf(project).anyMatch(version -> version.gameVersions().contains(value));
      default -> false;
    };
  }

  private Comparator<Project> order(String index, String[] words) {
    Comparator<Project> byDownloads = Comparator.comparingLong(Project::downloads).reversed();
    return switch (index) {
      case "downloads" -> byDownloads;
      case "follows" -> Comparator.comparingLong(Project::follows).reversed();
      case "newest" -> Comparator.comparing(this::created).reversed();
      case "updated" -> Comparator.comparing(this::modified).reversed();
      // Relevance here is the summed word score, then downloads, not the ranking of Modrinth's
      // full-text search engine.
      default -> Comparator.<Project>comparingInt(project -> score(project, words)).reversed().thenComparing(byDownloads);
    };
  }

  /**
   * Real search hits also carry fields such as license, client_side, server_side, color and
   * gallery, which are left out here.
   */
  private Map<String, Object> hit(Project project) {
    Map<String, Object> hit = new LinkedHashMap<>();
    hit.put("project_id", project.id());
    hit.put("project_type", project.type());
    hit.put("slug", project.slug());
    hit.put("author", project.author());
    hit.put("title", project.title());
    hit.put("description", project.description());
    hit.put("categories", categories(project));
    hit.put("display_categories", categories(project));
    hit.put("versions", versionsOf(project).flatMap(version -> version.gameVersions().stream()).distinct().toList());
    hit.put("downloads", project.downloads());
    hit.put("follows", project.follows());
    hit.put("icon_url", project.icon() == null ? null : host + "/data/" + project.id() + "/icon");
    hit.put("date_created", created(project));
    hit.put("date_modified", modified(project));
    return hit;
  }

  private List<Map<String, Object>> projectVersions(Project project, Map<String, String> query) {
    // The real endpoint also takes a featured filter, which is ignored here.
    List<String> loaders = query.containsKey("loaders") ? GSON.fromJson(query.get("loaders"), STRINGS) : null;
    List<String> gameVersions = query.containsKey("game_versions") ? GSON.fromJson(query.get("game_versions"), STRINGS) : null;
    return versionsOf(project)
        .filter(version -> loaders == null || version.loaders().stream().anyMatch(loaders::contains))
        .filter(version -> gameVersions == null || version.gameVersions().stream().anyMatch(gameVersions::contains))
        .sorted(Comparator.comparing(Version::datePublished).reversed())
        .map(this::version)
        .toList();
  }

  private Map<String, Object> version(Version version) {
    Map<String, Object> json = new LinkedHashMap<>();
    json.put("id", version.id());
    json.put("project_id", version.projectId());
    json.put("name", version.name());
    json.put("version_number", version.versionNumber());
    json.put("version_type", version.versionType());
    json.put("date_published", version.datePublished());
    json.put("loaders", version.loaders());
    json.put("game_versions", version.gameVersions());
    json.put("files", List.of(Map.of(
        "url", host + "/data/" + version.projectId() + "/versions/" + version.id() + "/"
            + URLEncoder.encode(version.fileName(), StandardCharsets.UTF_8).replace("+", "%20"),
        "filename", version.fileName(),
        "primary", true,
        "size", version.file().length,
        "hashes", Map.of("sha1", hash("SHA-1", version.file()), "sha512", hash("SHA-512", version.file())))));
    List<Map<String, Object>> dependencies = new ArrayList<>();
    for (Dependency dependency : version.dependencies()) {
      Map<String, Object> entry = new HashMap<>();
      entry.put("project_id", dependency.projectId());
      entry.put("version_id", dependency.versionId());
      entry.put("dependency_type", dependency.dependencyType());
      dependencies.add(entry);
    }
    json.put("dependencies", dependencies);
    return json;
  }

  private Project project(String idOrSlug) {
    return List.copyOf(projects.values()).stream()
        .filter(project -> project.id().equals(idOrSlug) || project.slug().equals(idOrSlug))
        .findFirst().orElse(null);
  }

  private Stream<Version> versionsOf(Project project) {
    return List.copyOf(versions.values()).stream().filter(version -> version.projectId().equals(project.id()));
  }

  /** Modrinth lists a project's loaders among its categories. */
  private List<String> categories(Project project) {
    return Stream.concat(project.categories().stream(), versionsOf(project).flatMap(version -> version.loaders().stream()))
        .distinct().toList();
  }

  /**
   * Creation and modification dates are taken from the earliest and latest version here, or an
   * empty string when a project has no versions; real Modrinth stores both dates on the project
   * itself.
   */
  private String created(Project project) {
    return versionsOf(project).map(Version::datePublished).min(Comparator.naturalOrder()).orElse("");
  }

  private String modified(Project project) {
    return versionsOf(project).map(Version::datePublished).max(Comparator.naturalOrder()).orElse("");
  }

  private static String hash(String algorithm, byte[] bytes) {
    try {
      return HexFormat.of().formatHex(MessageDigest.getInstance(algorithm).digest(bytes));
    } catch (NoSuchAlgorithmException exception) {
      throw new IllegalStateException(exception);
    }
  }

  private static Map<String, String> query(URI uri) {
    Map<String, String> query = new HashMap<>();
    if (uri.getRawQuery() != null) {
      for (String pair : uri.getRawQuery().split("&")) {
        int separator = pair.indexOf('=');
        if (separator > 0) {
          query.put(URLDecoder.decode(pair.substring(0, separator), StandardCharsets.UTF_8),
              URLDecoder.decode(pair.substring(separator + 1), StandardCharsets.UTF_8));
        }
      }
    }
    return query;
  }

  private static void reply(HttpExchange exchange, int status, Object body) throws IOException {
    exchange.getResponseHeaders().set("Content-Type", "application/json");
    byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
    exchange.sendResponseHeaders(status, bytes.length);
    exchange.getResponseBody().write(bytes);
  }

  private static void send(HttpExchange exchange, byte[] bytes) throws IOException {
    exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
    exchange.getResponseBody().write(bytes);
  }

  /**
   * main(port, file...): serves each .jar given as a Fabric mod and each .zip as a resource pack, one release each for
   * Minecraft 1.21.11; with no files, an example library, a mod that requires it and a resource pack. Prints the API base.
   */
  public static void main(String[] args) throws IOException {
    ModrinthServer server = new ModrinthServer();
    List<Path> files = Stream.of(args).skip(1).map(Path::of).toList();
    if (files.isEmpty()) {
      server.release("lib0001", "example-lib", "mod", List.of("library"), "example-lib-1.0.0.jar",
          "example library".getBytes(StandardCharsets.UTF_8), 1200, List.of(), Color.GRAY);
      server.release("mod00001", "example-mod", "mod", List.of("utility"), "example-mod-1.0.0.jar",
          "example mod".getBytes(StandardCharsets.UTF_8), 5400, List.of(new Dependency("lib0001", null, "required")), Color.GREEN);
      server.release("pack0001", "example-pack", "resourcepack", List.of("16x", "simplistic"), "example-pack-1.0.0.zip",
          "example pack".getBytes(StandardCharsets.UTF_8), 800, List.of(), Color.BLUE);
    }
    for (int i = 0; i < files.size(); i++) {
      String name = files.get(i).getFileName().toString();
      String slug = name.replaceFirst("\\.[^.]*$", "").toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9-]", "-");
      boolean pack = name.toLowerCase(Locale.ROOT).endsWith(".zip");
      server.release("file" + i, slug, pack ? "resourcepack" : "mod", List.of(pack ? "16x" : "utility"), name,
          Files.readAllBytes(files.get(i)), 100L * (files.size() - i), List.of(), Color.ORANGE);
    }
    System.out.println(server.start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
  }

  private void release(String id, String slug, String type, List<String> categories, String fileName, byte[] file,
      long downloads, List<Dependency> dependencies, Color color) throws IOException {
    BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
    var graphics = image.createGraphics();
    graphics.setColor(color);
    graphics.fillRect(0, 0, 64, 64);
    graphics.dispose();
    ByteArrayOutputStream icon = new ByteArrayOutputStream();
    ImageIO.write(image, "png", icon);
    addProject(new Project(id, slug, type, slug, "The " + slug + " " + type + ".", "standin", downloads, downloads / 10,
        categories, icon.toByteArray()));
    addVersion(new Version(id + "-v1", id, slug + " 1.0.0", "1.0.0", "release", "2025-12-09T12:00:00Z",
        List.of(type.equals("mod") ? "fabric" : "minecraft"), List.of("1.21.11"), fileName, file, dependencies));
  }
}
