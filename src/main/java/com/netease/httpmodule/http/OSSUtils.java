/*
 * An empty public class with no fields or methods.
 */
package com.netease.httpmodule.http;

public class OSSUtils {
}
