package com.teldaza.hellohsk.utils.logger;

public enum LogLevel {

  /**
   * show log
   */
  FULL,

  /**
   * hide log
   */
  NONE
}
