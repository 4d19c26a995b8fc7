/*
 * Static helpers for the local file system and app assets: building and splitting path strings,
 * reading and writing bytes, text and serialized objects, copying and deleting trees, extracting
 * zip archives from a file or from assets, picking a free file name and formatting byte counts.
 * Every copy, asset and unzip path ends in writeStreamToFile or writeStreamToFileWithBuffer. These
 * decide whether an existing target is kept, create missing parent directories, pump the stream
 * through a buffer and delete the target if writing fails. Extraction checks each entry with
 * isInsideDir before writing, and most methods turn I/O errors into false or null.
 */
package com.evnotec.util;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.StreamCorruptedException;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * 文件操作工具类
 */
public class FileUtils {

    /**
     * Size of the read buffer that both stream writers fill from the input on each pass, 20 KiB.
     */
    public static final int BUFFER_SIZE = 20480;
    public static final int KEY_LEN = 8;

    /**
     * 从assets复制文件夹到指定路径
     *
     * @param context     Context
     * @param assetsDir   assets下的路径
     * @param targetDir   复制到的路径
     * @param deleteFirst 是否覆盖已存在的文件
     */
    public static boolean copyFileFromAssets(Context context, String assetsDir,
                                             String targetDir, boolean deleteFirst) {

        // Null paths return false before any asset lookup happens.
        if (assetsDir == null || targetDir == null) {
            return false;
        }

        // Asset paths are relative to the assets root, so a leading separator is removed; with the
        // next step, "/data/" becomes "data".
        if (assetsDir.startsWith(File.separator)) {
            assetsDir = assetsDir.substring(1);
        }

        if (assetsDir.endsWith(File.separator)) {
            assetsDir = assetsDir.substring(0, assetsDir.length() - 1);
        }

        // The target loses its trailing separator because copyAssetsDirectory appends relative
        // paths that already start with a separator; "/sdcard/x/" becomes "/sdcard/x".
        if (targetDir.endsWith(File.separator)) {
            targetDir = targetDir.substring(0, targetDir.length() - 1);
        }

        // Starts the recursion at the asset directory itself, with an empty relative path.
        return copyAssetsDirectory(context, assetsDir, targetDir, "",
                deleteFirst);
    }

    /**
     * 复制assets下指定文件生成文件到指定路径
     *
     * @param context            Context
     * @param assetsFilePathName assets下的路径
     * @param targetFilePath     复制到的路径
     * @param append             是否追加写入
     * @return boolean
     */
    public static boolean copySingleFileFromAssets(Context context, String assetsFilePathName, String targetFilePath, boolean append) {
        if (assetsFilePathName == null || targetFilePath == null) {
            return false;
        }

        try {

            // A missing asset makes open throw IOException, which is caught below and gives false.
            InputStream is = context.getAssets().open(assetsFilePathName);
            // covered is false. An existing target is kept unchanged unless append is true, in
            // which case the asset is appended to it. The asset stream is closed by the helper.
            return writeStreamToFileWithBuffer(is, targetFilePath, false, append, true);
        } catch (IOException e) {
        }

        return false;
    }

    /**
     * 生成文件路径
     */
    public static String createFilePath(String parentPath, String fileName,
                                        String extendName) {
        // The extension is appended as given, so it must carry its own dot: ("/a", "b", ".txt")
        // gives "/a/b.txt", and a null parent with the same name and extension gives "b.txt".
        if (extendName != null) {
            fileName = fileName.concat(extendName);
        }

        String path = null;
        if (parentPath != null) {
            if (!parentPath.endsWith(File.separator)) {
                parentPath = parentPath.concat(File.separator);
            }
            path = parentPath.concat(fileName);
        } else {
            path = fileName;
        }

        return path;
    }

    /**
     * 删除文件
     */
    public static void deleteFile(String path) {
        File file = new File(path);
        // Delegates to the File overload and drops its boolean result.
        deleteFile(file);
    }

    /**
     * 删除文件
     */
    public static boolean deleteFile(File file) {
        if (file.exists()) {
            if (file.isDirectory()) {
                // Children are removed depth first, so each directory is empty by the time its own
                // delete runs.
                for (File subFile : file.listFiles()) {
                    if (subFile.isDirectory()) {
                        deleteFile(subFile);
                    } else {
                        subFile.delete();
                    }
                }
            }
            // The result of delete is not checked; true only means the path existed when the call
            // began.
            file.delete();
        } else {
            return false;
        }

        return true;
    }

    /**
     * 获取文件输入流
     *
     * @param context   Context
     * @param assetPath 相对路径
     */
    public static InputStream getAssetsInputStream(Context context,
                                                   String assetPath) {
        // Returns null instead of throwing when the asset cannot be opened; the caller must close
        // a non-null stream.
        InputStream is = null;
        try {
            is = context.getAssets().open(assetPath);
        } catch (IOException e) {
        }

        return is;
    }

    /**
     * 获取文件扩展名
     *
     * @param fileName 文件名称（包括扩展名）
     * @return 扩展名，例如ods
     */
    public static String getExtendName(String fileName) {
        // Only the last dot counts: "a.tar.gz" gives "gz", while "a." and "readme" both give null.
        int index = fileName.lastIndexOf('.');
        if (-1 != index && index + 1 != fileName.length()) {
            return fileName.substring(index + 1);
        }

        return null;
    }

    /**
     * 从文件路径中获取文件名
     *
     * @return 文件名
     */
    public static String getFileNameFromPath(String fileName) {
        // Splits at the last separator: "/x/y.txt" gives "y.txt", while "/x/" and a bare "y.txt"
        // with no separator give null.
        int startFrom = fileName.lastIndexOf(File.separator);
        if (-1 != startFrom && startFrom + 1 != fileName.length()) {
            return fileName.substring(startFrom + 1);
        }

        return null;
    }

    /**
     * 获取父目录名称
     *
     * @return 文件名称
     */
    public static String getParentDirNameFromPath(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        int startFrom = fileName.lastIndexOf(File.separator);
        // A separator at index 0 means the file sits at the root, so there is no parent name:
        // "/c.txt" gives null.
        if (startFrom <= 0) {
            return null;
        }
        // After cutting off the file name, the last remaining component is the parent:
        // "/a/b/c.txt" becomes "/a/b" and yields "b", and "a/c.txt" yields "a".
        fileName = fileName.substring(0, startFrom);
        startFrom = fileName.lastIndexOf(File.separator);
        if (startFrom == -1) {
            return fileName;
        } else {
            return fileName.substring(startFrom + 1);
        }
    }

    /**
     * 获取主文件的名称（比如xxxxx.txt 主名称为xxxxx）
     *
     * @return 主名称，无扩展名
     */
    public static String getMainName(String fileName) {
        // Same last-dot rule as getExtendName: "a.tar.gz" gives "a.tar", and a name without a
        // usable extension gives null.
        int index = fileName.lastIndexOf('.');
        if (-1 != index && index + 1 != fileName.length()) {
            return fileName.substring(0, index);
        }

        return null;
    }

    /**
     * 获取PrintWriter
     *
     * @param fileName 文件名称
     * @param append   文件已存在时是否仍然写入
     * @return PrintWriter
     */
    public static PrintWriter getOutWriterFromPath(String fileName,
                                                   boolean append) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }

        File file = new File(fileName);
        return getOutWriterFromPath(file, append);
    }

    /**
     * 获取PrintWriter
     *
     * @param file   文件
     * @param append 文件已存在时是否仍然写入
     * @return PrintWriter
     */
    public static PrintWriter getOutWriterFromPath(File file, boolean append) {
        if (file == null) {
            return null;
        }

        // A writer is created only for a path that is absent or not a regular file, unless append
        // is true; an existing regular file with append false gives null.
        if (!file.exists() || !file.isFile() || append) {
            File directory = file.getParentFile();
            if (null != directory && !directory.exists()) {
                // Missing parent directories are created first, since the PrintWriter constructor
                // does not create them.
                directory.mkdirs();
            }

            try {
                // Any failure to open, for example when the path is a directory, is swallowed and
                // ends in the null below.
                return new PrintWriter(file);
            } catch (Exception e) {
            }
        }

        return null;
    }

    /**
     * 读取文件
     *
     * @param fileName 文件名
     */
    public static byte[] readByteArray(String fileName) {

        File file = new File(fileName);
        // A missing file gives null, while an existing empty file gives a zero-length array.
        if (!file.exists()) {
            return null;
        }

        byte data[] = null;
        FileInputStream fis = null;

        try {
            fis = new FileInputStream(file);
            // The stream overload reads to end of stream but does not close it; this method owns
            // fis and closes it below.
            data = readByteArray(fis);
        } catch (FileNotFoundException e) {
        } finally {
            if (null != fis) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }

        return data;
    }

    /**
     * 读取字节数组
     *
     * @param is 输入流
     */
    public static byte[] readByteArray(InputStream is) {
        byte data[] = null;
        ByteArrayOutputStream baos = null;

        baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int count = -1;
        try {
            // Reads in 1024-byte chunks until read returns -1; the input stream is left open for
            // the caller.
            while ((count = is.read(buffer)) != -1) {
                baos.write(buffer, 0, count);
            }

            data = baos.toByteArray();
        } catch (IOException e) {
            // A read error discards anything gathered so far, so the caller gets null rather than
            // partial data.
            data = null;
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                }
            }
        }

        return data;
    }

    /**
     * 读取对象
     *
     * @param fileName 文件名称
     * @return Object
     */
    public static Object readObject(String fileName) {
        File file = new File(fileName);
        if (!file.exists()) {
            return null;
        }

        FileInputStream fis = null;
        ObjectInputStream ois = null;
        Object obj = null;

        try {
            fis = new FileInputStream(file);
            ois = new ObjectInputStream(fis);
            // Any open, format or class-resolution error leaves obj null, so a null result cannot
            // be told apart from a stored null.
            obj = ois.readObject();
        } catch (FileNotFoundException e) {
        } catch (StreamCorruptedException e) {
        } catch (IOException e) {
        } catch (ClassNotFoundException e) {
        } finally {
            // Closing the ObjectInputStream also closes fis, so the second close has no further
            // effect.
            if (null != ois) {
                try {
                    ois.close();
                } catch (IOException e) {
                }
            }

            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }

        return obj;
    }

    /**
     * 读取对象
     *
     * @param is 输入流
     * @return Object
     */
    public static Object readObject(InputStream is) {
        ObjectInputStream ois = null;
        Object obj = null;

        try {
            ois = new ObjectInputStream(is);
            obj = ois.readObject();
        } catch (StreamCorruptedException e) {
        } catch (IOException e) {
        } catch (ClassNotFoundException e) {
        } finally {
            // Closing the ObjectInputStream also closes the stream passed in, so the caller cannot
            // read from it afterwards.
            if (null != ois) {
                try {
                    ois.close();
                } catch (IOException e) {
                }
            }
        }

        return obj;
    }

    /**
     * 保存对象
     *
     * @param fileName 文件名称
     * @param obj      对象
     */
    public static void saveObject(String fileName, Object obj) {
        File f = new File(fileName);
        // Any existing file is removed and recreated, so the new object replaces the old content
        // rather than following it.
        if (f.exists()) {
            f.delete();
        }

        FileOutputStream fos = null;
        ObjectOutputStream oos = null;

        try {
            f.createNewFile();

            fos = new FileOutputStream(f);
            oos = new ObjectOutputStream(fos);
            // obj must be Serializable; otherwise writeObject throws NotSerializableException, an
            // IOException that is caught here like every other write error.
            oos.writeObject(obj);
            oos.flush();
        } catch (FileNotFoundException e) {
        } catch (StreamCorruptedException e) {
        } catch (IOException e) {
        } finally {
            if (null != oos) {
                try {
                    oos.close();
                } catch (IOException e) {
                }
            }

            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * 分割文件名称
     *
     * @param fileName 文件名称
     * @return 0:主名称，1：扩展名
     */
    public static String[] splitFileName(String fileName) {
        String[] splitRes = null;

        // Uses the same last-dot test as getMainName and getExtendName: "a.tar.gz" gives {"a.tar",
        // "gz"}, and a name without a usable extension gives null rather than an array.
        int index = fileName.lastIndexOf('.');
        if (-1 != index && index + 1 != fileName.length()) {
            splitRes = new String[2];
            splitRes[0] = fileName.substring(0, index);
            splitRes[1] = fileName.substring(index + 1);
        }

        return splitRes;
    }

    /**
     * 写入文件
     *
     * @param filePath 文件路径
     * @param data     数据
     */
    public static void writeByteArray(String filePath, byte data[]) {
        File f = new File(filePath);
        // The old file is deleted before writing, so its earlier data is gone even if the write
        // below fails.
        if (f.exists()) {
            f.delete();
        }

        FileOutputStream fos = null;

        try {
            f.createNewFile();

            fos = new FileOutputStream(f);
            fos.write(data);
            fos.flush();
        } catch (FileNotFoundException e) {
        } catch (StreamCorruptedException e) {
        } catch (IOException e) {
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * 追加写入文件
     *
     * @param s        内容
     * @param fileName 文件名称
     * @param append   是否接着写
     */
    public static void writeToFile(String s, String fileName, boolean append) {
        // Empty text or an empty file name writes nothing.
        if (TextUtils.isEmpty(s) || TextUtils.isEmpty(fileName)) {
            return;
        }

        FileOutputStream fos = null;

        try {
            // append false truncates the file first; append true adds to its end.
            fos = new FileOutputStream(fileName, append);
            // The text is framed by newlines before and after, so appending "x" and then "y" gives
            // "\nx\n\ny\n".
            fos.write('\n');
            // getBytes uses the platform default charset.
            fos.write(s.getBytes());
            fos.write('\n');
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * 从assets解压缩资源
     *
     * @param context Context
     */
    public static String unZipFromAssets(Context context, String assetsPath, String targetPath, boolean covered) {
        InputStream is = null;
        ZipInputStream zis = null;
        String topDirName = null;
        try {
            // targetPath must end with a separator so that targetPath plus an entry name forms a
            // child path.
            if (!targetPath.endsWith(File.separator)) {
                targetPath = targetPath.concat(File.separator);
            }

            is = context.getAssets().open(assetsPath);
            zis = new ZipInputStream(is);
            ZipEntry ze = null;

            boolean firstDir = true;
            // Entries are read in stream order; directory entries are skipped, because
            // writeStreamToFile creates the parent directories of each file.
            while ((ze = zis.getNextEntry()) != null) {

                if (!ze.isDirectory()) {
                    String name = ze.getName();

                    // The returned name comes from the first file entry only: "pkg/lib/a.so" gives
                    // "pkg", and a top-level "a.txt" gives "a.txt".
                    if (firstDir) {
                        int index = name.indexOf(File.separator);
                        if (index >= 0) {
                            topDirName = name.substring(0, index);
                        } else {
                            topDirName = name;
                        }
                        firstDir = false;
                    }
                    // Entries whose names would resolve outside targetPath, such as ones
                    // containing "../", are skipped without writing.
                    if (isInsideDir(targetPath, targetPath + name)) {
                        // closeInput is false because zis must stay open to reach the next entry;
                        // each call reads only up to the end of the current entry.
                        writeStreamToFile(zis, targetPath + name, covered, false);
                    }

                }
            }

        } catch (IOException e) {
            // Any read failure gives null, even if some entries were already written to disk.
            topDirName = null;
        } finally {
            if (zis != null) {
                try {
                    zis.close();
                } catch (IOException e) {
                }
            }

            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }

        return topDirName;
    }

    /**
     * 解压缩文件
     *
     * @param zipFileName zip文件
     * @param targetPath  存放路径
     * @param covered     是否覆盖
     */
    public static String unZip(String zipFileName, String targetPath, boolean covered) {
        return unZip(zipFileName, targetPath, null, covered);
    }

    /**
     * 解压缩文件
     *
     * @param zipFileName     zip文件
     * @param targetPath      存放路径
     * @param skipPackageName jar包名称不复制
     * @param covered         是否覆盖
     */
    public static String unZip(String zipFileName, String targetPath,
                               String skipPackageName, boolean covered) {

        // The trailing separator lets targetPath plus an entry name form a child path, as in
        // unZipFromAssets.
        if (!targetPath.endsWith(File.separator)) {
            targetPath = targetPath.concat(File.separator);
        }
        ZipFile jar = null;
        String topDirName = null;
        try {
            jar = new ZipFile(new File(zipFileName));
            Enumeration<? extends ZipEntry> entries = jar.entries();
            ZipEntry entry;
            boolean firstDir = true;
            while (entries.hasMoreElements()) {
                entry = entries.nextElement();
                String name = entry.getName();
                // Unlike unZipFromAssets, the top name comes from the first entry even when it is
                // a directory: "app/" gives "app".
                if (firstDir) {
                    int index = name.indexOf(File.separator);
                    if (index >= 0) {
                        topDirName = name.substring(0, index);
                    } else {
                        topDirName = name;
                    }
                    firstDir = false;
                }
                if (!entry.isDirectory()) {

                    // Skips any file whose name contains topDirName directly followed by
                    // skipPackageName; with "app" and "/libs", "app/libs/x.jar" is not extracted.
                    if (skipPackageName != null
                            && name.contains(topDirName + skipPackageName)) {
                        continue;
                    }

                    String filePath = targetPath + name;
                    // Entries that resolve outside targetPath are skipped, so names with ".."
                    // cannot write elsewhere.
                    if (!isInsideDir(targetPath, filePath)) {
                        continue;
                    }
                    // copyFile closes the entry stream after writing, and an existing target is
                    // kept unless covered is true.
                    copyFile(jar.getInputStream(entry), filePath, covered);
                }
            }

        } catch (IOException e) {
            // Any failure while opening or reading the archive gives null, even after some files
            // were written.
            topDirName = null;
        } finally {
            if (jar != null) {
                try {
                    jar.close();
                } catch (IOException e) {
                }
            }

        }

        return topDirName;
    }

    /**
     * 判断文件路径是否位于指定目录之内
     *
     * @param dirPath  目录路径
     * @param filePath 文件路径
     */
    private static boolean isInsideDir(String dirPath, String filePath) {
        try {
            // Canonical paths resolve "..", "." and symbolic links, so "/t/../etc/x" is compared
            // as "/etc/x".
            String dir = new File(dirPath).getCanonicalPath();
            // The trailing separator stops a sibling with a shared prefix from passing: with dir
            // "/t/a/", the path "/t/ab/x" is rejected.
            if (!dir.endsWith(File.separator)) {
                dir = dir + File.separator;
            }
            return new File(filePath).getCanonicalPath().startsWith(dir);
        } catch (IOException e) {
            // A path that cannot be resolved is treated as outside the directory.
            return false;
        }
    }

    /**
     * 从assets复制文件夹到指定路径
     *
     * @param context     Context
     * @param assetsDir   assets下的路径
     * @param targetDir   复制到的路径
     * @param newPath     新的路径
     * @param deleteFirst 是否覆盖已存在的文件
     */
    private static boolean copyAssetsDirectory(Context context,
                                               String assetsDir, String targetDir, String newPath, boolean deleteFirst) {

        boolean flagRet = false;
        String fileNames[];
        InputStream is = null;

        try {
            // path is the asset directory plus the relative path built so far, which is empty at
            // the top level.
            String path = assetsDir + newPath;

            // AssetManager.list returns an empty array for a plain file, which sends such a path
            // to the copy branch below.
            fileNames = context.getAssets().list(path);

            if (fileNames.length > 0) {
                for (String childFileName : fileNames) {
                    // Each child's relative path gets a leading separator: with asset dir "data",
                    // "a.txt" becomes "/a.txt", read from "data/a.txt" and written to targetDir +
                    // "/a.txt".
                    childFileName = newPath + File.separator + childFileName;
                    copyAssetsDirectory(context, assetsDir, targetDir,
                            childFileName, deleteFirst);
                }
                flagRet = true;
            } else {

                String assetsFilePathName = assetsDir + newPath;
                String targetFilePath = targetDir.concat(newPath);
                try {
                    is = context.getAssets().open(assetsFilePathName);
                    // deleteFirst is passed as covered, so an existing target is overwritten only
                    // when it is true.
                    flagRet = copyFile(is, targetFilePath, deleteFirst);
                } catch (IOException e) {
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                        }
                    }
                }

            }
        } catch (IOException e) {
        }

        return flagRet;
    }

    /**
     * 复制文件
     *
     * @param sourceFileName 来源文件名称
     * @param targetFileName 复制至文件名称
     * @param covered        是否覆盖
     * @return 是否复制成功
     */
    public static boolean copyFile(String sourceFileName,
                                   String targetFileName, boolean covered) {
        if (TextUtils.isEmpty(sourceFileName) || TextUtils.isEmpty(targetFileName)) {
            return false;
        }

        boolean res = false;

        File file = new File(sourceFileName);
        if (!file.exists()) {
            return false;
        }
        // Directories are copied by recursing into each child, with both paths given a trailing
        // separator so child names can be appended.
        if (file.isDirectory()) {
            if (!sourceFileName.endsWith(File.separator)) {
                sourceFileName += File.separator;
            }
            if (!targetFileName.endsWith(File.separator)) {
                targetFileName += File.separator;
            }

            res = true;
            String[] childFiles = file.list();
            for (String childFileName : childFiles) {
                // The && short-circuits: once one child fails, res stays false and the remaining
                // children are not copied.
                res = res
                        && copyFile(sourceFileName + childFileName,
                        targetFileName + childFileName, covered);
            }
        } else {
            // A plain file goes through the same-file check before the stream copy.
            res = copyFileIfDifferent(sourceFileName, targetFileName, covered);
        }

        return res;
    }

    /**
     * 文件不同时复制文件
     *
     * @param sourceFileName 源文件名称
     * @param targetFileName 目标名称
     * @param covered        是否覆盖
     * @return 复制结果
     */
    private static boolean copyFileIfDifferent(String sourceFileName,
                                               String targetFileName, boolean covered) {

        if (null == sourceFileName || null == targetFileName) {
            return false;
        }

        boolean copyFlag = false;
        File file = null;
        if (null != (file = new File(sourceFileName))
                && file.exists() && file.isFile()) {
            try {
                try {
                    File targetFile = new File(targetFileName);
                    // If source and target resolve to the same file, success is reported without
                    // copying, because opening the target for output would truncate the source
                    // before it is read; case is ignored in the comparison.
                    if (file.getCanonicalPath().equalsIgnoreCase(targetFile.getCanonicalPath())) {
                        return true;
                    }
                } catch (IOException e) {
                } catch (NoSuchElementException e) {
                    return true;
                }

                // The FileInputStream opened here is closed by copyFile once the copy ends.
                copyFlag = copyFile(new FileInputStream(file),
                        targetFileName, covered);
            } catch (FileNotFoundException e) {
            }
        }

        return copyFlag;
    }

    /**
     * 复制文件
     *
     * @param is             输入流
     * @param targetFileName 目标名称
     * @param covered        是否覆盖
     * @return 复制结果
     */
    public static boolean copyFile(InputStream is, String targetFileName,
                                   boolean covered) {
        // closeInput is true, so is gets closed after writing or skipping, but not when
        // targetFileName is null.
        return writeStreamToFile(is, targetFileName, covered, true);
    }

    /**
     * 将数据写入文件
     *
     * @param is             输入流
     * @param targetFileName 目标文件名称
     * @param covered        是否覆盖
     * @param closeInput     是否关闭输入流
     */
    private static boolean writeStreamToFile(InputStream is, String targetFileName,
                                             boolean covered, boolean closeInput) {
        if (is == null || targetFileName == null) {
            return false;
        }

        File targetFile = new File(targetFileName);
        // An existing target with covered false counts as success even though nothing is written.
        if (targetFile.exists() && !covered) {// 不覆盖
            if (closeInput) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
            return true;
        } else {// 剩余的情况
            // 如果目标文件的父目录不存在,就创建一个
            File parent = targetFile.getParentFile();
            if (null != parent && !parent.exists()) {
                // The mkdirs result is not checked; if it fails, opening the output stream throws
                // and the copy ends in false.
                parent.mkdirs();
            }

            BufferedOutputStream bos = null;
            FileOutputStream fos = null;
            try {

                try {
                    // Without the append flag, FileOutputStream truncates an existing target
                    // before writing.
                    fos = new FileOutputStream(targetFile);
                    bos = new BufferedOutputStream(fos);
                    byte buf[] = new byte[BUFFER_SIZE];
                    int noRead = -1;
                    // Copies up to BUFFER_SIZE bytes per read until the input reports end of
                    // stream.
                    while ((noRead = is.read(buf)) != -1) {
                        bos.write(buf, 0, noRead);
                    }
                    bos.flush();
                    // Returning here still runs the finally block, which closes the outputs and,
                    // when closeInput is set, the input.
                    return true;
                } catch (IOException e) {
                }

                // 复制失败了就删除文件
                if (null != targetFile && targetFile.exists()) {
                    // Reached only after a read or write error; the partly written target is
                    // removed.
                    targetFile.delete();
                }
            } finally {
                // The buffered stream is closed first so any bytes still in its buffer reach fos.
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException e) {
                    }
                }

                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                    }
                }

                if (closeInput && is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                }
            }
        }

        return false;
    }

    /**
     * 将数据写入文件
     *
     * @param is             输入流
     * @param targetFileName 目标文件名称
     * @param covered        是否覆盖
     * @param append         是否追加写入
     * @param closeInput     是否关闭输入流
     */
    private static boolean writeStreamToFileWithBuffer(InputStream is, String targetFileName,
                                                       boolean covered, boolean append, boolean closeInput) {
        if (is == null || targetFileName == null) {
            return false;
        }

        File targetFile = new File(targetFileName);
        // With append true an existing target is always written to, even when covered is false.
        if (targetFile.exists() && !covered && !append) {// 不覆盖
            if (closeInput) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
            return true;
        } else {// 剩余的情况
            // 如果目标文件的父目录不存在,就创建一个
            File parent = targetFile.getParentFile();
            if (null != parent && !parent.exists()) {
                parent.mkdirs();
            }

            BufferedOutputStream bos = null;
            FileOutputStream fos = null;
            try {

                try {
                    // append decides whether the bytes go after the existing content or replace
                    // it.
                    fos = new FileOutputStream(targetFile, append);
                    // 8192 bytes is the output buffer size, separate from the BUFFER_SIZE read
                    // buffer.
                    bos = new BufferedOutputStream(fos, 8192);
                    byte buf[] = new byte[BUFFER_SIZE];
                    int noRead = -1;
                    while ((noRead = is.read(buf)) != -1) {
                        bos.write(buf, 0, noRead);
                    }
                    bos.flush();
                    return true;
                } catch (IOException e) {
                }

                // 复制失败了就删除文件
                if (null != targetFile && targetFile.exists()) {
                    // As in writeStreamToFile, a failed read or write removes the target file.
                    targetFile.delete();
                }
            } finally {
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException e) {
                    }
                }

                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                    }
                }

                if (closeInput && is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                }
            }
        }

        return false;
    }

    /**
     * 选择不重复的文件名称
     *
     * @param filePath         文件路径
     * @param extendName       扩展名
     * @param backUpExtendName 备份文件扩展名
     * @return 不重复的文件名称
     */
    public static String chooseUniqueFilename(String filePath,
                                              String extendName, String backUpExtendName) {
        // Both extensions are appended as given, so they need their own dots; the returned name
        // carries neither.
        String realName = filePath + extendName;
        String backupName = filePath + backUpExtendName;

        // 如果a.txt和a.ostxt都不存在，就用原来的
        if (!new File(realName).exists() && !new File(backupName).exists()) {
            return filePath;
        }

        // 否则，得换一个
        String tempName = null;

        String prefix = filePath + '-';
        // Seeded from uptime, so the random steps differ between runs.
        Random r = new Random(SystemClock.uptimeMillis());
        int index = 1;
        // 每轮尝试九次，随机步长的上限每轮扩大十倍；第一轮步长恒为1，即依次尝试filePath-1到filePath-9
        for (int upper = 1; upper < 1000000000; upper *= 10) {
            for (int i = 0; i < 9; ++i) {
                // For "/d/a" the first round tries "/d/a-1" through "/d/a-9"; the second starts at
                // "/d/a-10" and then advances by 1 to 10 each time.
                tempName = prefix + index;

                realName = tempName + extendName;
                backupName = tempName + backUpExtendName;

                // A candidate is free only if neither the main file nor the backup file exists.
                if (!new File(realName).exists()
                        && !new File(backupName).exists()) {
                    return tempName;
                }

                index += r.nextInt(upper) + 1;
            }
        }

        // 如果上面的都找不到了，那只能告辞了
        return null;
    }

    /**
     * 文件（夹）大小信息和所有文件（夹）大小信息
     *
     * @param nowSize 当前文件大小（字节）
     * @param allSize 所有文件大小（字节）
     */
    public static String byteCountToDisplaySize(int nowSize, int allSize) {
        // Bytes per M unit; the K and B branches replace it.
        double aByte = 1048576;//1024*1024

        // The unit is chosen from allSize and applied to both values: (3, 5) gives "3.00B/5.00B",
        // (1024, 2048) gives "1.00K/2.00K", and (1048576, 2097152) gives "1.00M/2.00M".
        if (10 > allSize) {// 小于10字节，那就使用字节来量吧
            aByte = 1.0f;
            // String.format uses the default locale, so the decimal separator may be a comma.
            return String.format("%.2fB/%.2fB", nowSize / aByte, allSize
                    / aByte);
        } else if (1048576 > allSize) {
            aByte = 1024.0f;
            return String.format("%.2fK/%.2fK", nowSize / aByte, allSize
                    / aByte);
        } else {
            return String.format("%.2fM/%.2fM", nowSize / aByte, allSize
                    / aByte);
        }
    }
}
