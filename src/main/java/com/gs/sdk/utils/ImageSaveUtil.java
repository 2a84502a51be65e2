/*
 * Saves a Bitmap into the device photo album and turns a file or content Uri back into a
 * filesystem path. saveAlbum picks a path by API level. On Q and above it inserts a pending
 * MediaStore row under DCIM, streams the compressed bitmap into it, then clears the pending flag,
 * or deletes the row if writing fails. Below Q it checks write permission, writes a file into the
 * public DCIM directory through save, createFile and createDir, and broadcasts a media scan.
 * getRealFilePath stands apart and reads the DATA column; all methods are static and share no
 * state.
 */
package com.gs.sdk.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.gs.sdk.FENLETIX;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 统一处理图片相关操作，比如保存图片到相册、获取图片文件路径，兼容android 10前后的存储方式
 */
public class ImageSaveUtil {

    /**
     * 保存图片到相册
     *
     * @param context 上下文
     * @param bitmap  图片对象
     * @param format  保存的图片格式
     * @param quality 保存的图片质量
     * @param recycle 是否在保存完毕后回收图片（仅android 10以前生效）
     * @return 图片Uri
     */
    public static Uri saveAlbum(Context context, Bitmap bitmap, Bitmap.CompressFormat format,
                                int quality, boolean recycle) {
        // JPEG maps to "JPG", and any other format uses its enum name as is, so PNG gives "PNG".
        String extension = Bitmap.CompressFormat.JPEG == format ? "JPG" : format.name();
        // The name is the current time in milliseconds plus the quality; for example, a time of
        // 1000 and quality 80 give "1000_80.JPG".
        String filename = System.currentTimeMillis() + "_" + quality + "." + extension;
        // Android Q使用相对路径和IS_PENDING方式处理分区存储
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            // The external image collection is used only while external storage is mounted;
            // otherwise the row goes to the internal collection.
            Uri external;
            // 保存的位置
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                external = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else {
                external = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
            }

            // 创建图片信息
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
            // MediaStore takes only a concrete image type, not "image/*".
            values.put(MediaStore.Images.Media.MIME_TYPE, Bitmap.CompressFormat.JPEG == format ? "image/jpeg"
                    : Bitmap.CompressFormat.PNG == format ? "image/png" : "image/webp");
            // RELATIVE_PATH places the image in the DCIM folder without needing a raw file path.
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/");
            // While IS_PENDING is 1 the row stays hidden from other apps until the bytes are
            // written and the flag is cleared.
            values.put(MediaStore.Images.Media.IS_PENDING, 1);

            ContentResolver resolver = context.getContentResolver();
            Uri uri = resolver.insert(external, values);
            // The insert can return null; the method then gives up without opening any stream.
            if (uri == null) {
                return null;
            }
            OutputStream os = null;
            try {
                // 保存图片
                os = resolver.openOutputStream(uri);
                // A false result from compress is turned into an exception so the catch below
                // removes the half-written row.
                if (!bitmap.compress(format, quality, os)) {
                    throw new IOException("bitmap compress returned false");
                }
                // 修改图片状态
                values.clear();
                // values is cleared first so the update changes only IS_PENDING, which makes the
                // finished image visible.
                values.put(MediaStore.Images.Media.IS_PENDING, 0);
                resolver.update(uri, values, null, null);

            } catch (Exception e) {
                LogUtils.eF("[utils] save album failed: %s", e.getMessage());
                // 保存失败清理图片占位记录
                resolver.delete(uri, null, null);
                // uri is set to null so the caller sees a failure after the placeholder row is
                // deleted.
                uri = null;

            } finally {
                // Close errors are ignored. On this branch the bitmap is never recycled, whatever
                // the recycle flag says.
                try {
                    if (os != null) {
                        os.close();
                    }
                } catch (IOException e) {
                    //ignore
                }
            }
            return uri;
        } else {
            // Android Q之前直接写入公共DCIM目录，需要存储权限
            if (!isGranted(context)) {
                // Below Q, writing to the public DCIM directory needs WRITE_EXTERNAL_STORAGE, so
                // without it the save fails with null.
                LogUtils.e("[utils] save to album need storage permission");
                return null;
            }
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            File file = new File(dir, filename);
            // save checks the bitmap, replaces any existing file of the same name, and writes the
            // compressed data.
            if (!save(bitmap, file, format, quality, recycle)) {
                return null;
            }
            Uri uri = null;
            if (file.exists()) {
                uri = Uri.parse("file://" + file.getAbsolutePath());
                // 通知图库更新
                Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                scannerIntent.setData(uri);
                context.sendBroadcast(scannerIntent);
            }
            return uri;
        }
    }

    /**
     * 将图片保存到文件
     *
     * @param bitmap     图片资源
     * @param dstFile    保存到的目标文件路径
     * @param compressFormat    保存的图片格式
     * @param quality    保存的图片质量
     * @param recycle    是否在保存完毕后回收图片
     * @return true-保存成功，false-保存失败
     */
    private static boolean save(final Bitmap bitmap, final File dstFile, final Bitmap.CompressFormat compressFormat,
                        final int quality, final boolean recycle) {
        // 判断图片有效性
        if (isEmptyBitmap(bitmap)) {
            // Null, recycled or zero-sized bitmaps are rejected before any file is created.
            LogUtils.e("[utils] bitmap is empty.");
            return false;
        }
        if (bitmap.isRecycled()) {
            LogUtils.e("[utils] bitmap is recycled.");
            return false;
        }
        // override is true, so a file with the same name is deleted and created again.
        if (!createFile(dstFile, true)) {
            LogUtils.e("[utils] create or delete image file failed.");
            return false;
        }
        OutputStream os = null;
        boolean res = false;
        try {
            os = new BufferedOutputStream(new FileOutputStream(dstFile));
            // The result of compress becomes the return value, and recycling below happens even
            // when compress returns false.
            res = bitmap.compress(compressFormat, quality, os);
            if (recycle && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } catch (IOException e) {
            // Only opening the FileOutputStream can throw here, for example when the target cannot
            // be opened for writing.
            LogUtils.eF("[utils] save image file failed: %s", e.getMessage());

        } finally {
            try {
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                //ignore
            }
        }
        return res;
    }

    /**
     * 判断bitmap对象是否为空
     *
     * @param src 源图片
     * @return {@code true}: 是<br>{@code false}: 否
     */
    private static boolean isEmptyBitmap(final Bitmap src) {
        // A bitmap with a width or height of 0 counts as empty, just like null or recycled.
        return src == null || src.isRecycled() || src.getWidth() == 0 || src.getHeight() == 0;
    }

    /**
     * 创建单个文件
     *
     * @param file     文件
     * @param override 是否覆盖
     * @return {@code true}: 创建成功<br>{@code false}: 创建失败
     */
    private static boolean createFile(final File file, final boolean override) {
        if (file == null) {
            return false;
        }
        if (file.exists()) {
            // Without override, an existing path succeeds only if it is a regular file and not a
            // directory.
            if (!override) {
                return file.isFile();
            }
            if (!file.delete()) {
                return false;
            }
        }
        // The parent directories are made before createNewFile, which fails when they are missing.
        if (!createDir(file.getParentFile())) {
            return false;
        }
        try {
            // createNewFile returns false if the file appeared in the meantime, and that counts as
            // failure.
            return file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 创建单级或多级目录
     *
     * @param dirFile 目录
     * @return {@code true}: 创建成功<br>{@code false}: 创建失败
     */
    private static boolean createDir(final File dirFile) {
        // A file with no parent directory makes createFile fail.
        if (dirFile == null) {
            return false;
        }
        if (dirFile.exists()) {
            // An existing path succeeds only when it is a directory, and mkdirs creates every
            // missing level.
            return dirFile.isDirectory();
        }
        return dirFile.mkdirs();
    }

    /**
     * 判断有没有存储权限
     */
    private static boolean isGranted(Context context) {
        //1. 版本判断
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Below M, permissions are granted at install time, so no runtime check is needed.
            return true;
        }
        //2. 权限判断
        if (FENLETIX.getInstance().getContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // The check uses the FENLETIX instance's context, not the context argument.
            return true;
        }
        return false;
    }

    /**
     * 根据Uri获取Real file path
     */
    @SuppressLint("Range")
    public static String getRealFilePath(final Context context, final Uri uri) {
        if (null == uri) {
            return null;
        }
        final String scheme = uri.getScheme();
        String data = null;
        // A Uri without a scheme is treated as a plain path.
        if (scheme == null) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            // For content Uris the DATA column is queried, and a null cursor leaves the result
            // null.
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    // getColumnIndex returns -1 when DATA is absent from the cursor, and the
                    // result then stays null.
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        // Schemes other than file and content, such as http, return null.
        return data;
    }
}
