package com.solvetia.ai.iplay.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

/**
 * MAC addresses of the device, read from the network interfaces: getMac() the wired one (else the
 * Wi-Fi one), getMac2() the Wi-Fi one. "" when there is none.
 */
public class MACUtils {

    public static String getMac() {
        String mac = read("eth0");
        return mac.isEmpty() ? read("wlan0") : mac;
    }

    public static String getMac2() {
        return read("wlan0");
    }

    private static String read(String iface) {
        try (BufferedReader reader = new BufferedReader(new FileReader("/sys/class/net/" + iface + "/address"))) {
            String line = reader.readLine();
            return line == null ? "" : line.trim().toUpperCase(Locale.US);
        } catch (IOException e) {
            return "";
        }
    }
}
