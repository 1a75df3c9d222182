/*
 * Stand-in for the RongCloud push SDK (a push service, not rebuilt here): a pushed notification.
 */
package io.rong.push.notification;

public class PushNotificationMessage {
}
