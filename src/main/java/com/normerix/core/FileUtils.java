package com.normerix.core;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.android.vending.expansion.zipfile.ZipResourceFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FileUtils {

    /**
     * Set by init; the asset branches use it without a null check, so init must run before any
     * jar:file path is read.
     */
    private static AssetManager assetManager;
    /**
     * Opened by the first obb lookup and reused afterwards, so its file name is fixed by the
     * version code at that moment.
     */
    private static ZipResourceFile obbFile;

    private FileUtils() {
    }

    public final static void init(final AssetManager am) {
        assetManager = am;
    }

    public final static String getFileText(final String path, final Context context) {

        Log.i("Java Unity", "试图访问3" + path);
        byte[] data = FileUtils.getFileContent(path, context);
        if (data == null) {
            return null;
        }

        // Uses the platform default charset, which is UTF-8 on Android.
        return new String(data);
    }

    public final static byte[] getFileContent(final String path, final Context context) {

        InputStream is = null;
        try {

            // Obb paths are handled here directly; all others go through getFileInputStream, which
            // covers assets and plain files.
            if (path.contains("/Android/obb/")) {

                String obbPath = context.getObbDir().getPath()
                        + "/main."
                        + getVersionCode(context)
                        + "."
                        + FileUtils
                        .getAppPackageName(context)
                        + ".obb";
                if (FileUtils.obbFile == null) {
                    FileUtils.obbFile = new ZipResourceFile(obbPath);
                }

                // Only the file name becomes the zip entry name:
                // ".../Android/obb/pkg/level1.bundle" looks up "level1.bundle", so equal names in
                // different folders reach the same entry.
                String[] items = path.split("/");
                is = obbFile.getInputStream(items[items.length - 1]);

            } else {

                is = getFileInputStream(path, context);

            }
            // Null means the source had no such file; callers get null rather than an empty array.
            if (is == null) {
                return null;
            }
            // read
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count = 0;

            while ((count = is.read(buffer)) != -1) {
                baos.write(buffer, 0, count);
            }

            return baos.toByteArray();
        } catch (IOException e) {
            Log.e("Unity", "get file content error", e);
            return null;
        } finally {
            // Closing in finally releases the stream whether reading finished or threw.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }

    }

    /**
     * Returns the app's own package, which is used in the obb file name.
     */
    public static String getAppPackageName(Context ctx) {
        return ctx.getPackageName();
    }

    /**
     * Returns 0 when the package lookup fails, which makes the obb name main.0.<package>.obb.
     */
    public static int getVersionCode(final Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(
                    ctx.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public final static boolean isFileExists(final String path,
                                             final Context context) {

        try {

            if (path.startsWith("jar:file:///")) {

                String assetFilePath = path.substring(path.indexOf("assets") + 7);
                // open throws IOException for a missing asset, which the outer catch turns into
                // false.
                InputStream st = assetManager.open(assetFilePath);
                st.close();

                return true;
            }

            if (path.contains("/Android/obb/")) {
                try {
                    final String obbPath = context.getObbDir().getPath()
                            + "/main."
                            + getVersionCode(context)
                            + "."
                            + FileUtils.getAppPackageName(context)
                            + ".obb";
                    if (FileUtils.obbFile == null) {
                        FileUtils.obbFile = new ZipResourceFile(obbPath);
                    }

                    String[] items = path.split("/");
                    // 抛出异常就代表不存在。
                    InputStream st = obbFile.getInputStream(items[items.length - 1]);
                    st.close();

                    return true;

                } catch (IOException e) {
                }
            }

            // Reached for plain paths, and also when the obb lookup threw; in that case the
            // literal obb path is checked on disk.
            File file = new File(path);

            return file.exists();

        } catch (IOException e) {
            return false;
        }


    }

    private static final InputStream getFileInputStream(String path, Context context) {
        if (path.startsWith("jar:file:///")) {

            String assetFilePath = path.substring(path.indexOf("assets") + 7);

            try {
                return assetManager.open(assetFilePath);
            } catch (IOException e) {
                Log.i("Java Unity", "not exists" + assetFilePath);
                return null;
            }

        }
        if (path.contains("/Android/obb/")) {

            String obbPath = context.getObbDir().getPath()
                    + "/main."
                    + getVersionCode(context)
                    + "."
                    + getAppPackageName(context) + ".obb";

            try {
                if (obbFile == null) {
                    obbFile = new ZipResourceFile(obbPath);
                }
            } catch (IOException e) {
                Log.i("Java Unity", "zip fail" + obbPath);
            }

            String[] items = path.split("/");

            try {
                return obbFile.getInputStream(items[items.length - 1]);
            } catch (IOException e) {
                Log.i("Java Unity", "not exists" + path);

                return null;
            }

        }
        File file = new File(path);
        // Tested first, so a missing file returns null quietly instead of going through the catch.
        if (file.exists()) {
            try {
                return new FileInputStream(file);
            } catch (IOException e) {
                Log.i("Java Unity", "not exists" + path);
                return null;
            }
        }
        return null;
    }

}
