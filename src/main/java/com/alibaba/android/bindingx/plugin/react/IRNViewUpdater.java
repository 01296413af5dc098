/*
 * Declares one callback through which a value is applied to a React Native view, given the view's
 * props, a device resolution translator and the UI implementation.
 */
package com.alibaba.android.bindingx.plugin.react;

import android.support.annotation.NonNull;
import android.view.View;

import com.alibaba.android.bindingx.core.PlatformManager;
import com.facebook.react.uimanager.UIImplementation;

import java.util.Map;

public interface IRNViewUpdater {

  void update(int instanceId, @NonNull View view, @NonNull Object value, @NonNull PlatformManager.IDeviceResolutionTranslator deviceResolutionTranslator, @NonNull Map<String,Object> props, @NonNull UIImplementation uiImplementation);

}
