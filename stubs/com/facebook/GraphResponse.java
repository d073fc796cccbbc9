/*
 * Stand-in for the Facebook SDK's GraphResponse (not rebuilt here).
 */
package com.facebook;

public class GraphResponse {
}
