package com.alsatix.salestool;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;

/** Starts, once per JVM, the backend stand-in (stubs/server) in its own JVM and a local GreenMail SMTP server. */
public final class Backend {

    public static final Path DIR = Path.of(System.getProperty("server.dir", "target/server"));
    private static GreenMail mail;

    private Backend() {
    }

    public static synchronized void start() throws Exception {
        if (listening(80)) {
            return;
        }
        Files.createDirectories(DIR);
        for (File f : DIR.toFile().listFiles((d, n) -> n.endsWith(".json"))) {
            Files.delete(f.toPath());
        }
        Process server = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "stubs/server/SalestoolServer.java", "stubs/server/seed.json", DIR.toString())
                .redirectErrorStream(true).redirectOutput(DIR.resolve("server.log").toFile()).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        for (int i = 0; i < 600 && !listening(80); i++) {
            if (!server.isAlive()) {
                throw new IllegalStateException("server stopped: " + Files.readString(DIR.resolve("server.log")));
            }
            Thread.sleep(100);
        }
    }

    public static synchronized GreenMail mail() {
        if (mail == null) {
            mail = new GreenMail(ServerSetupTest.SMTP);
            mail.start();
        }
        return mail;
    }

    private static boolean listening(int port) {
        try (Socket s = new Socket("127.0.0.1", port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
