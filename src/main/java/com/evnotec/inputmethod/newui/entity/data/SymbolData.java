/*
 * Holds one symbol list entry: a tag name, a display name, an output code, a type byte and an
 * ordered list of ParsedSymbol items. Each item splits a raw string such as "()\-1" into the text
 * to insert and a cursor offset that follows a trailing backslash. The list is filled from
 * comma-joined raw text through setContentString or setRawContent, and written back with
 * getContentString. inputSymbol uses the same list as a newest-first history: it moves a repeated
 * symbol to the front and trims the list to a size limit.
 */
package com.evnotec.inputmethod.newui.entity.data;

import com.evnotec.inputmethod.newui.view.skin.SkinUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 符号列表项
 * 
 */
public class SymbolData {

    /**
     * 内容解析后的符号以及光标偏移结构
     * 
     */
    public static class ParsedSymbol {
        /**
         * 解析前的原始字符串
         */
        private String rawStr = null;
        /**
         * 解析后的符号
         */
        private String parsedSymbol = null;
        /**
         * 光标偏移
         */
        private int cursorOffset = 0;

        public ParsedSymbol() {

        }

        /**
         * Parses the raw string at once, so rawStr is kept and getRawStr returns it unchanged.
         */
        public ParsedSymbol(String rawStr) {
            parseSymbol(rawStr);
        }

        /**
         * Leaves rawStr null, so getRawStr rebuilds the raw form from the symbol and the offset.
         */
        public ParsedSymbol(String parseSymbol, int cursorOffset) {
            this.parsedSymbol = parseSymbol;
            this.cursorOffset = cursorOffset;
        }

        /**
         * 获取符号的光标偏移
         * 
         * @return 偏移
         */
        public int getCursorOffset() {
            return cursorOffset;
        }

        /**
         * 获取解析后的符号
         * 
         * @return 解析后的符号
         */
        public String getParsedSymbol() {
            return parsedSymbol;
        }

        /**
         * 获取原始字符串
         * 
         * @return 原始字符串
         */
        public String getRawStr() {
            // A parsed raw string is returned as it was. Otherwise the raw form is rebuilt: symbol
            // "()" with offset -1 gives "()\-1", offset 2 gives "()\2" without a plus sign, and
            // offset 0 adds no suffix.
            if (rawStr != null) {
                return rawStr;
            }
            if (cursorOffset != 0) {
                String str = "\\" + String.valueOf(cursorOffset);
                return parsedSymbol + str;
            } else {
                return parsedSymbol;
            }
        }

        /**
         * 从原始字符串解析出符号及光标偏移
         * 
         * @param raw 原始字符串
         */
        public void parseSymbol(String raw) {
            rawStr = raw;
            // The whole string is kept as the symbol with offset 0 when it is null, has no
            // backslash, or does not end in a backslash followed by an optional sign and digits.
            if (rawStr == null || rawStr.lastIndexOf("\\") == -1 || !offsetPattern.matcher(rawStr).matches()) {
                parsedSymbol = rawStr;
                cursorOffset = 0;
            } else {
                // The last backslash separates the symbol from the offset, so "a\b\+3" yields
                // symbol "a\b" and offset 3.
                int index = rawStr.lastIndexOf("\\"); // end_index
                parsedSymbol = rawStr.substring(0, index);
                String offsetStr = rawStr.substring(index + 1, rawStr.length());
                int intOffset = 0;
                try {
                    // The plus sign is stripped before parsing. A digit run too large for an int
                    // throws here, which leaves the offset at 0 while the symbol has already been
                    // cut.
                    intOffset = Integer.valueOf(offsetStr.replace("+", ""));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                cursorOffset = intOffset;
            }
        }

    }

    /**
     * 解析offset的正则表达式
     */
    private static Pattern offsetPattern = Pattern.compile("(.*)\\\\(-|\\+?)[0-9]\\d*$");

    /*
     * 标签名称
     */
    private String tagName;

    /*
     * 显示符号
     */
    private String name;

    /*
     * 输出符号
     */
    private String code;

    /**
     * 符号内容解析后的数据结构
     */
    protected List<ParsedSymbol> mParsedSymbols;

    /**
     * 符号类型
     */
    private byte symbolType;

    public String getCode() {
        return code;
    }

    /**
     * 获得符号内容
     * 
     * @return 解析后的符号列表
     */
    public List<ParsedSymbol> getContent() {
        // Returns the internal list itself, so a caller that changes it changes this entry. It is
        // null until content is set.
        return mParsedSymbols;
    }

    /**
     * 拼接符号内容string
     * 
     * @return 以逗号拼接的符号内容
     */
    public String getContentString() {
        // Works on the rebuilt raw strings, so offsets are kept in the joined text. An empty or
        // absent list gives "".
        ArrayList<String> list = getRawContent();
        if (list == null || list.size() <= 0) {
            return "";
        }
        String[] contents = new String[list.size()];
        list.toArray(contents);
        return SkinUtils.compose(contents, ',');
    }

    public String getName() {
        return name;
    }

    /**
     * Always returns a new list, one raw string per item in list order, and empty when there are
     * no symbols.
     */
    public ArrayList<String> getRawContent() {
        ArrayList<String> list = new ArrayList<String>();
        if (mParsedSymbols == null || mParsedSymbols.size() == 0) {
            return list;
        }
        for (ParsedSymbol str : mParsedSymbols) {
            list.add(str.getRawStr());
        }
        return list;
    }

    public byte getSymbolType() {
        return symbolType;
    }

    /**
     * @return 标签名称
     */
    public String getTagName() {
        return tagName;
    }

    /**
     * 输入一个符号
     * 
     * @param symbol 输入的符号
     * @param maxHisSize 最大历史数量
     * @return 是否已加入
     */
    public boolean inputSymbol(ParsedSymbol symbol, int maxHisSize) {
        // A symbol with no parsed text is rejected and the history is left untouched.
        if (symbol == null || symbol.getParsedSymbol() == null) {
            return false;
        }

        if (mParsedSymbols != null) {
            // Only the first entry with equal text is removed. The comparison uses the parsed text
            // and ignores the offset, so the newly added offset replaces the old one.
            for (int i = 0; i < mParsedSymbols.size(); i++) {
                String content = mParsedSymbols.get(i).getParsedSymbol();
                if (content != null && content.equals(symbol.getParsedSymbol())) {
                    mParsedSymbols.remove(i);
                    break;
                }
            }
        } else {
            mParsedSymbols = new ArrayList<ParsedSymbol>();
        }
        // The symbol goes to index 0, then everything from index maxHisSize on is dropped. For
        // example, with limit 3 and [a,b,c], input d gives [d,a,b]. A limit of 0 empties the list,
        // and a negative limit makes subList throw.
        mParsedSymbols.add(0, symbol);
        int size = mParsedSymbols.size();
        if (size > maxHisSize) {
            mParsedSymbols.subList(maxHisSize, size).clear();
        }
        return true;
    }

    public void setCode(String outPutStr) {
        this.code = outPutStr;
    }

    public void setContent(List<ParsedSymbol> content) {
        this.mParsedSymbols = content;
    }

    public void setContentString(String content) {

        // The text is split on commas by SkinUtils and each part is parsed through setRawContent.
        String[] resultList = SkinUtils.splitString(content, ',');
        ArrayList<String> newList = new ArrayList<String>();
        if (resultList != null && resultList.length > 0) {
            for (String result : resultList) {
                newList.add(result);
            }
        }

        setRawContent(newList);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRawContent(ArrayList<String> content) {
        // An existing list is cleared in place, so a list handed in through setContent is emptied
        // as well. Null or empty input leaves an empty list rather than null.
        if (mParsedSymbols == null) {
            mParsedSymbols = new ArrayList<ParsedSymbol>();
        } else {
            mParsedSymbols.clear();
        }

        if (content == null || content.size() == 0) {
            return;
        }
        for (String str : content) {
            ParsedSymbol symbol = new ParsedSymbol(str);
            mParsedSymbols.add(symbol);
        }
    }

    public void setSymbolType(byte symbolType) {
        this.symbolType = symbolType;
    }

    /**
     * @param tagName 标签名称
     */
    public void setTagName(String tagName) {
        this.tagName = tagName;
    }
}
