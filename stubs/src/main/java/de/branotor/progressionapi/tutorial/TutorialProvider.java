// Stand-in of the progressionAPI plugin's TutorialProvider, written for TutorialBook: what a plugin
// that supplies tutorials registers.
package de.branotor.progressionapi.tutorial;

import java.util.List;

public interface TutorialProvider {

    String getProviderId();

    String getProviderName();

    List<TutorialEntry> getEntries();
}
