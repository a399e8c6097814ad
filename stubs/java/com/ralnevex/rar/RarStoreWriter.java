/*
 * Part of the stand-in for the native archive engine (see EngineStub): writes RAR 4.x archives
 * without compression (store method): marker block, main header, one file header per entry (CRC32
 * of the data, header CRC = low 16 bits of the CRC32 of the header), end of archive block.
 * Volumes (name.part1.rar, name.part2.rar ...) are written when volSize is above zero.
 */
package com.ralnevex.rar;

import com.github.junrar.rarfile.BaseBlock;
import com.github.junrar.volume.VolumeHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.zip.CRC32;

class RarStoreWriter implements EngineStub.ArcWriter
{
  // Asked before each volume after the first: returns the name to use or null to cancel.
  interface VolumeCallback { String nextVolume(String proposedName, RarStoreWriter writer); }

  private static final byte[] MARKER={0x52,0x61,0x72,0x21,0x1a,0x07,0x00};
  private static final int ENDARC_SIZE=7;

  long volSize;
  final ArrayList<File> volumes=new ArrayList<File>();
  private final VolumeCallback callback;
  private RandomAccessFile out;
  private final byte[] buf=new byte[0x10000];

  RarStoreWriter(File arc, long volSize, VolumeCallback callback) throws IOException
  {
    this.volSize=volSize;
    this.callback=callback;
    openVolume(volSize>0 ? firstVolumeName(arc):arc);
  }

  static File firstVolumeName(File arc)
  {
    String name=arc.getPath();
    if (name.toLowerCase().endsWith(".rar"))
      name=name.substring(0,name.length()-4);
    return new File(name+".part1.rar");
  }

  private void openVolume(File f) throws IOException
  {
    out=new RandomAccessFile(f,"rw");
    out.setLength(0);
    volumes.add(f);
    out.write(MARKER);
    int flags=0;
    if (volSize>0)
      flags=BaseBlock.MHD_VOLUME|BaseBlock.MHD_NEWNUMBERING|(volumes.size()==1 ? BaseBlock.MHD_FIRSTVOLUME:0);
    byte[] h=new byte[13];
    h[2]=0x73;
    put16(h,3,flags);
    put16(h,5,h.length);
    writeHeader(h);
  }

  private void nextVolume() throws IOException
  {
    writeEndArc(true);
    out.close();
    String next=VolumeHelper.nextVolumeName(volumes.get(volumes.size()-1).getPath(),false);
    if (callback!=null)
      next=callback.nextVolume(next,this);
    if (next==null)
      throw new EngineStub.Cancelled();
    openVolume(new File(next));
  }

  private long room() throws IOException
  {
    return volSize>0 ? volSize-out.getFilePointer()-ENDARC_SIZE : Long.MAX_VALUE;
  }

  public void add(String name, boolean dir, long mtime, long size, InputStream in) throws IOException
  {
    boolean unicode=false;
    for (int i=0;i<name.length();i++)
      if (name.charAt(i)>=0x80)
        unicode=true;
    byte[] nameBytes=encodeName(name,unicode);
    boolean large=size>0xffffffffL;
    int headSize=32+(large ? 8:0)+nameBytes.length;
    CRC32 fullCrc=new CRC32();
    long left=dir ? 0:size;
    boolean first=true;
    do
    {
      // A piece needs room for its header and at least one byte of data (a folder for its header).
      if (room()<headSize+(dir ? 0:1) && out.getFilePointer()>MARKER.length+13)
        nextVolume();
      long headPos=out.getFilePointer();
      out.write(new byte[headSize]);
      long piece=Math.min(left,Math.max(room(),1));
      CRC32 pieceCrc=new CRC32();
      for (long done=0;done<piece;)
      {
        int n=in.read(buf,0,(int)Math.min(buf.length,piece-done));
        if (n<0)
          throw new IOException("Unexpected end of data: "+name);
        out.write(buf,0,n);
        pieceCrc.update(buf,0,n);
        fullCrc.update(buf,0,n);
        done+=n;
      }
      left-=piece;
      int flags=0x8000|(dir ? BaseBlock.LHD_DIRECTORY:0)|(large ? BaseBlock.LHD_LARGE:0)|(unicode ? BaseBlock.LHD_UNICODE:0);
      if (!first)
        flags|=BaseBlock.LHD_SPLIT_BEFORE;
      if (left>0)
        flags|=BaseBlock.LHD_SPLIT_AFTER;
      byte[] h=new byte[headSize];
      h[2]=0x74;
      put16(h,3,flags);
      put16(h,5,headSize);
      put32(h,7,piece);
      put32(h,11,dir ? 0:size);
      h[15]=3; // Unix host, '/' separators.
      // A piece continued in the next volume holds the CRC32 of its own data.
      put32(h,16,left>0 ? pieceCrc.getValue():fullCrc.getValue());
      put32(h,20,dosTime(mtime));
      h[24]=29;
      h[25]=0x30; // Store method.
      put16(h,26,nameBytes.length);
      put32(h,28,dir ? 040755:0100644);
      int pos=32;
      if (large)
      {
        put32(h,32,piece>>>32);
        put32(h,36,size>>>32);
        pos=40;
      }
      System.arraycopy(nameBytes,0,h,pos,nameBytes.length);
      long end=out.getFilePointer();
      out.seek(headPos);
      writeHeader(h);
      out.seek(end);
      first=false;
      if (left>0)
        nextVolume();
    } while (left>0);
  }

  public void close() throws IOException
  {
    if (out==null)
      return;
    writeEndArc(false);
    out.close();
    out=null;
  }

  // Closes and removes what was written (a failed or cancelled command).
  public void abort()
  {
    try {
      if (out!=null)
        out.close();
    } catch (IOException e) {
    }
    out=null;
    for (File f : volumes)
      f.delete();
  }

  private void writeEndArc(boolean nextVolume) throws IOException
  {
    byte[] h=new byte[ENDARC_SIZE];
    h[2]=0x7b;
    put16(h,3,0x4000|(nextVolume ? BaseBlock.EARC_NEXT_VOLUME:0));
    put16(h,5,ENDARC_SIZE);
    writeHeader(h);
  }

  private void writeHeader(byte[] h) throws IOException
  {
    CRC32 crc=new CRC32();
    crc.update(h,2,h.length-2);
    put16(h,0,(int)crc.getValue());
    out.write(h);
  }

  // Plain names are stored as they are. Others as a '_' fallback name, a zero byte and the
  // RAR unicode encoding, here every char as two bytes (flag bits 10).
  private static byte[] encodeName(String name, boolean unicode)
  {
    int n=name.length();
    byte[] b=new byte[unicode ? n+1+1+(n+3)/4+2*n : n];
    for (int i=0;i<n;i++)
      b[i]=(byte)(name.charAt(i)<0x80 ? name.charAt(i):'_');
    if (!unicode)
      return b;
    int pos=n+1;
    b[pos++]=0; // High byte, unused by this encoding.
    for (int i=0;i<n;i++)
    {
      if (i%4==0)
      {
        int left=Math.min(4,n-i);
        b[pos++]=(byte)(0xaa<<(2*(4-left)) & 0xff);
      }
      b[pos++]=(byte)name.charAt(i);
      b[pos++]=(byte)(name.charAt(i)>>8);
    }
    return b;
  }

  private static long dosTime(long mtime)
  {
    Calendar c=Calendar.getInstance();
    c.setTimeInMillis(mtime);
    int year=Math.max(c.get(Calendar.YEAR)-1980,0);
    return ((long)year<<25)|((c.get(Calendar.MONTH)+1)<<21)|(c.get(Calendar.DAY_OF_MONTH)<<16)|
      (c.get(Calendar.HOUR_OF_DAY)<<11)|(c.get(Calendar.MINUTE)<<5)|(c.get(Calendar.SECOND)/2);
  }

  private static void put16(byte[] b, int pos, int v)
  {
    b[pos]=(byte)v;
    b[pos+1]=(byte)(v>>8);
  }

  private static void put32(byte[] b, int pos, long v)
  {
    for (int i=0;i<4;i++)
      b[pos+i]=(byte)(v>>(8*i));
  }
}
