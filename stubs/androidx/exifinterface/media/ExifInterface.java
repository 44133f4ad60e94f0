/*
 * Stands in for androidx.exifinterface.media.ExifInterface (androidx exifinterface, not served): the
 * platform android.media.ExifInterface with its tags and orientation values.
 */
package androidx.exifinterface.media;

import java.io.IOException;

/**
 * Reads and writes the EXIF tags of a JPEG file.
 */
public class ExifInterface extends android.media.ExifInterface {

    /**
     * Reads the tags of the file at this path.
     */
    public ExifInterface(String filename) throws IOException {
        super(filename);
    }
}
