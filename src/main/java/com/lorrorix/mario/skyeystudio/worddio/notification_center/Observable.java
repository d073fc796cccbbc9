/*
 * Implements a thread-safe, weakly referenced observer list with asynchronous delivery.
 * Registration, removal and the snapshot step of notification synchronize on the instance, and
 * each pass over the list also drops entries whose observer has been garbage collected.
 * notifyObservers copies the live references under the lock, then calls update on a new thread, so
 * callbacks never run on the caller's thread. Because only weak references are kept, an observer
 * must be strongly held elsewhere or it silently stops receiving updates.
 */
package com.lorrorix.mario.skyeystudio.worddio.notification_center;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

public class Observable<T> {
    /**
     * Weak references let registration alone not keep an observer alive; cleared entries stay here
     * until the next add, delete or notify pass prunes them.
     */
    private Vector<WeakReference<ObserverInterface<T>>> obs;

    public Observable() {
        obs = new Vector<>();
    }

    public synchronized void  addObserver(ObserverInterface<T> oi) {
        if (oi == null) {
            throw new NullPointerException();
        }
        // Duplicates are found by identity (==), so registering the same instance twice keeps a
        // single entry, while two equal but distinct instances both get one.
        boolean exists = false;
        for (Iterator<WeakReference<ObserverInterface<T>>> iterator = obs.iterator();
             iterator.hasNext();) {
            WeakReference<ObserverInterface<T>> wob = iterator.next();
            ObserverInterface<T> ob = wob.get();
            if (ob == null) {
                iterator.remove();
            } else {
                if (ob == oi)
                    exists = true;
            }
        }
        if (!exists)
            obs.addElement(new WeakReference<>(oi));
    }

    public synchronized void deleteObserver(ObserverInterface<T> oi) {
        for (Iterator<WeakReference<ObserverInterface<T>>> iterator = obs.iterator();
             iterator.hasNext();) {
            WeakReference<ObserverInterface<T>> wob = iterator.next();
            ObserverInterface<T> ob = wob.get();
            if (ob == null) {
                iterator.remove();
            } else {
                if (ob == oi)
                    iterator.remove();
            }
        }
    }

    /**
     * Each call starts its own thread, so two quick notifications may reach an observer in either
     * order or at the same time. An observer removed after the snapshot may still get this one
     * delivery, unless it has been collected by then.
     */
    public void notifyObservers(Object sender, T arg) {
        ArrayList<WeakReference<ObserverInterface<T>>> list = new ArrayList<>();
        synchronized (this) {
            for (Iterator<WeakReference<ObserverInterface<T>>> iterator = obs.iterator();
                 iterator.hasNext();) {
                WeakReference<ObserverInterface<T>> wob = iterator.next();
                ObserverInterface<T> ob = wob.get();
                if (ob == null) {
                    iterator.remove();
                } else {
                    list.add(wob);
                }
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (WeakReference<ObserverInterface<T>> t : list) {
                    ObserverInterface<T> o = t.get();
                    if (o != null) {
                        o.update(sender, arg);
                    }
                }
            }
        }).start();

    }

    public synchronized void deleteObservers() {
        obs.removeAllElements();

    }

    /**
     * The count can include cleared references that have not been pruned yet, so it may be higher
     * than the number of observers still alive.
     */
    public synchronized int countObservers() {
        return obs.size();
    }
}
