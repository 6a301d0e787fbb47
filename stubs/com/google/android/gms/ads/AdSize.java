// Stand-in for the ads SDK's banner size (no ad service is rebuilt here).
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
