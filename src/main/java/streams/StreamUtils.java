package streams;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * Reads a whole response stream into a String.
 */
public class StreamUtils {

    /** Reads reader to its end. */
    public static String readFully(Reader reader) throws IOException {
        StringBuilder text = new StringBuilder();
        char[] buffer = new char[4096];
        int count;
        try {
            while ((count = reader.read(buffer)) != -1) {
                text.append(buffer, 0, count);
            }
        } finally {
            reader.close();
        }
        return text.toString();
    }

    public static String readText(Reader reader) throws IOException {
        return readFully(reader);
    }

    /** Reads stream to its end as UTF-8 text. */
    public static String readString(InputStream stream) throws IOException {
        return readFully(new InputStreamReader(stream, StandardCharsets.UTF_8));
    }
}
