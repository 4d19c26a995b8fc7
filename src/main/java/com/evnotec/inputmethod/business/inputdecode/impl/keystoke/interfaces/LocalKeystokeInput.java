package com.evnotec.inputmethod.business.inputdecode.impl.keystoke.interfaces;

import com.iflytek.inputmethod.business.inputdecode.impl.engine.EngineWord;
import com.iflytek.inputmethod.business.inputdecode.impl.keystoke.entity.ClassDictInfo;
import com.iflytek.inputmethod.business.inputdecode.impl.keystoke.entity.CustomPhrases;
import com.iflytek.inputmethod.business.inputdecode.impl.keystoke.entity.SmartResult;

import java.util.Collection;

/**
 * 定义本地智能接口
 *
 */
public interface LocalKeystokeInput {
    /**
     * 初始化智能引擎,成功以后,就可以使用智能模块提供的各种接口
     */
    void initialize();

    /**
     * 释放智能模块，并进行用户数据的顺序排列
     */
    void releaseSmartEngine();

    /**
     * 设置输入模式
     *
     * @param type 输入模式
     *             1 汉语拼音输入法
     *             2 简体汉语笔画输入法
     *             3 美式英语输入法
     *             5 英式英语输入法
     */
    boolean setInputMode(int type);

    /**
     * 设置一个字根拼音对照表
     *
     * @param ruleIdx 对照方式
     *                0 27键的字根拼音对照
     *                1 26键加数字(26个字母键加上数字键1~9)的字根拼音对照
     *                2 9键加数字(键序16对应数字1，键序17对应数字2......键序32对应数字9)的字根拼音对照
     *                3 9键加符号字符(键序16对应"`-=[]\'.;/"的字根拼音对照
     *                4 26键加上z前置加数字(z和键序18列对应)的字根拼音对照
     */
    void resetKeyProcessing(int ruleIdx);

    /**
     * 处理单个按键字符的输入
     *
     * @param key key
     * @return int 0 失败 1 没有候选词 2 有候选词
     */
    int processInputSingleKey(char key);

    /**
     * 处理按键输入
     *
     * @param ch   任意按键字符(这里a-z都对应在键序列中当前输入引擎视为正常的字符，为安码和双拼时，保存双拼方案对应我国的双拼对照表，如表中ui对应sh等)
     * @param keys 字符串类型的键序列（一般w,^,$,z之类的保留不使用）
     * @return 0 失败 1 没有候选词 2 有候选词
     */
    int processInputKey(char ch, String keys);

    /**
     * 获取候选字个数
     *
     * @param flag true 表示不考虑符号键对应的出现在候选词中
     */
    int getCandidateWordsCount(boolean flag);

    /**
     * 获取领航词(拆开方式的键序列)个数。
     */
    int getCombinationKeysCount();

    /**
     * 获取当前的字根拼音键序,返回char数组格式
     */
    char[] getDecodedKeys();

    /**
     * 获取当前的领航词
     */
    String getCombinationString(int index);

    /**
     * 获取指定索引的领航词，一般单独使用不太合理，需要配合setChoosePostion函数一起使用
     *
     * @param index 指定领航词的索引
     */
    String getCombinationKeys(int index);

    /**
     * 根据顺序索引获取候选字，需要先用setChoosePostion函数来设置候选字
     *
     * @param index 候选字索引
     */
    SmartResult getCandidateWordByIndex(int index);

    /**
     * 设置需要获取的候选字索引，一般搭配getCandidateWordByIndex函数使用
     *
     * @param index 候选字索引
     */
    void setChoosePostion(int index);

    /**
     * 把一段字符串中包含的所有这些字符逐个按照键输入
     *
     * @param keyCode 字符
     * @param len     长度
     */
    boolean addUserCodeToEngine(char[] keyCode, int len);

    /**
     * 智能内部更新用户词库
     *
     * @param word 词
     * @param pos  加词所在词库
     */
    boolean addUserWordToEngine(char[] word, int pos);

    /**
     * 根据分组查询本地用户词库得到词条个数
     *
     * @param dictPos 顺序定义如下
     *                0 更新该词条的用户词库
     *                1 最后一次使用该词条的用户词库
     *                2 查询所有用户词库
     *                3 查询系统词库
     */
    int getUserWordsCount(int dictPos);

    /**
     * 获取本地用户码表中的词对应的字和编码
     *
     * @param index 索引值
     */
    EngineWord getUserWord(int index);

    /**
     * 获取用户码表中指定词的结果串
     *
     * @param offset       偏移位置
     * @param wordsPerPage 每页字数
     */
    String getUserWord(int offset, int wordsPerPage);

    /**
     * 根据用户要求删除用户暂存词库的内容
     * 最近所有
     * 指定词库所有
     * 指定词
     */
    boolean deleteUserWords(int type);

    /**
     * 删除用户暂存词库的内容
     *
     * @param pCode         拼音
     * @param isRevertDelow 删除词频为1的词
     */
    boolean deleteUserWord(char[] pCode, boolean isRevertDelow);

    /**
     * 把用户暂存词库内容保存到硬盘
     */
    void saveUserWordsToDictionary();

    int importUserWords(String file, int pos);

    boolean saveUserWords(String full, int flag);

    /**
     * 加载自定义词库
     *
     * @return 0 失败;1 常用;2 创建
     */
    int loadCustomPhrases(String fullName, int insertPos, boolean sendToEngine);

    /**
     * 保存自定义词条到用户磁盘文件，词语词频是1
     */
    boolean saveCustomPhrases();

    /**
     * 另行保存自定义词条到用户磁盘文件
     *
     * @param fullName 另存文件名
     * @param pos      0-所有;1-常用(没就没有)
     */
    boolean saveCustomPhrases(String fullName, int pos);

    /**
     * 返回自定义输入对象个数
     */
    int getCustomPhraseCount();

    /**
     * 获取自定义输入对象
     */
    CustomPhrases getCustomPhrase(int index);

    /**
     * 设置自定义输入类别所在位置
     *
     * @param type 0-新创建;1-常用(没有就没有);其他为无效
     */
    boolean setCustomPhrasesPos(int type);

    /**
     * Takes the same int form that KeystokeCallback.getFuzzyRules returns.
     */
    void setFuzzyRules(int rules);

    /**
     * Return codes in this interface differ from method to method. processInputKey uses 0 for
     * failure, 1 for no candidates and 2 for candidates. setSmartStrokeFilter uses 0 for
     * candidates and 1 for none. queryWordInfo counts matches as 0, 1 or 2. Check each method's
     * own doc before you compare a result with a constant.
     */
    int setSmartFilterStep(int step, int num);

    boolean addCustomPhrase(char[] keyString, char[] phrase, int phrasePos);

    boolean deleteCustomPhrase(char[] keyString, char[] phrase);

    String convertPinyin(char[] keyCode);

    String convertChinese(char[] keyCode, int dictIdx);

    /**
     * 根据候选词表中某个字进行过滤, 在用户选择正向确认候选字的时候导入
     *
     * @param step 候选字所在候选词表中的位置(从零开始)
     * @return 0 有候选词; 1 没有候选词
     */
    int setSmartStrokeFilter(int step);

    /**
     * 智能内部更新用户词库
     *
     * @param fullName 带全路径的词典名
     */
    boolean saveUserWordsToDictionary(String fullName);

    /**
     * 根据5位ASCI编码查询词的信息
     *
     * @param keySequence      键序列
     * @param isAbsoluteTarget 是否绝对匹配
     * @param isCodeSearch     标识是编码匹配还是词义匹配，用于对码表添加词语的时候判别
     * @return 标识 0 没找到 1 找到一个词 2 找到多个词
     */
    int queryWordInfo(char[] keySequence, boolean isAbsoluteTarget, boolean isCodeSearch);

    int getPredictWordsCount(char[] word, boolean isAddMode);

    void setCodeConvertType(int type);

    ClassDictInfo getClassDictInfo(String fullName, boolean showAll);

    /**
     * 加载一般匹配其余的词类,一般都是词频为0的词，按照系统词库编码顺序排列
     */
    boolean loadHotDictionary();

    /**
     * KeystokeCommon.loadClassDict has the same shape but names this boolean overWriteShortWord.
     */
    ClassDictInfo loadClassDict(String fullName, boolean isProtectFrequency);

    Collection<ClassDictInfo> getLoadedClassDictList();

    boolean unloadClassDict(String fullName);

    /**
     * The save without arguments returns void, so no success flag comes back from it. Only the
     * String overload of saveUserWordsToDictionary reports a boolean.
     */
    boolean loadUserDictionary();

    int getMoreCandidateWords();
}
