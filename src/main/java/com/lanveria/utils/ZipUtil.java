/*
 * Extracts a zip file on a background thread and tells Lua the outcome. unZipFile picks the target
 * folder and sends the JSON answer, while unZip streams each entry to disk.
 */
package com.lanveria.utils;

import com.lanveria.entity.luaManager.LuaCallManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;

public class ZipUtil {

    /**
     * Extracts the zip into the folder that holds it, off the main thread, then answers
     * {"result":1,"path":folder}, or {"result":0} when it cannot.
     */
    public static void unZipFile(final int key, final String zipPath) {
        // A new thread for each call, so several extractions can run at once.
        new Thread() {
            @Override
            public void run() {
                JSONObject result = new JSONObject();
                try {
                    // getAbsoluteFile gives a bare name such as "a.zip" a parent folder, the
                    // working directory, since getParentFile on the bare name would be null.
                    File folder = new File(zipPath).getAbsoluteFile().getParentFile();
                    unZip(new File(zipPath), folder);
                    result.put("result", 1);
                    result.put("path", folder.getAbsolutePath());
                } catch (Exception e) {
                    e.printStackTrace();
                    // The object is rebuilt so a failure after "result" was set never sends a
                    // partial success.
                    result = new JSONObject();
                    try {
                        result.put("result", 0);
                    } catch (Exception ignored) {
                    }
                }
                // Runs on the worker thread; callLua moves the answer onto the GL thread.
                LuaCallManager.callLua(key, result.toString());
            }
        }.start();
    }

    private static void unZip(File zipFile, File folder) throws IOException {
        // One buffer, reused for every entry.
        byte[] buffer = new byte[8192];
        try (ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)))) {
            ZipEntry entry = zis.getNextEntry();
            if (entry == null) {
                // An empty archive, or a file with no zip entries, counts as a failure and answers
                // 0.
                throw new IOException("not a zip or empty: " + zipFile);
            }
            for (; entry != null; entry = zis.getNextEntry()) {
                File out = new File(folder, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parent folders are made here too, because an archive may list files without
                // listing their folders as entries.
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    int n;
                    // read returns -1 at the end of the current entry, not the whole archive, so
                    // each file gets only its own bytes.
                    while ((n = zis.read(buffer)) != -1) {
                        os.write(buffer, 0, n);
                    }
                }
            }
        }
    }
}
