package com.lanbero.gamesdk.common.network.model;

/**
 * A request's parameters, handed to an IRequestInterceptor with its headers.
 */
public class HttpParams {
}
