package com.valravan.mbzj;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
