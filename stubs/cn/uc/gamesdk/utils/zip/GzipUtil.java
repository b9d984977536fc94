package cn.uc.gamesdk.utils.zip;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.GZIPOutputStream;

/** Stand-in for the host SDK's gzip helper: gzip of the UTF-8 bytes, as Base64 text. */
public class GzipUtil {
    public static String compress(String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(bytes);
        gzip.write(text.getBytes(StandardCharsets.UTF_8));
        gzip.close();
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }
}
