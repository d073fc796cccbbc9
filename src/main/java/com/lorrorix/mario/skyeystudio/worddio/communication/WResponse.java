/*
 * Base for API responses, holding the HTTP status and an optional error that a subclass's
 * deserialize fills.
 */
package com.lorrorix.mario.skyeystudio.worddio.communication;

import org.json.JSONException;

public abstract class WResponse
{
    public Error error;
    public int statusCode;

    public WResponse() {
    }

    public abstract void deserialize(Object jo) throws JSONException;

    /**
     * A 404 fails, as does any status with error set; a 302 with no error counts as success.
     */
    public boolean hasError() { return statusCode < 200 || statusCode >= 400 || error != null; }

    public static class Error {

        public String methodName;
        public String message = "";

        public Error() {
        }

        public Error(String methodName, String message) {
            this.methodName = methodName;
            this.message = message;
        }
    }
}
