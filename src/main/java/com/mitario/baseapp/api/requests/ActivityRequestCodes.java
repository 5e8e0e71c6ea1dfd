/*
 * Shared constants: request codes for picking, capturing and cropping an image, and the cropped
 * image's file name.
 */
package com.mitario.baseapp.api.requests;

public interface ActivityRequestCodes {
    public static int SELECT_IMAGE_REQUEST_CODE = 11111;
    public static int CAPTURE_IMAGE_REQUEST_CODE = 22222;
    public static int IMAGE_CROP_REQUEST_CODE = 33333;
    public static String CROPPED_IMAGE_FILENAME = "cropped_image.jpg";
}
