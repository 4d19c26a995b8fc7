/*
 * Locates dictionary files in a folder on external storage and reads a text file into one flat
 * list of comma-separated values, showing a toast when the path is a directory.
 */
package com.evnotec.util;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TxtTool {
	
	//词库路径
	public static final String DICT_PATH = Environment.getExternalStorageDirectory().getPath() +
            File.separator + "示例dict";
	
	//判断路径是否存在
	public static boolean isDirectory(String dictName) {
		// dictName is joined straight onto DICT_PATH, so it needs its own leading separator; only
		// existence is checked.
		File file = new File(DICT_PATH+dictName);
        if (file.exists()) {
            return true;
        }
        return false;
    }
	
	//按行读取文本文件，每行以逗号拆分后加入列表
	public static List<String> txtParse(String path,Context context) {	
		List<String> list = new ArrayList<String>();
		File file = new File(path);
		if(file.isDirectory()){
			ToastUtils.showToast(context, "词库信息不存在请重新下载！");
		} else {
			try {
				FileInputStream fis = new FileInputStream(file);
				InputStreamReader isr = new InputStreamReader(fis);
				BufferedReader br = new BufferedReader(isr);
				String str;
				while ((str = br.readLine()) != null) {
					list.addAll(Arrays.asList(str.split(",")));
				}
				fis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	

}
