/*
 * Checks DownloadUtil's progress reports against a local mock HTTP server. A 100000-byte body with
 * 500 bytes already held must give rising counts that end at 100500.
 */
package org.cocos2dx.lib;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;

import java.io.IOException;
import java.util.*;
import java.util.concurrent.CompletableFuture;

import okhttp3.*;
import okhttp3.mockwebserver.*;
import okio.Buffer;

import org.cocos2dx.lua.AppTestBase;
import org.junit.*;

public class DownloadUtilTest extends AppTestBase {
    @Rule public final MockWebServer server = new MockWebServer();

    @Test
    public void listenerGetsGrowingCountsOffsetByLastContentLen() throws Exception {
        server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[100_000])));
        List<long[]> seen = Collections.synchronizedList(new ArrayList<>());
        CompletableFuture<Integer> read = new CompletableFuture<>();
        DownloadUtil.startDownload(new Request.Builder().url(server.url("/f")).build(),
                (c, t, r) -> seen.add(new long[]{c, t, r}), new Callback() {
                    public void onFailure(Call call, IOException e) {
                        read.completeExceptionally(e);
                    }

                    public void onResponse(Call call, Response res) throws IOException {
                        read.complete(res.body().bytes().length);
                    }
                }, 500);
        // The future completes only after the whole body has been read, so every progress report
        // is already recorded when the list is inspected.
        assertEquals(100_000, (int) read.get(5, SECONDS));
        assertTrue(seen.size() > 1);
        // Starting at 500 means even the first report must exceed the offset. Each later report
        // must strictly grow, the total must stay 100500 and the body length 100000.
        long prev = 500;
        for (long[] s : seen) {
            assertTrue(s[0] > prev);
            prev = s[0];
            assertEquals(100_500, s[1]);
            assertEquals(100_000, s[2]);
        }
        assertEquals(100_500, prev);
    }
}
