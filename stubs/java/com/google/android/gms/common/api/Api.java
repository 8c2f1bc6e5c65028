// Stand-in for the Play services class of this name, for running the app under Robolectric.
package com.google.android.gms.common.api;

public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }
}
