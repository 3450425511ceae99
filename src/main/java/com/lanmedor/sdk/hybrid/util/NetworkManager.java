/*
 * Static network helpers: one tells whether Wi-Fi, mobile or the active network is connected or
 * connecting, the other reads a whole stream into a string.
 */
package com.lanmedor.sdk.hybrid.util;

import android.app.Notification;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;

public class NetworkManager {

	public static final String CLASS_TAG = "NetworkManager";
	public static Notification update_notif;

	/**
	 * Returns true if any of the three checks reports connected or connecting, and a missing
	 * NetworkInfo counts as false. For example, no Wi-Fi info but a connecting mobile network
	 * gives true.
	 */
	public static boolean isNetworkAvailable(Context context) {
		
		boolean status=false;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		
		if (wifiInfo != null) {
			// The OR keeps status true once any earlier check has set it.
			status = status| wifiInfo.isConnectedOrConnecting();
		} 
		
		NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		
		if (mobileInfo != null) {
			status = status| mobileInfo.isConnectedOrConnecting();
		} 
		
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		
		if (activeNetwork != null) {
			status = status| activeNetwork.isConnectedOrConnecting();
		} 
		
		return status;
	}

	/**
	 * Reads the input stream line by line into a string and closes the stream.
	 * 
	 * @param is
	 *            InputStream object to read.
	 * @return string of given InputStream object.
	 * @throws UncheckedIOException if reading fails partway.
	 */
	public static String convertStreamToString(InputStream is) {

		// Decodes with the platform default charset.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();

		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				// Each line gets "\n" appended, so "a\r\nb" becomes "a\nb\n", with a trailing
				// newline even when the input had none.
				sb.append((line + "\n"));
			}

		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} finally {
			try {
				// Closes the caller's stream in every case. A close failure is only printed, so
				// text that was read in full is still returned.
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return sb.toString();

	}

}
