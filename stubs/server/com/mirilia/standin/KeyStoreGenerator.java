package com.mirilia.standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Stand-in for the backend's certificates: makes, once, the key stores that the app loads from its
 * assets and the stand-in server's own store. Re-make them with
 * {@code java -cp <test class path> com.mirilia.standin.KeyStoreGenerator <project dir>}.
 *
 * <p>keytool (from this JDK) makes two self-signed RSA keys, the server's for
 * {@code app.service.example} (and {@code *.service.example}) and the client's; keytool wants a
 * password of six characters, so this class then copies them into the stores with the empty
 * passwords that {@code KeyStoreLoader} opens them with:
 * <ul>
 * <li>{@code src/main/assets/clientp.p12} (PKCS12): the client key and certificate, presented to the server;</li>
 * <li>{@code src/main/assets/client.bks} (BKS, Bouncy Castle): the server certificate, trusted by the app;</li>
 * <li>{@code src/test/resources/standin/server.p12} (PKCS12): the server key and, as a trusted entry,
 * the client certificate.</li>
 * </ul>
 * {@link #trustServer} adds the server certificate to the JVM's default trust for runs and tests.
 */
public class KeyStoreGenerator {

    static final String SERVER_ALIAS = "server";
    static final String CLIENT_ALIAS = "client";
    static final String SERVER_STORE = "standin/server.p12";
    private static final char[] EMPTY = new char[0];
    private static final String WORK_PASSWORD = "standin";

    public static void main(String[] args) throws Exception {
        File project = new File(args.length > 0 ? args[0] : ".");
        File work = new File(project, "target/standin-keys");
        work.mkdirs();
        File serverWork = new File(work, "server-work.p12");
        File clientWork = new File(work, "client-work.p12");
        serverWork.delete();
        clientWork.delete();
        keytool("-genkeypair", "-alias", SERVER_ALIAS, "-keyalg", "RSA", "-keysize", "2048", "-validity", "36500",
                "-dname", "CN=app.service.example", "-ext", "SAN=dns:app.service.example,dns:*.service.example",
                "-storetype", "PKCS12", "-keystore", serverWork.getPath(), "-storepass", WORK_PASSWORD);
        keytool("-genkeypair", "-alias", CLIENT_ALIAS, "-keyalg", "RSA", "-keysize", "2048", "-validity", "36500",
                "-dname", "CN=client.service.example", "-storetype", "PKCS12", "-keystore", clientWork.getPath(),
                "-storepass", WORK_PASSWORD);
        KeyStore server = load(serverWork);
        KeyStore client = load(clientWork);
        Key serverKey = server.getKey(SERVER_ALIAS, WORK_PASSWORD.toCharArray());
        Certificate serverCert = server.getCertificate(SERVER_ALIAS);
        Key clientKey = client.getKey(CLIENT_ALIAS, WORK_PASSWORD.toCharArray());
        Certificate clientCert = client.getCertificate(CLIENT_ALIAS);

        KeyStore clientP12 = KeyStore.getInstance("PKCS12");
        clientP12.load(null, null);
        clientP12.setKeyEntry(CLIENT_ALIAS, clientKey, EMPTY, new Certificate[] { clientCert });
        store(clientP12, new File(project, "src/main/assets/clientp.p12"));

        if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
        KeyStore clientBks = KeyStore.getInstance("BKS", BouncyCastleProvider.PROVIDER_NAME);
        clientBks.load(null, null);
        clientBks.setCertificateEntry(SERVER_ALIAS, serverCert);
        store(clientBks, new File(project, "src/main/assets/client.bks"));

        KeyStore serverP12 = KeyStore.getInstance("PKCS12");
        serverP12.load(null, null);
        serverP12.setKeyEntry(SERVER_ALIAS, serverKey, EMPTY, new Certificate[] { serverCert });
        serverP12.setCertificateEntry(CLIENT_ALIAS, clientCert);
        store(serverP12, new File(project, "src/test/resources/" + SERVER_STORE));
        serverWork.delete();
        clientWork.delete();
    }

    /**
     * The JVM's default trust (javax.net.ssl.trustStore), as on a phone that trusts the server: its
     * certificate of server.p12 beside the default CAs, in a PKCS12 store written to a temporary file.
     * Clients built without the app's key stores then trust the stand-in too.
     */
    public static void trustServer() throws Exception {
        KeyStore server = KeyStore.getInstance("PKCS12");
        try (InputStream in = KeyStoreGenerator.class.getClassLoader().getResourceAsStream(SERVER_STORE)) {
            server.load(in, EMPTY);
        }
        TrustManagerFactory defaults = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        defaults.init((KeyStore) null);
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        X509Certificate[] cas = ((X509TrustManager) defaults.getTrustManagers()[0]).getAcceptedIssuers();
        for (int n = 0; n < cas.length; n++) {
            trust.setCertificateEntry("ca" + n, cas[n]);
        }
        trust.setCertificateEntry(SERVER_ALIAS, server.getCertificate(SERVER_ALIAS));
        File file = File.createTempFile("standin-trust", ".p12");
        file.deleteOnExit();
        try (OutputStream out = new FileOutputStream(file)) {
            trust.store(out, WORK_PASSWORD.toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", file.getPath());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", WORK_PASSWORD);
    }

    private static void keytool(String... args) throws Exception {
        List<String> cmd = new java.util.ArrayList<>();
        cmd.add(new File(System.getProperty("java.home"), "bin/keytool").getPath());
        cmd.addAll(Arrays.asList(args));
        Process process = new ProcessBuilder(cmd).inheritIO().start();
        if (process.waitFor() != 0) {
            throw new IllegalStateException("keytool failed: " + cmd);
        }
    }

    private static KeyStore load(File file) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            keyStore.load(in, WORK_PASSWORD.toCharArray());
        }
        return keyStore;
    }

    private static void store(KeyStore keyStore, File file) throws Exception {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            keyStore.store(out, EMPTY);
        }
    }
}
