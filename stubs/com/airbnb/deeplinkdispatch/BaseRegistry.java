// Stand-in for the DeepLinkDispatch runtime (the version matching the committed registry is not served): a module's deep-link entries; finds the entry for a URI.
package com.airbnb.deeplinkdispatch;

import android.net.Uri;

import java.util.List;

public abstract class BaseRegistry {
    private final List<DeepLinkEntry> registry;

    /**
     * The match index and the path-part replacement keys come from the generated registries;
     * this stand-in matches against the entries' templates instead, so it does not read them.
     */
    public BaseRegistry(List<DeepLinkEntry> registry, byte[] matchIndex, String[] pathSegmentReplacementKeys) {
        this.registry = registry;
    }

    /** The first entry whose template matches the URI, or null. */
    public DeepLinkEntry idxMatch(Uri uri) {
        if (uri == null) {
            return null;
        }
        for (DeepLinkEntry entry : registry) {
            if (entry.getParameters(uri) != null) {
                return entry;
            }
        }
        return null;
    }
}
