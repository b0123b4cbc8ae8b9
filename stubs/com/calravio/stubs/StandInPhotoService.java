// Stand-in for the Facebook Graph and Instagram web APIs: not part of the app.
package com.calravio.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Serves the pictures in a folder on a loopback port: its subfolders are the Facebook albums
 * (GET /me/albums, /{album}/photos), all its pictures the Instagram recent media
 * (GET /v1/users/self/media/recent); photo URLs (/file/...) give the file's bytes.
 */
public class StandInPhotoService {

    final HttpServer server;
    final Path dir;

    public StandInPhotoService(File folder, int port) throws IOException {
        dir = folder.toPath();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The base address to put in FacebookAlbumActivity.graphUrl / InstagramActivity.apiUrl. */
    public String url() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    void handle(HttpExchange x) throws IOException {
        String p = x.getRequestURI().getPath();
        byte[] body;
        if (p.startsWith("/file/")) body = Files.readAllBytes(dir.resolve(p.substring(6)));
        else if (p.equals("/me/albums")) body = data(Files.list(dir).filter(Files::isDirectory),
                f -> "{\"id\":" + q(enc(name(f))) + ",\"name\":" + q(name(f)) + "}");
        else if (p.endsWith("/photos")) body = data(Files.list(dir.resolve(p.substring(1, p.length() - 7))),
                f -> "{\"id\":" + q(name(f)) + ",\"source\":" + q(link(f)) + "}");
        else if (p.equals("/v1/users/self/media/recent")) body = data(Files.walk(dir).filter(Files::isRegularFile),
                f -> "{\"images\":{\"standard_resolution\":{\"url\":" + q(link(f)) + "}}}");
        else body = null;
        x.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        try (OutputStream out = x.getResponseBody()) {
            if (body != null) out.write(body);
        }
    }

    interface Json { String of(Path f); }

    static byte[] data(Stream<Path> files, Json json) {
        return ("{\"data\":[" + files.sorted().map(json::of).collect(Collectors.joining(",")) + "]}").getBytes();
    }

    static String name(Path f) {
        return f.getFileName().toString();
    }

    String link(Path f) {
        return url() + enc("/file/" + dir.relativize(f).toString().replace(File.separatorChar, '/'));
    }

    /** The path with URL escapes (the server reads paths decoded). */
    static String enc(String path) {
        try {
            return new URI(null, null, path, null).toASCIIString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static String q(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** java StandInPhotoService.java FOLDER [PORT]: serves FOLDER until stopped. */
    public static void main(String[] args) throws IOException {
        StandInPhotoService s = new StandInPhotoService(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println(s.url());
    }
}
