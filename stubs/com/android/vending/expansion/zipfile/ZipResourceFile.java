// Replacement for the APK expansion (obb) zip reader, on java.util.zip: opening a zip that can't be
// read and asking for a missing entry both throw IOException.
package com.android.vending.expansion.zipfile;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipResourceFile {
    private final ZipFile zipFile;

    public ZipResourceFile(String zipFileName) throws IOException {
        zipFile = new ZipFile(zipFileName);
    }

    public InputStream getInputStream(String assetPath) throws IOException {
        ZipEntry entry = zipFile.getEntry(assetPath);
        if (entry == null) {
            throw new FileNotFoundException(assetPath);
        }
        return zipFile.getInputStream(entry);
    }
}
