/*
 * Base for files read from a stream opened from app assets or the file system. Each loading
 * constructor opens the stream and passes it to the subclass's loadFile, which parses it and sets
 * mIsDamaged. mFormat, UTF-8 unless passed in, is the charset name used for decoding.
 */
package com.evnotec.inputmethod.newui.view.skin;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public abstract class BaseFile {
	public static final String FORMAT_UTF16 = "utf-16";
	public static final String FORMAT_UTF8 = "utf-8";
	
	protected boolean mIsDamaged = false;
	protected String mFormat = FORMAT_UTF8;
	
	public BaseFile() {
	}
	
	/**
	 * Returns null if the asset or file can't be opened, and loadFile then receives that null.
	 */
	protected InputStream getInputStream(Context mContext, String fileName, boolean isAsset) {
		InputStream is = null;
		if (isAsset) {
			try {
				is = mContext.getAssets().open(fileName);
			} catch (IOException e) {
			}
		} else {
			try {
				is = new FileInputStream(fileName);
			} catch (FileNotFoundException fnfe) {
			}
		}
		return is;
	}
	
	public boolean isDamaged() {
		return mIsDamaged;
	}

	public BaseFile(BaseFile fileBase) {
		if (fileBase != null && !fileBase.isDamaged()) {
			this.mIsDamaged = fileBase.mIsDamaged;
		}
	}

	/**
	 * loadFile runs before subclass field initializers, which would overwrite anything it stored
	 * in an initialized field.
	 */
	public BaseFile(Context context, String fileName, boolean isAsset) {
		InputStream is = getInputStream(context, fileName, isAsset);
		loadFile(is);
	}

	public BaseFile(InputStream is) {
		loadFile(is);
	}
	
	public BaseFile(InputStream is, String format) {
		mFormat = format;
		loadFile(is);
	}

	protected abstract void loadFile(InputStream is);
}
