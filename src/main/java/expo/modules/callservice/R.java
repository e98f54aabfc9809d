package expo.modules.callservice;

public final class R {
  private R() {}
  public static final class drawable {
    public static int bright_call_notification = 0x7f080089;

    private drawable() {}
  }
}
