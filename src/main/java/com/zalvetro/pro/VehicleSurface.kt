/*
 * Hosts an OpenGL ES 2.0 view that turns touch gestures into commands for the VehicleRenderer it
 * owns. Each command runs on the GL thread through queueEvent and is followed by requestRender,
 * because the view redraws only on demand. A drag past the touch slop orbits, a pinch zooms, and a
 * tap that neither moved nor used a second finger picks a part. The moved and multi flags are
 * reset on every ACTION_DOWN and decide which of these a gesture becomes.
 */
package com.zalvetro.pro

import android.annotation.SuppressLint
import android.content.Context
import android.opengl.GLSurfaceView
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.ViewConfiguration
import kotlin.math.hypot

@SuppressLint("ViewConstructor", "ClickableViewAccessibility")
class VehicleSurface(
    context: Context,
    val data: VehicleData,
    val scene: VehicleScene,
    initialView: VehicleView?,
    private var initialPart: String?,
    onPart: (String) -> Unit
) : GLSurfaceView(context) {
    val engine: VehicleRenderer
    private var lastX = 0f
    private var lastY = 0f
    private var downX = 0f
    private var downY = 0f
    private val touchSlop: Int
    private var moved = false
    private var multi = false
    private val scale: ScaleGestureDetector

    init {
        // The renderer reports picks from the GL thread, so post moves the onPart call onto the UI
        // thread.
        engine = VehicleRenderer(this, data, scene, initialView) { id -> post { onPart(id) } }
        touchSlop = ViewConfiguration.get(context).scaledTouchSlop
        scale = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener(){
            override fun onScale(detector: ScaleGestureDetector): Boolean {
                // Marks the gesture as multi-touch, so the orbit and tap branches ignore it until
                // the next ACTION_DOWN.
                multi = true
                // Read the factor on the UI thread before handing it to the GL thread
                val scaleFactor = detector.scaleFactor
                queueEvent { engine.zoom(scaleFactor) }
                requestRender()
                return true
            }
        })
        setEGLContextClientVersion(2)
        setEGLConfigChooser(VehicleEglConfigChooser())
        setRenderer(engine)
        // Frames are drawn only after requestRender, which is why every command in this class also
        // calls it.
        renderMode = RENDERMODE_WHEN_DIRTY
        contentDescription = "可旋转缩放的${scene.zh}，也可用部件列表选择"
    }
    fun home() { queueEvent { engine.home() }; requestRender() }
    fun setView(view: VehicleView) { queueEvent { engine.setView(view) }; requestRender() }
    fun select(id: String) { queueEvent { engine.select(id) }; requestRender() }
    fun isolate(value: Boolean) { queueEvent { engine.setIsolated(value) }; requestRender() }
    fun clearSelection() { queueEvent { engine.clearSelection() }; requestRender() }
    /**
     * Returns the pending part only once and then clears it, so a later call yields null.
     */
    fun takeInitialPart(): String? = initialPart.also { initialPart = null }

    override fun performClick(): Boolean {
        super.performClick()
        return true
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(e: MotionEvent): Boolean {
        // Every event goes to the scale detector first, so isInProgress is current when the move
        // branch checks it.
        scale.onTouchEvent(e)
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastX = e.x
                lastY = e.y
                downX = e.x
                downY = e.y
                moved = false
                multi = false
                // Stops a scrolling parent from taking over the drag; ACTION_UP and ACTION_CANCEL
                // release this again.
                parent.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = e.x - lastX
                val dy = e.y - lastY
                // The deltas come from the previous event, while travelled is measured from the
                // down point. With a slop of 8 and three 4 px moves, travelled is 4, then 8, then
                // 12, so only the third move orbits, by 4 px.
                val travelled = hypot(e.x - downX, e.y - downY)
                if (travelled > touchSlop) moved = true
                if (moved && !scale.isInProgress && !multi) { queueEvent { engine.orbit(dx, dy) }; requestRender() }
                lastX = e.x
                lastY = e.y
            }
            MotionEvent.ACTION_UP -> {
                if (!moved && !multi) {
                    val x = e.x
                    val y = e.y
                    // x and y are copied into locals so the queued lambda does not read the event
                    // later.
                    queueEvent { engine.pick(x, y) }
                    requestRender()
                    performClick()
                }
                parent.requestDisallowInterceptTouchEvent(false)
            }
            // A second finger makes the whole gesture multi-touch, so it can neither orbit nor
            // pick.
            MotionEvent.ACTION_POINTER_DOWN -> multi = true
            MotionEvent.ACTION_CANCEL -> parent.requestDisallowInterceptTouchEvent(false)
        }
        // Consumes every event so the rest of the gesture keeps arriving here.
        return true
    }
}
