package com.lorrorix.mario.skyeystudio.worddio.communication;

/**
 * Callback interface for network communication. (like delegate)
 */
public interface IMessageReceived<T extends WResponse> {
    /**
     * response may be null: ImageProcessor reports success with null.
     */
    void onMessageReceived(T response);

    /**
     * statusCode is 0 when no HTTP status is available, as in ImageProcessor.
     */
    void onError(int statusCode, WResponse.Error errorCodeResponse);
}
