/*
 * Stand-in for the Tencent COS SDK's server-side error (not here; the local replacement has no
 * server, so it never raises one).
 */
package com.tencent.cos.xml.exception;

public class CosXmlServiceException extends Exception {
}
