/*
 * Base activity whose subclasses must implement setAppBackground; setLayoutWebVideoView installs
 * the given layout resource as the content view.
 */
package com.sylarel.snappy.customView;

import android.content.Context;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

public abstract class AppCompactView extends AppCompatActivity {

    public void setLayoutWebVideoView(int layout, String phoneNo, String url) {
        setContentView(layout);
    }

    public abstract void setAppBackground(Context activity, ViewGroup viewGroup);
}
