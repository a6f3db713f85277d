/*
 * Starts playback of a channel, or of a list leaf when no channel is given, by picking a route:
 * opening the URL in another app, ActivityYoutubePlayer, a connected Cast session, or one of two
 * external player apps. A single eagerly built instance keeps the config panel that supplies the
 * image base URL and the token service URL. reproduce is the entry point. It takes type, URL, name
 * and image from the Channel, or from the NodoHoja when the Channel is null. Token and ".php"
 * channels first fetch JSON through HttpGetTask and play the URL derived from the reply. Without a
 * connected Casty, playback goes through showExternalPlay, whose launchers check that the player
 * package is installed and otherwise offer a download dialog.
 */
package com.obvelix.lucky.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.obvelix.lucky.R;
import com.obvelix.lucky.activities.ActivityRtmpPlayer;
import com.obvelix.lucky.activities.ActivityStreamPlayer;
import com.obvelix.lucky.activities.ActivityYoutubePlayer;
import com.obvelix.lucky.activities.MyApplication;
import com.obvelix.lucky.cast.Casty;
import com.obvelix.lucky.cast.MediaData;
import com.obvelix.lucky.config.IConfigPanel;
import com.obvelix.lucky.models.Channel;
import com.obvelix.lucky.models.NodoLista;
import com.obvelix.lucky.tracking.ETrackingType;

import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class ReproducerChannelHelper {

    /**
     * Created when the class initializes, so the constructor's call to MyApplication.getInstance()
     * needs the application object to exist before anything touches this class.
     */
    private static ReproducerChannelHelper instance = new ReproducerChannelHelper();
    /**
     * Read once at construction; reproduce uses it for the channel image URL and the token service
     * URL.
     */
    private IConfigPanel configPanelHandler;

    private ReproducerChannelHelper() {
        configPanelHandler = MyApplication.getInstance().getConfigPanel();
    }

    /**
     * Offers to open the store page for the missing package; Cancel just closes the dialog.
     */
    private void appNotInstalledDownload(Activity parentActivity, final String packageName) {
        String message = parentActivity.getString(R.string.download_msg);
        new AlertDialog.Builder(parentActivity).setTitle(parentActivity.getString(R.string.important)).setMessage(message).setPositiveButton(parentActivity.getString(R.string.download),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Tries the market scheme first; with no app to handle it,
                        // ActivityNotFoundException falls through to the web page for the same
                        // package id.
                        try {
                            parentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                        } catch (ActivityNotFoundException e) {
                            parentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
                        }
                    }
                }).setNegativeButton(parentActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }

    /**
     * If the DF player package is missing, the user is sent to a download URL from resources
     * rather than a store page.
     */
    private void checkAvalilabilityDFPlayerAndLaunch(Activity parentActivity, Channel source, NodoLista.NodoHoja hoja, String url) {

        if (isExternalPlayerAvailable(parentActivity, parentActivity.getResources().getString(R.string.package_name_dragons_feel))) reproduceInDFPlayer(parentActivity, source, hoja, url);
        else redirectToUrlDownloadPlayer(parentActivity, parentActivity.getResources().getString(R.string.redirect_url_download_dragons_feel_player));
    }

    /**
     * Unlike the DF path, a missing Toski player leads to the store page for its package name.
     */
    private void checkAvalilabilityToskiPlayerAndLaunch(Activity parentActivity, Channel source, NodoLista.NodoHoja hoja, String url) {

        if (isExternalPlayerAvailable(parentActivity, parentActivity.getResources().getString(R.string.package_name_toski_player))) reproduceInToskiPlayer(parentActivity, source, hoja, url);
        else appNotInstalledDownload(parentActivity, parentActivity.getResources().getString(R.string.package_name_toski_player));
    }

    /**
     * Builds the Cast media item: buffered movie, titled with the video name, with the app name as
     * subtitle and the image as its photo.
     */
    private MediaData createSampleMediaData(String appName, String url, String videoName, String image) {
        return new MediaData.Builder(url)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType(getType(url))
                .setMediaType(MediaMetadata.MEDIA_TYPE_MOVIE)
                .setTitle(videoName)
                .setSubtitle(appName)
                .addPhotoUrl(image)
                .build();
    }

    public static ReproducerChannelHelper getInstance() {
        return instance;
    }

    /**
     * Picks the MIME type from the URL suffix only. "a.mp4" gives "video/mp4", while "a.m3u8" and
     * any other ending, such as "a.ts", give "application/x-mpegurl".
     */
    private String getType(String url) {

        String type;

        if (url.endsWith(".mp4")) type = "video/mp4";
        else if (url.endsWith(".m3u8"))type = "application/x-mpegurl";
        else type = "application/x-mpegurl";

        return type;
    }

    /**
     * getPackageInfo throws NameNotFoundException when no package has that name, so the catch is
     * the "not installed" case.
     */
    private boolean isExternalPlayerAvailable(Context parentContext, String packageExternalPlayer) {

        PackageManager pm = parentContext.getPackageManager();
        boolean app_installed;

        try {
            pm.getPackageInfo(packageExternalPlayer, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }

        return app_installed;
    }

    private void redirectToUrlDownloadPlayer(Activity parentActivity, final String urlDownloadPlayer) {

        String message = parentActivity.getString(R.string.download_msg);

        new AlertDialog.Builder(parentActivity).setTitle(parentActivity.getString(R.string.important)).setMessage(message).setPositiveButton(parentActivity.getString(R.string.download),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        parentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlDownloadPlayer)));
                    }
                }).setNegativeButton(parentActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }

    /**
     * The Intent targets an explicit component from string resources, so it reaches only that app;
     * callers check the package is installed first, otherwise startActivity would throw
     * ActivityNotFoundException.
     */
    private void reproduceInDFPlayer(Activity parentActivity, Channel post, NodoLista.NodoHoja nodoHoja, String url) {

        Uri uri = Uri.parse(url);

        Intent intent = new Intent(Intent.ACTION_VIEW);

        // Name, tracking string and image each come from the Channel when present, or from the
        // leaf when the Channel is null.
        intent.putExtra("content_name", post == null ? nodoHoja.name : post.getChannel_name());
        intent.putExtra("chainTracking", parentActivity.getString(R.string.app_name) + " | " + (post == null ? nodoHoja.name : post.getChannel_name()));
        intent.putExtra("content_type", 2);
        // For a channel the image URL is the panel URL plus "/upload/" plus the file name, so
        // panel "P" and image "c.png" give "P/upload/c.png".
        intent.putExtra("url_imagen_channel", post == null ? nodoHoja.image : MyApplication.getInstance().getConfigPanel().getUrlPanel() + "/upload/" + post.channel_image);
        intent.putExtra("userAgent", "LuPlayer");
        intent.putExtra("url", url);

        // Player, webview and embed settings exist only on a leaf, so a channel launch sends none
        // of these extras.
        if (nodoHoja != null) {
            intent.putExtra("playerType", nodoHoja.playerType);
            intent.putExtra("playInNatPlayer", nodoHoja.playInNatPlayer);
            intent.putExtra("webviewType", nodoHoja.webviewType);
            intent.putExtra("embed", nodoHoja.embed);
        }

        String videoName = post == null ? nodoHoja.name : post.channel_name;
        String category = post == null ? nodoHoja.categoryName : post.category_name;

        // Tracking is recorded as "category | name" before the player starts.
        MyApplication.getInstance().trackScreen(parentActivity, category + " | " + videoName, ETrackingType.TYPE_CHANNEL);
        MyApplication.getInstance().logSelectContent("DF Player", category, videoName);

        intent.setData(uri);
        intent.setComponent(new ComponentName(parentActivity.getResources().getString(R.string.package_name_dragons_feel), parentActivity.getResources().getString(R.string.activity_player_dragons_feel_player)));
        parentActivity.startActivity(intent);
    }

    private void reproduceInInternalPlayer(Activity parentActivity, Channel post, NodoLista.NodoHoja nodoHoja, String url) {

        Intent intent = null;

        if (url != null && url.startsWith("rtmp://")) {
            intent = new Intent(parentActivity, ActivityRtmpPlayer.class);
        } else {
            intent = new Intent(parentActivity, ActivityStreamPlayer.class);
        }
        intent.putExtra("url", url);
        parentActivity.startActivity(intent);

        String videoName = post == null ? nodoHoja.name : post.channel_name;
        String category = post == null ? nodoHoja.categoryName : post.category_name;

        MyApplication.getInstance().trackScreen(parentActivity, category + " | " + videoName, ETrackingType.TYPE_CHANNEL);
        MyApplication.getInstance().logSelectContent("Internal Player", category, videoName);
    }

    /**
     * Sends only the URL, as both the "url" extra and the Intent data, to the explicit Toski
     * player component.
     */
    private void reproduceInToskiPlayer(Activity parentActivity, Channel post, NodoLista.NodoHoja nodoHoja, String url) {

        Uri uri = Uri.parse(url);

        Intent intent = new Intent(Intent.ACTION_VIEW);

        intent.putExtra("url", url);

        String videoName = post == null ? nodoHoja.name : post.channel_name;
        String category = post == null ? nodoHoja.categoryName : post.category_name;

        MyApplication.getInstance().trackScreen(parentActivity, category + " | " + videoName, ETrackingType.TYPE_CHANNEL);
        MyApplication.getInstance().logSelectContent("Toski Player", category, videoName);

        intent.setData(uri);
        intent.setComponent(new ComponentName(parentActivity.getResources().getString(R.string.package_name_toski_player), parentActivity.getResources().getString(R.string.activity_player_toski_player)));

        parentActivity.startActivity(intent);
    }

    /**
     * A leaf always goes straight to the DF player; only a channel gets the chooser dialog with
     * the two player rows.
     */
    private void showExternalPlay(final Activity parenActivity, final Channel channel, final NodoLista.NodoHoja nodoHoja, final String url) {

        if (nodoHoja != null) {
            checkAvalilabilityDFPlayerAndLaunch(parenActivity, channel, nodoHoja, url);
            return;
        }

        final Dialog mDialog = new Dialog(parenActivity, R.style.Theme_AppCompat_Translucent);
        mDialog.setContentView(R.layout.player_dialog);

        LinearLayout dfLayout = mDialog.findViewById(R.id.lyDFPlayer);
        LinearLayout toskiLayout = mDialog.findViewById(R.id.lyToskiPlayer);

        dfLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each row closes the chooser before checking for and launching its player.
                mDialog.dismiss();
                checkAvalilabilityDFPlayerAndLaunch(parenActivity, channel, nodoHoja, url);
            }
        });

        toskiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                checkAvalilabilityToskiPlayerAndLaunch(parenActivity, channel, nodoHoja, url);
            }
        });

        // The dialog is shown only while the activity exists and is not finishing, since it needs
        // a live window.
        if (parenActivity != null && !parenActivity.isFinishing()) mDialog.show();
    }

    public void reproduce(final Activity parent, final Channel post, final NodoLista.NodoHoja nodoHoja, final boolean redirectToDFPlayer, final Casty casty) {

        // A null Channel counts as type "URL", so a leaf skips the external, YouTube and token
        // branches and is routed by its URL alone.
        String channelType = post == null ? "URL" : post.channel_type;
        final String videoId = post == null ? "1" : post.video_id;
        final String urlChannel = post == null ? nodoHoja.url : post.channel_url;

        // An external URL is handed to whatever app handles ACTION_VIEW for it, with no casting or
        // tracking.
        if(channelType != null && channelType.equals("URL_EXTERNA"))
        {
            parent.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlChannel)));
            return;
        }
        // A YouTube channel passes only its video id; a leaf never reaches here, so the "1"
        // default above is not used on this path.
        if(channelType != null && channelType.equals("YOUTUBE"))
        {
            final Intent intent = new Intent(parent, ActivityYoutubePlayer.class);
            intent.putExtra("id", videoId);
            parent.startActivity(intent);
            return;
        }

        final String appName = parent.getResources().getString(R.string.app_name);

        final String videoName = post == null ? nodoHoja.name : post.channel_name;
        final String urlImage = post == null ? nodoHoja.image : (configPanelHandler.getUrlPanel() + "/upload/" + post.channel_image);

        // The stream URL for a token channel is rebuilt from the "ip" and "expires" values
        // returned by the config service; without them a message shows and nothing plays.
        if(channelType != null && channelType.equals("TOKEN"))
        {
            new HttpGetTask(new HttpGetTask.OnTaskCompleted() {
                @Override
                public void onTaskCompleted(JSONObject jsonData) {

                    URLByTokenResolver urlTokenResolver = null;

                    try {
                        if (jsonData != null) urlTokenResolver = new URLByTokenResolver(parent, urlChannel, jsonData.getString("ip"), jsonData.getString("expires"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // A failed request or a reply without "ip" or "expires" leaves no URL to play.
                    if (urlTokenResolver == null) {
                        Toast.makeText(parent, parent.getString(R.string.msg_failed), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The resolved URL is used both for casting and for the external players.
                    String newUrl = urlTokenResolver.getNewUrl();

                    // A connected Cast session takes priority; otherwise the user picks an
                    // external player.
                    if (casty != null && casty.isConnected()) casty.getPlayer().loadMediaAndPlay(createSampleMediaData(appName, newUrl, videoName, urlImage));
                    else showExternalPlay(parent, post, nodoHoja, newUrl);
                }
            }, parent, configPanelHandler.getUrlServiceInfoIp(), Collections.emptyList(), false).execute();
        }
        else if (urlChannel != null && urlChannel.endsWith(".php") )
        {
            // The ".php" URL is itself fetched and should answer with JSON whose "url" field holds
            // the real stream.
            new HttpGetTask( new HttpGetTask.OnTaskCompleted() {
                @Override
                public void onTaskCompleted(JSONObject jsonData) {

                    // With no JSON reply, the ".php" URL itself is played as the stream.
                    if (jsonData == null) {
                        if (casty != null && casty.isConnected()) casty.getPlayer().loadMediaAndPlay(createSampleMediaData(appName, urlChannel, videoName, urlImage));
                        else showExternalPlay(parent, post, nodoHoja, urlChannel);
                    }
                    else
                    {
                        try {
                            final String url = jsonData.getString("url");

                            if (casty != null && casty.isConnected()) casty.getPlayer().loadMediaAndPlay(createSampleMediaData(appName, url, videoName, urlImage));
                            else
                            {
                                // redirectToDFPlayer skips the chooser and goes straight to the DF
                                // player, but only when the reply carried a URL and nothing is
                                // casting.
                                if (redirectToDFPlayer) checkAvalilabilityDFPlayerAndLaunch(parent, post, nodoHoja, url);
                                else showExternalPlay(parent, post, nodoHoja, url);
                            }
                        } catch (JSONException ex) {
                            // A reply without a "url" field is only logged: nothing plays and no
                            // message is shown, unlike the token branch.
                            ex.printStackTrace();
                        }
                    }
                }
            }, parent, urlChannel, Collections.emptyList(), false).execute();
        }
        else
        {
            // Every other URL is played as is, with no request made first.
            if (casty != null && casty.isConnected()) casty.getPlayer().loadMediaAndPlay(createSampleMediaData(appName, urlChannel, videoName, urlImage));
            else showExternalPlay(parent, post, nodoHoja, urlChannel);
        }
    }
}
