/*
 * Holds the game id as a static field, null until assigned.
 */
package com.lanbero.gamesdk.common.config;

/**
 * Values fixed for the whole process. GameApplication copies BuildInfo.GAME_ID into gameId on
 * every start, before the launcher activity reads it.
 */
public class SDKConfig {
    public static String gameId;
}
