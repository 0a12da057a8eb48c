/*
 * Runs WolfDownloader end to end against an in-process HTTP server on a free loopback port. The
 * server serves one 100000-byte random file at /files/boot.png and answers 404 to every other path
 * under /files/. Each test goes through download, which configures three threads, starts the
 * download and then polls until the listener reports success or failure, or ten seconds pass. The
 * listener fills totalSize, successPath and failed, and the server records each Range header it
 * serves in ranges. A test can therefore check both what the downloader asked for and what it
 * wrote to disk.
 */
package com.dordelio.post.utils.DownLoader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/** WolfDownloader against a local server that honours Range: the split into ranges, and a missing file. */
@RunWith(RobolectricTestRunner.class)
public class WolfDownloaderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private HttpServer server;
    private String base;
    private final byte[] content = new byte[100000];
    /**
     * Synchronized because the server's handler adds to it on the server's own thread, while the
     * test thread copies and reads it.
     */
    private final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());

    private String successPath;
    private int totalSize;
    private boolean failed;

    @Before
    public void startServer() throws IOException {
        // A fixed seed gives the same bytes on every run, and the saved file is compared with this
        // array byte for byte.
        new Random(7).nextBytes(content);
        // Port 0 lets the system pick a free port, which is read back into base once the server
        // has started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/files/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                if (!ex.getRequestURI().getPath().equals("/files/boot.png")) {
                    // A length of -1 tells HttpServer there is no body, so the exchange ends here
                    // without recording a range.
                    ex.sendResponseHeaders(404, -1);
                    ex.close();
                    return;
                }
                String range = ex.getRequestHeaders().getFirst("Range");
                int start = 0, end = content.length - 1, code = 200;
                if (range != null) {
                    ranges.add(range);
                    // A header such as bytes=33333-66665 gives start 33333 and end 66665, both
                    // inclusive, and a 206 reply; without a header the whole file goes out with
                    // 200.
                    String[] se = range.substring("bytes=".length()).split("-");
                    start = Integer.parseInt(se[0]);
                    end = Integer.parseInt(se[1]);
                    code = 206;
                    ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + content.length);
                }
                // The length counts both ends, so 66665 - 33333 + 1 = 33333 bytes for that range,
                // or 100000 for the whole file.
                ex.sendResponseHeaders(code, end - start + 1);
                OutputStream out = ex.getResponseBody();
                out.write(content, start, end - start + 1);
                out.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/files/";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void download(String url, File saveDir) throws InterruptedException {
        new DownloaderConfig()
                .setThreadNum(3)
                .setDownloadUrl(url)
                .setSaveDir(saveDir)
                .setDownloadListener(new DownloadProgressListener() {
                    public void onDownloadTotalSize(int size) {
                        totalSize = size;
                    }

                    public void updateDownloadProgress(int size, float speed, float progress) {
                    }

                    public void onDownloadSuccess(String path) {
                        successPath = path;
                    }

                    public void onStopDownload() {
                    }

                    public void onPauseDownload() {
                    }

                    public void onDownloadFailed() {
                        failed = true;
                    }
                }).buildWolf(RuntimeEnvironment.getApplication()).startDownload();
        // Polls every 20 ms for up to ten seconds, idling the Robolectric main looper each round
        // so anything posted to it runs; the loop ends early once a success path or a failure has
        // been recorded.
        long deadline = System.currentTimeMillis() + 10000;
        while (successPath == null && !failed && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void downloadsTheFileInThreeRanges() throws Exception {
        // This folder does not exist yet, so the success path asserted below appears only if the
        // download creates it and names the file after the URL's last segment.
        File saveDir = new File(tmp.getRoot(), "Wait_logo");
        download(base + "boot.png", saveDir);

        assertFalse(failed);
        assertEquals(new File(saveDir, "boot.png").getAbsolutePath(), successPath);
        assertEquals(100000, totalSize);
        assertArrayEquals(content, Files.readAllBytes(new File(successPath).toPath()));
        List<String> sorted = new ArrayList<String>(ranges);
        Collections.sort(sorted);
        // With three threads and 100000 bytes, the first two ranges are 33333 bytes each (0-33332,
        // 33333-66665) and the last takes the rest, 33334 bytes up to 99999. The threads send them
        // in any order, hence the sort, which as plain string order puts them 0, 3, 6.
        assertEquals(Arrays.asList("bytes=0-33332", "bytes=33333-66665", "bytes=66666-99999"), sorted);
    }

    @Test
    public void missingFileReportsFailure() throws Exception {
        download(base + "gone.png", tmp.getRoot());

        assertTrue(failed);
        assertNull(successPath);
        // The handler returns before recording a range for any path but boot.png, so this holds
        // whatever headers the request for gone.png carried; it shows only that no ranged request
        // reached the real file.
        assertTrue(ranges.isEmpty());
    }
}
