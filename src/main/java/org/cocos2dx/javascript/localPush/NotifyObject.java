package org.cocos2dx.javascript.localPush;

/**
 * A local notification as PushManager keeps it.
 */
public class NotifyObject {
}
