package replacement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replacement server (not the real services, which can't be reached here): one small HTTP server that answers the
 * endpoints the app calls, computing each answer from the request, in the formats the app's parsers read.
 * <ul>
 * <li>{@code /weatherapi/locationforecast/2.0/complete?lat&lon}: a met.no Locationforecast 2.0 document; hourly
 * steps for 60 hours, then 6-hourly ones at 00, 06, 12 and 18 UTC (as met.no gives them) up to 9 days, from a
 * simple model of latitude, season, local solar time and moving weather waves.</li>
 * <li>{@code /v2.1/get-time-zone?...&lat&lng}: the time-zone API's JSON; the zone is the nautical zone of the
 * longitude (Etc/GMT-1 for 15 deg E).</li>
 * <li>{@code /reverse?lat&lon} and {@code /search?q}: Nominatim's JSON; the place name is made of syllables chosen
 * by the rounded coordinates, the country is that of the nearest principal place of a time zone in the system's
 * tzdata, and a searched name maps to coordinates by its hash ("lat,lon" is taken as is).</li>
 * </ul>
 * The app reaches it when the setting {@code funnyweather.server} (a system property) is its address. Start it with
 * {@code java stubs/replacement/ReplacementServer.java [port]} (default 8089).
 */
public final class ReplacementServer {
    private final HttpServer server;

    private ReplacementServer(HttpServer server) {
        this.server = server;
    }

    /** Starts on 127.0.0.1 at the port (0 picks a free one). */
    public static ReplacementServer start(int port) throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.createContext("/", ReplacementServer::handle);
        s.start();
        return new ReplacementServer(s);
    }

    /** The address to give the setting funnyweather.server. */
    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ReplacementServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("replacement server listening on " + s.address());
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        int status = 200;
        String body;
        try {
            if (path.endsWith("/locationforecast/2.0/complete") || path.endsWith("/locationforecast/2.0/compact")) {
                body = forecast(num(q, "lat"), num(q, "lon"), Instant.now());
            } else if (path.endsWith("/get-time-zone")) {
                body = timeZone(num(q, "lat"), num(q, "lng"), Instant.now());
            } else if (path.equals("/reverse")) {
                body = reverse(num(q, "lat"), num(q, "lon"));
            } else if (path.equals("/search")) {
                body = search(q.getOrDefault("q", ""));
            } else {
                status = 404;
                body = "{\"error\":\"unknown endpoint " + path + "\"}";
            }
        } catch (IllegalArgumentException e) {
            status = 400;
            body = "{\"error\":\"" + e.getMessage() + "\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null) return m;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) m.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    private static double num(Map<String, String> q, String key) {
        try {
            return Double.parseDouble(q.get(key));
        } catch (NullPointerException | NumberFormatException e) {
            throw new IllegalArgumentException("bad or missing " + key);
        }
    }

    // --- weather model: every value follows from the place and the hour ---

    static double temperature(double lat, double lon, long hour) {
        ZonedDateTime t = Instant.ofEpochSecond(hour * 3600).atZone(ZoneOffset.UTC);
        double season = -Math.cos(2 * Math.PI * (t.getDayOfYear() - 15) / 365.25) * Math.signum(lat);
        double solar = solarHour(lon, hour);
        return 28 - 0.4 * Math.abs(lat) + 0.18 * Math.abs(lat) * season
                + 4 * Math.cos(2 * Math.PI * (solar - 15) / 24) + 3 * Math.sin(hour / 29.0 + lat * 0.7) * Math.cos(hour / 17.0 + lon * 0.3);
    }

    static double cloud(double lat, double lon, long hour) {
        return clamp(50 + 60 * Math.sin(hour / 23.0 + lon * 0.5 + lat * 0.2), 0, 100);
    }

    public static double precipitation(double lat, double lon, long hour) {
        double c = cloud(lat, lon, hour);
        return c > 75 ? Math.round((c - 75) / 12.5 * 10) / 10.0 : 0;
    }

    static double solarHour(double lon, long hour) {
        return ((hour % 24) + lon / 15 + 48) % 24;
    }

    static String symbol(double lat, double lon, long hour) {
        double p = precipitation(lat, lon, hour), c = cloud(lat, lon, hour);
        if (p > 0) return temperature(lat, lon, hour) < 0 ? "snow" : p > 1.5 ? "heavyrain" : "rain";
        double solar = solarHour(lon, hour);
        String part = solar >= 6 && solar < 18 ? "_day" : "_night";
        if (c < 15) return "clearsky" + part;
        if (c < 40) return "fair" + part;
        return c < 75 ? "partlycloudy" + part : "cloudy";
    }

    static String forecast(double lat, double lon, Instant now) {
        if (Math.abs(lat) > 90 || Math.abs(lon) > 180) throw new IllegalArgumentException("coordinates out of range");
        long first = now.truncatedTo(ChronoUnit.HOURS).getEpochSecond() / 3600;
        StringBuilder sb = new StringBuilder();
        sb.append("{\"type\":\"Feature\",\"geometry\":{\"type\":\"Point\",\"coordinates\":[")
                .append(c(lon)).append(',').append(c(lat)).append(",100]},\"properties\":{\"meta\":{\"updated_at\":\"")
                .append(iso(first)).append("\",\"units\":{\"air_pressure_at_sea_level\":\"hPa\",\"air_temperature\":\"celsius\","
                        + "\"cloud_area_fraction\":\"%\",\"precipitation_amount\":\"mm\",\"relative_humidity\":\"%\","
                        + "\"wind_from_direction\":\"degrees\",\"wind_speed\":\"m/s\"}},\"timeseries\":[");
        boolean comma = false;
        for (long h = first; h < first + 9 * 24; h = h + 1 < first + 60 ? h + 1 : (h / 6 + 1) * 6) {
            if (comma) sb.append(',');
            comma = true;
            entry(sb, lat, lon, h, h < first + 60);
        }
        return sb.append("]}}").toString();
    }

    private static void entry(StringBuilder sb, double lat, double lon, long h, boolean hourly) {
        double t = temperature(lat, lon, h), c = cloud(lat, lon, h);
        double solar = solarHour(lon, h);
        double humidity = clamp(55 + 0.4 * c - 12 * Math.cos(2 * Math.PI * (solar - 15) / 24), 10, 100);
        double wind = 2 + 6 * Math.abs(Math.sin(h / 13.0 + lat));
        double uv = solar > 6 && solar < 18 ? Math.max(0, (1 - Math.abs(solar - 12) / 6) * (8 - Math.abs(lat) / 12)) : 0;
        sb.append("{\"time\":\"").append(iso(h)).append("\",\"data\":{\"instant\":{\"details\":{")
                .append("\"air_pressure_at_sea_level\":").append(f(1013 + 12 * Math.sin(h / 41.0 + lon * 0.1)))
                .append(",\"air_temperature\":").append(f(t))
                .append(",\"cloud_area_fraction\":").append(f(c))
                .append(",\"dew_point_temperature\":").append(f(t - (100 - humidity) / 5))
                .append(",\"relative_humidity\":").append(f(humidity))
                .append(",\"ultraviolet_index_clear_sky\":").append(f(uv))
                .append(",\"wind_from_direction\":").append(f(((h * 7 + lon * 3) % 360 + 360) % 360))
                .append(",\"wind_speed\":").append(f(wind))
                .append(",\"wind_speed_of_gust\":").append(f(wind * 1.6)).append("}}");
        if (hourly) period(sb, "next_1_hours", lat, lon, h, 1);
        period(sb, "next_6_hours", lat, lon, h, 6);
        period(sb, "next_12_hours", lat, lon, h, 12);
        sb.append("}}");
    }

    /** A next_N_hours block: the symbol at the period's middle, its precipitation sum and temperature range. */
    private static void period(StringBuilder sb, String name, double lat, double lon, long h, int hours) {
        double sum = 0, min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
        for (long i = h; i < h + hours; i++) {
            sum += precipitation(lat, lon, i);
            min = Math.min(min, temperature(lat, lon, i));
            max = Math.max(max, temperature(lat, lon, i));
        }
        sb.append(",\"").append(name).append("\":{\"summary\":{\"symbol_code\":\"")
                .append(symbol(lat, lon, h + hours / 2)).append("\"},\"details\":{\"precipitation_amount\":").append(f(sum))
                .append(",\"probability_of_precipitation\":").append(f(clamp((cloud(lat, lon, h) - 50) * 2, 0, 100)));
        if (hours == 6) sb.append(",\"air_temperature_max\":").append(f(max)).append(",\"air_temperature_min\":").append(f(min));
        sb.append("}}");
    }

    // --- time zone: the nautical zone of the longitude ---

    static String timeZone(double lat, double lng, Instant now) {
        if (Math.abs(lat) > 90 || Math.abs(lng) > 180) throw new IllegalArgumentException("coordinates out of range");
        int offset = (int) Math.round(lng / 15);
        String zone = offset == 0 ? "Etc/GMT" : "Etc/GMT" + (offset > 0 ? "-" : "+") + Math.abs(offset);
        ZonedDateTime local = now.atZone(ZoneOffset.ofHours(offset));
        return "{\"status\":\"OK\",\"message\":\"\",\"countryCode\":\"\",\"countryName\":\"\",\"zoneName\":\"" + zone
                + "\",\"abbreviation\":\"" + (offset == 0 ? "GMT" : String.format(Locale.ROOT, "%+03d", offset))
                + "\",\"gmtOffset\":" + offset * 3600 + ",\"dst\":\"0\",\"zoneStart\":null,\"zoneEnd\":null,\"timestamp\":"
                + (now.getEpochSecond() + offset * 3600L) + ",\"formatted\":\""
                + local.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")) + "\"}";
    }

    // --- geocoding ---

    private static final String[] SYLLABLES = {"ka", "lo", "mi", "ra", "ve", "no", "sa", "ti", "bo", "de", "lu", "fa",
            "ge", "po", "ri", "zu", "ma", "ne", "so", "ta", "wi", "ko", "le", "da"};

    /** A name of three syllables picked by the coordinates rounded to 0.01 degree. */
    static String placeName(double lat, double lon) {
        long h = Math.round(lat * 100) * 36001L + Math.round(lon * 100);
        h = Math.abs(h * 0x9E3779B97F4A7C15L >>> 1);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 3; i++, h /= SYLLABLES.length) sb.append(SYLLABLES[(int) (h % SYLLABLES.length)]);
        return Character.toUpperCase(sb.charAt(0)) + sb.substring(1);
    }

    static String reverse(double lat, double lon) {
        if (Math.abs(lat) > 90 || Math.abs(lon) > 180) throw new IllegalArgumentException("coordinates out of range");
        String name = placeName(lat, lon);
        String country = country(lat, lon);
        return "{\"place_id\":" + Math.abs(name.hashCode()) + ",\"lat\":\"" + c(lat) + "\",\"lon\":\"" + c(lon)
                + "\",\"display_name\":\"" + name + ", " + country.toUpperCase(Locale.ROOT) + "\",\"address\":{\"city\":\""
                + name + "\",\"country\":\"" + country.toUpperCase(Locale.ROOT) + "\",\"country_code\":\"" + country + "\"}}";
    }

    private static final Pattern ZONE_PLACE = Pattern.compile("([A-Z]{2})\t([+-]\\d{4,6})([+-]\\d{5,7})\t");

    /**
     * The country of the nearest principal place of a time zone in the system's tzdata (zone.tab), lower case as
     * Nominatim gives it; without tzdata, a made-up code of the longitude's 15-degree band.
     */
    static String country(double lat, double lon) {
        String best = "x" + (char) ('a' + (int) ((lon + 180) / 15) % 26);
        double nearest = Double.MAX_VALUE;
        try {
            for (String line : Files.readAllLines(Paths.get("/usr/share/zoneinfo/zone.tab"))) {
                Matcher m = ZONE_PLACE.matcher(line);
                if (!m.lookingAt()) continue;
                double dLat = degrees(m.group(2), 2) - lat, dLon = (degrees(m.group(3), 3) - lon) * Math.cos(Math.toRadians(lat));
                if (dLat * dLat + dLon * dLon < nearest) {
                    nearest = dLat * dLat + dLon * dLon;
                    best = m.group(1).toLowerCase(Locale.ROOT);
                }
            }
        } catch (IOException e) {
            // no tzdata: the made-up code stays
        }
        return best;
    }

    /** ISO 6709 degrees as zone.tab writes them: sign, degrees of [digits] digits, minutes, optional seconds. */
    private static double degrees(String iso, int digits) {
        double v = Integer.parseInt(iso.substring(1, 1 + digits)) + Integer.parseInt(iso.substring(1 + digits, 3 + digits)) / 60.0
                + (iso.length() > 3 + digits ? Integer.parseInt(iso.substring(3 + digits)) / 3600.0 : 0);
        return iso.charAt(0) == '-' ? -v : v;
    }

    static String search(String q) {
        String name = q.trim();
        if (name.isEmpty()) return "[]";
        double lat, lon;
        String[] parts = name.split(",");
        try {
            lat = Double.parseDouble(parts[0].trim());
            lon = Double.parseDouble(parts[1].trim());
        } catch (RuntimeException e) {
            long h = Math.abs((long) name.toLowerCase(Locale.ROOT).hashCode() * 0x9E3779B97F4A7C15L >>> 1);
            lat = -55 + (h % 12000) / 100.0;
            lon = -180 + ((h / 12000) % 36000) / 100.0;
        }
        return "[{\"place_id\":" + Math.abs(name.hashCode()) + ",\"lat\":\"" + c(lat) + "\",\"lon\":\"" + c(lon)
                + "\",\"display_name\":\"" + name.replace("\"", "") + "\",\"type\":\"city\"}]";
    }

    private static double clamp(double v, double lo, double hi) {
        return Math.max(lo, Math.min(hi, v));
    }

    private static String f(double v) {
        return String.format(Locale.ROOT, "%.1f", v);
    }

    private static String c(double coordinate) {
        return String.format(Locale.ROOT, "%.4f", coordinate);
    }

    private static String iso(long hour) {
        return DateTimeFormatter.ISO_INSTANT.format(Instant.ofEpochSecond(hour * 3600));
    }
}
