package com.zalvobex.jolimark_invoice.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Resource lookup by name and the file path behind a picked URI.
 */
public class ImageUtils {

    /** The id of the drawable named name in this app's package; 0 when there is none. */
    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /**
     * The file path behind uri: a file URI's path, the media store's DATA column where it names a
     * readable file, else a copy of the content in the cache directory under its display name (so
     * the extension stays). Null when the URI can't be read.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) return null;
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) return uri.getPath();
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) return null;
        ContentResolver resolver = context.getContentResolver();
        String name = null;
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            if (c != null && c.moveToFirst()) {
                int data = c.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (data >= 0 && !TextUtils.isEmpty(c.getString(data)) && new File(c.getString(data)).canRead()) {
                    return c.getString(data);
                }
                int display = c.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (display >= 0) name = c.getString(display);
            }
        } catch (Exception e) {
            AppUtils.logError("getPath query: " + e);
        }
        if (TextUtils.isEmpty(name)) name = uri.getLastPathSegment();
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File out = new File(dir, AppUtils.formatFileName(name));
        try (InputStream in = resolver.openInputStream(uri); OutputStream os = new FileOutputStream(out)) {
            if (in == null) return null;
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) os.write(buf, 0, n);
            return out.getAbsolutePath();
        } catch (Exception e) {
            AppUtils.logError("getPath copy: " + e);
            return null;
        }
    }
}
