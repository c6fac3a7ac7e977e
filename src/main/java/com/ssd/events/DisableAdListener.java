package com.ssd.events;

/**
 * Game-side listener passed along when ads are disabled. The wrapper calls none of its methods.
 */
public interface DisableAdListener {
}
