// Stands in for Firebase Storage's FirebaseStorage: a working local replacement for running the
// app under Robolectric. Uploaded files are kept under the folder named by the system property
// "storage.dir" (default: firebase-storage in java.io.tmpdir) and served back over HTTP on
// loopback, so that download addresses are http:// ones as the app's DownloadManager needs.
package com.google.firebase.storage;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class FirebaseStorage {

    private static final FirebaseStorage instance = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }

    private static HttpServer server;

    /** The http:// address that reads back the file stored at path, starting the server once. */
    static synchronized String address(String path) throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", exchange -> {
                File file = new File(folder(), exchange.getRequestURI().getPath());
                byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
                exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
            server.start();
        }
        return "http://localhost:" + server.getAddress().getPort() + "/" + path;
    }

    static File folder() {
        return new File(System.getProperty("storage.dir", new File(System.getProperty("java.io.tmpdir"), "firebase-storage").getPath()));
    }
}
