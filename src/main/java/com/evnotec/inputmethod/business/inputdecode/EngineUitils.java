/*
 * Helpers for the engine layer. They make sure a dictionary file exists on disk at its expected
 * size, copying it from assets either whole or as numbered pieces. They also test dictionary-type
 * bit flags and convert between boolean and the engine's 1/0 integers.
 */
package com.evnotec.inputmethod.business.inputdecode;

import android.content.Context;

import com.evnotec.inputmethod.business.inputdecode.entity.EngineConstants;
import com.evnotec.util.FileUtils;

import java.io.File;
import java.util.Arrays;

/** 引擎辅助程序 */
public class EngineUitils {
    /** bool值表示真 */
    public static final int TRUE = 1;
    /** bool值表示假 */
    public static final int FALSE = 0;

    /**
     * 检查词库
     * 
     * 检查输入法中词库,如果存在则检查大小是否匹配.不存在则拷贝.
     * 
     * @param context
     *            应用上下文
     * @param baseDir
     *            检查路径
     * @param fileNames
     *            拷贝词库文件
     * @param checkFileName
     *            需要检查的词库
     * @param calculatedFileSize
     *            计算词库大小
     * @return 词库路径
     */
    public static String checkAndCoyDict(Context context, String baseDir,
            String[] fileNames, String checkFileName, long calculatedFileSize) {
        // baseDir/fileName
        String targetPathName = baseDir + checkFileName;
        // baseDir is joined to the name with no separator in between, so it must end with one.
        File targetFile = new File(targetPathName);
        if (targetFile.exists()) {
            long fileSize = targetFile.length();
            // An existing file is kept only if its length equals calculatedFileSize. Any other
            // length, such as a partial copy, is deleted so the copying below does not build on
            // stale content.
            if (fileSize == calculatedFileSize) {
                return targetPathName;
            } else {
                // 删除已存在的词库文件
                targetFile.delete();
            }
        }

        // Arrays.binarySearch needs fileNames sorted in ascending order; with an unsorted array a
        // listed name can be missed.
        int pos = Arrays.binarySearch(fileNames, checkFileName);
        if (pos >= 0) {
            FileUtils.copySingleFileFromAssets(context, EngineConstants.ASSETS_DICT_DIR + File.separator + 
                    checkFileName, targetPathName, false); // 不续传
        } else {
            // With no whole file listed, pieces named name.cut0, name.cut1 and so on are copied in
            // index order, with the resume flag, until the first missing index. For example, with
            // cut0 and cut1 listed, both are copied and the search stops at cut2.
            checkFileName = checkFileName + EngineConstants.CUT_POSTFIX; // 检查切割包
            String cutFile = checkFileName + 0;
            int index = 0;
            pos = Arrays.binarySearch(fileNames, cutFile);
            while (pos >= 0) {
                FileUtils.copySingleFileFromAssets(context, EngineConstants.ASSETS_DICT_DIR + File.separator + 
                        cutFile, targetPathName, true); // 续传
                cutFile = checkFileName + (++index);
                pos = Arrays.binarySearch(fileNames, cutFile);
            }
        }
        // The path is returned even when neither the whole file nor cut0 was listed, in which case
        // nothing was copied.
        return targetPathName;
    }
    
    /**
     * 是否系统词库
     * @param classDictInfoType 词库类型
     * @return 是否系统词库
     */
    public static boolean isInSystemDicts(int classDictInfoType) {
        // True when any of the bits 0x100, 0x400 or 0x1000 is set. For example, 0x500 returns true
        // through 0x100, while 0x200 returns false.
        if ((classDictInfoType & 0x100) != 0) {
            return true;
        }
        
        if ((classDictInfoType & 0x400) != 0) {
            return true;
        }
        
        if ((classDictInfoType & 0x1000) != 0) {
            return true;
        }
        return false;
    }

    /**
     * 转换int型的boolean值（TRUE/FALSE）
     * @param bValue 输入的boolean值
     * @return int型的boolean值
     */
    public static final int getBooleanValue(boolean bValue) {
        return bValue ? EngineUitils.TRUE : EngineUitils.FALSE;
    }

    /**
     * 判断int型的boolean值是否为true
     * @param iValue 为0和非0模拟boolean值
     * @return 为true返回真
     */
    public static final boolean isValueTrue(int iValue) {
        // Any non-zero value such as 1, 2 or -1 is true; only 0 returns false.
        return iValue != EngineUitils.FALSE;
    }
}
