package com.jaldario.ppcs_api;

/**
 * Network detection result that NDT_API.NDT_PPCS_NetworkDetect fills in; nothing reads it.
 */
public class st_NDT_NetInfo {
}
