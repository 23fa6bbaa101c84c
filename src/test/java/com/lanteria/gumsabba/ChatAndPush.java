package com.lanteria.gumsabba;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.robolectric.Robolectric;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import backend.Store;

/**
 * Chat and push: the chat-picture host the tests and the start run on loopback, and the
 * push service's part, handing the stand-in's queued pushes to the app's service.
 */
final class ChatAndPush {

    /** Apache FtpServer with the app's image_id / image_pw / image_port, and its pictures served at image_url. */
    static final class PictureHost implements Closeable {
        /**
         * Temporary root directory of the FTP user; removed with all its contents by close.
         */
        final File home;
        /**
         * Base picture URL from the content's app.image_url; tests compare sent picture URLs with
         * it.
         */
        final String url;
        private final FtpServer ftp;
        private final HttpServer http;

        PictureHost(Context ctx, Store store) throws Exception {
            // The HTTP port is parsed from this URL, so image_url must carry an explicit port;
            // URI.getPort returns -1 when it has none.
            url = store.content.getAsJsonObject("app").get("image_url").getAsString();
            home = Files.createTempDirectory("chat-pictures").toFile();
            File images = new File(home, "images");
            // home/images/happychat exists before either server starts; HTTP request paths are
            // resolved relative to home/images.
            new File(images, "happychat").mkdirs();
            FtpServerFactory factory = new FtpServerFactory();
            ListenerFactory listener = new ListenerFactory();
            listener.setServerAddress("127.0.0.1");
            listener.setPort(Integer.parseInt(ctx.getString(R.string.image_port)));
            DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
            data.setPassiveAddress("127.0.0.1");
            listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
            factory.addListener("default", listener.createListener());
            BaseUser user = new BaseUser();
            user.setName(ctx.getString(R.string.image_id));
            user.setPassword(ctx.getString(R.string.image_pw));
            user.setHomeDirectory(home.getAbsolutePath());
            // WritePermission is what lets the app's client upload; without it the FTP server
            // refuses store commands.
            user.setAuthorities(List.of(new WritePermission()));
            factory.getUserManager().save(user);
            ftp = factory.createServer();
            ftp.start();
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(url).getPort()), 0);
            http.createContext("/", ex -> {
                // The request path is appended below images, so /happychat/7/a.jpg maps to
                // home/images/happychat/7/a.jpg.
                File f = new File(images, ex.getRequestURI().getPath());
                byte[] body = f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0];
                // A missing or empty file answers 404 with length -1, meaning no body; a found
                // file answers 200 with its exact byte count.
                ex.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(body);
                }
            });
            http.start();
        }

        @Override
        public void close() throws IOException {
            ftp.stop();
            http.stop(0);
            try (Stream<Path> files = Files.walk(home.toPath())) {
                // Reverse path order visits children before their parents, so each directory is
                // already empty when it is deleted.
                files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
            }
        }
    }

    /** Hands each queued push for this token (null: every push) to the app's push service, as FCM would. */
    static void deliver(Store store, String token) {
        // A new service instance is built on every call.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        for (Store.Push p : store.takePushes()) {
            // A null token passes every push; pushes for other tokens are skipped and not put back
            // after takePushes.
            if (token == null || token.equals(p.token)) {
                // Each push's text travels in the "message" data key with a fixed sender, the same
                // shape for every push.
                service.onMessageReceived(new RemoteMessage.Builder("x@gcm.googleapis.com").addData("message", p.message).build());
            }
        }
    }

    private ChatAndPush() {
    }
}
