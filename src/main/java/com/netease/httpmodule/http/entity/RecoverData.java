/*
 * A plain data holder that pairs a dictionary JSON string with a list of TextReplaceBean entries,
 * through getters and setters that do no validation.
 */
package com.netease.httpmodule.http.entity;

import com.evnotec.util.TextReplaceBean;

import java.util.List;

public class RecoverData {

    private String dicrJsonContent;
    /**
     * The setter stores the caller's list reference and the getter returns that same reference, so
     * any change to the list is shared.
     */
    private List<TextReplaceBean> textReplaceContent;

    /**
     * @return The dicrJsonContent
     */
    public String getDicrJsonContent() {
        return dicrJsonContent;
    }

    /**
     * @return The textReplaceContent
     */
    public List<TextReplaceBean> getTextReplaceContent() {
        return textReplaceContent;
    }

    /**
     * @param dicrJsonContent
     *            The dicrJsonContent
     */
    public void setDicrJsonContent(String dicrJsonContent) {
        this.dicrJsonContent = dicrJsonContent;
    }

    /**
     * @param textReplaceContent
     *            The textReplaceContent
     */
    public void setTextReplaceContent(List<TextReplaceBean> textReplaceContent) {
        this.textReplaceContent = textReplaceContent;
    }

}
