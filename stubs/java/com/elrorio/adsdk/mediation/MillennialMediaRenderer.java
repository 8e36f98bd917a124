package com.elrorio.adsdk.mediation;

/**
 * Stand-in for the Millennial Media network's renderer: it has no ads.
 */
public class MillennialMediaRenderer extends NoFillRenderer {
}
