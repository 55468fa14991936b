/*
 * Extracts a zip archive into a target directory and then deletes the archive. unzip opens the
 * archive and walks its entries: isInside drops names whose canonical path leaves the target,
 * isDirectory chooses between creating a folder and writing a file, and mkDirs creates any missing
 * folders. Per-entry errors are printed and skipped, so false comes only from null arguments, a
 * missing file or an archive that cannot be opened.
 */
package com.soldavan.rnhotsdk.utils;

import com.soldavan.rnhotsdk.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtil {

    /**
     * Returns true once every entry has been visited, even if some entries failed to extract.
     */
    public static boolean unzip(String path, String targetDir) {

        if (path == null || targetDir == null)
            return false;

        File file = new File(path);
        LogUtils.Companion.e(file.getAbsolutePath());
        if (!file.exists()) {
            LogUtils.Companion.e("压缩文件不存在");
            return false;
        }

        ZipFile zipFile;
        Enumeration<ZipEntry> entries;
        try {
            zipFile = new ZipFile(file);
            // The cast is needed because entries() is typed with a wildcard element type.
            entries = (Enumeration<ZipEntry>) zipFile.entries();
        } catch (IOException e) {
            LogUtils.Companion.e("不是有效zip文件");
            e.printStackTrace();
            return false;
        }

        // Make sure the target path ends with a separator so entry names can be appended.
        if (!targetDir.endsWith(File.separator)) {
            targetDir += File.separator;
        }

        while (entries.hasMoreElements()) {
            ZipEntry entry = entries.nextElement();
            String name = entry.getName();
            // Skip entries that would resolve outside the target directory.
            if (!isInside(targetDir, name)) {
                // Escaping entries are dropped silently, e.g. "../x" under "/data/out/" resolves
                // to "/data/x".
                continue;
            }
            if (isDirectory(entry)) {
                try {
                    mkDirs(targetDir + name);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                File entryFile = new File(targetDir + name);
                try {
                    // Parent folders are created first because an archive may list a file before
                    // its directory entry, or omit that entry.
                    mkDirs(entryFile.getParent());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // If the file already exists this does nothing, and the stream opened below
                    // truncates it.
                    entryFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                InputStream is = null;
                FileOutputStream os = null;
                try {
                    byte[] buffer = new byte[1024];
                    int c;
                    is = zipFile.getInputStream(entry);
                    os = new FileOutputStream(entryFile);
                    // Copies in 1024-byte chunks; c is the count actually read, and -1 marks the
                    // end of the entry.
                    while ((c = is.read(buffer)) != -1) {
                        os.flush();
                        os.write(buffer, 0, c);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (os != null) {
                        try {
                            os.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        try {
            // The source archive is removed whatever happened per entry, and the result of the
            // delete is ignored.
            file.delete();
        } catch (Exception e) {
        }
        LogUtils.Companion.e("[" + path + "]-->[" + targetDir + "]解压结果:[" + true + "]");
        try {
            zipFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return true;
    }

    private static boolean isInside(String targetDir, String name) {
        try {
            String base = new File(targetDir).getCanonicalPath() + File.separator;
            String resolved = new File(targetDir + name).getCanonicalPath();
            // With base "/data/out/", "a/b" gives "/data/out/a/b" and passes, while a name
            // resolving to "/data/out" itself passes through the second test.
            return resolved.startsWith(base) || (resolved + File.separator).equals(base);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean isDirectory(ZipEntry entry) {
        // Entry names ending in the platform separator are treated as directories.
        return entry.getName().endsWith(File.separator);
    }

    private static void mkDirs(String path) {
        if (path == null || path.equals(""))
            return;
        File file = new File(path);
        if (!file.exists()) {
            // Creates every missing ancestor as well, and ignores the result.
            file.mkdirs();
        }
    }
}
