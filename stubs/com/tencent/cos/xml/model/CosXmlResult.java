/*
 * Stand-in for the Tencent COS SDK's result of a finished request (not here).
 */
package com.tencent.cos.xml.model;

public class CosXmlResult {
}
