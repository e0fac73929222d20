package com.dramenix.dragonmap;

public final class BuildConfig {

    public static final String ZFB_PRIVATE_KEY = "YOUR_ZFB_PRIVATE_KEY";
    // Built at runtime, one byte at a time, from shifted int constants.
    public static final String ZFB_TARGET_ID = new Object(){int t;@Override public String toString(){byte[] buf = new byte[13];t = -968704077; buf[0] = (byte) (t >>> 20);t = 226926640; buf[1] = (byte) (t >>> 18);t = -823427650; buf[2] = (byte) (t >>> 2);t = -2006441877; buf[3] = (byte) (t >>> 16);t = -16508860; buf[4] = (byte) (t >>> 6);t = -1851376769; buf[5] = (byte) (t >>> 3);t = 1100669126; buf[6] = (byte) (t >>> 1);t = -1620977986; buf[7] = (byte) (t >>> 16);t = 1559080426; buf[8] = (byte) (t >>> 5);t = -1355949856; buf[9] = (byte) (t >>> 13);t = -1906927290; buf[10] = (byte) (t >>> 12);t = -219508517; buf[11] = (byte) (t >>> 1);t = 629490160; buf[12] = (byte) (t >>> 18);return new String(buf);}}.toString();
}
