package com.fenletix.plugin.sa.net;

/**
 * Type tag for the safe telemetry server's answer ({@code {"result":0}} on success). It only
 * names the type argument of the transform listener in GSSafeRequest; GSHttpRequest reads the
 * "result" field itself, so this class carries no members.
 */
public class ResponseBean {
}
