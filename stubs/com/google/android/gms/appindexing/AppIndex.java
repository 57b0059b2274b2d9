// Stand-in for App Indexing: no search index here, so it only keeps the actions being viewed.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

public final class AppIndex {
    public static final Object API = new Object();
    public static final AppIndexApi AppIndexApi = new AppIndexApi();

    private AppIndex() {
    }

    public static final class AppIndexApi {
        private final List<Action> viewing = new ArrayList<>();

        public synchronized void start(GoogleApiClient client, Action action) {
            viewing.add(action);
        }

        public synchronized void end(GoogleApiClient client, Action action) {
            for (int i = 0; i < viewing.size(); i++) {
                if (viewing.get(i).title.equals(action.title)) {
                    viewing.remove(i);
                    return;
                }
            }
        }
    }
}
