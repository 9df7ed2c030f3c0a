package br.com.pelrivio.squarediamond;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
