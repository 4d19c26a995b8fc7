/*
 * Carries the metadata of one class dictionary: descriptive strings, path, size, a version and a
 * packed state int. setState stores the state raw, and the is* predicates decode it on demand,
 * reading bits 0–3 as load status and bits 4–7 as source. The predicates build on one another:
 * isLoaded and isInvalidDict both call isLocalDict. trimFields strips whitespace from string
 * fields, and toString joins a subset of them. LocalEngine's class-dictionary loaders return this
 * type.
 */
package com.iflytek.inputmethod.business.inputdecode.impl.keystoke.entity;

public class ClassDictInfo
{

    public ClassDictInfo()
    {
    };

    /**
     * Sets only the path and asset flag; the rest stay null or zero, and with mState 0 the
     * dictionary reads as local (0 & 0xf0 is 0), not loaded (0 & 0x0f is not 1) and not invalid
     * until setState is called.
     */
    public ClassDictInfo(String mDictPath, boolean inAssets)
    {
        this.mDictPath = mDictPath;
        this.mInAssets = inAssets;
    }

    private String mDictAuthor; // 词库作者

    /**
     * 低4位为加载状态（1: 已加载），高4位为来源（0: 本地，0x20: 网络）
     */
    private int mState;

    private String mDictCategory; // 词库体裁

    private String mDictDescription; // 文件描述

    private String mDictExamples; // 示例

    private String mDictId; // 词库id

    private String mDictName; // 词库名称

    private String mDictPath; // 文件路径

    private int mDictSize; // 文件大小

    private String mDictUpdateTime; // 版本日期

    /**
     * Holds only the low 28 bits because setDictVersion masks its argument, so getDictVersion
     * never returns a negative value.
     */
    private int mDictVersion;

    private String mKeys;
    private boolean mInAssets;

    public String getDictAuthor()
    {
        return mDictAuthor;
    }

    public String getDictCategory()
    {
        return mDictCategory;
    }

    public String getDictDescription()
    {
        return mDictDescription;
    }

    public String getDictExamples()
    {
        return mDictExamples;
    }

    public String getDictId()
    {
        return mDictId;
    }

    public String getDictName()
    {
        return mDictName;
    }

    public String getDictPath()
    {
        return mDictPath;
    }

    public int getDictSize()
    {
        return mDictSize;
    }

    public String getDictUpdateTime()
    {
        return mDictUpdateTime;
    }

    public int getDictVersion()
    {
        return mDictVersion;
    }

    public String getKeys()
    {
        return mKeys;
    }

    public int getState()
    {
        return mState;
    }

    public boolean isInAssets()
    {
        return mInAssets;
    }

    /**
     * Invalid means the source nibble is neither 0x00 nor 0x20; for example mState 0x31 masks to
     * 0x30, which matches neither, so this returns true.
     */
    public boolean isInvalidDict()
    {
        return !isNetWorkDict() && !isLocalDict();
    }

    /**
     * Needs a local source and a status nibble of exactly 1: 0x01 is loaded, 0x03 is not, and 0x21
     * is not because its source is network even though its status is 1.
     */
    public boolean isLoaded()
    {
        return isLocalDict() && (mState & 0x0f) == 1;
    }

    public boolean isLocalDict()
    {
        // Only bits 4–7 are tested and higher bits are ignored, so 0x100 masks to 0 and counts as
        // local.
        return (mState & 0xf0) == 0;
    }

    public boolean isNetWorkDict()
    {
        return (mState & 0xf0) == 0x20;
    }

    public void setDictAuthor(String mDictAuthor)
    {
        this.mDictAuthor = mDictAuthor;
    }

    public void setDictCategory(String mDictCategory)
    {
        this.mDictCategory = mDictCategory;
    }

    public void setDictDescription(String mDictDescription)
    {
        this.mDictDescription = mDictDescription;
    }

    public void setDictExamples(String mDictExamples)
    {
        this.mDictExamples = mDictExamples;
    }

    public void setDictId(String mDictId)
    {
        this.mDictId = mDictId;
    }

    public void setDictName(String mDictName)
    {
        this.mDictName = mDictName;
    }

    public void setDictPath(String mDictPath)
    {
        this.mDictPath = mDictPath;
    }

    public void setDictSize(int mDictSize)
    {
        this.mDictSize = mDictSize;
    }

    public void setDictUpdateTime(String mDictUpdateTime)
    {
        this.mDictUpdateTime = mDictUpdateTime;
    }

    /**
     * The 0x0fffffff mask clears the top four bits, giving 0 to 268435455; for example 0xF0000005
     * is stored as 5.
     */
    public void setDictVersion(int version)
    {
        this.mDictVersion = version & 0x0fffffff;
    }

    public void setInAssets(boolean inAssets)
    {
        this.mInAssets = inAssets;
    }

    public void setKeys(String mKeys)
    {
        this.mKeys = mKeys;
    }

    public void setState(int mState)
    {
        this.mState = mState;
    }

    @Override
	public String toString()
    {
        // Null fields print as the text null, and path, update time, keys, state and the asset
        // flag are left out of the result.
        StringBuffer sb = new StringBuffer();
        sb.append(mDictId).append(",").append(mDictName).append(",").append(mDictAuthor).append(",")
                .append(mDictCategory).append(",").append(mDictDescription).append(",").append(mDictExamples)
                .append(",").append(mDictSize).append(",").append(mDictVersion);
        return sb.toString();
    }

    /**
     * Trims in place and skips null fields; mDictPath is not trimmed, so a path keeps any
     * surrounding spaces.
     */
    public void trimFields()
    {
        if (mDictId != null)
        {
            mDictId = mDictId.trim();
        }
        if (mDictUpdateTime != null)
        {
            mDictUpdateTime = mDictUpdateTime.trim();
        }
        if (mDictAuthor != null)
        {
            mDictAuthor = mDictAuthor.trim();
        }
        if (mDictName != null)
        {
            mDictName = mDictName.trim();
        }
        if (mDictCategory != null)
        {
            mDictCategory = mDictCategory.trim();
        }
        if (mDictDescription != null)
        {
            mDictDescription = mDictDescription.trim();
        }
        if (mDictExamples != null)
        {
            mDictExamples = mDictExamples.trim();
        }
        if (mKeys != null)
        {
            mKeys = mKeys.trim();
        }

    }

}
