/*
 * An empty class with no fields or methods; each BaseHttpManager constructs one.
 */
package com.netease.httpmodule.http;

public class RequestParamsPacker {
}
