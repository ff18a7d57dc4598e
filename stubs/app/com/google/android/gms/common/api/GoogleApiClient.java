// Stand-in for Play services: a client for the APIs added to it (this host has no Play services to connect to).
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {
    public static final class Builder {
        public Builder(Context context) {
        }

        public Builder addApi(Object api, Object options) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
