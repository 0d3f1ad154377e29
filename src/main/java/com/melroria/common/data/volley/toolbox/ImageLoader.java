package com.melroria.common.data.volley.toolbox;

/**
 * Holds Volley's ImageLoader.ImageCache under the name this project imports.
 */
public class ImageLoader {

    public interface ImageCache extends com.android.volley.toolbox.ImageLoader.ImageCache {
    }
}
