package com.renlevex.visiomoveessential.internal.models

/**
 * Represents the internal SDK version.
 */
internal data class VMEVersion(
    /**
     * Major number of the version.
     */
    val major: Int,
    /**
     * Minor number of the version.
     */
    val minor: Int = 0,
    /**
     * Bug fix number of the version.
     */
    val bugFix: Int = 0,
    /**
     * Build number of the version.
     */
    val build: Int = 0) : Comparable<VMEVersion> {
    /**
     * Version name.
     */
    val versionName = "$major.$minor.$bugFix.$build"
    /**
     * Short name combining the major, minor and bug fix numbers. (m.n.r)
     */
    val shortName = "$major.$minor.$bugFix"
    /**
     * Version name using commercial names.
     */
    val commercialName: String = when {
        // Only major 2 with minor 1 to 7 has a name. Every other version, including other majors,
        // gets the fallback.
        major == 2 && minor == 1 -> "Schizophrenic Butterfly"
        major == 2 && minor == 2 -> "Bipolar Mantis"
        major == 2 && minor == 3 -> "Paraplegic Slug"
        major == 2 && minor == 4 -> "Lazy Bee"
        major == 2 && minor == 5 -> "Hyperactive Fly"
        major == 2 && minor == 6 -> "Depressive Ant"
        major == 2 && minor == 7 -> "Blind Worm"
        else -> "Sick Bugs"
    }
    /**
     * Version name using version name and commercial name.
     */
    val fullName: String = "$versionName - $commercialName"

    override operator fun compareTo(other: VMEVersion): Int {
        var result = major.compareTo(other.major)
        val minorOrder = minor.compareTo(other.minor)
        val bugFixOrder = bugFix.compareTo(other.bugFix)
        val buildOrder = build.compareTo(other.build)
        if (result == 0) {
            result = when {
                minorOrder != 0 -> minorOrder
                bugFixOrder != 0 -> bugFixOrder
                buildOrder != 0 -> buildOrder
                else -> 0
            }
        }
        return result
    }

    companion object {
        /**
         * Builds and returns a VMEVersion from a string.
         */
        fun fromString(stringVersion: String): VMEVersion {
            // For example, "2.5.1.beta3" becomes "2.5.1" and then 2.5.1.0. A ".beta" with no
            // digits is not removed, and its part becomes 0. Parts past the fourth are ignored. An
            // empty string gives 0.0.0.0.
            val versionNumbers = stringVersion
                .replace(Regex("""\.beta\d+"""), "") //Removes '.beta' parts
                .split(".")
                .map {
                    // A non-numeric or Int-overflowing part raises NumberFormatException. It
                    // becomes 0, so "2.x.3" parses as 2.0.3.0.
                    try {
                        it.toInt()
                    } catch (e: Exception) {
                        0
                    }
                }
            return VMEVersion(
                major = versionNumbers.getOrElse(0) { 0 },
                minor = versionNumbers.getOrElse(1) { 0 },
                bugFix = versionNumbers.getOrElse(2) { 0 },
                build = versionNumbers.getOrElse(3) { 0 }
            )
        }
    }
}
