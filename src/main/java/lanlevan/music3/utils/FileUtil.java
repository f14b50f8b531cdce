/*
 * Tells whether anything, file or directory, exists at a path.
 */
package lanlevan.music3.utils;

import java.io.File;

public class FileUtil {

    public static boolean isExist(String path) {
        return new File(path).exists();
    }
}
