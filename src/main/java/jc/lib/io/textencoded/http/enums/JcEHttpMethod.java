/*
 * The nine standard HTTP request methods, as plain constants.
 */
package jc.lib.io.textencoded.http.enums;

public enum JcEHttpMethod {
	GET, POST, HEAD, PUT, DELETE, CONNECT, OPTIONS, TRACE, PATCH
}
