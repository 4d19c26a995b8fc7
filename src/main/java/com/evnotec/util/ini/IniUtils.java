/*
 * Reads and writes INI-style text in two shapes: sectioned files, parsed into a map from section
 * name to key/value map, and flat key=value files, parsed into one map. File, path and asset entry
 * points open a stream, the stream overloads wrap it in a UTF-8 buffered reader, and the reader
 * overloads do the line parsing. Each layer closes what it opened and turns failures into null.
 * The writers print the maps back as lines through a PrintWriter obtained from FileUtils, either
 * appending or overwriting, and report success as a boolean.
 */
package com.evnotec.util.ini;

import android.content.Context;
import android.text.TextUtils;

import com.evnotec.util.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * ini配置文件读写操作类
 * 
 */
public final class IniUtils {

    /**
     * Buffer size, 8192 chars, for every BufferedReader built in this class.
     */
    public static final int DEFAULT_BUFFER_SIZE = 8 * 1024;
    /**
     * Byte order mark as a decoded char. The Java UTF-8 decoder keeps it, and trim does not remove
     * it, so the parsers strip it from the first line themselves.
     */
    public static final String BOM = "\ufeff";
    /**
     * A trimmed line that starts with [ and ends with ] opens a section; for example, [net] gives
     * section net.
     */
    public static final String PROPERTY_START_TAG = "[";
    public static final String PROPERTY_END_TAG = "]";
    /**
     * Only the first = splits key from value, so a=b=c gives key a and value b=c.
     */
    public static final String SEPARATE_TAG = "=";
    public static final String FORMAT_UTF8 = "utf-8";

    private IniUtils() {
        super();
    }

    /**
     * Returns null for a null, missing or non-regular file and when opening or parsing fails. The
     * stream is closed here as well as in the stream overload, and a failing second close is
     * ignored.
     */
    public static HashMap<String, HashMap<String, String>> parseIni(File file) {
        if (file == null || !file.exists() || !file.isFile()) {
            return null;
        }
        InputStream is = null;
        HashMap<String, HashMap<String, String>> result = null;
        try {
            is = new FileInputStream(file);
            result = parseIni(is);
        } catch (Exception e) {
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
        }
        return result;
    }

    /**
     * 从资产文件夹读取ini
     * 
     * @param context
     * @param fileName
     * @return
     */
    public static HashMap<String, HashMap<String, String>> parseAssertsIni(Context context, String fileName) {
        // A null context or a missing asset makes the open throw, which yields null. The opened
        // stream is handed to parseIni, which closes it.
        InputStream is;
        try {
            is = context.getAssets().open(fileName);
        } catch (Exception e) {
            return null;
        }
        return parseIni(is);
    }

    /**
     * Decoding is always UTF-8, whatever the platform charset. The reader overload already closes
     * br, so the closes below are repeats whose failures are ignored.
     */
    public static HashMap<String, HashMap<String, String>> parseIni(InputStream is) {
        if (is == null) {
            return null;
        }
        InputStreamReader isr = null;
        BufferedReader br = null;
        HashMap<String, HashMap<String, String>> result = null;
        try {
            isr = new InputStreamReader(is, FORMAT_UTF8);
            br = new BufferedReader(isr, DEFAULT_BUFFER_SIZE);
            result = parseIni(br);
        } catch (Exception e) {
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (Exception e2) {
                }
            }
            if (isr != null) {
                try {
                    isr.close();
                } catch (Exception e2) {
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e2) {
                }
            }
        }
        return result;
    }

    /**
     * 加载Ini
     * 
     * @param path
     *            为null或为空字符串都判定为读取失败
     * @return 如果读取失败，返回null
     */
    public static HashMap<String, HashMap<String, String>> parseIni(String path) {
        // TextUtils.isEmpty covers both null and "".
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        return parseIni(new File(path));
    }

    /**
     * 按分组解析ini内容，第一行去掉bom特征数据
     * 
     * @param br
     * @return 读取失败返回null
     */
    public static HashMap<String, HashMap<String, String>> parseIni(BufferedReader br) {
        // The caller's reader is always closed here, whether parsing succeeds or fails.
        if (br == null) {
            return null;
        }
        // Keys that appear before any section header are dropped, because fetchGroup stays null
        // until the first non-empty header.
        HashMap<String, HashMap<String, String>> result = new HashMap<String, HashMap<String, String>>();
        String group = null;
        HashMap<String, String> fetchGroup = null;
        String lineData = null;
        try {
            // Only the first line can carry the BOM, so the check runs once.
            boolean first = true;
            while ((lineData = br.readLine()) != null) {
                String item = null;
                lineData = lineData.trim();
                if (first) {
                    item = lineData;
                    if (item.startsWith(BOM)) {
                        item = lineData.substring(1);
                    }
                    first = false;
                } else {
                    item = lineData;
                }
                // A repeated section name replaces the earlier map, so only keys after the last
                // header with that name survive. An empty header [] changes group but not
                // fetchGroup, so the keys that follow it go into the previous section.
                if (item.startsWith(PROPERTY_START_TAG) && item.endsWith(PROPERTY_END_TAG)) {
                    group = item.substring(1, item.length() - 1);
                    if (group.length() > 0) {
                        fetchGroup = new HashMap<String, String>();
                        result.put(group, fetchGroup);
                    }
                } else if (item.contains(SEPARATE_TAG)) {
                    int index = item.indexOf(SEPARATE_TAG);
                    // Example: "host = 10" has = at index 5, giving key "host" and value "10"
                    // after trimming. A repeated key keeps the later value.
                    String key = item.substring(0, index).trim();
                    String value = item.substring(index + 1).trim();
                    if (key.length() > 0 && fetchGroup != null) {
                        fetchGroup.put(key, value);
                    }
                }
            }
        } catch (Exception e) {
            // A read error discards the partial map, so callers get either a complete result or
            // null.
            result = null;
        } finally {
            try {
                br.close();
            } catch (IOException e) {
                // do nothing
            }
        }
        return result;
    }

    /**
     * 把修改的Map数据存储到ini文件中
     * 
     * @param map
     * @param path
     */
    public static boolean saveHashMapIni(HashMap<String, HashMap<String, String>> map, String path, boolean append) {
        // An empty path fails early; the map checks happen in the File overload.
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return saveHashMapIni(map, new File(path), append);
    }

    /**
     * Writes each section as a [name] line followed by key=value lines, in HashMap iteration
     * order, so the order of the source file is not kept. A null or empty map writes nothing and
     * returns false.
     */
    public static boolean saveHashMapIni(HashMap<String, HashMap<String, String>> map, File file, boolean append) {
        if (map == null || map.size() == 0 || file == null) {
            return false;
        }
        PrintWriter writer = FileUtils.getOutWriterFromPath(file, append);
        // A null writer ends the save with false before anything is written.
        if (writer == null) {
            return false;
        }
        try {
            StringBuilder sb = new StringBuilder();
            Set<Entry<String, HashMap<String, String>>> set = map.entrySet();
            Iterator<Entry<String, HashMap<String, String>>> it = set.iterator();
            Entry<String, HashMap<String, String>> entry = null;
            Entry<String, String> tempEntry = null;
            HashMap<String, String> valueMap = null;
            Set<Entry<String, String>> valueSet = null;
            Iterator<Entry<String, String>> vit = null;
            while (it.hasNext()) {
                entry = it.next();
                // The builder is reused for every line, so it is emptied before each line is
                // assembled.
                sb.delete(0, sb.length());
                sb.append(PROPERTY_START_TAG);
                sb.append(entry.getKey());
                sb.append(PROPERTY_END_TAG);
                writer.println(sb.toString());
                valueMap = entry.getValue();
                valueSet = valueMap.entrySet();
                vit = valueSet.iterator();
                while (vit.hasNext()) {
                    tempEntry = vit.next();
                    sb.delete(0, sb.length());
                    sb.append(tempEntry.getKey());
                    sb.append(SEPARATE_TAG);
                    // A null value prints as the text null, which reads back as the string "null".
                    sb.append(tempEntry.getValue());
                    writer.println(sb.toString());
                }
            }
            writer.flush();
            // PrintWriter swallows IOExceptions, so checkError is how write failures surface here;
            // without it a failed write would still return true.
            if (writer.checkError()) {
                return false;
            }
        } catch (Exception e) {
            return false;
        } finally {
            try {
                writer.close();
            } catch (Exception e) {
            }
        }
        return true;
    }

    /**
     * 读取key=value形式的ini存储数据
     * 
     * @param file
     * @return
     */
    private static HashMap<String, String> readKeyValue(File file) {
        if (file == null || !file.exists() || !file.isFile()) {
            return null;
        }
        FileInputStream fis = null;
        HashMap<String, String> result = null;
        try {
            fis = new FileInputStream(file);
            result = readKeyValue(fis);
        } catch (Exception e) {
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                }
            }
        }
        return result;
    }

    @SuppressWarnings("resource")
    public boolean saveConfigDimensDataToIni(String sFilePath, String sKey, String sValue, Context context) {
        InputStreamReader inReader = null;
        BufferedReader br = null;
        String lineStr = "";

        try {
            InputStream inputStream = context.getAssets().open(sFilePath);
            if (inputStream != null) {
                inReader = new InputStreamReader(inputStream, FORMAT_UTF8);
                br = new BufferedReader(inReader, DEFAULT_BUFFER_SIZE);
                while ((lineStr = br.readLine()) != null) {
                    lineStr = lineStr.trim();
                    if (lineStr.startsWith("#")) {
                        continue;
                    }// end if

                }

            }// end if
        } catch (Exception e) {
            return false;

        }

        return false;
    }

    /**
     * 加载Ini
     * 
     * @param path
     *            为null或为空字符串都判定为读取失败
     * @return 如果读取失败，返回null
     */
    public static HashMap<String, String> parseKeyValueIni(String path) {
        // isEmpty alone already rejects both null and "".
        if (path == null || TextUtils.isEmpty(path)) {
            return null;
        }
        return readKeyValue(new File(path));
    }

    /**
     * 把修改的Map数据存储到ini文件中
     * 
     * @param map
     * @param path
     */
    public static boolean saveKeyValueIni(Map<String, String> map, String path, boolean append) {
        // The map and path checks here let an empty save return false without building a File.
        if (map == null || map.size() == 0 || TextUtils.isEmpty(path)) {
            return false;
        }
        return saveKeyValueIni(map, new File(path), append);
    }

    /**
     * Writes one key=value line per entry with no section header, which is the layout readKeyValue
     * reads back.
     */
    public static boolean saveKeyValueIni(Map<String, String> map, File file, boolean append) {
        if (map == null || map.size() == 0 || file == null) {
            return false;
        }
        PrintWriter writer = FileUtils.getOutWriterFromPath(file, append);
        if (writer == null) {
            return false;
        }
        try {
            StringBuilder sb = new StringBuilder();
            Set<Entry<String, String>> set = map.entrySet();
            Iterator<Entry<String, String>> it = set.iterator();
            Entry<String, String> entry = null;
            while (it.hasNext()) {
                entry = it.next();
                sb.delete(0, sb.length());
                sb.append(entry.getKey());
                sb.append(SEPARATE_TAG);
                sb.append(entry.getValue());
                writer.println(sb.toString());
            }
            writer.flush();
            // As in the sectioned writer, checkError is the only signal that a write failed.
            if (writer.checkError()) {
                return false;
            }
        } catch (Exception e) {
            return false;
        } finally {
            try {
                writer.close();
            } catch (Exception e) {
            }
        }
        return true;
    }

    /**
     * 读取key=value形式的ini
     * 
     * @param is
     * @return
     */
    private static HashMap<String, String> readKeyValue(InputStream is) {
        // Decodes as UTF-8 and closes the stream and its wrappers whatever the outcome.
        if (is == null) {
            return null;
        }
        InputStreamReader isr = null;
        BufferedReader br = null;
        HashMap<String, String> result = null;
        try {
            isr = new InputStreamReader(is, FORMAT_UTF8);
            br = new BufferedReader(isr, DEFAULT_BUFFER_SIZE);
            result = readKeyValue(br);
        } catch (Exception e) {
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (Exception e2) {
                }
            }
            if (isr != null) {
                try {
                    isr.close();
                } catch (Exception e2) {
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e2) {
                }
            }
        }
        return result;
    }

    /**
     * Parses the flat format. Unlike the sectioned parser, lines starting with # are skipped, and
     * section headers are not recognised, so a line like [a] with no = is ignored.
     */
    private static HashMap<String, String> readKeyValue(BufferedReader br) {
        if (br == null) {
            return null;
        }
        HashMap<String, String> result = new HashMap<String, String>();
        String lineData = null;
        try {
            boolean first = true;
            while ((lineData = br.readLine()) != null) {
                String item = null;
                lineData = lineData.trim();
                if (first) {
                    item = lineData;
                    if (item.startsWith(BOM)) {
                        item = lineData.substring(1);
                    }
                    first = false;
                } else {
                    item = lineData;
                }
                // The # check runs after BOM stripping, so a comment on the very first line of a
                // BOM-prefixed file is still skipped.
                if (item.startsWith("#")) {
                    continue;
                }
                // Example: "#x=1" is skipped, "x = 1" gives x mapped to "1", and "=1" is dropped
                // because its key is empty.
                if (item.contains(SEPARATE_TAG)) {
                    int index = item.indexOf(SEPARATE_TAG);
                    String key = item.substring(0, index).trim();
                    String value = item.substring(index + 1).trim();
                    if (key.length() > 0) {
                        result.put(key, value);
                    }
                }
            }
        } catch (Exception e) {
            // A read error discards the partial map.
            result = null;
        } finally {
            try {
                br.close();
            } catch (IOException e) {
            }
        }
        return result;
    }
}
