/*
 * Derives a hex-text device identifier by SHA-256 hashing a number taken from the Wi-Fi MAC
 * address, or a random fallback, together with a fixed constant, the subscriber ID and the device
 * ID. computeDeviceId drives the flow: readMacAddress first, then polling with
 * getConnectionMacAddress, then the telephony lookups, then ByteEncoder conversion and sha256.
 * sha256 routes through digest and digestRange, which pick one of three MessageDigest instances
 * shared by the whole class and reset them on each use. getDeviceId separately returns only the
 * raw telephony device ID.
 */
package com.obvotor.pad.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

public class DeviceIdentity
{
  /**
   * These digests are created once when the class loads, and getDigest yields null if the platform
   * lacks an algorithm.
   */
  private static MessageDigest md5Digest = getDigest("MD5");
  private static MessageDigest sha1Digest = getDigest("SHA-1");
  private static MessageDigest sha256Digest = getDigest("SHA-256");

  public static final String computeDeviceId(Context context)
  {
    Random rand = new Random();
    WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

    String wifiMac = readMacAddress(wifiManager);
    // count++ < 10 tests before incrementing, so there are exactly ten retries. The retries use
    // getConnectionMacAddress, which does not toggle Wi-Fi again, and the loop blocks the calling
    // thread.
    int count = 0;
    // retry reading the MAC address for up to ten seconds
    while ((wifiMac == null) && (count++ < 10))
    {
      SystemClock.sleep(1000);
      wifiMac = getConnectionMacAddress(wifiManager);
    }

    // Java's remainder keeps the sign, so nextInt() % 4 ranges from -3 to 3 and the fallback is
    // one of seven values around the constant.
    long result = rand.nextInt() % 4 + 85630143408287L;

    if (wifiMac != null)
    {
      try
      {
        // Removing the colons turns "00:11:22:33:44:55" into "001122334455", which parses as
        // hexadecimal 0x001122334455. A 48-bit MAC always fits in a long, and if parsing fails the
        // random fallback is kept.
        result = Long.parseLong(wifiMac.replaceAll(":", ""), 16);
      }
      catch (Exception e)
      {
      }
    }
    TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

    String IMSI = "";
    // A null ID is replaced with an empty string, so the concatenation below never contains the
    // text "null".
    if (telManager.getSubscriberId() != null)
    {
      IMSI = telManager.getSubscriberId();
    }

    String IMEI = "";
    if (telManager.getDeviceId() != null)
    {
      IMEI = telManager.getDeviceId();
    }

    StringBuilder encb = new StringBuilder();
    byte[] binSerial;
    try
    {
      // The hash input is the decimal result, then the constant, then IMSI and IMEI, all joined
      // with no separator.
      binSerial = ByteEncoder.toBytes(encb.append(result).append(261594956635395L).append(IMSI).append(IMEI).toString()); //$NON-NLS-1$ 
    }
    catch (Exception e)
    {
      binSerial = ByteEncoder.toBytes(encb.append(result).append(261594956635395L).toString()); //$NON-NLS-1$
    }

    byte[] digest = sha256(binSerial);

    // The 32-byte SHA-256 digest is turned into text by ByteEncoder.
    return ByteEncoder.toText(digest);
  }

  public static String getConnectionMacAddress(WifiManager wifiManager)
  {
    WifiInfo info = wifiManager.getConnectionInfo();
    // This reads the current connection info once, with no retry or Wi-Fi toggling.
    return info.getMacAddress();
  }

  /**
   * Utility method for fetching digest instances.
   */
  private static final MessageDigest getDigest(String algorithm)
  {
    try
    {
      return MessageDigest.getInstance(algorithm);
    }
    catch (NoSuchAlgorithmException e)
    {
      return null;
    }
  }

  /**
   * Digests the specified byte array according to the specified digest
   * algorithm.
   * 
   * @param digestAlgo
   *          the digest algorithm. Valid values include "MD5", "SHA-1", and
   *          "SHA-256".
   * @param message
   *          the byte array to be digested.
   * @return the digest.
   */
  private static final byte[] digest(String digestAlgo, byte[] message)
  {
    return digestRange(digestAlgo, message, 0, message.length);
  }

  /**
   * Digests the specified byte array according to the specified digest
   * algorithm.
   * 
   * @param digestAlgo
   *          the digest algorithm. Valid values include "MD5", "SHA-1", and
   *          "SHA-256".
   * @param source
   *          the byte array to be digested.
   * @param offset
   *          the offset of the first byte to digest.
   * @param length
   *          how many bytes to add to the digest.
   * @return the digest.
   */
  private static final byte[] digestRange(String digestAlgo, byte[] source, int offset, int length)
  {
    if ((source == null) || (digestAlgo == null))
    {
      throw new NullPointerException();
    }

    // A positive length is required, so an empty array is rejected. digest() always passes offset
    // 0 and the full length, so any non-empty message passes.
    if (source.length < length || length <= 0 || offset < 0 || offset >= length)
    {
      throw new ArrayIndexOutOfBoundsException();
    }

    MessageDigest digest;
    /*
     * standardize given digest algorithm
     */
    digestAlgo = digestAlgo.toUpperCase();

    // The name was upper-cased above, so "sha-256" selects the same instance as "SHA-256".
    if ("MD5".equals(digestAlgo))
    { //$NON-NLS-1$
      digest = md5Digest;
    }
    else if ("SHA-1".equals(digestAlgo))
    { //$NON-NLS-1$
      digest = sha1Digest;
    }
    else if ("SHA-256".equals(digestAlgo))
    { //$NON-NLS-1$
      digest = sha256Digest;
    }
    else
    {
      throw new IllegalArgumentException();
    }
    // The instance is shared, so reset clears any partial state before the new bytes are added.
    digest.reset();
    digest.update(source, offset, length);

    return digest.digest();
  }
  
  /**
   * Computes a SHA-256 digest for the specified byte array.
   * 
   * @param bytes
   *   the byte array to be digested.
   * 
   * @return the digest.
   */
  public static final byte[] sha256(byte[] bytes)
  {
    return digest("SHA-256", bytes);
  }
  
  public static String getDeviceId(Context context)
  {
    // The empty string is returned when there is no device ID, and also when the lookup throws,
    // for example a SecurityException without phone-state permission, in which case the exception
    // is only printed.
    String deviceId = "";
    try
    {
      TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      if (telManager.getDeviceId() != null)
      {
        deviceId = telManager.getDeviceId();
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    return deviceId;
  }
  
  public static String readMacAddress(WifiManager wifiManager)
  {
    String wifiAddress = wifiManager.getConnectionInfo().getMacAddress();
    
    // briefly toggle wifi so the adapter reports its MAC address
    if(wifiAddress == null && !wifiManager.isWifiEnabled())
    {
      wifiManager.setWifiEnabled(true);
      wifiManager.setWifiEnabled(false);
      // This second read can still be null, and computeDeviceId's polling loop then takes over.
      // The adapter is left disabled, as it was found.
      wifiAddress = wifiManager.getConnectionInfo().getMacAddress();
    }
    
    return wifiAddress;
  }
}
