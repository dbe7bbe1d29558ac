package com.teldaza.hellohsk.utils.logger;

public interface Printer {

  Settings init(String tag);

  Printer t(String tag, int methodCount);

  void d(String message, Object... args);

  void e(String message, Object... args);

  void e(Throwable throwable, String message, Object... args);

  void w(String message, Object... args);

  void i(String message, Object... args);

  void v(String message, Object... args);

  void wtf(String message, Object... args);

  /**
   * Formats the given json content and print it
   */
  void json(String json);

  /**
   * Formats the given xml content and print it
   */
  void xml(String xml);

}
