/*
 * Runs a local HTTP server for each test and points the player at it. The tests check that a
 * remote image is loaded scaled with its aspect ratio kept, that a remote preset sets projection,
 * format and field of view, and that a missing image ends in a toast rather than a finish. They
 * also check that a video page yields its plain MP4 stream, and that a SAMI subtitle file beside a
 * local video is written to the cache as SubRip. Pages are keyed by request path in a map that
 * each test fills before launching, and the server answers from that map.
 */
package com.ralradex.vrplayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.view.View;

import com.ralradex.vrplayer.utils.YouTubePageStreamUriGetter;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Bodies by request path; each test fills the map before the player asks, and the handler
     * reads it.
     */
    private final Map<String, byte[]> pages = new HashMap<>();
    private HttpServer server;
    private String base;

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system pick a free port, which is read back into base after the start; a
        // backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = pages.get(exchange.getRequestURI().getPath());
            // A missing path gets 404 with length -1, which sends no body.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /**
     * A blank RGB image of the given size, encoded as PNG with ImageIO on the JVM instead of
     * Android's Bitmap.
     */
    private static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    private static Bitmap picture(VrPlayerActivity activity) {
        return Start.field(Start.surface(activity).getRenderer(), "mBitmap");
    }

    @Test
    public void remoteImageLoadsScaledWithItsRatio() throws Exception {
        pages.put("/a.png", png(2048, 1024));
        VrPlayerActivity activity = Start.launch(base + "/a.png").get();
        Bitmap bitmap = picture(activity);
        // The 2048 by 1024 image comes back halved to 1024 by 512, and the ratio stays 2048 / 1024
        // = 2.
        assertEquals(1024, bitmap.getWidth());
        assertEquals(512, bitmap.getHeight());
        assertEquals(2f, (float) Start.field(activity, "mAspectRatio"), 0.001f);
    }

    @Test
    public void remotePresetIsApplied() throws Exception {
        File image = tmp.newFile("i.png");
        Files.write(image.toPath(), png(40, 20));
        pages.put("/p.json", ("{\"Media\":{\"Projection\":{\"Type\":"
                + "\"VrPlayer.Projections.Sphere.SphereProjection\"},\"StereoMode\":\"OverUnder\"},"
                + "\"Device\":{\"FieldOfView\":90}}").getBytes(StandardCharsets.UTF_8));
        // The vrplayer: URI joins a local image path and a preset URL with "+".
        VrPlayerActivity activity = Start.launch("vrplayer:" + image + "+" + base + "/p.json").get();
        // The sphere and over under pictures on the buttons and the field of view of 90 come from
        // the served JSON.
        assertEquals(R.drawable.vrp_projection_sphere, background(activity.projectionButton));
        assertEquals(R.drawable.vrp_format_over_under, background(activity.formatButton));
        assertEquals(90, (int) Start.field(Start.surface(activity).getRenderer(), "mFov"));
        assertNotNull(picture(activity));
    }

    private static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void samiSidecarBecomesSubRip() throws Exception {
        File video = tmp.newFile("movie.mp4");
        // Sixteen zero bytes; only the name matters, because the sidecar is found under the same
        // base name with .smi.
        Files.write(video.toPath(), new byte[16]);
        Files.write(new File(tmp.getRoot(), "movie.smi").toPath(), ("<SAMI><BODY>\n"
                + "<SYNC Start=1000><P Class=ENCC>Hello<br>big\n world\n"
                + "<SYNC Start=2500><P Class=ENCC>Tom &amp; Jerry\n"
                + "<SYNC Start=4000><P Class=ENCC>&nbsp;\n"
                + "<SYNC Start=61000><P Class=ENCC>Last</BODY></SAMI>").getBytes(StandardCharsets.UTF_8));
        // The player is launched only so that it writes movie.srt into the cache folder.
        Start.launch(video.getPath());
        File srt = new File(RuntimeEnvironment.getApplication().getCacheDir(), "movie.srt");
        // Each cue runs from its SYNC start to the next one. The <br> becomes a line break, the
        // newline and indent in "big\n world" fold to one space, and &amp; is decoded. The &nbsp;
        // block at 4000 ends cue 2 and makes no cue of its own, and the last cue, with nothing
        // after it, runs to 61000 + 5000 = 66000 ms, which is 00:01:06,000.
        assertEquals("1\n00:00:01,000 --> 00:00:02,500\nHello\nbig world\n\n"
                + "2\n00:00:02,500 --> 00:00:04,000\nTom & Jerry\n\n"
                + "3\n00:01:01,000 --> 00:01:06,000\nLast\n\n",
                new String(Files.readAllBytes(srt.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void youTubePageGivesItsPlainMp4Stream() throws Exception {
        String formats = "[{\"mimeType\":\"video/mp4\",\"signatureCipher\":\"s=x\"},"
                + "{\"mimeType\":\"video/webm\",\"url\":\"" + base + "/v.webm\"},"
                + "{\"mimeType\":\"video/mp4; codecs=\\\"avc1\\\"\",\"url\":\"" + base + "/v.mp4?a=1\\u0026b=2\"}]";
        pages.put("/watch", ("<script>var ytInitialPlayerResponse = {\"streamingData\":{\"formats\":"
                + formats + "}};var x = {};</script>").getBytes(StandardCharsets.UTF_8));
        pages.put("/ciphered", ("<script>var ytInitialPlayerResponse = {\"streamingData\":{\"formats\":"
                + "[{\"signatureCipher\":\"s=x\"}]}};</script>").getBytes(StandardCharsets.UTF_8));
        // The JSON escape is decoded in the returned URL.
        assertEquals(base + "/v.mp4?a=1&b=2", resolve("/watch"));
        // A page whose formats are all ciphered yields null.
        assertNull(resolve("/ciphered"));
    }

    private String resolve(String path) throws Exception {
        // Runs the getter on the page URL and blocks on get until it has a result.
        return new YouTubePageStreamUriGetter(RuntimeEnvironment.getApplication())
                .execute(base + path).get();
    }

    @Test
    public void missingImageLeavesToast() {
        VrPlayerActivity activity = Start.launch(base + "/none.png").get();
        // The server answers 404 for this path.
        assertEquals("The image could not be opened.", ShadowToast.getTextOfLatestToast());
        assertNull(picture(activity));
        // The activity stays open with its toast instead of finishing.
        assertFalse(activity.isFinishing());
    }
}
