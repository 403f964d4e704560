/*
 * Stand-in for the Google Maps add-on v1 Overlay (com.google.android.maps): a layer of the map.
 * The stand-in draws nothing, so the type carries no members.
 */
package com.google.android.maps;

public abstract class Overlay {
}
