// Stand-in for the Google Mobile Ads AdSize, which no registry here serves: the one size used.
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize SMART_BANNER = new AdSize();
}
