package com.ralnevex.rar;

// Shared definitions of the engine interface.
public class Def {
  // What a requested password is for: any use, one file inside an archive, or a whole archive.
  public enum UIPASSWORD_TYPE { UIPASSWORD_GLOBAL, UIPASSWORD_FILE, UIPASSWORD_ARCHIVE }
}
