package com.netease.httpmodule.http.entity;

/**
 * Pairs RecoverData with a user id. userId is boxed, so it stays null rather than 0 when unset.
 */
public class ImeDict {

    private RecoverData content;
    private Integer userId;

    /**
     * @return The content
     */
    public RecoverData getContent() {
        return content;
    }

    /**
     * @return The userId
     */
    public Integer getUserId() {
        return userId;
    }

    /**
     * @param content
     *            The content
     */
    public void setContent(RecoverData content) {
        this.content = content;
    }

    /**
     * @param userId
     *            The userId
     */
    public void setUserId(Integer userId) {
        this.userId = userId;
    }

}
