package com.evnotec.inputmethod.business.inputdecode;

/**
 * Handler that will be notified when decoder object uses it to communicate with
 * UI.
 * <p>
 * These caption and candidates are sent from engine, treated as the promotion
 * of the display text and words. As the display text box and candidates box in
 * keyboard, it is necessary for engine to exchange this kind of information
 * with UI.
 * </p>
 * <p>
 * Besides, when recognition result contains user-defined Chines phrases,
 * decoding module should send these phrases to the phrase-managing module for
 * the users' editing purpose.
 * </p>
 * 
 */
public interface OnInnerDecodeResultListener {
    /**
     * <p>
     * 处理文本信息，显示在输入显示框
     * </p>
     * <p>
     * 引擎发送显示框或候选框，作为显示框候选词的延伸，为了便于UI的处理，
     * 需要引擎与UI之间进行信息交换。引擎将这种信息叫做Caption和Candidates。 其中，Caption
     * 以字符串的形式传递，接收方进行拷贝即可。
     * 
     * @param type
     *            类型
     * @param text
     *            传递的文本信息
     * @param been_send
     *            是否已发送上屏
     */
    void onText(int type, String text, int been_send);

    /**
     * <p>
     * 处理候选词信息，显示在输入候选框
     * </p>
     * <p>
     * 引擎发送显示框或候选框，作为显示框候选词的延伸，为了便于UI的处理，
     * 需要引擎与UI之间进行信息交换。引擎将这种信息叫做Caption和Candidates。 其中，Candidates
     * 以数组的形式传递，接收方需要对该数组的数据进行拷贝的处理。
     * 
     * @param type
     *            类型
     * @param total_to_see
     *            候选词数量
     */
    void onResult(int type, int total_to_see);

    /**
     * 处理组合词信息
     * 
     * @param type
     *            发生变化的象限（区域）
     * @param after
     *            变化后的象限
     * @param been_send
     *            已发送象限
     * @param to_modify
     *            要修改象限
     */
    void onChoose(int type, int after, String selection, String spell,
            int been_send, boolean to_modify);

    /**
     * 处理删除命令
     * 
     * @param len
     *            删除长度
     * @param tag
     *            删除标志，为0、1、2、3
     *            [1]	[PRESS]
     *            [2]	[RELEASE]
     *            [3]	[REPEAT]
     *            [0]	[HANDLE]
     */
    void onDelete(int len, int tag);

    /**
     * 引擎错误码回调
     * 
     * @param errorId
     *            错误Id
     * @param isFull
     *            是否满
     */
    void onError(int errorId, int isFull);

    /**
     * 命令码回调
     * 
     * @param command
     *            命令码
     */
    void onCommand(int command);

    /**
     * 拼音转换
     * 
     * @param onePinyin
     *            拼音
     * @return 转换结果
     */
    String onPinyin(String onePinyin);

    /**
     * 联想词
     * 
     * @param spell
     *            联想字
     * @param isContact
     *            是否为联系人
     * @param isPriority
     *            是否为优先词
     * @return 是否有返回
     */
    boolean onPredict(String spell, boolean isContact, boolean isPriority);
    
    /**
     * 返回用户词
     * 
     * @param userWord
     *            用户词
     */
    void onUserword(String userWord);
}
