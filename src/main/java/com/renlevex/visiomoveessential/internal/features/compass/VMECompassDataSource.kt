/*
 * Turns device orientation sensors into compass readings in degrees and hands them to internal
 * listeners, while public listeners are told only when the compass switches on or off. Starting
 * prefers the rotation vector sensor and falls back to the accelerometer plus magnetometer. Each
 * usable sensor event produces Euler angles that are pushed into a shared flow. A coroutine
 * launched at construction collects that flow, drops small direction changes, throttles it, and
 * forwards each remaining value. A map tap signal switches the compass off, and the vectors and
 * matrices are reused across events.
 */
package com.renlevex.visiomoveessential.internal.features.compass

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import com.renlevex.visiomoveessential.internal.core.VMENotificationCenter
import com.renlevex.visiomoveessential.internal.core.signals.VMEMapTapGestureReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEMapTapGestureSignal
import com.renlevex.visiomoveessential.internal.models.VMECompassData
import com.renlevex.visiomoveessential.internal.utils.throttleFirst
import com.renlevex.visiomoveessential.internal.utils.math.VMEMatrix3
import com.renlevex.visiomoveessential.internal.utils.math.VMEQuaternion
import com.renlevex.visiomoveessential.internal.utils.math.VMEVector3
import com.renlevex.visiomoveessential.listeners.VMECompassListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import kotlin.math.abs
import kotlin.math.sqrt

internal class VMECompassDataSource(
    private val sensorManager: SensorManager,
    notificationCenter: VMENotificationCenter,
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main + SupervisorJob())
) : SensorEventListener,
    VMEMapTapGestureReceiver {

    /**
     * True between a successful start and the next stop. activateCompass and the tap handler rely
     * on it to avoid duplicate registration or notification.
     */
    private var mIsStarted = false
    /**
     * Scratch objects reused on every sensor event. mRotationQuaternion also carries the filtered
     * orientation from one accelerometer event to the next.
     */
    private val mVector = VMEVector3()
    private val mTempRotationQuaternion = VMEQuaternion()
    private var mRotationQuaternion = VMEQuaternion()
    private val mView = VMEVector3()
    private val mUp = VMEVector3()
    private val mLeft = VMEVector3()
    private val mUpShift = VMEVector3()
    private val mDownShift = VMEVector3()
    private val mMatrix = VMEMatrix3()
    private val mFloatMatrix = FloatArray(9)
    /**
     * Raw buffers handed to getRotationMatrix. The magnetic buffer is only refreshed, while each
     * accelerometer event triggers a computation using the latest magnetic reading.
     */
    private val mFloatAcceleration = FloatArray(3)
    private val mFloatMagneticField = FloatArray(3)
    private val mEuler = VMEVector3()

    /**
     * Public listeners only receive state changes; compass data goes only to the internal
     * listeners.
     */
    private val compassListeners: MutableList<VMECompassListener> = mutableListOf()
    internal val compassListenerInternals: MutableList<VMECompassListenerInternal> = mutableListOf()

    /**
     * Holds the last value for new collectors plus one extra slot. tryEmit never suspends and may
     * drop a value when a slow collector has filled the buffer.
     */
    private val compassDataFlow = MutableSharedFlow<VMECompassData>(
        replay = 1,
        extraBufferCapacity = 1
    )

    /**
     * Only acts on a real change of state, so repeated calls with the same value do nothing.
     */
    fun activateCompass(pIsActive: Boolean) {
        if (pIsActive) {
            if (!mIsStarted) {
                setCompassMode(true)
            }
        } else {
            if (mIsStarted) {
                setCompassMode(false)
            }
        }
    }

    fun addCompassListener(listener: VMECompassListener) {
        compassListeners.add(listener)
    }

    fun addCompassListenerInternal(listener: VMECompassListenerInternal) {
        compassListenerInternals.add(listener)
    }

    private fun calculateAccMagOrientation() {
        // getRotationMatrix returns false when the readings do not yield a matrix, and in that
        // case no value is emitted.
        if (SensorManager.getRotationMatrix(
                mFloatMatrix,
                null,
                mFloatAcceleration,
                mFloatMagneticField
            )
        ) {
            mMatrix.set(mFloatMatrix)
            mTempRotationQuaternion.setFromMatrix3(mMatrix)
            mTempRotationQuaternion.normalize()
            // A quaternion and its negation describe the same rotation. Keeping the first
            // component non-negative puts successive readings on one sign before they are blended.
            if (mTempRotationQuaternion.mVals[0] < 0.0) {
                mTempRotationQuaternion.mult(-1.0)
            }
            // Blends the new reading with the previous filtered orientation using the filter
            // factor, so each result mixes the new and earlier orientation.
            mRotationQuaternion = VMEQuaternion.ogreSlerp(
                mTempRotationQuaternion,
                mRotationQuaternion,
                ACCMAG_COMPASS_FILTER_FACTOR
            )
            // Converts to Euler angles in ZXY order, then to degrees, before emitting.
            mRotationQuaternion.copy().toEuler(mEuler, VMEQuaternion.Euler.Order.cEO_ZXY)

            val compassData = VMECompassData.fromVector(mEuler.radiansToDegrees().mVals)
            compassDataFlow.tryEmit(compassData)
        }
    }

    override fun onAccuracyChanged(pSensor: Sensor, accuracy: Int) {}

    override fun onSensorChanged(event: SensorEvent) {
        val type = event.sensor.type
        // Only accelerometer events trigger a computation; magnetic events just refresh their
        // buffer.
        if (type == Sensor.TYPE_ACCELEROMETER) {
            System.arraycopy(event.values, 0, mFloatAcceleration, 0, 3)
            calculateAccMagOrientation()
        } else if (type == Sensor.TYPE_MAGNETIC_FIELD) {
            System.arraycopy(event.values, 0, mFloatMagneticField, 0, 3)
        } else if (type == Sensor.TYPE_ROTATION_VECTOR) {
            mVector.set(event.values)

            // The rotation vector holds the rotation axis scaled by sin(theta/2), so its norm is
            // sin(theta/2) and dividing by it leaves a unit axis. For example, (0, 0, 0.5) gives a
            // norm of 0.5 and an axis of (0, 0, 1). Vectors with a norm of EPSILON or less are
            // skipped, because their axis is undefined.
            val sqNorm = mVector.sqNorm()
            if (sqNorm > EPSILON_SQ) {
                val norm = sqrt(sqNorm)
                mVector.div(norm)
                mRotationQuaternion.setFromAxisSinHalfTheta(mVector, norm)

                // Get world axis
                mView.set(VMEVector3.UNITz).mult(mRotationQuaternion) // The view axis
                mUp.set(VMEVector3.UNITY).mult(mRotationQuaternion) // The up axis
                mLeft.set(VMEVector3.UNITx).mult(mRotationQuaternion) // The left axis

                // Check if we're too close of 90 degree pitch which would cause a gimbal lock
                // To do this, we check the dot product between the left axis and the horizon axis.
                // If it's > 0.9, we're too close to the gimbal lock.
                if (abs(mLeft.mVals[2]) > 0.9) {
                    return
                }

                // Readings whose up axis has a z below -0.1, pointing below the horizon, are
                // discarded as well.
                if (mUp.mVals[2] < -0.1) {
                    return
                }
                // Apply an axis shift in order to avoid undesired 90 degree roll correction
                // Must be directly proportional to the up axis z value
                mUpShift.set(mUp).mult(0.1)
                mDownShift.set(mUp).mult(-0.1)
                // With the shifts at a tenth of the up axis, a view z of -0.95 is pushed toward up
                // and one of 0.95 toward down, then renormalized. View z values between -0.9 and
                // 0.9 are left alone.
                if (mView.mVals[2] < -0.9) {
                    mView.add(mUpShift).normalize()
                }
                if (mView.mVals[2] > 0.9) {
                    mView.add(mDownShift).normalize()
                }

                // Get back the up axis orientation
                mLeft.mVals[2] = 0.0
                VMEVector3.cross(mUp, mView, mLeft).normalize()
                VMEVector3.cross(mView, mLeft, mUp).normalize()

                // Apply this rotation to the basic model matrix
                // This not only filter results for each axis but also get rid of rotation 180° / -180°
                mMatrix.set(
                    -mLeft.mVals[0], mView.mVals[0], mUp.mVals[0],
                    -mLeft.mVals[1], mView.mVals[1], mUp.mVals[1],
                    -mLeft.mVals[2], mView.mVals[2], mUp.mVals[2]
                )

                // The rebuilt frame overwrites the rotation quaternion, so this path keeps no
                // filtering state between events, unlike the accelerometer path.
                mRotationQuaternion.setFromMatrix3(mMatrix)
                mRotationQuaternion.toEuler(mEuler, VMEQuaternion.Euler.Order.cEO_ZXY)

                val compassData = VMECompassData.fromVector(mEuler.radiansToDegrees().mVals)
                compassDataFlow.tryEmit(compassData)
            }
        }
    }

    private fun notifyCompassStateChanged(isActive: Boolean) {
        compassListeners.forEach { listener ->
            listener.compassStateChanged(isActive)
        }
    }

    /**
     * Collects on the given scope, which defaults to the main dispatcher with a supervisor job.
     * Values within 0.5 of the last forwarded direction are dropped, and the rest are throttled
     * with 100 before reaching each internal listener.
     */
    private fun observeCompassData() {
        scope.launch {
            compassDataFlow
                .distinct(0.5f)
                .throttleFirst(100)
                .collect { data ->
                    compassListenerInternals.forEach { listener ->
                        listener.onCompassDataChanged(data)
                    }
                }
        }
    }

    /**
     * A tap on the map turns an active compass off and notifies the public listeners.
     */
    override fun receiveMapTapGestureSignal(signal: VMEMapTapGestureSignal) {
        if (mIsStarted) {
            setCompassMode(false)
        }
    }

    fun removeCompassListener(listener: VMECompassListener) {
        compassListeners.remove(listener)
    }

    fun removeCompassListenerInternal(listener: VMECompassListenerInternal) {
        compassListenerInternals.remove(listener)
    }

    /**
     * Listeners hear of a change only when start or stop reports success. On a device without
     * usable sensors, the compass stays off and listeners are not notified.
     */
    private fun setCompassMode(compass: Boolean) {
        if (compass) {
            if (start()) {
                notifyCompassStateChanged(true)
            }
        } else {
            if (stop()) {
                notifyCompassStateChanged(false)
            }
        }
    }

    /**
     * Returns false, without registering anything, when there is neither a rotation vector sensor
     * nor both an accelerometer and a magnetometer.
     */
    private fun start(): Boolean {
        val rotvector = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)
        if (rotvector != null) {
            sensorManager.registerListener(this, rotvector, SensorManager.SENSOR_DELAY_NORMAL)
            mIsStarted = true
            return true
        }
        // Backup on acceleration + magnetic field
        val accel = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        val magn = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)
        if (accel != null && magn != null) {
            sensorManager.registerListener(this, accel, SensorManager.SENSOR_DELAY_NORMAL)
            sensorManager.registerListener(this, magn, SensorManager.SENSOR_DELAY_NORMAL)
            mIsStarted = true
            return true
        }
        return false
    }

    private fun stop(): Boolean {
        // Unregisters this listener from every sensor at once, so it covers either start path.
        // Always reports success.
        sensorManager.unregisterListener(this)
        mIsStarted = false
        return true
    }

    companion object {
        private const val TAG: String = "VisioMoveEssential"

        /**
         * Coefficient for low pass filter.
         *
         *  1.0 means : Direct data, noisy, very reactive
         *  0.0 means : Not taking new modification into account
         */
        private const val ACCMAG_COMPASS_FILTER_FACTOR = 0.6
        private const val EPSILON = 0.000001f
        private const val EPSILON_SQ = EPSILON * EPSILON
    }

    /**
     * Registers for map tap signals and starts collecting compass data right away, before any
     * sensor is started.
     */
    init {
        notificationCenter.addObserver(this)
        this.observeCompassData()
    }
}

/**
 * Only lets compass data through whose direction differs from the last emitted one by more than [delta].
 */
fun Flow<VMECompassData>.distinct(delta: Float = 0f): Flow<VMECompassData> = flow {
    // Starts from direction 0, so a first reading within delta of 0 is dropped. With delta 0.5 and
    // a last direction of 10.0, 10.3 is dropped while 10.6 is emitted and becomes the new
    // reference. The difference is not wrapped, so 359.8 after 0.1 counts as a change.
    var lastCompassData = VMECompassData(0f)
    collect { compassData: VMECompassData ->
        if (compassData.direction - lastCompassData.direction > delta
            || compassData.direction - lastCompassData.direction < -delta
        ) {
            lastCompassData = compassData
            emit(compassData)
        }
    }
}
