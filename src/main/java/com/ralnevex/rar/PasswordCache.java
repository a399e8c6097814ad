package com.ralnevex.rar;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Passwords kept in memory for a limited time: per archive name (addPassword) and one password
 * the user chose to remember for all archives (remember). An entry past its life is wiped.
 */
public class PasswordCache {
  private static final PasswordCache instance=new PasswordCache();
  private final HashMap<String,Entry> passwords=new HashMap<>();
  private Entry remembered;

  private static class Entry {
    final char[] psw;
    final long expires;
    Entry(char[] psw, long lifeTimeMs) {
      // A copy, because callers wipe their own array when done.
      this.psw=psw.clone();
      expires=System.currentTimeMillis()+lifeTimeMs;
    }
    boolean alive() {
      if (System.currentTimeMillis()<expires)
        return true;
      Arrays.fill(psw,(char)0);
      return false;
    }
  }

  public static PasswordCache getInstance() {
    return instance;
  }

  public synchronized void reset() {
    for (Entry e : passwords.values())
      Arrays.fill(e.psw,(char)0);
    passwords.clear();
    if (remembered!=null)
      Arrays.fill(remembered.psw,(char)0);
    remembered=null;
  }

  // The password stored for this name, else the remembered one, else null.
  public synchronized char[] getPassword(String name) {
    Entry e=passwords.get(name);
    if (e!=null && !e.alive()) {
      passwords.remove(name);
      e=null;
    }
    if (e==null && remembered!=null && !remembered.alive())
      remembered=null;
    return e!=null ? e.psw : remembered!=null ? remembered.psw : null;
  }

  public synchronized void addPassword(String name, char[] psw, long lifeTimeMs) {
    Entry old=passwords.put(name,new Entry(psw,lifeTimeMs));
    if (old!=null)
      Arrays.fill(old.psw,(char)0);
  }

  // Keeps the password for all archives during the given number of minutes.
  public synchronized void remember(char[] psw, int minutes) {
    if (remembered!=null)
      Arrays.fill(remembered.psw,(char)0);
    remembered=new Entry(psw,minutes*60000L);
  }
}
