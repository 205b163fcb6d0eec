/*
 * Sets up the global Universal Image Loader singleton and holds one shared display-options object.
 * initImageLoaderConfig must run before ImageLoader is used. It points an unlimited disk cache at
 * BaseConstants.Path.IMAGE_CACHE_PATH and names cache files by a hash of the URI, with a suffix
 * that depends on the last path segment. It also installs a downloader that returns null instead
 * of throwing when a local file can't be read, then hides the cache folder from media scanning.
 */
package com.telmeno.core.base.net.imageLoader;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.telmeno.core.base.common.BaseConstants;
import com.telmeno.core.base.utils.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import unnamed.StringDecoder;

public class ImageOptionUtils {
    /**
     * A single instance caching in both memory and disk; every caller of getDefaultOption receives
     * this same object.
     */
    private static final DisplayImageOptions defaultOption = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();

    public static DisplayImageOptions getDefaultOption() {
        return defaultOption;
    }

    public static void initImageLoaderConfig(Context context) {
        String imageCachePath = BaseConstants.Path.IMAGE_CACHE_PATH;
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .diskCache(new UnlimitedDiskCache(new File(imageCachePath), null, new HashCodeFileNameGenerator() {
                    @Override
                    public String generate(String imageUri) {
                        // Null or empty URIs return a constant name without being parsed.
                        if (imageUri == null || TextUtils.isEmpty(imageUri)) {
                            return StringDecoder.decode("");
                        }
                        final Uri uri = Uri.parse(imageUri);
                        final String lastPathSegment = uri.getLastPathSegment();
                        if (lastPathSegment != null) {
                            final String extensionName = FileUtil.getExtensionName(lastPathSegment);
                            // The segment is appended after the hash and a separator constant only
                            // when FileUtil reports an extension that differs from the whole
                            // segment.
                            if (extensionName != null && !extensionName.equals(lastPathSegment)) {
                                return super.generate(imageUri) + StringDecoder.decode("") + lastPathSegment;
                            }
                        }
                        // In every other case the name is the hash plus a constant suffix.
                        return super.generate(imageUri) + StringDecoder.decode("");
                    }
                }))
                .imageDownloader(new BaseImageDownloader(context){
                    @Override
                    protected InputStream getStreamFromFile(String imageUri, Object extra) throws IOException {
                        try {
                            // An IOException while opening a local file is swallowed, and the
                            // loader receives a null stream.
                            return super.getStreamFromFile(imageUri, extra);
                        } catch (IOException e) {
                            return null;
                        }
                    }
                })
                .build();
        // Installs the configuration on the singleton, then marks the cache folder hidden from
        // media.
        ImageLoader.getInstance().init(config);
        // 隐藏媒体文件夹
        FileUtil.hideMedia(imageCachePath);
    }
}
