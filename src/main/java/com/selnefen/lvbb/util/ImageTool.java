/*
 * Writes a bitmap as a PNG under a "lvbb" folder in external storage and returns that file. It
 * first checks that storage is mounted and creates the folder if it is missing. It returns null
 * when storage is not mounted, the bitmap is null, compression fails or writing throws.
 */
package com.selnefen.lvbb.util;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片处理
 * 
 */
public class ImageTool {
	// sdcard的存储位置
	public static final String SDPATH = Environment
			.getExternalStorageDirectory() + "/lvbb/";

	/**
	 * 判断SDCard是否存在[当没有外挂SD卡时，内置ROM也被识别为存在sdcard]
	 * 
	 * @return
	 */
	public static boolean checkSDCardAvailable() {
		return android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
	}

	
	/**
	 * 将bitmap保存到本地sd卡，并且将保存的文件返回
	 * @param photoBitmap
	 * @param photoName 要保存的名字
	 * @return
	 */
	public static File savePhotoToSDCard(Bitmap photoBitmap,String photoName) {
		String path = SDPATH;
		if (checkSDCardAvailable()) {
			File dir = new File(path);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// A file with the same name is overwritten, because opening the stream truncates it.
			File photoFile = new File(path, photoName);
			FileOutputStream fileOutputStream = null;
			try {
				fileOutputStream = new FileOutputStream(photoFile);
				// The stream is already open at this point, so a null bitmap leaves an empty file
				// behind while the method returns null.
				if (photoBitmap != null) {
					// PNG is lossless, so the quality value 100 has no effect on the output.
					if (photoBitmap.compress(Bitmap.CompressFormat.PNG, 100,
							fileOutputStream)) {
						fileOutputStream.flush();
						try {
							fileOutputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						return photoFile;
					} else {
						try {
							fileOutputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						return null;
					}
				}
			} catch (FileNotFoundException e) {
				// Partial output is deleted when opening or writing fails.
				photoFile.delete();
				e.printStackTrace();
			} catch (IOException e) {
				photoFile.delete();
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}finally {
				// Runs after the returns above as well; closing a stream that is already closed
				// does nothing more.
				if (fileOutputStream != null) {
					try {
						fileOutputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return null;

	}

}
