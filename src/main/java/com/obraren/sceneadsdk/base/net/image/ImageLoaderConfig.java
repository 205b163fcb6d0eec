/*
 * Sets up the global Universal Image Loader with a shared display-option set, a disk cache in the
 * configured image directory, and a downloader that turns network errors into empty results.
 * initImageLoader installs this configuration into the ImageLoader singleton and then deletes the
 * image directory, clearing files left from earlier runs.
 */
package com.obraren.sceneadsdk.base.net.image;

import shared.strings.codec.StringDecoder;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.obraren.sceneadsdk.base.common.CommonConfig;
import com.obraren.sceneadsdk.base.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片加载配置
 */
public class ImageLoaderConfig {

    // 通过DisplayImageOptions.Builder来实现
    private static final DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).build();

    /**
     * Returns the one shared instance, so every caller gets both memory and disk caching.
     */
    public static DisplayImageOptions getDisplayOptions() {
        return displayOptions;
    }

    public static void initImageLoader(Context context) {

        final String imageDir = CommonConfig.Storage.IMAGE_DIR;

        // 初始化图片加载配置
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .diskCache(new UnlimitedDiskCache(new File(imageDir), null, new HashCodeFileNameGenerator() {
                    @Override
                    public String generate(String imageUri) {
                        // Null or empty URIs all map to the same decoded file name, so they share
                        // one cache entry.
                        if (imageUri == null || TextUtils.isEmpty(imageUri)) {
                            return StringDecoder.decode("");
                        }
                        String path = Uri.parse(imageUri).getLastPathSegment();
                        if (path != null) {

                            // When toSafeName changes the last path segment, the name becomes the
                            // hash, a decoded infix and the safe name; an unchanged or missing
                            // segment gets the hash plus a fixed decoded suffix instead.
                            String safeName = FileUtils.toSafeName(path);
                            if (safeName != null && !safeName.equals(path)) {
                                return super.generate(imageUri) + StringDecoder.decode("") + safeName;
                            }
                        }
                        return super.generate(imageUri) + StringDecoder.decode("");
                    }
                }))
                // 设置图片下载器，下载异常时返回null
                .imageDownloader(new BaseImageDownloader(context) {
                    @Override
                    protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
                        try {
                            // An IOException becomes a null stream rather than a thrown error, so
                            // the loader sees no data instead of a download failure.
                            return super.getStreamFromNetwork(imageUri, extra);
                        } catch (IOException e) {
                            return null;
                        }
                    }
                })
                .build();

        ImageLoader.getInstance().init(config);

        // Runs after init, so the directory handed to the disk cache is emptied of previous files
        // on each call.
        FileUtils.deleteDirectory(imageDir);
    }
}
