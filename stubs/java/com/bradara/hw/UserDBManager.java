/* Stand-in for the user-dictionary part of the native DWIME engine: keeps DWIMECore's user
   dictionary in a UTF-8 text file in filesDir (one "type TAB freq TAB code TAB phrase" per line). */
package com.bradara.hw;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class UserDBManager {
    private final File file;
    private boolean loaded;

    public UserDBManager(int engineVersion, File filesDir) {
        file = new File(filesDir, getUserDBName(engineVersion));
    }

    public static String getUserDBName(int engineVersion) {
        return "dwime_user_v" + engineVersion + ".db";
    }

    public void init() {
        loaded = false;
        loadUserDB();
    }

    /** Reads the file once; later calls keep what the engine holds. */
    public void loadUserDB() {
        if (loaded) return;
        loaded = true;
        try {
            DWIMECore.userDBImport(file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "");
        } catch (IOException e) {
            DWIMECore.userDBImport("");
        }
    }

    public void saveUserDB() {
        writeToFile();
    }

    public void saveUserDBToFile() {
        writeToFile();
    }

    public void writeToFile() {
        if (!loaded) return;
        try {
            File tmp = new File(file.getPath() + ".tmp");
            Files.write(tmp.toPath(), DWIMECore.userDBExport().getBytes(StandardCharsets.UTF_8));
            if (!tmp.renameTo(file)) {
                Files.write(file.toPath(), DWIMECore.userDBExport().getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException ignored) {
            // The words stay in memory and are written with the next save.
        }
    }

    public void clear() {
        DWIMECore.userDBClear();
        loaded = false;
    }
}
