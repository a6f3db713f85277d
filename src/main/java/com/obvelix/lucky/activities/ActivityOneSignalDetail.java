/*
 * Shows one channel that is fetched by the id passed in the intent, and it is typically reached
 * from a notification. onCreate starts the request through reloadData and fetchDetail, and the
 * response fills the name, category, image and an HTML description in a WebView. A failed or
 * non-"ok" response switches to a failure layout whose retry button runs the same request again.
 * The channel field stays null until a response arrives, so the favourite button, the share item
 * and the collapsing title all check it. When the intent asks for it, playback starts as soon as
 * the detail loads. Back always leads to MainActivity.
 */
package com.obvelix.lucky.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.obvelix.lucky.R;
import com.obvelix.lucky.ads.BannerAds;
import com.obvelix.lucky.callbacks.CallbackChannelDetail;
import com.obvelix.lucky.cast.Casty;
import com.obvelix.lucky.databases.DatabaseHandlerFavorite;
import com.obvelix.lucky.models.Channel;
import com.obvelix.lucky.rests.RestAdapter;
import com.obvelix.lucky.utils.NetworkCheck;
import com.obvelix.lucky.utils.ReproducerChannelHelper;
import com.squareup.picasso.Picasso;

import java.nio.charset.Charset;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityOneSignalDetail extends AppCompatActivity {

    View rootView;
    Snackbar snackbar;
    DatabaseHandlerFavorite favoriteDb;
    /**
     * Null until fetchDetail's response arrives; the favourite, share and title code read it.
     */
    Channel channel;

    Casty casty;

    String channelId;

    View parentLayout, progressView;
    CoordinatorLayout contentLayout;
    ImageView channelImage;
    WebView descriptionView;
    TextView channelName, channelCategory;

    CollapsingToolbarLayout collapsingToolbar;
    AppBarLayout appBar;

    private AdView adView;

    /**
     * Kept so onDestroy can cancel a request still in flight.
     */
    private Call<CallbackChannelDetail> postCall = null;

    /**
     * Read from the "redirectToPlayerDF" extra; when true, the player opens as soon as the detail
     * loads.
     */
    private boolean redirectToPlayer;

    FloatingActionButton favButton;

    /**
     * Clears any failure message and shows the content layout before requesting again; it is used
     * by onCreate and by the retry button.
     */
    private void reloadData() {
        showState(false, "");
        this.fetchDetail();
    }

    /**
     * With showFailed, the content and progress are hidden and the failure layout shows the
     * message. Otherwise, the content is shown and the progress overlay is hidden 1.5 seconds
     * later rather than at once. The retry listener is attached on every call, so it exists
     * whichever state is shown.
     */
    private void showState(boolean showFailed, String message) {
        View lyt_failed = findViewById(R.id.lyt_failed_home);
        TextView tv = findViewById(R.id.failed_message);
        tv.setText(message);
        if (showFailed) {
            this.contentLayout.setVisibility(View.GONE);
            lyt_failed.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.GONE);
        } else {
            this.contentLayout.setVisibility(View.VISIBLE);
            lyt_failed.setVisibility(View.GONE);
            new Handler().postDelayed(() -> ActivityOneSignalDetail.this.progressView.setVisibility(View.GONE), 1500);
        }
        findViewById(R.id.failed_retry).setOnClickListener(v -> ActivityOneSignalDetail.this.reloadData());
    }

    private void fetchDetail() {

        // A new Call is created on every fetch and replaces the previous one in postCall.
        postCall = RestAdapter.createAPI(this).getPostDetail(this.channelId);
        postCall.enqueue(new Callback<CallbackChannelDetail>() {

            @Override
            public void onFailure(Call<CallbackChannelDetail> call, Throwable t) {
                // A cancelled call comes from onDestroy and shows nothing. Any other failure shows
                // "failed" when the device has a connection and "no internet" when it has none.
                if (!call.isCanceled()) showState(true, getString(NetworkCheck.isConnect(ActivityOneSignalDetail.this) ? R.string.failed_text : R.string.no_internet_text));
            }

            @Override
            public void onResponse(Call<CallbackChannelDetail> call, Response<CallbackChannelDetail> response) {
                CallbackChannelDetail resp = response.body();
                // Content is shown only for a non-null body whose status is exactly "ok";
                // everything else falls to the failure branch below.
                if (resp != null && resp.status.equals("ok")) {
                    ActivityOneSignalDetail.this.channel = resp.post;

                    // Name and category come straight from the channel. For the image, a channel
                    // of type "YOUTUBE" loads its thumbnail from img.youtube.com using video_id,
                    // and any other type loads channel_image from the config panel URL's
                    // "/upload/" path, with a placeholder until it arrives.
                    ActivityOneSignalDetail.this.channelName.setText(ActivityOneSignalDetail.this.channel.channel_name);
                    ActivityOneSignalDetail.this.channelCategory.setText(ActivityOneSignalDetail.this.channel.category_name);

                    // set image post
                    (ActivityOneSignalDetail.this.channel.channel_type != null && ActivityOneSignalDetail.this.channel.channel_type.equals("YOUTUBE") ? Picasso.with(ActivityOneSignalDetail.this).load("https://img.youtube.com/vi/" + ActivityOneSignalDetail.this.channel.video_id + "/mqdefault.jpg") : Picasso.with(ActivityOneSignalDetail.this).load(MyApplication.getInstance().getConfigPanel().getUrlPanel() + "/upload/" + ActivityOneSignalDetail.this.channel.channel_image))
                            .placeholder(R.drawable.ic_thumbnail)
                            .into(ActivityOneSignalDetail.this.channelImage);

                    // Tapping the image plays the channel through ReproducerChannelHelper with the
                    // cast session, but only when a network is available; otherwise a toast asks
                    // for a network.
                    ActivityOneSignalDetail.this.channelImage.setOnClickListener(v -> {
                        if (NetworkCheck.isNetworkAvailable(ActivityOneSignalDetail.this)) {
                            ReproducerChannelHelper.getInstance().reproduce(ActivityOneSignalDetail.this, ActivityOneSignalDetail.this.channel, null, false, casty);
                        } else {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.network_required), Toast.LENGTH_SHORT).show();
                        }
                    });

                    // activate description post to webview
                    ActivityOneSignalDetail.this.descriptionView.setBackgroundColor(Color.parseColor("#ffffff"));
                    // The description WebView is made non-focusable, and its font size comes from
                    // the same integer resource used elsewhere for HTML text.
                    ActivityOneSignalDetail.this.descriptionView.setFocusableInTouchMode(false);
                    ActivityOneSignalDetail.this.descriptionView.setFocusable(false);
                    WebSettings settings = ActivityOneSignalDetail.this.descriptionView.getSettings();
                    settings.setDefaultTextEncodingName("UTF-8");
                    settings.setDefaultFontSize(ActivityOneSignalDetail.this.getResources().getInteger(R.integer.font_size));
                    // Wraps the server's description HTML in a page with a fixed grey body colour.
                    StringBuilder sb = new StringBuilder();
                    sb.append("<html><head><style type=\"text/css\">body{color: #525252;}</style></head><body>");
                    sb.append(ActivityOneSignalDetail.this.channel.channel_description);
                    sb.append("</body></html>");
                    String mimeType = "text/html; charset=UTF-8";
                    // Sent as base64, since in plain data a "#" (as in the style) would end the page.
                    ActivityOneSignalDetail.this.descriptionView.loadData(Base64.encodeToString(sb.toString().getBytes(Charset.forName("UTF-8")), Base64.NO_PADDING), mimeType, "base64");

                    // This is the auto-play path: it uses the same helper as the image tap, with
                    // the flag argument set to true instead of false.
                    if (ActivityOneSignalDetail.this.redirectToPlayer) {
                        ReproducerChannelHelper.getInstance().reproduce(ActivityOneSignalDetail.this, ActivityOneSignalDetail.this.channel, null, true, casty);
                    }
                } else {
                    // Reached for a null body or any status other than "ok"; the message is chosen
                    // by connectivity, as in onFailure.
                    showState(true, getString(NetworkCheck.isConnect(ActivityOneSignalDetail.this) ? R.string.failed_text : R.string.no_internet_text));
                }
            }
        });
    }

    /**
     * Back does not return to the previous screen; it opens MainActivity and closes this one.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notif_detail);
        rootView = findViewById(android.R.id.content);

        adView = findViewById(R.id.adView);
        BannerAds.showBannerAd(adView, this);

        // The Casty instance with its mini controller is shared by both playback calls and by the
        // media-route button added in onCreateOptionsMenu.
        this.casty = Casty.create(this).withMiniController();

        // activate toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle("");
        }

        appBar = findViewById(R.id.appbar);
        appBar.setExpanded(true);
        collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setTitle("");
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean titleShown = false;
            // Starts at -1 and is read from the app bar on the first offset change, then reused.
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (this.scrollRange == -1) this.scrollRange = appBarLayout.getTotalScrollRange();

                // The bar is fully collapsed when the offset equals minus the scroll range. For
                // example, with a range of 400, an offset of -400 gives 0 and the category name
                // becomes the title. Any other offset clears the title, and it does so only once,
                // because titleShown tracks whether the title was set.
                if (this.scrollRange + verticalOffset == 0) {
                    ActivityOneSignalDetail.this.collapsingToolbar.setTitle(channel == null ? "" : channel.category_name);
                    this.titleShown = true;

                } else if (this.titleShown) {
                    ActivityOneSignalDetail.this.collapsingToolbar.setTitle("");
                    this.titleShown = false;
                }
            }
        });

        favoriteDb = new DatabaseHandlerFavorite(getApplicationContext());
        this.favButton = findViewById(R.id.img_fav);

        // get intent parameter
        Intent intent = getIntent();
        // The channel id drives both the detail request and the favourite lookups below.
        this.channelId = intent.getStringExtra("id");
        this.redirectToPlayer = intent.getBooleanExtra("redirectToPlayerDF", false);

        // initialize all view component
        this.parentLayout = this.findViewById(R.id.lyt_parent);
        this.contentLayout = findViewById(R.id.lyt_content);
        this.progressView = findViewById(R.id.lyt_progress);
        this.channelImage = findViewById(R.id.channel_image);
        this.channelName = findViewById(R.id.channel_name);
        this.channelCategory = findViewById(R.id.channel_category);
        this.descriptionView = findViewById(R.id.channel_description);
        // Starts the network load; the favourite check below reads only the local database, so it
        // does not wait for the response.
        this.reloadData();

        // is favorite ?
        List<Channel> listFav = favoriteDb.getFavRow(this.channelId);
        // No stored row means an outline icon; a filled icon is set only when the first stored
        // row's id matches this channel.
        if (listFav.size() == 0) {
            favButton.setImageResource(R.drawable.ic_favorite_outline_white);
        } else {
            if (listFav.get(0).getChannel_id().equals(this.channelId)) {
                favButton.setImageResource(R.drawable.ic_favorite_white);
            }
        }

        // handle onclick fav button
        favButton.setOnClickListener(v -> {
            // The database is queried again on each tap, so the toggle follows the stored state
            // rather than the icon.
            List<Channel> listFav1 = favoriteDb.getFavRow(channelId);
            if (listFav1.size() == 0) {
                // Before the channel has loaded there is nothing to store.
                if (channel == null) return;
                // The favourite row is copied field by field from the loaded channel.
                favoriteDb.AddtoFavorite(new Channel(channel.category_name, channel.channel_id, channel.channel_name, channel.channel_image, channel.channel_url, channel.channel_description, channel.channel_type, channel.video_id));
                snackbar = Snackbar.make(rootView, getResources().getString(R.string.favorite_added), Snackbar.LENGTH_SHORT);
                snackbar.show();
                favButton.setImageResource(R.drawable.ic_favorite_white);
            } else if (listFav1.get(0).getChannel_id().equals(channelId)) {
                // Removal needs only the channel id.
                favoriteDb.RemoveFav(new Channel(channelId));
                snackbar = Snackbar.make(rootView, getResources().getString(R.string.favorite_removed), Snackbar.LENGTH_SHORT);
                snackbar.show();
                favButton.setImageResource(R.drawable.ic_favorite_outline_white);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A detail still on its way is dropped with the screen.
        if (postCall != null) postCall.cancel();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The cast route button is added to the menu before menu_detail is inflated into it.
        casty.addMediaRouteMenuItem(menu);
        getMenuInflater().inflate(R.menu.menu_detail, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {

            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.share:
                // The share text is the title plus the channel name, the share content, and a
                // store link built from this app's package name, separated by blank lines.
                // Html.fromHtml removes markup from the string resources. It needs a loaded channel.
                if (this.channel == null) break;
                // Share is skipped while the channel is still null, because the title needs its
                // name.
                String shareTitle = Html.fromHtml(getResources().getString(R.string.share_title) + " " + this.channel.channel_name).toString();
                String shareContent = Html.fromHtml(getResources().getString(R.string.share_content)).toString();

                StringBuilder sb = new StringBuilder();
                // The link points at this app's store page using the runtime package name.
                sb.append("https://play.google.com/store/apps/details?id=");
                sb.append(getPackageName());
                String shareVia = sb.toString();

                Intent it = new Intent();
                it.setAction(Intent.ACTION_SEND);
                it.putExtra(Intent.EXTRA_TEXT, shareTitle + "\n\n" + shareContent + "\n\n" + shareVia);
                it.setType("text/plain");
                startActivity(it);
                break;

            default: return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
