/*
 * Sends JSON POSTs and query-string GETs to Fengniao through HttpURLConnection, both addressed as
 * the configured url plus a path and both read back through one shared reader. The configured
 * charset encodes the body and query and decodes the reply, so it must name a valid charset.
 * Errors surface as IOException rather than as a returned body.
 */
package com.selterel.components.util;

import com.selterel.components.config.ElemeOpenConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.StringJoiner;

/**
 * 向蜂鸟配送发送请求
 */
public class HttpClient {

    /**
     * Read on every call, so later changes to the config apply to the next request.
     */
    private ElemeOpenConfig config;

    public HttpClient(ElemeOpenConfig config) {
        this.config = config;
    }

    public String post(String path, String json) throws IOException {
        // path is appended to url with no separator added.
        HttpURLConnection conn = (HttpURLConnection) new URL(config.getUrl() + path).openConnection();
        conn.addRequestProperty("Accept", "application/json");
        conn.addRequestProperty("Content-Type", "application/json;charset=" + config.getCharset());
        conn.setRequestMethod("POST");
        // Output must be enabled before getOutputStream; closing the stream finishes the body.
        conn.setDoOutput(true);
        try (OutputStream os = conn.getOutputStream()) {
            os.write(json.getBytes(config.getCharset()));
            os.flush();
        }
        return read(conn);
    }

    public String get(String path, Map<String, Object> params) throws IOException {
        // The "?" prefix is written even for an empty map, giving a trailing "?"; {salt=12,
        // app_id=a b} gives ?salt=12&app_id=a+b.
        StringJoiner query = new StringJoiner("&", "?", "");
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // Keys and values are each encoded, and a null value is sent as the text "null".
            query.add(URLEncoder.encode(entry.getKey(), config.getCharset()) + "="
                    + URLEncoder.encode(String.valueOf(entry.getValue()), config.getCharset()));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(config.getUrl() + path + query).openConnection();
        conn.addRequestProperty("Accept", "application/json");
        conn.setRequestMethod("GET");
        return read(conn);
    }

    private String read(HttpURLConnection conn) throws IOException {
        StringBuilder result = new StringBuilder();
        // getInputStream throws IOException for HTTP error statuses, so error replies never reach
        // the caller as text.
        try (BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), config.getCharset()))) {
            String line;
            // readLine drops line breaks, so a multi-line reply is joined into one line.
            while ((line = br.readLine()) != null) {
                result.append(line);
            }
        }
        return result.toString();
    }
}
