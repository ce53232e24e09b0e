package com.zalvobex.jolimark_invoice.util;

public class Alignment {
    /**
     * Get a number which is a multipler of 8, and is no more than the given number
     * 
     * @param num target value
     * @return multipler of 8 number
     */
    public static int floorToMultipleOf8(int num) {
        int mod = num % 8;
        if (mod == 0) { 
            return num;
        }
        return num - mod;
    }
}
