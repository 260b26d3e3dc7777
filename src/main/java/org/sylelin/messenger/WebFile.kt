package org.sylelin.messenger

/** A file served over the web rather than from the chat servers' file storage. */
class WebFile {
    @JvmField var url: String? = null
    @JvmField var mime_type: String? = null
    @JvmField var size = 0L
    /** Where the chat servers' web file proxy serves it, when it comes from there. */
    @JvmField var location: org.sylelin.tgnet.TLRPC.InputWebFileLocation? = null

    companion object {
        /** The static map image of [point] at [w]x[h] dp, [zoom] and pixel [scale], from [BuildVars.MAP_IMAGE_URL]. */
        @JvmStatic
        fun createWithGeoPoint(point: org.sylelin.tgnet.TLRPC.GeoPoint, w: Int, h: Int, zoom: Int, scale: Int): WebFile = WebFile().apply {
            url = String.format(java.util.Locale.US, "%s?center=%.6f,%.6f&zoom=%d&size=%dx%d&scale=%d",
                BuildVars.MAP_IMAGE_URL, point.lat, point._long, zoom, w, h, scale)
            mime_type = "image/png"
        }
    }
}
