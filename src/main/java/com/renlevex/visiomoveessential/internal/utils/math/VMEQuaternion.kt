package com.renlevex.visiomoveessential.internal.utils.math

import kotlin.math.abs
import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Rotation quaternion stored as w, x, y, z (scalar part at index 0), the layout
 * VMEMatrix3.fromQuaternion reads. A new quaternion is the identity rotation.
 */
internal class VMEQuaternion {
    /**
     * Internal storage: w, x, y, z
     */
    val mVals = doubleArrayOf(1.0, 0.0, 0.0, 0.0)

    constructor()

    private constructor(w: Double, x: Double, y: Double, z: Double) {
        mVals[0] = w
        mVals[1] = x
        mVals[2] = y
        mVals[3] = z
    }

    fun copy(): VMEQuaternion = VMEQuaternion(mVals[0], mVals[1], mVals[2], mVals[3])

    private fun dot(pQuat: VMEQuaternion): Double =
        mVals[0] * pQuat.mVals[0] + mVals[1] * pQuat.mVals[1] +
                mVals[2] * pQuat.mVals[2] + mVals[3] * pQuat.mVals[3]

    /**
     * A zero quaternion is left unchanged.
     */
    fun normalize(): VMEQuaternion {
        val norm = sqrt(dot(this))
        if (norm > 0.0) {
            mult(1.0 / norm)
        }

        return this
    }

    fun mult(pScalar: Double): VMEQuaternion {
        for (i in 0..3) {
            mVals[i] *= pScalar
        }

        return this
    }

    /**
     * Sets this to the rotation of the rotation matrix pMatrix (Shoemake's method: from the trace
     * when it is positive, otherwise from the largest diagonal entry).
     */
    fun setFromMatrix3(pMatrix: VMEMatrix3): VMEQuaternion {
        val trace = pMatrix[0, 0] + pMatrix[1, 1] + pMatrix[2, 2]
        if (trace > 0.0) {
            var root = sqrt(trace + 1.0) // 2w
            mVals[0] = 0.5 * root
            root = 0.5 / root // 1 / (4w)
            mVals[1] = (pMatrix[2, 1] - pMatrix[1, 2]) * root
            mVals[2] = (pMatrix[0, 2] - pMatrix[2, 0]) * root
            mVals[3] = (pMatrix[1, 0] - pMatrix[0, 1]) * root
        } else {
            var i = 0
            if (pMatrix[1, 1] > pMatrix[0, 0]) i = 1
            if (pMatrix[2, 2] > pMatrix[i, i]) i = 2
            val j = (i + 1) % 3
            val k = (j + 1) % 3
            var root = sqrt(pMatrix[i, i] - pMatrix[j, j] - pMatrix[k, k] + 1.0)
            mVals[1 + i] = 0.5 * root
            root = 0.5 / root
            mVals[0] = (pMatrix[k, j] - pMatrix[j, k]) * root
            mVals[1 + j] = (pMatrix[j, i] + pMatrix[i, j]) * root
            mVals[1 + k] = (pMatrix[k, i] + pMatrix[i, k]) * root
        }

        return this
    }

    /**
     * Sets this to the rotation about the unit axis pAxis whose half angle has the sine
     * pSinHalfTheta, which is how a rotation vector sensor reports it (axis * sin(theta / 2)).
     */
    fun setFromAxisSinHalfTheta(pAxis: VMEVector3, pSinHalfTheta: Double): VMEQuaternion {
        val s = pSinHalfTheta.coerceIn(-1.0, 1.0)
        mVals[0] = sqrt(1.0 - s * s)
        mVals[1] = pAxis.mVals[0] * s
        mVals[2] = pAxis.mVals[1] * s
        mVals[3] = pAxis.mVals[2] * s

        return this
    }

    /**
     * Writes this rotation's Euler angles, in radians, into pOut. For cEO_ZXY (rotation
     * Rz * Rx * Ry) pOut holds the heading, then x, then y; the heading is the z angle turned
     * clockwise, as a compass reads it (east of north in a device's world frame). Normalizes this
     * quaternion first, in place: callers that keep it pass a copy.
     */
    fun toEuler(pOut: VMEVector3, pOrder: Euler.Order): VMEVector3 {
        normalize()
        val matrix = VMEMatrix3()
        matrix.fromQuaternion(this)

        when (pOrder) {
            Euler.Order.cEO_ZXY -> {
                val sinX = matrix[2, 1].coerceIn(-1.0, 1.0)
                val x = asin(sinX)
                if (abs(sinX) < 1.0) {
                    pOut.mVals[0] = atan2(matrix[0, 1], matrix[1, 1])
                    pOut.mVals[1] = x
                    pOut.mVals[2] = atan2(-matrix[2, 0], matrix[2, 2])
                } else {
                    // Gimbal lock: only the sum (or difference) of z and y is known; y is taken
                    // as 0.
                    val zy = atan2(matrix[0, 2], matrix[0, 0])
                    pOut.mVals[0] = if (sinX > 0.0) -zy else zy
                    pOut.mVals[1] = x
                    pOut.mVals[2] = 0.0
                }
            }
        }

        return pOut
    }

    object Euler {
        /**
         * The order of the Euler angles.
         */
        enum class Order {
            cEO_ZXY
        }
    }

    companion object {
        private const val EPSILON = 1e-3

        /**
         * Spherical linear interpolation between pQ2 and pQ1, pT being the weight of pQ1: 1.0 gives
         * pQ1, 0.0 gives pQ2. Takes no shortest path: callers keep both on the same side. Nearly
         * equal quaternions are blended linearly and normalized. Returns a new quaternion.
         */
        fun ogreSlerp(pQ1: VMEQuaternion, pQ2: VMEQuaternion, pT: Double): VMEQuaternion {
            val cos = pQ2.dot(pQ1)
            val coeff2: Double
            val coeff1: Double
            var linear = false
            if (abs(cos) < 1.0 - EPSILON) {
                val sinAngle = sqrt(1.0 - cos * cos)
                val angle = atan2(sinAngle, cos)
                coeff2 = sin((1.0 - pT) * angle) / sinAngle
                coeff1 = sin(pT * angle) / sinAngle
            } else {
                coeff2 = 1.0 - pT
                coeff1 = pT
                linear = true
            }

            val result = VMEQuaternion(
                coeff2 * pQ2.mVals[0] + coeff1 * pQ1.mVals[0],
                coeff2 * pQ2.mVals[1] + coeff1 * pQ1.mVals[1],
                coeff2 * pQ2.mVals[2] + coeff1 * pQ1.mVals[2],
                coeff2 * pQ2.mVals[3] + coeff1 * pQ1.mVals[3]
            )
            if (linear) {
                result.normalize()
            }

            return result
        }
    }
}
