package com.ixlerel.dev291430.app682247;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * Store links. This build is for Google Play: neither the Amazon store nor another store.
 */
public class MarketUtils {

    public static boolean isAmazonMarket() {
        return false;
    }

    public static boolean isAlternateMarket() {
        return false;
    }

    /**
     * The store URL of another store; this build has none.
     */
    public static String getMarketUrl(Context context, String params) {
        return null;
    }

    /**
     * The app id of "details?id=...", or "" when there is none.
     */
    public static String extractAppId(String params) {
        Uri uri = Uri.parse("market://" + params);
        String id = uri.getQueryParameter("id");
        return id == null ? "" : id;
    }

    /**
     * Views uri, or fallbackUrl when no app takes uri.
     */
    public static void openUri(Context context, String uri, String fallbackUrl) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        } catch (ActivityNotFoundException e) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fallbackUrl)));
            } catch (ActivityNotFoundException e2) {
                Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
