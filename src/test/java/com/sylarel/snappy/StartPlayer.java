package com.sylarel.snappy;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.sylarel.snappy.videoStream.CPAReviwerLocalVideoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/** Starts the player screen with the extras given on the command line (-Durl=... etc.) and prints what it shows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartPlayer {

    @Test
    public void start() throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        for (String extra : new String[] {"url", "userPhone", "vimeoVideoId", "headerName"}) {
            intent.putExtra(extra, System.getProperty(extra, ""));
        }
        CPAReviwerLocalVideoPlayer player = Robolectric.buildActivity(CPAReviwerLocalVideoPlayer.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        WebView webView = player.findViewById(R.id.webView);
        TextView contact = player.findViewById(R.id.contactTxt);
        String loaded = shadowOf(webView).getLastLoadedUrl();
        System.out.println("title:    " + player.getTitle());
        System.out.println("loaded:   " + (loaded != null ? loaded : "inline HTML " + shadowOf(webView).getLastLoadData().data));
        System.out.println("contact:  " + contact.getText() + (contact.getVisibility() == View.VISIBLE ? " (visible)" : " (hidden)"));
        System.out.println("button:   " + (player.findViewById(R.id.download_button).getVisibility() == View.VISIBLE ? "download" : "delete"));
        View root = player.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/player.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture:  target/player.png");
    }
}
