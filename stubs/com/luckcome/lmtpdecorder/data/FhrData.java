/*
 * Stand-in, not the real library: the fetal monitor decoder library's data class, which no registry
 * serves; it holds only the heart rate that the app reads. See README, "Stand-ins".
 */
package com.luckcome.lmtpdecorder.data;

public class FhrData {
    public int fhr1;
}
