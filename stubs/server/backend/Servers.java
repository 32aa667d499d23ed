package backend;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Starts the server stand-ins of BowerChat for tests and for the start command: the backend
 * stand-in (backend.BackendStub: the PHP backend, GCM and SMS records, the XMPP user REST delete)
 * and the XMPP server (Debian's prosody with stubs/prosody/prosody.cfg.lua, a fresh data dir in
 * target/stubs/prosody-data), each as a child process, unless their ports (443/9091, 5222)
 * already answer. It waits until they answer, makes this JVM's HTTPS trust the backend's
 * self-signed certificate (target/stubs/backend-tls.p12), and stops what it started at JVM exit.
 * The project root is the working directory (or the nearest parent holding stubs/prosody).
 * Logs: target/stubs/backend.log and target/stubs/prosody.log.
 */
public class Servers {

    private static final String TAG = Servers.class.getSimpleName();
    private static final int[] BACKEND_PORTS = {443, 9091};
    private static final int XMPP_PORT = 5222;
    private static final List<Process> started = new ArrayList<Process>();

    public static synchronized void ensureStarted() {
        try {
            File root = projectRoot();
            File work = new File(root, "target/stubs");
            work.mkdirs();
            File config = new File(root, "stubs/prosody/prosody.cfg.lua");
            File data = new File(work, "prosody-data");
            File keystore = new File(work, "backend-tls.p12");

            if (!listening(XMPP_PORT)) {
                deleteTree(data);
                data.mkdirs();
                ProcessBuilder pb = new ProcessBuilder("prosody", "-F", "--config", config.getAbsolutePath());
                pb.environment().put("BOWER_PROSODY_DATA", data.getAbsolutePath());
                start(pb, new File(work, "prosody.log"));
            }
            if (!listening(BACKEND_PORTS[0])) {
                List<String> command = new ArrayList<String>();
                command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
                command.add("-Djava.awt.headless=true");
                command.add("-Xmx512m");
                command.add("-Dbackend.keystore=" + keystore.getAbsolutePath());
                command.add("-Dbackend.prosodyConfig=" + config.getAbsolutePath());
                if (System.getProperty("backend.versionCode") != null) {
                    command.add("-Dbackend.versionCode=" + System.getProperty("backend.versionCode"));
                }
                command.add("-cp");
                command.add(classPath());
                command.add(BackendStub.class.getName());
                ProcessBuilder pb = new ProcessBuilder(command);
                pb.environment().put("BOWER_PROSODY_DATA", data.getAbsolutePath());
                start(pb, new File(work, "backend.log"));
            }
            for (int port : BACKEND_PORTS) {
                waitFor(port);
            }
            waitFor(XMPP_PORT);
            trust(keystore);
        } catch (Exception e) {
            throw new IllegalStateException(TAG + ": could not start the server stand-ins", e);
        }
    }

    private static void start(ProcessBuilder pb, File logFile) throws Exception {
        pb.redirectErrorStream(true);
        pb.redirectOutput(ProcessBuilder.Redirect.appendTo(logFile));
        Process process = pb.start();
        System.out.println(TAG + " started " + pb.command() + " (log " + logFile + ")");
        if (started.isEmpty()) {
            Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
                @Override
                public void run() {
                    for (Process p : started) {
                        p.destroy();
                    }
                }
            }));
        }
        started.add(process);
    }

    /** Trusts the backend's certificate for HttpsURLConnection (Volley's stack), SSLContext users and the default trust store. */
    private static void trust(File keystore) throws Exception {
        if (!keystore.exists()) {
            System.out.println(TAG + " no " + keystore + ": HTTPS to the backend is not trusted");
            return;
        }
        KeyStore backend = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(keystore);
        try {
            backend.load(in, "changeit".toCharArray());
        } finally {
            in.close();
        }
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        trusted.load(null, null);
        trusted.setCertificateEntry("backend", backend.getCertificate("backend"));
        // OkHttp (the invitations, Picasso) makes its own TLS context from the default trust store
        File store = new File(keystore.getParentFile(), "trust.p12");
        OutputStream out = new FileOutputStream(store);
        try {
            trusted.store(out, "changeit".toCharArray());
        } finally {
            out.close();
        }
        System.setProperty("javax.net.ssl.trustStore", store.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", trusted.getType());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trusted);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, tmf.getTrustManagers(), null);
        SSLContext.setDefault(context);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
    }

    /** Where backend/BackendStub.class was loaded from; else this JVM's class path. */
    private static String classPath() {
        URL url = Servers.class.getResource("BackendStub.class");
        if (url != null && url.getProtocol().equals("file")) {
            String path = new File(url.getPath()).getAbsolutePath();
            return path.substring(0, path.length() - "/backend/BackendStub.class".length());
        }
        if (url != null && url.getProtocol().equals("jar")) {
            String path = url.getPath();
            return new File(path.substring("file:".length(), path.indexOf("!/"))).getAbsolutePath();
        }
        return System.getProperty("java.class.path");
    }

    private static File projectRoot() {
        File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
        for (File d = dir; d != null; d = d.getParentFile()) {
            if (new File(d, "stubs/prosody").isDirectory()) {
                return d;
            }
        }
        return dir;
    }

    private static boolean listening(int port) {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 500);
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            try {
                socket.close();
            } catch (Exception ignored) {
            }
        }
    }

    /** Counts sleeps rather than reading the clock, which Robolectric fakes in its sandbox. */
    private static void waitFor(int port) throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            if (listening(port)) {
                return;
            }
            for (Process p : started) {
                if (!p.isAlive()) {
                    throw new IllegalStateException("a stand-in exited early (exit " + p.exitValue() + "), see target/stubs/*.log");
                }
            }
            Thread.sleep(100);
        }
        throw new IllegalStateException("nothing answers on port " + port + " after 60 s");
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }
}
