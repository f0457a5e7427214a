/*
 * Plays a video page in a WebView and lets the user download or delete an offline copy of the same
 * video. onCreate reads the page address, video id and phone number from the launching Intent,
 * configures the WebView through getData, and shows either the download button or the delete
 * button depending on whether a local file already exists for the video id. A confirmed download
 * asks the video host's config endpoint for progressive file URLs through Volley, picks one, and
 * hands it to DownloaderJobService. That service reports back through DownloadReceiver, which
 * swaps the buttons. The isDownloadInProgress flag is shared by the click handlers, the Volley
 * callbacks and the receiver, and it keeps a second download from starting.
 */
package com.sylarel.snappy.videoStream;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.sylarel.snappy.R;
import com.sylarel.snappy.bindingadapter.CoreBindingAdapter;
import com.sylarel.snappy.customView.AppCompactView;
import com.sylarel.snappy.networks.volley.NetworkUtil;
import com.sylarel.snappy.utils.DownloaderJobService;
import com.sylarel.snappy.utils.StaticData;
import com.sylarel.snappy.utils.Utils;
import com.sylarel.snappy.utils.VimeoUtils;
import com.sylarel.snappy.utils.volleyUtil.VolleySingleton;
import com.sylarel.snappy.vimeo.model.ProgressiveItem;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public   class CPAReviwerLocalVideoPlayer extends AppCompactView  {
    private WebView webView;
    private ProgressBar pg;
    /**
     * Page to show, taken from the "url" extra; getData loads it as a web address or as inline
     * HTML, and the WebView client checks it against map-link prefixes.
     */
    private String url = "";
    /**
     * Key for the offline file: VimeoUtils derives the local file path from it for the existence
     * check, the download target and the delete.
     */
    private String vimeoVideoId = "";
    private TextView contact;
    private ImageView downloadButton, deleteDownloadButton;
    private WebViewChromeClient mWebChromeClient;
    private Context context;
    /**
     * Holds the most recent popup window created by onCreateWindow; each new popup replaces it.
     */
    private WebView   newWebView;
    private File file;
    private TextView progressText;
    private CardView progressContainer;
    /**
     * Set true before the config request is sent and again on each progress report; cleared on
     * every failure path and when the download finishes or fails.
     */
    private boolean isDownloadInProgress = false;
    private String phoneNo;
    private int position;
    /**
     * Built in initDownloadDialog; the receiver cancels it through dismissDialog when a download
     * ends.
     */
    ProgressDialog mProgressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        // Missing extras come back as null; any exception here is swallowed so the screen still
        // opens.
        try {
            phoneNo = getIntent().getStringExtra("userPhone");
            url = getIntent().getStringExtra("url");
            vimeoVideoId=getIntent().getStringExtra("vimeoVideoId");
        } catch (Exception ignored) {}

        // The layout must be set before initViews, because every findViewById call below depends
        // on it.
        setLayoutWebVideoView(R.layout.activity_c_p_a_reviwer_local_video_player, phoneNo, url);
        // The views must be bound before the listeners are registered and before getData, since
        // both dereference these fields.
        initViews();
        registerClickListeners();

        getData();
        StaticData.stopAllMediaPlayer(this);

        setTheme();


        webView.setBackgroundColor(Color.parseColor("#FF808080"));
        try {
            ConstraintLayout linear = findViewById(R.id.videoRelativeLayout);
            CoreBindingAdapter.setBackgroundColor(linear, Utils.getIntColor("#FF808080"), 0.9f);

            contact =  findViewById(R.id.contactTxt);
            String userPhone = getIntent().getStringExtra("userPhone");

            if(!TextUtils.isEmpty(userPhone)){
                contact.setText(userPhone);
            }

            // The contact label is made visible only after a two-second delay, and only if the
            // network is connected at that moment.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(NetworkUtil.isConnected()) {

                        contact.setMaxLines(1);
                        contact.setVisibility(View.VISIBLE);
                    }
                }
            }, 2000);

        }catch (Exception e) {

        }

        // Applies orientation-specific sizing at creation, because onConfigurationChanged only
        // fires on later rotations.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            updateUiForOrientation(true);
        }else {
            updateUiForOrientation(false);
        }

        initDownloadDialog();
        // This block runs after updateUiForOrientation, so it has the final say on which button
        // shows at creation. An existing file shows delete and hides download; otherwise download
        // shows and delete hides. The inline progress container starts hidden in both cases.
        if(VimeoUtils.Companion.isVimeoFileExist(context, vimeoVideoId)){
            downloadButton.setVisibility(View.GONE);
            deleteDownloadButton.setVisibility(View.VISIBLE);
            progressContainer.setVisibility(View.GONE);
        } else {
            progressContainer.setVisibility(View.GONE);
            downloadButton.setVisibility(View.VISIBLE);
            deleteDownloadButton.setVisibility(View.GONE);
        }
    }

    private void initViews(){
        pg = findViewById(R.id.progressBar);
        progressText = findViewById(R.id.progress_text);
        progressContainer = findViewById(R.id.progress_container);
        webView = findViewById(R.id.webView);
        downloadButton = findViewById(R.id.download_button);
        deleteDownloadButton = findViewById(R.id.download_delete_button);
    }

    private void registerClickListeners() {
        // The download button shows a localized no-connection toast when offline, a "Download in
        // progress" toast while a download is running, and otherwise a confirmation dialog.
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String toastStr = "";
                JSONObject languageJosnObj;
                // The toast text comes from the app's languageSetting JSON when it has a non-empty
                // check_internet_connection entry; otherwise it is the built-in English message.
                languageJosnObj = StaticData.jsonObject.optJSONObject("languageSetting");
                if (!TextUtils.isEmpty(languageJosnObj.optString("check_internet_connection"))) {
                    toastStr = StaticData.jsonObject.optJSONObject("languageSetting").optString("check_internet_connection");
                } else {
                    toastStr = "Please check internet connection";
                }

                if (!StaticData.isConnectingToInternet(CPAReviwerLocalVideoPlayer.this)){
                    Toast.makeText(CPAReviwerLocalVideoPlayer.this, toastStr, Toast.LENGTH_SHORT).show();
                } else {
                    if (isDownloadInProgress) {
                        Toast.makeText(context, "Download in progress", Toast.LENGTH_LONG).show();
                    } else {
                        showDownloadAlert();
                    }
                }


            }
        });

        deleteDownloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDownloadDeleteAlert();

            }
        });

    }

    /**
     * Only the YES button starts the download path, through onDownloadVideoClick; NO just closes
     * the dialog.
     */
    private void showDownloadAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(StaticData.getAppName(this));
        builder.setMessage("Do you want to download ?");
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {


               onDownloadVideoClick();


            }
        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Confirmation before the local copy is removed; YES runs onDownloadDeleteClick.
     */
    private void showDownloadDeleteAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(StaticData.getAppName(this));
        builder.setMessage("Do you want to delete ?");
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {


                onDownloadDeleteClick();


            }
        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Resolves the same path that downloadVideo wrote to, deletes the file if present, and returns
     * the buttons to the not-downloaded state. The success toast is shown whether or not a file
     * existed.
     */
    private void onDownloadDeleteClick() {
        String path= VimeoUtils.Companion.createVimeoVideoFile(this,vimeoVideoId).getAbsolutePath();
        File file=new File(path);
        if (file.exists()){
            file.delete();
        }
        downloadButton.setVisibility(View.VISIBLE);
        deleteDownloadButton.setVisibility(View.GONE);
        progressContainer.setVisibility(View.GONE);
        Toast.makeText(CPAReviwerLocalVideoPlayer.this,"Deleted Successfully",Toast.LENGTH_LONG).show();
    }

    /**
     * Checks connectivity and the in-progress flag again, because the state may have changed while
     * the confirmation dialog was open. Only then does it start the URL lookup.
     */
    private void onDownloadVideoClick(){
        String toastStr = "";
        JSONObject languageJosnObj;
        languageJosnObj = StaticData.jsonObject.optJSONObject("languageSetting");
        if (!TextUtils.isEmpty(languageJosnObj.optString("check_internet_connection"))) {
            toastStr = StaticData.jsonObject.optJSONObject("languageSetting").optString("check_internet_connection");
        } else {
            toastStr = "Please check internet connection";
        }
        if (!StaticData.isConnectingToInternet(this)) {
            Toast.makeText(CPAReviwerLocalVideoPlayer.this, toastStr, Toast.LENGTH_SHORT).show();

        } else {
            if (!isDownloadInProgress) {
                findVimeoVideoUrl(vimeoVideoId);

            }

        }
    }
    /**
     * The title comes from the "headerName" extra. Any failure, such as a missing action bar, is
     * swallowed, leaving the default look.
     */
    private void setTheme() {
        try {
            getSupportActionBar().setHomeButtonEnabled(true);
            setTitle(getIntent().getStringExtra("headerName"));
            setAppBackground(this, findViewById(R.id.videoRelativeLayout));
        } catch (Exception e) {}
    }

    /**
     * Applies the app-wide background from StaticData's appData. For "library_image" it loads the
     * first appBackground entry as an image with Glide and sets it as the background once ready.
     * For "custom_color" it parses the first entry as a color string. Any other type leaves the
     * background unchanged. Missing keys throw and are only logged.
     */
    @Override
    public void setAppBackground(Context activity, ViewGroup viewGroup){
        try {
            JSONObject appDataObj = StaticData.jsonObject.getJSONObject("appData");

            if (appDataObj.getString("backgroundType").equals("library_image")) {
                JSONArray appBackgroundArray = appDataObj.getJSONArray("appBackground");

                Glide.with(CPAReviwerLocalVideoPlayer.this)
                        .load(appBackgroundArray.getString(0))
                        .into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                // setBackground needs API 16; older devices fall back to the
                                // deprecated setBackgroundDrawable.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                                    viewGroup.setBackground(resource);
                                else
                                    viewGroup.setBackgroundDrawable(resource);
                            }
                        });

            }else if (appDataObj.getString("backgroundType").equals("custom_color")) {
                JSONArray appBackgroundArray = appDataObj.getJSONArray("appBackground");
                viewGroup.setBackgroundColor(Color.parseColor(appBackgroundArray.getString(0)));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Plays the reverse of the slide animation set in onCreate, so leaving mirrors entering.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientations other than landscape and portrait leave the UI as it is.
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            updateUiForOrientation(true);
        }else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            updateUiForOrientation(false);
        }
    }

    /**
     * Landscape always hides the download button and enlarges the contact text to 60. Portrait
     * uses size 40 and shows the download button only when no local file exists for the video id.
     * The delete button is not touched here.
     */
    public void updateUiForOrientation(boolean isLandscape){
        if (isLandscape){
            downloadButton.setVisibility(View.GONE);

            contact.setTextSize(60);
        }else {
            contact.setTextSize(40);
            downloadButton.setVisibility(VimeoUtils.Companion.isVimeoFileExist(context, vimeoVideoId) ? View.GONE : View.VISIBLE);
        }
    }


    /**
     * Configures the WebView and starts loading url. JavaScript, DOM storage and popup windows are
     * enabled, and caching is off, so each load hits the network. The custom WebviewClient and
     * WebViewChromeClient are installed before loading, so the first page already gets their
     * callbacks.
     */
    public void getData() {
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);

        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        // A wide viewport is used everywhere except for pages served from one specific local host
        // address; onCreateWindow repeats this rule for popups.
        if (this.url.contains("http://203.0.113.42:3000")) {
            webView.getSettings().setUseWideViewPort(false);
        } else {
            webView.getSettings().setUseWideViewPort(true);
        }

        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.getSettings().setAllowFileAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode( WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webView.setWebViewClient(new WebviewClient());
        mWebChromeClient = new WebViewChromeClient();
        webView.setWebChromeClient(mWebChromeClient);

        webView.getSettings().setSaveFormData(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setSupportMultipleWindows(true);

        // Appends a marker to the default user agent, so served pages can tell requests come from
        // this view.
        webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + "[MyView]");

        // Anything that is not a web address is treated as inline HTML
        if (url != null && (url.startsWith("https") || url.startsWith("http") || url.startsWith("www."))) {
            webView.loadUrl(url);
        } else {
            webView.loadData(url, "text/html", "UTF-8");
        }
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_UP makes a single press step back once in the WebView
                // history. Returning false when there is no history lets the activity handle back
                // and close the screen.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_UP && webView.canGoBack()) {
                    webView.goBack();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Sets the in-progress flag before the asynchronous request, so repeated taps are refused
     * while the lookup runs. The GET request asks the video host for the video's config JSON; the
     * response is read at request.files.progressive.
     */
    private void findVimeoVideoUrl(String videoId){
        if (!StaticData.isConnectingToInternet(this)){
            return;
        }
        isDownloadInProgress = true;
        String url = "https://player.vimeo.com/video/" + videoId + "/config";
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Each progressive entry becomes a ProgressiveItem. Its quality label
                            // is turned into a number, so "720p" becomes 720, while a label that
                            // does not parse, such as an empty string, gets 0.
                            JSONArray progressivesArray = response.getJSONObject("request").getJSONObject("files").getJSONArray("progressive");
                            ArrayList<ProgressiveItem> items = new ArrayList<>();
                            for (int i = 0; i < progressivesArray.length(); i++) {
                                JSONObject itemObject = progressivesArray.getJSONObject(i);
                                ProgressiveItem item = new ProgressiveItem();
                                item.setWidth(itemObject.optString("width"));
                                item.setProfile(itemObject.optString("profile"));
                                item.setUrl(itemObject.optString("url"));
                                item.setQuality(itemObject.optString("quality"));
                                try {
                                    item.setQualityValue(Integer.parseInt(item.getQuality().replace("p", "")));
                                } catch (Exception e){
                                    item.setQualityValue(0);
                                }
                                items.add(item);
                            }
                            // The order comes from ProgressiveItem's own compareTo.
                            Collections.sort(items);
                            // Take the second entry after sorting, or the only one if there is just one
                            if(items.size()>=2) {
                                downloadVideo(items.get(1).getUrl(),String.valueOf(videoId));
                            } else if(items.size()>0){
                                downloadVideo(items.get(0).getUrl(),String.valueOf(videoId));
                            } else {
                                // An empty progressive array means nothing can be downloaded, so
                                // the flag is released at once.
                                isDownloadInProgress = false;
                            }

                        } catch (Exception e) {
                            isDownloadInProgress = false;
                            e.printStackTrace();
                        }
                    }
                }, error -> {
                    isDownloadInProgress = false;
                    Log.e("error", String.valueOf(error.getMessage()));
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    /**
     * Starts the background download. The job receives the source URL, the video id, the file path
     * derived from the video id, and a ResultReceiver for status updates. The receiver's Handler
     * is created here, and Volley delivers responses on the main thread, so onReceiveResult runs
     * on the UI thread and may touch views directly.
     */
    private void downloadVideo(String downloadUrl,String videoId) {
        Intent intent = new Intent(this, DownloaderJobService.class);
        DownloadReceiver downloadReceiver=new DownloadReceiver(new Handler());
        intent.putExtra("url",downloadUrl);
        intent.putExtra("videoId",videoId);
        intent.putExtra("receiver", downloadReceiver);
        intent.putExtra("filePath",VimeoUtils.Companion.createVimeoVideoFile(this,videoId).getAbsolutePath());
        Toast.makeText(this,"Download Started",Toast.LENGTH_LONG).show();
        DownloaderJobService.enqueueWork(this, intent);
    }


    private class DownloadReceiver extends ResultReceiver {
        /**
         * Receives download status updates from the download service.
         * Result codes: 1 = finished, 2 = failed, 3 = progress.
         */

        public DownloadReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            if(resultCode == DownloaderJobService.DOWNLOAD_FAILED){
                downloadButton.setVisibility(View.VISIBLE);
                dismissDialog();
                isDownloadInProgress = false;
                Toast.makeText(context, "Download Failed", Toast.LENGTH_LONG).show();
            } else if(resultCode == DownloaderJobService.DOWNLOAD_PROGRESS){
                isDownloadInProgress = true;
                updateDialog(resultData.getInt("downloadProgress"));
            }else if(resultCode == DownloaderJobService.DOWNLOAD_FINISHED){
                isDownloadInProgress = false;
                dismissDialog();
                downloadButton.setVisibility(View.GONE);
                deleteDownloadButton.setVisibility(View.VISIBLE);
                progressContainer.setVisibility(View.GONE);
                Toast.makeText(context, "Download Successful", Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Sets the dialog up as a horizontal bar with a 0–100 range that starts indeterminate and can
     * be cancelled.
     */
    private void initDownloadDialog() {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("Downloading");
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setMax(100);
        mProgressDialog.setProgress(0);

    }


    /**
     * Reveals the inline progress container with a fixed label. Exceptions are logged, so a
     * progress update never breaks the receiver.
     */
    private void updateDialog(int progress) {
        try {
           progressText.setVisibility(View.VISIBLE);
            progressContainer.setVisibility(View.VISIBLE);
            progressText.setText("Downloading...");
        } catch (Exception e) {
            Log.d("error", e.getMessage());
        }
    }

    /**
     * Cancels the dialog when one was created; any exception from the cancel is ignored.
     */
    private void dismissDialog() {
        try {
            if (mProgressDialog != null) {
                mProgressDialog.cancel();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Shows the progress bar while pages load, hides it when they finish, redirects map links to
     * an external app, and cancels page loads that hit certificate errors.
     */
    private class WebviewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            System.out.println("tester:onPageStarted:" + url);
            pg.setVisibility(View.VISIBLE);

        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            pg.setVisibility(View.VISIBLE);
            boolean returnVal = false;
            try {
                // Map links are handed to an external app and this screen is closed
                if(CPAReviwerLocalVideoPlayer.this.url.startsWith("https://goo.gl/maps/")
                        || CPAReviwerLocalVideoPlayer.this.url.startsWith("http://goo.gl/maps/")
                        || CPAReviwerLocalVideoPlayer.this.url.startsWith("http://plus.codes")
                        || CPAReviwerLocalVideoPlayer.this.url.startsWith("https://plus.codes")
                        || CPAReviwerLocalVideoPlayer.this.url.contains("maps.google.com") ){

                    Uri uri = Uri.parse(CPAReviwerLocalVideoPlayer.this.url);
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(mapIntent);

                    onBackPressed();
                    returnVal = true;
                }else {
                    returnVal = false;
                    // For two specific sites the user agent is replaced with a desktop browser
                    // string. Because it is set on the shared settings, it stays in effect for
                    // later loads too.
                    if (url.contains("https://site-one.example") || url.contains("https://www.site-two.example")) {
                        webView.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/59.0.3071.115 Safari/537.36");
                    }
                }

                if (url.startsWith("http:") || url.startsWith("https:")) {


                    if (url.equalsIgnoreCase("http://auction.example/login/authAjax")) {
                        url = url.substring(0, url.length() - 4);
                        returnVal = false;
                    } else if (url.contains("http:")) {
                        url = url.replace("http:", "https:");
                        webView.loadUrl(url);
                        returnVal = true;

                    } else {
                        webView.loadUrl(url);
                        returnVal = true;
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            System.out.println("WEBLOAD shouldOverrideUrlLoading webview overrideFlag: " + returnVal + " : url >> " + url);
            return returnVal;
        }

        /**
         * Overridden with an empty body, so the default handling is not invoked.
         */
        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            pg.setVisibility(View.GONE);
            if (url.contains("http:")) {
                url = url.replace("http:", "https:");
            }
            super.onPageFinished(view, url);
        }


        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            System.out.println("webview error>> ");
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            String message = "SSL Certificate error.";
            switch (error.getPrimaryError()) {
                case SslError.SSL_UNTRUSTED:
                    message = "The certificate authority is not trusted.";
                    break;
                case SslError.SSL_EXPIRED:
                    message = "The certificate has expired.";
                    break;
                case SslError.SSL_IDMISMATCH:
                    message = "The certificate Hostname mismatch.";
                    break;
                case SslError.SSL_NOTYETVALID:
                    message = "The certificate is not yet valid.";
                    break;
            }

            handler.cancel();
            Log.e("WebViewFragment", "onReceivedSslError ERROR : " + message);

        }
    }



    /**
     * Answers the WebView's browser-chrome requests: full-screen video requests are accepted but
     * nothing is shown, geolocation is granted, and popups get a new WebView.
     */
    class WebViewChromeClient extends WebChromeClient {

        WebViewChromeClient() {
        }

        /**
         * Empty, so a request for full-screen video shows nothing.
         */
        public void onShowCustomView(View view, CustomViewCallback customViewCallback) {
        }

        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // Grants location access to the requesting origin. The false retain flag means the
            // grant is not remembered, so later requests prompt this callback again.
            callback.invoke(origin, true, false);
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        /**
         * Creates the WebView for a popup, with settings mostly matching the main view, including
         * the same wide-viewport rule. It reuses this chrome client, so nested popups are handled
         * the same way. Passing it through the WebViewTransport and sending resultMsg completes
         * the window creation, and returning true tells the WebView the window was provided.
         */
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            newWebView = new WebView(view.getContext());
            newWebView.getSettings().setJavaScriptEnabled(true);
            newWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            newWebView.getSettings().setLoadWithOverviewMode(true);
            newWebView.getSettings().setDomStorageEnabled(true);
            newWebView.getSettings().setAppCacheEnabled(true);
            newWebView.getSettings().setSaveFormData(true);
            newWebView.getSettings().setSupportZoom(true);
            newWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            newWebView.getSettings().setBuiltInZoomControls(true);
            if (CPAReviwerLocalVideoPlayer.this.url.contains("http://203.0.113.42:3000")) {
                newWebView.getSettings().setUseWideViewPort(false);
            } else {
                newWebView.getSettings().setUseWideViewPort(true);
            }
            newWebView.getSettings().setSupportMultipleWindows(true);
            newWebView.setWebChromeClient(this);
            newWebView.getSettings().setDomStorageEnabled(true);
            newWebView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            ((WebView.WebViewTransport) resultMsg.obj).setWebView(newWebView);
            resultMsg.sendToTarget();
            return true;

        }

        public void onCloseWindow(WebView webView) {
            super.onCloseWindow(webView);
        }

        /**
         * The three-argument variant forwards to the two-argument one, so both behave the same.
         */
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
            onShowCustomView(view, callback);
        }

        public void onHideCustomView() {
            super.onHideCustomView();
        }
    }


}
