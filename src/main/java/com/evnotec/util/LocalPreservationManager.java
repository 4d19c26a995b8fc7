/*
 * Saves a list of TextReplaceBean items as a JSON array in a text file on external storage and
 * reads the file back into beans. convertToJson builds the array text with fastjson, fileToWrite
 * replaces the data file with that text, and readToFile parses the file again. The data folder and
 * an empty data file are created by ensureDataFile, which runs once 1000 ms after construction and
 * again before every write. Results go to the optional Handler: message 101 after a successful
 * write and 102 when the list to convert is empty.
 */
package com.evnotec.util;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import com.alibaba.fastjson.JSON;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;

/**
 * 文本替换，本地化存储
 */
public class LocalPreservationManager {

	/**
	 * The root comes from Environment.getExternalStorageDirectory, and every path below is built
	 * from it once, when the class loads.
	 */
	private static final String storageRoot = Environment.getExternalStorageDirectory().getPath();
	// 数据文件的路径
	private static final String dataFilePath = storageRoot + File.separator + "示例应用" + File.separator + "文本替换"
			+ File.separator + "文本替换数据.txt";
	private static final String replaceDirPath = storageRoot + File.separator + "示例应用" + File.separator + "文本替换";
	// app的根目录
	private static final String appDirPath = storageRoot + File.separator + "示例应用";
	/**
	 * May be null; every send below checks for null first, so the class also works without a
	 * listener.
	 */
	private Handler handler;

	public LocalPreservationManager(Handler handler) {
		this.handler = handler;
		// A Handler created with no Looper argument binds to the calling thread, so the
		// constructor must run on a thread that has a Looper; the folder and file check runs there
		// one second later, not during construction.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// 确保数据操作函数能够平稳进行
				ensureDataFile();
			}
		}, 1000);

	}

	/**
	 * 
	 * @param list
	 *            当前的替换项转json
	 */
	public String convertToJson(List<TextReplaceBean> list) {

		// Every bean is followed by a comma, including the last one, so beans A and B give "[" + A
		// + "," + B + "," + "]".
		StringBuffer jsonBuffer = new StringBuffer();
		jsonBuffer.append("[");
		for (int i = 0; i < list.size(); i++) {
			TextReplaceBean textReplaceBean = list.get(i);
			jsonBuffer.append(JSON.toJSONString(textReplaceBean) + ",");
		}
		jsonBuffer.append("]");
		// An empty list leaves only "[]", which has length 2, so this branch sends 102 and returns
		// null; any bean makes the buffer longer. A null list throws NullPointerException at
		// list.size().
		if (jsonBuffer.length() <= 2) {
			if (handler != null) {
				handler.sendEmptyMessage(102);
			}
			return null;
		}
		return jsonBuffer.toString();
	}

	/**
	 * 将字符串写入文本文件
	 * 
	 * @param text
	 *            要写入的字符串
	 * @param append 是否以追加方式写入
	 */
	public boolean fileToWrite(String text, boolean append) {

		// Null text, such as the result of converting an empty list, returns false and leaves the
		// existing file untouched.
		if (text == null) {
			return false;
		}
		File file = new File(dataFilePath);
		// An existing file is always deleted and recreated first, so nothing from a previous write
		// survives, even when append is true.
		if (file.exists()) {
			// 删除文件
			file.delete();
		}
		// Rebuilds the folder and an empty file right after the delete, so the stream below opens
		// a file that exists and is empty.
		ensureDataFile();

		FileOutputStream fout;
		BufferedWriter writer = null;
		try {
			fout = new FileOutputStream(file, append);
			// 写入到文本文件中
			writer = new BufferedWriter(new OutputStreamWriter(fout, "utf-8"));
			// Written as UTF-8, the same charset readToFile decodes with.
			writer.write(text);
			writer.flush();
			if (handler != null) {
				// Message 101 is sent after the text is flushed, before the finally block closes the writer.
				handler.sendEmptyMessage(101);
			}
			// The finally block still closes the writer before this true is returned.
			return true;
		} catch (Exception e) {
			// Any failure, such as the file failing to open, is only printed; the method then
			// returns false and sends no 101.
			e.printStackTrace();
		} finally {
			// Errors while closing are printed and don't change the result already chosen.
			try {
				if (writer != null) {
					writer.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * 读文件内容 获取该文件的内容
	 * 
	 * @return 文件内容
	 * @throws IOException
	 */
	public List<TextReplaceBean> readToFile(Context context) throws IOException {

		File file = new File(dataFilePath);
		// A missing file gives null rather than an empty list, so callers must handle null.
		if (!file.exists()) {
			return null;
		}

		StringBuilder result = new StringBuilder("");
		FileInputStream fin = null;
		try {
			// Only FileNotFoundException is caught here; other IOExceptions from reading reach the
			// caller, as the method signature declares.
			fin = new FileInputStream(dataFilePath);
			// 先收集全部字节，再按写入时的编码一次性解码
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[2048];
			int n = 0;
			// read returns -1 at end of file, so the loop stops there.
			while ((n = fin.read(buffer)) > 0) {
				bytes.write(buffer, 0, n);
			}
			fin.close();
			result.append(new String(bytes.toByteArray(), "utf-8"));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		// fastjson maps each array element onto a TextReplaceBean; a file that ensureDataFile has
		// just created passes empty text here.
		return JSON.parseArray(result.toString(), TextReplaceBean.class);

	}

	/**
	 * Makes sure the folder and data file exist, creating them when absent; failures are only
	 * printed, so a later open can still fail.
	 */
	private void ensureDataFile() {
		// appDirPath plus "文本替换" is the same folder that holds dataFilePath, so the file created
		// below has its parent in place.
		File replaceDir = new File(appDirPath, "文本替换");
		if (!replaceDir.exists()) {
			replaceDir.mkdirs();
		}

		try {
			File setFile = new File(dataFilePath);
			if (!setFile.exists()) {
				setFile.createNewFile();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
