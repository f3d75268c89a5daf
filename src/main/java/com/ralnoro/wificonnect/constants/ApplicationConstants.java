package com.ralnoro.wificonnect.constants;

/**
 * Constants shared by the screens.
 */
public class ApplicationConstants {

    /**
     * A dotted IPv4 address in a private range (10/8, 172.16/12 or 192.168/16), as a network
     * assigns once the device has joined it.
     */
    public static final String PRIVATE_ADDRESS_PATTERN = "(10|172\\.(1[6-9]|2[0-9]|3[01])|192\\.168)\\..*";
}
