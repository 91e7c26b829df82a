package com.brabefen.mrstudio.ilive.room;

/**
 * Base of the room controllers: a controller lets go of its room and listeners in release().
 */
public abstract class BaseLiveController {

    public abstract void release();
}
