/*
 * Holds up to a fixed number of distinct elements in a circular array, where start indexes the
 * oldest filled slot and size counts the filled slots; add is synchronized.
 */
package app.push.internal;

import java.util.AbstractCollection;
import java.util.Iterator;

/**
 * A set of at most a fixed number of elements, kept in a ring: once full, a new element takes the
 * place of the oldest one.
 */
public final class BoundedSet<E> extends AbstractCollection<E> {

    public final Object[] elements;
    public int start;
    public int size;

    public BoundedSet(int capacity) {
        elements = new Object[capacity];
    }

    /** Adds the element unless it is already there; returns whether it was new. */
    @Override
    public synchronized boolean add(E element) {
        // AbstractCollection answers contains by walking iterator() and comparing with equals, so
        // each add is a linear scan.
        if (contains(element)) {
            return false;
        }
        // Example with capacity 3: after a, b and c, adding d overwrites slot 0 and moves start to
        // 1, leaving the oldest-first order b, c, d.
        if (size == elements.length) {
            elements[start] = element;
            start = (start + 1) % elements.length;
        } else {
            elements[(start + size) % elements.length] = element;
            size++;
        }
        return true;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Iterator<E> iterator() {
        return (Iterator<E>) (Iterator<?>) new RotatingArrayIterator(this);
    }

    @Override
    public int size() {
        return size;
    }
}
