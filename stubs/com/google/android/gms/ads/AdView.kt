/* Part of the stand-in for the ad service (see MobileAds.kt): the banner's place. */
package com.google.android.gms.ads

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View

class AdView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    val adSize: String?
    val adUnitId: String?

    init {
        val styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.AdView)
        adSize = styledAttrs.getString(R.styleable.AdView_adSize)
        adUnitId = styledAttrs.getString(R.styleable.AdView_adUnitId)
        styledAttrs.recycle()
    }

    /**
     * This stub only paints the view light gray; the library's AdView fetches and shows a banner.
     */
    fun loadAd(request: AdRequest) {
        setBackgroundColor(Color.LTGRAY)
    }
}
