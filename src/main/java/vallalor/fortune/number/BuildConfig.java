package vallalor.fortune.number;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
