package com.evnotec.inputmethod.process.interfaces;

import com.iflytek.inputmethod.business.inputdecode.impl.keystoke.entity.ComposingText;
import com.evnotec.inputmethod.business.inputdecode.CandidateLongPressHandleStatus;
import com.evnotec.inputmethod.business.inputdecode.interfaces.SmartDecode;
import com.evnotec.inputmethod.newui.control.interfaces.InputModeManager;
import com.evnotec.inputmethod.newui.control.interfaces.OnContentChangeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 输入引擎的协助助手
 *
 */
public interface DecodeHelper extends ComposingText {
    
    /**
     * 重置
     */
    public abstract void reset();
    /**
     * 
     * inputText()方法告诉输入管理器用户刚刚输入了txt, 并且已经确认了编辑框中多于start的串已经确认.
     * 
     * @param txt
     *            用户输入文本
     * @param editStart
     *            用户输入文本的起始偏移位置(相对于输入框中总字符串而言的偏移量)
     * @param editEnd
     *            用户输入文本的结束偏移位置
     */
    abstract void inputText(String txt, int editStart, int editEnd);
    /**
     * 向编辑框中输入一段固定字符
     */
    abstract void commitFixedText();
    /**
     * 向编辑框中输入一段候选的内容.
     * 
     * @param index 候选词下标
     * @return 选中的候选词
     */
    abstract String chooseCandidateWord(int index);
    /**
     * 获取候选词的内容
     * @param candidateIndex
     * @return
     */
    abstract String getCandidateWordContent(int candidateIndex);
    /**
     * 获取候选词的数量
     * @return
     */
    abstract int getCandidateWordCount();
    /**
     * 判断是否还有更多候选词
     * @param index
     * @return
     */
    abstract boolean checkHasMoreCandidateWord(int index);
    /**
     * 获取候选词的类型
     * @param candidateIndex
     * @return
     */
    abstract int getCandidateWordType(int candidateIndex);
    /**
     * 获取候选词库的状态
     * @return
     */
    abstract int getCandidateState();
    /**
     * 取消候选词
     * @param isConstainsLast20 boolean true 20个最近输入的候选词都取消， false组词清0，不影响20个用户最新词汇
     */
    abstract void cancelCandidateSelected(boolean isConstainsLast20);
    /**
     * 点击组词区候选字
     * @param candidateIndex
     */
    abstract String chooseCombinationWord(int candidateIndex);
    /**
     * 获取组词区字的数量
     * @return int
     */
    abstract int getCombinationWordCount();
    /**
     * 获取组词区指定下标的内容
     * @param index
     * @return
     */
    abstract String getCombinationWord(int index);
    /**
     * 获得组字区被选中的下标
     * @return
     */
    abstract int getCombinationSelectPos();
    /**
     * 设置输入模式管理器
     * @param inputModeManager
     */
    public abstract void setInputModeManager(InputModeManager inputModeManager);
    /**
     * 添加输入音节
     * @return boolean 此次添加是否成功
     */
    abstract boolean addSpell(char key, String film);
    /**
     * 输入音节是否为空
     * @return boolean
     */
    @Override
    boolean isSpellEmpty();
    /**
     * 将digitKey的内容添加进入
     * @return boolean 此次添加是否成功
     */
    abstract boolean resetPinyinToDigit();
    /**
     * 将拼音音节切换到数字模式
     * @return boolean 此次切换是否成功
     */
    abstract boolean switchPinyinToDigit();
    /**
     * 取消删除键，根据输入的内容
     * @param length
     */
    abstract int delete(int length);
    
    /**
     * Interface members are implicitly public and abstract, so the explicit modifiers here and the
     * bare declarations elsewhere in this interface carry the same contract, and every
     * implementation must supply all of them.
     */
    public abstract void resetPinyinChoice();
    /**
     * 重新解码
     * @return
     */
    abstract boolean decodeAnew();
    
    /**
     * This has the same signature as isCandidateListEmpty in IImeService and KeyProcessor. A class
     * implementing more than one of these interfaces satisfies them all with one method, so that
     * method must serve every caller.
     */
    abstract boolean isCandidateListEmpty();
    /**
     * 设置composing游标位置
     * @param index
     */
    abstract void setComposingCursorIndex(int index);
    /**
     * 是否需要关闭前输入功能
     * @return
     */
    abstract boolean isEnglishPreinputTextSupport();
    /**
     * 设置智能引擎
     * @param decode SmartDecode
     */
    public abstract void setSmartDecode(SmartDecode decode);
    /***
     * 设置智能筛词
     * @param strokeCount int
     */
    public abstract void setSmartStrokeFilter(int strokeCount);
    /***
     * 获得联系人姓名的选词
     * @return
     */
    public abstract String getContactNamePredict();

    /**
     * This has the same signature as setOnEngineResultChangeListener in KeyProcessor. A class
     * implementing both interfaces fulfils both with a single method.
     */
    void setOnEngineResultChangeListener(OnContentChangeListener engineResultChangeListener);
    /**
     * 设置候选页的选中位置，并同步onselectOnpageContent
     * @param pos int页内位置下标
     * @param isForward
     */
    abstract void setCandidateSelectedPos(int pos, boolean isForward);
    /**
     * 设置当前候选页的结束词条下标，超出该下标删除后，要加载下一候选页
     * @param endlPos int页内位置下标
     * @param endPPos int页下标
     */
    abstract void setCandidatePageEnd(int endlPos, int endPPos);
    /***
     * 设置长按状态
     * @param longPressPos 长按的候选词坐标
     * @param videoChooseWord 如果被选过就不要过多录熟读   
     * @return
     */
    CandidateLongPressHandleStatus getLongPressHandlStatus(int longPressPos, String videoChooseWord);
    /***
     * 处理长按后的用户词流程
     * @param operate 对应操作。1=隔号；2=取消隔号；3=隐藏
     * @param curChoiseForUserDicWord 长按后选中的候选词
     * @param status 长按状态信息
     */
    void manageUserWord(int operate, String curChoiseForUserDicWord, CandidateLongPressHandleStatus status);
    /***
     * 模拟候选列表
     * @param wordlist
     */
    abstract void setCandidateList(List<String> wordlist);
    /**
     * 设置是否为模拟输入
     * @param isAudioInput
     */
    abstract void setSimulate(boolean isAudioInput);
    /**
     * 设置语音候选词
     * @param list
     */
    abstract void setSpeechCandidateList(ArrayList<String> list);
    
}
