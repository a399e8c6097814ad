package com.ralnevex.rar;

public class StrF
{
  // String resource of the application.
  public static String st(int resId)
  {
    return App.ctx().getString(resId);
  }

  // Digits grouped by three with spaces: 1234567 gives "1 234 567".
  public static String spaceFormat(long n)
  {
    String digits=Long.toString(Math.abs(n));
    StringBuilder sb=new StringBuilder();
    for (int i=0;i<digits.length();i++)
    {
      if (i>0 && (digits.length()-i)%3==0)
        sb.append(' ');
      sb.append(digits.charAt(i));
    }
    return n<0 ? "-"+sb:sb.toString();
  }

  // Lower case hexadecimal, two digits per byte.
  public static String bytesToHex(byte[] data)
  {
    StringBuilder sb=new StringBuilder(data.length*2);
    for (byte b : data)
      sb.append(Character.forDigit((b>>4)&0xf,16)).append(Character.forDigit(b&0xf,16));
    return sb.toString();
  }
}
