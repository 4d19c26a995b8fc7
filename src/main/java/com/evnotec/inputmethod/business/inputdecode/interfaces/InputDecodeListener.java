/*
 * Empty listener type that declares no callback methods.
 */
package com.evnotec.inputmethod.business.inputdecode.interfaces;

public interface InputDecodeListener {
}
