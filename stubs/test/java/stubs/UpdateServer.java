/*
 * Stand-in for the app's update server, which can't be had here: serves the files of one folder
 * over HTTPS on this machine. Test scope only.
 */
package stubs;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Answers GET of any URL with the folder's file of the same path, or 404, over TLS with a
 * certificate for updates.example that keytool makes at the first start. The app's own update URL
 * stays as written: start() makes a tunnel to this server the JVM's HTTPS proxy (https.proxyHost
 * and https.proxyPort) and has the JVM trust that certificate, so no outside address is called.
 */
public class UpdateServer {
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static SSLContext tls;
    private final HttpsServer server;
    private final ServerSocket tunnel;
    private SSLSocketFactory trusted;

    public UpdateServer(File folder) throws Exception {
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls()));
        server.createContext("/", exchange -> {
            File file = new File(folder, exchange.getRequestURI().getPath());
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    }

    private static synchronized SSLContext tls() throws Exception {
        if (tls == null) {
            File store = File.createTempFile("updates", ".p12");
            store.delete();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-keystore", store.getPath(), "-storepass", new String(PASSWORD), "-keyalg", "RSA",
                    "-alias", "updates", "-dname", "CN=updates.example", "-ext", "san=dns:updates.example")
                    .inheritIO().start();
            if (keytool.waitFor() != 0) throw new IOException("keytool failed");
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keys.load(in, PASSWORD);
            }
            store.delete();
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, PASSWORD);
            TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagers.init(keys);
            tls = SSLContext.getInstance("TLS");
            tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        }
        return tls;
    }

    public void start() {
        server.start();
        Thread accept = new Thread(() -> {
            try {
                while (true) {
                    Socket client = tunnel.accept();
                    new Thread(() -> connect(client)).start();
                }
            } catch (IOException closed) {
                // stop() closed the tunnel
            }
        });
        accept.setDaemon(true);
        accept.start();
        trusted = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        System.setProperty("https.proxyHost", tunnel.getInetAddress().getHostAddress());
        System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
    }

    /** Reads the client's CONNECT request, then passes bytes both ways between it and the server. */
    private void connect(Socket client) {
        try (Socket from = client; Socket to = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort())) {
            InputStream in = from.getInputStream();
            int last = 0;
            for (int b; (b = in.read()) != -1 && !(b == '\n' && last == '\n'); ) {
                if (b != '\r') last = b;
            }
            from.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            Thread up = new Thread(() -> {
                try {
                    in.transferTo(to.getOutputStream());
                } catch (IOException closed) {
                    // either side went away
                }
            });
            up.start();
            to.getInputStream().transferTo(from.getOutputStream());
        } catch (IOException closed) {
            // either side went away
        }
    }

    public void stop() throws IOException {
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        HttpsURLConnection.setDefaultSSLSocketFactory(trusted);
        tunnel.close();
        server.stop(0);
    }
}
