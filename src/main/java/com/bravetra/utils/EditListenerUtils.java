package com.bravetra.utils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Edit mode of the album (tab 0 photos, 1 videos): who is in it, and the lists that follow it.
 */
public class EditListenerUtils {
    public static boolean EDIT = false;
    private static final List<OnEditListener> listeners = new CopyOnWriteArrayList<>();

    public interface OnEditListener {
        /** Edit mode of the tab began or ended. */
        void onEdit(int tab, boolean edit);

        /** The tab's list was loaded again. */
        void onRefresh(int tab);
    }

    public static void addListener(OnEditListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(OnEditListener listener) {
        listeners.remove(listener);
    }

    public static void setEdit(int tab, boolean edit) {
        EDIT = edit;
        for (OnEditListener l : listeners) {
            l.onEdit(tab, edit);
        }
    }

    public static void onRefresh(int tab) {
        for (OnEditListener l : listeners) {
            l.onRefresh(tab);
        }
    }
}
