package com.rendalio;

import com.normerix.core.BaseActivity;
import com.normerix.core.IBaseSDK;

/**
 * The launcher activity: the Unity host with this channel's SDK, comSdk.
 */
public class comActivity extends BaseActivity {
    @Override
    protected IBaseSDK getSDK() {
        return new comSdk();
    }
}
