/*
 * Contract for a closeable, index-addressed collection of IImage items. Items can be looked up by
 * position or Uri, removed, and mapped back to an index. It also exposes a string-to-string map of
 * bucket IDs.
 */
package com.raltafen.tenacioussales.gallery;

import android.net.Uri;

import java.util.HashMap;

public interface IImageList {
    public void close();
    public int getCount();
    public boolean isEmpty();
    public IImage getImageAt(int i);
    public IImage getImageForUri(Uri uri);
    public boolean removeImage(IImage image);
    public boolean removeImageAt(int i);
    public int getImageIndex(IImage image);
    public HashMap<String, String> getBucketIds();
}
