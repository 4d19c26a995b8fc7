/*
 * Declares the Java side of a JNI binding: each method is a static native with no Java body, and
 * the static initializer loads the library that supplies them. This class holds no state, so any
 * state or required call order is kept on the native side. Methods prefixed nativeSmart take keys,
 * codes, dictionaries and phrases, while those prefixed nativeHcr take point coordinates and
 * writing-area values. Results come back as primitives, char arrays, Strings or the entity objects
 * SmartResult, ClassDictInfo, CustomPhrases and EngineWord.
 */
package com.iflytek.inputmethod.business.inputdecode.impl.engine;

import com.iflytek.inputmethod.business.inputdecode.impl.keystoke.entity.ClassDictInfo;
import com.iflytek.inputmethod.business.inputdecode.impl.keystoke.entity.CustomPhrases;
import com.iflytek.inputmethod.business.inputdecode.impl.keystoke.entity.SmartResult;

import java.io.FileDescriptor;

public class LocalEngine
{
    private static final String TAG = "LocalEngine";
    /**
     * Runs once at class initialization, which comes before the first call to any static method
     * here, so loading happens before any native method can be reached.
     */
    static
    {
        // Catching UnsatisfiedLinkError lets class initialization finish even when the library is
        // missing or fails to load; each native method then throws UnsatisfiedLinkError only when
        // it is actually called, instead of the class failing at first use.
        try
        {
             // loadLibrary takes the bare name and maps it to the platform file name, lib<name>.so
             // on Android and Linux, within the native library search path.
             System.loadLibrary("smartaiwrite-jni-v12");
        }
        catch (UnsatisfiedLinkError e)
        {
            // native library unavailable; calls will fail later
        }
    }
    /**
     * The JVM binds each native method either to a function registered through RegisterNatives or
     * to an exported symbol built from the package, class and method name, with parameter types
     * appended for overloads such as the two nativeSmartGetUserWord methods; renaming, moving or
     * re-typing a method breaks that link, and the break surfaces as UnsatisfiedLinkError on call.
     */
    public static native boolean nativeSmartInitEngine();
    public static native void nativeSmartReleaseEngine();
    public static native void nativeSmartBeginKeyProcessingSession(int type);
    /**
     * pos is passed as an array reference, so the native side can write values back into it, which
     * the scalar input and key parameters cannot carry back to the caller.
     */
    public static native int nativeSmartProcessInputKeys(String input,
            int[] pos, char key);
    public static native char[] nativeSmartGetParsedKeys();
    public static native char[] nativeSmartGetCombinationKeys(int pos);
    public static native int nativeSmartGetCombinationKeysCount();
    public static native char[] nativeSmartGetEmitKeys(int pos);
    public static native SmartResult nativeSmartGetEmitStrings(int pos);
    public static native int nativeSmartGetWordAssociation(char[] code,
            boolean callPredict);
    public static native int nativeSmartGetOutputStringCount(boolean predict);
    public static native int nativeSmartGetMoreOutputStringCount();
    public static native EngineWord nativeSmartGetUserWord(int pos);
    public static native char[] nativeSmartGetUserWord(int type, int pos);
    public static native int nativeSmartGetUserWordsCount(int type);

    public static native boolean nativeSmartLoadMainDict(String path);

    public static native boolean nativeSmartLoadMoreDict(String path);

    public static native boolean nativeSmartLoadAuxiDict(String path);
    public static native boolean nativeSmartLoadHotDict(String path);

    /**
     * The descriptor loaders pair a FileDescriptor with a long offset and count, the shape of a
     * region inside an already-open file, so data can be read from part of a larger file rather
     * than from a standalone path as the String overloads do.
     */
    public static native boolean nativeSmartLoadMapping(FileDescriptor fd,
            long offset, long count);
    public static native boolean nativeSmartLoadSymbols(FileDescriptor fd,
            long offset, long count);
    public static native int nativeSmartLoadCustomDict(String path,
            int limit_num, boolean encodeK);
    public static native boolean nativeSmartLoadUserDict(String path);
    public static native boolean nativeSmartSaveUserWords(String path,
            int type);
    public static native boolean nativeSmartSetLogFile(String path);
    public static native boolean nativeSmartLoadMainDict(
            FileDescriptor fd, long offset, long count);
    public static native boolean nativeSmartLoadMoreDict(
            FileDescriptor fd, long offset, long count);
    public static native boolean nativeSmartLoadAuxiDict(
            FileDescriptor fd, long offset, long count);
    public static native ClassDictInfo nativeSmartLoadClassDict(String fullPath, boolean inAssets);
    public static native boolean nativeSmartDetachClassDict(String fullPath);
    public static native boolean nativeSmartAddUserWord(char[] word, int len);

    public static native boolean nativeSmartAddUserCode(char[] code, int len);

    public static native boolean nativeSmartDelCustomPhrase(char[] code,
            char[] word);
    public static native boolean nativeSmartAddCustomPhrase(char[] code,
            char[] word, int type);
    public static native boolean nativeSmartSetCustomPhrasesPos(int pos);
    public static native boolean nativeSmartDeleteUserWords(int limit_num);
    public static native boolean nativeSmartDeleteUserWord(char[] word,
            boolean del_auxi_word_permanent);
    public static native boolean nativeSmartSaveCustomPhrases(String path,
            int limit_num);
    public static native boolean nativeSmartImportUserDirs(String filename);
    public static native int nativeSmartImportUserDirs(String filename,
            int limit_num);
    public static native int nativeSmartGetCustomPhraseCnt();
    public static native CustomPhrases nativeSmartGetCustomPhrase(int offset);
    public static native void nativeSmartSetInputMethod(int limit_num, int style);
    public static native void nativeSmartSetCodeConvertType(int limit_num);
    public static native int nativeSmartSetFilterStep(int num, int stroke);
    public static native int nativeSmartLoadInternalCustomDict(FileDescriptor fd,
            long offset, long count, int limit_num, boolean encodeK);
    public static native ClassDictInfo nativeSmartLoadInternalClsDict(FileDescriptor fd, long offset,
            long count, boolean inAssets);
    public static native int nativeSmartQueryWordInfo(char[] word, boolean type, boolean noCheckLongStroke);
    public static native void nativeSmartSetFuzzyPinyinRules(int num);

    public static native String nativeSmartToVisibleString(char[] code);
    public static native String nativeSmartUnicodeToPinyin(char[] code);
    public static native String nativeSmartUtilChineseConvert(char[] str, int type);

    public static native int nativeSmartStrokeFilter(int pos);
    public static native int nativeSmartSetReservedStates(int info);

    public static native int nativeHcrInit(String library, short flag);
    
    public static native int nativeHcrInit(FileDescriptor fd, long offset, long count, short flag);
    
    public static native int nativeHcrInitRealTimeRecog();
    public static native int nativeHcrSetParam(int type, int pos);
    /**
     * nativeHcrProcessPoints and nativeHcrRecognize pass x and y values as two separate int arrays
     * with no length argument, unlike nativeHcrStmLearnChar, which adds a short length alongside
     * its two coordinate arrays.
     */
    public static native int nativeHcrProcessPoints(int[] pos_x, int [] pos_y );
    public static native int nativeHcrGetStrokeBound(int[] pos);
    public static native int nativeHcrGetRecogResult(short[] pos);
    public static native int nativeHcrUpdateRecogResult(int pos);
    public static native int nativeHcrSetWritingArea(int left, int top, int right, int bottom);
    public static native int nativeHcrStmLearnChar(int[] pos_x, int[] pos_y, short length);
    public static native int nativeHcrStmUpdate(int option);
    public static native int nativeHcrInitHCRAdapt(String library);
    public static native int nativeHcrSaveHCRUDict(String filename );
    public static native int nativeHcrRecognize(int[] pos_x, int [] pos_y, short[] shorts);
    public static native int nativeHcrExitRealTimeRecog();
    public static native int nativeHcrExit();
    public static native int nativeHcrGetParam(int option);
}
