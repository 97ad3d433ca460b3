/*
 * Decodes image files into bitmaps scaled to the screen density, and recycles bitmaps that are not
 * already recycled.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import java.io.File;

public final class BitmapUtils
{
  public static Bitmap decodeFile(String imagePath)
  {
    Bitmap bitmap = null;
    if ((imagePath != null) && (new File(imagePath).exists()))
    {
      LogUtil2.debug("CommonModule.", "BitmapUtils", "decodeFile patt :", imagePath);
      LogUtil2.debug("CommonModule.", "BitmapUtils", "decodeFile patt size :", Long.valueOf(new File(imagePath).length()));
      BitmapFactory.Options opts = new BitmapFactory.Options();
      // The source is treated as 240 dpi and scaled to the device density, so on a 480 dpi device
      // a 100-pixel-wide image decodes 200 pixels wide.
      opts.inDensity = 240;
      opts.inTargetDensity = DisplayMetrics.DENSITY_DEVICE;
      // On OutOfMemoryError it runs gc and retries once. A second failure, or a null or missing
      // path, returns null.
      try
      {
        bitmap = BitmapFactory.decodeFile(imagePath, opts);
      }
      catch (OutOfMemoryError e)
      {
        try
        {
          System.gc();
          bitmap = BitmapFactory.decodeFile(imagePath, opts);
        }
        catch (OutOfMemoryError e2)
        {
          System.gc();
        }
      }
    }
    return bitmap;
  }

  public static void recycle(Bitmap bmp)
  {
    if ((bmp != null) && (!bmp.isRecycled()))
      bmp.recycle();
  }
}
