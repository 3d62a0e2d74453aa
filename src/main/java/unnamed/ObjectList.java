/*
 * Growable array of non-null objects. When the backing array is full, add calls grow before
 * storing at index count. toArray copies exactly count items into the caller's array, which must
 * have at least that many slots.
 */
package unnamed;

public final class ObjectList {
    private int growth;

    public ObjectList() {
        this(10, 75);
    }

    private ObjectList(int initialSize, int growthPercent) {
        items = new Object[initialSize];
        growth = growthPercent;
    }

    private Object[] items;
    public int count;

    public final void add(Object value) {
        if (value == null) throw new IllegalArgumentException("ArrayList cannot contain null.");
        if (count >= items.length) grow();
        items[count] = value;
        count++;
    }

    public final Object[] toArray(Object[] destArray) {
        System.arraycopy(items, 0, destArray, 0, count);
        return destArray;
    }

    private void grow() {
        int length = items.length;
        // Grows by growth percent: 10 slots become 10 + 10*75/100 = 17.
        int newSize = length + length * growth / 100;
        // For a length of 1, 1*75/100 is 0, so the size is bumped by one to make room.
        if (newSize == length) newSize++;
        Object[] newItems = new Object[newSize];
        System.arraycopy(items, 0, newItems, 0, count);
        items = newItems;
    }

}
