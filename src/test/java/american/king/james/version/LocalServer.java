package american.king.james.version;

import java.io.File;
import java.io.IOException;
import java.net.Socket;

/**
 * Test helper: runs the replacement of the app's server, Python's file server over stubs/server,
 * at the port of R.string.server_url, unless one runs there already.
 */
final class LocalServer implements AutoCloseable {

    static final int PORT = 8089;
    private final Process process;

    private LocalServer(Process process) {
        this.process = process;
    }

    static LocalServer start() throws IOException, InterruptedException {
        if (listening()) return new LocalServer(null);
        Process process = new ProcessBuilder("python3", "-m", "http.server", String.valueOf(PORT),
                "--bind", "127.0.0.1", "--directory", new File("stubs/server").getAbsolutePath())
                .redirectErrorStream(true).redirectOutput(new File("target/server.log")).start();
        // Polls up to 100 times at 50 ms, about 5 seconds, and returns even if the port never
        // opened.
        for (int i = 0; i < 100 && !listening(); i++) Thread.sleep(50);
        return new LocalServer(process);
    }

    private static boolean listening() {
        // A successful connection to the port counts as listening; any IOException counts as not.
        try (Socket ignored = new Socket("127.0.0.1", PORT)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void close() {
        if (process != null) process.destroy();
    }
}
