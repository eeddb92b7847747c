package com.beltevan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;

/**
 * Decodes regions of an image into bitmaps.
 */
public interface ImageRegionDecoder {

    /**
     * Initialise the decoder.
     * @param context Context used to access the image.
     * @param uri URI of the source image.
     * @return Full image dimensions.
     * @throws Exception if the image cannot be decoded.
     */
    Point init(Context context, Uri uri) throws Exception;

    /**
     * Decode a region of the image with the given sample size.
     * @param sRect Requested source region.
     * @param sampleSize Sample size.
     * @return The requested region.
     */
    Bitmap decodeRegion(Rect sRect, int sampleSize);

    /**
     * @return true if the decoder is ready to use, false otherwise.
     */
    boolean isReady();

    /**
     * Release the decoder's resources.
     */
    void recycle();
}
