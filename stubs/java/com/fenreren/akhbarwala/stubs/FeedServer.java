/*
 * While open, it changes JVM-wide state: the https.proxyHost and https.proxyPort properties, and
 * the default HttpsURLConnection socket factory, which then trusts only its own CA. close puts the
 * saved values back. Unlike the real sites, it serves only what is on disk, with 404 for a missing
 * file and 500 for one it cannot read.
 */
package com.fenreren.akhbarwala.stubs;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;

/**
 * Stand-in for the app's two feed servers, www.dailynews.example and www.newsportal.example,
 * which can't be had here. It is an HTTPS tunnelling proxy on this machine (okhttp's
 * MockWebServer) that answers each request with the file FOLDER/HOST/PATH, or 404 where there is
 * none. Opening it points this JVM's HTTPS connections at it; closing it puts them back.
 */
public class FeedServer implements Closeable {
    private static final String[] HOSTS = {"www.dailynews.example", "www.newsportal.example"};

    private final MockWebServer server = new MockWebServer();
    private final SSLSocketFactory oldFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
    private final String oldHost = System.getProperty("https.proxyHost");
    private final String oldPort = System.getProperty("https.proxyPort");

    public FeedServer(final File folder) throws IOException {
        HeldCertificate ca = new HeldCertificate.Builder().certificateAuthority(0).build();
        HeldCertificate site = new HeldCertificate.Builder().signedBy(ca)
                .addSubjectAlternativeName(HOSTS[0]).addSubjectAlternativeName(HOSTS[1]).build();
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(site).build().sslSocketFactory(), true);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if ("CONNECT".equals(request.getMethod())) {
                    return peek();
                }
                File file = new File(new File(folder, request.getHeader("Host")), request.getPath());
                if (!file.isFile()) {
                    return new MockResponse().setResponseCode(404);
                }
                try {
                    return new MockResponse().setBody(new Buffer().write(Files.readAllBytes(file.toPath())));
                } catch (IOException e) {
                    return new MockResponse().setResponseCode(500);
                }
            }

            //Every connection starts with a CONNECT that opens the TLS tunnel
            @Override
            public MockResponse peek() {
                return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
            }
        });
        server.start();
        System.setProperty("https.proxyHost", "localhost");
        System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
        HttpsURLConnection.setDefaultSSLSocketFactory(new HandshakeCertificates.Builder()
                .addTrustedCertificate(ca.certificate()).build().sslSocketFactory());
    }

    @Override
    public void close() throws IOException {
        HttpsURLConnection.setDefaultSSLSocketFactory(oldFactory);
        restore("https.proxyHost", oldHost);
        restore("https.proxyPort", oldPort);
        server.shutdown();
    }

    private static void restore(String key, String value) {
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }
}
