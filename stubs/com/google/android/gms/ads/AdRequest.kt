/* Part of the stand-in for the ad service (see MobileAds.kt). */
package com.google.android.gms.ads

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}
