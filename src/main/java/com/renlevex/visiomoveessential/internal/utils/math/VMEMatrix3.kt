/*
 * Holds a 3x3 double matrix as a nine-element row-major array, where entry (i, j) lives at index i
 * * 3 + j. Instances come from arrays, nine values or a quaternion, and most mutators write in
 * place and return this so calls can be chained. mult instead builds a new product and leaves both
 * operands unchanged. inverse overwrites the receiver after taking a snapshot of its old values
 * with copy.
 */
package com.renlevex.visiomoveessential.internal.utils.math

/**
 * 3x3 matrix stored in row-major order
 */
internal class VMEMatrix3 {
    /**
     * Internal storage, row-major
     */
    private val mVals = DoubleArray(9)

    constructor()

    /**
     * Used by copy; the values are copied into this instance's own array, so the two matrices
     * share no storage.
     */
    private constructor(matrix: VMEMatrix3) {
        set(matrix)
    }

    /**
     * Reads the first nine doubles of pVals; a shorter array makes arraycopy throw, and extra
     * elements are ignored.
     */
    constructor(pVals: DoubleArray) {
        System.arraycopy(pVals, 0, mVals, 0, 9)
    }

    private constructor(m00: Double, m01: Double, m02: Double,
                        m10: Double, m11: Double, m12: Double,
                        m20: Double, m21: Double, m22: Double) {

        mVals[0] = m00
        mVals[1] = m01
        mVals[2] = m02
        mVals[3] = m10
        mVals[4] = m11
        mVals[5] = m12
        mVals[6] = m20
        mVals[7] = m21
        mVals[8] = m22
    }

    constructor(pVals: FloatArray) {
        set(pVals)
    }

    /**
     * Reads components 0 to 2 as the vector part and component 3 as the scalar part, and assumes a
     * unit quaternion because the diagonal uses the 1 - (..) form; for (0, 0, 0, 1) every product
     * is zero, giving the identity.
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
        set(0, 0, 1.0f - (syy + szz))
        set(0, 1, sxy - szw)
        set(0, 2, sxz + syw)
        set(1, 0, sxy + szw)
        set(1, 1, 1.0f - (sxx + szz))
        set(1, 2, syz - sw)
        set(2, 0, sxz - syw)
        set(2, 1, syz + sw)
        set(2, 2, 1.0f - (sxx + syy))
    }

    private fun copy(): VMEMatrix3 {
        return VMEMatrix3(this)
    }

    /**
     * Cofactor expansion down the first column; inverse divides by this value.
     */
    private fun determinant(): Double {
        val d11 = mVals[0]
        val d12 = mVals[1]
        val d13 = mVals[2]
        val d21 = mVals[3]
        val d22 = mVals[4]
        val d23 = mVals[5]
        val d31 = mVals[6]
        val d32 = mVals[7]
        val d33 = mVals[8]

        return (d11 * (d22 * d33 - d32 * d23)
                - d21 * (d12 * d33 - d32 * d13)
                + d31 * (d12 * d23 - d22 * d13))
    }

    /**
     * Unlike the constructor, this reads component 0 as the scalar part and components 1 to 3 as
     * x, y and z; for (1, 0, 0, 0) the result is the identity.
     */
    fun fromQuaternion(pQuat: VMEQuaternion) {
        // Each value is rounded to float precision
        mVals[0] = (1.0 - pQuat.mVals[2] * 2.0 * pQuat.mVals[2]
                - pQuat.mVals[3] * 2.0 * pQuat.mVals[3]).toFloat().toDouble()
        mVals[1] = (pQuat.mVals[1] * 2.0 * pQuat.mVals[2]
                - pQuat.mVals[3] * 2.0 * pQuat.mVals[0]).toFloat().toDouble()
        mVals[2] = (pQuat.mVals[1] * 2.0 * pQuat.mVals[3]
                + pQuat.mVals[2] * 2.0 * pQuat.mVals[0]).toFloat().toDouble()
        mVals[3] = (pQuat.mVals[1] * 2.0 * pQuat.mVals[2]
                + pQuat.mVals[3] * 2.0 * pQuat.mVals[0]).toFloat().toDouble()
        mVals[4] = (1.0 - pQuat.mVals[1] * 2.0 * pQuat.mVals[1]
                - pQuat.mVals[3] * 2.0 * pQuat.mVals[3]).toFloat().toDouble()
        mVals[5] = (pQuat.mVals[2] * 2.0 * pQuat.mVals[3]
                - pQuat.mVals[1] * 2.0 * pQuat.mVals[0]).toFloat().toDouble()
        mVals[6] = (pQuat.mVals[1] * 2.0 * pQuat.mVals[3]
                - pQuat.mVals[2] * 2.0 * pQuat.mVals[0]).toFloat().toDouble()
        mVals[7] = (pQuat.mVals[2] * 2.0 * pQuat.mVals[3]
                + pQuat.mVals[1] * 2.0 * pQuat.mVals[0]).toFloat().toDouble()
        mVals[8] = (1.0 - pQuat.mVals[1] * 2.0 * pQuat.mVals[1]
                - pQuat.mVals[2] * 2.0 * pQuat.mVals[2]).toFloat().toDouble()
    }

    /**
     * Does no range check of its own: j = 3 in row 0 silently reads row 1, and an index past 8
     * throws ArrayIndexOutOfBoundsException.
     */
    operator fun get(i: Int, j: Int): Double {
        return this.mVals[i * 3 + j]
    }

    /**
     * Column i sits at indices i, i + 3 and i + 6, a stride of 3 in row-major storage.
     */
    fun getColumn(i: Int): VMEVector3 = VMEVector3(mVals[i], mVals[i + 3], mVals[i + 6])

    fun getRow(i: Int): VMEVector3 = VMEVector3(mVals[0 + 3 * i], mVals[1 + 3 * i], mVals[2 + 3 * i])

    /**
     * Replace this matrix with its "mathematical" inverse and return it
     */
    fun inverse(): VMEMatrix3 {
        // The snapshot is needed because each entry below reads original values that earlier
        // assignments in this method have already overwritten.
        val matrix = this.copy()

        // A singular matrix makes this infinite, so the entries become infinite or NaN rather than
        // an exception being thrown.
        val det = 1.0 / determinant()

        // Each entry is a transposed cofactor (the adjugate) scaled by 1/det, with alternating
        // signs; for the identity, det is 1 and every entry comes back unchanged.
        mVals[0] = det * (matrix.mVals[4] * matrix.mVals[8] - matrix.mVals[7] * matrix.mVals[5])
        mVals[1] = -det * (matrix.mVals[1] * matrix.mVals[8] - matrix.mVals[7] * matrix.mVals[2])
        mVals[2] = det * (matrix.mVals[1] * matrix.mVals[5] - matrix.mVals[4] * matrix.mVals[2])
        mVals[3] = -det * (matrix.mVals[3] * matrix.mVals[8] - matrix.mVals[6] * matrix.mVals[5])
        mVals[4] = det * (matrix.mVals[0] * matrix.mVals[8] - matrix.mVals[6] * matrix.mVals[2])
        mVals[5] = -det * (matrix.mVals[0] * matrix.mVals[5] - matrix.mVals[3] * matrix.mVals[2])
        mVals[6] = det * (matrix.mVals[3] * matrix.mVals[7] - matrix.mVals[6] * matrix.mVals[4])
        mVals[7] = -det * (matrix.mVals[0] * matrix.mVals[7] - matrix.mVals[6] * matrix.mVals[1])
        mVals[8] = det * (matrix.mVals[0] * matrix.mVals[4] - matrix.mVals[3] * matrix.mVals[1])

        return this
    }

    /**
     * Returns this × pB: entry (i, j) is row i of this dotted with column j of pB, so operand
     * order matters.
     */
    fun mult(pB: VMEMatrix3): VMEMatrix3 {
        val matrix = VMEMatrix3()

        for (i in 0..2) {
            for (j in 0..2) {
                var tmp = 0.0
                for (k in 0..2) {
                    tmp += this[i, k] * pB[k, j]
                }
                matrix[i, j] = tmp
            }
        }

        return matrix
    }

    /**
     * Private, yet mult writes through it on the new matrix, because Kotlin private access is per
     * class.
     */
    private operator fun set(i: Int, j: Int, dVal: Double) {
        this.mVals[i * 3 + j] = dVal
    }

    /**
     * Writes column i in place; an i outside 0..2 writes into other cells or throws.
     */
    fun setColumn(i: Int, pColumn: VMEVector3): VMEMatrix3 {
        mVals[i] = pColumn.mVals[0]
        mVals[i + 3] = pColumn.mVals[1]
        mVals[i + 6] = pColumn.mVals[2]

        return this
    }

    fun setRow(i: Int, pRow: VMEVector3): VMEMatrix3 {
        mVals[0 + 3 * i] = pRow.mVals[0]
        mVals[1 + 3 * i] = pRow.mVals[1]
        mVals[2 + 3 * i] = pRow.mVals[2]

        return this
    }

    /**
     * Overwrites all nine entries row by row; with indexed-assignment syntax, the last value m22
     * goes after the equals sign.
     */
    operator fun set(m00: Double, m01: Double, m02: Double,
                     m10: Double, m11: Double, m12: Double,
                     m20: Double, m21: Double, m22: Double): VMEMatrix3 {
        mVals[0] = m00
        mVals[1] = m01
        mVals[2] = m02
        mVals[3] = m10
        mVals[4] = m11
        mVals[5] = m12
        mVals[6] = m20
        mVals[7] = m21
        mVals[8] = m22

        return this
    }

    private fun set(matrix: VMEMatrix3): VMEMatrix3 {
        System.arraycopy(matrix.mVals, 0, mVals, 0, 9)

        return this
    }

    /**
     * Widens the first nine floats to doubles; a shorter array throws once the loop passes its
     * end.
     */
    fun set(pFloats: FloatArray): VMEMatrix3 {
        for (i in 0..8) {
            mVals[i] = pFloats[i].toDouble()
        }

        return this
    }

    /**
     * Swaps the three pairs of column entries at stride 3; i equal to j leaves the matrix
     * unchanged.
     */
    fun swapColumns(i: Int, j: Int): VMEMatrix3 {
        val t = mVals[i]
        mVals[i] = mVals[j]
        mVals[j] = t

        var t2 = mVals[i + 3]
        mVals[i + 3] = mVals[j + 3]
        mVals[j + 3] = t2

        t2 = mVals[i + 6]
        mVals[i + 6] = mVals[j + 6]
        mVals[j + 6] = t2

        return this
    }

    /**
     * Same for rows, swapping the three contiguous entries of row i and row j.
     */
    fun swapRows(i: Int, j: Int): VMEMatrix3 {
        val t = mVals[0 + 3 * i]
        mVals[0 + 3 * i] = mVals[0 + 3 * j]
        mVals[0 + 3 * j] = t

        var t2 = mVals[1 + 3 * i]
        mVals[1 + 3 * i] = mVals[1 + 3 * j]
        mVals[1 + 3 * j] = t2

        t2 = mVals[2 + 3 * i]
        mVals[2 + 3 * i] = mVals[2 + 3 * j]
        mVals[2 + 3 * j] = t2

        return this
    }

    override fun toString(): String {
        // String.format uses the default locale, so the decimal separator can differ between
        // devices.
        return String.format("VMEMatrix3 : \n%f, %f, %f\n%f, %f, %f\n%f, %f, %f", mVals[0], mVals[1], mVals[2], mVals[3], mVals[4], mVals[5], mVals[6], mVals[7], mVals[8])
    }

    companion object {
        /**
         * One shared instance; mutators such as setRow or inverse called on it would change it for
         * every user of IDENTITY.
         */
        val IDENTITY = VMEMatrix3(1.0, 0.0, 0.0,
            0.0, 1.0, 0.0,
            0.0, 0.0, 1.0)
    }

}
