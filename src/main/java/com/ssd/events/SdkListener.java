/*
 * Six stages of an ad's life, reported with one string each: request, load or failure, then
 * showing, click and close.
 */
package com.ssd.events;

/**
 * Callbacks an ad network gives the wrapper; each takes the network's name or the ad type.
 */
public interface SdkListener {
    void request(String type);

    void loaded(String type);

    void failed(String type);

    void shown(String type);

    void clicked(String type);

    void closed(String type);
}
