package com.dream.sharedream;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
