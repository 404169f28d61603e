package files;

/**
 * File-name helpers for files copied into the app's folders.
 */
public class FileTypeUtils {

    /**
     * Replaces the characters that a file name cannot hold (path separators, control and
     * reserved characters) with '_'. A null or empty name becomes "file".
     */
    public static String normalizeFileName(String fileName) {
        if (fileName == null || fileName.trim().length() == 0) {
            return "file";
        }
        return fileName.trim().replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_");
    }
}
