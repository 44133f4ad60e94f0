/* Stand-in for the maker's library class cn.com.talvilor.lib.graphics.image.BitmapUtility:
 * writes small thumbnail copies of pictures. */
package cn.com.talvilor.lib.graphics.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Bitmap helpers.
 */
public final class BitmapUtility {

    /** Longest side of a thumbnail, in pixels. */
    private static final int THUMBNAIL_SIZE = 256;

    private BitmapUtility() {
    }

    /**
     * Writes a copy of the picture srcFile, scaled down so its longest side is at most
     * THUMBNAIL_SIZE, to thumbFile (PNG for a ".png" name, JPEG otherwise), making its folder.
     * Returns false when srcFile cannot be decoded.
     */
    public static boolean saveBitmapThumbnailByFileName(String srcFile, String thumbFile) throws IOException {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcFile, opts);
        int longest = Math.max(opts.outWidth, opts.outHeight);
        if (longest <= 0) {
            return false;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = 1;
        while (longest / (opts.inSampleSize * 2) >= THUMBNAIL_SIZE) {
            opts.inSampleSize *= 2;
        }
        Bitmap src = BitmapFactory.decodeFile(srcFile, opts);
        if (src == null) {
            return false;
        }
        float scale = Math.min(1f, (float) THUMBNAIL_SIZE / Math.max(src.getWidth(), src.getHeight()));
        Bitmap thumb = Bitmap.createScaledBitmap(src, Math.max(1, Math.round(src.getWidth() * scale)),
                Math.max(1, Math.round(src.getHeight() * scale)), true);
        File out = new File(thumbFile);
        File dir = out.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot make " + dir);
        }
        boolean png = thumbFile.toLowerCase().endsWith(".png");
        try (OutputStream os = new FileOutputStream(out)) {
            return thumb.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, os);
        } finally {
            if (thumb != src) {
                thumb.recycle();
            }
            src.recycle();
        }
    }
}
