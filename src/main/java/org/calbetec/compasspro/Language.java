/*
 * Lists the languages the app can be set to, each tied to a locale-style code string. getCode
 * gives the code that is saved, and fromCode turns a saved code back into a constant, falling back
 * to DEFAULT.
 */
package org.calbetec.compasspro;

/**
 * Languages.
 */
public enum Language {
  DEFAULT,
  DE,
  EN,
  ES,
  FA,
  FI,
  FR,
  IT,
  PL,
  PT,
  RU,
  AR,
  KO,
  JA,
  ZH,
  ZH_CN,
  SV,
  NL;

  /**
   * Most codes are the lower-case constant name; ZH_CN maps to "zh_CN", and DEFAULT maps to
   * "default".
   */
  public String getCode() {
    String code = "default";
    switch (this) {
      case DEFAULT:
        code = "default";
        break;
      case DE:
        code = "de";
        break;
      case EN:
        code = "en";
        break;
      case ES:
        code = "es";
        break;
      case FA:
        code = "fa";
        break;
      case FI:
        code = "fi";
        break;
      case FR:
        code = "fr";
        break;
      case IT:
        code = "it";
        break;
      case PL:
        code = "pl";
        break;
      case PT:
        code = "pt";
        break;
      case RU:
        code = "ru";
        break;
      case AR:
        code = "ar";
        break;
      case KO:
        code = "ko";
        break;
      case JA:
        code = "ja";
        break;
      case ZH:
        code = "zh";
        break;
      case ZH_CN:
        code = "zh_CN";
        break;
      case SV:
        code = "sv";
        break;
      case NL:
        code = "nl";
        break;
      default:
        code = "default";
        break;
    }
    return code;

  }

  /**
   * Compares without regard to case, so "ZH_CN" and "zh_cn" both give ZH_CN. A null or unknown
   * code matches nothing and gives DEFAULT.
   */
  public static Language fromCode(String code) {
    for (Language s : Language.values()) {
      if (s.getCode().equalsIgnoreCase(code)) {
        return s;
      }
    }
    return DEFAULT;
  }

}
