package com.ralnoro.wificonnect.constants;

/**
 * Holds no members.
 */
public class ApplicationConstants {
}
