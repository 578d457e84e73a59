package com.quamefen.HappyTravel;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
