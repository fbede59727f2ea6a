/*
 * Declares an empty public class with no fields or methods.
 */
package com.games.gp.sdks.ad.channel.sprinkle.ads;

public class AdView {
}
