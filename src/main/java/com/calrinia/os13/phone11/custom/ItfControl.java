/*
 * Callback contract that the control-panel sections use to send user actions to whoever implements
 * it: toggles, brightness and volume levels, media control and seeking, app launch, screenshot,
 * flashlight, recording and rotation lock.
 */
package com.calrinia.os13.phone11.custom;

public interface ItfControl {

    void onClose();

    void onWifiClick();

    void onAirClick();

    void onDataClick();

    void onBlueClick();

    void onBrightChange(int value);

    void onVolumeChange(int value, int type);

    void onSilent(boolean silent);

    void onPre();

    void onPlayAndPause();

    void onNext();

    void onSeek(int value);

    void onDown();

    void onOpenApp(String pk);

    void onScreenshot();

    void onFlash();

    void onRecord(boolean start);

    void onRotate(boolean lock);

    void onAutoBrightness();
}
