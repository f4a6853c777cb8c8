/*
 * Turns a battery reading into a voltage and then into a bar level from 1 to 6. toFloat decodes a
 * raw byte to volts, and control and newPlane map volts to a level. Both mappers cap their result
 * at the level passed in, so a caller that feeds back the last result gets a level that can only
 * stay the same or fall.
 */
package com.valdelix.macrochip.sj.gps.pro.utils;

public class ElectricityUtils {

    /**
     * Converts the raw unsigned byte to a voltage in 0.1 V steps.
     */
    public static float toFloat(byte electricity){

        // The byte is read as unsigned, so 0xA5 gives 165 and then 16.5 V rather than a negative
        // value; the full range is 0.0 to 25.5 V.
        int electricityInt = byteToInt(electricity);

        float electricityf = electricityInt/10.0f;

        return electricityf;
    }

    private static int byteToInt(byte b) {
        // Masking with 0xFF removes the sign extension Java applies when widening a byte, so the
        // result lies in 0 to 255.
        return b & 0xFF;
    }



    /**
     * >= 4.0 full 6
     *
     * >= 3.8 && < 4.0 5
     *
     * >= 3.6 && < 3.8 4
     *
     * >= 3.5 && < 3.6 3
     *
     * >= 3.4 && < 3.5 2
     *
     * < 3.4 low 1
     */
    public static int control(float electricity , int batterryLevel){
        int maxlevel;
        if(electricity >= 4.0f){//4.0
            maxlevel = 6;
        }else if(electricity >= 3.8f){ //3.8
            maxlevel = 5;
        }else if(electricity >=3.6f){ //3.6
            maxlevel = 4;
        }else if(electricity >= 3.5f){ //3.5
            maxlevel = 3;
        }else if(electricity >= 3.4f){  //3.4
            maxlevel = 2;
        }else{
            maxlevel = 1;
        }

        // The table level is capped at batterryLevel: at 3.7 V the table gives 4, so a passed
        // level of 6 returns 4 and a passed level of 3 returns 3.
        return maxlevel<= batterryLevel?maxlevel:batterryLevel;
    }

    /**
     * Voltage bar level, never higher than the current level.
     *
     * @param elect voltage
     * @param oldBatteryLevel current level
     */
    public static int newPlane(float elect, int oldBatteryLevel) {
        // Three voltage ranges each have their own thresholds: up to 4.5 V, above 4.5 V up to 9.0
        // V, and above 9.0 V. In each range, levels 6 to 3 are capped at oldBatteryLevel and the
        // lowest band returns at most 1.
        if (elect <= 4.5f) {
            if (elect >= 3.9f) {
                //                           3.9-4.5
                return oldBatteryLevel>=6?6:oldBatteryLevel;
            }

            if (elect >= 3.6f) {
                //                           3.6-3.9
                return oldBatteryLevel>=5?5:oldBatteryLevel;

            }

            if (elect >= 3.5f) {
                //                           3.5-3.6
                return oldBatteryLevel>=4?4:oldBatteryLevel;

            }

            if (elect >= 3.4f) {
                //                           3.4-3.5
                return oldBatteryLevel>=3?3:oldBatteryLevel;

            }

            // In this band, as in 7.1 to 7.3 V and 10.2 to 10.9 V, the old level is returned
            // unchanged, so level 2 never comes from the voltage alone.
            if (elect >= 3.2f) {
                //                           3.2-3.4
                return oldBatteryLevel;

            }


            //                        <3.2
            return oldBatteryLevel>=1?1:oldBatteryLevel;

        }

        // Reached only above 4.5 V; for example, 7.5 V with an old level of 6 passes the 7.4 V
        // test and returns 4.
        if (elect <= 9.0f) {
            if (elect >= 8.2f) {
                //                           8.2-9.0
                return oldBatteryLevel>=6?6:oldBatteryLevel;

            }

            if (elect >= 7.6f) {
                //                           7.6-8.2
                return oldBatteryLevel>=5?5:oldBatteryLevel;

            }

            if (elect >= 7.4f) {
                //                           7.4-7.6
                return oldBatteryLevel>=4?4:oldBatteryLevel;

            }

            if (elect >= 7.3f) {
                //                           7.4-7.3
                return oldBatteryLevel>=3?3:oldBatteryLevel;

            }

            if (elect >= 7.1f) {
                //                           7.3-7.1
                return oldBatteryLevel;

            }


            //                        <7.1
            return oldBatteryLevel>=1?1:oldBatteryLevel;

        }



        // Every voltage above 9.0 V falls through to this range, including values below 10.2 V,
        // which return at most 1.
        if (elect >= 12.0f) {
            //                           >12
            return oldBatteryLevel>=6?6:oldBatteryLevel;

        }

        if (elect >= 11.5f) {
            //                            11.5-12.0
            return oldBatteryLevel>=5?5:oldBatteryLevel;

        }

        if (elect >= 11.2f) {
            //                            11.2-11.5
            return oldBatteryLevel>=4?4:oldBatteryLevel;

        }

        if (elect >= 10.9f) {
            //                            10.9-11.2
            return oldBatteryLevel>=3?3:oldBatteryLevel;

        }

        if (elect >= 10.2f) {
            //                           10.2-10.9
            return oldBatteryLevel;

        }

        //                           <10.2
        return oldBatteryLevel>=1?1:oldBatteryLevel;

    }


}
