/*
 * A single query for whether an object, such as a VideoTrack, is currently enabled.
 */
package com.zendavel.rtc.room;

interface Toggleable {

    boolean isEnabled();

}
