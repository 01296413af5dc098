// Stand-in for React Native's ReactViewManager ("RCTView"). Its commands map is mutable so that
// subclasses add theirs, and it ignores command ids it does not know.
package com.facebook.react.views.view;

import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;

import java.util.HashMap;
import java.util.Map;

public class ReactViewManager extends ViewGroupManager<ReactViewGroup> {

    @Override
    public String getName() {
        return "RCTView";
    }

    @Override
    public ReactViewGroup createViewInstance(ThemedReactContext context) {
        return new ReactViewGroup(context);
    }

    @Override
    public Map<String, Integer> getCommandsMap() {
        // Empty here; React Native's ReactViewManager lists hotspotUpdate and setPressed.
        return new HashMap<>();
    }
}
