/*
 * Empty marker type; OnDecodeResultHandlerListener receives decode results as lists of it.
 */
package com.evnotec.inputmethod.business.inputdecode.interfaces;

public interface IEngineResult {
}
