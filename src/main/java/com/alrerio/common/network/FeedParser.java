/*
 * Contract for parsers that read a feed into a Message list.
 */
package com.alrerio.common.network;

import java.util.List;

public interface FeedParser {    
    List<Message> parse() throws Exception;     
}
