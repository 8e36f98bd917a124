/*
 * Empty class with no members or behaviour.
 */
package com.elrorio.adsdk.ads.util;

public class Placeholder {
}
