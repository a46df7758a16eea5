package app.core;

import java.util.NoSuchElementException;

public final class StrictQueue<T> extends BaseQueue<T> {

    /**
     * Adds an object to this queue.
     */
    @Override
    public final boolean offer(final T e) {
        return super.enqueue(e);
    }

    /**
     * Removes the head of the queue, throwing if the queue is empty.
     */
    @Override
    public final T remove() {
        T item = this.dequeue();
        // A null from dequeue counts as empty, so remove throws NoSuchElementException instead of
        // returning null.
        if (item == null) {
            throw new NoSuchElementException();
        }
        return item;
    }
}
