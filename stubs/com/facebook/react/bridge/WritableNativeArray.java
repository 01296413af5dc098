// Stand-in for React Native's WritableNativeArray, readable as a plain List.
package com.facebook.react.bridge;

import java.util.ArrayList;

public class WritableNativeArray extends ArrayList<Object> implements WritableArray {

    @Override
    public void pushString(String value) {
        add(value);
    }
}
