/*
 * Base for API requests; the type code picks the endpoint, HTTP method and response class.
 */
package com.lorrorix.mario.skyeystudio.worddio.communication;

import org.json.JSONException;

public abstract class WRequest
{
    public int type;

    public WRequest() {
    }

    public abstract String serializeBody() throws JSONException;
    public abstract String serializeParams();
}
