// Stand-in for the native JPEG compression library (net.bither.util), which no registry serves:
// writes the bitmap to path as a JPEG with Android's own encoder.
package net.bither.util;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

public class NativeUtil {
    // optimize and ratio belong to the native encoder; Android's encoder has no such settings.
    public static void compressImageFile(Bitmap bitmap, String path, boolean optimize, int ratio) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Log.e("NativeUtil", "compressImageFile " + path, e);
        }
    }
}
