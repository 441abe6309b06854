/*
 * Declares the app's custom permission name used to receive map data.
 */
package com.alsatix.salestool;

public final class Manifest {
public static final class permission {
public static final String MAPS_RECEIVE="com.alsatix.salestool.map.permission.MAPS_RECEIVE";
}
}
