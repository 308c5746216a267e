package com.alrerio.common.network;

/**
 * The element type of FeedParser.parse(); the feeds are read through the typed parse methods of
 * XmlPullFeedParser instead.
 */
public class Message {
}
