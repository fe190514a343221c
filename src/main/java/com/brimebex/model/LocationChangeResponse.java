package com.brimebex.model;

/**
 * Answer to a location update; nothing in it is read.
 */
public class LocationChangeResponse {
}
