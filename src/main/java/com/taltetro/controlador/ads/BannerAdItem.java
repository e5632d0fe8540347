package com.taltetro.controlador.ads;

import com.facebook.ads.NativeBannerAd;

/* Wraps a NativeBannerAd together with whether its click views are registered
 * and its error status and error message.
 */

public class BannerAdItem {

    private NativeBannerAd ad;

    //Shows if the Ad view has been registered, if it has then it will be clickable
    private boolean clickViewsRegistered = false;

    /**
     * error starts as true and errorMessage as null, and nothing shown in this class changes
     * either of them.
     */
    private boolean error = true;
    private String errorMessage;


    public NativeBannerAd getAd() {
        return ad;
    }

    public void setAd(NativeBannerAd ad) {
        this.ad = ad;
    }

    public boolean isClickViewsRegistered() {
        return clickViewsRegistered;
    }

    /**
     * The adapter sets this only after registration returns without an exception.
     */
    public void setClickViewsRegistered(boolean clickViewsRegistered) {
        this.clickViewsRegistered = clickViewsRegistered;
    }



    @Override
    public String toString() {
        return "NativeBannerAdItem{" +
                "nativeBannerAd=" + ad +
                ", clickViewsRegistered=" + clickViewsRegistered +
                ", error=" + error +
                ", errorMessage='" + errorMessage + '\'' +
                '}';
    }
}
