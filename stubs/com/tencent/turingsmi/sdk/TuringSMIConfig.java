package com.tencent.turingsmi.sdk;

/**
 * Stand-in for the Turing SDK's config (the SDK is not available here); it holds nothing.
 */
public class TuringSMIConfig {
}
