package testutil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Catches what is printed: the lines the engine stand-in hands to the game's script ("[js] ...")
 * and what the server stand-in prints ("[server] ..."). Everything is still printed as before.
 */
public final class ScriptRecorder extends PrintStream {

    public final List<String> lines = new CopyOnWriteArrayList<>();
    private final PrintStream original;
    private final StringBuilder pending = new StringBuilder();

    private ScriptRecorder(PrintStream original) {
        super(new ByteArrayOutputStream(), true, StandardCharsets.UTF_8);
        this.original = original;
    }

    /** Starts catching; stop() puts System.out back. */
    public static ScriptRecorder start() {
        ScriptRecorder recorder = new ScriptRecorder(System.out);
        System.setOut(recorder);
        return recorder;
    }

    public void stop() {
        System.setOut(original);
    }

    @Override
    public synchronized void write(byte[] buf, int off, int len) {
        original.write(buf, off, len);
        pending.append(new String(buf, off, len, StandardCharsets.UTF_8));
        int end;
        while ((end = pending.indexOf("\n")) >= 0) {
            String line = pending.substring(0, end);
            pending.delete(0, end + 1);
            lines.add(line);
        }
    }

    @Override
    public void write(int b) {
        write(new byte[]{(byte) b}, 0, 1);
    }

    /** The first script line that starts with prefix, waiting for it up to timeoutMs. */
    public String await(String prefix, long timeoutMs) throws InterruptedException {
        return awaitLine("[js] " + prefix, timeoutMs).substring(5);
    }

    /** The first printed line that starts with prefix, waiting up to timeoutMs. */
    public String awaitLine(String prefix, long timeoutMs) throws InterruptedException {
        String[] found = new String[1];
        TestSupport.await(prefix, timeoutMs, () -> {
            for (String line : lines) {
                if (line.startsWith(prefix)) {
                    found[0] = line;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** How many printed lines start with prefix. */
    public int count(String prefix) {
        int n = 0;
        for (String line : lines) {
            n += line.startsWith(prefix) ? 1 : 0;
        }
        return n;
    }
}
