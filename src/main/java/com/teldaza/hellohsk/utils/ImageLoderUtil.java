/*
 * Supplies Universal Image Loader display options: one cached set for avatars with a placeholder
 * image, and a freshly built rounded-corner set for image messages. Both cache in memory and on
 * disk, scale exactly, follow EXIF orientation and decode as RGB_565.
 */
package com.teldaza.hellohsk.utils;

import android.graphics.Bitmap;

import com.teldaza.hellohsk.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class ImageLoderUtil {
    /**
     * Last options built by getImageOptions, reused while the same placeholder id is requested.
     */
    private static DisplayImageOptions options;
    /**
     * Placeholder id the cached options were built with.
     */
    private static int res = R.drawable.default_persion_img;

    /**
     * @return 返回默认参数,头像使用的图片显示参数
     * @param imgId 加载中、失败及空地址时显示的图片
     */
    public static DisplayImageOptions getImageOptions(int imgId) {
        // Rebuilds only when nothing is cached or the id has changed, so alternating between two
        // ids rebuilds on every call.
        if (options == null || imgId != res) {
            res = imgId;
            options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
                    .imageScaleType(ImageScaleType.EXACTLY).considerExifParams(true).showImageForEmptyUri(imgId).showImageOnFail(imgId).showImageOnLoading(imgId)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();
        }
        return options;
    }

    /**
     * 返回显示图片消息的参数
     *
     * @return
     */
    public static DisplayImageOptions getImageDisOptions(int imgId) {
        // Built anew on each call, with corners rounded by 5 pixels and no placeholder images.
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY).considerExifParams(true).displayer(new RoundedBitmapDisplayer(5)).bitmapConfig(Bitmap.Config.RGB_565).build();
        return options;
    }

}
