package kd.epm.eb.common.spread.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

/**
 * Gzip compression of the text sent to the spread control.
 */
public class GZIPUtils {

    /** The UTF-8 bytes of the text, gzip-compressed; null for null. */
    public static byte[] compress(String str) throws IOException {
        // Null in gives null out, not an empty gzip stream.
        if (str == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The gzip trailer is written when the stream closes. The bytes are read only after
        // try-with-resources has closed it, so the output is complete.
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(str.getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }
}
