/*
 * Wraps an array so WheelView can count its items and get each one as text.
 */
package com.ixtetia.international.ui.widget.wheel;

/**
 * The items of a wheel, shown by their toString().
 */
public class ArrayWheelAdapter<T> {

    private final T[] items;

    public ArrayWheelAdapter(T[] items) {
        this.items = items;
    }

    public int getItemsCount() {
        return items.length;
    }

    public String getItem(int index) {
        // Out-of-range indexes give null, which WheelView skips as an empty row; a null element
        // becomes "null".
        return index >= 0 && index < items.length ? String.valueOf(items[index]) : null;
    }
}
