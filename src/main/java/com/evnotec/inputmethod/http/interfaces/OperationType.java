/*
 * Integer tags naming each request kind; results are parsed by tag.
 */
package com.evnotec.inputmethod.http.interfaces;

public interface OperationType {

	int TYPE_CHECK_UPDATE = 1;
	
	int TYPE_GET_UPDATE = 2;
	
}
