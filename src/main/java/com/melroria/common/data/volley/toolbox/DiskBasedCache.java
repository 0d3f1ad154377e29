/*
 * Lets code that imports this project's cache names build Volley's disk cache; both constructors
 * pass straight to Volley's DiskBasedCache.
 */
package com.melroria.common.data.volley.toolbox;

import com.melroria.common.data.volley.Cache;

import java.io.File;

/**
 * Volley's DiskBasedCache under the name this project imports.
 */
public class DiskBasedCache extends com.android.volley.toolbox.DiskBasedCache implements Cache {

    public DiskBasedCache(File rootDirectory, int maxCacheSizeInBytes) {
        super(rootDirectory, maxCacheSizeInBytes);
    }

    public DiskBasedCache(File rootDirectory) {
        super(rootDirectory);
    }
}
