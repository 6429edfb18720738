/*
 * Synchronized, insertion-ordered store that keeps items in a LinkedHashMap with a Boolean flag
 * per item. insert always sets the flag to true, and allSelected reports whether the store is
 * non-empty and every flag is true.
 */
package app.store;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public final class LinkedItemStore<T> implements ObservableStore<T> {
    public Map<T, Boolean> items = new LinkedHashMap<T, Boolean>();
    private List<T> list = new ArrayList<>();

    public LinkedItemStore() {
    }

    @Override
    public synchronized void insert(T item) {
        Timber.i("insert " + item, new Object[0]);
        items.put(item, Boolean.TRUE);
    }

    @Override
    public synchronized boolean allSelected() {
        Collection<Boolean> values = this.items.values();
        // An empty store counts as not all selected.
        if (values.isEmpty()) {
            return false;
        }
        for (Boolean value : values) {
            if (!value) {
                return false;
            }
        }
        return true;
    }

    @Override
    public synchronized void remove(T item) {
        items.remove(item);
    }
}
