/*
 * Stand-in for the ad service's com.google.android.gms.ads, with only what the app calls: no ad
 * is fetched. MobileAds.initialize does nothing, AdRequest carries nothing, and AdView.loadAd marks
 * the banner's place with a plain solid colour.
 */
package com.google.android.gms.ads

import android.content.Context

object MobileAds {
    @JvmStatic
    fun initialize(context: Context, appId: String) {
    }
}
