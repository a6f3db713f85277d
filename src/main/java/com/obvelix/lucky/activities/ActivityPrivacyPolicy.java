/*
 * Fetches the privacy-policy text from the server and shows it as an HTML page in a WebView, with
 * a progress bar while it loads and a failure layout with a retry button otherwise. onCreate
 * starts the first load, and retry hides the failure layout, shows the progress bar again and
 * repeats the same load.
 */
package com.obvelix.lucky.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;

import com.obvelix.lucky.R;
import com.obvelix.lucky.models.Setting;
import com.obvelix.lucky.rests.RestAdapter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityPrivacyPolicy extends AppCompatActivity {
    ProgressBar progressBar;
    WebView webView;
    View failedView;
    Button retryButton;

    /**
     * Waits one second and then enqueues the request; each call, including each retry, sends a new
     * request.
     */
    public final void loadPrivacyPolicy() {
        new Handler().postDelayed(() -> {
            RestAdapter.createAPI(ActivityPrivacyPolicy.this).getPrivacyPolicy().enqueue(new Callback<Setting>() {
                @Override
                public void onFailure(Call<Setting> call, Throwable th) {
                    // A transport failure hides the progress bar and shows the failure layout,
                    // which gives access to retry.
                    progressBar.setVisibility(View.GONE);
                    failedView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onResponse(Call<Setting> call, Response<Setting> response) {
                    Setting setting = response.body();
                    // an error response carries no body
                    if (setting == null) {
                        progressBar.setVisibility(View.GONE);
                        failedView.setVisibility(View.VISIBLE);
                        return;
                    }
                    // The policy is appended to the page as raw HTML, so any markup it contains is
                    // rendered.
                    String privacyPolicy = setting.getPrivacy_policy();
                    try {
                        // The WebView is styled the same way as the channel description elsewhere:
                        // white background, not focusable, and font size from the shared integer
                        // resource.
                        webView.setBackgroundColor(Color.parseColor("#ffffff"));
                        webView.setFocusableInTouchMode(false);
                        webView.setFocusable(false);
                        WebSettings settings = webView.getSettings();
                        settings.setDefaultTextEncodingName("UTF-8");
                        settings.setDefaultFontSize(getResources().getInteger(R.integer.font_size));
                        StringBuilder sb = new StringBuilder();
                        sb.append("<html><head><style type=\"text/css\">body{color: #525252;}</style></head><body>");
                        sb.append(privacyPolicy);
                        sb.append("</body></html>");
                        // Sent as base64, since in plain data a "#" (as in the style) would end the page.
                        webView.loadData(Base64.encodeToString(sb.toString().getBytes("UTF-8"), Base64.NO_PADDING), "text/html; charset=UTF-8", "base64");
                        // The progress bar is hidden and the failure layout cleared only after the
                        // page has been handed to the WebView.
                        progressBar.setVisibility(View.GONE);
                        failedView.setVisibility(View.GONE);
                    } catch (Exception e) {
                        Log.d("onResponse", "There is an error");
                        e.printStackTrace();
                    }
                }
            });
        }, 1000);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        // activate toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(R.string.about_app_privacy_policy);
        }

        this.webView = findViewById(R.id.webView);
        this.progressBar = findViewById(R.id.progressBar);
        this.retryButton = findViewById(R.id.failed_retry);
        this.failedView = findViewById(R.id.lyt_failed);
        // call function to load privacy policy data
        this.loadPrivacyPolicy();

        // Resets the views to the loading state before loading again, because loadPrivacyPolicy
        // itself does not show the progress bar.
        this.retryButton.setOnClickListener(view -> {
            failedView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            loadPrivacyPolicy();
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home button acts like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
