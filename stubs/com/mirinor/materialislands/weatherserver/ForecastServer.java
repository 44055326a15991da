/*
 * Stand-in for the forecast server api.met.no, which cannot be reached here. A small HTTP server on
 * this machine (JDK classes only) that answers GET /weatherapi/locationforecast/2.0/classic?lat=..&lon=..
 * with the classic XML the app reads: a product with a class attribute and, from the current hour
 * (UTC) on, for each hour an instant time element and a six-hour and a one-hour time element, each
 * with a location, the periods with a symbol number. The symbols are computed from the coordinates
 * and the hour. Coordinates that are missing, not numbers or out of range get HTTP 400.
 *
 * Start: java -cp target/classes com.mirinor.materialislands.weatherserver.ForecastServer [port]
 * and point the app at it with the system property metno.base.url=http://localhost:port
 */
package com.mirinor.materialislands.weatherserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ForecastServer {

    static final String PATH = "/weatherapi/locationforecast/2.0/classic";
    private static final int HOURS = 48;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'");

    private final HttpServer server;

    /** Listens on this machine's loopback address; port 0 picks a free port. */
    public ForecastServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ForecastServer forecastServer = new ForecastServer(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("Forecast stand-in on http://localhost:" + forecastServer.getPort() + PATH);
    }

    /**
     * Symbol number (met.no classic) for a place and an hour: clouds move with the hour, and
     * precipitation is snow at latitudes of 60 degrees and more.
     */
    public static int symbolNumber(double lat, double lon, int hourOfDay) {
        int cloudiness = Math.floorMod((int) Math.round(lat * 10 + lon * 7) + hourOfDay * 5, 10);
        boolean cold = Math.abs(lat) >= 60;
        switch (cloudiness) {
            case 0:
            case 1:
            case 2:
                return 1; // clear sky
            case 3:
            case 4:
                return 2; // fair
            case 5:
                return 3; // partly cloudy
            case 6:
                return 4; // cloudy
            case 7:
                return 15; // fog
            case 8:
                return cold ? 49 : 46; // light snow, light rain
            default:
                return cold ? 13 : 10; // snow, rain
        }
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        if (!"GET".equals(exchange.getRequestMethod()) || !PATH.equals(exchange.getRequestURI().getPath())) {
            send(exchange, 404, "Not found");
            return;
        }
        double lat;
        double lon;
        try {
            lat = Double.parseDouble(query.get("lat"));
            lon = Double.parseDouble(query.get("lon"));
        } catch (NullPointerException | NumberFormatException e) {
            send(exchange, 400, "lat and lon must be numbers");
            return;
        }
        if (!(lat >= -90 && lat <= 90 && lon >= -180 && lon <= 180)) {
            send(exchange, 400, "lat must be within -90..90 and lon within -180..180");
            return;
        }
        send(exchange, 200, forecastXml(lat, lon, ZonedDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.HOURS)));
    }

    private static String forecastXml(double lat, double lon, ZonedDateTime hour) {
        String location = String.format(Locale.ROOT, "<location altitude=\"0\" latitude=\"%.4f\" longitude=\"%.4f\">", lat, lon);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
                .append("<weatherdata created=\"").append(TIME.format(hour)).append("\">\n")
                .append("<meta><model name=\"stand-in\" termin=\"").append(TIME.format(hour)).append("\"/></meta>\n")
                .append("<product class=\"pointData\">\n");
        for (int i = 0; i < HOURS; i++) {
            ZonedDateTime from = hour.plusHours(i);
            String fromText = TIME.format(from);
            double temperature = Math.round((25 - Math.abs(lat) / 2 + 4 * Math.sin(from.getHour() * Math.PI / 12)) * 10) / 10.0;
            xml.append("<time datatype=\"forecast\" from=\"").append(fromText).append("\" to=\"").append(fromText).append("\">")
                    .append(location).append("<temperature id=\"TTT\" unit=\"celsius\" value=\"").append(temperature).append("\"/>")
                    .append("</location></time>\n");
            xml.append(period(location, from, 6, symbolNumber(lat, lon, from.plusHours(3).getHour())));
            xml.append(period(location, from, 1, symbolNumber(lat, lon, from.getHour())));
        }
        return xml.append("</product>\n</weatherdata>\n").toString();
    }

    private static String period(String location, ZonedDateTime from, int hours, int symbol) {
        return "<time datatype=\"forecast\" from=\"" + TIME.format(from) + "\" to=\"" + TIME.format(from.plusHours(hours)) + "\">"
                + location + "<symbol id=\"" + symbol + "\" number=\"" + symbol + "\"/></location></time>\n";
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", status == 200 ? "application/xml; charset=utf-8" : "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
