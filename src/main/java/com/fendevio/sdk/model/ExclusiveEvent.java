package com.fendevio.sdk.model;

/**
 * One exclusive event of the game, parsed with Gson.
 */
public class ExclusiveEvent {
    private String name;

    /**
     * Null when the reply has no name.
     */
    public String getName() {
        return name;
    }
}
