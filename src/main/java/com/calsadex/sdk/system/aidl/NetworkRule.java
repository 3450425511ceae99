/*
 * Carries one network rule, an app package name plus destination IP and port strings, across a
 * Binder boundary as a Parcelable. writeToParcel writes the three strings in a fixed order, and
 * the Parcel constructor reads them back in that same order; CREATOR calls that constructor to
 * rebuild single rules and sizes arrays. Any of the three fields may be null.
 */
package com.calsadex.sdk.system.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class NetworkRule implements Parcelable {
    public String packageName;     // 应用包名
    public String dstIps;          // 目标IP地址
    public String dstPorts;        // 目标端口

    public NetworkRule(String packageName, String dstIps, String dstPorts) {
        this.packageName = packageName;
        this.dstIps = dstIps;
        this.dstPorts = dstPorts;
    }

    public NetworkRule() {
    }

    @Override
    public String toString() {
        String pkgName = packageName == null ? "null" : packageName;
        String ips = dstIps == null ? "null" : dstIps;
        String ports = dstPorts == null ? "null" : dstPorts;
        return String.format("package name = %s, destination ip = %s, destination port = %s", pkgName, ips, ports);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(dstIps);
        dest.writeString(dstPorts);
    }

    public NetworkRule(Parcel in) {
        // The read order must mirror writeToParcel exactly (package, IPs, ports), or the values
        // land in the wrong fields.
        packageName = in.readString();
        dstIps      = in.readString();
        dstPorts    = in.readString();
    }

    public static final Creator<NetworkRule> CREATOR = new Creator<NetworkRule>() {
        @Override
        public NetworkRule createFromParcel(Parcel in) {
            return new NetworkRule(in);
        }

        @Override
        public NetworkRule[] newArray(int size) {
            return new NetworkRule[size];
        }
    };
}
