/*
 * Wraps java.io.File and Android external storage: locating the storage root, creating directories
 * and files on demand, building absolute paths, extracting file names and deleting recursively.
 * The create-on-demand calls chain: GetFile(dirName, fileName) goes through GetSdcardDir(dirName),
 * then GetFile(File, String) and GetAbsolutePath, ending in GetFile(pathName). Failures are mostly
 * logged and returned as null or false rather than thrown.
 */
package com.selnefen.lvbb.commons;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class FileHelper {

	private static final String mTag = "FileHelper";
	
	/**
	 * 获取Sdcard的根目录
	 * 
	 * @return Sdcard根目录
	 */
	public static File GetSdcardDir() {

		// Only names the path, mounted or not; check isExistSdcard first.
		return Environment.getExternalStorageDirectory();
	}

	/**
	 * 获取Sdcard的目录，不存在则创建
	 * 
	 * @return
	 */
	public static File GetSdcardDir(String dirName) {
		File file = null;
		try {			
			
			 file = GetSdcardDir();
			 
				File parent = new File(file,dirName);

				// mkdirs creates every missing level, so dirName may be nested like "lvbb/evt/";
				// its result is unchecked, so a File comes back even if creation failed.
				if (!parent.exists()) {
					parent.mkdirs();
				}
			
			 file = parent;
			 
		} catch (Exception e) {
			Log.e(mTag, "FileHelper GetSdcardDir", e);
			 // null only when an exception was thrown.
			 file = null;
		} 
       return file;
	}
	public static boolean exists(String cPath) {
		File file= new File(cPath);
		boolean rtn = false;
		if(file.exists()){
			rtn = true;
		}
		
		return rtn;
	}
	
	/**
	 * 判断SDCARD是否存在
	 * 
	 * @return true存在/false不存在
	 */
	public static boolean isExistSdcard() {

		try {
			String state = Environment.getExternalStorageState();
			// Only MEDIA_MOUNTED counts; a read-only mount returns false.
			if (state.equals(Environment.MEDIA_MOUNTED)) {
				return true;
			}
		} catch (Exception e) {
			Log.e(mTag, "FileHelper isExistSdcard", e);
		} 
		return false;
	}

	/**
	 * 获取路径上的文件，如果文件或目录不存在则创建
	 * 
	 * @param pathName
	 *            文件绝对路径
	 * @return
	 */
	public static File GetFile(String pathName) {
		File file = null;
		try {
			
			file = new File(pathName);
			 
			// A bare name such as "a.txt" has no parent; the resulting NullPointerException is
			// caught and null returned.
			File parent = file.getParentFile();
			if (!parent.exists()) {
				parent.mkdirs();
			}
			if(!file.exists()){
				// Leaves an existing file alone; throws IOException if the parent could not be
				// made, which also yields null.
				file.createNewFile();
			}
			 
		} catch (Exception e) {
			Log.e(mTag, "FileHelper GetFile", e);
			 file = null;
		} 
       
		return file;
	}

	/**
	 * 获取路径上的文件，如果文件或目录不存在则创建
	 * 
	 * @param parent
	 *            父路径
	 * @param fileName
	 *            文件名
	 * @return 文件
	 */
	public static File GetFile(File parent, String fileName)
			throws IOException {

		// Despite the throws clause, failures arrive as a null return.
		return GetFile(GetAbsolutePath(parent, fileName));
	}

	/**
	 * 获取文件的绝对路径
	 * 
	 * @param file
	 *            文件
	 * @return 绝对路径
	 */
	public static String GetAbsolutePath(File file) {

		return file.getAbsolutePath();
	}

	/**
	 * 获取文件的绝对路径
	 * 
	 * @param parent
	 *            父路径
	 * @param fileName
	 *            文件名
	 * @return 文件的绝对路径
	 */
	public static String GetAbsolutePath(File parent, String fileName) {
		File file = new File(parent, fileName);
		return GetAbsolutePath(file);
	}

	/**
	 * 获取Sdcard中文件
	 * 
	 * @param dirName
	 *            Sdcard子目录
	 * @param fileName
	 *            需要获取文件名(名称)
	 * @return 文件
	 */
	public static File GetFile(String dirName, String fileName)
			throws IOException {
		File file = GetSdcardDir(dirName);

		return GetFile(file, fileName);
	}

	/**
	 * 获取文件名
	 * 
	 * @param pathName
	 *            文件路径
	 * @return
	 */
	public static String GetFileName(String pathName) {

		pathName = pathName.trim();

		// With no separator lastIndexOf gives -1, so the whole trimmed string returns;
		// "/sdcard/lvbb/a.jpg" gives "a.jpg", a trailing separator gives "".
		return pathName.substring(pathName.lastIndexOf(File.separator) + 1);
	}

	/**
	 * 删除文件
	 * @param file
	 */
	public static boolean delete(File file)
    {
		boolean rtn = false;
		try {
			if (file != null && file.exists()) {
	            if (file.isFile()) {
	            	
	                rtn = file.delete();
	            }
	            else {
	                //递规的方式删除文件夹
	                File[] sub = file.listFiles();
	                // listFiles returns null for an unreadable directory; that counts as empty.
	                int len = sub==null? 0 : sub.length;
	                
	                if(len > 0){
	                	for (int i = 0; i < len; i++)
	                	{
	                		// Children go first because a directory deletes only when empty; their
	                		// results are ignored, so a child that stays makes the final delete
	                		// report false.
	                		delete(sub[i]);
	                	}
	                }

	                rtn = file.delete();
	            }
	        }
		} catch (Exception e) {
		}
        
        // Any exception leaves rtn false.
        return rtn;
    }
    
}
