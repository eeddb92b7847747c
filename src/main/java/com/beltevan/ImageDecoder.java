package com.beltevan;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Decodes a whole image into a bitmap.
 */
public interface ImageDecoder {

    /**
     * Decode an image.
     * @param context Context used to access the image.
     * @param uri URI of the image to decode.
     * @return Bitmap containing decoded image.
     * @throws Exception if the image cannot be decoded.
     */
    Bitmap decode(Context context, Uri uri) throws Exception;

}
