// Stand-in for the Cast framework's ExpandedControllerActivity: the base of the app's expanded
// controls screen; with no cast device it shows nothing of its own.
package com.google.android.gms.cast.framework.media.widget;

import android.support.v7.app.AppCompatActivity;

public class ExpandedControllerActivity extends AppCompatActivity {
}
