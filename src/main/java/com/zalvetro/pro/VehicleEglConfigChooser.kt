/*
 * Chooses an EGL config by reading color, depth, multisample and caveat attributes of every
 * driver-matched config into a Format and trying tiers in turn: 8-bit RGBA by sample count and
 * depth, then non-multisampled RGB565 or better, then anything. Within a tier, caveat-free configs
 * win, then the smallest depth.
 */
package com.zalvetro.pro

import android.opengl.GLSurfaceView
import android.util.Log
import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.egl.EGLDisplay

internal class VehicleEglConfigChooser : GLSurfaceView.EGLConfigChooser {
    private data class Format(
        val config: EGLConfig,
        val red: Int,
        val green: Int,
        val blue: Int,
        val alpha: Int,
        val depth: Int,
        val sampleBuffers: Int,
        val samples: Int,
        val caveat: Int,
    ) {
        val rgba8 get() = red == 8 && green == 8 && blue == 8 && alpha == 8
        /**
         * Counts samples only when the config has sample buffers, so a config that reports samples
         * but no buffers is treated as non-multisampled.
         */
        val sampleCount get() = if (sampleBuffers > 0) samples else 0
    }

    override fun chooseConfig(egl: EGL10, display: EGLDisplay): EGLConfig {
        val requirements = intArrayOf(
            EGL10.EGL_RENDERABLE_TYPE, 4,
            EGL10.EGL_SURFACE_TYPE, 4,
            EGL10.EGL_DEPTH_SIZE, 16,
            EGL10.EGL_NONE,
        )
        val count = IntArray(1)
        // The first call passes no array, only to learn how many configs match; the second call
        // fills an array of that size.
        check(egl.eglChooseConfig(display, requirements, null, 0, count) && count[0] > 0) {
            "No window-capable GLES2 format with a depth buffer"
        }
        val handles = arrayOfNulls<EGLConfig>(count[0])
        check(egl.eglChooseConfig(display, requirements, handles, handles.size, count)) {
            "Unable to enumerate GLES2 formats"
        }
        val formats = handles.take(count[0]).filterNotNull().map { config ->
            Format(
                config = config,
                red = egl.attribute(display, config, EGL10.EGL_RED_SIZE),
                green = egl.attribute(display, config, EGL10.EGL_GREEN_SIZE),
                blue = egl.attribute(display, config, EGL10.EGL_BLUE_SIZE),
                alpha = egl.attribute(display, config, EGL10.EGL_ALPHA_SIZE),
                depth = egl.attribute(display, config, EGL10.EGL_DEPTH_SIZE),
                sampleBuffers = egl.attribute(display, config, EGL10.EGL_SAMPLE_BUFFERS),
                samples = egl.attribute(display, config, EGL10.EGL_SAMPLES),
                caveat = egl.attribute(display, config, EGL10.EGL_CONFIG_CAVEAT),
            )
        }
        // Tries sample/depth pairs 4/24, 4/16, 2/24, 2/16, 0/24 and 0/16, returning on the first
        // hit; with 24-bit and 32-bit depth candidates at 4 samples, 24 wins because depth is
        // minimized after caveats.
        for (samplesTarget in listOf(4, 2, 0)) for (depthTarget in listOf(24, 16)) {
            formats
                .filter { it.rgba8 && it.depth >= depthTarget && it.sampleCount == samplesTarget }
                .minWithOrNull(
                    compareBy<Format> { it.caveat != EGL10.EGL_NONE }.thenBy { it.depth },
                )
                ?.let { return it.selected() }
        }
        // Fall back to a non-multisampled config with at least RGB565 and a 16-bit depth buffer.
        formats
            .filter { it.sampleCount == 0 && it.red >= 5 && it.green >= 6 && it.blue >= 5 && it.depth >= 16 }
            .minWithOrNull(
                compareBy<Format> { it.caveat != EGL10.EGL_NONE }
                    .thenBy { if (it.red >= 8 && it.green >= 8 && it.blue >= 8) 0 else 1 }
                    .thenBy { it.depth },
            )
            ?.let { return it.selected() }
        // The last resort takes any matched config with the fewest samples and then the least
        // depth, failing only if no config was read.
        return formats.minWithOrNull(compareBy<Format> { it.sampleCount }.thenBy { it.depth })
            ?.selected() ?: error("No usable GLES2 window format")
    }

    /**
     * A failed query yields 0, which fails the size minimums above.
     */
    private fun EGL10.attribute(display: EGLDisplay, config: EGLConfig, name: Int): Int {
        val value = IntArray(1)
        return if (eglGetConfigAttrib(display, config, name, value)) value[0] else 0
    }

    /**
     * Logs the chosen sizes so the picked format can be seen at runtime.
     */
    private fun Format.selected(): EGLConfig {
        Log.i(
            "ProVehicleGL",
            "EGL rgba=$red/$green/$blue/$alpha depth=$depth samples=$sampleCount",
        )
        return config
    }
}
