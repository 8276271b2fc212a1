package font.compat;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.os.StrictMode;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Internal utility methods for font handling
 */
public final class FontFileUtil {

    /**
     * This method creates an empty temporary file into app's cache directory (not external storage).
     * Later, an input stream can be copied to this file.
     *
     * @return File if empty file was create, null otherwise.
     */
    public static File createTempFontFile(Context context) {
        // Null when the app has no cache directory.
        final File cacheDir = context.getCacheDir();
        if (cacheDir == null) {
            return null;
        }
        // Process and thread ids in the name keep concurrent callers apart. The index suffix
        // allows up to 100 retries when a name is taken.
        final String prefix = ".font" + Process.myPid() + "-" + Process.myTid() + "-";
        for (int i = 0; i < 100; ++i) {
            final File file = new File(cacheDir, prefix + i);
            try {
                // createNewFile succeeds only if the file did not exist, so a returned file is
                // never shared with another caller.
                if (file.createNewFile()) {
                    // Succeeded to create a file, use this.
                    return file;
                }
            } catch (IOException e) {
                // Failed to create a file.
            }
        }
        // Null after 100 names that were all taken or failed.
        return null;
    }

    // Closes the given closeable, ignoring null and IOException.
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Copies the content of the InputStream into the given file.
     *
     * @param file output
     * @param is   input
     * @return true if it was copied successfully, false otherwise.
     */
    public static boolean copyStreamToFile(File file, InputStream is) {
        // Disk writes are allowed for this thread during the copy. The old policy is put back in
        // the outer finally on every path.
        StrictMode.ThreadPolicy old = StrictMode.allowThreadDiskWrites();
        try {
            FileOutputStream os = null;
            try {
                // The file is truncated, not appended to. The input stream is not closed here; the
                // caller owns it.
                os = new FileOutputStream(file, false);
                byte[] buffer = new byte[1024];
                int readLen = 0;
                while ((readLen = is.read(buffer)) != -1) {
                    os.write(buffer, 0, readLen);
                }

                // True only after the stream reached end of data. Any read or write IOException
                // returns false.
                return true;
            } catch (IOException e) {
                Log.e("TypefaceCompatUtil", "Error copying resource contents to temp file: "
                        + e.getMessage());
                return false;
            } finally {
                closeQuietly(os);
            }
        } finally {
            StrictMode.setThreadPolicy(old);
        }
    }

    /**
     * Opens the raw resource, copies it into the file and always closes the resource stream.
     */
    public static boolean copyResourceToFile(File file, Resources resources, int id) {
        InputStream is = null;
        try {
            is = resources.openRawResource(id);
            return copyStreamToFile(file, is);
        } finally {
            closeQuietly(is);
        }
    }

    /**
     * Maps the whole provider file read-only. Null if no descriptor is returned or any IOException
     * occurs.
     */
    public static MappedByteBuffer mapFontFile(Context context, Uri uri) {
        try {
            ContentResolver resolver = context.getContentResolver();
            try (ParcelFileDescriptor pfd = resolver.openFileDescriptor(uri, "r", null)) {
                if (pfd == null) {
                    return null;
                }
                try (FileInputStream fis = new FileInputStream(pfd.getFileDescriptor())) {
                    FileChannel channel = fis.getChannel();
                    final long size = channel.size();
                    // The mapping stays valid after the stream and descriptor are closed by the
                    // try-with-resources blocks.
                    return channel.map(FileChannel.MapMode.READ_ONLY, 0, size);
                }
            }
        } catch (IOException e) {
            return null;
        }
    }
}
