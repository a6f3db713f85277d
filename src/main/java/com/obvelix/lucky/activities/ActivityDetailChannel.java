/*
 * Shows the detail page of one channel, or of a list leaf when no channel is passed, with its
 * name, category, image and an HTML description. Tapping the image plays the item through
 * ReproducerChannelHelper when a network is available, with casty for casting. The favourite
 * button appears only for a channel and toggles its row in the favourites database, reading the
 * stored row on each tap. The options menu adds the cast route item and a share action.
 */
package com.obvelix.lucky.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvelix.lucky.R;
import com.obvelix.lucky.ads.BannerAds;
import com.obvelix.lucky.cast.Casty;
import com.obvelix.lucky.databases.DatabaseHandlerFavorite;
import com.obvelix.lucky.models.Channel;
import com.obvelix.lucky.models.NodoLista;
import com.obvelix.lucky.utils.NetworkCheck;
import com.obvelix.lucky.utils.ReproducerChannelHelper;
import com.squareup.picasso.Picasso;

import java.nio.charset.Charset;

/**
 * Detail of the channel in the "key.EXTRA_OBJC" extra, or of the list leaf in "nodoHoja" when
 * there is no channel. Tapping the image plays it; only a channel can be a favourite.
 */
public class ActivityDetailChannel extends AppCompatActivity {

    Channel channel;
    NodoLista.NodoHoja nodoHoja;
    DatabaseHandlerFavorite favoriteDb;
    FloatingActionButton favButton;
    /**
     * Built in onCreate with a mini controller; used both by the menu and by playback.
     */
    Casty casty;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notif_detail);
        BannerAds.showBannerAd(findViewById(R.id.adView), this);
        casty = Casty.create(this).withMiniController();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("");
        }
        ((CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar)).setTitle("");
        findViewById(R.id.lyt_progress).setVisibility(View.GONE);

        // One of the two extras must be present, since every later use reads nodoHoja whenever
        // channel is null.
        channel = (Channel) getIntent().getSerializableExtra("key.EXTRA_OBJC");
        nodoHoja = (NodoLista.NodoHoja) getIntent().getSerializableExtra("nodoHoja");

        ((TextView) findViewById(R.id.channel_name)).setText(channel != null ? channel.channel_name : nodoHoja.name);
        ((TextView) findViewById(R.id.channel_category)).setText(channel != null ? channel.category_name : nodoHoja.categoryName);

        // Same image rule as ActivityFCMDetail; a leaf carries the full image URL.
        String imgUrl = channel == null ? nodoHoja.image
                : "YOUTUBE".equals(channel.channel_type) ? "https://img.youtube.com/vi/" + channel.video_id + "/mqdefault.jpg"
                : MyApplication.getInstance().getConfigPanel().getUrlPanel() + "/upload/" + channel.channel_image;
        ImageView channelImage = findViewById(R.id.channel_image);
        Picasso.with(this).load(imgUrl).placeholder(R.drawable.ic_thumbnail).into(channelImage);
        // The network check runs at each tap, not once on creation. Both channel and nodoHoja are
        // passed on, one of them possibly null.
        channelImage.setOnClickListener(view -> {
            if (NetworkCheck.isNetworkAvailable(this)) {
                ReproducerChannelHelper.getInstance().reproduce(this, channel, nodoHoja, false, casty);
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.network_required), Toast.LENGTH_SHORT).show();
            }
        });

        WebView descriptionView = findViewById(R.id.channel_description);
        descriptionView.setBackgroundColor(Color.parseColor("#ffffff"));
        descriptionView.setFocusableInTouchMode(false);
        descriptionView.setFocusable(false);
        descriptionView.getSettings().setDefaultTextEncodingName("UTF-8");
        descriptionView.getSettings().setDefaultFontSize(getResources().getInteger(R.integer.font_size));
        // For a leaf the body is empty; a channel's description is inserted as raw HTML inside the
        // styled page.
        String text = "<html><head><style type=\"text/css\">body{color: #525252;}</style></head><body>"
                + (channel != null ? channel.channel_description : "") + "</body></html>";
        // Sent as base64, since in plain data a "#" (as in the style) would end the page.
        descriptionView.loadData(Base64.encodeToString(text.getBytes(Charset.forName("UTF-8")), Base64.NO_PADDING), "text/html; charset=UTF-8", "base64");

        favButton = findViewById(R.id.img_fav);
        // With no channel the method ends here, so favoriteDb and the button's click listener are
        // never set up.
        if (channel == null) {
            favButton.setVisibility(View.GONE);
            return;
        }
        favoriteDb = new DatabaseHandlerFavorite(getApplicationContext());
        // An empty row for the channel id means it is not a favourite, which picks the outline
        // icon.
        favButton.setImageResource(favoriteDb.getFavRow(channel.channel_id).isEmpty() ? R.drawable.ic_favorite_outline_white : R.drawable.ic_favorite_white);
        favButton.setOnClickListener(v -> {
            // The stored state decides, as in ActivityFCMDetail.
            boolean add = favoriteDb.getFavRow(channel.channel_id).isEmpty();
            // add holds the state before the tap, so the message and icon that follow show the new
            // state.
            if (add) favoriteDb.AddtoFavorite(channel);
            else favoriteDb.RemoveFav(channel);
            Snackbar.make(findViewById(android.R.id.content), getResources().getString(add ? R.string.favorite_added : R.string.favorite_removed), Snackbar.LENGTH_SHORT).show();
            favButton.setImageResource(add ? R.drawable.ic_favorite_white : R.drawable.ic_favorite_outline_white);
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The cast route item is added to the menu before the menu_detail items are inflated into
        // it.
        casty.addMediaRouteMenuItem(menu);
        getMenuInflater().inflate(R.menu.menu_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.share:
                // Html.fromHtml turns any markup in the strings into plain text for the shared
                // message.
                String title = Html.fromHtml(getResources().getString(R.string.share_title) + " " + (channel != null ? channel.channel_name : nodoHoja.name)).toString();
                String content = Html.fromHtml(getResources().getString(R.string.share_content)).toString();
                Intent intent = new Intent(Intent.ACTION_SEND);
                // The message is the title, the share text and the app's Play Store page built
                // from this package's name, separated by blank lines.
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
}
