/*
 * Standalone main that prints a three-entry HashMap's toString with every '=' replaced by ':',
 * giving text like {1:111111, 2:bbbbb, 3:cccc}.
 */
package com.valdelix.macrochip.sj.gps.pro;

import java.util.HashMap;
import java.util.Map;

public class TestJava {

    public static void main(String[] args) {
        Map m = new HashMap();
        m.put("1", "111111");
        m.put("2", "bbbbb");
        m.put("3", "cccc");
        String str = m.toString().replace("=", ":");
        System.out.print(str);
    }

}
