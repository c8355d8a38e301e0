package com.mivanix.tickets.region;

/**
 * A state (region) a list of ads can be filtered by.
 */
public class State {
    private String name;

    public State(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
