/*
 * Byte and text conversions for pad packets and logs.
 */
package com.obvotor.pad.utils;

import java.nio.charset.StandardCharsets;

public class ByteEncoder {
  public static byte[] toBytes(String text) {
    return text.getBytes(StandardCharsets.UTF_8);
  }

  public static String toText(byte[] bytes) {
    return new String(bytes, StandardCharsets.UTF_8);
  }

  public static String toHexString(byte[] bytes) {
    return toDelimitedHexString(bytes, "");
  }

  /** Two hex digits a byte, joined by the delimiter: {0x20, 0x05} with "-" gives "20-05". */
  public static String toDelimitedHexString(byte[] bytes, String delimiter) {
    StringBuilder text = new StringBuilder();
    for (int i = 0; i < bytes.length; i++) {
      if (i > 0)
        text.append(delimiter);
      text.append(String.format("%02X", bytes[i] & 0xFF));
    }
    return text.toString();
  }

  public static String toHex(byte[] bytes) {
    return toDelimitedHexString(bytes, " ");
  }

  public static String describe(byte[] bytes) {
    return bytes == null ? "null" : bytes.length + " bytes: " + toHex(bytes);
  }

  public static byte[] concat(byte[] first, byte[] second) {
    byte[] bytes = new byte[first.length + second.length];
    System.arraycopy(first, 0, bytes, 0, first.length);
    System.arraycopy(second, 0, bytes, first.length, second.length);
    return bytes;
  }

  public static int toUnsigned(byte value) {
    return value & 0xFF;
  }

  /** A two's-complement byte moved to 0..255 around the centre 128: -128 gives 0, 127 gives 255. */
  public static int toSigned(byte value) {
    return value + 128;
  }
}
