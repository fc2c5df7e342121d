package org.galtafen.web;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.galtafen.app.GaltafenApp;

/**
 * The annotation lets Glide's annotation processor pick this module up as the app's configuration.
 */
@GlideModule
public class SbGlideModule extends AppGlideModule {
    @Override
    public final void applyOptions(Context context,
                             GlideBuilder builder) {
        // Limit the internal disk cache to 20 MB
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, 20 * 1024 * 1024));
    }

    // Use Glide's OkHttp integration so that the client can have custom timeouts.
    @Override
    public final void registerComponents(Context context, Glide glide, Registry registry) {

        // Assumes the context is the GaltafenApp application; any other Context throws
        // ClassCastException.
        GaltafenApp app = (GaltafenApp)context;
        // newBuilder shares the app client's connection pool and interceptors and overrides only
        // the timeouts.
        OkHttpClient client = app.httpClient.client.newBuilder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(5, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build();

        OkHttpUrlLoader.Factory factory = new OkHttpUrlLoader.Factory(client);

        // replace drops Glide's default URL loaders, so every GlideUrl load goes through this
        // client.
        registry.replace(GlideUrl.class, InputStream.class, factory);
    }
}
