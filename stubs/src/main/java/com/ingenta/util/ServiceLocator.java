package com.ingenta.util;

/**
 * Stand-in for the platform's service locator, which is outside code. AuthenticatedSubject.init
 * only keeps the instance it is handed, so it has no members.
 */
public class ServiceLocator {
}
