package com.brimebex.model;

/**
 * Answer to a recorded profile visit; nothing in it is read.
 */
public class UserEntryResponse {
}
