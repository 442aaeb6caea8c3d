/*
 * Activity base class that refuses search requests, so no search UI opens from its subclasses.
 */
package com.raltafen.tenacioussales.gallery;

import android.app.Activity;

public class NoSearchActivity extends Activity {
    @Override
    public boolean onSearchRequested() {
        // Don't allow search
        return false;
    }
}
