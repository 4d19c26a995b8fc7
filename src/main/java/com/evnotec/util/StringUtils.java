/*
 * Static string helpers cover null-aware equality, link text from URLSpans, edit distance,
 * tokenizing and a binary format over data streams. Each write method emits a boolean presence
 * flag first, then for arrays or lists an int count and the elements. The matching read method
 * must consume that layout in the same order, which lets null survive a round trip.
 */
package com.evnotec.util;

import android.net.Uri;
import android.text.Spanned;
import android.text.style.URLSpan;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class StringUtils {
	
	public static boolean equals(String str1, String str2){
	  return str1!=null?str1.equals(str2):str2==null;
	}
	
	public static String getLinkString(URLSpan[] urls) {
		String result = null;
		if (urls != null) {
			for (URLSpan url : urls) {
				String url_str = Uri.parse(url.getURL()).toString();
				if (url_str.startsWith("http://") || url_str.startsWith("https://") || url_str.startsWith("www."))
					result = url_str;
				else if (url_str.startsWith("tel:")) 
					result = url_str.substring(4, url_str.length());
				else if(url_str.startsWith("mailto:"))
					result = url_str.substring(7, url_str.length());
			}
		}
		return result;
	}
	
	public static URLSpan[] getUrls(CharSequence text){
		// Null text gives null, while plain unspanned text gives an empty array.
		if(text==null) return null;
		if(text instanceof Spanned){
			Spanned sp= (Spanned)text;
			return sp.getSpans(0, text.length(), URLSpan.class);
		}else{
			return new URLSpan[0];
		}
	}
	
	public static int[] readArrayInt(DataInputStream stream) throws IOException{
		 int[] ints = null;
	 	 // A false flag means the writer had null; otherwise a count and that many ints follow.
	 	 if( stream.readBoolean() ){
	 	    int len = stream.readInt();
	 	    ints = new int[len];
	 	    for( int i=0;i<len;++i ){
	 	  	  ints[i] = stream.readInt();
	 	    }
	     }
	 	 return ints;
	}
	
	public static String readUTF(DataInputStream stream) throws IOException{
		String str = null;
	  	if( stream.readBoolean() ){
	  	  str = stream.readUTF();
	  	} 
	  	return str;	
	}
	
	public static String[] readUTFArray(DataInputStream stream) throws IOException{
	  String[] strs = null;
	  if( stream.readBoolean() != false ){
		  int count = stream.readInt();
	  	  strs = new String[count];
	  	  for(int i=0;i<count;++i){
	  	    // Each element carries its own flag, so null entries come back as null.
	  	    strs[i] = readUTF(stream);
	  	  }
	    }
	  	return strs;
	}
	
	/**
	 * Reads the layout that either writeUTFArray overload produces.
	 */
	public static ArrayList<String> readUTFList(DataInputStream stream) throws IOException{
	  ArrayList<String> list = null;
	  if(stream.readBoolean()){
	  	int count = stream.readInt();
		list = new ArrayList<String>();
		for(int i=0;i<count;++i){
		  String str = readUTF(stream);
		  list.add(str);
		}
	  }
	  return list;
	}
	
	// Levenshtein edit distance between the two strings
	public static int similar(String str, String str2) {
		// The table is one larger in each dimension so that row and column 0 hold distances from
		// an empty prefix.
		int i1 = str.length() + 1;
		int i2 = str2.length() + 1;
		if (i1 == 1)
			return i2 - 1;
		if (i2 == 1)
			return i1 - 1;
		int[][] icost = new int[i1][i2];
		icost[0][0] = 0;
		for (int i = 0; i < i1; i++) {
			icost[i][0] = i;
		}

		for (int j = 0; j < i2; j++) {
			icost[0][j] = j;
		}

		int A = 0;
		int B = 0;
		int C = 0;
		for (int i = 1; i < i1; i++) {
			char ch = str.charAt(i - 1);
			for (int j = 1; j < i2; j++) {
				int cost = ch == str2.charAt(j - 1) ? 0 : 1;
				A = icost[i - 1][j] + 1;
				B = icost[i][j - 1] + 1;
				C = icost[i - 1][j - 1] + cost;
				// Cell [i][j] is the distance between the first i chars of str and the first j
				// chars of str2, via delete (A), insert (B) or substitute or match (C); "cat"
				// against "cut" ends at 1.
				icost[i][j] = minimum(A, B, C);
			}
		}
		return icost[i1 - 1][i2 - 1];
	}
	
	public static String[] splitNoBackSlashString(String str, String splitStr) {
		// Every char of splitStr is a delimiter, and runs of delimiters yield no empty tokens, so
		// "a,,b" split on "," gives [a, b].
		StringTokenizer token = new StringTokenizer(str, splitStr, false);
		int size = token.countTokens();
		if (size <= 0)
			return new String[0];

		String[] strs = new String[size];
		int i = 0;
		while (token.hasMoreTokens()) {
			strs[i] = token.nextToken();
			++i;
		}
		return strs;
	}
	
	public static void writeArrayInt(DataOutputStream stream,int[] ints) throws IOException{
		if( ints == null ){
			stream.writeBoolean(false);
		}else{
	    	stream.writeBoolean(true);
	    	int len = ints.length;
	    	stream.writeInt(len);
	    	for( int i=0;i<len;++i ){
	      	    stream.writeInt(ints[i]);
	    	}	
	    }
	}
	
	public static void writeUTF(DataOutputStream stream, String str) throws IOException{
	  if( str == null ){
	    stream.writeBoolean(false);
	  }else{
	    stream.writeBoolean(true);
	    stream.writeUTF(str);
	  }	
	}
	
	public static void writeUTFArray(DataOutputStream stream,String[] strs) throws IOException{
	  if( strs == null ){
	    stream.writeBoolean(false);
	  }else{
	    stream.writeBoolean(true);
	    int len = strs.length;
	    stream.writeInt(len);
	    for(int i=0;i<len;++i){
	      writeUTF(stream,strs[i]);
	    }
	  }
	}
	
	public static void writeUTFArray(DataOutputStream stream,List<String> list) throws IOException{
	  if(list == null){
	    stream.writeBoolean(false);
	  }else{
	    stream.writeBoolean(true);
	    int count = list.size();
	    stream.writeInt(count);
	    for(String str:list){
	      writeUTF(stream,str);
	    }
	  }
	}
	
	public static int minimum(int i, int j, int k) {
		int min = i;
		if (j < min)
			min = j;
		if (k < min)
			min = k;
		return min;
	}
	
}
