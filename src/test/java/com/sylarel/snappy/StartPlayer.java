/*
 * Asserts nothing, so it passes whenever no step throws. Native graphics mode makes the final
 * drawing of the window produce real pixels for the PNG. ShadowJobSchedulerKeepingWork captures
 * the download job the screen queues, so a download click can be completed on the test thread and
 * its file inspected.
 */
package com.sylarel.snappy;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sylarel.snappy.utils.ShadowJobSchedulerKeepingWork;
import com.sylarel.snappy.utils.VimeoUtils;
import com.sylarel.snappy.videoStream.CPAReviwerLocalVideoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** Starts the player screen with the extras given on the command line (-Durl=... etc.), prints what it shows
 *  and clicks the buttons named in -Dclick (download,delete), answering YES. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowJobSchedulerKeepingWork.class)
public class StartPlayer {

    @Test
    public void start() throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        for (String extra : new String[] {"url", "userPhone", "vimeoVideoId", "headerName"}) {
            // A missing property becomes an empty string, so the activity always receives all four
            // extras.
            intent.putExtra(extra, System.getProperty(extra, ""));
        }
        // setup() takes the activity through create, start, resume and visible, so its views are
        // laid out before they are read.
        CPAReviwerLocalVideoPlayer player = Robolectric.buildActivity(CPAReviwerLocalVideoPlayer.class, intent).setup().get();
        // Runs every main-looper task due within three seconds of fake time, so delayed changes to
        // the screen appear in the printout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        WebView webView = player.findViewById(R.id.webView);
        TextView contact = player.findViewById(R.id.contactTxt);
        String loaded = shadowOf(webView).getLastLoadedUrl();
        System.out.println("title:    " + player.getTitle());
        // If the screen used inline HTML instead of a URL, the last loaded URL is null, so the
        // loaded data is printed instead.
        System.out.println("loaded:   " + (loaded != null ? loaded : "inline HTML " + shadowOf(webView).getLastLoadData().data));
        System.out.println("contact:  " + contact.getText() + (contact.getVisibility() == View.VISIBLE ? " (visible)" : " (hidden)"));
        // Only two states are reported: a hidden download button is printed as "delete".
        System.out.println("button:   " + (player.findViewById(R.id.download_button).getVisibility() == View.VISIBLE ? "download" : "delete"));
        // An empty -Dclick splits into one empty string, which is skipped. Any name other than
        // delete clicks the download button.
        for (String click : System.getProperty("click", "").split(",")) {
            if (click.isEmpty()) continue;
            player.findViewById(click.equals("delete") ? R.id.download_delete_button : R.id.download_button).performClick();
            // The confirmation is answered only when the latest dialog is an AppCompat
            // AlertDialog; otherwise the loop goes on without answering.
            if (ShadowDialog.getLatestDialog() instanceof AlertDialog) {
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
            // Runs the main-thread tasks the confirmation queued before looking for download work.
            shadowOf(Looper.getMainLooper()).idle();
            // awaitWork polls for up to ten seconds for queued work. runWork then calls the
            // service on this thread, so the download has ended before the file is checked below.
            if (click.equals("download") && ShadowJobSchedulerKeepingWork.awaitWork()) {
                ShadowJobSchedulerKeepingWork.runWork();
            }
            // Recomputes the saved-video path from the ID property; the call also creates the
            // vimeo folder if it is absent.
            File video = VimeoUtils.Companion.createVimeoVideoFile(player, System.getProperty("vimeoVideoId"));
            System.out.println(click + ": " + ShadowToast.getTextOfLatestToast() + "; " + video + (video.exists() ? " holds " + video.length() + " bytes" : " absent"));
        }
        View root = player.getWindow().getDecorView();
        // The bitmap takes the decor view's current size in pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/player.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture:  target/player.png");
    }
}
