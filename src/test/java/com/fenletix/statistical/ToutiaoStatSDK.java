package com.fenletix.statistical;

import com.gs.sdk.RecordingPlugin;

/** A media's analytics plugin for the tests, by a name HttpHelper knows (media 10001). */
public class ToutiaoStatSDK extends RecordingPlugin {
}
