package com.fensavio.app.util;

/**
 * A class which holds the enabled and active flags of an operation.
 */
public class StateFlags {

    /**
     * A flag that defines if the operation is currently enabled.
     */
    private boolean enabled;

    /**
     * A flag that defines if the operation is currently active.
     */
    private boolean active;

    /**
     * Sets flag that represents if the operation is enabled.
     *
     * @param enabled {@code true} if operation is enabled, {@code false} otherwise.
     */
    public void setEnabled(boolean enabled) {
        // Both flags start false and are stored independently, so an operation can be active while
        // disabled.
        this.enabled = enabled;
    }

    /**
     * Returns boolean flag that represents if the operation is enabled.
     *
     * @return {@code true} if operation is enabled, {@code false} otherwise.
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Sets flag that represents if the operation is active.
     *
     * @param active {@code true} if operation is active, {@code false} otherwise.
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Returns boolean flag that represents if the operation is active.
     *
     * @return {@code true} if operation is active, {@code false} otherwise.
     */
    public boolean isActive() {
        return active;
    }
}
