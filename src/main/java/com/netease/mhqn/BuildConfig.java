package com.netease.mhqn;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
