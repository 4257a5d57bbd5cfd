/*
 * An empty ad class; the ad-caching test loads one with type 5.
 */
package app.ads.tertiary

class TertiaryAd
