package com.elrorio.adsdk.mediation.video;

import com.elrorio.adsdk.mediation.NoFillRenderer;

/**
 * Stand-in for the MobFox network's video renderer: it has no ads.
 */
public class MobFoxVideoRenderer extends NoFillRenderer {
}
