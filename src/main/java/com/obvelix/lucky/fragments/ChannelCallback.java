/*
 * Handles the answer to one channel page request started by ChannelFragment.loadData and writes
 * the result straight into that fragment's package-visible fields and views. A body with status
 * "ok" updates the total count, hands the adapter the posts mixed with native ads, and stops the
 * spinner. A missing or non-"ok" body, or a failed call that was not cancelled, instead rolls the
 * fragment's currentPage to the requested page, ends the adapter's loading row and shows an error.
 * The error text depends on whether the device is connected.
 */
package com.obvelix.lucky.fragments;

import com.obvelix.lucky.R;
import com.obvelix.lucky.ads.nativeads.NativeAdObject;
import com.obvelix.lucky.callbacks.CallbackChannel;
import com.obvelix.lucky.utils.NetworkCheck;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class ChannelCallback implements Callback<CallbackChannel> {

    final ChannelFragment fragment;
    /**
     * The page this call asked for; on failure it becomes the fragment's currentPage, so the retry
     * button asks for the same page again.
     */
    final int page;

    ChannelCallback(ChannelFragment fragment, int page) {
        this.fragment = fragment;
        this.page = page;
    }

    @Override
    public void onResponse(Call<CallbackChannel> call, Response<CallbackChannel> response) {
        CallbackChannel resp = response.body();
        if (resp != null && resp.status.equals("ok")) {
            // Kept so the fragment's load-more check can compare the server total with the
            // channels already shown.
            fragment.totalCount = resp.count_total;
            // every fourth post is followed by a native ad, when one is available
            List items = new ArrayList<>();
            for (int i = 0; i < resp.posts.size(); i++) {
                items.add(resp.posts.get(i));
                NativeAdObject nativeAd = fragment.nativeAdHandler.any();
                // The test is on the post index, so ads go after the posts at indexes 0, 4, 8 and
                // so on; ten posts give up to three ads, after the 1st, 5th and 9th post.
                if (i % 4 == 0 && nativeAd != null) {
                    items.add(nativeAd);
                }
            }
            fragment.adapter.insertData(items);
            fragment.showRefreshing(false);
            // The empty state shows only when no page has brought a channel.
            if (fragment.adapter.getItemChannelCount() == 0) {
                fragment.showEmptyState(true);
            }
        } else {
            // currentPage is only ever set here, so after a failure the retry listener in
            // showError reloads exactly this page.
            fragment.currentPage = page;
            fragment.adapter.setLoaded();
            fragment.showRefreshing(false);
            fragment.showError(true, fragment.getString(NetworkCheck.isConnect(fragment.getActivity()) ? R.string.failed_text : R.string.no_internet_text));
        }
    }

    @Override
    public void onFailure(Call<CallbackChannel> call, Throwable t) {
        t.printStackTrace();
        // Calls are cancelled only by a swipe refresh, which starts a new load, or by onDestroy,
        // so a cancelled call leaves the views alone.
        if (!call.isCanceled()){
            fragment.currentPage = page;
            fragment.adapter.setLoaded();
            fragment.showRefreshing(false);
            fragment.showError(true, fragment.getString(NetworkCheck.isConnect(fragment.getActivity()) ? R.string.failed_text : R.string.no_internet_text));
        }
    }

}
