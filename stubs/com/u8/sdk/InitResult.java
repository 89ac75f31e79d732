/*
 * Stand-in for the U8 SDK's init result (not here).
 */
package com.u8.sdk;

public class InitResult {
}
