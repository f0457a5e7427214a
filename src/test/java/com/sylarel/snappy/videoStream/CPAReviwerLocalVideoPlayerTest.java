/*
 * Robolectric tests of CPAReviwerLocalVideoPlayer. Each test builds the screen with open() and
 * checks one visible rule: web view settings and content, background, the delayed contact line,
 * the download and delete buttons by orientation and by saved file, and the back transition. open
 * and idleFor are package-visible helpers that the other test classes here import.
 */
package com.sylarel.snappy.videoStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.sylarel.snappy.R;
import com.sylarel.snappy.utils.StaticData;
import com.sylarel.snappy.utils.VimeoUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CPAReviwerLocalVideoPlayerTest {

    /**
     * Returns the controller after setup(), so the activity is created, resumed and visible.
     * Callers use get() for the activity, or keep the controller to push configuration changes.
     */
    static ActivityController<CPAReviwerLocalVideoPlayer> open(String url, String videoId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CPAReviwerLocalVideoPlayer.class)
                .putExtra("url", url).putExtra("userPhone", "+15550100")
                .putExtra("vimeoVideoId", videoId).putExtra("headerName", "Lesson");
        return Robolectric.buildActivity(CPAReviwerLocalVideoPlayer.class, intent).setup();
    }

    static void idleFor(int seconds) {
        // Advances the main looper's fake clock by the given seconds, running every task due by
        // then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void opensWebPageUnderTitle() {
        CPAReviwerLocalVideoPlayer player = open("https://example.com/lesson", "1").get();
        WebView webView = player.findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        assertEquals("Lesson", player.getTitle().toString());
        assertTrue(settings.getJavaScriptEnabled() && settings.getDomStorageEnabled() && settings.supportMultipleWindows());
        assertTrue(settings.getUserAgentString().endsWith("[MyView]"));
        assertEquals("https://example.com/lesson", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void showsTextThatIsNoWebAddressAsInlineHtml() {
        // Text that is not a web address must go through loadData, leaving the last loaded URL
        // null.
        WebView webView = open("<p>Chapter one</p>", "1").get().findViewById(R.id.webView);
        assertNull(shadowOf(webView).getLastLoadedUrl());
        assertEquals("<p>Chapter one</p>", shadowOf(webView).getLastLoadData().data);
    }

    @Test
    public void layoutEndsGreyOverTheAppBackground() {
        View layout = open("https://example.com", "1").get().findViewById(R.id.videoRelativeLayout);
        // Read as ARGB, this is alpha byte 0xE6 (230) over RGB 0x808080.
        // CoreBindingAdapter.setBackgroundColor gives that byte for alpha 0.9, since round(0.9 ×
        // 255) = round(229.5) = 230.
        assertEquals(0xE6808080, ((ColorDrawable) layout.getBackground()).getColor());
    }

    @Test
    public void libraryImageIsPutBehindTheLayout() throws Exception {
        // A 4×4 PNG in the cache directory; only its decoding matters, not its pixels.
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "background.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Edits the shared StaticData config in place before the activity is built, so the screen
        // built next sees backgroundType library_image with this file as its only image.
        StaticData.jsonObject.put("appData", new JSONObject().put("backgroundType", "library_image")
                .put("appBackground", new org.json.JSONArray().put(image.getAbsolutePath())));
        View layout = open("https://example.com", "1").get().findViewById(R.id.videoRelativeLayout);
        // Polls up to 100 × 50 ms, about five seconds, draining the main looper each time so that
        // a result posted from another thread can be applied.
        for (int i = 0; i < 100 && !(layout.getBackground() instanceof BitmapDrawable); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(layout.getBackground() instanceof BitmapDrawable);
    }

    @Test
    public void showsPhoneNumberAfterTwoSecondsOnlyWhenOnline() {
        TextView contact = open("https://example.com", "1").get().findViewById(R.id.contactTxt);
        // The number is set at once but must stay hidden until two seconds of looper time have
        // passed.
        assertEquals("+15550100", contact.getText().toString());
        assertEquals(View.GONE, contact.getVisibility());
        idleFor(2);
        assertEquals(View.VISIBLE, contact.getVisibility());

        // Clearing the active network makes StaticData.isConnectingToInternet report offline, so a
        // second screen must keep the number hidden after the same wait.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        contact = open("https://example.com", "1").get().findViewById(R.id.contactTxt);
        idleFor(2);
        assertEquals(View.GONE, contact.getVisibility());
    }

    @Test
    public void landscapeHidesDownloadButtonAndPortraitShowsIt() {
        ActivityController<CPAReviwerLocalVideoPlayer> controller = open("https://example.com", "1");
        TextView contact = controller.get().findViewById(R.id.contactTxt);
        View download = controller.get().findViewById(R.id.download_button);
        // The test keeps view references across the change, so it relies on the same activity
        // handling the new configuration instead of being recreated.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        assertEquals(View.GONE, download.getVisibility());
        // getTextSize returns pixels, so 60 and 40 assume the test's default screen density.
        assertEquals(60f, contact.getTextSize(), 0f);
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        assertEquals(View.VISIBLE, download.getVisibility());
        assertEquals(40f, contact.getTextSize(), 0f);
    }

    @Test
    public void showsDeleteButtonWhenTheVideoIsSaved() throws Exception {
        CPAReviwerLocalVideoPlayer player = open("https://example.com", "7").get();
        assertEquals(View.VISIBLE, player.findViewById(R.id.download_button).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.download_delete_button).getVisibility());
        // createNewFile makes an empty file, which is enough because only the file's existence is
        // checked when a second screen is built.
        assertTrue(VimeoUtils.Companion.createVimeoVideoFile(player, "7").createNewFile());
        player = open("https://example.com", "7").get();
        assertEquals(View.GONE, player.findViewById(R.id.download_button).getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.download_delete_button).getVisibility());
    }

    @Test
    public void backClosesTheScreen() {
        CPAReviwerLocalVideoPlayer player = open("https://example.com", "1").get();
        player.onBackPressed();
        assertTrue(player.isFinishing());
        // Besides finishing, back must request the slide_in_left enter animation.
        assertEquals(R.anim.slide_in_left, shadowOf(player).getPendingTransitionEnterAnimationResourceId());
    }
}
