/*
 * Holds the image upload size cap and an error value pairing an ErrorCode with a message for
 * reporting upload failures.
 */
package com.mitario.baseapp.api.requests;

public class RequestUtil {

    /* Sizes in bytes */
    public static final int MAX_SIZE_OF_IMAGE_UPLOAD_IN_BYTES = 15 * 1048576;

    public static class ImageUploadError {
        public enum ErrorCode {
            FILE_TOO_LARGE,
            INTERNAL_ERROR,
            NETWORK_ERROR,
            ERROR_READING_FILE_SIZE
        }
        public final ErrorCode code;
        public final String message;
        public ImageUploadError(ErrorCode code, String message) {
            this.code = code;
            this.message = message;
        }

    }
}
