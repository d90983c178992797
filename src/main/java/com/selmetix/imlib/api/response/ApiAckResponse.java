/*
 * Empty class with no fields, usable as a data type when only the response code matters.
 */
package com.selmetix.imlib.api.response;

public class ApiAckResponse {
}
