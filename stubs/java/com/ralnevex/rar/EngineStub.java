/*
 * Stand-in for the native archive engine (the maker's library "ralnevex_rar", which can't be had).
 * stubs/native/ralnevex_rar.c hands RarJni.libRunCommand to runCommand here. It reads RAR with
 * junrar, reads and writes ZIP with java.util.zip, writes RAR without compression (RarStoreWriter)
 * and talks back through BackgroundAPI as the library does.
 * Not honoured: ZIP passwords (an encrypted ZIP archive can't be opened), encryption when writing
 * (password, encryptHeaders), RAR compression settings (compMethod, dictSize, solid: RAR entries are
 * stored), recovery record, recovery volumes, BLAKE2, ZIP volumes, showTime. Archives are changed
 * (add to an existing one, delete inside) by writing them anew; multivolume archives and archives
 * with encrypted entries are not changed.
 */
package com.ralnevex.rar;

import com.github.junrar.Archive;
import com.github.junrar.exception.CrcErrorException;
import com.github.junrar.exception.RarException;
import com.github.junrar.exception.WrongPasswordException;
import com.github.junrar.rarfile.BaseBlock;
import com.github.junrar.rarfile.EndArcHeader;
import com.github.junrar.rarfile.FileHeader;
import com.github.junrar.RarFormat;
import com.github.junrar.volume.FileVolume;
import com.github.junrar.volume.Volume;
import com.github.junrar.volume.VolumeHelper;
import com.github.junrar.volume.VolumeManager;
import com.rartool.superextract.R;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.Inflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

final class EngineStub {
  static final int OK=0, MEMORY=1, FATAL=2, CRC=3, WRITE=5, OPEN=6, CREATE=9, NOFILES=10, BADPWD=11,
    CANCEL=255;

  static class Cancelled extends RuntimeException {
  }

  interface ArcWriter extends Closeable {
    void add(String name, boolean dir, long mtime, long size, InputStream in) throws IOException;
    void abort();
  }

  interface Visitor {
    void visit(Entry e) throws IOException, RarException;
  }

  static class Entry {
    String name;
    boolean dir, encrypted;
    long size, packed, mtime, crc=-1;
    FileHeader fh;
    ZipEntry ze;
  }

  static class Src {
    File file;
    String name;
  }

  private final RarJni.LibCmdData data;
  private final BackgroundAPI api;
  private int result, errors;
  private long totalSize, doneSize, lastProgressTime;
  private final HashMap<String,String> volSubst=new HashMap<String,String>();
  private final byte[] buf=new byte[0x10000];

  private EngineStub(RarJni.LibCmdData data, BackgroundAPI api) {
    this.data=data;
    this.api=api;
  }

  static int runCommand(int op, RarJni.LibCmdData data, BackgroundAPI api,
                        ArrayList<ListItem> listResult, InfoArchive.ArcInfo arcInfo) {
    EngineStub engine=new EngineStub(data, api);
    try {
      switch (op) {
        case 1: engine.add(); break;
        case 2: engine.extract(false); break;
        case 3: engine.extract(true); break;
        case 4: engine.delete(); break;
        case 5: engine.list(listResult, arcInfo); break;
        case 6: engine.repair(); break;
        case 7: engine.benchmark(); break;
        default: return FATAL;
      }
    } catch (Cancelled c) {
      return CANCEL;
    } catch (OutOfMemoryError m) {
      return MEMORY;
    } catch (IOException|RuntimeException x) {
      if (isCancel(x))
        return CANCEL;
      engine.msg(FATAL, R.string.engine_error, x.toString());
    }
    return engine.result;
  }

  // ---- Messages and progress.

  private void msg(int code, int resId, Object... args) {
    if (code!=OK) {
      errors++;
      result=Math.max(result, code);
    }
    api.addMessage(code, String.format(StrF.st(resId), args), code!=OK);
  }

  private void fileStart(String name, int resId) {
    if (!api.startFileProcess(name, resId))
      throw new Cancelled();
  }

  private void progress(long n) {
    doneSize+=n;
    long now=System.currentTimeMillis();
    if (now-lastProgressTime>=200 || doneSize>=totalSize) {
      lastProgressTime=now;
      api.totalProgress(doneSize, totalSize);
    }
  }

  private static boolean isCancel(Throwable t) {
    for (; t!=null; t=t.getCause())
      if (t instanceof Cancelled)
        return true;
    return false;
  }

  // ---- Reading archives.

  // 0 none, 1 RAR 1.5-4.x, 5 RAR 5, 2 ZIP.
  private static int signature(File f) {
    byte[] b=new byte[8];
    try (RandomAccessFile r=new RandomAccessFile(f, "r")) {
      if (r.read(b)<4)
        return 0;
    } catch (IOException e) {
      return 0;
    }
    if (b[0]=='R' && b[1]=='a' && b[2]=='r' && b[3]=='!')
      return b[6]==1 ? 5:1;
    if (b[0]=='P' && b[1]=='K' && (b[2]==3 || b[2]==5 || b[2]==7))
      return 2;
    return 0;
  }

  // RAR 4 main header flags, read from the file.
  private static int rar4MainFlags(File f) {
    try (RandomAccessFile r=new RandomAccessFile(f, "r")) {
      r.seek(10);
      return r.read()|(r.read()<<8);
    } catch (IOException e) {
      return 0;
    }
  }

  // The next volume; a missing one is asked for (askNextVolume), once per name.
  private class VolMgr implements VolumeManager {
    final File first;
    VolMgr(File first) {
      this.first=first;
    }
    public Volume nextVolume(Archive arc, Volume last) {
      if (last==null)
        return new FileVolume(arc, first);
      boolean oldNumbering=arc.getMainHeader()!=null && !arc.getMainHeader().isNewNumbering();
      String lastName=((FileVolume)last).getFile().getPath();
      for (String expected : volSubst.keySet()) // Numbering goes on from the name that was missing.
        if (volSubst.get(expected).equals(lastName))
          lastName=expected;
      String next=VolumeHelper.nextVolumeName(lastName, oldNumbering);
      String name=volSubst.containsKey(next) ? volSubst.get(next):next;
      while (!new File(name).isFile()) {
        String ans=api.askNextVolume(name);
        if (ans==null || !ans.startsWith("Y"))
          throw new Cancelled();
        name=ans.substring(1);
      }
      volSubst.put(next, name);
      return new FileVolume(arc, new File(name));
    }
  }

  // An archive open for reading.
  private class Arc implements Closeable {
    final File file;
    boolean zip, solid, volume, headersEncrypted, encryptedAny, recovery, locked, passwordSet;
    int version, volumeCount=1;
    String comment;
    Archive rar;
    ZipFile zf;

    Arc(File file) {
      this.file=file;
    }

    public void close() {
      try {
        if (rar!=null)
          rar.close();
        if (zf!=null)
          zf.close();
      } catch (IOException e) {
      }
    }

    void ensurePassword() throws IOException {
      if (passwordSet)
        return;
      String pw=askPassword(file);
      if (pw!=null)
        rar.setPassword(pw);
      passwordSet=true;
    }

    List<Entry> list() throws IOException, RarException {
      final ArrayList<Entry> list=new ArrayList<Entry>();
      forEach(list::add);
      return list;
    }

    // Visits each entry once, volume after volume.
    void forEach(Visitor v) throws IOException, RarException {
      if (zip) {
        for (Enumeration<? extends ZipEntry> en=zf.entries(); en.hasMoreElements(); )
          v.visit(zipEntry(en.nextElement()));
        return;
      }
      Volume cur=rar.getVolume();
      if (!((FileVolume)cur).getFile().equals(file)) {
        rar.setVolume(new FileVolume(rar, file));
        cur=rar.getVolume();
      }
      volumeCount=1;
      Entry prev=null;
      while (true) {
        FileHeader last=null;
        for (FileHeader fh : new ArrayList<FileHeader>(rar.getFileHeaders())) {
          last=fh;
          if (fh.isSplitBefore()) { // The rest of a file begun in an earlier volume.
            if (prev!=null)
              prev.packed+=fh.getFullPackSize();
            continue;
          }
          prev=rarEntry(fh);
          v.visit(prev);
          if (rar.getVolume()!=cur) // junrar went on to the next volume while unpacking.
            break;
        }
        if (rar.getVolume()!=cur) {
          cur=rar.getVolume();
          volumeCount++;
          continue;
        }
        if (!rar.getMainHeader().isMultiVolume() || !(last!=null && last.isSplitAfter() || nextVolumeFollows(cur)))
          break;
        cur=new VolMgr(file).nextVolume(rar, cur);
        rar.setVolume(cur);
        volumeCount++;
      }
    }

    private boolean nextVolumeFollows(Volume cur) {
      for (BaseBlock b : rar.getHeaders())
        if (b instanceof EndArcHeader)
          return (b.getFlags()&BaseBlock.EARC_NEXT_VOLUME)!=0;
      boolean oldNumbering=!rar.getMainHeader().isNewNumbering();
      return new File(VolumeHelper.nextVolumeName(((FileVolume)cur).getFile().getPath(), oldNumbering)).isFile();
    }

    // Writes the entry's data to os; a checksum error throws CrcErrorException.
    void extract(Entry e, OutputStream os) throws IOException, RarException {
      if (!zip) {
        final CRC32 crc=new CRC32();
        try {
          rar.extractFile(e.fh, new FilterOutputStream(os) {
            @Override public void write(byte[] b, int off, int len) throws IOException {
              crc.update(b, off, len);
              out.write(b, off, len);
            }
          });
        } catch (CrcErrorException x) {
          // junrar checks a file split over volumes against the CRC of its last part alone: the
          // whole file is checked here against the CRC32 in the header of its last part.
          if (!e.fh.isSplitAfter())
            throw x;
          for (FileHeader fh : rar.getFileHeaders())
            if (fh.isSplitBefore() && !fh.isSplitAfter() && fh.getFileName().equals(e.fh.getFileName()) &&
                (fh.getFileCRC()&0xffffffffL)==crc.getValue())
              return;
          throw x;
        }
        return;
      }
      CRC32 crc=new CRC32();
      try (InputStream in=zf.getInputStream(e.ze)) {
        for (int n; (n=in.read(buf))>0; ) {
          crc.update(buf, 0, n);
          os.write(buf, 0, n);
        }
      }
      if (e.crc!=-1 && crc.getValue()!=e.crc)
        throw new CrcErrorException();
    }
  }

  private static Entry rarEntry(FileHeader fh) {
    Entry e=new Entry();
    e.fh=fh;
    e.name=innerName(fh.getFileName().replace('\\', '/'));
    e.dir=fh.isDirectory();
    e.size=e.dir ? 0:fh.getFullUnpackSize();
    e.packed=fh.getFullPackSize();
    e.mtime=fh.getMTime()!=null ? fh.getMTime().getTime():0;
    e.encrypted=fh.isEncrypted();
    e.crc=fh.getFileCRC()&0xffffffffL;
    return e;
  }

  private static Entry zipEntry(ZipEntry ze) {
    Entry e=new Entry();
    e.ze=ze;
    e.name=innerName(ze.getName());
    e.dir=ze.isDirectory();
    e.size=Math.max(ze.getSize(), 0);
    e.packed=Math.max(ze.getCompressedSize(), 0);
    e.mtime=ze.getTime();
    e.crc=ze.getCrc();
    return e;
  }

  // Inner names: '/' separated, no leading or trailing slash.
  private static String innerName(String name) {
    while (name.startsWith("/"))
      name=name.substring(1);
    while (name.endsWith("/"))
      name=name.substring(0, name.length()-1);
    return name;
  }

  // Asks for the archive password; null if none was entered. Cancel stops the command.
  private String askPassword(File f) {
    if (data.password!=null && data.password.length>0 && data.password[0]!=0)
      return untilNul(data.password);
    char[] psw=new char[128];
    if (!api.getPassword(Def.UIPASSWORD_TYPE.UIPASSWORD_ARCHIVE, f.getPath(), psw))
      throw new Cancelled();
    String s=untilNul(psw);
    Arrays.fill(psw, (char)0);
    return s.isEmpty() ? null:s;
  }

  private static String untilNul(char[] c) {
    int n=0;
    while (n<c.length && c[n]!=0)
      n++;
    return new String(c, 0, n);
  }

  // Opens f as an archive. On failure it reports (unless quiet for a plain file), sets the
  // result and returns null.
  private Arc open(File f, boolean quietIfNotArc) {
    int type=signature(f);
    if (!f.isFile() || !f.canRead()) {
      msg(OPEN, R.string.engine_open_error, f.getPath());
      return null;
    }
    if (type==0) {
      if (quietIfNotArc)
        result=Math.max(result, OPEN);
      else
        msg(OPEN, R.string.engine_not_archive, f.getPath());
      return null;
    }
    Arc a=new Arc(f);
    if (type==2) {
      a.zip=true;
      try {
        a.zf=new ZipFile(f);
      } catch (IOException e) {
        try {
          a.zf=new ZipFile(f, Charset.forName("Cp437"));
        } catch (IOException e2) {
          if (String.valueOf(e2.getMessage()).contains("encrypted"))
            msg(OPEN, R.string.engine_zip_encrypted, f.getPath());
          else
            msg(OPEN, R.string.engine_broken, f.getPath());
          return null;
        }
      }
      a.comment=a.zf.getComment();
      return a;
    }
    String pw=null;
    if (type==1 && (rar4MainFlags(f)&BaseBlock.MHD_PASSWORD)!=0) {
      a.headersEncrypted=true;
      pw=askPassword(f);
    }
    while (true) {
      try {
        a.rar=new Archive(new VolMgr(f), null, pw);
        break;
      } catch (WrongPasswordException e) {
        if (pw==null && type==5) { // Encrypted RAR 5 headers: ask, then try again.
          a.headersEncrypted=true;
          pw=askPassword(f);
          if (pw!=null)
            continue;
        }
        msg(BADPWD, R.string.engine_bad_password, f.getPath());
        return null;
      } catch (Exception e) {
        if (isCancel(e))
          throw new Cancelled();
        if (a.headersEncrypted && pw!=null)
          msg(BADPWD, R.string.engine_bad_password, f.getPath());
        else if (type==5)
          msg(OPEN, R.string.engine_unsupported, f.getPath());
        else
          msg(OPEN, R.string.engine_broken, f.getPath());
        return null;
      }
    }
    a.passwordSet=pw!=null;
    a.version=a.rar.getFormat()==RarFormat.RAR50 ? 5:4;
    if (a.rar.getMainHeader()!=null) {
      a.solid=a.rar.getMainHeader().isSolid();
      a.volume=a.rar.getMainHeader().isMultiVolume();
      a.recovery=a.rar.getMainHeader().isProtected();
      a.locked=a.rar.getMainHeader().isLocked();
    }
    return a;
  }

  // ---- Selections.

  // Inner path selection: a name, a folder (with everything in it) or "dir/*".
  private static boolean selected(String name, String[] sel) {
    if (sel==null || sel.length==0)
      return true;
    for (String s : sel) {
      s=innerName(s);
      if (s.equals("*"))
        return true;
      if (s.endsWith("/*")) {
        if (name.startsWith(s.substring(0, s.length()-1)))
          return true;
      } else if (name.equals(s) || name.startsWith(s+"/"))
        return true;
    }
    return false;
  }

  // Disk names; "dir/*" stands for everything in dir.
  private static List<File> expandDisk(String[] names) {
    ArrayList<File> list=new ArrayList<File>();
    if (names!=null)
      for (String n : names)
        if (n.endsWith("*")) {
          File[] files=new File(n.substring(0, n.length()-1)).listFiles();
          if (files!=null) {
            Arrays.sort(files);
            list.addAll(Arrays.asList(files));
          }
        } else
          list.add(new File(n));
    return list;
  }

  // Archives to extract or test; "dir/*" gives the RAR and ZIP archives in dir, without later
  // volumes.
  private static List<File> expandArchives(String[] names) {
    ArrayList<File> list=new ArrayList<File>();
    for (String name : names==null ? new String[0]:names)
      for (File f : expandDisk(new String[]{name})) {
        String n=f.getName().toLowerCase();
        boolean laterVolume=n.matches(".*\\.part0*([2-9]|[1-9][0-9]+)\\.rar");
        if (!name.endsWith("*") || f.isFile() && n.matches(".*\\.(rar|zip)") && signature(f)!=0 && !laterVolume)
          list.add(f);
      }
    return list;
  }

  private static String baseName(File arc) {
    return arc.getName().replaceAll("(?i)(\\.part[0-9]+)?\\.[^.]*$", "");
  }

  // ---- List (5).

  private void list(ArrayList<ListItem> listResult, InfoArchive.ArcInfo info) throws IOException {
    File f=new File(data.arcName);
    api.curArcName=f.getPath();
    Arc a=open(f, true);
    if (a==null)
      return;
    try {
      List<Entry> entries=a.list();
      info.arcFormat=a.zip ? 1:0;
      info.version=a.zip ? 0:a.version;
      for (Entry e : entries) {
        ListItem item=new ListItem();
        item.name=e.name;
        item.dir=e.dir;
        item.size=e.size;
        item.packedSize=e.packed;
        item.mtime=e.mtime;
        item.encrypted=e.encrypted;
        listResult.add(item);
        if (e.dir)
          info.dirs++;
        else
          info.files++;
        info.unpSize+=e.size;
        info.packSize+=e.packed;
        a.encryptedAny|=e.encrypted;
      }
      info.solid=a.solid;
      info.encrypted=a.encryptedAny || a.headersEncrypted;
      info.encryptedHeaders=a.headersEncrypted;
      info.volume=a.volume;
      info.recovery=a.recovery;
      info.locked=a.locked;
      info.volumeCount=a.volumeCount;
      // Only the ZIP comment is ever read (at open), so a RAR archive's comment, which the format
      // can carry and the RAR engine shows, stays null here.
      info.comment=a.comment;
      info.arcSize=f.length();
      if (a.volume) {
        info.arcSize=0;
        for (String v : volumeFiles(a))
          info.arcSize+=new File(v).length();
      }
    } catch (RarException e) {
      msg(OPEN, R.string.engine_broken, f.getPath());
    } finally {
      a.close();
    }
  }

  private List<String> volumeFiles(Arc a) {
    ArrayList<String> list=new ArrayList<String>();
    String name=a.file.getPath();
    for (int i=0; i<a.volumeCount; i++) {
      list.add(volSubst.containsKey(name) ? volSubst.get(name):name);
      name=VolumeHelper.nextVolumeName(name, !a.rar.getMainHeader().isNewNumbering());
    }
    return list;
  }

  // ---- Extract (2) and test (3).

  private void extract(boolean test) throws IOException {
    boolean inside=!data.arcName.isEmpty();
    List<File> arcs=inside ? Arrays.asList(new File(data.arcName)) : expandArchives(data.fileNames);
    if (arcs.isEmpty()) {
      msg(NOFILES, R.string.engine_no_files);
      return;
    }
    api.totalArcNumber=arcs.size();
    for (File f : arcs)
      processArc(f, inside ? data.fileNames:null, test);
  }

  private void processArc(final File f, final String[] sel, final boolean test) throws IOException {
    api.curArcName=f.getPath();
    api.startArchiveTitle(test ? 'T':'X', f.getPath());
    final Arc a=open(f, false);
    if (a==null)
      return;
    final int errorsBefore=errors;
    try {
      totalSize=0;
      doneSize=0;
      int matched=0;
      for (Entry e : a.list())
        if (selected(e.name, sel)) {
          matched++;
          totalSize+=e.size;
        }
      if (matched==0) {
        msg(NOFILES, R.string.engine_no_files);
        return;
      }
      a.forEach(e -> {
        boolean wanted=selected(e.name, sel);
        if (e.dir) {
          if (wanted && !test && !data.noPath)
            destFile(f, e.name).mkdirs();
          return;
        }
        if (!wanted) {
          if (a.solid && !e.encrypted) // Solid data is unpacked in order.
            skipSolid(a, e);
          return;
        }
        if (e.encrypted && !a.zip)
          a.ensurePassword();
        if (test) {
          fileStart(e.name, R.string.testing);
          readEntry(a, e, e.name, null);
          return;
        }
        File dest=replaceCheck(destFile(f, e.name), e);
        if (dest==null) {
          progress(e.size);
          if (a.solid)
            skipSolid(a, e);
          return;
        }
        fileStart(dest.getPath(), R.string.extracting);
        File dir=dest.getParentFile();
        if (dir!=null)
          dir.mkdirs();
        if (readEntry(a, e, dest.getPath(), dest))
          dest.setLastModified(e.mtime);
      });
    } catch (RarException e) {
      if (isCancel(e))
        throw new Cancelled();
      msg(CRC, R.string.engine_broken, f.getPath());
    } finally {
      a.close();
    }
    if (test && errors==errorsBefore)
      msg(OK, R.string.engine_all_ok);
  }

  private void skipSolid(Arc a, Entry e) {
    try {
      a.extract(e, OutputStream.nullOutputStream());
    } catch (Exception x) {
      if (isCancel(x))
        throw new Cancelled();
    }
  }

  // Unpacks one entry to dest (or only checks it when dest is null). Returns true if all went
  // well; otherwise reports and, unless keepBroken, removes what was written.
  private boolean readEntry(Arc a, Entry e, String shownName, File dest) {
    final boolean[] writeFailed={false};
    OutputStream os;
    try {
      os=dest==null ? OutputStream.nullOutputStream() : new BufferedOutputStream(new FileOutputStream(dest), 0x10000);
    } catch (IOException x) {
      msg(CREATE, R.string.engine_create_error, dest.getPath());
      progress(e.size);
      return false;
    }
    boolean ok=false;
    try (OutputStream out=new FilterOutputStream(os) {
      @Override public void write(byte[] b, int off, int len) throws IOException {
        try {
          out.write(b, off, len);
        } catch (IOException x) {
          writeFailed[0]=true;
          throw x;
        }
        progress(len);
      }
    }) {
      a.extract(e, out);
      ok=true;
    } catch (Exception x) {
      if (isCancel(x))
        throw new Cancelled();
      if (writeFailed[0])
        msg(WRITE, R.string.engine_write_error, shownName);
      else if (x instanceof WrongPasswordException)
        msg(BADPWD, R.string.engine_bad_password, shownName);
      else if (x instanceof CrcErrorException)
        msg(e.encrypted ? BADPWD:CRC, e.encrypted ? R.string.engine_crc_error_encrypted:R.string.engine_crc_error, shownName);
      else
        msg(CRC, R.string.engine_broken, shownName);
    }
    if (!ok && dest!=null && !data.keepBroken)
      dest.delete();
    return ok;
  }

  private File destFile(File arc, String name) {
    String base=data.destPath==null || data.destPath.isEmpty() ? arc.getAbsoluteFile().getParent():data.destPath;
    if (data.arcToSubfolders)
      base=new File(base, baseName(arc)).getPath();
    String rel=name;
    if (data.noPath)
      rel=new File(name).getName();
    else if (data.arcDir!=null && !data.arcDir.isEmpty() && name.startsWith(innerName(data.arcDir)+"/"))
      rel=name.substring(innerName(data.arcDir).length()+1);
    StringBuilder safe=new StringBuilder();
    for (String part : rel.split("/"))
      if (!part.isEmpty() && !part.equals(".") && !part.equals(".."))
        safe.append('/').append(part);
    return new File(base+safe);
  }

  // Asks what to do with an existing file; null skips the entry.
  private File replaceCheck(File dest, Entry e) {
    while (dest.exists()) {
      if (data.overwriteMode=='Y')
        return dest;
      if (data.overwriteMode=='N')
        return null;
      String ans=api.askReplace(dest.getPath(), e.size, e.mtime/1000, false);
      if (ans==null || ans.equals(AskReplace.CANCEL))
        throw new Cancelled();
      if (ans.equals(AskReplace.REPLACE_ALL))
        data.overwriteMode='Y';
      if (ans.equals(AskReplace.SKIP_ALL))
        data.overwriteMode='N';
      if (ans.equals(AskReplace.REPLACE) || ans.equals(AskReplace.REPLACE_ALL))
        return dest;
      if (ans.equals(AskReplace.SKIP) || ans.equals(AskReplace.SKIP_ALL))
        return null;
      if (ans.equals(AskReplace.RENAME_AUTO))
        return autoRename(dest);
      if (ans.startsWith(AskReplace.RENAME)) {
        String n=ans.substring(1);
        dest=n.startsWith("/") ? new File(n) : new File(dest.getParentFile(), n);
      }
    }
    return dest;
  }

  // name.ext -> name(1).ext, name(2).ext ...
  private static File autoRename(File f) {
    String n=f.getName();
    int dot=n.lastIndexOf('.');
    String base=dot>0 ? n.substring(0, dot):n, ext=dot>0 ? n.substring(dot):"";
    for (int i=1; ; i++) {
      File r=new File(f.getParentFile(), base+"("+i+")"+ext);
      if (!r.exists())
        return r;
    }
  }

  // ---- Add (1).

  private void add() throws IOException {
    List<File> files=expandDisk(data.fileNames);
    if (files.isEmpty()) {
      msg(NOFILES, R.string.engine_no_files);
      return;
    }
    if (!data.separateArc) {
      addArchive(genName(data.arcName), files);
      return;
    }
    // One archive per file, named after it, in the folder and with the extension of arcName.
    File arc=new File(data.arcName);
    String ext=arc.getName().contains(".") ? arc.getName().substring(arc.getName().lastIndexOf('.')):"";
    api.totalArcNumber=files.size();
    api.groupTotalAddSize=0;
    api.groupProcessedAddSize=0;
    for (File f : files)
      api.groupTotalAddSize+=diskSize(f);
    for (File f : files) {
      String n=f.getName();
      if (f.isFile() && n.lastIndexOf('.')>0)
        n=n.substring(0, n.lastIndexOf('.'));
      addArchive(genName(new File(arc.getParentFile(), n+ext).getPath()), Arrays.asList(f));
      api.groupProcessedAddSize+=diskSize(f);
    }
    api.groupTotalAddSize=0;
  }

  private static long diskSize(File f) {
    long size=f.isFile() ? f.length():0;
    File[] list=f.isDirectory() ? f.listFiles():null;
    if (list!=null)
      for (File c : list)
        size+=diskSize(c);
    return size;
  }

  // With genArcName, the generateMask date (RAR style: YYYY MM DD HH MM SS, I minutes) is put
  // after the name: arc.rar -> arc20240131.rar.
  private String genName(String arcName) {
    if (!data.genArcName)
      return arcName;
    String mask=data.generateMask==null || data.generateMask.isEmpty() ? "YYYYMMDDHHMMSS":data.generateMask;
    StringBuilder pat=new StringBuilder();
    boolean hour=false;
    for (char c : mask.toCharArray()) {
      char p;
      switch (Character.toUpperCase(c)) {
        case 'Y': p='y'; break;
        case 'M': p=hour ? 'm':'M'; break;
        case 'D': p='d'; break;
        case 'H': p='H'; hour=true; break;
        case 'I': p='m'; break;
        case 'S': p='s'; break;
        case 'W': p='w'; break;
        case 'E': p='D'; break;
        case 'A': p='u'; break;
        // Unlike RAR's own mask, N (the archive number) gets no value here and is written as a
        // literal letter. A leading + does not move the date before the name either, so the date
        // always follows the name.
        default: p=0;
      }
      if (p!=0)
        pat.append(p);
      else if (Character.isLetter(c) || c=='\'')
        pat.append('\'').append(c=='\'' ? "''":String.valueOf(c)).append('\'');
      else
        pat.append(c);
    }
    String date=new SimpleDateFormat(pat.toString()).format(new Date());
    File f=new File(arcName);
    String n=f.getName();
    int dot=n.lastIndexOf('.');
    n=dot>0 ? n.substring(0, dot)+date+n.substring(dot):n+date;
    return new File(f.getParentFile(), n).getPath();
  }

  private void collect(File f, String name, File target, ArrayList<Src> list) {
    String path=f.getAbsolutePath(), t=target.getAbsolutePath();
    String volBase=t.replaceAll("(?i)\\.rar$", "")+".part";
    if (path.equals(t) || path.equals(t+".tmp") || path.startsWith(volBase) && path.toLowerCase().endsWith(".rar"))
      return;
    Src s=new Src();
    s.file=f;
    s.name=name;
    list.add(s);
    File[] children=f.isDirectory() ? f.listFiles():null;
    if (children!=null) {
      Arrays.sort(children);
      for (File c : children)
        collect(c, name+"/"+c.getName(), target, list);
    }
  }

  private void addArchive(String arcName, List<File> files) throws IOException {
    File target=new File(arcName);
    api.curArcName=target.getPath();
    api.startArchiveTitle('A', target.getPath());
    ArrayList<Src> srcs=new ArrayList<Src>();
    for (File f : files)
      if (f.exists())
        collect(f, f.getName(), target, srcs);
      else
        msg(OPEN, R.string.engine_open_error, f.getPath());
    totalSize=0;
    doneSize=0;
    for (Src s : srcs)
      totalSize+=s.file.isFile() ? s.file.length():0;
    boolean zip=data.arcFormat!=0;
    Arc old=null;
    if (target.exists() && (zip || data.volSize<=0)) { // Adding to an existing archive.
      old=open(target, false);
      if (old==null)
        return;
      zip=old.zip;
    }
    File written;
    try {
      written=writeArchive(target, zip, old, null, srcs);
    } finally {
      if (old!=null)
        old.close();
    }
    if (written==null)
      return;
    data.resultArcName=written.getPath();
    if (data.testArchived) {
      int errorsBefore=errors;
      api.eventMessage(Messages.UIEVENT_TESTADDEDSTART.ordinal(), "");
      processArc(written, null, true);
      api.eventMessage(Messages.UIEVENT_TESTADDEDEND.ordinal(), "");
      if (errors!=errorsBefore)
        return;
    }
    if (data.deleteFiles && errors==0) {
      api.eventMessage(Messages.UIEVENT_DELADDEDSTART.ordinal(), StrF.st(R.string.deleting));
      for (int i=srcs.size()-1; i>=0; i--) { // Files before the folders holding them.
        File f=srcs.get(i).file;
        api.eventMessage(Messages.UIEVENT_DELADDEDFILE.ordinal(), f.getPath());
        if (!f.delete() && f.exists())
          msg(WRITE, R.string.engine_delete_error, f.getPath());
      }
    }
  }

  // Writes target anew: the entries of old (if any) not replaced by srcs or selected by delSel,
  // then srcs. Returns the archive written (the first volume) or null on failure.
  private File writeArchive(File target, boolean zip, Arc old, final String[] delSel, List<Src> srcs) throws IOException {
    if (old!=null) {
      try {
        for (Entry e : old.list())
          old.encryptedAny|=e.encrypted;
      } catch (RarException e) {
        msg(CRC, R.string.engine_broken, target.getPath());
        return null;
      }
      if (old.volume || old.encryptedAny || old.headersEncrypted) {
        msg(FATAL, R.string.engine_cannot_modify, target.getPath());
        return null;
      }
    }
    boolean volumes=!zip && data.volSize>0 && old==null;
    File out=volumes ? target : new File(target.getPath()+".tmp");
    final ArcWriter w;
    try {
      if (zip)
        w=new ZipWriter(out, data.compMethod);
      else
        w=new RarStoreWriter(out, volumes ? data.volSize:0, volumes && data.volPause ? this::askVolume:null);
    } catch (IOException e) {
      msg(CREATE, R.string.engine_create_error, target.getPath());
      return null;
    }
    boolean ok=false;
    try {
      final HashSet<String> newNames=new HashSet<String>();
      for (Src s : srcs)
        newNames.add(s.name);
      if (old!=null)
        old.forEach(e -> {
          if (newNames.contains(e.name))
            return;
          if (delSel!=null && selected(e.name, delSel)) {
            fileStart(e.name, R.string.deleting);
            return;
          }
          if (e.dir) {
            w.add(e.name, true, e.mtime, 0, null);
            return;
          }
          File tmp=File.createTempFile("entry", ".tmp", out.getAbsoluteFile().getParentFile());
          try {
            try (OutputStream os=new FileOutputStream(tmp)) {
              old.extract(e, os);
            }
            try (InputStream in=new FileInputStream(tmp)) {
              w.add(e.name, false, e.mtime, tmp.length(), in);
            }
          } finally {
            tmp.delete();
          }
        });
      for (Src s : srcs) {
        fileStart(s.file.getPath(), R.string.engine_adding);
        if (s.file.isDirectory()) {
          w.add(s.name, true, s.file.lastModified(), 0, null);
          continue;
        }
        InputStream in;
        try {
          in=new FileInputStream(s.file);
        } catch (IOException e) {
          msg(OPEN, R.string.engine_open_error, s.file.getPath());
          continue;
        }
        try (InputStream pin=new java.io.FilterInputStream(in) {
          @Override public int read(byte[] b, int off, int len) throws IOException {
            int n=super.read(b, off, len);
            if (n>0)
              progress(n);
            return n;
          }
        }) {
          w.add(s.name, false, s.file.lastModified(), s.file.length(), pin);
        }
      }
      w.close();
      ok=true;
    } catch (RarException e) {
      msg(CRC, R.string.engine_broken, old.file.getPath());
    } catch (IOException e) {
      msg(WRITE, R.string.engine_write_error, target.getPath()+": "+e.getMessage());
    } finally {
      if (!ok)
        w.abort();
    }
    if (!ok)
      return null;
    if (volumes)
      return ((RarStoreWriter)w).volumes.get(0);
    if (target.exists() && !target.delete() || !out.renameTo(target)) {
      out.delete();
      msg(WRITE, R.string.engine_write_error, target.getPath());
      return null;
    }
    return target;
  }

  // askCreateVolume answers "size|name" or "" (cancel).
  private String askVolume(String name, RarStoreWriter w) {
    String ans=api.askCreateVolume(name, w.volSize);
    int bar=ans==null ? -1:ans.indexOf('|');
    if (bar<0)
      return null;
    try {
      long size=Long.parseLong(ans.substring(0, bar));
      if (size>0)
        w.volSize=size;
    } catch (NumberFormatException e) {
    }
    String n=ans.substring(bar+1);
    return n.isEmpty() ? name:n;
  }

  static class ZipWriter implements ArcWriter {
    private static final int[] LEVELS={0, 1, 3, 6, 7, 9};
    final File file;
    final ZipOutputStream zo;
    final byte[] buf=new byte[0x10000];

    ZipWriter(File file, int compMethod) throws IOException {
      this.file=file;
      zo=new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(file), 0x10000));
      zo.setLevel(LEVELS[Math.max(0, Math.min(compMethod, LEVELS.length-1))]);
    }

    public void add(String name, boolean dir, long mtime, long size, InputStream in) throws IOException {
      ZipEntry ze=new ZipEntry(dir ? name+"/":name);
      ze.setTime(mtime);
      zo.putNextEntry(ze);
      if (in!=null)
        for (int n; (n=in.read(buf))>0; )
          zo.write(buf, 0, n);
      zo.closeEntry();
    }

    public void close() throws IOException {
      zo.close();
    }

    public void abort() {
      try {
        zo.close();
      } catch (IOException e) {
      }
      file.delete();
    }
  }

  // ---- Delete (4).

  private void delete() throws IOException {
    if (data.arcName.isEmpty()) { // Files and folders on disk.
      api.startArchiveTitle('D', "");
      for (File f : expandDisk(data.fileNames))
        deleteTree(f);
      return;
    }
    File f=new File(data.arcName);
    api.curArcName=f.getPath();
    api.startArchiveTitle('D', f.getPath());
    Arc a=open(f, false);
    if (a==null)
      return;
    try {
      int matched=0;
      for (Entry e : a.list())
        if (selected(e.name, data.fileNames))
          matched++;
      if (matched==0) {
        msg(NOFILES, R.string.engine_no_files);
        return;
      }
      writeArchive(f, a.zip, a, data.fileNames, new ArrayList<Src>());
    } catch (RarException e) {
      msg(CRC, R.string.engine_broken, f.getPath());
    } finally {
      a.close();
    }
  }

  private void deleteTree(File f) {
    fileStart(f.getPath(), R.string.deleting);
    // Links are removed, not followed.
    File[] list=java.nio.file.Files.isSymbolicLink(f.toPath()) ? null:f.listFiles();
    if (list!=null)
      for (File c : list)
        deleteTree(c);
    if (!f.delete() && f.exists())
      msg(WRITE, R.string.engine_delete_error, f.getPath());
  }

  // ---- Repair (6).

  private void repair() throws IOException {
    File f=new File(data.arcName);
    api.curArcName=f.getPath();
    int type=signature(f);
    if (type==0) {
      msg(OPEN, f.isFile() ? R.string.engine_not_archive:R.string.engine_open_error, f.getPath());
      return;
    }
    File dir=data.destPath==null || data.destPath.isEmpty() ? f.getAbsoluteFile().getParentFile():new File(data.destPath);
    // Unlike RAR's repair, which can rebuild damaged data from a recovery record, this only copies
    // the entries that read back cleanly into a new archive and drops the rest. For RAR the copied
    // entries are stored without compression.
    File target=new File(dir, "rebuilt."+f.getName());
    ArcWriter w;
    try {
      w=type==2 ? new ZipWriter(target, 3) : new RarStoreWriter(target, 0, null);
    } catch (IOException e) {
      msg(CREATE, R.string.engine_create_error, target.getPath());
      return;
    }
    totalSize=f.length();
    doneSize=0;
    int[] count={0};
    boolean ok=false;
    try {
      if (type==2)
        repairZip(f, w, count);
      else
        repairRar(f, w, count);
      w.close();
      ok=count[0]>0;
    } catch (IOException e) {
      msg(WRITE, R.string.engine_write_error, target.getPath());
    } finally {
      if (!ok)
        w.abort();
    }
    if (!ok) {
      if (count[0]==0)
        msg(OPEN, R.string.engine_repair_nothing, f.getPath());
      return;
    }
    data.resultArcName=target.getPath();
    msg(OK, R.string.engine_repair_done, count[0], target.getPath());
  }

  // What ZipInputStream can read from the local headers, up to the first damage.
  private void repairZip(File f, ArcWriter w, int[] count) throws IOException {
    File dir=f.getAbsoluteFile().getParentFile();
    try (ZipInputStream zi=new ZipInputStream(new FileInputStream(f))) {
      while (true) {
        ZipEntry ze;
        try {
          ze=zi.getNextEntry();
        } catch (IOException e) {
          msg(CRC, R.string.engine_broken, f.getPath());
          return;
        }
        if (ze==null)
          return;
        String name=innerName(ze.getName());
        fileStart(name, R.string.engine_repairing);
        if (ze.isDirectory()) {
          w.add(name, true, ze.getTime(), 0, null);
          continue;
        }
        File tmp=File.createTempFile("entry", ".tmp", dir);
        try {
          try (OutputStream os=new FileOutputStream(tmp)) {
            for (int n; (n=zi.read(buf))>0; ) {
              os.write(buf, 0, n);
              progress(n);
            }
          } catch (ZipException | java.io.EOFException e) {
            msg(CRC, R.string.engine_crc_error, name);
            return;
          }
          try (InputStream in=new FileInputStream(tmp)) {
            w.add(name, false, ze.getTime(), tmp.length(), in);
          }
          count[0]++;
        } finally {
          tmp.delete();
        }
      }
    }
  }

  // The RAR entries junrar reads with a good checksum, stored anew.
  private void repairRar(File f, final ArcWriter w, final int[] count) throws IOException {
    final Arc a=open(f, false);
    if (a==null)
      return;
    final File dir=f.getAbsoluteFile().getParentFile();
    try {
      a.forEach(e -> {
        fileStart(e.name, R.string.engine_repairing);
        if (e.dir) {
          w.add(e.name, true, e.mtime, 0, null);
          return;
        }
        if (e.encrypted)
          a.ensurePassword();
        File tmp=File.createTempFile("entry", ".tmp", dir);
        try {
          if (readEntry(a, e, e.name, tmp)) {
            try (InputStream in=new FileInputStream(tmp)) {
              w.add(e.name, false, e.mtime, tmp.length(), in);
            }
            count[0]++;
          }
        } finally {
          tmp.delete();
        }
      });
    } catch (RarException e) {
      if (isCancel(e))
        throw new Cancelled();
      msg(CRC, R.string.engine_broken, f.getPath());
    } finally {
      a.close();
    }
  }

  // ---- Benchmark (7).

  // Deflates, inflates and checks the CRC32 of 4 MB of generated data for about 3 seconds.
  private void benchmark() {
    byte[] src=new byte[4<<20];
    Random rnd=new Random(1);
    String[] words={"archive ", "volume ", "header ", "data ", "check ", "block "};
    for (int i=0; i<src.length; ) {
      byte[] wd=words[rnd.nextInt(words.length)].getBytes();
      for (int j=0; j<wd.length && i<src.length; j++)
        src[i++]=rnd.nextInt(8)==0 ? (byte)rnd.nextInt(256):wd[j];
    }
    CRC32 crc=new CRC32();
    crc.update(src);
    long srcCrc=crc.getValue();
    byte[] packed=new byte[src.length+1024], unpacked=new byte[src.length];
    long start=System.currentTimeMillis(), processed=0, speed=0;
    do {
      if (api.host!=null && api.host.isCancelled())
        throw new Cancelled();
      // Each round deflates at level 6 and inflates with java.util.zip, so the speed reported
      // measures Deflate on this generated data, not the RAR engine's own compression.
      Deflater def=new Deflater(6);
      def.setInput(src);
      def.finish();
      int packedSize=def.deflate(packed);
      def.end();
      Inflater inf=new Inflater();
      inf.setInput(packed, 0, packedSize);
      try {
        inf.inflate(unpacked);
      } catch (java.util.zip.DataFormatException e) {
      }
      inf.end();
      crc.reset();
      crc.update(unpacked);
      if (crc.getValue()!=srcCrc) {
        api.benchmarkProgress(processed, 0, 0, true);
        result=CRC;
        return;
      }
      processed+=src.length;
      long time=Math.max(System.currentTimeMillis()-start, 1);
      speed=processed/1024*1000/time;
      api.benchmarkProgress(processed, speed, 0, false);
    } while (System.currentTimeMillis()-start<3000);
    api.benchmarkProgress(processed, speed, speed, false);
  }
}
