// Stand-in for the Google Mobile Ads SDK: ads never fill.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationId) {
    }
}
