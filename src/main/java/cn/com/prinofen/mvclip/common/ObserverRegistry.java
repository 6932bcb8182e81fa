/*
 * Keeps a two-bit status per component in one long and tells weakly held observers when a
 * component's status changes. A component is a bit offset into that long, so offsets used together
 * must be at least two apart to avoid sharing bits. Observers subscribe with a mask covering the
 * offsets they care about, either one offset at a time or all at once, and are dropped once the
 * garbage collector clears them. updateStatus writes the new bits and, only on an actual change,
 * calls notifyObservers, which picks the observers whose mask covers that offset.
 */
package cn.com.prinofen.mvclip.common;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ObserverRegistry {
    
    // two status bits per component, starting at the component's bit offset
    protected long observerFlags;
    private List<ObserverEntry> observers = new ArrayList<ObserverEntry>(8);
    
    boolean dirty = false;

    /**
     * Linear search by identity that skips entries whose reference is already enqueued and returns
     * -1 when the observer is absent. It takes no lock itself; every caller here holds the
     * observers lock.
     */
    private final int indexOfObserver(StatusObserver observer) {
    	int result = -1;
        if (observers.size() == 0) {
            return result;
        }
        int i = -1;
        for (ObserverEntry observerEntry : observers) {
            i++;
            if (!observerEntry.observerRef.isEnqueued() && observerEntry.observerRef.get() == observer) {
                result = i;
                break;
            }
        }
        return result;
    }

    /**
     * Example: observerFlags 0b1100 with component 2 gives (0b1100 & 0b1100) >> 2 = 3, while
     * component 0 gives 0.
     */
    public byte getStatus(int component) {
        return (byte) ((observerFlags & (3L << component)) >> component);
    }

    protected final void clearObservers() {
        observers.clear();
    }

    /**
     * The byte argument acts as a component offset, not a status: the observer's mask gains bits
     * offset and offset+1 and keeps any bits already set, so offset 2 adds 0b1100. Because the
     * mask is built with an int shift, it matches the long masks used elsewhere only for offsets 0
     * to 29.
     */
    public final void setStatus(byte status, StatusObserver observer) {
        synchronized (observers) {
            int index = indexOfObserver(observer);
            if (index == -1) {
                ObserverEntry entry = new ObserverEntry();
                entry.status = (0l & ~(3 << status))
                        | (3 << status);
                entry.observerRef = new WeakReference<StatusObserver>(observer);
                observers.add(entry);
            } else {
                ObserverEntry entry = observers.get(index);
                if (entry.observerRef.isEnqueued()) {
                    observers.remove(index);
                    entry = new ObserverEntry();
                    entry.status = (0l & ~(3 << status))
                            | (3 << status);
                    entry.observerRef = new WeakReference<StatusObserver>(observer);
                    observers.add(entry);
                } else {
                    entry.status = entry.status & ~(3 << status)
                            | 3 << status;
                }
            }
        }
    }

    /**
     * A mask of -1 sets every bit, so the observer hears changes to every component.
     */
    public final void setAllStatus(StatusObserver observer) {
        synchronized (observers) {
            int index = indexOfObserver(observer);
            
            if (index == -1) {
                ObserverEntry entry = new ObserverEntry();
                entry.observerRef = new WeakReference<StatusObserver>(observer);
                entry.status = -1l;
                
                observers.add(entry);
            } else {
                ObserverEntry entry = observers.get(index);
                
                if (entry.observerRef.isEnqueued()) {
                    observers.remove(index);
                    
                    entry = new ObserverEntry();
                    entry.observerRef = new WeakReference<StatusObserver>(observer);
                    entry.status = -1l;
                    
                    observers.add(entry);
                } else {
                    entry.status = -1l;
                }
            }
        }
    }

    /**
     * Returns true and notifies only when the stored two bits differ from status, so repeating the
     * same update returns false and notifies no one. status should stay within 0 to 3, because it
     * is shifted in without masking and wider values would set the bits of the next offsets.
     * Example: flags 0, component 2, status 1 gives flags 0b100.
     */
    public boolean updateStatus(int command, byte component, byte status, Object extra) {
        boolean changed = false;
        if (getStatus(component) != status) {
            observerFlags = (observerFlags & ~(3L << component))
                    | ((long) status << component);
            notifyObservers(command, component, status, extra);
            changed = true;
        }
        return changed;

    }

    public void notifyObservers(int command, byte component, byte status, Object extra) {
        List<StatusObserver> availableObservers = new ArrayList<StatusObserver>();
        synchronized (observers) {
            int i = observers.size();
            // Walking backwards lets remove(i) drop cleared entries without shifting unvisited
            // ones. It also builds the list in reverse, so newer observers are called first.
            while (--i >= 0) {
                ObserverEntry entry = observers.get(i);
                StatusObserver entryObserver = entry.observerRef.get();
                if (entryObserver == null || entry.observerRef.isEnqueued()) {
                    observers.remove(i);
                } else {
                    byte remoteStatus = (byte) ((entry.status & (3 << component)) >> component);
                    if (remoteStatus != 0) 
                        availableObservers.add(entryObserver);
                }
            }
            
            // Callbacks run while the observers lock is held, so another thread that registers or
            // unregisters waits for them to finish, while the same thread may re-enter because
            // Java monitors are reentrant.
            if (availableObservers.size() > 0) {
                for (StatusObserver observer : availableObservers) {
                    observer.onStatusChanged(this, command, component, status, extra);
                }
            }
        }
    }

    public final void unregister(StatusObserver observer) {
        synchronized (observers) {
            int index = indexOfObserver(observer);
            if (index != -1) {
                observers.remove(index);
            }
        }
    }

    // Other names callers use to subscribe to every component or to one, and to unsubscribe.
    public final void addObserver(StatusObserver observer) { setAllStatus(observer); }
    /**
     * In these two methods the byte is a component offset, and the observer is subscribed to that
     * component only.
     */
    public final void addObserver(byte status, StatusObserver observer) { setStatus(status, observer); }
    public final void addTypeObserver(byte status, StatusObserver observer) { setStatus(status, observer); }
    public final void register(StatusObserver observer) { setAllStatus(observer); }
    public final void registerObserver(StatusObserver observer) { setAllStatus(observer); }
    public final void registerListener(StatusObserver observer) { setAllStatus(observer); }
    public final void addListener(StatusObserver observer) { setAllStatus(observer); }
    public final void init(StatusObserver observer) { setAllStatus(observer); }
    public final void removeObserver(StatusObserver observer) { unregister(observer); }
    public final void unregisterObserver(StatusObserver observer) { unregister(observer); }
    public final void unregisterListener(StatusObserver observer) { unregister(observer); }
    public final void removeListener(StatusObserver observer) { unregister(observer); }
    public final void release(StatusObserver observer) { unregister(observer); }

    // Called with updateStatus's arguments.
    public final boolean setStatus(int command, byte component, byte status, Object extra) {
        return updateStatus(command, component, status, extra);
    }

    public final boolean notifyStatus(int command, byte component, byte status, Object extra) {
        return updateStatus(command, component, status, extra);
    }

    /**
     * Despite its name, this only updates the status and notifies, exactly like updateStatus.
     */
    public final boolean registerRequest(int command, byte component, byte status, Object extra) {
        return updateStatus(command, component, status, extra);
    }

    /**
     * One subscriber: a weak reference, so the observer must be held strongly elsewhere to keep
     * receiving calls, and a mask with two bits per subscribed offset.
     */
    final class ObserverEntry {
        WeakReference<StatusObserver> observerRef;
        long status;

        @Override
        public final String toString() {
            return String.format("status:%1$s  AppObserver:%2$b %3$s",
                    Long.toBinaryString(status), observerRef.isEnqueued(), observerRef.isEnqueued() ? null : String.valueOf(observerRef.get()));
        }
    }
}
