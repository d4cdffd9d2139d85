// Stand-in for the Brinetec plug-in host's activity
// com.brinetec.android.plugin.BrinetecPluginLoadingActivity, which no registry serves: a plain
// host Activity that the plug-in's screens (such as the CVN keyboard) are shown over.
package com.brinetec.android.plugin;

import android.app.Activity;

public class BrinetecPluginLoadingActivity extends Activity {
}
