/*
 * Plays a trailer by loading a watch page in a full-screen WebView with JavaScript on and autoplay
 * allowed, and toggles a title overlay on touches. The WebView is paused, resumed and destroyed in
 * step with the activity's lifecycle, so the page stops when the screen is left.
 */
package com.pellatro.androidtv.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pellatro.androidtv.R;
import com.pellatro.androidtv.utils.Utils;

/**
 * Shows the YouTube page of the "youtube_id" extra in a WebView, with the title and description
 * over it until the first touch.
 */
public class TrailerActivity extends AppCompatActivity {

    public WebView webView;
    public View infoLayout;

    /**
     * Called through TouchDispatcher (index 3). ACTION_DOWN toggles the title bar; the touch is
     * not consumed, so the page still gets it.
     */
    public static boolean handlePlayerTouch(TrailerActivity activity, View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            activity.infoLayout.setVisibility(activity.infoLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
        return false;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trailer);
        Utils.FullScreen(this);

        infoLayout = findViewById(R.id.ly_info);
        ((TextView) findViewById(R.id.txt_name)).setText(getIntent().getStringExtra("name"));
        ((TextView) findViewById(R.id.txt_description)).setText(getIntent().getStringExtra("description"));

        webView = findViewById(R.id.web_trailer);
        webView.getSettings().setJavaScriptEnabled(true);
        // Without this, media in the page would wait for a tap before playing.
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        // A plain WebViewClient keeps page navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        webView.setOnTouchListener(new TouchDispatcher(this, 3));
        // A missing extra is joined as the text null, so the page would get an id of null.
        webView.loadUrl("https://www.youtube.com/watch?v=" + getIntent().getStringExtra("youtube_id"));
    }

    @Override
    public void onPause() {
        // Pauses the WebView's processing while the activity is not in front; onResume undoes it.
        webView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    public void onDestroy() {
        // Destroyed before super, while the activity still exists; the WebView must not be used
        // after this call.
        webView.destroy();
        super.onDestroy();
    }
}
