/*
 * Turns a bitmap into compressed image bytes of a square crop. The side is the shorter of width
 * and height, the top-left square of the source is drawn onto a new RGB_565 bitmap, and that
 * bitmap is compressed at quality 100 in the caller's format. When recycle is true the source
 * bitmap is freed, so the caller must not use it afterwards.
 */
package com.jalvebex.video.ui.floating;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;

/**
 * 
 * 类名称: WeChatUtil <br/>
 * 功能描述:微信分享工具类 <br/>
 * 修改备注： <br/>
 */
public class WeChatUtil
{
    /**
     * 
     * 方法名称:compressBitmap <br/>
     * 功能描述:将一张长图压缩成正方形图片 <br/>
     * 修改备注： <br/>
     * @param src
     * @param recycle 改方法是否会回收传入Bitmap内存
     * @param format 压缩图片格式
     * @return
     */
    public static byte[] compressBitmap(Bitmap src, boolean recycle, Bitmap.CompressFormat format) 
    {
        // For a 720x1280 source the side is 720, so source rows 720 to 1279 are dropped; RGB_565
        // keeps no alpha channel, so any transparency is lost.
        int squrelength = 0;
        if(src.getHeight() > src.getWidth()) 
        {
            squrelength = src.getWidth();
        }
        else
        {
            squrelength = src.getHeight();
        }
        Bitmap square = Bitmap.createBitmap(squrelength, squrelength, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(square);
        while(true) 
        {
            canvas.drawBitmap(src, new Rect(0, 0, squrelength, squrelength), new Rect(0, 0, squrelength, squrelength), null);
            if(recycle)
            {
                src.recycle();
            }
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            square.compress(format, 100, output);
            square.recycle();
            byte[] bytes = output.toByteArray(); 
            try
            {
                output.close();
                return bytes;
            }
            catch(Exception e)
            {
                squrelength = src.getHeight();
                continue;
            }
        }
    }
}
