/*
 * Null-aware string equality, plus a Levenshtein distance built from a full dynamic-programming
 * table in which minimum picks the cheapest edit at each cell.
 */
package com.evnotec.util;

public class StringComparer {
	
	public static boolean equals(String str1, String str2){
	  // Two nulls count as equal; a null and a non-null string never do.
	  return str1!=null?str1.equals(str2):str2==null;
	}
	
	// Levenshtein edit distance between the two strings
	public static int similar(String str, String str2) {
		int i1 = str.length() + 1;
		int i2 = str2.length() + 1;
		// Both arguments must be non-null; an empty side returns the other's length, so "" against
		// "abc" gives 3.
		if(i1==1) return i2-1;
		if(i2==1) return i1-1;
		int[][] icost = new int[i1][i2];
		icost[0][0] = 0;
		for(int i = 0; i < i1; i++){
			icost[i][0] = i;
		}

		for(int j = 0; j < i2; j++){
			icost[0][j] = j;
		}
		
		int A = 0;
		int B = 0;
		int C = 0;
		for(int i = 1; i < i1; i++){
			char ch = str.charAt(i-1);
			for(int j=1;j < i2;j++){
				int cost = ch==str2.charAt(j-1)?0:1;
				A = icost[i-1][j]+1;
				B = icost[i][j-1]+1;
				C = icost[i-1][j-1]+cost;
				icost[i][j] = minimum(A,B,C);
			}
		}
		return icost[i1-1][i2-1];
	}
	
	public static int minimum(int i, int j, int k){
		int min = i;
		if(j<min) min = j;
		if(k<min) min = k;
		return min;
	}
	
}
