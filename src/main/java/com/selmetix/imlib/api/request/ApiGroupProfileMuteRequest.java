package com.selmetix.imlib.api.request;

/**
 * Declares no members; all its state and methods come from GroupSwitchRequest.
 */
public class ApiGroupProfileMuteRequest extends GroupSwitchRequest {
}
