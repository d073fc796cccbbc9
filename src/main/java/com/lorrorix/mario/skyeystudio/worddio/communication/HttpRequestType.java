package com.lorrorix.mario.skyeystudio.worddio.communication;

/**
 * Enum for HTTP request type.
 */
public enum HttpRequestType {
    /**
     * Constant names are used as identifiers, and reordering them changes their ordinal() values.
     */
    GET, POST, DELETE, PULL, UNKNOWN
}
