/*
 * Event codes the engine reports by number; getItem turns such a number back into the constant.
 */
package com.ralnevex.rar;

/**
 * Event codes the engine passes to BackgroundAPI.eventMessage, by ordinal.
 */
public enum Messages {
  UIEVENT_SEARCHDUPFILES, UIEVENT_FILESFOUND,
  UIEVENT_DELADDEDSTART, UIEVENT_DELADDEDFILE,
  UIEVENT_FILESUMSTART, UIEVENT_FILESUMPROGRESS, UIEVENT_FILESUMEND,
  UIEVENT_PROTECTSTART, UIEVENT_PROTECTEND,
  UIEVENT_TESTADDEDSTART, UIEVENT_TESTADDEDEND,
  UIEVENT_RRTESTINGSTART, UIEVENT_RRTESTINGEND;

  /**
   * Cached, because values() returns a new copy on every call.
   */
  private static final Messages[] items=values();

  /**
   * getItem is not static, so this gives a constant to call it on.
   */
  public static Messages getInstance() {
    return UIEVENT_SEARCHDUPFILES;
  }

  public Messages getItem(int ordinal) {
    return items[ordinal];
  }
}
