/*
 * Shows the detail of one channel identified by the "id" extra, with playback, casting, favorites
 * and sharing. onCreate sets up casting, the toolbar, the collapsing title and the favorite
 * button, then calls loadDetail, which requests the post by id through RestAdapter. When the
 * response has status "ok", it stores it in the shared channel field, fills the views and the
 * description web view, and creates the ReproduceInternalChannelHelper on the player view. If
 * "redirectToPlayerDF" is set, playback also starts right away. Until that response arrives,
 * channel and channelHelper are null, and the share, favorite, cast, onResume and onDestroy paths
 * all check for this.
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.obvelix.lucky.R;
import com.obvelix.lucky.ads.BannerAds;
import com.obvelix.lucky.callbacks.CallbackChannelDetail;
import com.obvelix.lucky.cast.Casty;
import com.obvelix.lucky.cast.MediaData;
import com.obvelix.lucky.databases.DatabaseHandlerFavorite;
import com.obvelix.lucky.models.Channel;
import com.obvelix.lucky.rests.RestAdapter;
import com.obvelix.lucky.utils.NetworkCheck;
import com.obvelix.lucky.utils.ReproduceInternalChannelHelper;
import com.obvelix.lucky.utils.ReproducerChannelHelper;
import com.squareup.picasso.Picasso;

import java.nio.charset.Charset;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityFCMDetail extends AppCompatActivity {
  /**
   * Read from the "id" extra; used both for the detail request and for looking up the favorite
   * row.
   */
  String channelId;
  /**
   * Read from the "redirectToPlayerDF" extra and defaults to false; when true, a successful load
   * starts playback through ReproducerChannelHelper without a tap.
   */
  boolean redirectToPlayer;
  View parentLayout, progressLayout;
  ImageView channelImage;
  TextView channelName, channelCategory;
  CoordinatorLayout contentLayout;
  WebView descriptionView;
  CollapsingToolbarLayout collapsingToolbar;
  AppBarLayout appBar;
  Channel channel;
  FloatingActionButton favButton;
  DatabaseHandlerFavorite favoriteDb;
  View rootView;
  Snackbar snackbar;
  PlayerView playerView;
  ReproduceInternalChannelHelper channelHelper;
  private AdView adView;
  /**
   * Kept so that onDestroy can cancel a request that is still in progress.
   */
  private Call<CallbackChannelDetail> call = null;

  Casty casty;

  /**
   * Only delegates to the default back behaviour.
   */
  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_notif_detail);
    rootView = findViewById(android.R.id.content);
    adView = findViewById(R.id.adView);
    BannerAds.showBannerAd(adView, this);

    casty = Casty.create(this).withMiniController();
    casty.setOnConnectChangeListener(new Casty.OnConnectChangeListener() {
      @Override
      public void onConnected() {
        // channel and channelHelper are only set after a successful detail response; before it
        // there is nothing to cast.
        if (channel == null) return;
        // The MIME type comes from the file extension. For example, ".../a.mp4" gives "video/mp4",
        // while any other URL, including ".m3u8" or ".MP4" (endsWith is case-sensitive), is sent
        // as "application/x-mpegurl".
        String url   = channel.channel_url;
        String mime  = url.endsWith(".mp4") ? "video/mp4" : "application/x-mpegurl";
        MediaData media = new MediaData.Builder(url)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType(mime)
                .setMediaType(MediaMetadata.MEDIA_TYPE_MOVIE)
                .setTitle(channel.channel_name)
                .setSubtitle(getResources().getString(R.string.app_name))
                .addPhotoUrl(channel.channel_image)
                .build();
        casty.getPlayer().loadMediaAndPlay(media);

        // Pauses local playback so the channel does not play on the device and the cast receiver
        // at the same time.
        channelHelper.pause();
      }
      @Override
      public void onDisconnected() {
        // Null-checked because a disconnect can arrive before any channel has loaded.
        if (channelHelper != null) channelHelper.resume();
      }
    });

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
      boolean isShow = false;
      int scrollRange = -1;

      @Override
      public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // The -1 sentinel makes the scroll range be read once, on the first callback, when the
        // layout has already been measured.
        if (scrollRange == -1) {
          scrollRange = appBarLayout.getTotalScrollRange();
        }
        // verticalOffset is negative while collapsing, so the sum is zero only when the bar is
        // fully collapsed, e.g. range 300 and offset -300. isShow makes sure the title is cleared
        // only once when the bar expands again.
        if (scrollRange + verticalOffset == 0) {
          collapsingToolbar.setTitle(channel == null ? "" : channel.category_name);
          isShow = true;
        } else if (isShow) {
          collapsingToolbar.setTitle("");
          isShow = false;
        }
      }
    });

    favoriteDb = new DatabaseHandlerFavorite(getApplicationContext());
    favButton = findViewById(R.id.img_fav);

    channelId = getIntent().getStringExtra("id");
    redirectToPlayer = getIntent().getBooleanExtra("redirectToPlayerDF", false);

    parentLayout = findViewById(R.id.lyt_parent);
    contentLayout = findViewById(R.id.lyt_content);
    progressLayout = findViewById(R.id.lyt_progress);
    channelImage = findViewById(R.id.channel_image);
    channelName = findViewById(R.id.channel_name);
    channelCategory = findViewById(R.id.channel_category);
    descriptionView = findViewById(R.id.channel_description);
    loadDetail();
    // Sets the initial icon from the favorites table: the outline icon when there is no row, the
    // filled icon only when the stored id matches. In any other case the icon keeps its layout
    // default.
    List<Channel> data = favoriteDb.getFavRow(channelId);
    if (data.size() == 0) {
      favButton.setImageResource(R.drawable.ic_favorite_outline_white);
    } else {
      if (data.get(0).getChannel_id().equals(channelId)) {
        favButton.setImageResource(R.drawable.ic_favorite_white);
      }
    }
    favButton.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The table is queried again on every click, so the button follows the stored state
          // rather than its current icon.
          List<Channel> data = favoriteDb.getFavRow(channelId);
          if (data.size() == 0) {
            // The favorite stores a copy of the loaded channel's fields; before the channel has
            // loaded there is nothing to store.
            if (channel == null) return;
            favoriteDb.AddtoFavorite(new Channel(
                channel.category_name,
                channel.channel_id,
                channel.channel_name,
                channel.channel_image,
                channel.channel_url,
                channel.channel_description,
                channel.channel_type,
                channel.video_id
            ));
            snackbar = Snackbar.make(rootView, getResources().getString(R.string.favorite_added), Snackbar.LENGTH_SHORT);
            snackbar.show();
            favButton.setImageResource(R.drawable.ic_favorite_white);
          } else {
            if (data.get(0).getChannel_id().equals(channelId)) {
              // Removal is keyed on a Channel that carries only the id.
              favoriteDb.RemoveFav(new Channel(channelId));
              snackbar = Snackbar.make(rootView, getResources().getString(R.string.favorite_removed), Snackbar.LENGTH_SHORT);
              snackbar.show();
              favButton.setImageResource(R.drawable.ic_favorite_outline_white);
            }
          }
        }
      });
  }

  /**
   * Resets the failure view and then starts the request; the retry button calls this same method.
   */
  private void loadDetail() {
    onFailure(false, "");
    fetchDetail();
  }

  /**
   * The detail callback's own onFailure hides this method, so the callback calls it through
   * ActivityFCMDetail.this.
   */
  private void onFailure(boolean show, String message) {
    View failedView = findViewById(R.id.lyt_failed_home);
    ((TextView) findViewById(R.id.failed_message)).setText(message);
    if (show) {
      contentLayout.setVisibility(View.GONE);
      failedView.setVisibility(View.VISIBLE);
      progressLayout.setVisibility(View.GONE);
    } else {
      contentLayout.setVisibility(View.VISIBLE);
      failedView.setVisibility(View.GONE);
      // The progress layout is hidden after 1500 ms whether or not the response has arrived by
      // then.
      new Handler().postDelayed(
          () -> {
            progressLayout.setVisibility(View.GONE);
          },
          1500
      );
    }
    findViewById(R.id.failed_retry).setOnClickListener((view) -> {
      loadDetail();
    });
  }

  private void fetchDetail() {
    // Each fetch replaces the stored call, so only the most recent request can be cancelled in
    // onDestroy.
    call = RestAdapter.createAPI(ActivityFCMDetail.this).getPostDetail(channelId);
    call.enqueue(
      new Callback<CallbackChannelDetail>() {
        @Override
        public void onResponse(Call<CallbackChannelDetail> call,
                               Response<CallbackChannelDetail> response) {
          CallbackChannelDetail resp = response.body();
          // A missing body or any status other than "ok" shows the failure view. Its message is
          // failed_text when connected and no_internet_text otherwise.
          if (resp != null && resp.status.equals("ok")) {
            channel = resp.post;
            // display channel data categories
            channelName.setText(channel.channel_name);
            channelCategory.setText(channel.category_name);

            // For YouTube channels the thumbnail comes from YouTube by video_id. Other channels
            // load from the panel URL, e.g. channel_image "x.png" gives "<panel>/upload/x.png".
            String imgUrl = channel.channel_type != null && channel.channel_type.equals("YOUTUBE") ?
                    (
                      "https://img.youtube.com/vi/" + channel.video_id + "/mqdefault.jpg"
                    ) :
                    (
                      MyApplication.getInstance().getConfigPanel().getUrlPanel() + "/upload/" + channel.channel_image
                    );
            Picasso.with(ActivityFCMDetail.this)
                    .load(imgUrl)
                    .placeholder(R.drawable.ic_thumbnail)
                    .into(channelImage);
            // Tapping the image plays the channel through ReproducerChannelHelper, but only when a
            // network is available; otherwise a toast is shown.
            channelImage.setOnClickListener(
                    view -> {
                      if (NetworkCheck.isNetworkAvailable(ActivityFCMDetail.this)) {
                        ReproducerChannelHelper reproducer = ReproducerChannelHelper.getInstance();
                        reproducer.reproduce(ActivityFCMDetail.this, channel, null, false, casty);
                      } else {
                        Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.network_required), Toast.LENGTH_SHORT)
                                .show();
                      }
                    }
            );

            // request focus for webview is false
            descriptionView.setBackgroundColor(Color.parseColor("#ffffff"));
            descriptionView.setFocusableInTouchMode(false);
            descriptionView.setFocusable(false);
            descriptionView.getSettings().setDefaultTextEncodingName("UTF-8");
            // The font size comes from an integer resource, so it can be changed without touching
            // this code.
            descriptionView.getSettings().setDefaultFontSize(getResources().getInteger(R.integer.font_size));
            String text;
            text = "<html><head>"
                    + "<style type=\"text/css\">body{color: #525252;}"
                    + "</style></head>"
                    + "<body>"
                    + channel.channel_description
                    + "</body></html>";
            // channel_description is placed unescaped inside the body, so any markup in it is
            // rendered.
            // Sent as base64, since in plain data a "#" (as in the style) would end the page.
            descriptionView.loadData(Base64.encodeToString(text.getBytes(Charset.forName("UTF-8")), Base64.NO_PADDING), "text/html; charset=UTF-8", "base64");

            // Replaces the placeholder ripple with the player view before the playback helper is
            // attached to it.
            findViewById(R.id.matRipple).setVisibility(View.GONE);
            playerView = findViewById(R.id.exoPlayerView);
            playerView.setVisibility(View.VISIBLE);

            // Created again on every successful response; onResume, onDestroy and the cast
            // callbacks all act on this instance.
            channelHelper = new ReproduceInternalChannelHelper(
                    ActivityFCMDetail.this,
                    channel,
                    null,
                    findViewById(R.id.exo_fullscreen),
                    playerView
            );

            if (redirectToPlayer) {
              ReproducerChannelHelper reproducer = ReproducerChannelHelper.getInstance();
              reproducer.reproduce(ActivityFCMDetail.this, channel, null, true, casty);
            }
          } else {
            ActivityFCMDetail.this.onFailure(true, getString(NetworkCheck.isConnect(ActivityFCMDetail.this) ? R.string.failed_text : R.string.no_internet_text));
          }
        }

        @Override
        public void onFailure(Call<CallbackChannelDetail> call, Throwable t) {
          // A call cancelled by onDestroy also ends here; it is skipped so a closing screen does
          // not show an error.
          if (!call.isCanceled()) {
            ActivityFCMDetail.this.onFailure(true, getString(NetworkCheck.isConnect(ActivityFCMDetail.this) ? R.string.failed_text : R.string.no_internet_text));
          }
        }
      }
    );
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // The cast route button is added before the detail menu is inflated.
    casty.addMediaRouteMenuItem(menu);
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.menu_detail, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.share:
        // Before the channel has loaded, the share item is consumed without doing anything.
        if (channel == null) return true;
        String title = Html.fromHtml(getResources().getString(R.string.share_title) + " " + channel.channel_name).toString();
        String content = Html.fromHtml(getResources().getString(R.string.share_content)).toString();
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        // The shared text is the title, a blank line, the content, another blank line, and a store
        // link built from this app's package name.
        intent.putExtra(Intent.EXTRA_TEXT, title + "\n\n" + content + "\n\n"
            + "https://play.google.com/store/apps/details?id=" + getPackageName());
        intent.setType("text/plain");
        startActivity(intent);
        return true;
      case android.R.id.home:
        onBackPressed();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Playback resumes only once a channel has loaded and its helper exists.
    if (channelHelper != null) {
      channelHelper.reproduce();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // A detail still on its way is dropped with the screen.
    if (call != null) call.cancel();
    // Releases the playback helper together with the screen.
    if (null != channelHelper) {
      channelHelper.destroy();
    }
  }
}
