/*
 * Kinds of tracked item; TYPE_CHANNEL is the only constant.
 */
package com.obvelix.lucky.tracking;

public enum ETrackingType {
    TYPE_CHANNEL
}
