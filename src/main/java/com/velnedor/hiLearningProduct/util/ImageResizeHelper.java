/*
 * Scales an image file to fit within a target width and height while keeping its aspect ratio. The
 * result is centered on a new bitmap of exactly the target size and saved to another file through
 * GraphicUtils. An image already at the exact target size is saved without scaling.
 */
package com.velnedor.hiLearningProduct.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.velnedor.graphic.GraphicUtils;

public class ImageResizeHelper {
    public static final int FILE_TYPE_JPG = 1;
    public static final int FILE_TYPE_PNG = 2;

    private static ImageResizeHelper instance;

    public static ImageResizeHelper getInstance(){
        if(instance == null)
            instance = new ImageResizeHelper();

        return instance;
    }

    public void resizeToNewFile(String srcPath, String destPath, int fileType, int dstWidth, int dstHeight) {
        //As AspectRatioMeasurement retrieved from source image
        Bitmap scaledBmp = GraphicUtils.scaleFileToBitmap(srcPath, 1);
        int width = scaledBmp.getWidth();
        int height = scaledBmp.getHeight();
        // Images smaller than the target in both directions are not enlarged; they are only
        // centered on the larger bitmap.
        if(height != dstHeight || width != dstWidth) {
            float rateX = (float) width / (float) height;
            float rateY = (float) height / (float) width;
            // Height is capped first, then width. For example, 2000x1000 into 800x600: the height
            // step gives 1200x600, and the width step then gives 800x400.
            if(height > dstHeight) {
                height = dstHeight;
                width = Math.round(height * rateX);
            }
            if(width > dstWidth) {
                width = dstWidth;
                height = Math.round(width * rateY);
            }

            //Create the bitmap from the calculated size
            Bitmap resized = Bitmap.createScaledBitmap(scaledBmp, width, height, true);
            scaledBmp = Bitmap.createBitmap(dstWidth, dstHeight, resized.getConfig());
            // The integer division happens before conversion to float, so an odd margin drops its
            // half pixel; 800x400 in 800x600 gives left 0 and top 100.
            float left = (dstWidth - width) / 2;
            float top = (dstHeight - height) / 2;
            Canvas canvas = new Canvas(scaledBmp);
            canvas.drawBitmap(resized, left, top, null);
        }

        GraphicUtils.saveBitmapToFile(scaledBmp, destPath, fileType);
    }
}
