/*
 * One cached statistics record: its session, event name, content text, cache time and two upload
 * flags.
 */
package com.obraren.sceneadsdk.statistics.cache.repository;

/**
 * 缓存中的一条统计数据
 */
public class Stat {
    public String sessionId;
    public String eventName;
    public String content;
    public long statCacheTime;
    public boolean uploadEnable;
    public boolean uploadSuccess;
}
