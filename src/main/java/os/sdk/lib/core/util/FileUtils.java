/*
 * Reads a whole asset into a string, copying it in 4096-byte chunks. Any IOException, including a
 * missing asset, returns null.
 */
package os.sdk.lib.core.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

    /**
     * The asset's text, or null when there is no such asset.
     */
    public static String readAsset(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // Decoding once at the end keeps a multi-byte UTF-8 character that is split across two
            // chunks intact.
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }
}
