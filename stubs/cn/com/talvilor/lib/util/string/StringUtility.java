/* Stand-in for the maker's library class cn.com.talvilor.lib.util.string.StringUtility:
 * small string helpers for texts, URLs and paths. */
package cn.com.talvilor.lib.util.string;

/**
 * String helpers.
 */
public final class StringUtility {

    private StringUtility() {
    }

    /**
     * True for null or "".
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * Returns a typed address as a full URL: one without a scheme ("://") gets "http://" in front.
     */
    public static String makeFullURL(String url) {
        if (url == null || url.contains("://")) {
            return url;
        }
        return "http://" + url;
    }

    /**
     * Returns the part of a path or URL up to and including its last '/', e.g. "/a/b/" for "/a/b/c";
     * "" when there is no '/'.
     */
    public static String getFolderNameByUrl(String url) {
        return url.substring(0, url.lastIndexOf('/') + 1);
    }

    /**
     * Returns the part of a path or URL after its last '/', e.g. "c" for "/a/b/c".
     */
    public static String getFileNameByUrl(String url) {
        return url.substring(url.lastIndexOf('/') + 1);
    }
}
