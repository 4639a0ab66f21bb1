package labi.kuehlschrankfree;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
