/*
 * Lists a device's cameras by lens facing and builds text descriptions of each camera from its
 * Camera2 characteristics. cameras() enumerates the camera IDs, keeps those facing the requested
 * way, labels each one with describe(), and caches the list per facing in two volatile fields that
 * invalidateCache() clears. capabilitiesReport() makes a fresh, uncached multi-line dump for every
 * camera. Each optional characteristic is read inside its own try block, so a failing key drops
 * only its own fragment and the rest of the text is still built.
 */
package org.sylelin.camera

import android.content.Context
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.os.Build
import android.util.Log

object RoundCameraInfo {

    data class CamDescriptor(val id: String, val front: Boolean, val label: String)

    /**
     * Null means not yet built. Once a list is stored it is returned by reference until
     * invalidateCache() runs, even if the cameras change.
     */
    @Volatile private var frontCache: List<CamDescriptor>? = null
    @Volatile private var backCache: List<CamDescriptor>? = null

    fun invalidateCache() {
        frontCache = null
        backCache = null
    }

    fun cameras(context: Context, front: Boolean): List<CamDescriptor> {
        val cached = if (front) frontCache else backCache
        if (cached != null) return cached
        // Early returns, such as a missing CameraManager or a failed enumeration, store nothing,
        // so the next call tries again. An empty list from a successful scan is cached.
        val manager = context.getSystemService(Context.CAMERA_SERVICE) as? CameraManager ?: return emptyList()
        val list = ArrayList<CamDescriptor>()
        val ids = try {
            manager.cameraIdList
        } catch (e: Throwable) {
            Log.e("HeliCam", "camera enumeration failed", e)
            return emptyList()
        }
        for (id in ids) {
            // A camera whose characteristics can't be read is skipped and leaves out no other
            // camera.
            val characteristics = try {
                manager.getCameraCharacteristics(id)
            } catch (e: Throwable) {
                continue
            }
            // A missing facing counts as back, and external cameras are not front either, so both
            // land in the back list.
            val facing = characteristics.get(CameraCharacteristics.LENS_FACING) ?: CameraCharacteristics.LENS_FACING_BACK
            val isFront = facing == CameraCharacteristics.LENS_FACING_FRONT
            if (isFront != front) continue
            list.add(CamDescriptor(id, isFront, describe(id, characteristics)))
        }
        if (front) frontCache = list else backCache = list
        return list
    }

    /**
     * Builds a label such as "id0 · 4.38mm · ≤30fps · ⬜1080": every focal length, the highest AE
     * fps upper bound, and the widest square SurfaceTexture output. Fragments whose value is
     * missing or unreadable are left out.
     */
    private fun describe(id: String, characteristics: CameraCharacteristics): String {
        val sb = StringBuilder("id").append(id)
        try {
            val focal = characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS)
            if (focal != null && focal.isNotEmpty()) {
                sb.append(" · ").append(focal.joinToString("/") { "${it}mm" })
            }
        } catch (_: Throwable) {
        }
        try {
            val ranges = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES)
            val maxFps = ranges?.maxOfOrNull { it.upper }
            if (maxFps != null) sb.append(" · ≤").append(maxFps).append("fps")
        } catch (_: Throwable) {
        }
        try {
            val map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
            // Only sizes with width equal to height count. If there are none, the square fragment
            // is omitted.
            val square = map?.getOutputSizes(SurfaceTexture::class.java)
                ?.filter { it.width == it.height }
                ?.maxByOrNull { it.width }
            if (square != null) sb.append(" · ⬜").append(square.width)
        } catch (_: Throwable) {
        }
        return sb.toString()
    }

    fun capabilitiesReport(context: Context): String {
        val manager = context.getSystemService(Context.CAMERA_SERVICE) as? CameraManager
            ?: return "no CameraManager"
        val out = StringBuilder()
        val ids = try {
            manager.cameraIdList
        } catch (e: Throwable) {
            return "cameraIdList failed: ${e.message}"
        }
        for (id in ids) {
            val c = try {
                manager.getCameraCharacteristics(id)
            } catch (e: Throwable) {
                // Keeps the failure in the report with a blank-line separator, like a normal
                // entry, and goes on to the next ID.
                out.append("id").append(id).append(" — unreadable: ").append(e.message).append("\n\n")
                continue
            }
            out.append("id").append(id)
            out.append(
                when (c.get(CameraCharacteristics.LENS_FACING)) {
                    CameraCharacteristics.LENS_FACING_FRONT -> " FRONT"
                    CameraCharacteristics.LENS_FACING_BACK -> " BACK"
                    else -> " EXTERNAL"
                },
            )
            out.append(
                " · " + when (c.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL)) {
                    CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_FULL -> "FULL"
                    CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_3 -> "LEVEL_3"
                    CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED -> "LIMITED"
                    CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY -> "LEGACY"
                    else -> "LEGACY"
                },
            )
            // The physical IDs and session keys are read only on API 28 and later, and the zoom
            // ratio only on API 30 and later.
            if (Build.VERSION.SDK_INT >= 28) {
                try {
                    val physical = c.physicalCameraIds
                    if (physical.isNotEmpty()) out.append(" · physical:").append(physical.joinToString(","))
                } catch (_: Throwable) {
                }
            }
            out.append('\n')
            try {
                val ranges = c.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES)
                // A null array prints "—". An empty array prints nothing after the label.
                out.append("  ae: ").append(ranges?.joinToString(" ") { "[${it.lower}..${it.upper}]" } ?: "—")
                out.append('\n')
            } catch (_: Throwable) {
            }
            // With no stream configuration map, the squares, max and highspeed lines are all
            // skipped.
            c.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)?.let { map ->
                try {
                    val sizes = map.getOutputSizes(SurfaceTexture::class.java) ?: emptyArray()
                    // Sorted ascending, so the six smallest widths are shown. With 8 squares the
                    // line ends "…(8)".
                    val square = sizes.filter { it.width == it.height }.sortedBy { it.width }
                    out.append("  squares: ").append(square.take(6).joinToString(" ") { "${it.width}" })
                        .append(if (square.size > 6) "…(${square.size})" else "").append('\n')
                    // The largest size is picked by pixel area computed as a Long, not by width
                    // alone.
                    sizes.maxByOrNull { it.width.toLong() * it.height }
                        ?.let { out.append("  max: ").append(it.width).append('x').append(it.height).append('\n') }
                } catch (_: Throwable) {
                }
                if (Build.VERSION.SDK_INT >= 23) {
                    try {
                        val hs = map.highSpeedVideoFpsRanges
                        if (!hs.isNullOrEmpty()) {
                            out.append("  highspeed: ").append(hs.joinToString(" ") { "[${it.lower}..${it.upper}]" }).append('\n')
                        }
                    } catch (_: Throwable) {
                    }
                }
            }
            try {
                val stab = c.get(CameraCharacteristics.CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES)
                out.append("  stab: ").append(stab?.joinToString(",") ?: "—")
                val ois = c.get(CameraCharacteristics.LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION)
                out.append("  ois: ").append(ois?.joinToString(",") ?: "—").append('\n')
            } catch (_: Throwable) {
            }
            if (Build.VERSION.SDK_INT >= 30) {
                try {
                    c.get(CameraCharacteristics.CONTROL_ZOOM_RATIO_RANGE)?.let {
                        out.append("  zoomRatio: ").append(it.lower.toString()).append("..").append(it.upper.toString()).append('\n')
                    }
                } catch (_: Throwable) {
                }
            }
            if (Build.VERSION.SDK_INT >= 28) {
                try {
                    val keys = c.availableSessionKeys
                    if (keys.isNotEmpty()) out.append("  sessionKeys: ").append(keys.size.toString()).append('\n')
                } catch (_: Throwable) {
                }
            }
            out.append('\n')
        }
        // The trim removes the trailing blank line after the last camera. An empty ID list gives
        // "".
        return out.toString().trim()
    }
}
