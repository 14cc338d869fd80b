/*
 * Opens the store page named by a string resource, choosing the Amazon, alternate or Google Play
 * form from MarketUtils checks; every branch starts from the same raw parameters, and
 * MarketUtils.openUri receives an app URI together with a web URL.
 */
package com.ixlerel.dev291430.app682247;

import android.content.Context;
import android.widget.Toast;

public class GoogleplayMarketLink {

    public void runIntent(Context context) {

        Context applicationContext = context.getApplicationContext();
        String rawParams = applicationContext.getResources().getString(R.string.Googleplay_1587300111_e3eb457a32_sublink);

        if (MarketUtils.isAmazonMarket()) {
            String id = MarketUtils.extractAppId(rawParams);
            // An empty extracted id leaves nothing to open, so the user gets a short toast
            // instead.
            if (id.length() > 0) {
                String amazonUri = new StringBuilder().append("amzn://apps/").append(id).toString();
                String amazonWebUrl = new StringBuilder().append("http://www.amazon.com/gp/mas/dl/").append(id).toString();
                MarketUtils.openUri(context, amazonUri, amazonWebUrl);
            } else {
                Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
            }
        } else if (MarketUtils.isAlternateMarket()) {
            final String openUrl = MarketUtils.getMarketUrl(context, rawParams);
            // A null or empty URL from MarketUtils means nothing is opened and no message is
            // shown.
            if (openUrl != null && !openUrl.equals("")) {
                MarketUtils.openUri(context, openUrl, openUrl);
            }
        } else {
            String marketUri = new StringBuilder().append("market://").append(rawParams).toString();
            String marketUrl;
            if (rawParams.startsWith("details?") || rawParams.startsWith("developer?")) {
                marketUrl = new StringBuilder().append("http://play.google.com/store/apps/").append(rawParams).toString();
            } else if (rawParams.startsWith("dev?")) {
                marketUrl = new StringBuilder().append("https://play.google.com/store/apps/").append(rawParams).toString();
            } else {
                marketUrl = new StringBuilder().append("http://play.google.com/store/").append(rawParams).toString();
            }
            MarketUtils.openUri(context, marketUri, marketUrl);
        }
    }
}
