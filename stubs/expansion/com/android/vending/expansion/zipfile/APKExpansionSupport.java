/*
 * Stand-in for the APK expansion zip library, which no registry serves: finds the app's
 * expansion files and opens them as one ZipResourceFile. Only what OBBManager calls.
 */
package com.android.vending.expansion.zipfile;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class APKExpansionSupport {
	/**
	 * Opens main.<mainVersion>.<package>.obb and then patch.<patchVersion>.<package>.obb from
	 * <external storage>/Android/obb/<package>/; a patch entry stands over the main's.
	 */
	public static ZipResourceFile getAPKExpansionZipFile(Context ctx, int mainVersion, int patchVersion) throws IOException {
		String pkg = ctx.getPackageName();
		File dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + pkg);
		ZipResourceFile zip = null;
		for (String name : new String[] {"main." + mainVersion, "patch." + patchVersion}) {
			File file = new File(dir, name + "." + pkg + ".obb");
			if (!file.isFile()) continue;
			if (zip == null) zip = new ZipResourceFile(file.getPath());
			else zip.addPatchFile(file.getPath());
		}
		if (zip == null) throw new FileNotFoundException("No expansion file in " + dir);
		return zip;
	}
}
