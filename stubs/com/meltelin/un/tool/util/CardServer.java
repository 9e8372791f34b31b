/*
 * Serves a local folder as a camera card over HTTP on loopback. start binds the server at most
 * once, and does nothing when a server already runs, when the configured URL is not on loopback,
 * or when its port is taken. Each request is answered in one of three ways: with the fixed demo
 * page; with an SQLite index of the folder's media, built in a temp file and deleted after
 * sending; or with the requested file. Capacity, photos, deletion and formatting work directly on
 * the folder, while listings, path lookups and capacity give nothing or zeros when inserted is
 * false.
 */
package com.meltelin.un.tool.util;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Part of the stand-in camera (not an SDK type): the camera's card is a folder on this machine
 * (system property torneren.card.dir), served over HTTP on loopback. GET /data/sunxi.db is an
 * SQLite index of the card made at each request (table CdrFile: file, type, info, time,
 * filesize); /adas/demo.html is the camera's plain page for its ADAS demo video; any other path
 * is that file of the card, sent at most at torneren.card.rate KB/s when
 * that property is set (a camera's Wi-Fi). Thumbnails are <dir>/.thumb/<name>_net.jpg.
 * The port is the one of torneren.server.url when that is a loopback URL; when the property is
 * unset a free port is taken and the property set to it.
 */
class CardServer {

    static final String CARD_DIR_PROPERTY = "torneren.card.dir";
    static final String SERVER_URL_PROPERTY = "torneren.server.url";
    static final String RATE_PROPERTY = "torneren.card.rate";
    static final int TOTAL_MB = 30436;

    private static final String TAG = "CardServer";
    private static final String DB_PATH = "/data/sunxi.db";
    /** The camera's page for its ADAS demo video (the address its config carries). */
    static final String ADAS_PATH = "/adas/demo.html";
    private static final String ADAS_PAGE = "<html><head><title>ADAS demo</title></head><body>"
            + "<h1>ADAS demo video</h1><p>Forward collision and lane departure warnings.</p></body></html>";
    private static HttpServer server;

    /** Whether the card is in the camera; a camera without card lists and holds nothing. */
    static volatile boolean inserted = true;

    /** A small JPEG used for every photo and thumbnail the camera writes. */
    private static final String PHOTO_JPEG = ""
            + "/9j/4AAQSkZJRgABAgAAAQABAAD/2wBDAAgGBgcGBQgHBwcJCQgKDBQNDAsLDBkSEw8UHRofHh0aHBwgJC4nICIsIxwcKDcp"
            + "LDAxNDQ0Hyc5PTgyPC4zNDL/2wBDAQkJCQwLDBgNDRgyIRwhMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIy"
            + "MjIyMjIyMjIyMjIyMjL/wAARCAAkAEADASIAAhEBAxEB/8QAHwAAAQUBAQEBAQEAAAAAAAAAAAECAwQFBgcICQoL/8QAtRAA"
            + "AgEDAwIEAwUFBAQAAAF9AQIDAAQRBRIhMUEGE1FhByJxFDKBkaEII0KxwRVS0fAkM2JyggkKFhcYGRolJicoKSo0NTY3ODk6"
            + "Q0RFRkdISUpTVFVWV1hZWmNkZWZnaGlqc3R1dnd4eXqDhIWGh4iJipKTlJWWl5iZmqKjpKWmp6ipqrKztLW2t7i5usLDxMXG"
            + "x8jJytLT1NXW19jZ2uHi4+Tl5ufo6erx8vP09fb3+Pn6/8QAHwEAAwEBAQEBAQEBAQAAAAAAAAECAwQFBgcICQoL/8QAtREA"
            + "AgECBAQDBAcFBAQAAQJ3AAECAxEEBSExBhJBUQdhcRMiMoEIFEKRobHBCSMzUvAVYnLRChYkNOEl8RcYGRomJygpKjU2Nzg5"
            + "OkNERUZHSElKU1RVVldYWVpjZGVmZ2hpanN0dXZ3eHl6goOEhYaHiImKkpOUlZaXmJmaoqOkpaanqKmqsrO0tba3uLm6wsPE"
            + "xcbHyMnK0tPU1dbX2Nna4uPk5ebn6Onq8vP09fb3+Pn6/9oADAMBAAIRAxEAPwDlaKKK7DkCiiigAq1p2nXOqXiWtqm525JP"
            + "RR3JPYVVrpvA93Bba26TFEaaLZGzE53ZB2jtz7+gx155sZVnSoSqQV2kaUYqc1GWw258Eatb20kwa3mKDPlxMxY/QEDNc3Xt"
            + "Nzcw2dtJcXEixxRjLMe1eLV52T46ti4zdXpaz/r+tTpxlCFJrl6hRXuVFep7XyMPZeZ4bRXuVFHtfIPZeZ4bRXuVFHtfIPZe"
            + "Z4bRXuVFHtfIPZeYUUUViahRRRQAUUUUAFFFFAH/2Q=="
            ;

    static synchronized void start() {
        if (server != null) {
            return;
        }
        String url = System.getProperty(SERVER_URL_PROPERTY);
        int port = 0;
        if (url != null) {
            URI uri = URI.create(url);
            if (!isLoopback(uri.getHost())) {
                UNLog.debug_print(3, TAG, url + " is not on loopback: the card is not served");
                return;
            }
            port = uri.getPort() < 0 ? 80 : uri.getPort();
        }
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (BindException e) {
            UNLog.debug_print(2, TAG, "port " + port + " in use, taken to be a stand-in card already");
            return;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stand-in-card");
                t.setDaemon(true);
                return t;
            }
        }));
        server.start();
        if (url == null) {
            System.setProperty(SERVER_URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        }
        UNLog.debug_print(0, TAG, "card " + dir() + " at " + System.getProperty(SERVER_URL_PROPERTY));
    }

    private static boolean isLoopback(String host) {
        try {
            return host != null && InetAddress.getByName(host).isLoopbackAddress();
        } catch (IOException e) {
            return false;
        }
    }

    static File dir() {
        File dir = new File(System.getProperty(CARD_DIR_PROPERTY,
                new File(System.getProperty("java.io.tmpdir"), "torneren-card").getPath()));
        dir.mkdirs();
        return dir;
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (ADAS_PATH.equals(path)) {
            byte[] page = ADAS_PAGE.getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
            return;
        }
        File file = DB_PATH.equals(path) ? buildDatabase() : fileOf(path);
        try {
            if (file == null || !file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            exchange.sendResponseHeaders(200, file.length());
            OutputStream out = exchange.getResponseBody();
            InputStream in = new FileInputStream(file);
            try {
                byte[] buf = new byte[64 * 1024];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    pace(n);
                }
            } finally {
                in.close();
            }
        } finally {
            exchange.close();
            if (file != null && DB_PATH.equals(path)) {
                file.delete();
            }
        }
    }

    /** Slows a transfer down to torneren.card.rate KB/s (a chunk of n bytes takes n / rate ms). */
    private static void pace(int bytes) {
        long rate = Long.getLong(RATE_PROPERTY, 0);
        if (rate > 0) {
            try {
                Thread.sleep(bytes / rate);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** The card file at a device path ("/" + path under the card folder), or null outside it. */
    static File fileOf(String devicePath) {
        try {
            File dir = dir().getCanonicalFile();
            File file = new File(dir, devicePath).getCanonicalFile();
            return inserted && file.getPath().startsWith(dir.getPath() + File.separator) ? file : null;
        } catch (IOException e) {
            return null;
        }
    }

    static String devicePath(File file) {
        String rel = dir().toURI().relativize(file.toURI()).getPath();
        return "/" + rel;
    }

    static File thumbOf(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return new File(new File(file.getParentFile(), ".thumb"), (dot > 0 ? name.substring(0, dot) : name) + "_net.jpg");
    }

    /** The videos (.mp4) and photos (.jpg, .jpeg, .png) on the card, hidden folders left out. */
    static List<File> mediaFiles() {
        List<File> files = new ArrayList<File>();
        if (inserted) {
            collect(dir(), files);
        }
        return files;
    }

    private static void collect(File dir, List<File> files) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File f : children) {
            if (f.getName().startsWith(".")) {
                continue;
            }
            if (f.isDirectory()) {
                collect(f, files);
            } else if (typeOf(f) != null) {
                files.add(f);
            }
        }
    }

    private static String typeOf(File f) {
        String name = f.getName().toLowerCase();
        if (name.endsWith(".mp4")) {
            return "video";
        }
        if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
            return "photo";
        }
        return null;
    }

    private static String infoOf(File f) {
        if (f.getName().contains("_WON")) {
            return "wonderful";
        }
        return f.getName().contains("_SOS") ? "lock" : "empty";
    }

    private static synchronized File buildDatabase() throws IOException {
        File db = File.createTempFile("sunxi", ".db");
        db.delete();
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(db, null);
        try {
            database.execSQL("CREATE TABLE CdrFile (file TEXT, type TEXT, info TEXT, time INTEGER, filesize INTEGER)");
            for (File f : mediaFiles()) {
                ContentValues values = new ContentValues();
                values.put("file", devicePath(f));
                values.put("type", typeOf(f));
                values.put("info", infoOf(f));
                values.put("time", f.lastModified() / 1000);
                values.put("filesize", f.length());
                database.insert("CdrFile", null, values);
            }
        } finally {
            database.close();
        }
        new File(db.getPath() + "-journal").delete();
        return db;
    }

    /** Capacity in MB: {remain, total, warn (SOS files), won (wonderful files)}; zeros without card. */
    static int[] capacity() {
        if (!inserted) {
            return new int[4];
        }
        long used = 0, warn = 0, won = 0;
        for (File f : mediaFiles()) {
            used += f.length();
            if ("lock".equals(infoOf(f))) {
                warn += f.length();
            } else if ("wonderful".equals(infoOf(f))) {
                won += f.length();
            }
        }
        int mb = 1024 * 1024;
        return new int[]{TOTAL_MB - (int) (used / mb), TOTAL_MB, (int) (warn / mb), (int) (won / mb)};
    }

    /** Writes a new photo and its thumbnail; returns "path;photo;thumbPath". */
    static String takePhoto(long cameraTime) throws IOException {
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(cameraTime)) + ".jpg";
        File photo = new File(new File(dir(), "photo"), name);
        File thumb = thumbOf(photo);
        byte[] jpeg = Base64.getDecoder().decode(PHOTO_JPEG);
        write(photo, jpeg);
        write(thumb, jpeg);
        return devicePath(photo) + ";photo;" + devicePath(thumb);
    }

    private static void write(File file, byte[] data) throws IOException {
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    static boolean delete(String devicePath) {
        File file = fileOf(devicePath);
        if (file == null || !file.isFile()) {
            return false;
        }
        thumbOf(file).delete();
        return file.delete();
    }

    /** Empties the card folder. */
    static void format() {
        deleteChildren(dir());
    }

    private static void deleteChildren(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File f : children) {
                if (f.isDirectory()) {
                    deleteChildren(f);
                }
                f.delete();
            }
        }
    }
}
