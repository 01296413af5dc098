// Stand-in for React Native's UIImplementation; only IRNViewUpdater's signature names it.
package com.facebook.react.uimanager;

public class UIImplementation {
}
