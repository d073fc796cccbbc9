/*
 * Callback an Observable invokes with the sender and typed payload, on a background thread.
 */
package com.lorrorix.mario.skyeystudio.worddio.notification_center;

public interface ObserverInterface<M> {
    void update(Object sender, M data);
}
