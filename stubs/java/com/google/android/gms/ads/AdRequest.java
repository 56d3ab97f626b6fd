package com.google.android.gms.ads;

import android.os.Bundle;

/**
 * Stand-in for AdMob's AdRequest: it only carries the extras it is built with, since no ad
 * service is reached here.
 */
public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        /**
         * The extras are dropped here; the SDK's builder keeps them on the request.
         */
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
