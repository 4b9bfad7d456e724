/*
 * STUB: part of the stand-in for the app's remote API (stubs/server), compiled as test code only.
 * Reads the fields of one request: the query string, a form-urlencoded body (APIHandler) or a
 * multipart/form-data body (AndroidAsync MultipartFormDataBody: string parts and file parts).
 */
package com.tm.lged.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class FormData {

    static class Upload {
        String fileName;
        String contentType;
        byte[] data;
    }

    private static final Pattern NAME = Pattern.compile("(?i)(?:^|;)\\s*name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");
    private static final Pattern BOUNDARY = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?");

    final Map<String, String> fields = new HashMap<>();
    final Map<String, Upload> files = new HashMap<>();

    /** The value of a field, "" when it was not sent. */
    String get(String name) {
        String value = fields.get(name);
        return value == null ? "" : value.trim();
    }

    boolean has(String name) {
        return fields.containsKey(name);
    }

    static FormData read(HttpExchange exchange) throws IOException {
        FormData form = new FormData();
        form.parseUrlEncoded(exchange.getRequestURI().getRawQuery());
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Matcher boundary = BOUNDARY.matcher(type == null ? "" : type);
        if (type != null && type.toLowerCase().startsWith("multipart/") && boundary.find()) {
            form.parseMultipart(body, boundary.group(1));
        } else if (body.length > 0) {
            form.parseUrlEncoded(new String(body, StandardCharsets.UTF_8));
        }
        return form;
    }

    private void parseUrlEncoded(String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(decode(name), decode(value));
        }
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    private void parseMultipart(byte[] body, String boundary) {
        byte[] all = new byte[body.length + 2];
        all[0] = '\r';
        all[1] = '\n';
        System.arraycopy(body, 0, all, 2, body.length);
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);

        int pos = indexOf(all, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < all.length && all[start] == '-' && all[start + 1] == '-') {
                break;
            }
            int next = indexOf(all, delimiter, start);
            int headersEnd = indexOf(all, headerEnd, start);
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                break;
            }
            String headers = new String(all, start, headersEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(all, headersEnd + headerEnd.length, next);
            addPart(headers, content);
            pos = next;
        }
    }

    private void addPart(String headers, byte[] content) {
        String disposition = "";
        String contentType = "";
        for (String line : headers.split("\r\n")) {
            String lower = line.toLowerCase();
            if (lower.startsWith("content-disposition:")) {
                disposition = line.substring(line.indexOf(':') + 1);
            } else if (lower.startsWith("content-type:")) {
                contentType = line.substring(line.indexOf(':') + 1).trim();
            }
        }
        Matcher name = NAME.matcher(disposition);
        if (!name.find()) {
            return;
        }
        Matcher fileName = FILE_NAME.matcher(disposition);
        if (fileName.find()) {
            Upload upload = new Upload();
            upload.fileName = fileName.group(1);
            upload.contentType = contentType;
            upload.data = content;
            files.put(name.group(1), upload);
        } else {
            fields.put(name.group(1), new String(content, StandardCharsets.UTF_8));
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }
}
