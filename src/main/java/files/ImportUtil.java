package files;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedList;

/**
 * Static helpers for reading phrase files.
 */
public final class ImportUtil {
    /**
     * Marker for the screen an import dialog reports to; the dialog casts it back.
     */
    public interface ImportListener {
    }

    /** Reads the stream's lines as UTF-8 and closes it. */
    public static LinkedList<String> read(InputStream in) throws IOException {
        // The try closes the reader, and with it the stream, even when reading fails. readLine
        // drops the line ends.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            LinkedList<String> lines = new LinkedList<>();
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
            return lines;
        }
    }
}
