package com.velritix.basiccore;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URI;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Static network helpers behind the HTTP and network keywords:
 * HTTPDOWNLOAD ({@link #download}), HTTPGET ({@link #httpGet}), HTTPPOST ({@link #httpPost}),
 * HTTPGETCOOKIE$ ({@link #httpGetCookie}), HTTPSETCOOKIE ({@link #httpSetCookie}), HTTPGETERROR$
 * ({@link #httpGetError}), NETGETIP$ ({@link #netGetIp}), NETPING ({@link #netPing}) and the
 * URL resolution of HTMLLOADURL ({@link #resolveUrl}).
 *
 * <p>The HTTP calls run on worker threads (HttpDownloadTask, HttpGetTask, HttpPostTask). They never
 * throw: a failure leaves its text in the last-error text that HTTPGETERROR$ returns, and a
 * successful call clears it.
 *
 * <p>Cookies live in the WebView's cookie store ({@link android.webkit.CookieManager}), so the
 * HTML browser, HTTPSETCOOKIE/HTTPGETCOOKIE$ and the HTTP calls share them. Where no WebView is
 * available, a process-wide {@link java.net.CookieManager} takes its place.
 */
final class BrowserUtil {
    /** Connect timeout of the HTTP calls, in milliseconds. */
    static final int CONNECT_TIMEOUT = 30000;
    /** Read timeout of the HTTP calls, in milliseconds. */
    static final int READ_TIMEOUT = 60000;
    /** How long NETPING waits for an answer, in milliseconds. */
    static final int PING_TIMEOUT = 5000;
    /** Redirects followed by one HTTP call (also across http/https). */
    private static final int MAX_REDIRECTS = 5;

    /** A URL scheme ("http:", "file:", "javascript:", ...); "host:8080" is not one. */
    private static final Pattern SCHEME = Pattern.compile("^[A-Za-z][A-Za-z0-9+.-]*:(?!\\d)");

    /** Cookie store used when the WebView's store cannot be had. */
    private static final java.net.CookieManager FALLBACK_COOKIES =
            new java.net.CookieManager(null, CookiePolicy.ACCEPT_ALL);

    /** Text of the last HTTP error ("" after a successful call); HTTPGETERROR$. */
    private static volatile String lastError = "";

    private BrowserUtil() {
    }

    // ------------------------------------------------------------------ HTTP keywords

    /**
     * HTTPDOWNLOAD url$, file$ [, flag]: saves what the URL returns in the file localPath.
     * With dataMode the bytes are copied unchanged; without it the body is taken as text in the
     * charset the server names (UTF-8 when it names none) and written as UTF-8.
     * The file is only created or replaced when the server answered with success.
     */
    static void download(Context context, String url, String localPath, boolean dataMode) {
        // Cleared first, so a successful download leaves "".
        lastError = "";
        HttpURLConnection connection = null;
        File file = null;
        try {
            if (localPath == null || localPath.length() == 0) {
                throw new IOException("No local file name");
            }
            // open throws on any non-2xx answer, so an existing file is only replaced after a
            // successful answer.
            connection = open(url, null);
            InputStream in = connection.getInputStream();
            try {
                file = new File(localPath);
                OutputStream out = new FileOutputStream(file);
                try {
                    if (dataMode) {
                        copy(in, out);
                    } else {
                        // Text mode re-encodes. Example: an ISO-8859-1 byte E9 is written as the
                        // two UTF-8 bytes C3 A9.
                        byte[] bytes = readAll(in);
                        Charset charset = charsetOf(connection.getContentType());
                        out.write(new String(bytes, charset).getBytes(StandardCharsets.UTF_8));
                    }
                } catch (IOException e) {
                    out.close();
                    // A copy that fails midway removes the partial file.
                    file.delete();
                    throw e;
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {
            lastError = e.toString();
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    /** HTTPGET url$, v$: the body of a GET request ("" on failure). */
    static String httpGet(Context context, String url) {
        return request(url, null);
    }

    /**
     * HTTPPOST url$, data$, v$: the body of a POST request whose body is postData, sent as
     * application/x-www-form-urlencoded UTF-8 text ("" on failure).
     */
    static String httpPost(Context context, String url, String postData) {
        // Null data becomes an empty body, so this stays a POST. In request and open, only null
        // means GET.
        return request(url, postData == null ? "" : postData);
    }

    /** HTTPGETCOOKIE$(url$): the cookies stored for the URL, as "name=value; name2=value2". */
    static String httpGetCookie(Run host, String url) {
        if (url == null || url.length() == 0) return "";
        try {
            String cookies = getCookie(url);
            return cookies == null ? "" : cookies;
        } catch (Exception e) {
            return "";
        }
    }

    /** HTTPSETCOOKIE url$, cookie$: stores the cookie ("name=value[; attributes]") for the URL. */
    static void httpSetCookie(Run host, String url, String cookie) {
        if (url == null || url.length() == 0 || cookie == null) return;
        try {
            setCookie(url, cookie);
        } catch (Exception e) {
            // an unusable URL stores nothing
        }
    }

    /** HTTPGETERROR$(): the text of the last HTTP error, "" when the last call succeeded. */
    static String httpGetError() {
        return lastError;
    }

    // ------------------------------------------------------------------ network keywords

    /** NETGETIP$(): the first IPv4 address of an interface that is up and not loopback, or "". */
    static String netGetIp() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            if (interfaces == null) return "";
            for (NetworkInterface ni : Collections.list(interfaces)) {
                try {
                    // An interface whose flags cannot be read is skipped.
                    if (!ni.isUp() || ni.isLoopback()) continue;
                } catch (Exception e) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // IPv6 addresses are skipped, even on an interface that also has IPv4.
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // no interfaces to be read
        }
        return "";
    }

    /**
     * NETPING(host$): the round-trip time to the host in milliseconds (fractional), or -1 when
     * the name does not resolve or the host does not answer within {@link #PING_TIMEOUT} ms.
     */
    static double netPing(Context context, String host) {
        if (host == null || host.trim().length() == 0) return -1;
        try {
            InetAddress address = InetAddress.getByName(host.trim());
            // Timed after the name lookup, so resolving the name is not counted.
            long start = System.nanoTime();
            if (address.isReachable(PING_TIMEOUT)) {
                // Example: 12,345,678 ns gives 12.345678 ms.
                return (System.nanoTime() - start) / 1e6;
            }
        } catch (Exception e) {
            // unknown host or no network
        }
        return -1;
    }

    // ------------------------------------------------------------------ HTMLLOADURL

    /**
     * The URL the browser loads for a name given to HTMLLOADURL. A URL with a scheme
     * (http:, https:, file:, javascript:, about:, data:, ...) is returned unchanged; a name
     * starting with "www." gets "http://"; any other name is a file relative to the program's
     * folder (basePath/currentDir, like every BASIC file name) and becomes a file:// URL.
     */
    static String resolveUrl(String url) {
        if (url == null) return "";
        String name = url.trim();
        // A blank name is returned as given, untrimmed.
        if (name.length() == 0) return url;
        // "host:8080/x" has no scheme by this pattern (a digit follows the colon), so it becomes a
        // file name.
        if (SCHEME.matcher(name).find()) return url;
        if (name.regionMatches(true, 0, "www.", 0, 4)) return "http://" + name;
        return "file://" + FileManager.normalizePath(Run.basePath + "/" + Run.currentDir + "/" + name);
    }

    // ------------------------------------------------------------------ internals

    /** GET (postData null) or POST; returns the body as text, or "" with lastError set. */
    private static String request(String url, String postData) {
        lastError = "";
        HttpURLConnection connection = null;
        try {
            connection = open(url, postData);
            InputStream in = connection.getInputStream();
            try {
                // Decoded in the server's charset, UTF-8 when it names none.
                return new String(readAll(in), charsetOf(connection.getContentType()));
            } finally {
                in.close();
            }
        } catch (Exception e) {
            lastError = e.toString();
            return "";
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * Sends the request and follows redirects (a 303, or a 301/302 after a POST, turns it into a
     * GET). Returns a connection whose response code is 2xx; any other answer is thrown as an
     * IOException "HTTP code message".
     */
    private static HttpURLConnection open(String url, String postData) throws IOException {
        // A blank URL is an IOException, so it lands in lastError like any other failure.
        if (url == null || url.trim().length() == 0) throw new IOException("No URL");
        URL target = new URL(url.trim());
        // With MAX_REDIRECTS 5, at most 6 requests are made. A sixth redirect is thrown as "HTTP
        // 30x".
        for (int hop = 0; ; hop++) {
            String protocol = target.getProtocol();
            // Checked on every hop, so a redirect to file: or any other scheme fails too.
            if (!"http".equalsIgnoreCase(protocol) && !"https".equalsIgnoreCase(protocol)) {
                throw new IOException("Unsupported protocol: " + protocol);
            }
            HttpURLConnection connection = (HttpURLConnection) target.openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            // Redirects are followed here, so cookies are stored and sent on every hop and
            // http/https switches are followed.
            connection.setInstanceFollowRedirects(false);
            connection.setUseCaches(false);
            // The Cookie header is set from the shared store for each hop's own URL.
            String cookies = cookiesFor(target);
            if (cookies != null && cookies.length() > 0) {
                connection.setRequestProperty("Cookie", cookies);
            }
            if (postData != null) {
                byte[] body = postData.getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded; charset=UTF-8");
                // Sends the body unbuffered, with a matching Content-Length.
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            int code = connection.getResponseCode();
            // Stored before the status check, so cookies set by a redirect or an error answer are
            // kept.
            storeCookies(target, connection.getHeaderFields());
            if (code >= 200 && code < 300) return connection;

            String location = connection.getHeaderField("Location");
            boolean redirect = (code == 301 || code == 302 || code == 303 || code == 307 || code == 308)
                    && location != null;
            // A redirect without Location, or one past the limit, falls through to the thrown
            // error.
            if (redirect && hop < MAX_REDIRECTS) {
                connection.disconnect();
                target = new URL(target, location);
                // 307 and 308 keep the method and body. 303 always becomes a GET.
                if (code == 303 || ((code == 301 || code == 302) && postData != null)) {
                    postData = null;
                }
                continue;
            }
            String message = connection.getResponseMessage();
            connection.disconnect();
            // Example: "HTTP 404 Not Found".
            throw new IOException("HTTP " + code + (message == null ? "" : " " + message));
        }
    }

    private static String cookiesFor(URL url) {
        try {
            return getCookie(url.toString());
        } catch (Exception e) {
            // A URL the store rejects sends the request without cookies.
            return null;
        }
    }

    private static void storeCookies(URL url, Map<String, List<String>> headers) {
        if (headers == null) return;
        for (Map.Entry<String, List<String>> header : headers.entrySet()) {
            // The status line has a null key, and header names may differ in case.
            if (header.getKey() == null || !header.getKey().equalsIgnoreCase("Set-Cookie")) continue;
            for (String value : header.getValue()) {
                try {
                    setCookie(url.toString(), value);
                } catch (Exception e) {
                    // a cookie the store refuses is dropped
                }
            }
        }
    }

    /** The WebView's cookie store, or null where it cannot be had (no WebView). */
    private static android.webkit.CookieManager webCookies() {
        try {
            // Any Throwable, not only an Exception, selects the fallback store.
            return android.webkit.CookieManager.getInstance();
        } catch (Throwable t) {
            return null;
        }
    }

    private static String getCookie(String url) throws Exception {
        android.webkit.CookieManager web = webCookies();
        if (web != null) return web.getCookie(url);
        // java.net.CookieManager returns the cookies under the "Cookie" key, one list entry per
        // value.
        Map<String, List<String>> found =
                FALLBACK_COOKIES.get(new URI(url), Collections.<String, List<String>>emptyMap());
        List<String> values = found.get("Cookie");
        if (values == null || values.isEmpty()) return null;
        StringBuilder sb = new StringBuilder();
        for (String value : values) {
            // Example: "a=1" and "b=2" give "a=1; b=2".
            if (sb.length() > 0) sb.append("; ");
            sb.append(value);
        }
        return sb.toString();
    }

    private static void setCookie(String url, String cookie) throws Exception {
        android.webkit.CookieManager web = webCookies();
        if (web != null) {
            web.setCookie(url, cookie);
            // Writes the cookies to persistent storage, so they outlive the process.
            web.flush();
            return;
        }
        // The fallback store is in memory and shared by the whole process.
        FALLBACK_COOKIES.put(new URI(url),
                Collections.singletonMap("Set-Cookie", Collections.singletonList(cookie)));
    }

    /** The charset named in a Content-Type header, UTF-8 when none or an unknown one is named. */
    private static Charset charsetOf(String contentType) {
        if (contentType != null) {
            for (String param : contentType.split(";")) {
                String p = param.trim();
                if (p.regionMatches(true, 0, "charset=", 0, 8)) {
                    String name = p.substring(8).trim();
                    // Strips quotes: charset="utf-8" gives utf-8. The length check keeps a lone
                    // quote as it is.
                    if (name.length() > 1 && name.startsWith("\"") && name.endsWith("\"")) {
                        name = name.substring(1, name.length() - 1);
                    }
                    try {
                        return Charset.forName(name);
                    } catch (Exception e) {
                        // An unknown or illegal name gives UTF-8, and any later charset parameter
                        // is ignored.
                        break;
                    }
                }
            }
        }
        return StandardCharsets.UTF_8;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return out.toByteArray();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
