/*
 * Declares an empty abstract class with no members, state or behavior.
 */
package com.renlevex.visiomove;

public abstract class AbstractMarkerA {
}
