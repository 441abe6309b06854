package com.alsatix.salestool;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.tools.ToolProvider;

/** Starts the backend stand-in (stubs/server) in its own JVM, and once per JVM a local GreenMail SMTP server. */
public final class Backend {

    /**
     * Working directory for the server's data, pid, log, classes and certificate. The system
     * property server.dir overrides the default target/server.
     */
    public static final Path DIR = Path.of(System.getProperty("server.dir", "target/server"));
    /**
     * Null until the first mail() call, then the same started instance is returned every time.
     */
    private static GreenMail mail;

    private Backend() {
    }

    /** (Re)starts the stand-in with its seed data only: what earlier tests sent it is dropped (tokens stay valid). */
    public static synchronized void start() throws Exception {
        Files.createDirectories(DIR);
        Path pid = DIR.resolve("server.pid");
        // The pid file outlives the JVM, so a server left by an earlier run is also stopped. join
        // waits for it to exit before its files are deleted. If that process is already gone,
        // ifPresent skips it.
        if (Files.exists(pid)) {
            ProcessHandle.of(Long.parseLong(Files.readString(pid))).ifPresent(p -> {
                p.destroy();
                p.onExit().join();
            });
        }
        // Only top-level .json files are removed. tokens.json is kept so that access tokens issued
        // earlier stay valid after the restart.
        for (File f : DIR.toFile().listFiles((d, n) -> n.endsWith(".json") && !n.equals("tokens.json"))) {
            Files.delete(f.toPath());
        }
        Path classes = DIR.resolve("classes"), source = Path.of("stubs/server/SalestoolServer.java");
        Path compiled = classes.resolve("SalestoolServer.class");
        // The && short-circuits: the compiler runs only when the class file is missing or older
        // than the source. A nonzero exit code means compile errors.
        if ((!Files.exists(compiled) || Files.getLastModifiedTime(source).compareTo(Files.getLastModifiedTime(compiled)) > 0)
                && ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", classes.toString(), source.toString()) != 0) {
            throw new IllegalStateException("server does not compile");
        }
        // Uses the java executable of the running JVM. stdout and stderr are merged into
        // server.log, which is overwritten on each start.
        Process server = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", classes.toString(), "SalestoolServer", "stubs/server/seed.json", DIR.toString())
                .redirectErrorStream(true).redirectOutput(DIR.resolve("server.log").toFile()).start();
        // The pid is recorded so that the next start, even from another JVM, can stop this
        // process.
        Files.writeString(pid, Long.toString(server.pid()));
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        // Polls the log every 100 ms, up to 600 times, which is about 60 seconds. If "server
        // ready" never appears, the loop just ends without an error. The liveness check makes a
        // crashed server fail fast with its log in the message.
        for (int i = 0; i < 600 && !Files.readString(DIR.resolve("server.log")).contains("server ready"); i++) {
            if (!server.isAlive()) {
                throw new IllegalStateException("server stopped: " + Files.readString(DIR.resolve("server.log")));
            }
            Thread.sleep(100);
        }
        // The stand-in makes its https certificate at its first start, maybe after this JVM set up TLS: trust it now.
        KeyStore certificate = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(DIR.resolve("server.p12"))) {
            certificate.load(in, "changeit".toCharArray());
        }
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(certificate);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, trust.getTrustManagers(), null);
        // Both the default SSLContext and HttpsURLConnection's default factory are replaced. From
        // then on, only certificates that chain to the entries of server.p12 are accepted by
        // connections that use these defaults.
        SSLContext.setDefault(tls);
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
    }

    /**
     * Starts GreenMail on ServerSetupTest's SMTP setup on the first call only. Later calls return
     * the running instance, even one that was stopped.
     */
    public static synchronized GreenMail mail() {
        if (mail == null) {
            mail = new GreenMail(ServerSetupTest.SMTP);
            mail.start();
        }
        return mail;
    }
}
