/*
 * Lists image formats from UNKNOWN_FORMAT to UI_IMAGE, with declaration order setting each
 * constant's ordinal.
 */
package app.logging;

public enum ImageFormat {
    UNKNOWN_FORMAT,

    NV16,

    NV21,

    YV12,

    YUV_420_888,

    JPEG,

    BITMAP,

    CM_SAMPLE_BUFFER_REF,

    UI_IMAGE,
}
