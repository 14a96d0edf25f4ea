// Stand-in of the progressionAPI plugin's TutorialProviders, written for TutorialBook: the registry
// of tutorial providers, in the order they were registered.
package de.branotor.progressionapi.tutorial;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class TutorialProviders {

    private static final CopyOnWriteArrayList<TutorialProvider> PROVIDERS = new CopyOnWriteArrayList<>();

    private TutorialProviders() {
    }

    public static void register(TutorialProvider provider) {
        PROVIDERS.addIfAbsent(provider);
    }

    public static void unregister(TutorialProvider provider) {
        PROVIDERS.remove(provider);
    }

    public static List<TutorialProvider> getAll() {
        return List.copyOf(PROVIDERS);
    }
}
