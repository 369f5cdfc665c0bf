package com.ralvavan.utils;

import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncodeUtils {
	
	/**
	 * Creates MD5 hex representation of the given string
	 * 
	 * @param string
	 * @return md5 hexadecimal string
	 */
	public static final String md5(String string) {
		// Uses the platform default charset, so non-ASCII input can hash differently across
		// devices.
		return md5(string.getBytes());
	}
	
	/**
	 * Creates MD5 hex representation of the given byte array
	 * 
	 * @param bytes
	 * @return md5 hexadecimal string
	 */
	public static final String md5(byte[] bytes) {
		// On NoSuchAlgorithmException, the empty string is returned instead of a hash.
		String ret="";
		 
		try{
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.update(bytes);
			byte[] messageDigestResult = messageDigest.digest();
			// Create Hex String
			StringBuffer hexString = new StringBuffer();
			for (int i=0; i<messageDigestResult.length; i++) {
				// Masking with 0xFF turns the signed byte into 0..255, e.g. byte -1 gives "ff"
				// rather than "ffffffff".
				String hexi = Integer.toHexString(0xFF & messageDigestResult[i]);
				// Left-pads single digits so each byte gives two characters, e.g. 0x0a gives "0a";
				// the result is 32 hex characters.
				while (hexi.length() < 2) {
					hexi = "0" + hexi;
				}
				hexString.append(hexi);
			}
			ret=hexString.toString();
		}
		catch(NoSuchAlgorithmException e){
			Log.e("EncodeUtils","Error when create MD5 password : " + e.getMessage());
		}
		return ret;
	}
}
