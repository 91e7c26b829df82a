package com.brabefen.mrstudio.ilive.room2;

/**
 * 回调基类
 */
public interface RoomListenerBase
{
}
