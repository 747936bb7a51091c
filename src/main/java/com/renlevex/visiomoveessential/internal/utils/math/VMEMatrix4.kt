/*
 * Holds a 4x4 double matrix in a sixteen-element row-major array, indexed i * 4 + j, filled from
 * arrays or a quaternion; mult returns a new product.
 */
package com.renlevex.visiomoveessential.internal.utils.math

internal class VMEMatrix4 {
    /**
     * Internal storage, row-major
     */
    private val mVals: DoubleArray = DoubleArray(16)

    /**
     * Private, so an all-zero matrix is only made inside mult, which then fills every entry.
     */
    private constructor()

    private operator fun set(i: Int, j: Int, dVal: Double) {
        this.mVals[i * 4 + j] = dVal
    }

    operator fun get(i: Int, j: Int): Double = this.mVals[i * 4 + j]

    fun mult(pB: VMEMatrix4): VMEMatrix4 {
        val matrix = VMEMatrix4()

        for (i in 0..3) {
            for (j in 0..3) {
                var temp = 0.0
                for (k in 0..3) {
                    temp += this[i, k] * pB[k, j]
                }
                matrix[i, j] = temp
            }
        }

        return matrix
    }

    /**
     * Widens the first sixteen floats; a shorter array throws.
     */
    constructor(pVals: FloatArray) {
        for (i in 0..15) {
            mVals[i] = pVals[i].toDouble()
        }
    }

    constructor(pVals: DoubleArray) {
        System.arraycopy(pVals, 0, mVals, 0, 16)
    }

    /**
     * Fills only the upper-left 3x3 block with the same formulas as VMEMatrix3; row 3 and column
     * 3, including entry (3, 3), stay 0.
     */
    constructor(pQuat: VMEQuaternion) {
        val sx = 2 * pQuat.mVals[0]
        val sy = 2 * pQuat.mVals[1]
        val sz = 2 * pQuat.mVals[2]

        val sw = sx * pQuat.mVals[3]
        val sxx = sx * pQuat.mVals[0]
        val sxy = sx * pQuat.mVals[1]
        val sxz = sx * pQuat.mVals[2]
        val syy = sy * pQuat.mVals[1]
        val syz = sy * pQuat.mVals[2]
        val szz = sz * pQuat.mVals[2]
        val syw = sy * pQuat.mVals[3]
        val szw = sz * pQuat.mVals[3]

        // Conversion to matrix
        this[0, 0] = 1.0 - (syy + szz)
        this[0, 1] = sxy - szw
        this[0, 2] = sxz + syw
        this[1, 0] = sxy + szw
        this[1, 1] = 1.0 - (sxx + szz)
        this[1, 2] = syz - sw
        this[2, 0] = sxz - syw
        this[2, 1] = syz + sw
        this[2, 2] = 1.0 - (sxx + syy)
    }
}
