package com.obvelix.lucky.cast;

import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity;

/**
 * The full-screen controls of a cast session, opened from the cast notification (see
 * CastOptionsProvider).
 */
public class ExpandedControlsActivity extends ExpandedControllerActivity {
}
