/*
 * Single callback; AnnouncementsTest calls it on Home to open the paged list.
 */
package com.calvemex.betterleasing.interfaces;

/**
 * Implemented by Home: opens all announcements ("view more").
 */
public interface RefreshListener {
    void showAnnouncements();
}
