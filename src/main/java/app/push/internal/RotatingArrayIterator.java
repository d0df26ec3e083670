/*
 * Walks a BoundedSet's elements in order, starting at its start slot and wrapping around the
 * backing array; it yields exactly size items.
 */
package app.push.internal;

import java.util.Iterator;

public final class RotatingArrayIterator implements Iterator<Object> {

    public int index = 0;
    public final BoundedSet owner ;

    public RotatingArrayIterator(BoundedSet boundedSet) {
        this.owner = boundedSet;
    }

    @Override
    public final boolean hasNext() {
        return index < owner.size;
    }

    @Override
    public final Object next() {
        // Example: with array length 4, start 3 and size 3, the slots visited are 3, 0 and 1.
        int actualIndex = (owner.start + index) % owner.elements.length;
        Object next = owner.elements[actualIndex];
        index ++;
        return next;
    }

    @Override
    public final void remove() {
        // Removal through the iterator is not supported.
        throw new UnsupportedOperationException();
    }


}
