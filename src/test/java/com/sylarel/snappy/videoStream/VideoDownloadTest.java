/*
 * Robolectric tests of the screen's download and delete flow against a local HTTPS server from
 * VimeoStandIn, which serves per-ID config listings and MP4 files from a temp folder. ID 42 has
 * 360p, 720p and 1080p files, 43 has only 720p, and 44 has none. A download click is confirmed in
 * its dialog, and ShadowJobSchedulerKeepingWork captures the job the screen queues once its config
 * request succeeds. runWork then runs DownloaderJobService on the test thread, so results can be
 * checked right after it returns.
 */
package com.sylarel.snappy.videoStream;

import static com.sylarel.snappy.videoStream.CPAReviwerLocalVideoPlayerTest.open;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sun.net.httpserver.HttpsServer;
import com.sylarel.snappy.R;
import com.sylarel.snappy.utils.ShadowJobSchedulerKeepingWork;
import com.sylarel.snappy.utils.VimeoUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import stubs.VimeoStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowJobSchedulerKeepingWork.class)
// the stand-in's server shares this JVM, whose handshakes fail with Conscrypt's crypto in front of the JDK's
@ConscryptMode(ConscryptMode.Mode.OFF)
public class VideoDownloadTest {
    /**
     * The temp folder is laid out as <id>/<quality>.mp4 and is shared by every test and by the
     * server.
     */
    private static File videos;
    private static HttpsServer vimeo;

    @BeforeClass
    public static void startVimeo() throws Exception {
        videos = Files.createTempDirectory("videos").toFile();
        for (String quality : new String[] {"360p", "720p", "1080p"}) {
            // Each file is its label repeated 20,000 times. For example, "720p video bytes " is 17
            // characters, giving 340,000 bytes, so the saved copy shows which quality was fetched.
            write(new File(videos, "42/" + quality + ".mp4"), quality);
        }
        write(new File(videos, "43/720p.mp4"), "720p");
        // Started once for the whole class, before any test opens the screen.
        vimeo = VimeoStandIn.start(videos, new File("target/tls/vimeo.p12"), "changeit".toCharArray());
    }

    @AfterClass
    public static void stopVimeo() {
        // stop(0) closes the server at once, without waiting for open exchanges.
        vimeo.stop(0);
    }

    private static void write(File file, String quality) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), (quality + " video bytes ").repeat(20000).getBytes());
    }

    /**
     * Expects the click to open an AlertDialog. Pressing its positive button and draining the main
     * looper lets the screen send its request.
     */
    private static void clickAndConfirm(CPAReviwerLocalVideoPlayer player, int button) {
        player.findViewById(button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void downloadSavesTheNextToBestQualityAndShowsDelete() throws Exception {
        // With 360p, 720p and 1080p on offer, the saved bytes must match 720p, the next-to-best
        // quality.
        CPAReviwerLocalVideoPlayer player = open("https://example.com", "42").get();
        clickAndConfirm(player, R.id.download_button);
        assertTrue(ShadowJobSchedulerKeepingWork.awaitWork());
        ShadowJobSchedulerKeepingWork.runWork();
        File saved = VimeoUtils.Companion.createVimeoVideoFile(player, "42");
        assertArrayEquals(Files.readAllBytes(new File(videos, "42/720p.mp4").toPath()), Files.readAllBytes(saved.toPath()));
        // After completion the progress label must still read Downloading...; the buttons and the
        // toast are what change.
        assertEquals("Downloading...", ((TextView) player.findViewById(R.id.progress_text)).getText().toString());
        assertEquals(View.GONE, player.findViewById(R.id.download_button).getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.download_delete_button).getVisibility());
        assertEquals("Download Successful", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineDownloadOnlyToasts() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the click must only toast, so no dialog exists and
        // getLatestDialog stays null.
        shadowOf(cm).setActiveNetworkInfo(null);
        open("https://example.com", "42").get().findViewById(R.id.download_button).performClick();
        assertEquals("Please check internet connection", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void failedFetchToastsAndLeavesNoFile() throws Exception {
        CPAReviwerLocalVideoPlayer player = open("https://example.com", "43").get();
        clickAndConfirm(player, R.id.download_button);
        assertTrue(ShadowJobSchedulerKeepingWork.awaitWork());
        // The file is removed after the job is queued but before it runs. The config already
        // listed 720p, but the file request now gets 404, so the service throws on the status and
        // takes its delete-and-fail path. The bytes are written back afterwards for the other
        // tests.
        File held = new File(videos, "43/720p.mp4");
        byte[] bytes = Files.readAllBytes(held.toPath());
        assertTrue(held.delete());
        ShadowJobSchedulerKeepingWork.runWork();
        Files.write(held.toPath(), bytes);
        assertEquals("Download Failed", ShadowToast.getTextOfLatestToast());
        // The failure must leave no partial file at the video's saved path.
        assertFalse(VimeoUtils.Companion.isVimeoFileExist(player, "43"));
    }

    @Test
    public void failedConfigRequestLetsTheUserTryAgain() throws Exception {
        // ID 44 has no folder, so the config request gets 404 and no job is queued; awaitWork
        // waits its full ten seconds and returns false.
        CPAReviwerLocalVideoPlayer player = open("https://example.com", "44").get();
        clickAndConfirm(player, R.id.download_button);
        assertFalse(ShadowJobSchedulerKeepingWork.awaitWork());
        // A second click must open a fresh confirmation, which shows that the failed attempt left
        // the download button usable.
        player.findViewById(R.id.download_button).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void deleteRemovesTheSavedVideo() throws Exception {
        // An empty file is enough to put the screen in its saved state, with the delete button
        // shown.
        assertTrue(VimeoUtils.Companion.createVimeoVideoFile(RuntimeEnvironment.getApplication(), "42").createNewFile());
        CPAReviwerLocalVideoPlayer player = open("https://example.com", "42").get();
        clickAndConfirm(player, R.id.download_delete_button);
        assertFalse(VimeoUtils.Companion.isVimeoFileExist(player, "42"));
        assertEquals(View.VISIBLE, player.findViewById(R.id.download_button).getVisibility());
        assertEquals("Deleted Successfully", ShadowToast.getTextOfLatestToast());
    }
}
