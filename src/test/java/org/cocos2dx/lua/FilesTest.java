/*
 * Drives the Lua bridge's file and media calls under Robolectric and checks the JSON reply each
 * one posts under its callback key. The calls covered are QR code generation and scanning, zip
 * extraction, XML-to-JSON conversion, the customer-service page with its offline message count,
 * head-icon picking with crop, and image upload. HTTP calls go to the MockWebServer rule. Image
 * reads go through the Media provider registered under the "media" authority, and tests swap its
 * file between steps. Each answer(...) call responds to the activity started most recently, so a
 * test's answers follow the order in which the code starts those activities.
 */
package org.cocos2dx.lua;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.annotation.GraphicsMode.Mode.NATIVE;

import android.Manifest;
import android.app.Activity;
import android.content.*;
import android.database.Cursor;
import android.graphics.*;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.google.zxing.*;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.*;
import java.nio.file.Files;
import java.util.zip.*;

import okhttp3.mockwebserver.*;

import org.json.JSONObject;
import org.junit.*;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

public class FilesTest extends AppTestBase {
    /**
     * As a JUnit rule the server is started before each test and shut down after it, so queued
     * responses and recorded requests never leak between tests.
     */
    @Rule public final MockWebServer server = new MockWebServer();

    /** Plays the media store: every uri reads {@link #img}. */
    public static class Media extends ContentProvider {
        /**
         * Static so a test can repoint every later openFile at another file without reaching the
         * provider instance Robolectric builds; a file that does not exist makes
         * ParcelFileDescriptor.open throw FileNotFoundException.
         */
        static File img;
        public boolean onCreate() { return true; }
        /**
         * Appends id 1 to whatever uri is given, so every insert looks successful to the caller.
         */
        public Uri insert(Uri u, ContentValues v) { return ContentUris.withAppendedId(u, 1); }
        public ParcelFileDescriptor openFile(Uri u, String m) throws FileNotFoundException {
            return ParcelFileDescriptor.open(img, ParcelFileDescriptor.MODE_READ_ONLY);
        }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Writes text in the platform charset into the cache dir, overwriting any earlier file of that
     * name, and returns the file so its path can be sent to Lua.
     */
    File file(String name, String text) throws IOException {
        File f = new File(activity.getCacheDir(), name);
        Files.write(f.toPath(), text.getBytes());
        return f;
    }

    /**
     * Parses the latest reply for key as a JSON object; a reply that is not an object throws
     * JSONException and fails the test.
     */
    static JSONObject j(int key) throws Exception {
        return new JSONObject(last(key));
    }

    /**
     * Writes a blank, fully transparent size-by-size PNG to whatever Media.img points at now, so a
     * later read through the provider decodes to that width; the tests tell copies apart by width,
     * e.g. 40 versus 20.
     */
    static void png(int size) throws IOException {
        try (OutputStream o = new FileOutputStream(Media.img)) {
            Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }

    /**
     * Decodes the image at the path held under name and gives its width; an undecodable file
     * yields a null bitmap and a NullPointerException.
     */
    static int width(JSONObject r, String name) throws Exception {
        return BitmapFactory.decodeFile(r.getString(name)).getWidth();
    }

    /**
     * NATIVE graphics gives bitmaps real pixels, which QR decoding and the PNG width checks need.
     */
    @Test
    @GraphicsMode(NATIVE)
    public void qrCodeIsGeneratedAndScanned() throws Exception {
        // The content includes a non-ASCII letter, so the decode at the end also checks that text
        // encoding survives the round trip.
        lua("generateQRCode", 1, "{\"content\":\"QR chào 1\",\"size\":300}");
        JSONObject r = j(1);
        assertEquals(1, r.getInt("result"));
        assertTrue(r.getString("path").startsWith(activity.getCacheDir().getPath()));
        Bitmap b = BitmapFactory.decodeFile(r.getString("path"));
        int w = b.getWidth(), h = b.getHeight();
        int[] px = new int[w * h];
        b.getPixels(px, 0, w, 0, 0, w, h);
        // HybridBinarizer turns the ARGB pixels into the black-and-white matrix QRCodeReader
        // reads.
        BinaryBitmap bb = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)));
        assertEquals(300, w);
        assertEquals("QR chào 1", new QRCodeReader().decode(bb).getText());
        // Without content no code is made and the reply is result 0.
        lua("generateQRCode", 2, "{\"size\":300}");
        assertEquals("{\"result\":0}", last(2));

        lua("scanQRcode", 3, "{}");
        // The returned intent is the one the code started, and SCAN_RESULT in the answer becomes
        // the reply's content.
        Intent scan = answer(RESULT_OK, new Intent().putExtra("SCAN_RESULT", "abc"));
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        assertEquals("{\"result\":1,\"content\":\"abc\"}", last(3));
        lua("scanQRcode", 4, "{}");
        answer(Activity.RESULT_CANCELED, null);
        assertEquals("{\"result\":0}", last(4));
        // With activity checking on, an intent no activity resolves throws
        // ActivityNotFoundException, so this third scan cannot start and answers 0 at once.
        shadowOf(activity.getApplication()).checkActivities(true);
        lua("scanQRcode", 5, "{}");
        assertEquals("{\"result\":0}", last(5));
    }

    @Test
    public void unZipFileExtractsBesideTheZip() throws Exception {
        // The zip sits in a subfolder so extracting beside it can be told apart from extracting
        // into the cache root.
        File zip = new File(activity.getCacheDir(), "res/p.zip");
        zip.getParentFile().mkdirs();
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
            // A nested entry checks that the missing folder d is created during extraction.
            z.putNextEntry(new ZipEntry("d/a.txt"));
            z.write("hello".getBytes());
        }
        lua("unZipFile", 1, zip.getPath());
        JSONObject r = j(1);
        assertEquals(1, r.getInt("result"));
        assertEquals(zip.getParent(), r.getString("path"));
        assertEquals("hello", new String(Files.readAllBytes(new File(zip.getParent(), "d/a.txt").toPath())));
        // A plain text file given as a zip gets result 0.
        lua("unZipFile", 2, file("bad.zip", "not a zip").getPath());
        assertEquals("{\"result\":0}", last(2));
    }

    @Test
    public void xmlBecomesJsonFromFileOrAsset() throws Exception {
        File x = file("a.xml", "<r v=\"1\"><i>a</i><i>b</i><n k=\"2\"> t </n></r>");
        // Expected mapping: repeated i elements become an array, attributes sit beside child
        // elements as keys, and an element with attributes keeps its text under "content", trimmed
        // from " t " to "t".
        String data = "{\"r\":{\"v\":\"1\",\"i\":[\"a\",\"b\"],\"n\":{\"k\":\"2\",\"content\":\"t\"}}}";
        // An empty xmlUrl makes the call read xmlPath from the file system.
        lua("xmlToJson", 1, new JSONObject().put("xmlPath", x.getPath()).put("xmlUrl", "").toString());
        JSONObject r = j(1);
        assertEquals(1, r.getInt("result"));
        assertEquals(x.getPath(), r.getString("path"));
        assertEquals(data, r.getJSONObject("xmlData").toString());
        lua("parseXml2Json", 2, x.getPath());
        assertEquals(data, j(2).getJSONObject("xmlData").toString());
        // The unclosed i element makes parsing fail, so the reply is result 0.
        lua("parseXml2Json", 3, file("b.xml", "<r><i></r>").getPath());
        assertEquals("{\"result\":0}", last(3));
        // "-1" reads the APK's assets, not the file system
        lua("xmlToJson", 4, new JSONObject().put("xmlPath", x.getPath()).put("xmlUrl", "-1").toString());
        assertEquals("{\"result\":0}", last(4));
    }

    @Test
    public void customerServicePageAndOfflineMessages() throws Exception {
        // The single queued response serves getOfflineMsgNum, whose body comes back as the reply
        // unchanged.
        server.enqueue(new MockResponse().setBody("{\"num\":3}"));
        String url = new JSONObject().put("url", server.url("/msg?u=1")).toString();
        lua("openFeedbackCustomerService", 1, url);
        // The page opens as an ACTION_VIEW intent on the same url.
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(server.url("/msg?u=1").toString(), page.getDataString());
        lua("getOfflineMsgNum", 2, url);
        assertEquals("{\"num\":3}", last(2));
        assertEquals("GET /msg?u=1 HTTP/1.1", server.takeRequest().getRequestLine());
    }

    @Test
    @GraphicsMode(NATIVE)
    public void changeHeadIconFromAlbumIsCopiedAndCropped() throws Exception {
        // Registering the provider under "media" makes every content uri with that authority
        // resolve to it.
        Robolectric.setupContentProvider(Media.class, "media");
        Media.img = new File(activity.getCacheDir(), "img.png");
        png(40);
        Uri picked = Uri.parse("content://media/picked/7");
        lua("changeHeadIcon", 1, "{\"Type\":0}");
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, answer(RESULT_OK, new Intent().setData(picked)).getAction());
        // The file is shrunk to 20 px only after the 40 px pick was answered, so the first copy
        // stays 40 and the cropped copy reads 20.
        png(20);
        Thread.sleep(5); // copies are named by the clock's milliseconds
        // Answering the crop with no data still counts as success; the cropped file is read back
        // through the provider.
        Intent crop = answer(RESULT_OK, null);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(picked, crop.getData());
        JSONObject r = j(1);
        assertEquals(1, r.getInt("result"));
        assertEquals(40, width(r, "imagePath"));
        assertEquals(20, width(r, "croppedPath"));
        // Pointing at a missing file makes the copy fail; with needCrop false no crop follows, so
        // the reply is result 0 right after the pick.
        Media.img = new File(activity.getCacheDir(), "gone.png");
        lua("changeHeadIcon", 2, "{\"Type\":0,\"needCrop\":false}");
        answer(RESULT_OK, new Intent().setData(picked));
        assertEquals(0, j(2).getInt("result"));
    }

    @Test
    @GraphicsMode(NATIVE)
    public void changeHeadIconCameraAfterPermissionOrChooser() throws Exception {
        Robolectric.setupContentProvider(Media.class, "media");
        Media.img = new File(activity.getCacheDir(), "img.png");
        String[] cam = {Manifest.permission.CAMERA};
        lua("changeHeadIcon", 1, "{\"Type\":1}");
        // Type 1 is the camera, and it first asks for the CAMERA permission.
        assertArrayEquals(cam, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Cancelling the permission request means no camera activity is started.
        answer(Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        lua("changeHeadIcon", 2, "{\"Type\":1}");
        // These extras mimic the system permission activity's result; 0 is
        // PackageManager.PERMISSION_GRANTED.
        answer(RESULT_OK, new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", cam)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{0}));
        png(30);
        // Once permission is granted the camera capture starts, and the 30 px photo is then read
        // through the provider.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, answer(RESULT_OK, null).getAction());
        Thread.sleep(5);
        // Answering the crop with no data leaves the cropped copy at the same 30 px as the photo.
        answer(RESULT_OK, null);
        JSONObject r = j(2);
        assertEquals(1, r.getInt("result"));
        assertEquals(30, width(r, "imagePath"));
        assertEquals(30, width(r, "croppedPath"));

        // Without a Type the code shows a chooser dialog; item 0 leads to the album, and idle runs
        // the work that was posted to the main looper.
        lua("changeHeadIcon", 3, "{}");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void uploadImagePostsTheFile() throws Exception {
        server.enqueue(new MockResponse().setBody("ok:1"));
        File f = file("p.jpg", "JPEGDATA");
        lua("uploadImage", 1, new JSONObject().put("Url", server.url("/up")).put("name", "head")
                .put("imgPath", f.getPath()).toString());
        assertEquals("ok:1", last(1));
        RecordedRequest q = server.takeRequest();
        assertEquals("POST", q.getMethod());
        assertTrue(q.getHeader("Content-Type").startsWith("multipart/form-data"));
        String body = q.getBody().readUtf8();
        // The file part is sent under the field given as name; the filename the code writes is the
        // text "null".
        assertTrue(body, body.contains("name=\"head\"; filename=\"null\"") && body.contains("JPEGDATA"));
    }
}
