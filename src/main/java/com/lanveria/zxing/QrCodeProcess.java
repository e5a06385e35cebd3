/*
 * Creates QR code images and launches a barcode scanner for Lua. generateQRCode encodes text to a
 * PNG in the cache folder and answers at once. scanQRcode saves the key and starts the scanner
 * app, and the listener registered in the single instance's constructor answers when the scanner
 * returns. Every answer goes through answer: "result" 1 with "path" or "content", or 0 alone.
 */
package com.lanveria.zxing;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lanveria.context.ContextManager;
import com.lanveria.entity.Constants;
import com.lanveria.entity.luaManager.LuaCallManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class QrCodeProcess {
    /**
     * The intent action the external scanner app answers to.
     */
    private static final String SCAN_ACTION = "com.google.zxing.client.android.SCAN";
    /**
     * Compared in the listener to pick out this class's scan result.
     */
    private static final int SCAN_REQUEST = Constants.getRequestCode();

    private static volatile QrCodeProcess INSTANCE = null;
    /**
     * Only one scan can be pending; a second scanQRcode replaces the key, and the first caller
     * never gets an answer.
     */
    private int mScanCallbackKey;

    private QrCodeProcess() {
        Cocos2dxHelper.addOnActivityResultListener((requestCode, resultCode, data) -> {
            if (requestCode != SCAN_REQUEST) {
                return false;
            }
            // A cancelled scan, or a result with no data, both answer 0.
            if (resultCode == Activity.RESULT_OK && data != null) {
                answer(mScanCallbackKey, 1, "content", data.getStringExtra("SCAN_RESULT"));
            } else {
                answer(mScanCallbackKey, 0, null, null);
            }
            // Returns true only for this class's request code; all other codes return false.
            return true;
        });
    }

    public static QrCodeProcess getInstance() {
        if (INSTANCE == null) {
            synchronized (QrCodeProcess.class) {
                if (INSTANCE == null) {
                    INSTANCE = new QrCodeProcess();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Encodes json.content into a json.size px square PNG in the cache folder. The start-up call
     * has no key and gets no answer.
     */
    public void generateQRCode(Integer key, String luaJson) {
        if (key == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(luaJson);
            String content = json.optString("content");
            // optString gives "" when content is missing, so a missing or empty content answers 0
            // without encoding.
            if (content.isEmpty()) {
                answer(key, 0, null, null);
                return;
            }
            // optInt gives 0 when size is missing; the writer may return a larger matrix than
            // asked for, so the real size is read back from the matrix.
            int size = json.optInt("size");
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Pixels are stored row by row, so in a 200-wide matrix, x 5 and y 2 is at
                    // index 2*200+5 = 405.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
            File file = new File(ContextManager.getInstance().getApplicationContext().getCacheDir(),
                    "qrcode_" + System.currentTimeMillis() + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            answer(key, 1, "path", file.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure in encoding, the bitmap or the file write answers 0.
            answer(key, 0, null, null);
        }
    }

    /**
     * Starts the barcode scanner app; its SCAN_RESULT comes back through the activity result.
     */
    public void scanQRcode(int key, String luaJson) {
        // The key is stored before the launch, because the listener reads it when the scanner
        // returns.
        mScanCallbackKey = key;
        try {
            ContextManager.getInstance().getActivity()
                    .startActivityForResult(new Intent(SCAN_ACTION), SCAN_REQUEST);
        } catch (ActivityNotFoundException e) {
            // With no scanner app installed, the answer is 0 at once.
            answer(key, 0, null, null);
        }
    }

    /**
     * Builds {"result": result, name: value}; a null name sends the result alone.
     */
    private void answer(int key, int result, String name, String value) {
        JSONObject json = new JSONObject();
        try {
            json.put("result", result);
            if (name != null) {
                json.put(name, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LuaCallManager.callLua(key, json.toString());
    }
}
