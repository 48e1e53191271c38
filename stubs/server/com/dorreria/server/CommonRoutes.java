// Part of the API server stand-in: cities and file upload.
package com.dorreria.server;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

final class CommonRoutes {
    static void register(MallServer server) {
        server.route("/api/Common/GetCity", r -> server.table("cities"));
        Path uploads;
        try {
            uploads = Files.createTempDirectory("mall-uploads");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // A multipart form with a text field `key` and a file part `file`; answers the stored file's URL.
        server.route("/api/Common/UploadFile", r -> {
            byte[] file = filePart(r.raw, r.exchange.getRequestHeaders().getFirst("Content-Type"));
            if (file == null) throw new MallServer.ApiError("400", "没有文件");
            String name = System.nanoTime() + ".jpg";
            try {
                Files.write(uploads.resolve(name), file);
            } catch (IOException e) {
                throw new MallServer.ApiError("500", "保存失败");
            }
            return server.url() + "/upload/" + name;
        });
        server.http().createContext("/upload/", exchange -> {
            Path file = uploads.resolve(exchange.getRequestURI().getPath().substring("/upload/".length()));
            byte[] out = Files.exists(file) ? Files.readAllBytes(file) : new byte[0];
            exchange.sendResponseHeaders(out.length == 0 ? 404 : 200, out.length == 0 ? -1 : out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
    }

    /** The content of the part named "file" of a multipart body. */
    private static byte[] filePart(byte[] raw, String contentType) {
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) return null;
        byte[] boundary = ("--" + contentType.substring(b + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        String text = new String(raw, StandardCharsets.ISO_8859_1);
        String mark = new String(boundary, StandardCharsets.ISO_8859_1);
        for (int start = text.indexOf(mark); start >= 0; ) {
            int next = text.indexOf(mark, start + mark.length());
            if (next < 0) break;
            int headEnd = text.indexOf("\r\n\r\n", start);
            if (headEnd > 0 && headEnd < next && text.substring(start, headEnd).contains("name=\"file\"")) {
                return Arrays.copyOfRange(raw, headEnd + 4, next - 2);
            }
            start = next;
        }
        return null;
    }
}
