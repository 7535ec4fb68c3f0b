/*
 * Opens the app's expansion zip once at construction and exposes its file descriptor and per-asset
 * details, the containing zip name, byte offset and uncompressed length, looked up by asset name;
 * every getter reads the shared file opened by the constructor.
 */
package se.cyreno.obb;

import android.content.Context;
import android.util.Log;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;

public class OBBManager
{
    private static final String TAG = "RawAccessOBB";

    ZipResourceFile file = null;
    /**
     * Stays 0 when opening fails, since the assignment follows the calls that throw.
     */
    public int    assetsFD = 0;

    public OBBManager(Context ctxt)
    {
        try
        {
            // The OBB has our assets in it, so open it up to access them.
            int main_version = 0;
            int patch_version = 0;
            Log.i(TAG, "Trying to get Assets file with main version " + main_version + " patch version " + patch_version);
            file = APKExpansionSupport.getAPKExpansionZipFile(ctxt, main_version, patch_version);
            assetsFD = file.getFd();
            Log.i(TAG, "Initialized Assets file");
        }
        catch (Exception e)
        {
            Log.e(TAG, "Failed to init Assets file");
            // A null file means the archive never opened; a non-null one means only obtaining the
            // descriptor failed.
            if (file == null) { Log.e(TAG, "couldn't open Assets file"); }
            e.printStackTrace();
        }
    }

    /**
     * Requires a successful constructor, because file is dereferenced without a null check.
     */
    public String getAssetZipFile(String assetName)
    {
        ZipResourceFile.ZipEntryRO ze = file.getEntry(assetName);
        return ( ze == null ? null : ze.mZipFileName );
    }

    /**
     * Returns -1 for an unknown asset, so it cannot be mistaken for a real offset of 0.
     */
    public long getAssetOffset(String assetName)
    {
        ZipResourceFile.ZipEntryRO ze = file.getEntry(assetName);
        return ( ze == null ? -1 : ze.mOffset );
    }

    public long getAssetLength(String assetName)
    {
        ZipResourceFile.ZipEntryRO ze = file.getEntry(assetName);
        return ( ze == null ? -1 : ze.mUncompressedLength );
    }
}
