/*
 * Contract for stores that add and remove items and report whether every item is selected.
 */
package app.store;

public interface ObservableStore<T> {
    void insert(T item);

    void remove(T item);

    boolean allSelected();
}
