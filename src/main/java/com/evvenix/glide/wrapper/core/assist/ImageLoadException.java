package com.evvenix.glide.wrapper.core.assist;

/**
 * Why an image load failed; the cause is what Glide reported (it may be null when Glide gives no
 * exception).
 */
public class ImageLoadException extends Exception {

    public ImageLoadException(Throwable cause) {
        super(cause == null ? "Image load failed" : cause.getMessage(), cause);
    }
}
