/*
 * Static helpers: one writes a bitmap to a PNG file, and two build fixed-size thumbnails by
 * decoding a file or grabbing a video frame, then center-cropping with ThumbnailUtils.
 */
package com.example.fuvision.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具：保存图片、生成缩略图
 */
public class BitmapUtil {

	/**
	 * 保存为PNG文件，目录不存在时先创建
	 */
	public static void saveBitmapToFile(Bitmap bitmap, String path) {
		File file = new File(path);
		// The mkdirs result is ignored; if the directory still can't be used, opening the stream
		// throws an IOException, which is caught below.
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			// PNG is lossless, so the quality value 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 图片缩略图：按比例缩小解码，再裁成 width x height
	 */
	public static Bitmap getImageThumbnail(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// For example, a 4000x3000 photo with a 200x200 target gives min(20, 15) = 15.
		// Math.max(..., 1) avoids dividing by zero when a target size is 0.
		int scale = Math.min(options.outWidth / Math.max(width, 1), options.outHeight / Math.max(height, 1));
		options.inJustDecodeBounds = false;
		// The decoder rounds inSampleSize down to a power of two, so 15 decodes at 1/8 size,
		// 500x375.
		options.inSampleSize = Math.max(scale, 1);
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		// RECYCLE_INPUT frees the intermediate bitmap once the cropped copy exists.
		return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	/**
	 * 视频缩略图，kind 为 MediaStore.Images.Thumbnails.MINI_KIND 或 MICRO_KIND
	 */
	public static Bitmap getVideoThumbnail(String path, int width, int height, int kind) {
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, kind);
		return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}
}
