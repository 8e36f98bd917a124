package com.elrorio.adsdk.mediation;

/**
 * Stand-in for the MobFox network's interstitial renderer: it has no ads.
 */
public class MobFoxRenderer extends NoFillRenderer {
}
