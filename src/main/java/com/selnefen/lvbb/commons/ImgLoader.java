/*
 * Loads bitmaps for image URLs through a two-level cache: a static in-memory map of soft
 * references keyed by local file path, backed by files in an SD-card folder chosen by image type.
 * LoadImageFromNetwork turns the URL into a cache path with GetImgCachePath and tries LoadBitmap
 * on that path, checking memory and then disk. Only when both miss does it download the body into
 * that file and decode it with setOptions. getAddImg downloads into a caller-given folder and
 * returns a path instead of a bitmap. blur draws a blurred part of a bitmap as a view's
 * background. All state is static, shared by every caller and not synchronized.
 */
package com.selnefen.lvbb.commons;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.Log;
import android.view.View;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

public class ImgLoader {
    private static String mTag = "ImgLoader";

    private static final int connect_timeout = 5000;
    private static final int read_timeout = 15000;
    /**
     * Keys are local file paths, not remote URLs. Values are soft references, so the VM may clear
     * bitmaps under memory pressure, and every reader must null-check get().
     */
    public static HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
    private static Bitmap mBitmap = null;


    /**
     * Returns the cached bitmap while its soft reference is still live. Otherwise it decodes the
     * file at imageUrl, which is treated as a path, and caches the result. Any exception or error
     * yields null.
     */
    public static Bitmap LoadBitmap(String imageUrl) {
        Bitmap btp = null;
        try {
            if (imageCache.containsKey(imageUrl)) {
                SoftReference<Bitmap> sf = imageCache.get(imageUrl);
                // A key can still map to a cleared reference; the code then falls through, reloads
                // the file and overwrites the entry.
                btp = sf.get();
                if (btp != null) {
                    return btp;
                }
            }
            btp = LoadImageFromUrl(imageUrl);
            if (btp != null) {
                imageCache.put(imageUrl, new SoftReference<Bitmap>(btp));
            }
        } catch (Exception e) {
        } catch (Throwable e) {
        }
        return btp;
    }

    /**
     * The bitmap, null or not, is passed straight to BitmapDrawable. This method returns null only
     * when building the drawable throws.
     */
    public static Drawable LoadDrawable(String imageUrl) {
        try {
            return new BitmapDrawable(LoadBitmap(imageUrl));
        } catch (Exception e) {
        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * The argument is a filesystem path. A missing file returns null without calling the decoder.
     */
    private static Bitmap LoadImageFromUrl(String url) {
        Bitmap btp = null;
        try {
            File f = new File(url);
            if (!f.exists()) {
                return null;
            }
            FileInputStream fs = new FileInputStream(f);
            BufferedInputStream bs = new BufferedInputStream(fs);
            btp = BitmapFactory.decodeStream(bs, null, setOptions());
            bs.close();
            fs.close();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            // Decoding ran out of memory: a collection is requested and null is returned.
            System.gc();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return btp;
    }


    public static String GetImgCachePath(String imageUrl) {
        return GetImgCachePath(imageUrl, IndexType.index_my);
    }

    /**
     * Builds the cache path from the last segment of imageUrl plus a folder picked by img_type.
     * For example, "host/a/x.jpg" with the default type gives x.jpg inside the directory
     * FileHelper.GetSdcardDir returns for "lvbb/evt/cache/". Returns null when there is no SD
     * card, or when the URL is null, empty or the literal "null".
     */
    public static String GetImgCachePath(String imageUrl, int img_type) {
        String str_file_path = null;
        try {
            if (imageUrl == null || imageUrl.isEmpty() || imageUrl.equals("null"))
                return null;
            // Only the file name is kept, so two URLs ending in the same name share one cache
            // file.
            String filename = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
            String filepath = "lvbb/evt/cache/";
            // Cases compare against Constants values, while the one-argument overload passes
            // IndexType.index_my. A type that matches no case uses the cache folder, and police
            // images share the myball folder.
            switch (img_type) {
                case Constants.brand_cache_img:
                    filepath = "lvbb/evt/brand/";
                    break;
                case Constants.myball_cache_img:
                    filepath = "lvbb/evt/myball/";
                    break;
                case Constants.police_cache_img:
                    filepath = "lvbb/evt/myball/";
                    break;
                default:
                    filepath = "lvbb/evt/cache/";
                    break;
            }

            boolean bisexist = FileHelper.isExistSdcard();
            if (bisexist) {
                File f = FileHelper.GetSdcardDir(filepath);
                f = new File(f, filename);
                if (f != null) {
                    str_file_path = f.getAbsolutePath();
                }
            }
            return str_file_path;
        } catch (Exception e) {
        } catch (Throwable e) {
        }
        return null;
    }


    public static Bitmap LoadImageFromNetwork(Context context, String imageUrl) {
        return LoadImageFromNetwork(context,
                imageUrl, IndexType.index_my);
    }


    /**
     * Returns the bitmap for imageUrl, reading the cache first and downloading only on a miss.
     * Null means the URL is empty, there is no SD card, or the download or decode failed.
     */
    public static Bitmap LoadImageFromNetwork(Context context,
                                              String imageUrl, int img_type) {
        Bitmap btp = null;
        File f = null;
        try {
            if (imageUrl == null || imageUrl.isEmpty() || imageUrl.equals("null"))
                return null;

            String imgCachePath = GetImgCachePath(imageUrl, img_type);
            if (imgCachePath == null) {
                return null;
            }
            // The File is created before any network work so every catch block can delete a partly
            // written file.
            f = new File(imgCachePath);
            // Memory and disk lookups both use the cache path as their key, so a later call finds
            // what this call downloads.
            btp = LoadBitmap(imgCachePath);
            if (btp != null) {
                Log.d(mTag, "LoadImageFromNetwork from cache file:" + imgCachePath);
                return btp;
            }

            HttpClient ht = new DefaultHttpClient();
            ht.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
                    connect_timeout); // 设置超时时间
            HttpGet hg = null;
            if (imageUrl.indexOf("http") == -1) {
                hg = new HttpGet("http://" + imageUrl);
            } else {
                hg = new HttpGet(imageUrl);
            }
            HttpResponse hr = ht.execute(hg);
            // A status other than 200 throws. The generic catch then deletes the cache file and
            // null is returned.
            if (hr.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                InputStream is = hr.getEntity().getContent();
                FileOutputStream fos = new FileOutputStream(f);
                byte[] b = new byte[1024];
                int len = 0;
                while ((len = is.read(b)) != -1) {
                    fos.write(b, 0, len);
                }
                fos.flush();
                fos.close();
                is.close();

                // Decodes from the file just written rather than from the stream, so the disk file
                // and the memory entry always describe the same bytes.
                btp = BitmapFactory.decodeFile(imgCachePath, setOptions());
                if (btp != null) {
                    imageCache.put(imgCachePath, new SoftReference<Bitmap>(btp));
                }
            } else {
                throw new IllegalStateException("服务器状态异常");
            }
        } catch (IOException e) {
            FileHelper.delete(f);
        } catch (Exception e) {
            System.out.println(e.getMessage());
            FileHelper.delete(f);
        } catch (Throwable e) {
            FileHelper.delete(f);
        }
        return btp;
    }


    /**
     * Downloads imgUrl into cacheUrl/<last segment> only when that file is absent, creating the
     * folder if needed. An existing file is returned as the plain concatenation cacheUrl + name,
     * so cacheUrl must end with a separator. For example, "/a/b/" with ".../p.png" gives
     * "/a/b/p.png". Returns null on a malformed URL, an IO error or running out of memory.
     */
    public static String getAddImg(String cacheUrl, String imgUrl) {
        String str;
        String photoName = imgUrl.substring(imgUrl.lastIndexOf("/") + 1);

        str = cacheUrl + photoName;
        if (!new File(str).exists()) {
            try {
                URL url = new URL(imgUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setDoInput(true);
                conn.connect();

                InputStream inputStream = conn.getInputStream(); // 获取输入流用于读取图片数据
                File dir = new File(cacheUrl);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File photoFile = new File(cacheUrl, photoName);
                FileOutputStream fileOutputStream = new FileOutputStream(photoFile);
                byte[] mByte = new byte[1024];
                int i = 0;
                while ((i = inputStream.read(mByte)) != -1) {
                    fileOutputStream.write(mByte, 0, i);
                }
                fileOutputStream.close();
                str = photoFile.getAbsolutePath();
            } catch (MalformedURLException e) {
                e.printStackTrace();
                str = null;
            } catch (IOException e) {
                e.printStackTrace();
                str = null;
            } catch (OutOfMemoryError e) {
                str = null;
            }
        }
        return str;
    }

    /**
     * Decode options shared by every load here. RGB_565 stores two bytes per pixel instead of the
     * four of ARGB_8888, halving bitmap memory. An inSampleSize of 0 is treated by the decoder
     * like 1, so images load at full size. Purgeable and input-shareable let the system reclaim
     * pixel memory.
     */
    public static BitmapFactory.Options setOptions() {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.outWidth = 10;
        opt.outHeight = 10;
        opt.inSampleSize = 0;
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        opt.inDither = false;
        return opt;
    }


    /**
     * Copies the part of bkg that lies behind the view into an overlay of the view's measured
     * size, blurs it in place and sets it as the view's background. The view must already be
     * measured: a zero width makes createBitmap throw. ScriptIntrinsicBlur accepts only radii
     * above 0 and up to 25. Both failures land in the catch and leave the background unchanged.
     */
    public static void blur(Bitmap bkg, View view, float radius) {
        try {
            Bitmap overlay = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(overlay);
            // Drawing at minus the view's left and top lines up the view's area of bkg with the
            // overlay's origin.
            canvas.drawBitmap(bkg, -view.getLeft(), -view.getTop(), null);

            RenderScript rs = RenderScript.create(view.getContext());
            Allocation overlayAlloc = Allocation.createFromBitmap(rs, overlay);
            ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, overlayAlloc.getElement());
            blur.setInput(overlayAlloc);
            blur.setRadius(radius);
            blur.forEach(overlayAlloc);
            // The blur writes back into the same allocation, and copyTo moves the result into the
            // overlay bitmap.
            overlayAlloc.copyTo(overlay);

            view.setBackground(new BitmapDrawable(view.getContext().getResources(), overlay));
            rs.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
