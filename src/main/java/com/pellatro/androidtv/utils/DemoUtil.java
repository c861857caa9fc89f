/*
 * Supplies the renderer and data source factories that the players build ExoPlayer with, both tied
 * to the application context rather than the caller's Activity.
 */
package com.pellatro.androidtv.utils;

import android.content.Context;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.Util;

/**
 * The players' ExoPlayer factories.
 */
public class DemoUtil {

    public static RenderersFactory buildRenderersFactory(Context context, boolean preferExtensionRenderer) {
        // true puts extension decoders ahead of the built-in ones; false still enables them, but
        // only as a fallback. Extensions are never turned off.
        @DefaultRenderersFactory.ExtensionRendererMode
        int extensionRendererMode = preferExtensionRenderer
                ? DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER
                : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON;
        return new DefaultRenderersFactory(context.getApplicationContext())
                .setExtensionRendererMode(extensionRendererMode);
    }

    public static DataSource.Factory getDataSourceFactory(Context context) {
        // DefaultHttpDataSource refuses cross-protocol redirects by default; this lets an http
        // stream redirect to https and the other way round.
        DefaultHttpDataSource.Factory httpDataSourceFactory = new DefaultHttpDataSource.Factory()
                .setUserAgent(Util.getUserAgent(context, "PellaTro"))
                .setAllowCrossProtocolRedirects(true);
        // DefaultDataSource also reads local files, assets and content URIs, and uses the HTTP
        // factory above for network URIs.
        return new DefaultDataSource.Factory(context.getApplicationContext(), httpDataSourceFactory);
    }
}
