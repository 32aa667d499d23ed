package com.zaltalix.bowerchat.event;

/**
 * Holds no fields or methods, so an instance carries no data beyond its type.
 */
public class UpdateUnreadMessage {

}
