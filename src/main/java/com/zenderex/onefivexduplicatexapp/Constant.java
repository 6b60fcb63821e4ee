package com.zenderex.onefivexduplicatexapp;

public class Constant {
    // Google Mobile Ads' public test ad units.
    public static final String bannerId = "ca-app-pub-3940256099942544/6300978111";
    public static final String interstitialId = "ca-app-pub-3940256099942544/1033173712";
}
