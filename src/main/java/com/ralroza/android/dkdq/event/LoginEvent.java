package com.ralroza.android.dkdq.event;

/**
 * Posted when the user logs in or out; it carries no data.
 */
public class LoginEvent {
}
