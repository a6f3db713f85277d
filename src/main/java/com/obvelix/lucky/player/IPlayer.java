/*
 * Playback controls a player wrapper exposes: start, pause, mute, unmute, release.
 */
package com.obvelix.lucky.player;

public interface IPlayer {

    void pausePlayer();

    void release();

    void setVolumeOff();

    void setVolumeOn();

    void startPlayer();
}
