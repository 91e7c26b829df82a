package com.brabefen.mrstudio.ilive.model;

/**
 * Passed along when the user's room state changes (RoomListener.setUserStateWithCallback).
 */
public interface StateCallback {
}
