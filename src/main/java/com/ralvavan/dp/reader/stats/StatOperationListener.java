/*
 * Callback contract for reporting reading statistics: page and sub-page visits, actions, video and
 * podcast playback, and link selections. Every callback receives the StatsController that issues
 * it.
 */
package com.ralvavan.dp.reader.stats;

import com.ralvavan.dp.reader.model.stats.StatEventType;

public interface StatOperationListener
{
    public void isAtPage(StatsController statsController, String contentType, String pageIndex, String pageTitle);
    
    public void isAtSubPage(StatsController statsController, String subPageName);
    
    public void triggerAction(StatsController statsController, StatEventType type, String actionLabel);
    
    /**
     * Media length and played duration arrive as separate values, with the length as a long and
     * the duration as a double.
     */
    public void watchVideo(StatsController statsController, String videoId, long videoLength, double duration,
    		String contentType);
    
    public void listenPodcast(StatsController statsController, String podcastId, long podcastLength, double duration,
    		String contentType);
    
    public void selectLink(StatsController statsController, String linkId, String url);
}
