/*
 * Keeps listeners through weak references, so being registered does not keep a listener alive.
 * register and iterator both lock the instance, and both prune references whose objects were
 * collected. Iteration runs over a snapshot list of the live objects, which holds them strongly
 * while the iterator exists, so later registrations do not affect it.
 */
package com.oplus.ums.card.common;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public final class WeakListenerList<T> implements Iterable<T> {

    public final CopyOnWriteArrayList<WeakReference<T>> listeners = new CopyOnWriteArrayList<>();

    // Adds the object unless it is already held; cleared references are dropped.
    public final synchronized void register(T t) {
        Iterator<WeakReference<T>> it = this.listeners.iterator();
        ArrayList arrayList = new ArrayList();
        boolean found = false;
        while (it.hasNext()) {
            WeakReference<T> weakReference = it.next();
            T t2 = weakReference.get();
            if (t2 == null) {
                arrayList.add(weakReference);
            } else if (t2 == t) {
                found = true;
            }
        }
        this.listeners.removeAll(arrayList);
        if (!found) {
            this.listeners.add(new WeakReference(t));
            return;
        }
    }

    @Override
    public final Iterator<T> iterator() {
        
        Iterator<T> snapshot;
        synchronized (this) {
            ArrayList arrayList = new ArrayList();
            Iterator<WeakReference<T>> it = this.listeners.iterator();
            ArrayList arrayList2 = new ArrayList();
            while (it.hasNext()) {
                WeakReference<T> next = it.next();
                T t = next.get();
                if (t != null) {
                    arrayList.add(t);
                } else {
                    arrayList2.add(next);
                }
            }
            this.listeners.removeAll(arrayList2);
            snapshot = arrayList.iterator();
        }
        
        return snapshot;
    }
}
