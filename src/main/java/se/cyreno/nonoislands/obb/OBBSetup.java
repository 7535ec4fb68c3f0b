package se.cyreno.nonoislands.obb;

import android.content.Context;

public class OBBSetup {

    public static final boolean DEVELOPMENT_MODE = true;

    public static final int MAIN_VERSION = 0;
    public static final int PATCH_VERSION = 0;
    /**
     * Sizes are in bytes: 163655060 is about 156 MiB and 2630145 about 2.5 MiB.
     */
    public static final long MAIN_FILE_SIZE = 163655060L;
    public static final long PATCH_FILE_SIZE = 2630145L;


    /**
     * Empty, so expansionFilesDelivered has nothing to check and always reports delivery.
     */
    private static final XAPKFile[] xAPKS = {};

    /**
     * Reports whether the required expansion files have been delivered.
     * No files are listed, so this returns true.
     *
     * @return true if every listed expansion file is delivered.
     */
    static boolean expansionFilesDelivered(Context context) {
        // The first listed file ends the loop with false, so later entries are never examined.
        for (XAPKFile xf : xAPKS) {
            // File checks are disabled, so any listed file counts as undelivered.
            return false;
        }
        return true;
    }


    /**
     * Describes an expected expansion file: whether it is the main file,
     * the app version it belongs to and its length in bytes.
     */
    private static class XAPKFile {
        public final boolean mIsMain;
        public final int mFileVersion;
        public final long mFileSize;
        XAPKFile(boolean isMain, int fileVersion, long fileSize) {
            mIsMain = isMain;
            mFileVersion = fileVersion;
            mFileSize = fileSize;
        }
    }
}
