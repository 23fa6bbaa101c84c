/*
 * Stand-in for the com.canhub.cropper 3.x CropImageView (not served by Maven Central): only the
 * Guidelines option and the CropResult the callers read. There is no view.
 */
package com.canhub.cropper;

import android.net.Uri;

public final class CropImageView {
    private CropImageView() {}

    public enum Guidelines { OFF, ON_TOUCH, ON }

    public static class CropResult {
        private final Uri uriContent;
        private final Exception error;

        public CropResult(Uri uriContent, Exception error) {
            this.uriContent = uriContent;
            this.error = error;
        }

        public Uri getUriContent() {
            return uriContent;
        }

        public Exception getError() {
            return error;
        }
    }
}
