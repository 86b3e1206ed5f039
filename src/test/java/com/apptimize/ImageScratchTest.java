package com.apptimize;

import static org.junit.Assert.*;
import android.graphics.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageScratchTest {
    static String bmp() {
        char[] c = new char[58];
        String h = "BM";
        c[0]='B'; c[1]='M'; c[2]=58; c[10]=54; c[14]=40; c[18]=1; c[22]=1; c[26]=1; c[28]=24; c[34]=4;
        c[54]=0x7f; c[55]=0x10; c[56]=0x20;
        return new String(c);
    }
    @Test public void t() throws Exception {
        byte[] b = bmp().getBytes("UTF-8");
        Bitmap bm = BitmapFactory.decodeByteArray(b, 0, b.length);
        System.out.println("BMP " + bm + " " + (bm == null ? "" : bm.getWidth() + "x" + bm.getHeight() + " " + Integer.toHexString(bm.getPixel(0,0))));
        byte[] g = "hello".getBytes();
        System.out.println("GARBAGE " + BitmapFactory.decodeByteArray(g, 0, g.length));
        System.out.println("MODE " + org.robolectric.shadows.ShadowBitmap.class);
    }
}
