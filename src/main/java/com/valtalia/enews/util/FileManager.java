/*
 * Lazily created singleton that maps relative paths onto the app-specific external files directory
 * and keeps a parallel temp/ tree under it. initialize has to run before any path method, because
 * getAppDirPath uses the stored application context to find the directory the first time. Deleting
 * by relative path removes both the file and its temp counterpart, descending into directories.
 */
package com.valtalia.enews.util;

import android.content.Context;
import android.os.Environment;

import com.valtalia.enews.util.logger.TimberUtils;

import java.io.File;

import timber.log.Timber;

public class FileManager {

    private static final String TAG = "FileManager";

    private Context pApplicationContext;
    private static FileManager mFileManager;
    /**
     * Absolute app directory ending in a slash, cached after the first successful lookup; stays
     * null while external storage is not mounted.
     */
    private String appDir;

    private FileManager() {
        appDir = null;
        pApplicationContext = null;
    }

    public static synchronized FileManager getInstance() {
        if (mFileManager == null) {
            mFileManager = new FileManager();
        }
        return mFileManager;
    }

    public void initialize(Context context) {
        // The application context is stored instead of the caller's context, so the singleton does
        // not keep an activity alive.
        pApplicationContext = context.getApplicationContext();

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            appDir = getAppDirPath(pApplicationContext);
        } else {
            Timber.w(TimberUtils.processTimberLogMessage("During initialize : "+
                    TimberUtils.processTimberLogMessage(StorageUtil.INSTANCE.externalStorageInfo())));
        }
    }

    private String getAppDirPath(Context context) {
        // Only a successful lookup is cached; while getExternalFilesDir returns null, every call
        // looks it up again and logs again.
        if (this.appDir == null) {
            File dir = context.getExternalFilesDir(null);
            if (dir != null) {
                this.appDir = dir.getAbsolutePath() + "/";
            } else {
                Timber.w(TimberUtils.processTimberLogMessage("appDir is null"));
                Timber.w(TimberUtils.processTimberLogMessage(StorageUtil.INSTANCE.externalStorageInfo()));
                Timber.w(TimberUtils.processTimberLogMessage("Storage permission : " +
                        StorageUtil.INSTANCE.storagePermissionInfo(context)));
            }
        }

        return this.appDir;
    }

    public boolean hasSDCard() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public String getPath(String relativePath) {
        return getAppDirPath(pApplicationContext) + relativePath;
    }

    public File getFile(String relativePath) {
        return new File(getPath(relativePath));
    }

    public String getTempPath(String relativePath) {
        return getPath("temp/" + relativePath);
    }

    public File getTempFile(File file) {
        final String appDirPath = getAppDirPath(pApplicationContext);
        // Cuts the app directory prefix off to get the relative path: for <appDir>issues/a.pdf
        // this gives issues/a.pdf, which maps to <appDir>temp/issues/a.pdf. The file must lie
        // under the app directory.
        final String permanentFilePath = file.getPath().substring(appDirPath.length());
        return new File(getTempPath(permanentFilePath));
    }

    public void delete(String relativePath) {
        delete(getFile(relativePath));
        deleteTemp(relativePath);
    }

    public void delete(File file) {
        // Children are deleted first because File.delete fails on a directory that is not empty.
        if (file.exists() && file.isDirectory()) {
            File[] files = file.listFiles();
            for(File f: files){
                delete(f);
            }
        }

        if (file.exists()) {
            file.delete();
        }
    }
    public void deleteTemp(String relativePath) {
        delete(new File(getTempPath(relativePath)));
    }
}
