// Stand-in for BindingX core's PlatformManager; only IRNViewUpdater's signature names its
// IDeviceResolutionTranslator.
package com.alibaba.android.bindingx.core;

public class PlatformManager {

    public interface IDeviceResolutionTranslator {
    }
}
