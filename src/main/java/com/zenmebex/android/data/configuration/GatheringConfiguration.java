/*
 * Splits the known resources into those the gathering lists, in the gathering's own order, and the
 * remaining CONTENT_URIS keys, in map order. Listed names are taken as given, even ones that are
 * not keys.
 */
package com.zenmebex.android.data.configuration;

import com.zenmebex.android.data.ResourceDependency;

import java.util.ArrayList;
import java.util.List;

/**
 * What a gathering syncs: a dependency for each resource it lists, and each other known resource
 * as unused.
 */
public class GatheringConfiguration {
    final List<ResourceDependency> dependentResources = new ArrayList<>();
    final List<ResourceDependency> unusedResources = new ArrayList<>();

    GatheringConfiguration(Gathering gathering, List<String> resourceIds) {
        for (String resourceId : resourceIds) {
            dependentResources.add(new ResourceDependency(gathering, resourceId));
        }
        for (String resourceId : ResourceDependency.CONTENT_URIS.keySet()) {
            // E.g. listing only events and speakers leaves the other twelve known resources
            // unused.
            if (!resourceIds.contains(resourceId)) {
                unusedResources.add(new ResourceDependency(gathering, resourceId));
            }
        }
    }

    public List<ResourceDependency> getDependentResources() {
        return dependentResources;
    }

    public List<ResourceDependency> getUnusedResources() {
        return unusedResources;
    }
}
