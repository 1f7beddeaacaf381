package ir.torverex.irancelli.config;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads and writes the app's small text files: those in its private storage and those shipped as
 * assets.
 */
public class FileStore {

    /**
     * Throws FileNotFoundException when the file was never written; any other read error is logged
     * and gives null.
     */
    public static String readFile(Context context, String name) throws FileNotFoundException {
        try (InputStream in = context.openFileInput(name)) {
            return readAll(in);
        } catch (FileNotFoundException e) {
            // Rethrown apart from other IOExceptions so that callers can tell a file never written
            // from a read that failed.
            throw e;
        } catch (IOException e) {
            Logger.logError("FileStore", e, "Couldn't read the file '" + name + "'.");
            return null;
        }
    }

    /**
     * The mode is one of Context's file modes, MODE_PRIVATE (0) or MODE_APPEND. Returns false when
     * the file couldn't be written.
     */
    public static boolean writeFile(Context context, String name, int mode, String content) {
        // With MODE_PRIVATE the file is replaced; with MODE_APPEND the content is added at its
        // end.
        try (OutputStream out = context.openFileOutput(name, mode)) {
            // Written as UTF-8, the charset that readAll decodes with.
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            Logger.logError("FileStore", e, "Couldn't write the file '" + name + "'.");
            return false;
        }
    }

    /**
     * Returns null when the asset is missing or can't be read.
     */
    public static String readAsset(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            return readAll(in);
        } catch (IOException e) {
            Logger.logError("FileStore", e, "Couldn't read the asset '" + name + "'.");
            return null;
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) != -1)
            buffer.write(chunk, 0, n);
        // Decoded only once all bytes are in, so a multi-byte character split across two 8192-byte
        // chunks stays whole.
        return buffer.toString("UTF-8");
    }
}
