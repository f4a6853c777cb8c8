/*
 * Declares a class with no fields, methods or behavior.
 */
package com.valdelix.baselibrary.connect.manager;

public class WifiScanManager {

}
