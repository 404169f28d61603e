/*
 * Supplies a raw LinkedHashMap, so iteration follows insertion order.
 */
package com.quadatro.viva.vcall;

import java.util.LinkedHashMap;

public interface MapProvider {

    LinkedHashMap getMap();
}
