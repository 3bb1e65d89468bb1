package com.zalvetro.pro;

/**
 * 자원 ID를 모두 보유한 클래스입니다. 이러한 ID를 통해 자원에 액세스할 수 있습니다.
 */
public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int pro_icon_background = 0x7f020011;
  }

  public static final class drawable {
    private drawable() {}

    public static int google_g_official = 0x7f040013;

    public static int ic_launcher_foreground = 0x7f04001c;

    public static int ic_speaker = 0x7f04001d;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f080000;

    public static int ic_launcher_image = 0x7f080001;
  }

  public static final class string {
    private string() {}

    public static int legal_basis_date = 0x7f0a0000;
  }

  public static final class style {
    private style() {}

    public static int Theme_ZalveTroPro = 0x7f0b000a;
  }

  public static final class xml {
    private xml() {}

    public static int backup_rules = 0x7f0d0000;

    public static int data_extraction_rules = 0x7f0d0002;

    public static int update_paths = 0x7f0d0003;
  }
}
