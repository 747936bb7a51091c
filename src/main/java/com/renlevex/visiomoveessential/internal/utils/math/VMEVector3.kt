package com.renlevex.visiomoveessential.internal.utils.math

import kotlin.math.sqrt

/**
 * 3D vector of doubles, x, y, z at indices 0..2. The operations change this vector in place and
 * return it, so calls can be chained.
 */
internal class VMEVector3 {
    /**
     * Internal storage: x, y, z
     */
    val mVals = DoubleArray(3)

    constructor()

    constructor(x: Double, y: Double, z: Double) {
        mVals[0] = x
        mVals[1] = y
        mVals[2] = z
    }

    fun set(pVector: VMEVector3): VMEVector3 {
        System.arraycopy(pVector.mVals, 0, mVals, 0, 3)

        return this
    }

    /**
     * Reads only the first three floats, so a sensor's longer value array can be passed as is.
     */
    fun set(pFloats: FloatArray): VMEVector3 {
        for (i in 0..2) {
            mVals[i] = pFloats[i].toDouble()
        }

        return this
    }

    fun add(pVector: VMEVector3): VMEVector3 {
        for (i in 0..2) {
            mVals[i] += pVector.mVals[i]
        }

        return this
    }

    fun mult(pScalar: Double): VMEVector3 {
        for (i in 0..2) {
            mVals[i] *= pScalar
        }

        return this
    }

    /**
     * Rotates this vector by pQuat (w at index 0, then x, y, z), which must be of unit length:
     * v + 2w (q × v) + 2 q × (q × v), with q the vector part.
     */
    fun mult(pQuat: VMEQuaternion): VMEVector3 {
        val w = pQuat.mVals[0]
        val qx = pQuat.mVals[1]
        val qy = pQuat.mVals[2]
        val qz = pQuat.mVals[3]
        val vx = mVals[0]
        val vy = mVals[1]
        val vz = mVals[2]

        // uv = q × v
        val uvx = qy * vz - qz * vy
        val uvy = qz * vx - qx * vz
        val uvz = qx * vy - qy * vx
        // uuv = q × uv
        val uuvx = qy * uvz - qz * uvy
        val uuvy = qz * uvx - qx * uvz
        val uuvz = qx * uvy - qy * uvx

        mVals[0] = vx + 2.0 * (w * uvx + uuvx)
        mVals[1] = vy + 2.0 * (w * uvy + uuvy)
        mVals[2] = vz + 2.0 * (w * uvz + uuvz)

        return this
    }

    /**
     * Dividing by zero gives infinite or NaN components, without any exception.
     */
    fun div(pScalar: Double): VMEVector3 {
        for (i in 0..2) {
            mVals[i] /= pScalar
        }

        return this
    }

    fun sqNorm(): Double = mVals[0] * mVals[0] + mVals[1] * mVals[1] + mVals[2] * mVals[2]

    /**
     * A zero vector is left unchanged.
     */
    fun normalize(): VMEVector3 {
        val norm = sqrt(sqNorm())
        if (norm > 0.0) {
            div(norm)
        }

        return this
    }

    /**
     * Converts each component from radians to degrees.
     */
    fun radiansToDegrees(): VMEVector3 {
        for (i in 0..2) {
            mVals[i] = Math.toDegrees(mVals[i])
        }

        return this
    }

    companion object {
        /**
         * Shared mutable instances: read them (set(UNITx)), never change them. A lower-case axis
         * points the negative way: UNITx is -x (a device's left) and UNITz is -z (the view out of
         * its back); UNITY is +y (its top).
         */
        val UNITx = VMEVector3(-1.0, 0.0, 0.0)
        val UNITY = VMEVector3(0.0, 1.0, 0.0)
        val UNITz = VMEVector3(0.0, 0.0, -1.0)

        /**
         * Writes pA × pB into pOut and returns pOut. pOut may be one of the operands.
         */
        fun cross(pA: VMEVector3, pB: VMEVector3, pOut: VMEVector3): VMEVector3 {
            val x = pA.mVals[1] * pB.mVals[2] - pA.mVals[2] * pB.mVals[1]
            val y = pA.mVals[2] * pB.mVals[0] - pA.mVals[0] * pB.mVals[2]
            val z = pA.mVals[0] * pB.mVals[1] - pA.mVals[1] * pB.mVals[0]
            pOut.mVals[0] = x
            pOut.mVals[1] = y
            pOut.mVals[2] = z

            return pOut
        }
    }
}
